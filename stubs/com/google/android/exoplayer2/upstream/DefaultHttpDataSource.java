// Stand-in for ExoPlayer 2.5's upstream.DefaultHttpDataSource: GET / POST over HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike ExoPlayer, which wraps every connect failure in HttpDataSourceException and rejects any
 * status outside 200 to 299, this stub rethrows unknown-host and timeout errors unwrapped and
 * rejects only statuses of 400 or more; the meter gets one report after the whole body is read.
 */
public final class DefaultHttpDataSource implements HttpDataSource {
    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;
    private final DefaultBandwidthMeter bandwidthMeter;
    private final Map<String, String> requestProperties = new HashMap<>();

    public DefaultHttpDataSource(String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public byte[] load(Uri uri) throws IOException {
        return request(uri, null);
    }

    @Override
    public byte[] post(Uri uri, byte[] body) throws IOException {
        return request(uri, body);
    }

    private byte[] request(Uri uri, byte[] body) throws IOException {
        URL url = new URL(uri.toString());
        long startNs = System.nanoTime();
        HttpURLConnection connection;
        int responseCode;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", userAgent);
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            responseCode = connection.getResponseCode();
        } catch (UnknownHostException | SocketTimeoutException e) {
            throw e;
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect to " + uri, e);
        }
        if (responseCode >= 400) {
            connection.disconnect();
            throw new InvalidResponseCodeException(responseCode);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }
        if (bandwidthMeter != null) {
            bandwidthMeter.onTransfer(data.size(), (System.nanoTime() - startNs) / 1000);
        }
        return data.toByteArray();
    }
}
