/*
 * Exposes one SDK v1 MediaStream through IMediaStreamAdapter, forwarding name and selection calls
 * and mapping the SDK media type onto the adapter's three-value Type.
 */
package com.jallevan.playreadydrm.adapters.v1;

import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.microsoft.playready.MediaInfo;
import com.microsoft.playready.MediaStream;

/**
 * IMediaStreamAdapter over a PlayReady SDK v1 stream.
 */
public class V1MediaStreamAdapter implements IMediaStreamAdapter {

    private MediaStream mStream;

    public V1MediaStreamAdapter(MediaStream stream) {
        mStream = stream;
    }

    @Override
    public String getName() {
        return mStream.getName();
    }

    @Override
    public Type getStreamType() {
        // VIDEO and AUDIO map directly; every other SDK type falls through to TEXT, which makes
        // TextStreamViewModels treat that stream as a caption source.
        MediaInfo.MediaType type = mStream.getMediaInfo().getType();
        if (type == MediaInfo.MediaType.VIDEO) {
            return Type.VIDEO;
        } else if (type == MediaInfo.MediaType.AUDIO) {
            return Type.AUDIO;
        }
        return Type.TEXT;
    }

    @Override
    public boolean isCurrentlySelected() {
        return mStream.isCurrentlySelected();
    }

    @Override
    public void setShouldBeSelected(boolean shouldBeSelected) {
        mStream.setShouldBeSelected(shouldBeSelected);
    }
}
