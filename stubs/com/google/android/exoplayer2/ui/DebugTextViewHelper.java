// Stand-in for ExoPlayer 2.5's ui.DebugTextViewHelper: writes the player's state and selected formats to a TextView each second.
package com.google.android.exoplayer2.ui;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * ExoPlayer's text instead names the playback state and window and shows video and audio format
 * and decoder counts, refreshing on player events as well as each second.
 */
public final class DebugTextViewHelper implements Runnable {
    private static final int REFRESH_INTERVAL_MS = 1000;

    private final SimpleExoPlayer player;
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DebugTextViewHelper(SimpleExoPlayer player, TextView textView) {
        this.player = player;
        this.textView = textView;
    }

    public void start() {
        run();
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    /** E.g. "playWhenReady:true playbackState:3 position:1000 v2(720p) a1(pl)". */
    @Override
    public void run() {
        StringBuilder text = new StringBuilder("playWhenReady:" + player.getPlayWhenReady() + " playbackState:"
                + player.getPlaybackState() + " position:" + player.getCurrentPosition());
        TrackSelectionArray selections = player.getCurrentTrackSelections();
        for (int i = 0; selections != null && i < selections.length; i++) {
            if (selections.get(i) != null) {
                Format format = selections.get(i).getSelectedFormat();
                text.append(' ').append(format.id).append('(')
                        .append(format.height > 0 ? format.height + "p" : format.language).append(')');
            }
        }
        textView.setText(text);
        handler.removeCallbacks(this);
        handler.postDelayed(this, REFRESH_INTERVAL_MS);
    }
}
