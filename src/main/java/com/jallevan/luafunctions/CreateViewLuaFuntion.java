/*
 * Lua entry player.createView takes an optional JSON string. On the UI thread it locks landscape,
 * picks one of three player views by device capability, attaches it to the Corona overlay, records
 * it in the application and reports a created event to Lua. ExoPlayer-capable devices get
 * ExoPlayer2View when Widevine is available and MSPlayerV3View otherwise; other devices get
 * MSPlayerView.
 */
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

public class CreateViewLuaFuntion implements NamedJavaFunction
{
    @Override
    public String getName() {
        return "createView";
    }

    @Override
    public int invoke(LuaState l) {

        // A missing first argument defaults to "{}", which parses to an empty object.
        final String params = l.checkString(1,"{}");

            CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
            // View work must happen on the UI thread, so the Lua call returns at once with no
            // values, before the view exists.
            coronaActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                    String architectureinfo = "";
                    JSONObject json = null;
                    // Malformed JSON leaves json null and architectureinfo empty, so the
                    // event is sent without a response.
                    try {
                        // The parsed object is passed back unchanged as the created event's
                        // response.
                        json = new JSONObject(params);
                        if(json.has("architectureInfo"))
                            architectureinfo = json.getString("architectureInfo");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.e("architectureinfo logger", architectureinfo);


                    CoronaApplication app = (CoronaApplication) activity.getApplication();

                    // Below API 18 the MediaDrm probe is skipped and Widevine counts as supported,
                    // so only the version check decides.
                    boolean isWidevineSupportedDevice = true;
                    boolean isExoPlayerSupportedDevice        = CommonUtil.didRunExoPlayer();
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                        isWidevineSupportedDevice = CheckWVSupport.check();

                    if(isExoPlayerSupportedDevice)
                    {
                        // A repeat call while a view exists returns early and sends no further
                        // created event.
                        if(app.getExoView()
                                != null || app.getMSV3View() != null)
                            return;

                        if(!isWidevineSupportedDevice)
                        {
                            Log.e("START PLAYER", "VERSION 3.2.1");
                            MSPlayerV3View playerView = new MSPlayerV3View(activity.getBaseContext());
                            app.setMSV3View(playerView);
                            activity.getOverlayView().addView(playerView);
                        }
                        else
                        {
                            // The flag is true only for the exact string "x86".
                            ExoPlayer2View playerView = new ExoPlayer2View(activity.getBaseContext(), architectureinfo.equals("x86"));
                            app.setExoView(playerView);
                            activity.getOverlayView().addView(playerView);
                        }
                    }
                    else
                    {
                        if(app.getMSView() != null)
                            return;

                        MSPlayerView playerView = new MSPlayerView(activity.getBaseContext());
                        app.setMSView(playerView);
                        activity.getOverlayView().addView(playerView);
                    }
                    // Reached only when a new view was attached in this call.
                    try {
                        CoronaUtils.sendEvent(activity, "player", "created",json, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        return 0;
    }
}
