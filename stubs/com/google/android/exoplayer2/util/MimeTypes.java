// Stand-in for ExoPlayer 2.5's util.MimeTypes: MIME type names and the track type they belong to.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class MimeTypes {
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_TTML = "application/ttml+xml";

    private MimeTypes() {}

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /**
     * Unlike ExoPlayer's isText, TTML counts here; ExoPlayer only maps it to TEXT in getTrackType.
     */
    public static boolean isText(String mimeType) {
        return mimeType != null && (mimeType.startsWith("text/") || APPLICATION_TTML.equals(mimeType));
    }

    public static int getTrackType(String mimeType) {
        return isVideo(mimeType) ? C.TRACK_TYPE_VIDEO : isAudio(mimeType) ? C.TRACK_TYPE_AUDIO
                : isText(mimeType) ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN;
    }
}
