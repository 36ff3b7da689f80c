// Stand-in for ExoPlayer 2.5's upstream.UdpDataSource: only its exception type (no UDP reads here).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class UdpDataSource {
    public static final class UdpDataSourceException extends IOException {}

    private UdpDataSource() {}
}
