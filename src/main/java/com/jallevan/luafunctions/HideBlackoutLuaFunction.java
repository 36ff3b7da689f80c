/*
 * Lua entry player.hideBlackout forwards to whichever player view the application holds, on the UI
 * thread. It checks ExoPlayer2View, then MSPlayerView, then MSPlayerV3View, and does nothing when
 * none exists.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class HideBlackoutLuaFunction implements NamedJavaFunction
{
    @Override
    public String getName() {
        return "hideBlackout";
    }

    @Override
    public int invoke(LuaState l)
    {
        final CoronaActivity a = CoronaEnvironment.getCoronaActivity();
        a.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                CoronaApplication app = (CoronaApplication) a.getApplication();
                ExoPlayer2View exoPlayer2View = app.getExoView();
                MSPlayerView msPlayerView = app.getMSView();
                MSPlayerV3View msPlayerV3View = app.getMSV3View();

                // Only the first non-null view in this order receives the call.
                if (exoPlayer2View != null)
                    exoPlayer2View.hideBlackout();
                else if (msPlayerView != null)
                    msPlayerView.hideBlackout();
                else if (msPlayerV3View != null)
                    msPlayerV3View.hideBlackout();
            }
        });
        // Returns no values to Lua; the blackout is hidden after the call has returned.
        return 0;
    }
}
