/*
 * Lua "showMessage" function that logs a message and an optional force-back flag, then shows an
 * alert dialog through PlayerUtils.
 */
package com.jallevan.luafunctions;

import android.util.Log;

import com.jallevan.player.views.PlayerUtils;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class ShowMessageLuaFunction implements NamedJavaFunction {
		
	@Override
	public String getName() {
		return "showMessage";
	}

	@Override
	public int invoke(final LuaState L) {
		final String message       = L.checkString(1, "");
		final boolean is_forceBack = L.checkBoolean(2, false);
		
		Log.e("showMessage", "showMessage    " + message+ "    " + is_forceBack);
		// Called straight from invoke, without posting through runOnUiThread; a missing flag
		// arrives as false.
		PlayerUtils.showAlertDialogWithMessage(message, is_forceBack);
		
		return 0;
	}
}
