// Stand-in for ExoPlayer 2.5's upstream.DefaultBandwidthMeter: a bitrate estimate from the transfers reported to it.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
    public static final long NO_ESTIMATE = -1;

    private long totalBytes;
    private long totalElapsedUs;

    public synchronized void onTransfer(long bytes, long elapsedUs) {
        totalBytes += bytes;
        totalElapsedUs += elapsedUs;
    }

    /** Bits per second over all transfers so far, or NO_ESTIMATE before any. */
    public synchronized long getBitrateEstimate() {
        return totalElapsedUs <= 0 ? NO_ESTIMATE : totalBytes * 8 * 1000000 / totalElapsedUs;
    }
}
