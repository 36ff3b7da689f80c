// Stand-in for the PlayReady SDK v1 MediaStream: one StreamIndex of a Smooth Streaming manifest.
package com.microsoft.playready;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {

    private final String mName;
    private final MediaInfo mMediaInfo;
    /** Url template of the chunks, with {bitrate} and {start time}. */
    final String mUrlTemplate;
    long mBitrate;
    /** Chunk start times and durations, in the manifest's time scale. */
    final List<long[]> mChunks = new ArrayList<long[]>();
    boolean mSelected;
    boolean mShouldBeSelected;

    MediaStream(String name, MediaInfo mediaInfo, String urlTemplate) {
        mName = name;
        mMediaInfo = mediaInfo;
        mUrlTemplate = urlTemplate;
    }

    public String getName() {
        return mName;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean isCurrentlySelected() {
        return mSelected;
    }

    /** Marks the stream for the next PRMediaPlayer.updateMediaSelection. */
    public void setShouldBeSelected(boolean shouldBeSelected) {
        mShouldBeSelected = shouldBeSelected;
    }
}
