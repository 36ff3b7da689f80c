package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Lua player.listen(fn): stores fn as the single event callback used by CoronaUtils.sendEvent.
 */
public class ListenLuaFunction implements NamedJavaFunction
{
    @Override
    public String getName() {
        return "listen";
    }

    @Override
    public int invoke(LuaState l) {

        CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        CoronaApplication application = (CoronaApplication) coronaActivity.getApplication();

        // Check for a function as the first argument.  If not, then bail out.
        try {
            // A non-function argument is logged and ignored, and any earlier listener is kept.
            l.checkType(1, LuaType.FUNCTION);
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

        // Add a reference to the function.
        l.pushValue(1);  // Push function onto stack.
        // ref pops the pushed copy and keeps the function alive in the registry. A later call
        // replaces the stored key.
        int functionReferenceKey = l.ref(LuaState.REGISTRYINDEX);
        // The dispatcher is bound to this Lua state, so events go back to the runtime that called
        // listen.
        CoronaRuntimeTaskDispatcher dispatcher = new CoronaRuntimeTaskDispatcher(l);

        application.setLuaFunctionReferenceKeys(functionReferenceKey);
        application.setCoronaRuntimeTaskDispatcher(dispatcher);

        // Return number of data to return to Lua.
        return 0;
    }
}
