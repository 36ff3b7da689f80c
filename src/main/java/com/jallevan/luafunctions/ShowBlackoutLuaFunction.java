/*
 * Lua "showBlackout" function that passes an image URL to the first player view the application
 * holds, on the UI thread, checked in the order Exo, MS, MS V3.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class ShowBlackoutLuaFunction implements NamedJavaFunction {

	@Override
	public String getName() {
		return "showBlackout";
	}

	@Override
	public int invoke(LuaState luaState) {
		// Fetched once and kept final so the UI-thread runnable reuses it.
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		
		// A missing URL is passed on as "".
		final String blackoutImageUrl = luaState.checkString(1, "");
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				CoronaApplication app = (CoronaApplication) activity.getApplication();
				
				ExoPlayer2View exoView = app.getExoView();
				MSPlayerView msView = app.getMSView();
				MSPlayerV3View msV3View = app.getMSV3View();
				
				// Only one view receives the URL; when none is held, nothing happens.
				if (exoView != null) {
					exoView.showBlackout(blackoutImageUrl);
				} else if (msView != null){
					msView.showBlackout(blackoutImageUrl);
				} else if (msV3View != null){
					msV3View.showBlackout(blackoutImageUrl);
				}
			}
		});
		
		return 0;
	}
}
