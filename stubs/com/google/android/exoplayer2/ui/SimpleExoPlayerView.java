// Stand-in for ExoPlayer 2.5's ui.SimpleExoPlayerView: a frame for the layout's video surface and subtitle view.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/** The stand-in has no built-in controller, so the controller visibility listener is never called. */
public final class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer player;
    private boolean useController = true;
    private PlaybackControlView.VisibilityListener controllerVisibilityListener;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.controllerVisibilityListener = listener;
    }

    /** The first SubtitleView among the descendants, or null. */
    public SubtitleView getSubtitleView() {
        return findSubtitleView(this);
    }

    private static SubtitleView findSubtitleView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SubtitleView) {
                return (SubtitleView) child;
            }
            SubtitleView found = child instanceof ViewGroup ? findSubtitleView((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
