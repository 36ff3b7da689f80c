// Stand-in for the PlayReady SDK v2 stream info (com.microsoft.playready2.MediaInfo).
package com.microsoft.playready2;

public class MediaInfo {

    public enum MediaType {
        VIDEO, AUDIO, TEXT
    }

    private final MediaType mType;

    MediaInfo(MediaType type) {
        mType = type;
    }

    public MediaType getType() {
        return mType;
    }
}
