// Stand-in for ExoPlayer 2.5's trackselection.TrackSelection: the tracks chosen from one group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {
    interface Factory {
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    /** The track that would be played now. */
    Format getSelectedFormat();
}
