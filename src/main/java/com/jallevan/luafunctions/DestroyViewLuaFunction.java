/*
 * Lua entry player.destroyView schedules PlayerUtils.destroyPlayer on the UI thread and returns no
 * values, so teardown finishes after the Lua call has returned.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.player.views.PlayerUtils;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class DestroyViewLuaFunction implements NamedJavaFunction
{

    @Override
    public String getName() {
        return "destroyView";
    }

    @Override
    public int invoke(LuaState l) {

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        coronaActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlayerUtils.destroyPlayer();
            }
        });

        return 0;
    }
}
