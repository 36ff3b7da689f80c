package com.jallevan.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jallevan.PlayerTestHost;
import com.jallevan.luafunctions.CoronaApplication;
import com.sun.net.httpserver.HttpServer;
import com.welteno.android.app.iti.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * The SDK v1 path (devices older than Android 4.4.2): Lua -> player.* -> MSPlayerView -> the
 * project's adapters -> the PlayReady v1 stand-in, with media under example/media/ms1.
 */
@RunWith(RobolectricTestRunner.class)
public class MSPlayerViewTest
{
    /** Looper time allowed for background loads; waiting ends as soon as the event is there. */
    private static final long WAIT = 20000;
    /**
     * The VOD manifest has an 8 s duration, as the first VOD test asserts, and it is used for
     * track and caption cue checks.
     */
    private static final String VOD = "file:example/media/ms1/vod/Manifest";
    /**
     * A manifest that requests a licence, so play goes to the URL given as pr.
     */
    private static final String DRM = "file:example/media/ms1/drm/Manifest";
    private static final String LIVE = "file:example/media/ms1/live/Manifest";
    /**
     * Caption and audio track names mapped to display names; audio_pol comes first in
     * audioTracksSS and is the track expected by default.
     */
    private static final String TRACKS = "\"captionsTracksSS\":[{\"name\":\"textstream_pol\",\"displayName\":\"Napisy PL\"}],"
            + "\"audioTracksSS\":[{\"name\":\"audio_pol\",\"displayName\":\"Lektor\"},{\"name\":\"audio_eng\",\"displayName\":\"Oryginał\"}]";

    private PlayerTestHost host;
    /**
     * Set only by startLicenceServer, so it is null in the other tests, which is why tearDown
     * checks it.
     */
    private HttpServer server;
    /**
     * Each entry is the SOAPAction header, a space and the request body, added from the server's
     * handler thread.
     */
    private final List<String> licenceRequests = new ArrayList<>();

    @Before
    public void setUp()
    {
        // Set before the host and createView run, so the version check sees 4.4.1, below 4.4.2,
        // and the SDK v1 view is chosen.
        ShadowBuild.setVersionRelease("4.4.1");
        host = new PlayerTestHost();
        host.lua("player.createView('{}')");
    }

    @After
    public void tearDown()
    {
        if (server != null)
            server.stop(0);
    }

    @Test
    public void createViewOnOldDeviceAddsMSPlayerView()
    {
        assertNotNull(host.waitFor("player", "created", 0));
        assertTrue(host.activity.getOverlayView().getChildAt(0) instanceof MSPlayerView);
        assertNotNull(app().getMSView());
    }

    @Test
    public void playVodFromSeekReportsReadyPlayingCapAgeAndEndedWithShowRelated() throws Exception
    {
        // seek 2, a 2 s cap interval and agerating 12, which makes the age image visible.
        play(VOD, "", "", "{\"title\":\"Film\",\"isLive\":false,\"seek\":2,\"agerating\":12,\"isCap\":true,\"capIntervalSeconds\":2}");
        JSONObject ready = host.waitFor("player", "ready", WAIT);
        assertNotNull(ready);
        JSONObject cap = ready.getJSONObject("response");
        // The start position equals seek 2; the duration shows 00:00:08.
        assertEquals(2, cap.getInt("progress"));
        assertEquals("Play", cap.getString("capStatus"));
        assertFalse(cap.getBoolean("isLive"));
        assertEquals("00:00:08", text(R.id.durationTime));
        assertEquals("Film", text(android.support.v4.R.id.title));
        assertEquals(View.VISIBLE, view().findViewById(R.id.ageratingImageView).getVisibility());

        // 2500 ms of play gives two "playing" events and one cap event at the 2 s interval.
        host.advance(2500);
        assertEquals(2, count("player", "playing"));
        assertEquals(1, count("cap", "ended"));

        JSONObject ended = host.waitFor("player", "ended", WAIT);
        assertNotNull(ended);
        assertTrue(ended.getJSONObject("response").getBoolean("showRelated"));
        // The end position is 8, the full duration.
        assertEquals(8, ended.getJSONObject("response").getInt("progress"));
    }

