/*
 * Robolectric tests that drive MSPlayerV3View through Lua calls on PlayerTestHost, under the
 * NoWidevineMediaDrm shadow, and check the JSON events the host records, the texts and visibility
 * of widgets and the music stream's mute state. Each test gets a fresh Ms3LicenceServer and a view
 * created in setUp. play() points the licence URL at that server and sends 'token-42' as custom
 * data. Timing rests on host.advance and on the maxMs of host.waitFor moving looper time, so the
 * worked times in the asserts (5 s to 8 s, 10 s to 11 s) follow from those advances.
 */
package com.jallevan.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevan.Ms3LicenceServer;
import com.jallevan.NoWidevineMediaDrm;
import com.jallevan.PlayerTestHost;
import com.jallevan.luafunctions.CoronaApplication;
import com.welteno.android.app.iti.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

/**
 * MSPlayerV3View (a device whose MediaDrm lacks Widevine) driven from Lua through the host, on the
 * PlayReady SDK v2 stand-in with the manifests in example/media/ms3 and a local licence server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoWidevineMediaDrm.class)
public class MSPlayerV3ViewTest {

    // Looper time allowed for a background manifest / licence load (returns as soon as it is done).
    private static final long LOAD = 20000;
    /**
     * A relative file: URL, so the manifests resolve against the working directory the tests run
     * in.
     */
    private static final String MEDIA = "file:example/media/ms3/";
    /**
     * Shared VOD parameters: seek 5 is the expected start, a duration of 20 s comes from vod.mpd,
     * and the 60 s cap interval keeps cap events out of these short runs. audio_pol names the
     * track that the tests expect selected, index 1 in getAudioList.
     */
    private static final String VOD = "{\"isLive\":false,\"title\":\"Film\",\"seek\":5,\"agerating\":16,\"isCap\":true,"
            + "\"capIntervalSeconds\":60,\"audioTracksSS\":[{\"name\":\"audio_pol\",\"displayName\":\"Polski\"}]}";

    /**
     * Created per test in setUp and stopped in tearDown; its requests list records what reached
     * it.
     */
    private Ms3LicenceServer server;
    private PlayerTestHost host;
    private CoronaApplication app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and server.url builds URLs with that port.
        server = new Ms3LicenceServer(0);
        host = new PlayerTestHost();
        // The view accessors used below (getMSV3View, getAudioList, getAudioSelection) live on the
        // application object, hence the cast.
        app = (CoronaApplication) host.activity.getApplication();
        // Each test starts with a created view; the first test reads the resulting "created" event
        // with a zero wait.
        host.lua("player.createView('{}')");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Arguments go in the order ss manifest, mpd manifest, licence URL, empty, custom data, empty,
     * params, each inside a Lua single-quoted literal, so no value may contain a single quote or
     * the Lua line breaks.
     */
    private void play(String ss, String mpd, String licencePath, String params) {
        host.lua("player.play('" + ss + "', '" + mpd + "', '" + server.url(licencePath) + "', '', 'token-42', '', '"
                + params + "')");
    }

    /**
     * Fails with "type/phase" as the message when the event does not come within maxMs; the
     * returned object is null when the event has no "response" member.
     */
    private JSONObject response(String type, String phase, long maxMs) {
        JSONObject event = host.waitFor(type, phase, maxMs);
        assertNotNull(type + "/" + phase, event);
        return event.optJSONObject("response");
    }

    private String text(int id) {
        return ((TextView) app.getMSV3View().findViewById(id)).getText().toString();
    }

    /**
     * advance(0) runs work the click posted that is already due, so the events it sends can be
     * read with a zero wait.
     */
    private void click(int id) {
        app.getMSV3View().findViewById(id).performClick();
        host.advance(0);
    }

    /**
     * Down, move after 25 ms and up after 50 ms at y 200; equal x values give a tap that shows the
     * bars, and 500 to 100 gives the leftward swipe the controls test expects.
     */
    private void touch(float fromX, float toX) {
        View surface = app.getMSV3View().findViewById(R.id.surface_view_exo);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, toX, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0));
        host.advance(0);
    }

    /** Live plays ss (not mpd): licence with prData at the pr override, ready, playing, cap, title, blackout, inactivity, stop, destroy. */
    @Test
    public void livePlaysSmoothStreamingWithLicence() throws Exception {
        // The event was queued by createView in setUp, so no wait is needed.
        assertNotNull(host.waitFor("player", "created", 0));
        assertTrue(host.activity.getOverlayView().getChildAt(0) instanceof MSPlayerV3View);

        // With isLive true the ss manifest plays even though missing.mpd is given; the cap
        // interval is 2 s and inactivity is 4 s.
        play(MEDIA + "live.ism", MEDIA + "missing.mpd", "/rightsmanager.asmx",
                "{\"isLive\":true,\"title\":\"Na zywo\",\"isCap\":true,\"capIntervalSeconds\":2,\"inActivitySeconds\":4}");
        JSONObject ready = response("player", "ready", LOAD);
        // Live content reports progress -1 rather than a position.
        assertEquals(-1, ready.getInt("progress"));
        assertTrue(ready.getBoolean("isLive"));
        assertEquals("Play", ready.getString("capStatus"));
        assertEquals(1, server.requests.size());
        String request = server.requests.get(0);
        // The server records the SOAPAction value first and then the body after a newline, so this
        // checks the header and the next line checks the custom data in the body.
        assertTrue(request, request.startsWith("\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"\n"));
        assertTrue(request, request.contains("<CustomData>token-42</CustomData>"));
        assertNotNull(host.waitFor("player", "playing", 1100));
        // A 2 s cap interval gives the first cap event within the 2100 ms allowed.
        assertEquals("Play", response("cap", "ended", 2100).getString("capStatus"));
        assertNull(host.waitFor("player", "error", 0));

        assertEquals("Na zywo", text(android.support.v4.R.id.title));
        host.lua("player.updateTitle('Nowy')");
        assertEquals("Nowy", text(android.support.v4.R.id.title));

        AudioManager audio = (AudioManager) host.activity.getBaseContext().getSystemService(android.content.Context.AUDIO_SERVICE);
        ImageView blackout = app.getMSV3View().findViewById(R.id.blackoutImageView);
        host.lua("player.showBlackout('file://" + new File("example/media/ms3/blackout.png").getAbsolutePath() + "')");
        host.waitForImage(blackout);
        assertEquals(View.VISIBLE, blackout.getVisibility());
        assertNotNull(blackout.getDrawable());
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        host.lua("player.hideBlackout()");
        assertEquals(View.GONE, app.getMSV3View().findViewById(R.id.blackoutImageView).getVisibility());
        // Unmuting after hideBlackout is not immediate, so 200 ms pass before the stream is
        // checked.
        host.advance(200);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // 5000 ms of looper time is past the 4 s inActivitySeconds, so the inactivity dialog is
        // up.
        host.advance(5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.inactivityButton).performClick();
        assertFalse(dialog.isShowing());

        host.lua("player.stop()");
        assertEquals("Stop", response("player", "stop", 200).getString("capStatus"));
        host.lua("player.destroyView()");
        assertNotNull(host.waitFor("player", "destroyed", 600));
        assertNull(app.getMSV3View());
        assertEquals(0, host.activity.getOverlayView().getChildCount());
    }

    /** VOD plays mpd: starts at seek, time/duration, age image, default audio, suspend keeps audio and position, ended with showRelated. */
    @Test
    public void vodPlaysDashFromSeekToEnd() throws Exception {
        // isLive false selects vod.mpd, the DASH source, over the ss manifest.
        play(MEDIA + "live.ism", MEDIA + "vod.mpd", "/rightsmanager.asmx", VOD);
        JSONObject ready = response("player", "ready", LOAD);
        assertEquals(5, ready.getInt("progress"));
        assertFalse(ready.getBoolean("isLive"));
        assertEquals("00:00:05", text(R.id.currentTime));
        assertEquals("00:00:20", text(R.id.durationTime));
        assertEquals(View.VISIBLE, app.getMSV3View().findViewById(R.id.ageratingImageView).getVisibility());
        // The audio list keeps the manifest's order; the audioTracksSS entry audio_pol is selected
        // at index 1.
        assertEquals(Arrays.asList("Angielski", "Polski"), app.getAudioList());
        assertEquals(Arrays.asList("Wy\u0142\u0105czone", "Polski"), app.getCaptionList());
        assertEquals(1, app.getAudioSelection());
        assertTrue(app.getMSV3View().mAudios.getContent().get(1).second.isCurrentlySelected());

        // 3000 ms from the 5 s start gives 00:00:08, the position the suspend event reports.
        host.advance(3000);
        assertEquals("00:00:08", text(R.id.currentTime));
        host.lua("player.onSystemEvent('applicationSuspend')");
        JSONObject suspend = response("player", "suspend", 0);
        assertEquals(8, suspend.getInt("progress"));
        // The event count before and after 2000 more ms shows nothing is sent while suspended.
        int events = host.events().size();
        host.advance(2000);
        assertEquals(events, host.events().size());

        // Cleared so that the wait for "ready" below finds the replay's event, not the first one.
        host.events().clear();
        host.lua("player.onSystemEvent('applicationResume')");
        // The buttons stay on screen while no player is there.
        click(R.id.pauseButton);
        click(R.id.playButton);
        app.getMSV3View().onStartTrackingTouch(app.getMSV3View().findViewById(R.id.seekBar));
        app.getMSV3View().onStopTrackingTouch(app.getMSV3View().findViewById(R.id.seekBar));
        play(MEDIA + "live.ism", MEDIA + "vod.mpd", "/rightsmanager.asmx", VOD);
        // The replay starts at 8, the position saved at suspend, not at the seek 5 of the params.
        assertEquals(8, response("player", "ready", LOAD).getInt("progress"));
        assertEquals(1, app.getAudioSelection());
        assertTrue(app.getMSV3View().mAudios.getContent().get(1).second.isCurrentlySelected());

        // 12 s remain from 8 to the 20 s end, so 12500 ms is enough for "ended".
        JSONObject ended = response("player", "ended", 12500);
        assertTrue(ended.getBoolean("showRelated"));
        assertEquals(20, ended.getInt("progress"));
    }

    /** Cap mode without capIntervalSeconds sends the cap event each second; a second play starts the new content. */
    @Test
    public void capWithoutIntervalAndSecondPlay() throws Exception {
        String params = "{\"isLive\":false,\"title\":\"Film\",\"seek\":5,\"isCap\":true}";
        play(MEDIA + "live.ism", MEDIA + "vod.mpd", "/rightsmanager.asmx", params);
        response("player", "ready", LOAD);
        // No capIntervalSeconds means one cap event per second, so 2500 ms gives two.
        host.advance(2500);
        assertEquals(2, host.events().stream().filter(e -> "cap".equals(e.optString("type"))).count());

        // Cleared so the second "ready" is not matched by the first.
        host.events().clear();
        play(MEDIA + "live.ism", MEDIA + "vod.mpd", "/rightsmanager.asmx", params);
        assertNotNull(host.waitFor("player", "ready", LOAD));
    }

    /** Pause / play buttons, seek bar, tap toggling the bars (back works only while shown), swipe. */
    @Test
    public void controlsDriveThePlayer() throws Exception {
        play(MEDIA + "live.ism", MEDIA + "vod.mpd", "/rightsmanager.asmx", VOD);
        response("player", "ready", LOAD);

        click(R.id.pauseButton);
        assertEquals("Pause", response("btn_pause", "ended", 0).getString("capStatus"));
        assertNotNull(host.waitFor("player", "pause", 1100));
        // The clock stays at 00:00:05 while paused for 2 s.
        host.advance(2000);
        assertEquals("00:00:05", text(R.id.currentTime));
        click(R.id.playButton);
        assertEquals("Play", response("btn_play", "ended", 0).getString("capStatus"));

        SeekBar seekBar = app.getMSV3View().findViewById(R.id.seekBar);
        app.getMSV3View().onStartTrackingTouch(seekBar);
        // Half of the bar on 20 s content is a seek to 10 s; 1100 ms of playing then shows
        // 00:00:11.
        seekBar.setProgress(seekBar.getMax() / 2);
        app.getMSV3View().onStopTrackingTouch(seekBar);
        host.advance(0);
        assertNotNull(host.waitFor("player", "seeking", 0));
        host.advance(1100);
        assertEquals("00:00:11", text(R.id.currentTime));

        // The bars hid 3 s after ready, so back does nothing until a tap shows them again.
        click(R.id.backButton);
        assertNull(host.waitFor("btn_exit", "ended", 0));
        touch(300, 300);
        click(R.id.backButton);
        assertEquals("Stop", response("btn_exit", "ended", 0).getString("capStatus"));

        // 500 to 100 moves left and 100 to 500 moves right; the view sends one swipe event for
        // each.
        touch(500, 100);
        assertNotNull(host.waitFor("swipe", "left", 0));
        touch(100, 500);
        assertNotNull(host.waitFor("swipe", "right", 0));
    }

    /** A licence server's SOAP fault gives its StatusCode's message; an exception from play gives parseException's. */
    @Test
    public void licenceFaultAndBadSourceGiveErrorEvents() throws Exception {
        // The /fault path makes the server answer with a SOAP fault; the message carries the code
        // -212, while errorCode holds 212 without the sign.
        play(MEDIA + "live.ism", "", "/fault", "{\"isLive\":true}");
        JSONObject error = response("player", "error", LOAD);
        assertEquals("B\u0142\u0105d serwera licencji (-212)", error.getString("message"));
        assertEquals("212", error.getString("errorCode"));
        assertEquals("MS3", error.getString("playerType"));
        assertEquals("SS", error.getString("videoCodec"));
        // After the fault, no "ready" follows within 1000 ms.
        assertNull(host.waitFor("player", "ready", 1000));

        host.events().clear();
        // Empty ss and mpd make play throw; the error event is there at once (zero wait), and
        // videoCodec is DASH because isLive is false.
        play("", "", "/rightsmanager.asmx", "{\"isLive\":false}");
        error = response("player", "error", 0);
        assertEquals("Wyst\u0105pi\u0142 b\u0142\u0105d (-217)", error.getString("message"));
        assertEquals("DASH", error.getString("videoCodec"));
    }
}
