/*
 * Lua "sendEvent" function that, on the UI thread, maps three event names to AppsFlyer event
 * constants and sends them with an optional value, but only once a dev key has been stored by
 * startAppsFlyer.
 */
package com.jallevan.luafunctions;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.appsflyer.AppsFlyerLib;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class SendAppsFlyerEvent implements NamedJavaFunction {

	@Override
	public String getName() {
		return "sendEvent";
	}

	@Override
	public int invoke(LuaState luaState) {
		final String eventName  = luaState.checkString(1, "");
		final String eventValue = luaState.checkString(2, "");
		
		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		
		// The event is sent later on the UI thread; invoke returns before that happens.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
				CoronaApplication application = (CoronaApplication)activity.getApplication();
				
				// Without a stored key, which StartAppsFlyer sets, nothing is sent.
				if(application.getAppsFlyerDevKey()!= null && application.getAppsFlyerDevKey().compareTo("") != 0) {
					String strEventValue = "";
					if(eventValue != null && eventValue.compareTo("") != 0) {
						strEventValue = eventValue;
					}
					String appsflyerEvent = null;
					// Any name other than view, login or register leaves appsflyerEvent null, and
					// the event is dropped silently.
					if(eventName.equals("view")) {
						appsflyerEvent = "af_content_view";
					} else if(eventName.equals("login")) {
						appsflyerEvent = "af_login";
					} else if(eventName.equals("register")) {
						appsflyerEvent = "af_complete_registration";
					}
					
					if(appsflyerEvent != null) {
						AppsFlyerLib.sendTrackingWithEvent(activity.getApplicationContext(), appsflyerEvent, strEventValue);
					}
				}

			}
		});
		

		return 0;
	}

}
