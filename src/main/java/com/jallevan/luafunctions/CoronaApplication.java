/*
 * Application subclass that registers Lua libraries with the Corona runtime and keeps process-wide
 * player state. That state is the player view of each kind, the track lists and selected indices,
 * and the Lua callback reference with its dispatcher used to send events back to Lua. When the
 * runtime loads, it gets a "player" table of twelve functions and an "appsFlyer" table of two. Lua
 * functions reach this state later by casting the activity's application to this class, so that
 * cast fails unless this class is the running Application.
 */
package com.jallevan.luafunctions;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.jallevan.helpers.QualityModel;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.ArrayList;

public class CoronaApplication extends Application
{
    private ArrayList<String> captionList;
    private ArrayList<String> audioList;
    private ArrayList<QualityModel> qualityList;

    /**
     * Selection indices start at 0 and are stored as given; nothing here checks them against list
     * sizes.
     */
    private int captionSelection;
    private int audioSelection;
    private int qualitySelection;

    /**
     * createView checks these before building a view. The blackout and system-event functions call
     * the first non-null one in the order exo, MS, MS v3.
     */
    private ExoPlayer2View exoView;
    private MSPlayerV3View  msV3View;
    private MSPlayerView msView;

    /* Application backed logic */
    private int luaFunctionReferenceKeys;
    /**
     * Registry key of the Lua listener and the dispatcher for the runtime it came from. The listen
     * function sets both together, and CoronaUtils.sendEvent reads them.
     */
    private CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher;

    /**
     * Stored and returned only; nothing in this class reads it.
     */
    private String appsFlyerDevKey;
    /* Corona initial callbacks */
    private class CoronaAppsFlyerEventhandler implements CoronaRuntimeListener
    {
        /**
         * Runs once the Lua state exists and exposes the two functions as fields of a global table
         * named appsFlyer.
         */
        @Override public void onLoaded(CoronaRuntime runtime)
        {
            LuaState l = runtime.getLuaState();

            NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                    new StartAppsFlyer(),
                    new SendAppsFlyerEvent()
            };

            String libName = "appsFlyer";
            l.register(libName, luaFunctions);
            // Remove the library's name from the stack.
            // * register() leaves the library's name at the top of the stack.
            l.pop(1);
        }
        /**
         * The remaining lifecycle callbacks need no work.
         */
        @Override public void onStarted(CoronaRuntime runtime) { }
        @Override public void onSuspended(CoronaRuntime runtime) { }
        @Override public void onResumed(CoronaRuntime runtime) { }
        @Override public void onExiting(CoronaRuntime runtime) { }
    }

    private class CoronaRuntimeEventHandler implements CoronaRuntimeListener
    {
        /**
         * Exposes the player functions as a Lua table named player, so Lua calls them as, for
         * example, player.createView(params).
         */
        @Override public void onLoaded(CoronaRuntime runtime)
        {
            LuaState luaState = runtime.getLuaState();

            NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
                    new CreateViewLuaFuntion(),
                    new DestroyViewLuaFunction(),
                    new PlayLuaFunction(),
                    new SetErrorMessagesOverwritesLuaFunction(),
                    new ListenLuaFunction(),
                    new ShowMessageLuaFunction(),
                    new UpdateTitleLuaFunction(),
                    new ShowBlackoutLuaFunction(),
                    new HideBlackoutLuaFunction(),
                    new StopLuaFunction(),
                    new OnSystemEventLuaFunction(),
                    new GetNavigationBarHeightLuaFunction()
            };

            String libName = "player";
            luaState.register(libName, luaFunctions);
            // Pops the library table that register leaves on the stack, keeping the stack
            // balanced.
            luaState.pop(1);
        }

        @Override public void onStarted(CoronaRuntime runtime) { }
        @Override public void onSuspended(CoronaRuntime runtime) { }
        @Override public void onResumed(CoronaRuntime runtime) { }
        @Override public void onExiting(CoronaRuntime runtime) { }
    }

    public String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }

    public void setAppsFlyerDevKey(String appsFlyerKey) {
        appsFlyerDevKey = appsFlyerKey;
    }

    public void setMSV3View(MSPlayerV3View msV3View)
    {
        this.msV3View = msV3View;
    }
    public MSPlayerV3View getMSV3View()
    {
        return this.msV3View;
    }

    public int getCaptionSelection() {
        return captionSelection;
    }

    public void setCaptionSelection(int selection) {
        this.captionSelection = selection;
    }

    public int getAudioSelection() {
        return audioSelection;
    }

    public void setAudioSelection(int selection) {
        this.audioSelection = selection;
    }

    public int getQualitySelection() {
        return qualitySelection;
    }

    public void setQualitySelection(int selection) {
        this.qualitySelection = selection;
    }

    public ArrayList<String> getCaptionList() {
        return captionList;
    }

    public ArrayList<String> getAudioList() {
        return audioList;
    }

    public ArrayList<QualityModel> getQualityList() {
        return qualityList;
    }

    public void setCaptionList(ArrayList<String> list) {
        this.captionList = list;
    }

    public void setAudioList(ArrayList<String> list) {
        this.audioList = list;
    }

    public void setQualityList(ArrayList<QualityModel> list) {
        this.qualityList = list;
    }

    /**
     * Null until listen has been called from Lua.
     */
    public CoronaRuntimeTaskDispatcher getCoronaRuntimeTaskDispatcher() {
        return coronaRuntimeTaskDispatcher;
    }

    public void setCoronaRuntimeTaskDispatcher(CoronaRuntimeTaskDispatcher coronaRuntimeTaskDispatcher) {
        this.coronaRuntimeTaskDispatcher = coronaRuntimeTaskDispatcher;
    }

    /**
     * Zero until listen stores a real registry reference.
     */
    public int getLuaFunctionReferenceKeys() {
        return luaFunctionReferenceKeys;
    }

    public void setLuaFunctionReferenceKeys(int luaFunctionReferenceKey) {
        this.luaFunctionReferenceKeys = luaFunctionReferenceKey;
    }

    public ExoPlayer2View getExoView() { return exoView; }

    public void setExoView(ExoPlayer2View exoView) { this.exoView = exoView; }

    public MSPlayerView getMSView()
    {
        return msView;
    }

    public void setMSView(MSPlayerView msView)
    {
        this.msView = msView;
    }

    /**
     * The lists are created here, so their getters return non-null until a setter stores null.
     */
    public CoronaApplication() {
        captionList = new ArrayList<>();
        audioList = new ArrayList<>();
        qualityList = new ArrayList<>();
    }

    /**
     * Adding the listeners at application start puts them in place before the Corona runtime
     * loads, and onLoaded is where the Lua functions get registered.
     */
    @Override
    public void onCreate() {
        // Register the Corona runtime listeners.
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeEventHandler());
        CoronaEnvironment.addRuntimeListener(new CoronaAppsFlyerEventhandler());
    }
}
