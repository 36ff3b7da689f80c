/*
 * Drives ExoPlayer2View from Lua end to end. setUp starts a local HTTP server on a free port, a
 * fresh PlayerTestHost and a player view; each test then plays an MPD through player.play, steps
 * the looper clock with host.advance and checks events, widgets and the requests the server
 * logged. The server answers every GET with the VOD MPD file, and every POST with its own body
 * under status licenceStatus, so licence requests succeed or fail as a test sets it. The helpers
 * share this state: play builds the Lua call with the server's licence URL, and openSettings,
 * choose and touch act on the view the app currently holds.
 */
package com.jallevan.player.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ExoPlayer2View (a Widevine device, as under Robolectric) driven from Lua through the host, on the
 * ExoPlayer stand-in with the MPDs in example/media/exo and a Widevine licence server on 127.0.0.1
 * that also serves the VOD MPD over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class ExoPlayer2ViewTest {

    private static final String VOD = "file:example/media/exo/vod.mpd";
    /**
     * Expected base64 body of the licence POST for vod.mpd, compared whole against the request
     * log.
     */
    private static final String PSSH = "AAAALnBzc2gAAAAA7e+LqXnWSs6jyCfc1R0h7QAAAA4iDGV4by12b2QtZmlsbQ==";
    private static final String CAPTIONS = "\"captionsTracksDash\":[{\"name\":\"pl\",\"displayName\":\"Napisy PL\"},"
            + "{\"name\":\"en\",\"displayName\":\"Napisy EN\"}]";
    /**
     * Play starts at 3 s, a cap event is due every 2 s, and the age rating makes the age image
     * show.
     */
    private static final String VOD_PARAMS = "{\"title\":\"Film\",\"isLive\":false,\"seek\":3,\"agerating\":12,\"isCap\":true,"
            + "\"capIntervalSeconds\":2,\"audioTracksDash\":[{\"name\":\"pl\",\"displayName\":\"Lektor\"},"
            + "{\"name\":\"en\",\"displayName\":\"Angielski\"}]," + CAPTIONS + "}";

    private HttpServer server;
    /** "POST path custom-data body-base64" or "GET path", in arrival order. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Written by the test's thread and read by the server's, hence volatile; each POST answers
     * with the value set when it arrives.
     */
    private volatile int licenceStatus = 200;
    private PlayerTestHost host;
    private CoronaApplication app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            // Read once per request, so the status cannot change in the middle of an exchange.
            int status = licenceStatus;
            if ("GET".equals(exchange.getRequestMethod())) {
                requests.add("GET " + path);
                // Any GET path gets the same file with status 200, whatever licenceStatus is, so
                // the /pl and /en URLs serve one manifest.
                body = Files.readAllBytes(new File("example/media/exo/vod.mpd").toPath());
                status = 200;
            } else {
                // DrmChallengeCustomData carries the token passed to play; a missing header is
                // logged as null.
                requests.add("POST " + path + " " + exchange.getRequestHeaders().getFirst("DrmChallengeCustomData")
                        + " " + Base64.getEncoder().encodeToString(body));
            }
            // A POST gets its own body back as the licence, with the chosen status.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        host = new PlayerTestHost();
        app = (CoronaApplication) host.activity.getApplication();
        // Every test starts with the view created; architectureInfo comes back in the created
        // event.
        host.lua("player.createView('{\"architectureInfo\":\"arm\"}')");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void play(String mpd, String params) {
        // The licence URL and token-42 go in fixed argument positions; params sit inside single
        // quotes, so they must contain none.
        host.lua("player.play('', '" + mpd + "', '', '" + url("/widevine") + "', '', 'token-42', '" + params + "')");
    }

    private JSONObject response(String type, String phase, long maxMs) {
        JSONObject event = host.waitFor(type, phase, maxMs);
        // Fails with type/phase as the message when the event did not come within maxMs of looper
        // time.
        assertNotNull(type + "/" + phase, event);
        return event.optJSONObject("response");
    }

    private int count(String type, String phase) {
        int n = 0;
        for (JSONObject event : host.events()) {
            if (type.equals(event.optString("type")) && phase.equals(event.optString("phase"))) {
                n++;
            }
        }
        return n;
    }

    private ExoPlayer2View view() {
        // Fetched on each call, since destroyView leaves the app holding null.
        return app.getExoView();
    }

    private String text(int id) {
        return ((TextView) view().findViewById(id)).getText().toString();
    }

    private void click(View button) {
        button.performClick();
        host.advance(0);
    }

    /** The debug text lists the player's selected formats; it is refreshed each second. */
    private String selection() {
        // Advancing 1 s first lets the once-a-second refresh run before the text is read.
        host.advance(1000);
        return text(R.id.debug_text_view);
    }

    /** A tap (same x) or a fling on the video surface. */
    private void touch(float fromX, float toX) {
        // The first child of the content frame is the surface that takes the touches.
        View surface = ((ViewGroup) view().findViewById(R.id.exo_content_frame)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down, move and up come 25 ms apart at a fixed y of 200; equal x values make a tap,
        // far-apart ones a fling.
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, toX, 200, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0));
        host.advance(0);
    }

    private Spinner openSettings(int spinnerId) {
        // The seek bar's visibility tells whether the bars show; if not, a tap brings them and 600
        // ms pass before the settings button is clicked.
        if (view().findViewById(R.id.seekBar).getVisibility() != View.VISIBLE) {
            touch(300, 300);
            host.advance(600);
        }
        click(view().findViewById(R.id.settingButton));
        return (Spinner) view().findViewById(spinnerId);
    }

    private List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add((String) spinner.getAdapter().getItem(i));
        }
        return items;
    }

    private void choose(int spinnerId, int position) {
        Spinner spinner = openSettings(spinnerId);
        // Calling the listener directly runs the selection handler at once, whatever position the
        // spinner already holds.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        host.advance(0);
    }

    @Test
    public void createViewAddsOneLandscapeViewWithParams() throws Exception {
        assertEquals("arm", response("player", "created", 0).getString("architectureInfo"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.activity.getRequestedOrientation());
        assertTrue(host.activity.getOverlayView().getChildAt(0) instanceof ExoPlayer2View);

        // A second createView adds no view and sends no second created event.
        host.lua("player.createView('{}')");
        assertEquals(1, host.activity.getOverlayView().getChildCount());
        assertEquals(1, count("player", "created"));
    }

    /** Licence POST with the custom data header, ready at "seek", age image, times, ticks, cap, ended. */
    @Test
    public void vodWithLicencePlaysFromSeekToEnd() throws Exception {
        play(VOD, VOD_PARAMS);
        assertNotNull(host.waitFor("player", "buffering", 100));
        JSONObject ready = response("player", "ready", 10000);
        // The file MPD needs no GET, so the only request is the licence POST with the token header
        // and the expected body.
        assertEquals(Arrays.asList("POST /widevine token-42 " + PSSH), requests);
        // Progress 3 is the seek param.
        assertEquals(3, ready.getInt("progress"));
        assertEquals("Play", ready.getString("capStatus"));
        assertFalse(ready.getBoolean("isLive"));
        assertEquals(View.VISIBLE, view().findViewById(R.id.ageratingImageView).getVisibility());
        assertEquals("00:00:03", text(R.id.currentTime));
        // The 12 s duration comes from vod.mpd.
        assertEquals("00:00:12", text(R.id.durationTime));

        // The second tick, 2 s after ready, reads a position of about 5 s; the cap came at 2 s.
        host.advance(2500);
        assertEquals(2, count("player", "playing"));
        assertTrue(text(R.id.currentTime), text(R.id.currentTime).matches("00:00:0[45]"));
        int progress = ((SeekBar) view().findViewById(R.id.seekBar)).getProgress();
        assertTrue("" + progress, progress > 400 && progress < 425);
        // With a 2 s interval, one cap has come in 2.5 s.
        assertEquals(1, count("cap", "ended"));
        assertEquals("Play", response("cap", "ended", 0).getString("capStatus"));

        // At the end, progress equals the 12 s duration and showRelated is set.
        JSONObject ended = response("player", "ended", 8000);
        assertTrue(ended.getBoolean("showRelated"));
        assertEquals(12, ended.getInt("progress"));
    }

    /** Pause / play, seek bar, tap toggling the bars (back acts only while shown), swipes. */
    @Test
    public void controlsDriveThePlayer() throws Exception {
        play(VOD, VOD_PARAMS);
        response("player", "ready", 10000);

        click(view().findViewById(R.id.pauseButton));
        assertEquals("Pause", response("btn_pause", "ended", 0).getString("capStatus"));
        host.advance(2000);
        // While paused, the per-second tick reports phase pause, so 2 s give two.
        assertEquals(2, count("player", "pause"));
        click(view().findViewById(R.id.playButton));
        // Still at 3 s, as the player paused just after ready.
        assertEquals(3, response("btn_play", "ended", 0).getInt("progress"));

        SeekBar seekBar = (SeekBar) view().findViewById(R.id.seekBar);
        // The tracking calls wrap setProgress the way a user drag does, so the view seeks when
        // tracking stops.
        view().onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        view().onStopTrackingTouch(seekBar);
        assertNotNull(host.waitFor("player", "seeking", 10));
        host.advance(1500);
        assertEquals("00:00:07", text(R.id.currentTime));

        // The bars hid 3 s after the last touch, so back does nothing until a tap shows them.
        host.advance(3000);
        click(view().findViewById(R.id.backButton));
        assertNull(host.waitFor("btn_exit", "ended", 0));
        touch(300, 300);
        click(view().findViewById(R.id.backButton));
        assertEquals("Stop", response("btn_exit", "ended", 0).getString("capStatus"));

        // A fling from x 500 to 100 counts as a swipe left, the reverse as a swipe right.
        touch(500, 100);
        assertNotNull(host.waitFor("swipe", "left", 0));
        touch(100, 500);
        assertNotNull(host.waitFor("swipe", "right", 0));
    }

    /** The settings lists come from the MPD and the params; each choice reaches the player's selection. */
    @Test
    public void settingsChoicesReachTrackSelection() throws Exception {
        play(VOD, VOD_PARAMS);
        response("player", "ready", 10000);
        // Captions list an off entry first and only the PL entry of the two in the params; audio
        // names come from the params, quality heights from the MPD.
        assertEquals(Arrays.asList("Wy\u0142\u0105czone", "Napisy PL"), items(openSettings(R.id.spinner_captions)));
        assertEquals(Arrays.asList("Lektor", "Angielski"), items((Spinner) view().findViewById(R.id.spinner_audio)));
        assertEquals(Arrays.asList("Automatyczna", "360p", "720p"), items((Spinner) view().findViewById(R.id.spinner_quality)));
        // Before any choice, the 360p video and pl audio are selected, with no text track.
        assertTrue(selection(), selection().endsWith(" v360(360p) a-pl(pl)"));

        // Positions chosen: 2 is 720p, 1 is Napisy PL, 1 is Angielski.
        choose(R.id.spinner_quality, 2);
        choose(R.id.spinner_captions, 1);
        choose(R.id.spinner_audio, 1);
        assertTrue(selection(), selection().endsWith(" v720(720p) a-en(en) t-pl(pl)"));
        // Each choose opens and closes the settings once, giving three closed events.
        assertEquals(3, count("settingsView", "closed"));

        // The Video button in controls_root opens the track dialog: its first entry disables video.
        for (int i = 0; i < ((ViewGroup) view().findViewById(R.id.controls_root)).getChildCount(); i++) {
            View button = ((ViewGroup) view().findViewById(R.id.controls_root)).getChildAt(i);
            if ("Video".equals(((Button) button).getText().toString())) {
                click(button);
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        // Choosing entry 0 drops the video format from the selection, leaving only audio and text.
        dialog.getListView().performItemClick(null, 0, 0);
        assertTrue(selection(), selection().endsWith(" a-en(en) t-pl(pl)"));
    }

    /** Audio entries with a url restart the player on that url at the same position. */
    @Test
    public void audioUrlChoiceRestartsOnThatUrl() throws Exception {
        // Both audio entries carry a url on the local server; the pl one is what plays first.
        play(url("/pl/vod.mpd"), "{\"title\":\"Film\",\"isLive\":false,\"audioTracksDash\":[{\"name\":\"pl\",\"displayName\":\"Lektor\",\"url\":\""
                + url("/pl/vod.mpd") + "\"},{\"name\":\"en\",\"displayName\":\"Angielski\",\"url\":\"" + url("/en/vod.mpd") + "\"}]}");
        response("player", "ready", 10000);
        host.advance(2000);
        // Cleared so the counts below see only what the choice causes.
        host.events().clear();
        choose(R.id.spinner_audio, 1);
        // One buffering event marks the restart on the new url.
        assertEquals(1, count("player", "buffering"));
        // The first tick comes 1 s after the new player is ready.
        assertNotNull(host.waitFor("player", "playing", 10000));
        host.advance(500);
        // The third logged request is the GET of the en url.
        assertEquals("GET /en/vod.mpd", requests.get(2));
        click(view().findViewById(R.id.pauseButton));
        assertEquals(3, response("btn_pause", "ended", 0).getInt("progress"));
    }

    /** A second play on the same player lists the manifest's text group once more and skips it once only. */
    @Test
    public void sideLoadedSubtitlesAreListedAndChosen() throws Exception {
        // subtitlesUrlPrefix points at /subs on the local server.
        String params = "{\"title\":\"Film\",\"isLive\":false,\"subtitlesUrlPrefix\":\"" + url("/subs") + "\"," + CAPTIONS + "}";
        play(VOD, params);
        response("player", "ready", 10000);
        play(VOD, params);
        host.advance(1000);
        // After the second play, EN joins PL, so the list has three entries.
        assertEquals(Arrays.asList("Wy\u0142\u0105czone", "Napisy PL", "Napisy EN"), items(openSettings(R.id.spinner_captions)));
        choose(R.id.spinner_captions, 2);
        // Position 2 selects the side-loaded en VTT track.
        assertTrue(selection(), selection().endsWith(" side-vtt-en(en)"));
    }

    /** Cap mode without capIntervalSeconds sends the cap event each second. */
    @Test
    public void capWithoutIntervalComesEachSecond() throws Exception {
        play("file:example/media/exo/live.mpd", "{\"title\":\"Na zywo\",\"isLive\":true,\"isCap\":true}");
        response("player", "ready", 10000);
        // 2.5 s after ready give two caps.
        host.advance(2500);
        assertEquals(2, count("cap", "ended"));
    }

    /** stop() first closes an open settings view or inactivity overlay; destroyView() removes the view. */
    @Test
    public void stopClosesSettingsFirstThenStopsAndDestroyRemovesView() throws Exception {
        play(VOD, VOD_PARAMS);
        response("player", "ready", 10000);
        openSettings(R.id.spinner_audio);
        // The first stop only closes the open settings view; no stop event follows.
        host.lua("player.stop()");
        host.advance(200);
        assertFalse(view().getChildAt(view().getChildCount() - 1) instanceof CaptionAudioView);
        assertNull(host.waitFor("player", "stop", 0));
        // An inactivity overlay is added by hand so the second stop has one to close.
        view().addView(new InActivityView(host.activity));
        host.lua("player.stop()");
        host.advance(200);
        assertFalse(view().getChildAt(view().getChildCount() - 1) instanceof InActivityView);
        assertNull(host.waitFor("player", "stop", 0));

        host.lua("player.stop()");
        // The stop event comes after 90 ms and within 110 ms of looper time.
        host.advance(90);
        assertNull(host.waitFor("player", "stop", 0));
        assertEquals("Stop", response("player", "stop", 20).getString("capStatus"));

        // destroyView removes the view at once and turns the screen back to portrait.
        host.lua("player.destroyView()");
        assertEquals(0, host.activity.getOverlayView().getChildCount());
        assertNull(app.getExoView());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        // The destroyed event comes later, between 490 and 510 ms.
        host.advance(490);
        assertNull(host.waitFor("player", "destroyed", 0));
        assertNotNull(host.waitFor("player", "destroyed", 20));
    }

    /** Title, blackout image with muting, suspend releasing the player, resume spinner. */
    @Test
    public void titleBlackoutSuspendAndResume() throws Exception {
        play("file:example/media/exo/live.mpd", "{\"isLive\":true,\"title\":\"Na zywo\"}");
        response("player", "ready", 10000);
        assertEquals("Na zywo", text(R.id.title));
        host.lua("player.updateTitle('Nowy')");
        assertEquals("Nowy", text(R.id.title));

        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        ImageView blackout = (ImageView) view().findViewById(R.id.blackoutImageView);
        // The blackout image loads from a file URL through Picasso, hence waitForImage instead of
        // advance.
        host.lua("player.showBlackout('file://" + new File("example/media/exo/blackout.png").getAbsolutePath() + "')");
        host.waitForImage(blackout);
        assertEquals(View.VISIBLE, blackout.getVisibility());
        assertNotNull(blackout.getDrawable());
        // Music is muted while the blackout shows and unmuted once it hides.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        host.lua("player.hideBlackout()");
        host.advance(100);
        assertEquals(View.GONE, blackout.getVisibility());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        host.lua("player.onSystemEvent('applicationSuspend')");
        assertEquals("Stop", response("player", "suspend", 0).getString("capStatus"));
        // Suspend released the player, so 2 s pass with no new event.
        int events = host.events().size();
        host.advance(2000);
        assertEquals(events, host.events().size());
        host.lua("player.onSystemEvent('applicationResume')");
        // Resume shows the loading spinner.
        assertEquals(View.VISIBLE, view().findViewById(R.id.progressBar1).getVisibility());
        // The buttons stay on screen while no player is there.
        click(view().findViewById(R.id.pauseButton));
        click(view().findViewById(R.id.playButton));
    }

    /** Live inactivity: the dialog's button restarts the count, its 30 s countdown stops the player. */
    @Test
    public void liveInactivityDialogCountsDownToStop() throws Exception {
        play("file:example/media/exo/live.mpd", "{\"title\":\"Na zywo\",\"isLive\":true,\"inActivitySeconds\":2}");
        // A live stream reports progress -1.
        assertEquals(-1, response("player", "ready", 10000).getInt("progress"));
        // With inActivitySeconds 2, the dialog is up within 6 s.
        host.advance(6000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.inactivityButton).performClick();
        assertFalse(dialog.isShowing());

        // The button restarted the count, so the dialog returns 2.5 s later.
        host.advance(2500);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        host.advance(1000);
        // One second into the countdown it reads 29 s.
        assertEquals("29 s", ((TextView) dialog.findViewById(R.id.inactivityCounter)).getText().toString());
        assertNull(host.waitFor("player", "stop", 0));
        // The stop comes within 29.5 s more, and the dialog closes with it.
        assertEquals("Stop", response("player", "stop", 29500).getString("capStatus"));
        assertFalse(dialog.isShowing());
    }

    /** A behind-live-window error replaces the player without an error event, and the old one is released. */
    @Test
    public void behindLiveWindowErrorReplacesThePlayer() throws Exception {
        play(VOD, "{\"title\":\"Film\",\"isLive\":false}");
        response("player", "ready", 10000);
        host.advance(3000);
        host.events().clear();
        // Calls the error handler directly with a source error wrapping BehindLiveWindowException.
        view().onPlayerError(ExoPlaybackException.createForSource(new BehindLiveWindowException()));
        assertNotNull(host.waitFor("player", "buffering", 100));
        // The replacement player plays the VOD to its end: one ended event and no error event.
        host.advance(14000);
        assertEquals(1, count("player", "ended"));
        assertEquals(0, count("player", "error"));
    }

    /** An unreadable MPD and a licence HTTP error give EXO error events; retry plays again. */
    @Test
    public void errorsGiveParsedMessagesAndRetryPlaysAgain() throws Exception {
        // Overrides code 138, which the missing file is expected to give.
        host.lua("player.setErrorMessagesOverwrites('{\"exo_138\":\"Brak pliku (-138)\"}')");
        play("file:example/media/exo/missing.mpd", "{\"title\":\"Film\",\"isLive\":false}");
        JSONObject error = response("player", "error", 10000);
        assertEquals("Brak pliku (-138)", error.getString("message"));
        assertEquals("138", error.getString("errorCode"));
        assertEquals("EXO", error.getString("playerType"));

        host.events().clear();
        // Licence POSTs now answer 403, which gives the default message with the status in
        // brackets.
        licenceStatus = 403;
        play(VOD, "{\"title\":\"Film\",\"isLive\":false}");
        error = response("player", "error", 10000);
        assertEquals("B\u0142\u0105d pobierania danych (403)", error.getString("message"));
        assertEquals("403", error.getString("errorCode"));
        // No ready follows the licence error.
        assertNull(host.waitFor("player", "ready", 500));

        // Restored before the retry so the replay gets its licence.
        licenceStatus = 200;
        View retry = view().findViewById(R.id.retry_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        click(retry);
        assertNotNull(host.waitFor("player", "ready", 10000));
        // A successful retry hides the button again.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
