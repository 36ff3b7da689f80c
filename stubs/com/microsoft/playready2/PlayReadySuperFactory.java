// Stand-in for the PlayReady SDK v2 entry point (com.microsoft.playready2.PlayReadySuperFactory).
package com.microsoft.playready2;

import android.content.Context;

public final class PlayReadySuperFactory {

    private PlayReadySuperFactory() {
    }

    public static IPlayReadyFactory createFactory(final Context context) {
        return new IPlayReadyFactory() {
            @Override
            public PRMediaPlayer createPRMediaPlayer() {
                return new PRMediaPlayer();
            }
        };
    }
}