    @Test
    public void settingsListTracksSelectAudioAndShowCaptionTextAtCueTimes() throws Exception
    {
        play(VOD, "", "", "{\"isLive\":false," + TRACKS + "}");
        assertNotNull(host.waitFor("player", "ready", WAIT));
        // The start time lets the cue checks below be measured from "ready", whatever time
        // choose() spends.
        long start = SystemClock.uptimeMillis();
        // The first caption entry is the R.string.disabled text and the rest are display names
        // from captionsTracksSS.
        assertEquals(Arrays.asList(view().getContext().getString(R.string.disabled), "Napisy PL"), app().getCaptionList());
        // The audio list follows the manifest's order: Oryginał (audio_eng) at 0, Lektor
        // (audio_pol) at 1.
        assertEquals(Arrays.asList("Oryginał", "Lektor"), app().getAudioList());
        // The first audioTracksSS entry (audio_pol, index 1 in the manifest) plays by default.
        assertEquals(1, app().getAudioSelection());
        assertFalse(view().mAudios.getContent().get(0).second.isCurrentlySelected());
        assertTrue(view().mAudios.getContent().get(1).second.isCurrentlySelected());

        choose(R.id.spinner_captions, 1);
        TextView subtitle = (TextView) view().findViewById(R.id.subtitle_ms);
        // Advances to 2000 ms after ready, minus the time choose() already used, where the first
        // cue shows; it hides by 4000 ms, and the second cue shows by 5500 ms.
        host.advance(2000 - (SystemClock.uptimeMillis() - start));
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Dzień dobry", subtitle.getText().toString());
        host.advance(2000);
        assertEquals(View.INVISIBLE, subtitle.getVisibility());
        host.advance(1500);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        assertEquals("Do widzenia", subtitle.getText().toString());

        // Picking entry 0 moves the selection from audio_pol to audio_eng.
        choose(R.id.spinner_audio, 0);
        assertTrue(view().mAudios.getContent().get(0).second.isCurrentlySelected());
        assertFalse(view().mAudios.getContent().get(1).second.isCurrentlySelected());
    }

    @Test
    public void licenceServerGetsCustomDataAndItsNoPermissionFaultBecomesMessage() throws Exception
    {
        String url = startLicenceServer("token-ok");
        // The token sent is not the granted one, so the server faults and the view reports the
        // no-permission message with playerType MS2.
        play(DRM, url, "token-other", "{\"isLive\":false}");
        JSONObject error = host.waitFor("player", "error", WAIT);
        assertNotNull(error);
        assertEquals("Brak uprawnień do materiału.", error.getJSONObject("response").getString("message"));
        assertEquals("MS2", error.getJSONObject("response").getString("playerType"));
        assertTrue(licenceRequests.get(0).startsWith("\"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\""));
        assertTrue(licenceRequests.get(0).contains("<CustomData>token-other</CustomData>"));

        // Events are not cleared here, so the count of one shows the granted play adds no second
        // error.
        play(DRM, url, "token-ok", "{\"isLive\":false}");
        assertNotNull(host.waitFor("player", "ready", WAIT));
        assertEquals(1, count("player", "error"));
    }

    @Test
    public void exceptionFromPlayGivesParsedMessage() throws Exception
    {
        // Empty sources make play throw; the error is there at once, with -217 in the message and
        // 217 as errorCode.
        play("", "", "", "{\"isLive\":false}");
        JSONObject error = host.waitFor("player", "error", 0);
        assertNotNull(error);
        assertEquals("Wystąpił błąd (-217)", error.getJSONObject("response").getString("message"));
        assertEquals("217", error.getJSONObject("response").getString("errorCode"));
    }

