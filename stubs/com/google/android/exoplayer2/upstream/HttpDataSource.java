// Stand-in for ExoPlayer 2.5's upstream.HttpDataSource: an HTTP source with request headers and POST.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface HttpDataSource extends DataSource {
    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    void setRequestProperty(String name, String value);

    /** POSTs body to uri and returns the response body. */
    byte[] post(Uri uri, byte[] body) throws IOException;

    class HttpDataSourceException extends IOException {
        public HttpDataSourceException(String message, IOException cause) {
            super(message, cause);
        }
    }

    /** The server answered with a status of 400 or more. */
    final class InvalidResponseCodeException extends HttpDataSourceException {
        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode, null);
        }
    }
}
