/*
 * Builds a JSON event and delivers it to the Lua listener stored by listen. It queues a task on
 * the Corona runtime thread that calls that function with the event serialized as a string.
 */
package com.jallevan.luafunctions;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;

import org.json.JSONException;
import org.json.JSONObject;

public class CoronaUtils {
    /**
     * A field appears only when its argument is non-null; for example, type "player" and phase
     * "created" alone yield {"type":"player","phase":"created"}. A codename is nested as
     * target.codename.
     */
    public static void sendEvent(CoronaActivity activity, String typeVal, String phaseVal, JSONObject responseVal, String codename) throws JSONException {

        // Without an activity there is no application state to read, so the event is dropped.
        if (activity == null) {
            return;
        }

        CoronaApplication application = (CoronaApplication) activity.getApplication();
        final JSONObject event = new JSONObject();
        final JSONObject target = new JSONObject();

        if (typeVal != null) {
            event.put("type", typeVal);
        }
        if (phaseVal != null) {
            event.put("phase", phaseVal);
        }
        if (responseVal != null) {
            event.put("response", responseVal);
        }
        if (codename != null) {
            target.put("codename",codename);
            event.put("target", target);
        }



        Log.e("CoronaUtils", event.toString());

        final int luaFunctionReferenceKey = application.getLuaFunctionReferenceKeys();
        CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher = application.getCoronaRuntimeTaskDispatcher();
        // Requires listen to have run first, because the dispatcher and reference key come from
        // it.
        coronaRuntimeTaskDispatcher.send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState l = runtime.getLuaState();
                synchronized (l) {
                    // Pushes the stored function from the registry, then one string argument.
                    // call(1, 0) passes that argument and discards any results.
                    l.rawGet(LuaState.REGISTRYINDEX, luaFunctionReferenceKey);
                    l.pushString(event.toString());
                    l.call(1, 0);
                }
            }
        });


    }
}
