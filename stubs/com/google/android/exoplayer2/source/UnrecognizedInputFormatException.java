// Stand-in for ExoPlayer 2.5's source.UnrecognizedInputFormatException: media of no known container format.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.ParserException;

public final class UnrecognizedInputFormatException extends ParserException {
    public UnrecognizedInputFormatException(String message) {
        super(message);
    }
}
