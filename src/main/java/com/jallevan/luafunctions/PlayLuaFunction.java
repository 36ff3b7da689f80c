/*
 * Lua "play" function: reads seven strings, then on the UI thread passes a subset of them to the
 * first player view the application holds, checked in the order ExoPlayer2View, MSPlayerView,
 * MSPlayerV3View.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayLuaFunction implements NamedJavaFunction {

	@Override
	public String getName() {
		return "play";
	}

	@Override
	public int invoke(LuaState luaState) {
		// A missing or nil argument becomes "", so the later equals checks never see null.
		final String ss      = luaState.checkString(1, "");
		final String mpd     = luaState.checkString(2, "");
		final String pr      = luaState.checkString(3, "");
		final String wv      = luaState.checkString(4, "");
		final String prData  = luaState.checkString(5, "");
		final String wvData  = luaState.checkString(6, "");
		final String params  = luaState.checkString(7, "");
		
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				CoronaApplication app = (CoronaApplication)CoronaEnvironment.getCoronaActivity().
						getApplication();
				ExoPlayer2View exoView = app.getExoView();
				MSPlayerView msView = app.getMSView();
				MSPlayerV3View msV3View = app.getMSV3View();
				
				// Live is the default; only a params object holding a false isLive, e.g.
				// {"isLive":false}, makes it false.
				boolean isLive = true;
				try {
					JSONObject jo = new JSONObject(params);
					if (jo.has("isLive")) {
						isLive = jo.getBoolean("isLive");
					}
				} catch (JSONException e) {
					// unparsable params: treat the stream as live
				}
				
				if (exoView != null) {
					exoView.play(mpd, wv, wvData, params);
				} else if (msView != null){
					msView.play(ss, pr, prData, params);
				} else if (msV3View != null){
					if (isLive) {
						msV3View.play(ss, pr, prData, params);
					} else {
						// A non-live V3 stream uses mpd when one is given and falls back to ss
						// when mpd is "".
						if (mpd.equals("")) {
							msV3View.play(ss, pr, prData, params);
						} else {
							msV3View.play(mpd, pr, prData, params);
						}
					}
				}
			}
		});
		
		
		// No results are pushed back to Lua.
		return 0;
	}
}
