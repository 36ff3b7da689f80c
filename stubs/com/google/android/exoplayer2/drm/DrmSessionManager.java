// Stand-in for ExoPlayer 2.5's drm.DrmSessionManager: gets the keys for protected media (T: the decoders' crypto type).
package com.google.android.exoplayer2.drm;

import java.util.Map;
import java.util.UUID;

public interface DrmSessionManager<T> {
    /** Outcome of a key request, on the main looper. */
    interface Callback {
        void onKeysLoaded();

        void onKeysError(Exception error);
    }

    /**
     * Starts a key request with the init data of this manager's scheme in schemeData (scheme UUID
     * to init data, as the manifest declares it). Returns false, requesting nothing, when the
     * manifest declares no data for the scheme.
     */
    boolean acquireSession(Map<UUID, byte[]> schemeData, Callback callback);
}
