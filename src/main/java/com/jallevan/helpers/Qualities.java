/*
 * Process-wide static store of the current video formats and the chosen quality. Index 0 means
 * automatic and index n maps to videoFormats[n-1], so the labels from getQualities line up with
 * selection indices.
 */
package com.jallevan.helpers;

import android.util.Pair;

import com.google.android.exoplayer2.Format;

import java.util.ArrayList;

public class Qualities {
    public static int AUTO_QUALITY = 0;

    private static String TAG = "Qualities";

    private static Format[] videoFormats;
    private static int selectedQualityIndex = AUTO_QUALITY;

    public static void addQualities(Format[] formatsList) {
        if (videoFormats != formatsList) {
            videoFormats = formatsList;
        }
    }

    public static ArrayList<String> getQualities() {
        ArrayList<String> qualities = new ArrayList<>();
        qualities.add("Automatyczna");

        if (videoFormats != null)
            for (int i = 0; i < videoFormats.length; i++)
                qualities.add(videoFormats[i].height + "p");

        return qualities;
    }

    public static void setSelected(int index) {
        selectedQualityIndex = index;
    }

    public static Pair<Integer, Format> getSelectedFormat() {
        // An index past the format count falls back to automatic. For example, with 3 formats,
        // index 3 returns videoFormats[2] while index 4 returns automatic.
        if (selectedQualityIndex == AUTO_QUALITY || selectedQualityIndex > videoFormats.length) {
            return new Pair<>(AUTO_QUALITY, null);
        } else {
            return new Pair<>(selectedQualityIndex, videoFormats[selectedQualityIndex - 1]);
        }
    }

    /**
     * Resets both the formats and the selection, so the next lookup starts in automatic.
     */
    public static void clear() {
        videoFormats = null;
        selectedQualityIndex = AUTO_QUALITY;
    }
}
