/*
 * Lua "startAppsFlyer" function that, on the UI thread, stores a non-empty dev key in the
 * application, sets it on AppsFlyerLib and calls sendTracking.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.appsflyer.AppsFlyerLib;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class StartAppsFlyer implements NamedJavaFunction {

	@Override
	public String getName() {
		return "startAppsFlyer";
	}

	@Override
	public int invoke(LuaState luaState) {
		final String devKey  = luaState.checkString(1, "");
		
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				CoronaApplication application = (CoronaApplication)activity.getApplication();
				// A missing or empty key skips all three steps, so later sendEvent calls stay
				// disabled.
				if(devKey != null && devKey.compareTo("") != 0) {
					// Stored first; sendEvent reads it back from the application.
					application.setAppsFlyerDevKey(devKey);
					AppsFlyerLib.setAppsFlyerKey(devKey);
					AppsFlyerLib.sendTracking(activity.getApplicationContext());
				}
			}
		});
		

		return 0;
	}

}
