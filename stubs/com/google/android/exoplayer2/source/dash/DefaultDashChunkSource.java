// Stand-in for ExoPlayer 2.5's source.dash.DefaultDashChunkSource: its factory only (the stand-in loads no segments).
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {
    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }
    }

    private DefaultDashChunkSource() {}
}
