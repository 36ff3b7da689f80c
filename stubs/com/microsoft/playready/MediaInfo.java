// Stand-in for the PlayReady SDK v1 MediaInfo: the kind of a stream.
package com.microsoft.playready;

public class MediaInfo {

    public enum MediaType {
        VIDEO,
        AUDIO,
        TEXT
    }

    private final MediaType mType;

    MediaInfo(MediaType type) {
        mType = type;
    }

    public MediaType getType() {
        return mType;
    }
}
