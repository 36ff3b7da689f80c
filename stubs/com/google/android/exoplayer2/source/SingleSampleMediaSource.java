// Stand-in for ExoPlayer 2.5's source.SingleSampleMediaSource: one side-loaded sample (e.g. a WebVTT file) as a track.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SingleSampleMediaSource implements MediaSource {
    private final Uri uri;
    private final TrackGroup trackGroup;
    private final long durationUs;

    /** The sample itself would be read only for rendering, which the stand-in does not do. */
    public SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        this.uri = uri;
        this.trackGroup = new TrackGroup(format);
        this.durationUs = durationUs;
    }

    @Override
    public void load() {
    }

    @Override
    public Timeline getTimeline() {
        return new Timeline(durationUs < 0 ? durationUs : durationUs / 1000, false);
    }

    @Override
    public Object getManifest() {
        return uri;
    }

    @Override
    public List<TrackGroup> getTrackGroups() {
        return Collections.singletonList(trackGroup);
    }

    @Override
    public Map<UUID, byte[]> getSchemeData() {
        return Collections.emptyMap();
    }
}
