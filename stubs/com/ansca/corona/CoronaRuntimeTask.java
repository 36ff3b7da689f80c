// Stand-in for the Corona (Solar2D) host's CoronaRuntimeTask: work run with the runtime's Lua state.
package com.ansca.corona;

public interface CoronaRuntimeTask
{
    void executeUsing(CoronaRuntime runtime);
}
