// Stand-in for the PlayReady SDK v1 PRMediaPlayer: reads a Smooth Streaming manifest, acquires its
// licence and keeps a playback clock and stream selection (no decoding or drawing).
package com.microsoft.playready;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.SurfaceHolder;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Position, completion and the rendering-start event follow a timer started by start(), not any
 * decoded media, unlike the SDK player.
 */
public class PRMediaPlayer {

    private static final String TAG = "PRMediaPlayer";

    private static final int MEDIA_ERROR_UNKNOWN = 1;
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;
    private static final int MEDIA_INFO_VIDEO_RENDERING_START = 900;

    private static final int E_FAIL = 0x80004005;
    private static final int E_INVALIDARG = 0x80070057;

    private static final Pattern FAULT = Pattern.compile("<(\\w+:)?Fault[\\s>]");
    private static final Pattern STATUS_CODE =
            Pattern.compile("<(?:\\w+:)?StatusCode>\\s*(?:0[xX])?([0-9a-fA-F]{1,8})\\s*<");

    public interface OnErrorListener {
        boolean onError(PRMediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(PRMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PRMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PRMediaPlayer mp);
    }

    /** Gets the chunks of a selected text stream: start and duration in ms, the chunk's bytes. */
    public interface OnTextSampleListener {
        void onTextSample(PRMediaPlayer mp, MediaStream stream, long startMs, long durationMs, byte[] data);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnErrorListener> mErrorListeners = new ArrayList<OnErrorListener>();
    private final List<OnInfoListener> mInfoListeners = new ArrayList<OnInfoListener>();
    private final List<OnCompletionListener> mCompletionListeners = new ArrayList<OnCompletionListener>();
    private final List<OnSeekCompleteListener> mSeekCompleteListeners = new ArrayList<OnSeekCompleteListener>();
    private final List<OnTextSampleListener> mTextSampleListeners = new ArrayList<OnTextSampleListener>();

    private SimpleLicenseAcquisitionPlugin mPlugin = new SimpleLicenseAcquisitionPlugin();
    private SurfaceHolder mDisplay;
    private URL mUrl;
    /** Bumped by setDataSource and release, so results of an older load are dropped. */
    private int mGeneration;

    private List<MediaStream> mStreams;
    private long mTimeScale;
    private long mDurationMs;
    private boolean mPrepared;
    private boolean mStartRequested;
    private boolean mPlaying;
    private boolean mRenderingStarted;
    private long mPositionMs;
    private long mClockStartMs;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            mPositionMs = mDurationMs;
            mPlaying = false;
            for (OnCompletionListener l : new ArrayList<OnCompletionListener>(mCompletionListeners)) {
                l.onCompletion(PRMediaPlayer.this);
            }
        }
    };

    PRMediaPlayer(Context context) {
    }

    public void setLicenseAcquisitionPlugin(SimpleLicenseAcquisitionPlugin plugin) {
        mPlugin = plugin;
    }

    public void addOnErrorListener(OnErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addOnInfoListener(OnInfoListener listener) {
        mInfoListeners.add(listener);
    }

    public void addOnCompletionListener(OnCompletionListener listener) {
        mCompletionListeners.add(listener);
    }

    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListeners.add(listener);
    }

    public void addOnTextSampleListener(OnTextSampleListener listener) {
        mTextSampleListeners.add(listener);
    }

    public void removeOnTextSampleListener(OnTextSampleListener listener) {
        mTextSampleListeners.remove(listener);
    }

    public void setDisplay(SurfaceHolder holder) {
        mDisplay = holder;
    }

    public void setDataSource(String url) throws DrmException {
        try {
            mUrl = new URL(url);
        } catch (MalformedURLException e) {
            throw new DrmException("Invalid data source '" + url + "'", E_INVALIDARG);
        }
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        mStreams = null;
        mDurationMs = 0;
        mPrepared = false;
        mStartRequested = false;
        mPlaying = false;
        mRenderingStarted = false;
        mPositionMs = 0;
    }

