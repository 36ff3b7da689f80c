// Stand-in for ExoPlayer 2.5's Timeline: the single window of a prepared source.
package com.google.android.exoplayer2;

public final class Timeline {
    /** C.TIME_UNSET when unknown, e.g. for a live (dynamic) manifest. */
    public final long durationMs;
    public final boolean isDynamic;

    public Timeline(long durationMs, boolean isDynamic) {
        this.durationMs = durationMs;
        this.isDynamic = isDynamic;
    }

    @Override
    public String toString() {
        return "Timeline(durationMs=" + durationMs + ", dynamic=" + isDynamic + ")";
    }
}
