package com.jallevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the host activity, as the app does, and records the events that reach the Lua listener.
 */
public class PlayerTestHost
{
    public final CoronaActivity activity;
    public final LuaState lua;
    private final List<JSONObject> events = new ArrayList<>();

    public PlayerTestHost()
    {
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        lua = activity.getRuntime().getLuaState();
        lua.pushJavaFunction(new JavaFunction()
        {
            @Override public int invoke(LuaState l)
            {
                try
                {
                    events.add(new JSONObject(l.checkString(1, "")));
                }
                catch (JSONException e)
                {
                    throw new AssertionError(e);
                }
                return 0;
            }
        });
        lua.setGlobal("recordEvent");
        lua("player.listen(recordEvent)");
    }

    /** Runs a Lua chunk in the app's runtime. */
    public void lua(String chunk)
    {
        lua.load(chunk, "test");
        lua.call(0, 0);
        advance(0);
    }

    /** Moves the main looper's clock on by ms, in small steps that let background loads post back. */
    public void advance(long ms)
    {
        long step = 10;
        for (long done = 0; done < ms; done += step)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            pause();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for Picasso, which decodes on its own threads and hands the image over after a batch delay. */
    public void waitForImage(ImageView view) throws InterruptedException
    {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++)
        {
            Thread.sleep(10);
            advance(50);
        }
    }

    public List<JSONObject> events()
    {
        return events;
    }

    /** The first event of that type and phase, waiting up to maxMs of looper time for it; null if none came. */
    public JSONObject waitFor(String type, String phase, long maxMs)
    {
        for (long waited = 0; ; waited += 10)
        {
            for (JSONObject event : events)
                if (type.equals(event.optString("type")) && phase.equals(event.optString("phase")))
                    return event;
            if (waited >= maxMs)
                return null;
            advance(10);
        }
    }

    private static void pause()
    {
        try
        {
            Thread.sleep(1);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
