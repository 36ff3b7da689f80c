// Stand-in for ExoPlayer 2.5's source.MediaSource: media the player prepares into a timeline and track groups.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public interface MediaSource {
    /** Loads what the source needs to describe itself; blocks, the player runs it off the main thread. */
    void load() throws IOException;

    /** After load: the window, or null when the source has none of its own. */
    Timeline getTimeline();

    Object getManifest();

    List<TrackGroup> getTrackGroups();

    /** After load: DRM init data by scheme UUID, one entry per declared content protection scheme. */
    Map<UUID, byte[]> getSchemeData();
}
