// Stand-in for ExoPlayer 2.5's trackselection.AdaptiveTrackSelection: plays the best track the bandwidth estimate allows.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Compares bitrates with the whole estimate and may switch on any call, unlike ExoPlayer, which by
 * default uses 0.75 of the estimate and waits on buffered duration before switching.
 */
public final class AdaptiveTrackSelection implements TrackSelection {
    /** Bitrate assumed while the meter has no estimate. */
    private static final long DEFAULT_BITRATE_ESTIMATE = 800000;

    public static final class Factory implements TrackSelection.Factory {
        private final DefaultBandwidthMeter bandwidthMeter;

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks, bandwidthMeter);
        }
    }

    private final TrackGroup group;
    private final int[] tracks;
    private final DefaultBandwidthMeter bandwidthMeter;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, DefaultBandwidthMeter bandwidthMeter) {
        this.group = group;
        this.tracks = tracks;
        this.bandwidthMeter = bandwidthMeter;
    }

    /** The highest bitrate within the estimate, or the lowest bitrate when none fits. */
    @Override
    public Format getSelectedFormat() {
        long estimate = bandwidthMeter == null ? DefaultBandwidthMeter.NO_ESTIMATE : bandwidthMeter.getBitrateEstimate();
        if (estimate == DefaultBandwidthMeter.NO_ESTIMATE) {
            estimate = DEFAULT_BITRATE_ESTIMATE;
        }
        Format best = null;
        Format lowest = null;
        for (int track : tracks) {
            Format format = group.getFormat(track);
            if (format.bitrate <= estimate && (best == null || format.bitrate > best.bitrate)) {
                best = format;
            }
            if (lowest == null || format.bitrate < lowest.bitrate) {
                lowest = format;
            }
        }
        return best != null ? best : lowest;
    }
}
