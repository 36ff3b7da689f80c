// Stand-in for ExoPlayer 2.5's upstream.FileDataSource: reads a local file ("file:relative/path" or "file:///abs").
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike ExoPlayer, opaque URIs such as file:media/x fall back to the scheme-specific part, and
 * the meter gets one report per file.
 */
public final class FileDataSource implements DataSource {
    public static final class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private final DefaultBandwidthMeter bandwidthMeter;

    public FileDataSource(DefaultBandwidthMeter bandwidthMeter) {
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    public byte[] load(Uri uri) throws IOException {
        String path = uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart();
        long startNs = System.nanoTime();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                data.write(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
        if (bandwidthMeter != null) {
            bandwidthMeter.onTransfer(data.size(), (System.nanoTime() - startNs) / 1000);
        }
        return data.toByteArray();
    }
}
