// Stand-in for the Corona (Solar2D) host's CoronaActivity: the app's activity, with an overlay for native views over the content.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CoronaActivity extends Activity
{
    private FrameLayout mOverlayView;
    private CoronaRuntime mRuntime;
    private boolean mSuspended;

    /**
     * Unlike Corona's activity, this stub creates no OpenGL view and does not run the app's
     * main.lua.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        mOverlayView = new FrameLayout(this);
        content.addView(mOverlayView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(content);

        CoronaEnvironment.setCoronaActivity(this);
        mRuntime = new CoronaRuntime();
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
            listener.onLoaded(mRuntime);
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
            listener.onStarted(mRuntime);
    }

    @Override protected void onPause()
    {
        super.onPause();
        mSuspended = true;
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
            listener.onSuspended(mRuntime);
    }

    @Override protected void onResume()
    {
        super.onResume();
        if (!mSuspended)
            return;
        mSuspended = false;
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
            listener.onResumed(mRuntime);
    }

    @Override protected void onDestroy()
    {
        for (CoronaRuntimeListener listener : CoronaEnvironment.getRuntimeListeners())
            listener.onExiting(mRuntime);
        mRuntime.dispose();
        if (CoronaEnvironment.getCoronaActivity() == this)
            CoronaEnvironment.setCoronaActivity(null);
        super.onDestroy();
    }

    /**
     * The view group over the app's content that plugins add their native views to.
     */
    public ViewGroup getOverlayView()
    {
        return mOverlayView;
    }

    public CoronaRuntime getRuntime()
    {
        return mRuntime;
    }
}
