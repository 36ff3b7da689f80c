// Stand-in for ExoPlayer 2.5's upstream.cache.CacheDataSink: only its exception type (no cache here).
package com.google.android.exoplayer2.upstream.cache;

import java.io.IOException;

public final class CacheDataSink {
    public static final class CacheDataSinkException extends IOException {}

    private CacheDataSink() {}
}
