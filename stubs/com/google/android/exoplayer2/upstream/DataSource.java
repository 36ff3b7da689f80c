// Stand-in for ExoPlayer 2.5's upstream.DataSource: reads a resource named by a URI.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    /** Reads the whole resource; blocks, so callers run it off the main thread. */
    byte[] load(Uri uri) throws IOException;
}
