package com.jallevan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Does the Corona host's part under Robolectric. It starts the app's activity, runs the
 * Lua script named by -Dscript (default example/main.lua) in the runtime's Lua state, with the
 * project folder's absolute path in the global projectDir for its file:// URLs, and lets
 * -Dseconds (default 20) of player time pass at the wall clock's pace, so that background loads
 * (manifests, licences, the blackout image) take the player time they would take on a device.
 * -Ddevice=old stands in for a device older than
 * Android 4.4.2, -Ddevice=nowidevine for one whose MediaDrm lacks Widevine.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample
{
    @Test
    public void run() throws Exception
    {
        Assume.assumeFalse("nowidevine".equals(System.getProperty("device")));
        if ("old".equals(System.getProperty("device")))
            ShadowBuild.setVersionRelease("4.4.1");
        runScript();
    }

    @Test
    @Config(shadows = NoWidevineMediaDrm.class)
    public void runWithoutWidevine() throws Exception
    {
        Assume.assumeTrue("nowidevine".equals(System.getProperty("device")));
        runScript();
    }

    private void runScript() throws Exception
    {
        ShadowLog.stream = System.out;

        String script = System.getProperty("script", "example/main.lua");
        long seconds = Long.parseLong(System.getProperty("seconds", "20"));

        CoronaActivity activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        LuaState lua = activity.getRuntime().getLuaState();
        lua.pushString(new File("").getAbsolutePath());
        lua.setGlobal("projectDir");
        lua.load(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8), script);
        lua.call(0, 0);

        for (long ms = 0; ms < seconds * 1000; ms += 10)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
