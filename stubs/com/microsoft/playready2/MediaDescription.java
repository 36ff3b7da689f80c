// Stand-in for the PlayReady SDK v2 media description (com.microsoft.playready2.MediaDescription): the streams of a manifest.
package com.microsoft.playready2;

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
