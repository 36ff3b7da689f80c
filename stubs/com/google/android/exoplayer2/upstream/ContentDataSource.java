// Stand-in for ExoPlayer 2.5's upstream.ContentDataSource: only its exception type (no content:// reads here).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class ContentDataSource {
    public static final class ContentDataSourceException extends IOException {}

    private ContentDataSource() {}
}
