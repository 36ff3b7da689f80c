// Stand-in for ExoPlayer 2.5's DefaultRenderersFactory: the player's renderer types and its DRM session manager.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;

public final class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;

    final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;

    /** Extension renderers are not built by the stand-in, whatever the mode. */
    public DefaultRenderersFactory(Context context, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            int extensionRendererMode) {
        this.drmSessionManager = drmSessionManager;
    }

    /** One renderer per type: video, audio, text. */
    int[] createRendererTypes() {
        return new int[] {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    }
}
