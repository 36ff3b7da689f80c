/*
 * Builds and drives a playready2 PRMediaPlayer directly for one content entry, with no adapter
 * layer. The constructor attaches a V3 license plugin built from the entry's license request info,
 * then five listeners, including a prepared listener, and the display. It then sets the data
 * source and prepares. The other methods forward to the player; play maps to start, and release
 * stops the player before freeing it.
 */
package com.jallevan.playreadydrm;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.microsoft.playready2.IPlayReadyFactory;
import com.microsoft.playready2.PRMediaPlayer;
import com.microsoft.playready2.PlayReadySuperFactory;

public class MediaPlayerViewModelV3 {

    private PRMediaPlayer mPlayer = null;

    public MediaPlayerViewModelV3(Activity activity, ContentCollection.ContentEntry contentEntry, SurfaceHolder surface, PRMediaPlayer.OnErrorListener errorListener, PRMediaPlayer.OnCompletionListener completionListener, PRMediaPlayer.OnSeekCompleteListener seekCompleteListener, PRMediaPlayer.OnInfoListener infoListener, PRMediaPlayer.OnPreparedListener preparedListener) throws Exception {

        // Unlike the V1 model, this passes the factory the activity itself rather than its base
        // context.
        IPlayReadyFactory factory = PlayReadySuperFactory.createFactory(activity);

        InsysLicenseAcquisitionPluginV3 custLicensePlugin = new InsysLicenseAcquisitionPluginV3(
                contentEntry.getLicenseRequestInfo().getServerUrlOverride(),
                contentEntry.getLicenseRequestInfo().getCustomData());

        mPlayer = factory.createPRMediaPlayer();
        mPlayer.setLicenseAcquisitionPlugin(custLicensePlugin);
        mPlayer.addOnErrorListener(errorListener);
        mPlayer.addOnCompletionListener(completionListener);
        mPlayer.addOnSeekCompleteListener(seekCompleteListener);
        mPlayer.addOnInfoListener(infoListener);
        mPlayer.addOnPreparedListener(preparedListener);
        // Set display.
        mPlayer.setDisplay(surface);
        // The field is assigned before this block, so on failure that player is released and the
        // exception rethrown, leaving the half-built object unused.
        try {
            // Request content encrypted with Microsoft PlayReady.
            mPlayer.setDataSource(contentEntry.getUrl());
            mPlayer.prepare();
        } catch (Exception e) {
            mPlayer.release();
            throw e;
        }

    }

    public void setDisplay(SurfaceHolder surface) {
        mPlayer.setDisplay(surface);
    }

    public void play() {
        mPlayer.start();
    }

    public void pause() {
        mPlayer.pause();
    }

    public void seekTo(int position) throws Exception {
        mPlayer.seekTo(position);
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public void stop() {
        mPlayer.stop();
    }

    public void release() {
        mPlayer.stop();
        mPlayer.release();
    }

    /**
     * Same as seekTo; both pass the position straight to the player's seekTo.
     */
    public void seek(int pos) throws Exception {
        mPlayer.seekTo(pos);
    }

    /**
     * Each call returns a new model that shares this player.
     */
    public MediaDescriptionViewModelV3 getMPDViewModel() {
        return new MediaDescriptionViewModelV3(mPlayer);
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Passing null detaches the surface from the player without releasing it.
     */
    public void clearSurface() {
        mPlayer.setDisplay(null);
    }
}
