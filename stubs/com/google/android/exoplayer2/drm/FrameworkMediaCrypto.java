// Stand-in for ExoPlayer 2.5's drm.FrameworkMediaCrypto: the crypto type decoders would use (nothing decodes here).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
    private FrameworkMediaCrypto() {}
}
