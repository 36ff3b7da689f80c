// Stand-in for ExoPlayer 2.5's ParserException: media or manifest data that cannot be parsed.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
