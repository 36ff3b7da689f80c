package com.jallevan.player.views;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.welteno.android.app.iti.R;

/**
 * Overlay whose background, when it has one, is drawn at alpha 128 of 255. After 30 one-second
 * ticks its children are removed; the view itself stays.
 */
public class InActivityView extends RelativeLayout {

    private static final int CLOSE_AFTER_TIME = 30;
    private Handler mHandler;
    private int mCounter;

    public InActivityView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.inactivity_view, this, true);
        if (getBackground() != null) {
            getBackground().setAlpha(128);
        }



        mHandler = new Handler();
        // Counts seconds; the content is removed after CLOSE_AFTER_TIME of them
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick re-posts itself until the count reaches CLOSE_AFTER_TIME.
                mCounter++;
                if (mCounter >= CLOSE_AFTER_TIME) {
                    removeAllViews();
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending tick so it never runs after detaching.
        mHandler.removeCallbacksAndMessages(null);
    }
}
