/*
 * Fans one touch event out to several TouchDelegates, so a single parent view can enlarge hit
 * areas for several children. The base delegate gets an empty rectangle and does no hit-testing of
 * its own.
 */
package com.jallevan.helpers;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TouchDelegateComposite extends TouchDelegate
{
    public TouchDelegateComposite(View view)
    {
        super(emptyRect, view);
    }

    final private List<TouchDelegate> delegates = new ArrayList<TouchDelegate>();
    final public int expandSize = 30;
    private final static Rect emptyRect = new Rect();

    public void addDelegate(TouchDelegate delegate)
    {
        if(delegate != null)
        {
            delegates.add(delegate);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        boolean consumed = false;
        float x = motionEvent.getX();
        float y = motionEvent.getY();

        for(TouchDelegate delegate : delegates)
        {
             // A delegate may rewrite the event coordinates for its own view, so the original
             // position is restored before every call.
             motionEvent.setLocation(x, y);
             // Every delegate sees the event even after an earlier one consumed it; the result is
             // true if any did.
             if(delegate.onTouchEvent(motionEvent) || consumed)
                 consumed = true;
        }

        return consumed;
    }

    /**
     * Gives the view's bounds in screen coordinates, or an empty rectangle for null.
     */
    public static Rect locateView(View v)
    {
        Rect loc = new Rect();
        int[] location = new int[2];

        if (v == null)
            return loc;

        v.getLocationOnScreen(location);

        loc.left = location[0];
        loc.top = location[1];
        loc.right = loc.left + v.getWidth();
        loc.bottom = loc.top + v.getHeight();

        return loc;
    }
}
