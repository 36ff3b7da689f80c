/*
 * Forwards each IPRMediaPlayerAdapter call to one SDK v1 PRMediaPlayer, translating where the
 * names differ: play becomes start, seek becomes seekTo, and prepare becomes setDataSource
 * followed by prepare. Registering a listener wraps it in an anonymous SDK listener that passes
 * this adapter instead of the SDK player. Only the text-sample wrappers are remembered, in a map
 * keyed by the caller's listener, so that they can be removed later. Descriptions and streams
 * coming out of the SDK are wrapped in new V1 adapter objects on each call.
 */
package com.jallevan.playreadydrm.adapters.v1;

import android.view.SurfaceHolder;

import com.jallevan.playreadydrm.adapters.interfaces.IMediaDescriptionAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.microsoft.playready.MediaDescription;
import com.microsoft.playready.MediaStream;
import com.microsoft.playready.PRMediaPlayer;
import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * IPRMediaPlayerAdapter over the PlayReady SDK v1 player. The SDK listeners are wrapped so they
 * report this adapter as the player.
 */
public class V1MediaPlayerAdapter implements IPRMediaPlayerAdapter {

    private PRMediaPlayer mPlayer;
    /**
     * Adding the same listener again replaces its entry here, so removeOnTextSampleListener then
     * reaches only the newest wrapper.
     */
    private Map<OnTextSampleListener, PRMediaPlayer.OnTextSampleListener> mTextSampleListeners =
            new HashMap<OnTextSampleListener, PRMediaPlayer.OnTextSampleListener>();

    public V1MediaPlayerAdapter(PRMediaPlayer player) {
        mPlayer = player;
    }

    @Override
    public void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin) {
        mPlayer.setLicenseAcquisitionPlugin(plugin);
    }

    /**
     * The error and info wrappers return the caller's boolean to the SDK unchanged, so the caller
     * decides whether the event counts as handled.
     */
    @Override
    public void addOnErrorListener(final OnErrorListener listener) {
        mPlayer.addOnErrorListener(new PRMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PRMediaPlayer mp, int what, int extra) {
                return listener.onError(V1MediaPlayerAdapter.this, what, extra);
            }
        });
    }

    /**
     * The error, completion, seek and info wrappers are not kept anywhere, and this adapter offers
     * no way to remove them.
     */
    @Override
    public void addOnCompletionListener(final OnCompletionListener listener) {
        mPlayer.addOnCompletionListener(new PRMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(PRMediaPlayer mp) {
                listener.onCompletion(V1MediaPlayerAdapter.this);
            }
        });
    }

    @Override
    public void addOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        mPlayer.addOnSeekCompleteListener(new PRMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(PRMediaPlayer mp) {
                listener.onSeekComplete(V1MediaPlayerAdapter.this);
            }
        });
    }

    @Override
    public void addOnInfoListener(final OnInfoListener listener) {
        mPlayer.addOnInfoListener(new PRMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PRMediaPlayer mp, int what, int extra) {
                return listener.onInfo(V1MediaPlayerAdapter.this, what, extra);
            }
        });
    }

    @Override
    public void addOnTextSampleListener(final OnTextSampleListener listener) {
        PRMediaPlayer.OnTextSampleListener wrapper = new PRMediaPlayer.OnTextSampleListener() {
            @Override
            public void onTextSample(PRMediaPlayer mp, MediaStream stream, long startMs, long durationMs, byte[] data) {
                // Each sample's stream is wrapped anew, so receivers cannot match streams by
                // reference; TextStreamViewModels compares names instead.
                listener.onTextSample(new V1MediaStreamAdapter(stream), startMs, durationMs, data);
            }
        };
        // The wrapper is kept so that removal can pass the SDK the same object it registered.
        mTextSampleListeners.put(listener, wrapper);
        mPlayer.addOnTextSampleListener(wrapper);
    }

    @Override
    public void removeOnTextSampleListener(OnTextSampleListener listener) {
        // For a listener that was never added, remove returns null, and that null is what the SDK
        // receives.
        mPlayer.removeOnTextSampleListener(mTextSampleListeners.remove(listener));
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void prepare(String url) throws Exception {
        // The source is set right before prepare on every call, and an exception from either step
        // reaches the caller.
        mPlayer.setDataSource(url);
        mPlayer.prepare();
    }

    @Override
    public void play() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    @Override
    public void seek(int position) throws Exception {
        // The position is passed to seekTo unchanged.
        mPlayer.seekTo(position);
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public IMediaDescriptionAdapter getMediaDescription() {
        // A null SDK description stays null; otherwise each call returns a new wrapper.
        MediaDescription description = mPlayer.getMediaDescription();
        return description == null ? null : new V1MediaDescriptionAdapter(description);
    }

    /**
     * The cast accepts only a V1MediaDescriptionAdapter, such as one returned by
     * getMediaDescription; any other implementation throws ClassCastException.
     */
    @Override
    public void updateMediaSelection(IMediaDescriptionAdapter mediaDescription) throws Exception {
        // A null description (nothing fetched yet) throws NullPointerException.
        mPlayer.updateMediaSelection(((V1MediaDescriptionAdapter) mediaDescription).getMediaDescription());
    }
}
