package com.jallevan.playreadydrm.adapters.interfaces;

import android.view.SurfaceHolder;

import com.microsoft.playready.SimpleLicenseAcquisitionPlugin;

/**
 * One PlayReady player, whatever SDK version is behind it. Listeners are called on the main
 * looper.
 */
public interface IPRMediaPlayerAdapter {

    interface OnErrorListener {
        boolean onError(IPRMediaPlayerAdapter mediaPlayer, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IPRMediaPlayerAdapter mediaPlayer);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IPRMediaPlayerAdapter mediaPlayer);
    }

    interface OnInfoListener {
        boolean onInfo(IPRMediaPlayerAdapter mediaPlayer, int what, int extra);
    }

    /**
     * Gets the chunks of a selected text stream as the SDK delivers them.
     */
    interface OnTextSampleListener {
        void onTextSample(IMediaStreamAdapter stream, long startMs, long durationMs, byte[] data);
    }

    void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin);

    void addOnErrorListener(OnErrorListener listener);

    void addOnCompletionListener(OnCompletionListener listener);

    void addOnSeekCompleteListener(OnSeekCompleteListener listener);

    void addOnInfoListener(OnInfoListener listener);

    void addOnTextSampleListener(OnTextSampleListener listener);

    void removeOnTextSampleListener(OnTextSampleListener listener);

    void setDisplay(SurfaceHolder holder);

    /**
     * Sets the source and starts preparing it; readiness is reported through the info listener.
     */
    void prepare(String url) throws Exception;

    void play();

    void pause();

    void stop();

    void release();

    void seek(int position) throws Exception;

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();

    /**
     * Null until the source is prepared.
     */
    IMediaDescriptionAdapter getMediaDescription();

    /**
     * Applies the streams' setShouldBeSelected marks.
     */
    void updateMediaSelection(IMediaDescriptionAdapter mediaDescription) throws Exception;
}
