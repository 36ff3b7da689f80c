package com.jallevan.playreadydrm;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request body with the given header lines and hands back the answer's body. A licence
 * server sends a SOAP fault with HTTP 500, so an error status still returns the body.
 */
public class HttpTransport {

    private static final String TAG = HttpTransport.class.getSimpleName();
    private static final int TimeoutMs = 15000;

    /**
     * headerLines holds "Name: value" lines, each ending in \r\n.
     */
    public byte[] dispatch(String url, String headerLines, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(TimeoutMs);
            connection.setReadTimeout(TimeoutMs);
            for (String line : headerLines.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    connection.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }

            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            Log.i(TAG, "POST " + url + " -> " + status);
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    response.write(buffer, 0, read);
                }
                in.close();
            }
            return response.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
