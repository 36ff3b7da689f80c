// Stand-in for ExoPlayer 2.5's source.MergingMediaSource: plays several sources together; the first gives the timeline.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Nothing checks that the sources' timelines agree, unlike ExoPlayer, which fails with an
 * IllegalMergeException when merged sources differ in period count.
 */
public final class MergingMediaSource implements MediaSource {
    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }

    @Override
    public void load() throws IOException {
        for (MediaSource source : mediaSources) {
            source.load();
        }
    }

    @Override
    public Timeline getTimeline() {
        return mediaSources[0].getTimeline();
    }

    @Override
    public Object getManifest() {
        return mediaSources[0].getManifest();
    }

    /** The groups of every source, in source order. */
    @Override
    public List<TrackGroup> getTrackGroups() {
        List<TrackGroup> groups = new ArrayList<>();
        for (MediaSource source : mediaSources) {
            groups.addAll(source.getTrackGroups());
        }
        return groups;
    }

    @Override
    public Map<UUID, byte[]> getSchemeData() {
        Map<UUID, byte[]> schemeData = new HashMap<>();
        for (MediaSource source : mediaSources) {
            schemeData.putAll(source.getSchemeData());
        }
        return schemeData;
    }
}
