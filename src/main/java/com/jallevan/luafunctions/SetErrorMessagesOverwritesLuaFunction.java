package com.jallevan.luafunctions;

import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class SetErrorMessagesOverwritesLuaFunction implements NamedJavaFunction {
	@Override
	public String getName() {
		return "setErrorMessagesOverwrites";
	}

	@Override
	public int invoke(LuaState luaState) {
		final String params  = luaState.checkString(1, "");
		JSONObject updateInfo = null;
		// Invalid or empty JSON throws before either parser is called, so neither set of
		// overwrites changes.
		try {
			updateInfo = new JSONObject(params);
			com.google.android.exoplayer2.ErrorParser.SetErrorMessagesOverwrites(updateInfo);
			com.jallevan.playreadydrm.ErrorParser.SetErrorMessagesOverwrites(updateInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
