// Stand-in for ExoPlayer 2.5's SimpleExoPlayer: prepares a source, selects tracks, gets DRM keys and keeps a
// position clock (SystemClock.uptimeMillis), reporting to its listeners on the main looper; it decodes and draws nothing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

public final class SimpleExoPlayer {
    /** Receivers of decoder output and decoder events; nothing is decoded, so they receive no calls. */
    public interface MetadataOutput {}

    public interface AudioDebugListener {}

    public interface VideoDebugListener {}

    private final int[] rendererTypes;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final MappingTrackSelector trackSelector;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            setState(Player.STATE_ENDED);
        }
    };

    private boolean released;
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    /** Counts prepare and release calls; loads and key requests of an earlier call are dropped. */
    private int prepareCount;
    private long durationMs = C.TIME_UNSET;
    /** The position was positionMs at uptime positionUptimeMs; it advances while READY and playWhenReady. */
    private long positionMs;
    private long positionUptimeMs;
    /** Null until a source has loaded. */
    private TrackGroupArray trackGroups;
    private TrackSelectionArray trackSelections;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, MappingTrackSelector trackSelector) {
        this.rendererTypes = renderersFactory.createRendererTypes();
        this.drmSessionManager = renderersFactory.drmSessionManager;
        this.trackSelector = trackSelector;
        trackSelector.init(new Runnable() {
            @Override
            public void run() {
                if (!released && trackGroups != null) {
                    selectTracks();
                }
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * These three setters drop their argument, whereas ExoPlayer's SimpleExoPlayer keeps it to
     * forward metadata and decoder events.
     */
    public void addMetadataOutput(MetadataOutput output) {
    }

    public void setAudioDebugListener(AudioDebugListener listener) {
    }

    public void setVideoDebugListener(VideoDebugListener listener) {
    }

    /**
     * Indexes follow the stub factory's three types: 0 video, 1 audio, 2 text. ExoPlayer's default
     * factory also builds a metadata renderer, so index 3 is valid there but throws here.
     */
    public int getRendererType(int index) {
        return rendererTypes[index];
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            syncPosition();
            this.playWhenReady = playWhenReady;
            final int state = playbackState;
            // ExoPlayer calls onPlayerStateChanged on each listener before setPlayWhenReady
            // returns; this stub posts the call to the main looper, so listeners hear it
            // afterwards.
            notifyListeners(listener -> listener.onPlayerStateChanged(playWhenReady, state));
            scheduleEndOfMedia();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Loads the source on a background thread, then reports its timeline and tracks and, when
     * the source declares the DRM session manager's scheme, requests the keys before READY.
     */
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        syncPosition();
        if (resetPosition) {
            positionMs = 0;
        }
        if (resetState) {
            durationMs = C.TIME_UNSET;
            trackGroups = null;
            trackSelections = null;
        }
        final int prepare = ++prepareCount;
        setState(Player.STATE_BUFFERING);
        notifyListeners(listener -> listener.onLoadingChanged(true));
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    mediaSource.load();
                } catch (IOException e) {
                    error = e;
                }
                final IOException loadError = error;
                handler.post(() -> {
                    if (prepare == prepareCount) {
                        onSourceLoaded(mediaSource, loadError);
                    }
                });
            }
        }, "ExoPlayer:Loader").start();
    }

    private void onSourceLoaded(MediaSource mediaSource, IOException error) {
        notifyListeners(listener -> listener.onLoadingChanged(false));
        if (error != null) {
            onError(ExoPlaybackException.createForSource(error));
            return;
        }
        final Timeline timeline = mediaSource.getTimeline();
        final Object manifest = mediaSource.getManifest();
        durationMs = timeline.durationMs;
        notifyListeners(listener -> listener.onTimelineChanged(timeline, manifest));
        trackGroups = new TrackGroupArray(mediaSource.getTrackGroups().toArray(new TrackGroup[0]));
        selectTracks();
        final int prepare = prepareCount;
        boolean keysRequested = drmSessionManager != null && drmSessionManager.acquireSession(
                mediaSource.getSchemeData(), new DrmSessionManager.Callback() {
                    @Override
                    public void onKeysLoaded() {
                        if (prepare == prepareCount) {
                            setState(Player.STATE_READY);
                        }
                    }

                    @Override
                    public void onKeysError(Exception e) {
                        if (prepare == prepareCount) {
                            onError(ExoPlaybackException.createForRenderer(e));
                        }
                    }
                });
        if (!keysRequested) {
            setState(Player.STATE_READY);
        }
    }

    private void selectTracks() {
        final TrackGroupArray groups = trackGroups;
        final TrackSelectionArray selections = new TrackSelectionArray(trackSelector.selectTracks(rendererTypes, groups));
        trackSelections = selections;
        notifyListeners(listener -> listener.onTracksChanged(groups, selections));
    }

    private void onError(final ExoPlaybackException error) {
        notifyListeners(listener -> listener.onPlayerError(error));
        setState(Player.STATE_IDLE);
    }

    public TrackSelectionArray getCurrentTrackSelections() {
        return trackSelections;
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /**
     * The stand-in's sources have one window, so windowIndex is 0. A seek in a prepared source
     * goes through BUFFERING back to READY on the next message.
     */
    public void seekTo(int windowIndex, long positionMs) {
        // windowIndex is ignored here, whereas ExoPlayer throws IllegalSeekPositionException for
        // an index outside a non-empty timeline.
        this.positionMs = Math.max(0, positionMs);
        positionUptimeMs = SystemClock.uptimeMillis();
        notifyListeners(Player.EventListener::onPositionDiscontinuity);
        if (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED) {
            setState(Player.STATE_BUFFERING);
            final int prepare = prepareCount;
            handler.post(() -> {
                if (prepare == prepareCount) {
                    setState(Player.STATE_READY);
                }
            });
        }
    }

    /** C.TIME_UNSET until known, and for live sources. */
    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (playWhenReady && playbackState == Player.STATE_READY) {
            position += SystemClock.uptimeMillis() - positionUptimeMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getContentPosition() {
        return getCurrentPosition();
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    /** Ends loads, key requests and pending reports; the listeners hear nothing more. */
    public void release() {
        released = true;
        prepareCount++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = Player.STATE_IDLE;
    }

    private void setState(int state) {
        syncPosition();
        playbackState = state;
        final boolean playing = playWhenReady;
        notifyListeners(listener -> listener.onPlayerStateChanged(playing, state));
        scheduleEndOfMedia();
    }

    private void syncPosition() {
        positionMs = getCurrentPosition();
        positionUptimeMs = SystemClock.uptimeMillis();
    }

    private void scheduleEndOfMedia() {
        handler.removeCallbacks(endOfMedia);
        if (playWhenReady && playbackState == Player.STATE_READY && durationMs != C.TIME_UNSET) {
            handler.postAtTime(endOfMedia, SystemClock.uptimeMillis() + durationMs - getCurrentPosition());
        }
    }

    private void notifyListeners(final Consumer<Player.EventListener> event) {
        handler.post(() -> {
            for (Player.EventListener listener : listeners) {
                event.accept(listener);
            }
        });
    }
}
