/*
 * Checks the Lua calls of the player and appsFlyer modules that work without a player view, each
 * on a fresh PlayerTestHost, so every test starts from a new activity and Lua state. Results are
 * read back three ways: as Lua globals through luaGlobal, as recorded events through waitFor, and
 * from Robolectric's shadows for alerts and log lines. The error message overrides live in static
 * state of both ErrorParser classes, so tearDown clears them after each test.
 */
package com.jallevan.luafunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jallevan.PlayerTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Lua calls that need no player view, run through the host as a Corona app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaFunctionsTest
{
    private PlayerTestHost host;

    @Before
    public void setUp()
    {
        host = new PlayerTestHost();
    }

    @After
    public void tearDown()
    {
        // The overrides are static in both parsers, so passing null here keeps one test's
        // overrides from reaching the next.
        com.google.android.exoplayer2.ErrorParser.SetErrorMessagesOverwrites(null);
        com.jallevan.playreadydrm.ErrorParser.SetErrorMessagesOverwrites(null);
    }

    @Test
    public void listenDeliversEventsAsJsonAndKeepsListenerForNonFunction()
    {
        host.lua("player.listen(function(e) lastEvent = e end)");
        host.lua("player.updateTitle('A')");
        assertEquals("{\"type\":\"t_title\",\"phase\":\"ended\"}", luaGlobal("lastEvent"));

        // 42 is not a function, so the earlier listener stays; the title text is not in the event,
        // so the same JSON shows it fired again after lastEvent was cleared.
        host.lua("lastEvent = nil; player.listen(42); player.updateTitle('B')");
        assertEquals("{\"type\":\"t_title\",\"phase\":\"ended\"}", luaGlobal("lastEvent"));
    }

    @Test
    public void updateTitleSendsEventWithoutView()
    {
        host.lua("player.updateTitle('Film')");
        assertNotNull(host.waitFor("t_title", "ended", 0));
    }

    @Test
    public void getNavigationBarHeightReturnsNumberToLua()
    {
        // Counted first because the call may add a view to the overlay; the check below expects
        // one more child only when the height is positive.
        int children = host.activity.getOverlayView().getChildCount();
        host.lua("height = player.getNavigationBarHeight()");
        host.lua("heightType = type(height)");
        assertEquals("number", luaGlobal("heightType"));
        // A Lua number may come back as text like 48.0, so a trailing .0 is cut before parsing,
        // giving 48.
        int height = Integer.parseInt(luaGlobal("height").replaceAll("\\.0$", ""));
        assertEquals(height > 0 ? children + 1 : children, host.activity.getOverlayView().getChildCount());
    }

    @Test
    public void errorMessagesOverwritesReachBothParsersAndMalformedJsonChangesNothing()
    {
        // The checks rely on a plain Exception resolving to code 199 in one parser and 123 in the
        // other.
        host.lua("player.setErrorMessagesOverwrites('{\"exo_199\": \"Exo inaczej\", \"ms_123\": \"MS inaczej\"}')");
        assertEquals("Exo inaczej", com.google.android.exoplayer2.ErrorParser.parse(new Exception("x")));
        assertEquals("MS inaczej", com.jallevan.playreadydrm.ErrorParser.parseException(new Exception("x")));

        // Malformed JSON leaves the earlier overrides in place.
        host.lua("player.setErrorMessagesOverwrites('{not json')");
        assertEquals("Exo inaczej", com.google.android.exoplayer2.ErrorParser.parse(new Exception("x")));
    }

    @Test
    public void showMessageShowsOneAlertAndForceBackDestroysPlayer()
    {
        host.lua("player.showMessage('Pierwszy', true)");
        // The second message does not replace the first: the latest alert still shows Pierwszy.
        host.lua("player.showMessage('Drugi', false)");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Pierwszy", shadowOf(dialog).getMessage().toString());
        assertEquals("Odtwarzacz", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each waitFor advances the looper up to its limit, so the destroyed event comes after 400
        // ms and by 600 ms of looper time from the click.
        assertNull(host.waitFor("player", "destroyed", 400));
        assertNotNull(host.waitFor("player", "destroyed", 200));
    }

    @Test
    public void appsFlyerSendsMappedEventsOnlyAfterKey()
    {
        host.lua("appsFlyer.sendEvent('view', 'early')");
        host.lua("appsFlyer.startAppsFlyer('')");
        host.lua("appsFlyer.sendEvent('login', 'no key')");
        assertEquals(new ArrayList<String>(), appsFlyerLog());

        host.lua("appsFlyer.startAppsFlyer('KEY1')");
        host.lua("appsFlyer.sendEvent('view', 'film-7')");
        host.lua("appsFlyer.sendEvent('login')");
        host.lua("appsFlyer.sendEvent('register', 'u1')");
        host.lua("appsFlyer.sendEvent('purchase', 'x')");
        List<String> log = appsFlyerLog();
        // Nothing was logged before the key, so the first two lines come from starting with KEY1,
        // then one line per mapped event; purchase adds none.
        assertEquals(5, log.size());
        assertTrue(log.get(2), log.get(2).contains("af_content_view = film-7"));
        assertTrue(log.get(3), log.get(3).contains("af_login = "));
        assertTrue(log.get(4), log.get(4).contains("af_complete_registration = u1"));
    }

    private String luaGlobal(String name)
    {
        // Pops the value it pushed, so the Lua stack stays balanced across calls.
        host.lua.getGlobal(name);
        String value = host.lua.checkString(-1, null);
        host.lua.pop(1);
        return value;
    }

    private static List<String> appsFlyerLog()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib"))
            messages.add(item.msg);
        return messages;
    }
}
