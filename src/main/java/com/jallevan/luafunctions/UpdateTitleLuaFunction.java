/*
 * Lua "updateTitle" function that, on the UI thread, passes a title to the first player view held
 * (Exo, then MS, then MS V3). It then sends a t_title event with status ended back through
 * CoronaUtils.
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

public class UpdateTitleLuaFunction implements NamedJavaFunction {

	@Override
	public String getName() {
		return "updateTitle";
	}

	@Override
	public int invoke(LuaState luaState) {
		final String title = luaState.checkString(1, "");

		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		activity.runOnUiThread(new Runnable() {
			public void run() {
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				CoronaApplication app = (CoronaApplication) activity.getApplication();
				ExoPlayer2View exoView = app.getExoView();
				MSPlayerView msView = app.getMSView();
				MSPlayerV3View msV3View = app.getMSV3View();
				
				if (exoView != null) {
					exoView.updateTitle(title);
				} else if (msView != null){
					msView.updateTitle(title);
				} else if (msV3View != null){
					msV3View.updateTitle(title);
				}
				// The event is sent even when no view was held, and only after the view has its
				// title.
				try {
					CoronaUtils.sendEvent(activity, "t_title", "ended", null, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		return 0;
	}
}
