package com.jallevan.luafunctions;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.CheckWVSupport;
import com.jallevan.helpers.CommonUtil;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lua player.createView(params): adds one player view to the overlay, then sends a
 * "player"/"created" event carrying the parsed params.
 */
public class CreateViewLuaFuntion implements NamedJavaFunction
{
    @Override
    public String getName() {
        return "createView";
    }

    @Override
    public int invoke(LuaState l) {

        // params is a JSON string. A missing argument becomes "{}".
        final String params = l.checkString(1,"{}");

            CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            // View work runs on the UI thread. invoke returns to Lua at once with no results,
            // before the view exists.
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity a = CoronaEnvironment.getCoronaActivity();

                    a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                    String architectureinfo = "";
                    JSONObject jsnobject = null;
                    // Malformed JSON leaves jsnobject null and architectureinfo empty, so the
                    // event is sent without a response.
                    try {
                        jsnobject = new JSONObject(params);
                        if(jsnobject.has("architectureInfo"))
                            architectureinfo = jsnobject.getString("architectureInfo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("architectureinfo logger", architectureinfo);


                    CoronaApplication app = (CoronaApplication) a.getApplication();

                    // MediaDrm exists only from API 18. Below that Widevine is assumed supported.
                    boolean isWidevineSupportedDevice = true;
                    boolean isExoPlayerSupportedDevice        = CommonUtil.didRunExoPlayer();
                    if(android.os.Build.VERSION.SDK_INT >= 18)
                        isWidevineSupportedDevice = CheckWVSupport.check();

                    // ExoPlayer-capable with Widevine gives ExoPlayer2View; ExoPlayer-capable
                    // without Widevine gives MSPlayerV3View; otherwise MSPlayerView.
                    if(isExoPlayerSupportedDevice)
                    {
                        // An existing view ends the call without a second view or a created event.
                        if(app.getExoView()
                                != null || app.getMSV3View() != null)
                            return;

                        if(!isWidevineSupportedDevice)
                        {
                            Log.e("START PLAYER", "VERSION 3.2.1");
                            MSPlayerV3View parent = new MSPlayerV3View(a.getBaseContext());
                            app.setMSV3View(parent);
                            (a.getOverlayView()).addView(parent);
                        }
                        else
                        {
                            // The flag is true only when architectureInfo is exactly "x86".
                            ExoPlayer2View parent = new ExoPlayer2View(a.getBaseContext(), architectureinfo.equals("x86"));
                            app.setExoView(parent);
                            (a.getOverlayView()).addView(parent);
                        }
                    }
                    else
                    {
                        if(app.getMSView() != null)
                            return;

                        MSPlayerView parent = new MSPlayerView(a.getBaseContext());
                        app.setMSView(parent);
                        (a.getOverlayView()).addView(parent);
                    }
                    try {
                        CoronaUtils.sendEvent(a, "player", "created",jsnobject, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        return 0;
    }
}
