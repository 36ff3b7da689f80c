// Stand-in for the Corona (Solar2D) host's CoronaEnvironment: the current activity and the runtime listeners.
package com.ansca.corona;

import java.util.ArrayList;
import java.util.List;

public final class CoronaEnvironment
{
    private static CoronaActivity sCoronaActivity;
    private static final List<CoronaRuntimeListener> sRuntimeListeners = new ArrayList<CoronaRuntimeListener>();

    private CoronaEnvironment() { }

    public static CoronaActivity getCoronaActivity()
    {
        return sCoronaActivity;
    }

    static void setCoronaActivity(CoronaActivity activity)
    {
        sCoronaActivity = activity;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener)
    {
        if (listener != null)
            sRuntimeListeners.add(listener);
    }

    static List<CoronaRuntimeListener> getRuntimeListeners()
    {
        return new ArrayList<CoronaRuntimeListener>(sRuntimeListeners);
    }
}
