// Stand-in for ExoPlayer 2.5's trackselection.DefaultTrackSelector: adaptive video over the first group, first audio track, no text.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Text gets no selection and audio is always track 0 of the first group, unlike ExoPlayer, which
 * picks audio and text by preferred language and renderer capabilities.
 */
public final class DefaultTrackSelector extends MappingTrackSelector {
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    @Override
    protected TrackSelection[] selectTracks(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups) {
        TrackSelection[] selections = new TrackSelection[rendererTypes.length];
        for (int r = 0; r < rendererTypes.length; r++) {
            if (rendererTrackGroups[r].length == 0) {
                continue;
            }
            TrackGroup group = rendererTrackGroups[r].get(0);
            if (rendererTypes[r] == C.TRACK_TYPE_VIDEO) {
                int[] tracks = new int[group.length];
                for (int i = 0; i < tracks.length; i++) {
                    tracks[i] = i;
                }
                selections[r] = adaptiveTrackSelectionFactory.createTrackSelection(group, tracks);
            } else if (rendererTypes[r] == C.TRACK_TYPE_AUDIO) {
                selections[r] = new FixedTrackSelection(group, 0);
            }
        }
        return selections;
    }
}
