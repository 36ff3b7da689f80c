// Stand-in for ExoPlayer 2.5's upstream.Loader: only its exception type (loads run in the player here).
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class Loader {
    public static final class UnexpectedLoaderException extends IOException {}

    private Loader() {}
}
