// Stand-in for the PlayReady SDK v1 PlayReadySuperFactory: hands out the factory of players.
package com.microsoft.playready;

import android.content.Context;

public final class PlayReadySuperFactory {

    private PlayReadySuperFactory() {
    }

    public static IPlayReadyFactory createFactory(final Context context) throws DrmException {
        return new IPlayReadyFactory() {
            @Override
            public PRMediaPlayer createPRMediaPlayer() {
                return new PRMediaPlayer(context);
            }
        };
    }
}
