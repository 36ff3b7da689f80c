/*
 * Lua entry player.getNavigationBarHeight returns the system navigation bar height in dp. When
 * that height is non-zero, it also covers that strip at the bottom of the screen with a black view
 * on the overlay. Before API 29 it returns 0 and adds no cover.
 */
package com.jallevan.luafunctions;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class GetNavigationBarHeightLuaFunction implements NamedJavaFunction
{
    @Override
    public int invoke(LuaState l)
    {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            l.pushNumber(0);
            return 1;
        }

        ViewConfiguration viewConfiguration = ViewConfiguration.get(activity);
        boolean hasMenuKey = viewConfiguration.hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        int navigationBarHeight = 0;

        // A software bar is assumed only when the device has neither a permanent menu key nor a
        // hardware back key; otherwise the height stays 0.
        if (!hasMenuKey && !hasBackKey)
        {
            Resources resources = activity.getResources();

            // Looks the platform dimension up by name. An id of 0 means the resource is absent, so
            // the height stays 0.
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0)
                navigationBarHeight = resources.getDimensionPixelSize(id);
        }

        DisplayMetrics  metrics = Resources.getSystem().getDisplayMetrics();


        // Pixels are divided by density and truncated; for example, 144 px at density 3.0 gives 48
        // dp.
        final int navigationBarHeightDp = (int) (navigationBarHeight / metrics.density);
        final int h = navigationBarHeight;
        if(navigationBarHeight > 0)
        {
            // Cover the navigation bar area with a black view
            CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable()
            {
                @Override public void run()
                {
                    DisplayMetrics  metrics = new DisplayMetrics();
                    int             displayHeight = 0;

                    // Real metrics include the system bar area, so heightPixels is the full screen
                    // height.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
                    displayHeight = metrics.heightPixels;

                    ImageView       coverView = new ImageView(activity);
                    LinearLayout.LayoutParams coverImageViewParams;

                    coverImageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);

                    // A top margin of display height minus bar height puts the view on the last h
                    // pixels; for example, 2340 - 144 = 2196.
                    coverImageViewParams.setMargins(0, displayHeight - h, 0, 0);
                    coverView.setLayoutParams(coverImageViewParams);
                    coverView.setBackgroundColor(Color.BLACK);

                    activity.getOverlayView().addView(coverView);
                }
            });
        }

        // The value reaches Lua at once, before the cover view is added on the UI thread.
        l.pushNumber(navigationBarHeightDp);
        return 1;
    }

    @Override
    public String getName() {
        return "getNavigationBarHeight";
    }
}
