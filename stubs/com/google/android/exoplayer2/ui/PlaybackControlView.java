// Stand-in for ExoPlayer 2.5's ui.PlaybackControlView: only its visibility listener type (the stand-in has no built-in controller).
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private PlaybackControlView() {}
}
