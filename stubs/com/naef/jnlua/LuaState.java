// Stand-in for JNLua's LuaState: the stack-based Lua API that Corona plugins use, with the Lua work done by LuaJ.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState
{
    /** Pseudo-index of the registry, where ref keeps values for Java code. */
    public static final int REGISTRYINDEX = -10000;
    /** nresults value of call that keeps every result. */
    public static final int MULTRET = -1;

    private final Globals mGlobals = JsePlatform.standardGlobals();
    private final LuaTable mRegistry = new LuaTable();
    private int mNextRef = 1;
    /** The stack of the Java function running now (or of the caller outside any function). */
    private List<LuaValue> mStack = new ArrayList<LuaValue>();

    /** Compiles a chunk and pushes it as a function. */
    public synchronized void load(String chunk, String chunkName)
    {
        push(mGlobals.load(chunk, chunkName));
    }

    /** Pops a function and its nargs arguments, calls it and pushes nresults results. */
    public synchronized void call(int nargs, int nresults)
    {
        int base = mStack.size() - nargs - 1;
        LuaValue function = mStack.get(base);
        LuaValue[] args = mStack.subList(base + 1, mStack.size()).toArray(new LuaValue[0]);
        mStack.subList(base, mStack.size()).clear();
        Varargs results = function.invoke(args);
        int count = nresults == MULTRET ? results.narg() : nresults;
        for (int i = 1; i <= count; i++)
            push(results.arg(i));
    }

    /**
     * Sets each function as a field of the global table moduleName (made when missing) and leaves
     * that table on the stack.
     */
    public synchronized void register(String moduleName, NamedJavaFunction[] functions)
    {
        LuaValue module = mGlobals.get(moduleName);
        if (!module.istable())
        {
            module = new LuaTable();
            mGlobals.set(moduleName, module);
        }
        for (NamedJavaFunction function : functions)
            module.set(function.getName(), wrap(function));
        push(module);
    }

    public synchronized void pushJavaFunction(JavaFunction function)
    {
        push(wrap(function));
    }

    public synchronized void pushString(String s)
    {
        push(s == null ? LuaValue.NIL : LuaValue.valueOf(s));
    }

    public synchronized void pushNumber(double n)
    {
        push(LuaValue.valueOf(n));
    }

    public synchronized void pushValue(int index)
    {
        push(value(index));
    }

    public synchronized void newTable()
    {
        push(new LuaTable());
    }

    public synchronized void pop(int count)
    {
        mStack.subList(mStack.size() - count, mStack.size()).clear();
    }

    /** Pops the top value into the table at index under key. */
    public synchronized void setField(int index, String key)
    {
        LuaValue table = value(index);
        table.set(key, mStack.remove(mStack.size() - 1));
    }

    public synchronized void setGlobal(String name)
    {
        mGlobals.set(name, mStack.remove(mStack.size() - 1));
    }

    public synchronized void getGlobal(String name)
    {
        push(mGlobals.get(name));
    }

    /** Pops the top value into the registry and returns its key. */
    public synchronized int ref(int index)
    {
        checkRegistry(index);
        int key = mNextRef++;
        mRegistry.set(key, mStack.remove(mStack.size() - 1));
        return key;
    }

    public synchronized void unref(int index, int key)
    {
        checkRegistry(index);
        mRegistry.set(key, LuaValue.NIL);
    }

    /** Pushes the value kept in the table at index (here the registry) under the integer key. */
    public synchronized void rawGet(int index, int key)
    {
        LuaValue table = index == REGISTRYINDEX ? mRegistry : value(index);
        push(table.rawget(key));
    }

    public synchronized LuaType type(int index)
    {
        if (!isValid(index))
            return null;
        switch (value(index).type())
        {
            case LuaValue.TBOOLEAN: return LuaType.BOOLEAN;
            case LuaValue.TNUMBER: return LuaType.NUMBER;
            case LuaValue.TSTRING: return LuaType.STRING;
            case LuaValue.TTABLE: return LuaType.TABLE;
            case LuaValue.TFUNCTION: return LuaType.FUNCTION;
            case LuaValue.TUSERDATA: return LuaType.USERDATA;
            case LuaValue.TTHREAD: return LuaType.THREAD;
            default: return LuaType.NIL;
        }
    }

    public synchronized void checkType(int index, LuaType type)
    {
        if (type(index) != type)
            throw badArgument(index, type.name().toLowerCase() + " expected");
    }

    /** A string or number argument as a string; a missing or nil one gives defaultValue. */
    public synchronized String checkString(int index, String defaultValue)
    {
        if (isNoneOrNil(index))
            return defaultValue;
        LuaValue v = value(index);
        if (!v.isstring())
            throw badArgument(index, "string expected");
        return v.tojstring();
    }

    /** A boolean argument; a missing or nil one gives defaultValue. */
    public synchronized boolean checkBoolean(int index, boolean defaultValue)
    {
        if (isNoneOrNil(index))
            return defaultValue;
        LuaValue v = value(index);
        if (!v.isboolean())
            throw badArgument(index, "boolean expected");
        return v.toboolean();
    }

    public synchronized double checkNumber(int index)
    {
        if (!isValid(index) || !value(index).isnumber())
            throw badArgument(index, "number expected");
        return value(index).todouble();
    }

    private boolean isNoneOrNil(int index)
    {
        return !isValid(index) || value(index).isnil();
    }

    private boolean isValid(int index)
    {
        int i = index > 0 ? index - 1 : mStack.size() + index;
        return i >= 0 && i < mStack.size();
    }

    private LuaValue value(int index)
    {
        return mStack.get(index > 0 ? index - 1 : mStack.size() + index);
    }

    private void push(LuaValue v)
    {
        mStack.add(v);
    }

    private void checkRegistry(int index)
    {
        if (index != REGISTRYINDEX)
            throw new IllegalArgumentException("only the registry is supported: " + index);
    }

    private LuaError badArgument(int index, String message)
    {
        return new LuaError("bad argument #" + index + " (" + message + ")");
    }

    /** Runs a Java function with its arguments as a new stack and returns its top results to Lua. */
    private LuaValue wrap(final JavaFunction function)
    {
        return new VarArgFunction()
        {
            @Override public Varargs invoke(Varargs args)
            {
                synchronized (LuaState.this)
                {
                    List<LuaValue> callerStack = mStack;
                    mStack = new ArrayList<LuaValue>();
                    for (int i = 1; i <= args.narg(); i++)
                        mStack.add(args.arg(i));
                    try
                    {
                        int count = function.invoke(LuaState.this);
                        List<LuaValue> results = mStack.subList(mStack.size() - count, mStack.size());
                        return LuaValue.varargsOf(results.toArray(new LuaValue[0]));
                    }
                    finally
                    {
                        mStack = callerStack;
                    }
                }
            }
        };
    }
}
