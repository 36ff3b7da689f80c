// Stand-in for ExoPlayer 2.5's ui.SubtitleView: a plain view keeping the caption style (no cues are drawn).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.text.CaptionStyleCompat;

public final class SubtitleView extends View {
    private CaptionStyleCompat style;

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
    }
}
