// Stand-in for ExoPlayer 2.5's Format: one track's properties as read from the manifest.
package com.google.android.exoplayer2;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final String language;

    public Format(String id, String sampleMimeType, int bitrate, int width, int height,
            int channelCount, int sampleRate, String language) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
    }

    /** selectionFlags is accepted for the call's form; the stand-in selects no text by default. */
    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags,
            String language) {
        return new Format(id, sampleMimeType, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, language);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + sampleMimeType + ", " + bitrate + ", " + width + "x" + height
                + ", " + language + ")";
    }
}