    @Test
    public void withoutNetworkFailuresGiveOneConnectivityEventAndNoError() throws Exception
    {
        ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every NetworkInfo is marked disconnected, so a failed load is reported as a connectivity
        // loss.
        for (NetworkInfo info : cm.getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        // A port is bound and then closed, so connecting to it is refused and the manifest load
        // fails.
        int port;
        try (ServerSocket closed = new ServerSocket(0))
        {
            port = closed.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/live.isml/Manifest";
        play(url, "", "", "{}");
        assertNotNull(host.waitFor("network", "ended", WAIT));
        // A second failed play adds no second "network" event within 1000 ms.
        play(url, "", "", "{}");
        host.advance(1000);
        assertEquals(1, count("network", "ended"));
        // The one network event reports connectivity false, and no player error is sent.
        assertFalse(host.waitFor("network", "ended", 0).getJSONObject("response").getBoolean("connectivity"));
        assertEquals(0, count("player", "error"));
    }

    @Test
    public void seekBarButtonsBarsAndSwipesSendTheirEvents() throws Exception
    {
        play(VOD, "", "", "{\"isLive\":false}");
        assertNotNull(host.waitFor("player", "ready", WAIT));
        SeekBar seekBar = (SeekBar) view().findViewById(R.id.seekBar);
        view().onStartTrackingTouch(seekBar);
        // Half of the bar on the 8 s VOD content is a seek to 4 s, the progress the pause event
        // reports.
        seekBar.setProgress(seekBar.getMax() / 2);
        view().onStopTrackingTouch(seekBar);
        assertNotNull(host.waitFor("player", "seeking", 100));
        view().findViewById(R.id.pauseButton).performClick();
        JSONObject pause = host.waitFor("btn_pause", "ended", 100).getJSONObject("response");
        assertEquals("Pause", pause.getString("capStatus"));
        assertEquals(4, pause.getInt("progress"));
        // The progress timer, stopped while the thumb was held, runs again after the seek.
        host.advance(1000);
        assertNotNull(host.waitFor("player", "pause", 0));
        view().findViewById(R.id.playButton).performClick();
        assertNotNull(host.waitFor("btn_play", "ended", 100));

        // The bars hide 3 s after the last touch; a tap brings them back.
        host.advance(3600);
        // 3600 ms with no touch is past the 3 s hide delay, so the bars, seek bar included, are
        // gone.
        assertEquals(View.GONE, view().findViewById(R.id.seekBar).getVisibility());
        // A tap (equal x, zero duration) shows the bars again, so the back button responds.
        touch(500, 500, 0);
        assertEquals(View.VISIBLE, view().findViewById(R.id.seekBar).getVisibility());
        view().findViewById(R.id.backButton).performClick();
        assertEquals("Stop", host.waitFor("btn_exit", "ended", 100).getJSONObject("response").getString("capStatus"));

        // A 40 ms fling from 600 to 100 counts as a left swipe and the reverse as a right one.
        touch(600, 100, 40);
        assertNotNull(host.waitFor("swipe", "left", 0));
        touch(100, 600, 40);
        assertNotNull(host.waitFor("swipe", "right", 0));
    }

    @Test
    public void titleBlackoutSuspendResumeStopAndDestroy() throws Exception
    {
        play(VOD, "", "", "{\"isLive\":false," + TRACKS + "}");
        assertNotNull(host.waitFor("player", "ready", WAIT));
        host.lua("player.updateTitle('Nowy tytuł')");
        assertEquals("Nowy tytuł", text(android.support.v4.R.id.title));

        // Only the blackout view's visibility and the muted stream are checked, not a loaded
        // drawable.
        host.lua("player.showBlackout('file:example/media/ms1/none.png')");
        host.advance(200);
        assertEquals(View.VISIBLE, view().findViewById(R.id.blackoutImageView).getVisibility());
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        host.lua("player.hideBlackout()");
        assertEquals(View.GONE, view().findViewById(R.id.blackoutImageView).getVisibility());
        host.advance(200);
        // The stream is unmuted 200 ms after hideBlackout.
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // The audio chosen before a suspend wins over the audioTracksSS default after it.
        choose(R.id.spinner_audio, 0);
        host.lua("player.onSystemEvent('applicationSuspend')");
        // A suspend stops playback and reports capStatus Stop.
        assertEquals("Stop", host.waitFor("player", "suspend", 100).getJSONObject("response").getString("capStatus"));
        host.lua("player.onSystemEvent('applicationResume')");
        // After resume the progress bar shows until play is called again.
        assertEquals(View.VISIBLE, view().findViewById(R.id.progressBar1).getVisibility());
        // The buttons stay on screen while no player is there.
        view().findViewById(R.id.pauseButton).performClick();
        view().findViewById(R.id.playButton).performClick();
        view().onStartTrackingTouch((SeekBar) view().findViewById(R.id.seekBar));
        view().onStopTrackingTouch((SeekBar) view().findViewById(R.id.seekBar));
        // Cleared so the replay's "ready" is not matched by the one from before the suspend.
        host.events().clear();
        play(VOD, "", "", "{\"isLive\":false," + TRACKS + "}");
        assertNotNull(host.waitFor("player", "ready", WAIT));
        // audio_eng (index 0), chosen before the suspend, is kept over the audio_pol default of
        // the params.
        assertTrue(view().mAudios.getContent().get(0).second.isCurrentlySelected());
        assertFalse(view().mAudios.getContent().get(1).second.isCurrentlySelected());

        host.lua("player.stop()");
        host.advance(200);
        assertNotNull(host.waitFor("player", "stop", 0));
        host.lua("player.destroyView()");
        // destroyView takes effect with no looper advance: the accessor is null and the overlay is
        // empty at once.
        assertNull(app().getMSView());
        assertEquals(0, host.activity.getOverlayView().getChildCount());
    }

    @Test
    public void liveShowsInactivityDialogAfterInActivitySecondsAndCapsEachSecondByDefault() throws Exception
    {
        // Live with a 2 s inactivity time and no cap interval, so cap events come once a second.
        play(LIVE, "", "", "{\"isLive\":true,\"inActivitySeconds\":2,\"isCap\":true}");
        JSONObject ready = host.waitFor("player", "ready", WAIT);
        assertEquals(-1, ready.getJSONObject("response").getInt("progress"));
        // At 1500 ms there is no dialog yet and one cap event; by 2500 ms the 2 s inactivity time
        // has passed and the dialog is showing.
        host.advance(1500);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, count("cap", "ended"));
        host.advance(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Arguments in order are ss, empty, licence URL (pr), empty, custom data (prData), empty and
     * params, each in Lua single quotes, so no value may contain a single quote.
     */
    private void play(String ss, String pr, String prData, String params)
    {
        host.lua("player.play('" + ss + "', '', '" + pr + "', '', '" + prData + "', '', '" + params + "')");
    }

    private CoronaApplication app()
    {
        return (CoronaApplication) host.activity.getApplication();
    }

    private MSPlayerView view()
    {
        return app().getMSView();
    }

    private String text(int id)
    {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    /**
     * Matches type and phase together; optString gives "" for a missing field, so such events
     * never match; the result is 0 when none match.
     */
    private int count(String type, String phase)
    {
        int n = 0;
        for (JSONObject event : host.events())
            if (type.equals(event.optString("type")) && phase.equals(event.optString("phase")))
                n++;
        return n;
    }

    /** Opens the settings with the bars shown and picks an entry of one of its spinners. */
    private void choose(int spinnerId, int position)
    {
        // A tap first if the bars are hidden, so the settings button is on screen when it is
        // clicked.
        if (view().findViewById(R.id.seekBar).getVisibility() != View.VISIBLE)
            touch(500, 500, 0);
        host.advance(600);
        view().findViewById(R.id.settingButton).performClick();
        Spinner spinner = (Spinner) view().findViewById(spinnerId);
        // Calls the spinner's listener directly with a null view and the position as id, rather
        // than selecting through the spinner.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        host.advance(0);
    }

    /** A tap (same x) or a fling from x0 to x1 on the video surface. */
    private void touch(float x0, float x1, long durationMs)
    {
        View surface = view().findViewById(R.id.surface_view_exo);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 300, 0));
        // A tap sends no move; a fling moves to the midpoint at half the duration, for example 600
        // to 100 over 40 ms moves to 350 at 20 ms.
        if (x0 != x1)
            surface.dispatchTouchEvent(MotionEvent.obtain(t, t + durationMs / 2, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 300, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + durationMs, MotionEvent.ACTION_UP, x1, 300, 0));
        // 400 ms after each gesture lets the view act on it before the asserts.
        host.advance(400);
    }

    /** A licence server on 127.0.0.1 granting the given custom data and refusing any other with ErrorCode 10104. */
    private String startLicenceServer(String grantedToken) throws Exception
    {
        // Port 0 picks a free port; the backlog of 0 leaves the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" catches every path, so the handler ignores the /rightsmanager.asmx path
        // in the returned URL.
        server.createContext("/", exchange -> {
            String body = read(exchange.getRequestBody());
            // getFirst returns null when the header is absent, which would record "null" followed
            // by the body.
            licenceRequests.add(exchange.getRequestHeaders().getFirst("SOAPAction") + " " + body);
            String soap = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>%s</soap:Body></soap:Envelope>";
            int status = 200;
            String answer;
            // Grants only when the body holds this exact CustomData element; any other body gets
            // the fault.
            if (body.contains("<CustomData>" + grantedToken + "</CustomData>"))
                answer = String.format(soap, "<AcquireLicenseResponse xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><AcquireLicenseResult><License>bGljZW5jZQ==</License></AcquireLicenseResult></AcquireLicenseResponse>");
            else
            {
                status = 500;
                // The fault's detail carries, Base64-encoded, an XML CustomData element holding
                // ErrorCode 10104, which the view turns into the no-permission message.
                String detail = Base64.getEncoder().encodeToString("<CustomData><ErrorCode>10104</ErrorCode></CustomData>".getBytes(StandardCharsets.UTF_8));
                answer = String.format(soap, "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Custom data check failed</faultstring><detail><Exception><StatusCode>0x8004c604</StatusCode><CustomData>" + detail + "</CustomData></Exception></detail></soap:Fault>");
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            // The length is taken from the UTF-8 bytes, not from the string, so non-ASCII text
            // would be counted correctly.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody())
            {
                os.write(out);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rightsmanager.asmx";
    }

    private static String read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // transferTo needs Java 9 and toString with a Charset needs Java 10; the whole request
        // body is read before it is decoded.
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
