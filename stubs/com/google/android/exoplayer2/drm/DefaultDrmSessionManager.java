// Stand-in for ExoPlayer 2.5's drm.DefaultDrmSessionManager: requests a scheme's keys from the licence server.
package com.google.android.exoplayer2.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DefaultDrmSessionManager<T> implements DrmSessionManager<T> {
    /** Told of the key requests, on the event handler. */
    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    private final UUID uuid;
    private final FrameworkMediaDrm mediaDrm;
    private final HttpMediaDrmCallback callback;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** optionalKeyRequestParameters is accepted for the call's form; the stand-in's challenge has no parameters. */
    public DefaultDrmSessionManager(UUID uuid, FrameworkMediaDrm mediaDrm, HttpMediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public boolean acquireSession(Map<UUID, byte[]> schemeData, final Callback sessionCallback) {
        final byte[] initData = schemeData.get(uuid);
        // ExoPlayer's manager puts the session into an error state when the media has no data for
        // this scheme; here false is returned and the player goes to READY without keys.
        if (initData == null) {
            return false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The licence response is dropped here; ExoPlayer hands it to the DRM's
                    // provideKeyResponse.
                    callback.executeKeyRequest(uuid, mediaDrm.getKeyRequest(initData));
                    mainHandler.post(sessionCallback::onKeysLoaded);
                    report(null);
                } catch (final Exception e) {
                    mainHandler.post(() -> sessionCallback.onKeysError(e));
                    report(e);
                }
            }
        }, "DrmKeyRequest").start();
        return true;
    }

    private void report(final Exception error) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> {
                if (error == null) {
                    eventListener.onDrmKeysLoaded();
                } else {
                    eventListener.onDrmSessionManagerError(error);
                }
            });
        }
    }
}
