// Stand-in for ExoPlayer 2.5's upstream.DefaultDataSourceFactory: file URIs read from disk, others over HTTP.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Ignores context; unlike ExoPlayer, asset and content URIs go to HTTP, not local sources.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final DefaultBandwidthMeter bandwidthMeter;
    private final HttpDataSource.Factory httpDataSourceFactory;

    public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
            HttpDataSource.Factory httpDataSourceFactory) {
        this.bandwidthMeter = bandwidthMeter;
        this.httpDataSourceFactory = httpDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileDataSource(bandwidthMeter).load(uri)
                : httpDataSourceFactory.createDataSource().load(uri);
    }
}
