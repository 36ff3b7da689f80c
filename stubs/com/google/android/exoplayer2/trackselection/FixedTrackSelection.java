// Stand-in for ExoPlayer 2.5's trackselection.FixedTrackSelection: exactly one track of a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection implements TrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            if (tracks.length != 1) {
                throw new IllegalArgumentException("One track expected, got " + tracks.length);
            }
            return new FixedTrackSelection(group, tracks[0]);
        }
    }

    private final TrackGroup group;
    private final int track;

    public FixedTrackSelection(TrackGroup group, int track) {
        this.group = group;
        this.track = track;
    }

    @Override
    public Format getSelectedFormat() {
        // An out-of-range track fails only here, not already in the constructor as in ExoPlayer.
        return group.getFormat(track);
    }
}
