// Stand-in for ExoPlayer 2.5's source.TrackGroupArray: track groups, equal when they hold the same groups.
package com.google.android.exoplayer2.source;

import java.util.Arrays;

public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] trackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        this.trackGroups = trackGroups;
        this.length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return trackGroups[index];
    }

    @Override
    public boolean equals(Object obj) {
        // Groups compare by identity: this stub's TrackGroup, unlike ExoPlayer's, defines no
        // equals.
        return obj instanceof TrackGroupArray && Arrays.equals(trackGroups, ((TrackGroupArray) obj).trackGroups);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(trackGroups);
    }
}
