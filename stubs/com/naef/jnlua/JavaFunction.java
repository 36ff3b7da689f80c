// Stand-in for JNLua's JavaFunction: a Java function callable from Lua; invoke returns how many values it pushed.
package com.naef.jnlua;

public interface JavaFunction
{
    int invoke(LuaState luaState);
}
