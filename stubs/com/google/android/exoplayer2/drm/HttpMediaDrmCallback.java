// Stand-in for ExoPlayer 2.5's drm.HttpMediaDrmCallback: POSTs key requests to a licence server URL.
package com.google.android.exoplayer2.drm;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Always posts to the default licence URL and never reads uuid, unlike ExoPlayer, which sends a
 * key request to a URL carried in the request when it has one.
 */
public final class HttpMediaDrmCallback {
    private final String defaultLicenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new HashMap<>();

    public HttpMediaDrmCallback(String defaultLicenseUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** Sent as a header with every key request. */
    public void setKeyRequestProperty(String name, String value) {
        synchronized (keyRequestProperties) {
            keyRequestProperties.put(name, value);
        }
    }

    /** Blocks; returns the licence server's response. */
    public byte[] executeKeyRequest(UUID uuid, byte[] request) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        dataSource.setRequestProperty("Content-Type", "application/octet-stream");
        synchronized (keyRequestProperties) {
            for (Map.Entry<String, String> property : keyRequestProperties.entrySet()) {
                dataSource.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        return dataSource.post(Uri.parse(defaultLicenseUrl == null ? "" : defaultLicenseUrl), request);
    }
}
