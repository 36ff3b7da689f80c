/*
 * Represents one timed subtitle cue: a start and end in milliseconds plus its text. Instances sort
 * by start time through a shared comparator, and that comparator also changes end times, so
 * sorting a list clips the earlier cue of each compared overlapping pair. toString renders both
 * times as h:mm:ss:mmm.
 */
package com.jallevan.playreadydrm.subtitle;

import android.util.Log;

import java.util.Comparator;

public class SubtitleDataSet implements Comparable<SubtitleDataSet> {
    private int startTimeMs = 0;
    private int endTimeMs = -1;
    private String text;

    public SubtitleDataSet(int startTimeMs, int endTimeMs, String text) {
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        // A null text is stored as an empty string so toString and getText callers never see null.
        this.text = text == null ? "" : text;
    }

    public int getStartTimeMs() {
        return startTimeMs;
    }

    public int getEndTimeMs() {
        return endTimeMs;
    }

    public void setEndTimeMs(int endTimeMs) {
        this.endTimeMs = endTimeMs;
    }

    /**
     * Moves start and end together, so the cue's duration stays the same.
     */
    public void adjustOffsetMs(int offsetMs) {
        startTimeMs += offsetMs;
        endTimeMs += offsetMs;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public static final Comparator<SubtitleDataSet> getComparator() {
        return subtitleDataSetComparator;
    }

    /** Orders by start time and trims the earlier entry's end time where it overlaps the later one's start. */
    private static final Comparator<SubtitleDataSet> subtitleDataSetComparator = new Comparator<SubtitleDataSet>() {
        @Override
        public int compare(SubtitleDataSet lhs, SubtitleDataSet rhs) {
            Log.e("SDS", lhs +"---" +rhs);
            int lhsStart = lhs.startTimeMs;
            int rhsStart = rhs.startTimeMs;

            int lhsEnd = lhs.endTimeMs;
            int rhsEnd = rhs.endTimeMs;

            if (lhsStart < rhsStart) {
                // Example: lhs 1000–3000 and rhs starting at 2000 sets lhs end to 2000; only pairs
                // the sort actually compares are clipped.
                if (rhsStart < lhsEnd)    lhs.setEndTimeMs(rhsStart);
                return -1;
            } else if (lhsStart > rhsStart) {
                if (lhsStart < rhsEnd)    rhs.setEndTimeMs(lhsStart);
                return 1;
            } else {
                // Cues with equal starts compare as equal and neither end time is changed.
                return 0;
            }
        }
    };

    /** 将时间戳信息转换成字符串信息 */
    private static String timestampMsToString(int timeMs) {
        int oneHrMs = 60 * 60 * 1000;
        int oneMinuteMs = 60 * 1000;
        int oneSecondMs = 1000;

        // Example: 3723004 ms gives hr 1, minute 2, second 3, ms 4, formatted "1:02:03:004".
        int hr = timeMs / oneHrMs;
        timeMs %= oneHrMs;
        int minute = timeMs / oneMinuteMs;
        timeMs %= oneMinuteMs;
        int second = timeMs / oneSecondMs;
        timeMs %= oneSecondMs;

        int ms = timeMs;

        return String.format("%d:%02d:%02d:%03d", hr, minute, second, ms);
    }

    @Override
    public String toString() {
        return "[" + timestampMsToString(startTimeMs) + '-' +
                timestampMsToString(endTimeMs)+ "]" + text;
    }

    @Override
    public int compareTo(SubtitleDataSet dataSet) {
        // Goes through the same comparator, so compareTo can change either cue's end time.
        return subtitleDataSetComparator.compare(this, dataSet);
    }
}
