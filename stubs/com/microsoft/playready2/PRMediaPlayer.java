// Stand-in for the PlayReady SDK v2 player (com.microsoft.playready2.PRMediaPlayer): reads a Smooth Streaming or DASH manifest, gets the licence through its plugin, keeps a position clock and stream selection; no decoding or drawing.
package com.microsoft.playready2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.SurfaceHolder;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Only a clock and stream selection are kept. The stub reads the manifest, fetches the licence,
 * then counts position from uptime and fires prepared, info, seek, completion and text-cue
 * callbacks on the main looper. It decodes and draws nothing, unlike the SDK player, which plays
 * the media it is given.
 */
public class PRMediaPlayer {

    public interface OnErrorListener {
        boolean onError(PRMediaPlayer player, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PRMediaPlayer player);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PRMediaPlayer player);
    }

    public interface OnInfoListener {
        boolean onInfo(PRMediaPlayer player, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(PRMediaPlayer player);
    }

    /** Gets the cues of a text stream once that stream is selected. */
    public interface OnTextSampleListener {
        void onTextSample(PRMediaPlayer player, MediaStream stream, long startMs, long durationMs, String text);
    }

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int INFO_RENDERING_START = 3;
    private static final int INFO_BUFFERING_START = 701;
    private static final int INFO_BUFFERING_END = 702;
    private static final int E_FAIL = 0x80004005;
    private static final int E_INVALIDARG = 0x80070057;
    private static final String PLAYREADY_SYSTEM_ID = "9a04f079-9840-4286-ab92-e65be0885f95";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<OnErrorListener> mErrorListeners = new CopyOnWriteArrayList<OnErrorListener>();
    private final List<OnCompletionListener> mCompletionListeners = new CopyOnWriteArrayList<OnCompletionListener>();
    private final List<OnSeekCompleteListener> mSeekCompleteListeners = new CopyOnWriteArrayList<OnSeekCompleteListener>();
    private final List<OnInfoListener> mInfoListeners = new CopyOnWriteArrayList<OnInfoListener>();
    private final List<OnPreparedListener> mPreparedListeners = new CopyOnWriteArrayList<OnPreparedListener>();
    private final List<OnTextSampleListener> mTextSampleListeners = new CopyOnWriteArrayList<OnTextSampleListener>();

    private SimpleLicenseAcquisitionPlugin mPlugin = new SimpleLicenseAcquisitionPlugin();
    private SurfaceHolder mDisplay;
    private String mUrl;
    private MediaDescription mDescription;
    private long mDurationMs;
    private boolean mLive;
    private boolean mPrepared;
    private boolean mPlayWhenPrepared;
    private boolean mPlaying;
    private boolean mRendering;
    private boolean mReleased;
    // Position at the last clock start, pause or seek, and the uptime the clock started at.
    private long mPositionMs;
    private long mClockStartMs;

    private final Runnable mEndOfMedia = new Runnable() {
        @Override
        public void run() {
            mPositionMs = mDurationMs;
            mPlaying = false;
            for (OnCompletionListener listener : mCompletionListeners) {
                listener.onCompletion(PRMediaPlayer.this);
            }
        }
    };

    PRMediaPlayer() {
    }

    public void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin) {
        mPlugin = plugin;
    }

    public void addOnErrorListener(OnErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addOnCompletionListener(OnCompletionListener listener) {
        mCompletionListeners.add(listener);
    }

    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListeners.add(listener);
    }

    public void addOnInfoListener(OnInfoListener listener) {
        mInfoListeners.add(listener);
    }

    public void addOnPreparedListener(OnPreparedListener listener) {
        mPreparedListeners.add(listener);
    }

    public void addOnTextSampleListener(OnTextSampleListener listener) {
        mTextSampleListeners.add(listener);
    }

    public void removeOnTextSampleListener(OnTextSampleListener listener) {
        mTextSampleListeners.remove(listener);
    }

    /**
     * The holder is only kept, and cleared on release; nothing is drawn to it in this stub, unlike
     * the SDK player, which shows video on it.
     */
    public void setDisplay(SurfaceHolder display) {
        mDisplay = display;
    }

    /** Takes a file: or http(s): manifest URL. */
    public void setDataSource(String url) throws DrmException {
        if (url == null || !(url.startsWith("file:") || url.startsWith("http://") || url.startsWith("https://"))) {
            throw new DrmException("setDataSource: unsupported source", E_INVALIDARG);
        }
        mUrl = url;
    }

    /**
     * Loads the manifest and, for protected content, the licence on a background thread; the
     * outcome is reported on the main looper (prepared, or an error).
     */
    public void prepare() {
        final String url = mUrl;
        final SimpleLicenseAcquisitionPlugin plugin = mPlugin;
        mPrepared = false;
        mRendering = false;
        fireInfo(INFO_BUFFERING_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                load(url, plugin);
            }
        }, "PRMediaPlayer-prepare").start();
    }

    public void start() {
        if (mReleased) {
            return;
        }
        if (!mPrepared) {
            mPlayWhenPrepared = true;
        } else if (!mPlaying) {
            if (!mLive && mDurationMs > 0 && mPositionMs >= mDurationMs) {
                mPositionMs = 0;
            }
            runClock();
        }
    }

    public void pause() {
        mPlayWhenPrepared = false;
        if (mPlaying) {
            mPositionMs = getCurrentPosition();
            mPlaying = false;
            mMainHandler.removeCallbacks(mEndOfMedia);
        }
    }

    public void stop() {
        pause();
    }

    public void release() {
        stop();
        mReleased = true;
        mMainHandler.removeCallbacksAndMessages(null);
        mErrorListeners.clear();
        mCompletionListeners.clear();
        mSeekCompleteListeners.clear();
        mInfoListeners.clear();
        mPreparedListeners.clear();
        mTextSampleListeners.clear();
        mDisplay = null;
    }

    /** Moves the clock; rendering restarts after the seek (buffering info around it). */
    public void seekTo(int positionMs) {
        long position = Math.max(0, positionMs);
        if (!mLive && mDurationMs > 0) {
            position = Math.min(position, mDurationMs);
        }
        mPositionMs = position;
        mClockStartMs = SystemClock.uptimeMillis();
        mRendering = false;
        fireInfo(INFO_BUFFERING_START);
        post(new Runnable() {
            @Override
            public void run() {
                for (OnSeekCompleteListener listener : mSeekCompleteListeners) {
                    listener.onSeekComplete(PRMediaPlayer.this);
                }
                fireInfo(INFO_BUFFERING_END);
                if (mPlaying && !mRendering) {
                    mRendering = true;
                    fireInfo(INFO_RENDERING_START);
                }
            }
        });
        scheduleEnd();
    }

    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPositionMs;
        }
        long position = mPositionMs + SystemClock.uptimeMillis() - mClockStartMs;
        return !mLive && mDurationMs > 0 ? Math.min(position, mDurationMs) : position;
    }

    public long getDuration() {
        return mDurationMs;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Null until prepared. */
    public MediaDescription getMediaDescription() {
        return mDescription;
    }

    /** Applies each stream's should-be-selected flag; a newly selected text stream hands over its cues. */
    public void updateMediaSelection(MediaDescription description) {
        for (int i = 0; i < description.getStreamCount(); i++) {
            final MediaStream stream = description.getStreamAt(i);
            boolean wasSelected = stream.isCurrentlySelected();
            stream.setCurrentlySelected(stream.getShouldBeSelected());
            if (!wasSelected && stream.isCurrentlySelected() && stream.getMediaInfo().getType() == MediaInfo.MediaType.TEXT) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (int c = 0; c < stream.mCueTimes.size(); c++) {
                            for (OnTextSampleListener listener : mTextSampleListeners) {
                                listener.onTextSample(PRMediaPlayer.this, stream, stream.mCueTimes.get(c)[0],
                                        stream.mCueTimes.get(c)[1], stream.mCueTexts.get(c));
                            }
                        }
                    }
                });
            }
        }
    }

    /*------------------------------ playback clock ------------------------------*/

    private void runClock() {
        mPlaying = true;
        mClockStartMs = SystemClock.uptimeMillis();
        scheduleEnd();
        if (!mRendering) {
            mRendering = true;
            fireInfo(INFO_RENDERING_START);
        }
    }

    private void scheduleEnd() {
        mMainHandler.removeCallbacks(mEndOfMedia);
        if (mPlaying && !mLive && mDurationMs > 0) {
            mMainHandler.postDelayed(mEndOfMedia, mDurationMs - getCurrentPosition());
        }
    }

    private void post(Runnable runnable) {
        if (!mReleased) {
            mMainHandler.post(runnable);
        }
    }

    private void fireInfo(final int what) {
        post(new Runnable() {
            @Override
            public void run() {
                for (OnInfoListener listener : mInfoListeners) {
                    listener.onInfo(PRMediaPlayer.this, what, 0);
                }
            }
        });
    }

    private void fireError(final int extra) {
        post(new Runnable() {
            @Override
            public void run() {
                mPlayWhenPrepared = false;
                for (OnErrorListener listener : mErrorListeners) {
                    listener.onError(PRMediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
                }
            }
        });
    }

    /*------------------------------ loading (background) ------------------------------*/

    private static class Manifest {
        final List<MediaStream> streams = new ArrayList<MediaStream>();
        long durationMs;
        boolean live;
        String protectionHeader;
    }

    private void load(String url, SimpleLicenseAcquisitionPlugin plugin) {
        final Manifest manifest;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(read(url))).getDocumentElement();
            if ("SmoothStreamingMedia".equals(root.getLocalName())) {
                manifest = readSmoothStreaming(root);
            } else if ("MPD".equals(root.getLocalName())) {
                manifest = readDash(root);
            } else {
                throw new IOException("Unknown manifest " + root.getLocalName());
            }
        } catch (Exception e) {
            fireError(E_FAIL);
            return;
        }

        if (manifest.protectionHeader != null) {
            int status;
            try {
                String header = rightsManagementHeader(manifest.protectionHeader);
                byte[] answer = plugin.doLicenseRequest(challenge(header, plugin.getChallengeCustomData()),
                        textBetween(header, "LA_URL"));
                status = licenceStatus(new String(answer, StandardCharsets.UTF_8));
            } catch (Exception e) {
                status = E_FAIL;
            }
            if (status != 0) {
                fireError(status);
                return;
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                mDescription = new MediaDescription(manifest.streams);
                mDurationMs = manifest.durationMs;
                mLive = manifest.live;
                mPrepared = true;
                for (OnPreparedListener listener : mPreparedListeners) {
                    listener.onPrepared(PRMediaPlayer.this);
                }
                fireInfo(INFO_BUFFERING_END);
                if (mPlayWhenPrepared) {
                    runClock();
                }
            }
        });
    }

    private static byte[] read(String url) throws IOException {
        InputStream in;
        if (url.startsWith("file:")) {
            String path = url.substring(5);
            in = new FileInputStream(path.startsWith("//") ? path.substring(2) : path);
        } else {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static MediaInfo.MediaType typeOf(String type) {
        type = type.toLowerCase();
        if (type.startsWith("video")) {
            return MediaInfo.MediaType.VIDEO;
        } else if (type.startsWith("audio")) {
            return MediaInfo.MediaType.AUDIO;
        } else if (type.startsWith("text") || type.contains("ttml") || type.contains("vtt")) {
            return MediaInfo.MediaType.TEXT;
        }
        return null;
    }

    /** The first stream of each of video and audio starts selected, text starts off. */
    private static void addStream(Manifest manifest, String name, MediaInfo.MediaType type) {
        boolean selected = type != MediaInfo.MediaType.TEXT;
        for (MediaStream stream : manifest.streams) {
            if (stream.getMediaInfo().getType() == type) {
                selected = false;
            }
        }
        manifest.streams.add(new MediaStream(name, type, selected));
    }

    private static List<Element> elements(Element parent, String localName) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    private static long attrLong(Element element, String name, long fallback) {
        String value = element.getAttribute(name);
        return value.isEmpty() ? fallback : Long.parseLong(value.trim());
    }

    /** Stream indexes give the streams; a text stream's c chunks hold its cues (t, d in the time scale). */
    private static Manifest readSmoothStreaming(Element root) {
        Manifest manifest = new Manifest();
        long timeScale = attrLong(root, "TimeScale", 10000000L);
        manifest.durationMs = (long) (attrLong(root, "Duration", 0) * 1000.0 / timeScale);
        manifest.live = "true".equalsIgnoreCase(root.getAttribute("IsLive"));
        for (Element index : elements(root, "StreamIndex")) {
            MediaInfo.MediaType type = typeOf(index.getAttribute("Type"));
            if (type == null) {
                continue;
            }
            String name = index.getAttribute("Name");
            addStream(manifest, name.isEmpty() ? index.getAttribute("Type") : name, type);
            if (type == MediaInfo.MediaType.TEXT) {
                MediaStream stream = manifest.streams.get(manifest.streams.size() - 1);
                long next = 0;
                for (Element chunk : elements(index, "c")) {
                    long t = attrLong(chunk, "t", next);
                    long d = attrLong(chunk, "d", 0);
                    stream.mCueTimes.add(new long[]{(long) (t * 1000.0 / timeScale), (long) (d * 1000.0 / timeScale)});
                    stream.mCueTexts.add(chunk.getTextContent().trim());
                    next = t + d;
                }
            }
        }
        for (Element header : elements(root, "ProtectionHeader")) {
            if (header.getAttribute("SystemID").toLowerCase().contains(PLAYREADY_SYSTEM_ID)) {
                manifest.protectionHeader = header.getTextContent().trim();
            }
        }
        return manifest;
    }

    /** Adaptation sets give the streams (content type or mime type; id, else type and language). */
    private static Manifest readDash(Element root) {
        Manifest manifest = new Manifest();
        manifest.live = "dynamic".equals(root.getAttribute("type"));
        Matcher m = Pattern.compile("PT(?:([\\d.]+)H)?(?:([\\d.]+)M)?(?:([\\d.]+)S)?")
                .matcher(root.getAttribute("mediaPresentationDuration"));
        if (m.matches()) {
            double seconds = 0;
            for (int g = 1; g <= 3; g++) {
                if (m.group(g) != null) {
                    seconds += Double.parseDouble(m.group(g)) * (g == 1 ? 3600 : g == 2 ? 60 : 1);
                }
            }
            manifest.durationMs = (long) (seconds * 1000);
        }
        for (Element set : elements(root, "AdaptationSet")) {
            List<Element> representations = elements(set, "Representation");
            String kind = set.getAttribute("contentType");
            if (kind.isEmpty()) {
                kind = set.getAttribute("mimeType");
            }
            if (kind.isEmpty() && !representations.isEmpty()) {
                kind = representations.get(0).getAttribute("mimeType");
            }
            MediaInfo.MediaType type = typeOf(kind);
            if (type == null) {
                continue;
            }
            String name = set.getAttribute("id");
            if (name.isEmpty() && !representations.isEmpty()) {
                name = representations.get(0).getAttribute("id");
            }
            if (name.isEmpty()) {
                name = type.name().toLowerCase() + (set.getAttribute("lang").isEmpty() ? "" : "_" + set.getAttribute("lang"));
            }
            addStream(manifest, name, type);
        }
        for (Element protection : elements(root, "ContentProtection")) {
            if (protection.getAttribute("schemeIdUri").toLowerCase().contains(PLAYREADY_SYSTEM_ID)) {
                for (Element pro : elements(protection, "pro")) {
                    manifest.protectionHeader = pro.getTextContent().trim();
                }
            }
        }
        return manifest;
    }

    /** The rights management header (record type 1, UTF-16LE) of a base64 PlayReady object. */
    private static String rightsManagementHeader(String playReadyObject) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(playReadyObject, Base64.DEFAULT)).order(ByteOrder.LITTLE_ENDIAN);
        buffer.getInt();
        int records = buffer.getShort();
        for (int i = 0; i < records; i++) {
            int type = buffer.getShort();
            byte[] value = new byte[buffer.getShort() & 0xffff];
            buffer.get(value);
            if (type == 1) {
                return new String(value, StandardCharsets.UTF_16LE);
            }
        }
        throw new IOException("No rights management header");
    }

    private static String textBetween(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : null;
    }

    /** The SOAP AcquireLicense challenge: the content header and the plugin's custom data. */
    private static byte[] challenge(String header, String customData) {
        String data = customData == null ? "" : "<CustomData>" + customData.replace("&", "&amp;")
                .replace("<", "&lt;").replace(">", "&gt;") + "</CustomData>";
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<AcquireLicense xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><challenge>"
                + "<Challenge xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols/messages\">"
                + "<LA xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\" Id=\"SignedData\">"
                + "<Version>1</Version><ContentHeader>" + header + "</ContentHeader>" + data
                + "</LA></Challenge></challenge></AcquireLicense></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** 0 for an answer carrying a licence; a SOAP fault gives its StatusCode (hex, with or without 0x). */
    private static int licenceStatus(String answer) {
        if (Pattern.compile("<(\\w+:)?Fault[\\s>]").matcher(answer).find()) {
            Matcher m = Pattern.compile("<StatusCode>\\s*(?:0[xX])?([0-9A-Fa-f]{1,8})\\s*</StatusCode>").matcher(answer);
            return m.find() ? (int) Long.parseLong(m.group(1), 16) : E_FAIL;
        }
        return answer.contains("<License") ? 0 : E_FAIL;
    }
}
