// Stand-in for ExoPlayer 2.5's trackselection.MappingTrackSelector: maps groups to renderers, applies overrides and disabled renderers.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MappingTrackSelector {
    /** The groups each renderer was given by the last selection. */
    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] rendererTrackGroups;

        MappedTrackInfo(TrackGroupArray[] rendererTrackGroups) {
            this.rendererTrackGroups = rendererTrackGroups;
            this.length = rendererTrackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }
    }

    /** Tracks of one group that a renderer plays instead of its default selection. */
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();
    private final Set<Integer> disabledRenderers = new HashSet<>();
    private MappedTrackInfo currentMappedTrackInfo;
    private Runnable invalidationListener;

    /** The player's hook: run whenever the selection must be made again. */
    public final void init(Runnable invalidationListener) {
        this.invalidationListener = invalidationListener;
    }

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled ? disabledRenderers.add(rendererIndex) : disabledRenderers.remove(rendererIndex)) {
            invalidate();
        }
    }

    public final boolean getRendererDisabled(int rendererIndex) {
        return disabledRenderers.contains(rendererIndex);
    }

    /** The override applies while the renderer is given groups equal to trackGroups. */
    public final void setSelectionOverride(int rendererIndex, TrackGroupArray trackGroups, SelectionOverride override) {
        if (!overrides.containsKey(rendererIndex)) {
            overrides.put(rendererIndex, new HashMap<TrackGroupArray, SelectionOverride>());
        }
        overrides.get(rendererIndex).put(trackGroups, override);
        invalidate();
    }

    public final SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray trackGroups) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        return rendererOverrides == null ? null : rendererOverrides.get(trackGroups);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        if (overrides.remove(rendererIndex) != null) {
            invalidate();
        }
    }

    private void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.run();
        }
    }

    /**
     * Called by the player. Each group goes to the first renderer of its type (from the first
     * format's MIME type); then each renderer gets its override, nothing if disabled, else the
     * subclass's default.
     */
    public final TrackSelection[] selectTracks(int[] rendererTypes, TrackGroupArray trackGroups) {
        List<List<TrackGroup>> mapped = new ArrayList<>();
        for (int i = 0; i < rendererTypes.length; i++) {
            mapped.add(new ArrayList<TrackGroup>());
        }
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            int type = MimeTypes.getTrackType(group.getFormat(0).sampleMimeType);
            for (int r = 0; r < rendererTypes.length; r++) {
                if (rendererTypes[r] == type) {
                    mapped.get(r).add(group);
                    break;
                }
            }
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererTypes.length];
        for (int r = 0; r < rendererTypes.length; r++) {
            rendererTrackGroups[r] = new TrackGroupArray(mapped.get(r).toArray(new TrackGroup[0]));
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
        TrackSelection[] selections = selectTracks(rendererTypes, rendererTrackGroups);
        for (int r = 0; r < rendererTypes.length; r++) {
            SelectionOverride override = getSelectionOverride(r, rendererTrackGroups[r]);
            if (disabledRenderers.contains(r) || rendererTrackGroups[r].length == 0) {
                selections[r] = null;
            } else if (override != null) {
                selections[r] = override.factory.createTrackSelection(
                        rendererTrackGroups[r].get(override.groupIndex), override.tracks);
            }
        }
        return selections;
    }

    /** The selection of each renderer (null for none) when nothing overrides it. */
    protected abstract TrackSelection[] selectTracks(int[] rendererTypes, TrackGroupArray[] rendererTrackGroups);
}
