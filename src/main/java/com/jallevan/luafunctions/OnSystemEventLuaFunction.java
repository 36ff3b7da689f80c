/*
 * Lua entry player.onSystemEvent passes an event name string to the active player view on the UI
 * thread. It uses the same ExoPlayer2View, MSPlayerView, MSPlayerV3View order as the other
 * forwarding functions.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class OnSystemEventLuaFunction implements NamedJavaFunction
{
    @Override
    public String getName() {
        return "onSystemEvent";
    }

    @Override
    public int invoke(LuaState l)
    {
        // A missing argument becomes an empty name, which is still forwarded.
        final String name = l.checkString(1, "");
        // The name is captured as final so the Runnable can read it later on the UI thread.
        CoronaEnvironment.getCoronaActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CoronaActivity a = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) a.getApplication();
                ExoPlayer2View exoPlayer2View = app.getExoView();
                MSPlayerView msPlayerView = app.getMSView();
                MSPlayerV3View msPlayerV3View = app.getMSV3View();

                if(exoPlayer2View != null) exoPlayer2View.onSystemEvent(name);
                else if(msPlayerView != null) msPlayerView.onSystemEvent(name);
                else if(msPlayerV3View != null) msPlayerV3View.onSystemEvent(name);
            }
        });
        return 0;
    }
}
