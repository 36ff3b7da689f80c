// Stand-in for JNLua's LuaType: the type of a value on the Lua stack.
package com.naef.jnlua;

public enum LuaType
{
    NIL, BOOLEAN, NUMBER, STRING, TABLE, FUNCTION, USERDATA, THREAD
}
