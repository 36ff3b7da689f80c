// Stand-in for the Corona (Solar2D) host's CoronaRuntimeTaskDispatcher: runs tasks with one Lua state's runtime on the main looper.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher
{
    private final LuaState mLuaState;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public CoronaRuntimeTaskDispatcher(LuaState luaState)
    {
        mLuaState = luaState;
    }

    /**
     * Queues the task; it runs later on the main looper unless its runtime has exited by then.
     */
    public void send(final CoronaRuntimeTask task)
    {
        mHandler.post(new Runnable()
        {
            @Override public void run()
            {
                CoronaRuntime runtime = CoronaRuntime.forLuaState(mLuaState);
                if (runtime != null)
                    task.executeUsing(runtime);
            }
        });
    }
}
