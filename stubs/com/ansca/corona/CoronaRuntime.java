// Stand-in for the Corona (Solar2D) host's CoronaRuntime: owns the Lua state that scripts and plugins share.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.util.Map;
import java.util.WeakHashMap;

public class CoronaRuntime
{
    private static final Map<LuaState, CoronaRuntime> sRuntimes = new WeakHashMap<LuaState, CoronaRuntime>();

    private final LuaState mLuaState;
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());

    CoronaRuntime()
    {
        mLuaState = new LuaState();
        synchronized (sRuntimes) { sRuntimes.put(mLuaState, this); }
        addTimerLibrary();
    }

    public LuaState getLuaState()
    {
        return mLuaState;
    }

    static CoronaRuntime forLuaState(LuaState luaState)
    {
        synchronized (sRuntimes) { return sRuntimes.get(luaState); }
    }

    void dispose()
    {
        mTimerHandler.removeCallbacksAndMessages(null);
        synchronized (sRuntimes) { sRuntimes.remove(mLuaState); }
    }

    /**
     * timer.performWithDelay(ms, fn): calls fn once on the main looper after ms milliseconds.
     */
    private void addTimerLibrary()
    {
        mLuaState.newTable();
        mLuaState.pushJavaFunction(new JavaFunction()
        {
            // Corona's performWithDelay returns a timer handle, takes an iterations count and
            // passes fn an event table; this stub returns nothing, ignores argument 3 and calls fn
            // once with no arguments.
            @Override public int invoke(final LuaState l)
            {
                long delay = (long) l.checkNumber(1);
                l.pushValue(2);
                final int key = l.ref(LuaState.REGISTRYINDEX);
                mTimerHandler.postDelayed(new Runnable()
                {
                    @Override public void run()
                    {
                        synchronized (l)
                        {
                            l.rawGet(LuaState.REGISTRYINDEX, key);
                            l.unref(LuaState.REGISTRYINDEX, key);
                            l.call(0, 0);
                        }
                    }
                }, delay);
                return 0;
            }
        });
        mLuaState.setField(-2, "performWithDelay");
        mLuaState.setGlobal("timer");
    }
}
