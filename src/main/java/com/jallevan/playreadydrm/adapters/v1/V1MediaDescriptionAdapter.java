/*
 * Wraps an SDK v1 MediaDescription behind IMediaDescriptionAdapter, forwarding the stream count
 * and wrapping each stream on request.
 */
package com.jallevan.playreadydrm.adapters.v1;

import com.jallevan.playreadydrm.adapters.interfaces.IMediaDescriptionAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.microsoft.playready.MediaDescription;

/**
 * IMediaDescriptionAdapter over a PlayReady SDK v1 description; its streams are wrapped as they
 * are asked for.
 */
public class V1MediaDescriptionAdapter implements IMediaDescriptionAdapter {

    private MediaDescription mDescription;

    public V1MediaDescriptionAdapter(MediaDescription description) {
        mDescription = description;
    }

    /**
     * V1MediaPlayerAdapter.updateMediaSelection unwraps the description through this getter to
     * hand the SDK its own object.
     */
    public MediaDescription getMediaDescription() {
        return mDescription;
    }

    @Override
    public int getStreamCount() {
        return mDescription.getStreamCount();
    }

    @Override
    public IMediaStreamAdapter getStreamAt(int index) {
        // Each call makes a new wrapper, so two calls for one index give distinct adapters over
        // the same SDK stream.
        return new V1MediaStreamAdapter(mDescription.getStreamAt(index));
    }
}
