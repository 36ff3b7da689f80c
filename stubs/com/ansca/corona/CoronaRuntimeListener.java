// Stand-in for the Corona (Solar2D) host's CoronaRuntimeListener: the runtime's life-cycle callbacks.
package com.ansca.corona;

public interface CoronaRuntimeListener
{
    void onLoaded(CoronaRuntime runtime);
    void onStarted(CoronaRuntime runtime);
    void onSuspended(CoronaRuntime runtime);
    void onResumed(CoronaRuntime runtime);
    void onExiting(CoronaRuntime runtime);
}
