package com.jallevan.helpers;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the video surface. A horizontal fling calls onSwipeLeft or onSwipeRight by
 * its direction, and a single tap calls onClick. Subclasses override the ones they need.
 */
public class OnSwipeTouchListener implements View.OnTouchListener
{
    /**
     * A fling counts as a swipe only when it travels this many pixels sideways, faster than the
     * velocity threshold, and further sideways than vertically.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context)
    {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    public void onSwipeLeft() { }

    public void onSwipeRight() { }

    public void onClick() { }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        // Returning true on down lets the detector see the rest of the gesture.
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            onClick();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            if (e1 == null || e2 == null)
            {
                return false;
            }
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
                    && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
            {
                // A positive x distance moved right.
                if (diffX > 0)
                {
                    onSwipeRight();
                }
                else
                {
                    onSwipeLeft();
                }
                return true;
            }
            return false;
        }
    }
}
