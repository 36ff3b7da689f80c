// Stand-in for the PlayReady SDK v2 factory interface (com.microsoft.playready2.IPlayReadyFactory).
package com.microsoft.playready2;

public interface IPlayReadyFactory {

    PRMediaPlayer createPRMediaPlayer();
}
