// Stand-in for ExoPlayer 2.5's upstream.AssetDataSource: only its exception type (no asset reads here).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class AssetDataSource {
    public static final class AssetDataSourceException extends IOException {}

    private AssetDataSource() {}
}
