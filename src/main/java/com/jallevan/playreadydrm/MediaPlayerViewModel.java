/*
 * Builds and drives a PlayReady player for one content entry through the V1 adapter interface. The
 * constructor creates a factory and attaches a license plugin configured from the entry's license
 * request info. It then registers the four listeners and the display before it prepares the entry
 * URL. Every other method forwards to the adapter, which is stored only once preparation succeeds.
 * release stops and frees the player but keeps the reference.
 */
package com.jallevan.playreadydrm;

import android.app.Activity;
import android.view.SurfaceHolder;

import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.jallevan.playreadydrm.adapters.v1.V1MediaPlayerAdapter;
import com.microsoft.playready.DrmException;
import com.microsoft.playready.IPlayReadyFactory;
import com.microsoft.playready.PlayReadySuperFactory;

public class MediaPlayerViewModel {

    private IPRMediaPlayerAdapter m_PlayerAdapter =null;

    public MediaPlayerViewModel(Activity activity, ContentCollection.ContentEntry contentEntry, SurfaceHolder surface, IPRMediaPlayerAdapter.OnErrorListener errorListener, IPRMediaPlayerAdapter.OnCompletionListener completionListener, IPRMediaPlayerAdapter.OnSeekCompleteListener seekCompleteListener, IPRMediaPlayerAdapter.OnInfoListener infoListener) throws DrmException, Exception {

        IPlayReadyFactory factory= PlayReadySuperFactory.createFactory(activity.getBaseContext());

        InsysLicenseAcquisitionPlugin custLicensePlugin = new InsysLicenseAcquisitionPlugin(
                contentEntry.getLicenseRequestInfo().getServerUrlOverride(),
                contentEntry.getLicenseRequestInfo().getCustomData());

        IPRMediaPlayerAdapter adapter = new V1MediaPlayerAdapter(factory.createPRMediaPlayer());
        adapter.setLicenseAcquisitionPlugin(custLicensePlugin);
        adapter.addOnErrorListener(errorListener);
        adapter.addOnCompletionListener(completionListener);
        adapter.addOnSeekCompleteListener(seekCompleteListener);
        adapter.addOnInfoListener(infoListener);
        adapter.setDisplay(surface);
        // If prepare fails, the adapter is released and the exception rethrown, so no prepared
        // player is left without an owner and the field stays null.
        try {
            adapter.prepare(contentEntry.getUrl());
        } catch (Exception e) {
            adapter.release();
            throw e;
        }
        m_PlayerAdapter = adapter;

    }

    /**
     * prepare runs again on the given URL, which may differ from the entry URL used in the
     * constructor, before play.
     */
    public void resume(String url) throws Exception {
        m_PlayerAdapter.prepare(url);
        m_PlayerAdapter.play();
    }

    public void stop() {
        m_PlayerAdapter.stop();
    }

    public void setSurface(SurfaceHolder holder) {
        m_PlayerAdapter.setDisplay(holder);
    }

    public void play() {
        m_PlayerAdapter.play();
    }

    public void pause() {
        m_PlayerAdapter.pause();
    }

    public void seekTo(int pos) throws Exception {
        m_PlayerAdapter.seek(pos);
    }

    public long getDuration() {
        return m_PlayerAdapter.getDuration();
    }

    public void release() {
        m_PlayerAdapter.stop();
        m_PlayerAdapter.release();
    }

    /**
     * Identical to seekTo; both forward the position unchanged.
     */
    public void seek(int pos) throws Exception {
        m_PlayerAdapter.seek(pos);
    }

    /**
     * Each call builds a new view model over the same adapter, so descriptions fetched by separate
     * instances are not shared.
     */
    public MediaDescriptionViewModel getMPDViewModel() {
        return new MediaDescriptionViewModel(m_PlayerAdapter);
    }

    public long getCurrentPosition() {
        return m_PlayerAdapter.getCurrentPosition();
    }

    public boolean isPlaying() {
        return m_PlayerAdapter.isPlaying();
    }

    public void clearSurface() {
        m_PlayerAdapter.setDisplay(null);
    }
}