    /** Loads the manifest and the licence on a background thread; results come on the main looper. */
    public void prepare() {
        final int generation = mGeneration;
        final URL url = mUrl;
        final SimpleLicenseAcquisitionPlugin plugin = mPlugin;
        info(MEDIA_INFO_BUFFERING_START);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error;
                try {
                    final Manifest manifest = readManifest(url);
                    if (manifest.protectionHeader != null) {
                        error = acquireLicense(plugin, manifest.protectionHeader);
                    } else {
                        error = 0;
                    }
                    if (error == 0) {
                        post(generation, new Runnable() {
                            @Override
                            public void run() {
                                onPrepared(manifest);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "prepare failed: " + e);
                    error = E_FAIL;
                }
                final int extra = error;
                post(generation, new Runnable() {
                    @Override
                    public void run() {
                        for (OnErrorListener l : new ArrayList<OnErrorListener>(mErrorListeners)) {
                            l.onError(PRMediaPlayer.this, MEDIA_ERROR_UNKNOWN, extra);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    public void start() {
        if (!mPrepared) {
            mStartRequested = true;
            return;
        }
        if (!mPlaying) {
            mPlaying = true;
            mClockStartMs = SystemClock.uptimeMillis();
            scheduleCompletion();
            if (!mRenderingStarted) {
                mRenderingStarted = true;
                info(MEDIA_INFO_VIDEO_RENDERING_START);
            }
        }
    }

    public void pause() {
        mStartRequested = false;
        if (mPlaying) {
            mPositionMs = getCurrentPosition();
            mPlaying = false;
            mHandler.removeCallbacks(mCompletion);
        }
    }

    public void stop() {
        pause();
    }

    public void release() {
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        mPlaying = false;
        mStartRequested = false;
        mErrorListeners.clear();
        mInfoListeners.clear();
        mCompletionListeners.clear();
        mSeekCompleteListeners.clear();
        mTextSampleListeners.clear();
        mDisplay = null;
    }

    /** Moves the clock to the position (ms), buffering there before the seek completes. */
    public void seekTo(int positionMs) {
        long position = Math.max(0, positionMs);
        if (mDurationMs > 0) {
            position = Math.min(position, mDurationMs);
        }
        mPositionMs = position;
        mClockStartMs = SystemClock.uptimeMillis();
        scheduleCompletion();
        info(MEDIA_INFO_BUFFERING_START);
        final int generation = mGeneration;
        post(generation, new Runnable() {
            @Override
            public void run() {
                notifyInfo(MEDIA_INFO_BUFFERING_END);
                for (OnSeekCompleteListener l : new ArrayList<OnSeekCompleteListener>(mSeekCompleteListeners)) {
                    l.onSeekComplete(PRMediaPlayer.this);
                }
            }
        });
    }

    public long getCurrentPosition() {
        if (!mPlaying) {
            return mPositionMs;
        }
        long position = mPositionMs + SystemClock.uptimeMillis() - mClockStartMs;
        return mDurationMs > 0 ? Math.min(position, mDurationMs) : position;
    }

    public long getDuration() {
        return mDurationMs;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Null until the manifest is read. */
    public MediaDescription getMediaDescription() {
        return mStreams == null ? null : new MediaDescription(mStreams);
    }

    /** Applies the streams' marks; a text stream that becomes selected has its chunks fetched. */
    public void updateMediaSelection(MediaDescription description) {
        StringBuilder selected = new StringBuilder();
        for (int i = 0; i < description.getStreamCount(); i++) {
            MediaStream stream = description.getStreamAt(i);
            boolean wasSelected = stream.mSelected;
            stream.mSelected = stream.mShouldBeSelected;
            if (stream.mSelected) {
                selected.append(' ').append(stream.getName());
                if (!wasSelected && stream.getMediaInfo().getType() == MediaInfo.MediaType.TEXT) {
                    fetchTextChunks(stream);
                }
            }
        }
        Log.i(TAG, "selected streams:" + selected);
    }

    //region internals

    private void onPrepared(Manifest manifest) {
        mStreams = manifest.streams;
        mTimeScale = manifest.timeScale;
        mDurationMs = manifest.durationMs;
        mPrepared = true;
        if (mStartRequested) {
            mPlaying = true;
            mClockStartMs = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        // Buffering ends, then rendering starts when playback was asked for.
        notifyInfo(MEDIA_INFO_BUFFERING_END);
        if (mPlaying) {
            mRenderingStarted = true;
            notifyInfo(MEDIA_INFO_VIDEO_RENDERING_START);
        }
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mCompletion);
        if (mPlaying && mDurationMs > 0) {
            mHandler.postDelayed(mCompletion, mDurationMs - getCurrentPosition());
        }
    }

    private void info(final int what) {
        post(mGeneration, new Runnable() {
            @Override
            public void run() {
                notifyInfo(what);
            }
        });
    }

    private void notifyInfo(int what) {
        for (OnInfoListener l : new ArrayList<OnInfoListener>(mInfoListeners)) {
            l.onInfo(this, what, 0);
        }
    }

    private void post(final int generation, final Runnable task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration) {
                    task.run();
                }
            }
        });
    }

    private void fetchTextChunks(final MediaStream stream) {
        final int generation = mGeneration;
        final URL base = mUrl;
        final long timeScale = mTimeScale;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (long[] chunk : stream.mChunks) {
                    final long startMs = chunk[0] * 1000 / timeScale;
                    final long durationMs = chunk[1] * 1000 / timeScale;
                    String path = stream.mUrlTemplate
                            .replace("{bitrate}", Long.toString(stream.mBitrate))
                            .replace("{start time}", Long.toString(chunk[0]));
                    final byte[] data;
                    try {
                        data = SimpleLicenseAcquisitionPlugin.readAll(new URL(base, path).openStream());
                    } catch (Exception e) {
                        Log.w(TAG, "text chunk " + path + " failed: " + e);
                        continue;
                    }
                    post(generation, new Runnable() {
                        @Override
                        public void run() {
                            if (!stream.mSelected) {
                                return;
                            }
                            for (OnTextSampleListener l : new ArrayList<OnTextSampleListener>(mTextSampleListeners)) {
                                l.onTextSample(PRMediaPlayer.this, stream, startMs, durationMs, data);
                            }
                        }
                    });
                }
            }
        }, TAG + "-text").start();
    }

    private static class Manifest {
        long timeScale = 10000000L;
        long durationMs;
        List<MediaStream> streams = new ArrayList<MediaStream>();
        String protectionHeader;
    }

    private static Manifest readManifest(URL url) throws Exception {
        Manifest manifest = new Manifest();
        InputStream in = url.openStream();
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(in, null);
            MediaStream stream = null;
            long nextStart = 0;
            long duration = 0;
            boolean firstVideo = true;
            boolean firstAudio = true;
            for (int event = xpp.next(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xpp.getName();
                if (name.equals("SmoothStreamingMedia")) {
                    String timeScale = xpp.getAttributeValue(null, "TimeScale");
                    if (timeScale != null) {
                        manifest.timeScale = Long.parseLong(timeScale);
                    }
                    String value = xpp.getAttributeValue(null, "Duration");
                    duration = value == null ? 0 : Long.parseLong(value);
                } else if (name.equals("StreamIndex")) {
                    String type = xpp.getAttributeValue(null, "Type");
                    MediaInfo.MediaType mediaType = "video".equalsIgnoreCase(type) ? MediaInfo.MediaType.VIDEO
                            : "audio".equalsIgnoreCase(type) ? MediaInfo.MediaType.AUDIO : MediaInfo.MediaType.TEXT;
                    String streamName = xpp.getAttributeValue(null, "Name");
                    if (streamName == null) {
                        streamName = xpp.getAttributeValue(null, "Language");
                    }
                    if (streamName == null) {
                        streamName = type;
                    }
                    stream = new MediaStream(streamName, new MediaInfo(mediaType),
                            xpp.getAttributeValue(null, "Url"));
                    // The first video and the first audio stream play by default.
                    if ((mediaType == MediaInfo.MediaType.VIDEO && firstVideo)
                            || (mediaType == MediaInfo.MediaType.AUDIO && firstAudio)) {
                        stream.mSelected = true;
                        stream.mShouldBeSelected = true;
                    }
                    firstVideo &= mediaType != MediaInfo.MediaType.VIDEO;
                    firstAudio &= mediaType != MediaInfo.MediaType.AUDIO;
                    manifest.streams.add(stream);
                    nextStart = 0;
                } else if (name.equals("QualityLevel") && stream != null && stream.mBitrate == 0) {
                    String bitrate = xpp.getAttributeValue(null, "Bitrate");
                    stream.mBitrate = bitrate == null ? 0 : Long.parseLong(bitrate);
                } else if (name.equals("c") && stream != null) {
                    String t = xpp.getAttributeValue(null, "t");
                    String d = xpp.getAttributeValue(null, "d");
                    long start = t == null ? nextStart : Long.parseLong(t);
                    long length = d == null ? 0 : Long.parseLong(d);
                    stream.mChunks.add(new long[]{start, length});
                    nextStart = start + length;
                } else if (name.equals("ProtectionHeader")) {
                    manifest.protectionHeader = xpp.nextText().trim();
                }
            }
            manifest.durationMs = duration * 1000 / manifest.timeScale;
        } finally {
            in.close();
        }
        return manifest;
    }

    /**
     * Sends the challenge (content header and the plugin's custom data) through the plugin.
     * Returns 0 when a licence came back, else the StatusCode of the SOAP fault.
     */
    private static int acquireLicense(SimpleLicenseAcquisitionPlugin plugin, String protectionHeader) throws Exception {
        String header = new String(Base64.decode(protectionHeader, Base64.DEFAULT), StandardCharsets.UTF_16LE);
        String contentHeader = between(header, "<WRMHEADER", "</WRMHEADER>");
        String laUrl = between(header, "<LA_URL>", "</LA_URL>");
        if (laUrl != null) {
            laUrl = laUrl.substring("<LA_URL>".length(), laUrl.length() - "</LA_URL>".length());
        }
        String customData = plugin.getChallengeCustomData();
        // Unlike the SDK, whose challenge is built and signed by the PlayReady client, this one
        // carries only the content header and custom data, with no client certificate or
        // signature.
        String challenge = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<AcquireLicense xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><challenge>"
                + "<Challenge xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols/messages\"><LA>"
                + "<ContentHeader>" + (contentHeader == null ? "" : contentHeader) + "</ContentHeader>"
                + (customData == null ? "" : "<CustomData>" + escape(customData) + "</CustomData>")
                + "</LA></Challenge></challenge></AcquireLicense></soap:Body></soap:Envelope>";
        byte[] answer = plugin.doLicenseRequest(challenge.getBytes(StandardCharsets.UTF_8), laUrl);
        String response = new String(answer, StandardCharsets.UTF_8);
        // Any answer without a SOAP fault counts as success; unlike the SDK, the licence in it is
        // neither checked nor stored.
        if (!FAULT.matcher(response).find()) {
            return 0;
        }
        Matcher status = STATUS_CODE.matcher(response);
        return status.find() ? (int) Long.parseLong(status.group(1), 16) : E_FAIL;
    }

    private static String between(String text, String from, String to) {
        int start = text.indexOf(from);
        int end = start < 0 ? -1 : text.indexOf(to, start);
        return end < 0 ? null : text.substring(start, end + to.length());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    //endregion
}
