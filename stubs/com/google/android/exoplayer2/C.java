// Stand-in for ExoPlayer 2.5's C: the constants this project reads.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** Content types from Util.inferContentType. */
    public static final int TYPE_DASH = 0;
    public static final int TYPE_OTHER = 3;
    /** Track (and renderer) types. */
    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    private C() {}
}
