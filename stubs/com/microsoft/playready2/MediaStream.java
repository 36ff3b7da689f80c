// Stand-in for the PlayReady SDK v2 media stream (com.microsoft.playready2.MediaStream): name, type, selection, text cues.
package com.microsoft.playready2;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {

    private final String mName;
    private final MediaInfo mMediaInfo;
    private boolean mCurrentlySelected;
    private boolean mShouldBeSelected;
    // Text cues as {start ms, duration ms} with their text, in manifest order.
    final List<long[]> mCueTimes = new ArrayList<long[]>();
    final List<String> mCueTexts = new ArrayList<String>();

    MediaStream(String name, MediaInfo.MediaType type, boolean selected) {
        mName = name;
        mMediaInfo = new MediaInfo(type);
        mCurrentlySelected = selected;
        mShouldBeSelected = selected;
    }

    public String getName() {
        return mName;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean isCurrentlySelected() {
        return mCurrentlySelected;
    }

    public void setShouldBeSelected(boolean shouldBeSelected) {
        mShouldBeSelected = shouldBeSelected;
    }

    boolean getShouldBeSelected() {
        return mShouldBeSelected;
    }

    void setCurrentlySelected(boolean selected) {
        mCurrentlySelected = selected;
    }
}
