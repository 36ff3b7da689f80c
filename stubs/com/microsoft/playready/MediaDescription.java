// Stand-in for the PlayReady SDK v1 MediaDescription: the streams of the prepared content.
package com.microsoft.playready;

import java.util.List;

public class MediaDescription {

    private final List<MediaStream> mStreams;

    MediaDescription(List<MediaStream> streams) {
        mStreams = streams;
    }

    public int getStreamCount() {
        return mStreams.size();
    }

    public MediaStream getStreamAt(int index) {
        return mStreams.get(index);
    }
}
