// Stand-in for ExoPlayer 2.5's mediacodec.MediaCodecRenderer: only its exception type (no decoding here).
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecRenderer {
    public static final class DecoderInitializationException extends Exception {}

    private MediaCodecRenderer() {}
}
