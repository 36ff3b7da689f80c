// Stand-in for the ExoPlayer 2.5 demo's EventLogger: logs player, track, manifest load and DRM events.
package com.google.android.exoplayer2.demo;

import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;

public final class EventLogger implements Player.EventListener, SimpleExoPlayer.MetadataOutput,
        SimpleExoPlayer.AudioDebugListener, SimpleExoPlayer.VideoDebugListener,
        DefaultDrmSessionManager.EventListener, DashMediaSource.EventListener {
    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, "timelineChanged " + timeline);
    }

    /** Logs each renderer's groups and selected format. */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // ExoPlayer's demo EventLogger lists every track of each group with its format and whether
        // it is selected; this stub logs only each renderer's group count and its selected format.
        for (int r = 0; info != null && r < info.length; r++) {
            Log.d(TAG, "renderer " + r + ": " + info.getTrackGroups(r).length + " groups, selected "
                    + (trackSelections.get(r) == null ? "none" : trackSelections.get(r).getSelectedFormat()));
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The demo's logger prints the state by name with the session time; this stub prints the
        // raw number, e.g. playbackState=3 for READY.
        Log.d(TAG, "state playWhenReady=" + playWhenReady + " playbackState=" + playbackState);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Log.d(TAG, "repeatMode " + repeatMode);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "playerFailed", error);
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "playbackParameters speed=" + playbackParameters.speed + " pitch=" + playbackParameters.pitch);
    }

    @Override
    public void onDrmKeysLoaded() {
        Log.d(TAG, "drmKeysLoaded");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(TAG, "drmSessionManagerError", e);
    }

    @Override
    public void onLoadCompleted(Uri uri, long bytesLoaded) {
        Log.d(TAG, "loadCompleted " + uri + " " + bytesLoaded + " bytes");
    }

    @Override
    public void onLoadError(Uri uri, IOException error) {
        Log.e(TAG, "loadError " + uri, error);
    }
}
