// Stand-in for ExoPlayer 2.5's mediacodec.MediaCodecUtil: only its exception type (no decoding here).
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public static final class DecoderQueryException extends Exception {}

    private MediaCodecUtil() {}
}
