/*
 * Lua "setErrorMessagesOverwrites" function that parses one JSON string and passes the same object
 * to the error parsers of both player stacks.
 */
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
		JSONObject overwrites = null;
		try {
			overwrites = new JSONObject(params);
			com.google.android.exoplayer2.ErrorParser.SetErrorMessagesOverwrites(overwrites);
			com.jallevan.playreadydrm.ErrorParser.SetErrorMessagesOverwrites(overwrites);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
