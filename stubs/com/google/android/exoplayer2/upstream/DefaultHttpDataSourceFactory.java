// Stand-in for ExoPlayer 2.5's upstream.DefaultHttpDataSourceFactory: makes DefaultHttpDataSources.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;

    public DefaultHttpDataSourceFactory(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new DefaultHttpDataSource(userAgent, bandwidthMeter);
    }
}
