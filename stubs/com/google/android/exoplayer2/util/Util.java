// Stand-in for ExoPlayer 2.5's util.Util: SDK level, content type from a name, user agent.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.C;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {}

    /** From the URI's path, e.g. "file:media/vod.mpd" or "http://host/vod.mpd?x=1" gives TYPE_DASH. */
    public static int inferContentType(Uri uri) {
        String path = uri.getPath() != null ? uri.getPath() : uri.getSchemeSpecificPart();
        return inferContentType(path == null ? "" : path);
    }

    public static int inferContentType(String fileName) {
        return fileName.toLowerCase().endsWith(".mpd") ? C.TYPE_DASH : C.TYPE_OTHER;
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.5";
    }
}
