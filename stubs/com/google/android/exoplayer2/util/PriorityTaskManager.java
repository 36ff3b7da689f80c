// Stand-in for ExoPlayer 2.5's util.PriorityTaskManager: only its exception type (no task priorities here).
package com.google.android.exoplayer2.util;

import java.io.IOException;

public final class PriorityTaskManager {
    public static final class PriorityTooLowException extends IOException {}

    private PriorityTaskManager() {}
}
