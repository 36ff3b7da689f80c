// Stand-in for the PlayReady SDK v1 factory interface.
package com.microsoft.playready;

public interface IPlayReadyFactory {
    PRMediaPlayer createPRMediaPlayer() throws DrmException;
}
