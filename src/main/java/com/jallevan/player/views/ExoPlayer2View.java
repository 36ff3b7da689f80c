/*
 * Plays DASH video with Widevine DRM through ExoPlayer inside a Corona activity, drawing its own
 * top and bottom bars over a SimpleExoPlayerView whose controller is disabled. play parses a JSON
 * info string and calls initializePlayer, which builds the player and DRM session and merges the
 * stream with side-loaded WebVTT subtitles; the STATE_READY callback then runs initVideo and
 * starts the per-second progress timer. Several Handlers run timed tasks that share the view's
 * state fields, and user and lifecycle actions reach Lua through sendEvent with data from
 * createCapData. releasePlayer saves play state and position, which later rebuilds resume from.
 */
package com.jallevan.player.views;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welteno.android.app.iti.R;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.CommonUtil;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.helpers.OnSwipeTouchListener;
import com.jallevan.helpers.TouchDelegateComposite;
import com.jallevan.luafunctions.CoronaApplication;
import com.jallevan.luafunctions.CoronaUtils;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ErrorParser;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.demo.EventLogger;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.DebugTextViewHelper;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ExoPlayer2View extends FrameLayout
        implements View.OnClickListener, Player.EventListener, PlaybackControlView.VisibilityListener, SeekBar.OnSeekBarChangeListener, ICallInterface{
    private static final String TAG = "ExoPlayer2View";
    private static final String APPPLICATION_NAME = "ExoPlayer2";
    /**
     * Delay in milliseconds before hideBarsIfNoTouch slides the bars away; every new call to it
     * restarts this delay.
     */
    private static final int HIDE_BARS_TIME = 3000;

    private Context mContext;
    /**
     * Drives mUpdateTimerTask only, so clearing all its messages stops the per-second progress
     * updates and playing/pause events.
     */
    private Handler mHandler;
    /**
     * Runs mCapTimerTask; createCapTimer clears it before posting, so at most one cap timer is
     * pending.
     */
    private Handler mCapHandler;
    /**
     * Holds only the auto-hide runnable from hideBarsIfNoTouch, so clearing it cancels a pending
     * hide without touching other timers.
     */
    private Handler mBarsHandler;
    /**
     * Runs mInActivityTimerTask, which counts seconds toward the inactivity dialog.
     */
    private Handler mInActivityHandler;
    /**
     * Runs the single delayed Miracast check scheduled on each ready state.
     */
    private Handler mMiracastHandler;
    /**
     * Runs mBlackoutTimerTask, which mutes or unmutes music audio after a blackout change.
     */
    private Handler mBlackoutHandler;

    private String mUrl;
    private String mCustomData;
    private String mLicenceUrl;

    private JSONObject mJSONParams;

    /**
     * Seconds before the inactivity dialog appears; zero turns the dialog off while the timer
     * keeps ticking.
     */
    private int mInActivitySeconds;
    /**
     * Start position in milliseconds for on-demand content, taken from the info JSON's seek value
     * in seconds.
     */
    private long mSeekPosition;
    /**
     * True while the user drags the seek bar; the auto-hide and settings-close paths leave the
     * bars up while it is set.
     */
    private boolean mIsProgressTouched;

    /**
     * Set when an audio URL switch restarts a paused player, so the next STATE_READY only resends
     * the ready cap instead of running the full initVideo setup.
     */
    private boolean restartedDuringPause = false;

    /**
     * Row of debug buttons: track-type buttons followed by the retry button, rebuilt by
     * updateButtonVisibilities.
     */
    private LinearLayout debugRootView;

    /**
     * True while a bar slide runs; the settings button ignores clicks meanwhile.
     */
    private boolean areBarsAnimating = false;
    /**
     * Set on the first full initVideo only; besides guarding the settings-button touch expansion
     * it also limits the initial seek and the default audio choice to the view's first load.
     */
    private boolean hasExpandTouchForSettingsButton = false;

    // ages
    private ImageView mAgeRatingImageView;

    // Blackout
    private ImageView mBlackoutImageView;
    /**
     * Read by mBlackoutTimerTask when it runs, not when it is posted.
     */
    private boolean mIsBlackout;

    // DRM renewal
    private int mAttemptRenewDrmCounter;
    /**
     * Maximum number of DRM-renewal rebuilds; mAttemptRenewDrmCounter counts up to it in
     * onPlayerError.
     */
    private static final int ATTEMPT_RENEW_DRM_COUNTER = 3;

    // subtitles
    private String mSubtitlesUrlPrefix;
    /**
     * Pairs of (language, subtitle URL): first labels the text format, second is loaded as a
     * WebVTT source in initializePlayer.
     */
    private ArrayList<Pair<String, String>> mSideLoadedSubtitles = new ArrayList<>();

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private TrackSelectionHelper trackSelectionHelper;
    private ExoTrackSelectionHelper exoTrackSelectionHelper;
    /**
     * Set after an audio URL switch so the next STATE_READY reapplies the stored caption and
     * quality choices to the new player.
     */
    private boolean shouldSetTracksAfterAudioChange;
    private DebugTextViewHelper debugViewHelper;
    /**
     * Last TrackGroupArray handled by onTracksChanged, compared by reference to spot a new track
     * list.
     */
    private TrackGroupArray lastSeenTrackGroupArray;

    /**
     * Set by onPlayerError and cleared once initializePlayer prepares again; decides retry-button
     * visibility and whether seeks update the resume point.
     */
    private boolean inErrorState;

    private DataSource.Factory mediaDataSourceFactory;
    private Handler mainHandler;

    private EventLogger eventLogger;

    /**
     * Play-when-ready value applied to a new player; releasePlayer copies the old player's value
     * here so a rebuilt player keeps its paused or playing state.
     */
    private boolean shouldAutoPlay;
    /**
     * When set, the Widevine MediaDrm is given security level L3 before it is handed to the
     * session manager.
     */
    private boolean forceSecurityL3;
    /**
     * Window and position to resume from; C.INDEX_UNSET in resumeWindow means start at the default
     * position.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * URL chosen by an audio switch; play uses it instead of the passed URL once it is non-empty.
     */
    private String audioUrlOverride;

    //////////////////// New ExoPlayerView ////////////////
    private SimpleExoPlayerView simpleExoPlayerView;
    /**
     * Shown only in the error state; a click rebuilds through initializePlayer using the saved
     * resume point.
     */
    private Button retryButton;
    private TextView debugTextView;

    /**
     * First child of the player's content frame, kept black until the first ready state and
     * whenever playback stops, so no stale frame shows.
     */
    private SurfaceView mSurfaceView;
    private ProgressBar mSpinner;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private FrameLayout mBottomBarContainer;
    private TextView mCurrentTimeTextView;
    private View mSeparator;
    private TextView mDurationTextView;
    private SeekBar mProgressBar;

    private RelativeLayout mTopBar;
    private ImageView mBackButton;
    private TextView mTitle;
    private ImageButton mSettingsButton;

    /**
     * Audio index whose URL is currently playing; onAudioSelected compares against it to skip
     * reloading the same URL.
     */
    private int selectedAudioUrlIndex = 0;

    /**
     * Starts true and keeps its last value when the info JSON lacks isLive; live content hides the
     * time labels, seek bar and play/pause fades.
     */
    private boolean mIsLive = true;
    /**
     * Whether the bars are in the shown position; toggleControlsVisibility flips it as soon as the
     * slide starts.
     */
    private boolean mIsTopBarShowed = true;

    private AudioManager mAudioManager;
    /**
     * Collects the enlarged touch areas of the top bar's buttons, installed on the top bar by
     * expandTouch.
     */
    private TouchDelegateComposite touchDelegateComposite;

    /**
     * capStatus values written into the cap JSON before each reported event.
     */
    private static final String CAP_STATUS_STOP = "Stop";
    private static final String CAP_STATUS_PAUSE = "Pause";
    private static final String CAP_STATUS_PLAY = "Play";

    /**
     * Shared by all instances; passed to chunk data sources so adaptive track selection estimates
     * bandwidth from their transfers.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        // Installed as the process-wide CookieHandler so HTTP requests keep cookies, accepting
        // them only from the server that set them.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Builds the view tree and listeners but no player; play must be called to load content.
     */
    public ExoPlayer2View(final Context context, boolean forceSecurityL3) {
        super(context);

        this.forceSecurityL3 = forceSecurityL3;

        LayoutInflater inflater = (LayoutInflater)   context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Attaches the layout to this FrameLayout, so the findViewById calls below search it.
        View v = inflater.inflate(R.layout.view_exo_player2, this, true);

        mContext = context;
        shouldAutoPlay = true;
        // Start with no resume point so the first prepare begins at the default position.
        clearResumePosition();
        // Data source for chunks and subtitles; it reports transfers to the shared bandwidth
        // meter.
        mediaDataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();

        // A second view finds the same static manager already installed and leaves it in place.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        //retry_button
        debugRootView = findViewById(R.id.controls_root);
        debugTextView =  findViewById(R.id.debug_text_view);
        retryButton =  findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        // exo play view
        simpleExoPlayerView = v.findViewById(R.id.player_view);
        simpleExoPlayerView.setControllerVisibilityListener(this);
        // The built-in controller stays off; the top and bottom bars in the layout take its role.
        simpleExoPlayerView.setUseController(false);
        simpleExoPlayerView.requestFocus();

        FrameLayout content = simpleExoPlayerView.findViewById(R.id.exo_content_frame);

        // The cast relies on the content frame's first child being the SurfaceView the player
        // renders to.
        mSurfaceView = (SurfaceView) content.getChildAt(0);
        mSurfaceView.setBackgroundColor(Color.BLACK);
        // Places the surface above other surfaces but behind this window's views, so the bars and
        // images drawn over it stay visible.
        mSurfaceView.setZOrderMediaOverlay(true);

        mSpinner = simpleExoPlayerView.findViewById(R.id.progressBar1);

        mPlayButton = simpleExoPlayerView.findViewById(R.id.playButton);
        mPauseButton = simpleExoPlayerView.findViewById(R.id.pauseButton);

        mAgeRatingImageView = simpleExoPlayerView.findViewById(R.id.ageratingImageView);
        mBlackoutImageView = v.findViewById(R.id.blackoutImageView);

        mBottomBarContainer = v.findViewById(R.id.bottomBarContainer);
        View bottomBar = mBottomBarContainer.findViewById(R.id.bottomBar);

        mCurrentTimeTextView = bottomBar.findViewById(R.id.currentTime);
        mSeparator = bottomBar.findViewById(R.id.separator);
        mDurationTextView = bottomBar.findViewById(R.id.durationTime);
        mProgressBar = mBottomBarContainer.findViewById(R.id.seekBar);

        mTopBar = v.findViewById(R.id.topBar);
        mBackButton = mTopBar.findViewById(R.id.backButton);
        mTitle = mTopBar.findViewById(R.id.title);
        mSettingsButton = mTopBar.findViewById(R.id.settingButton);

        touchDelegateComposite = new TouchDelegateComposite(mTopBar);

        configureSubtitleView(simpleExoPlayerView.getSubtitleView());

        // Widen the back button's tap area; the settings button gets the same in initVideo.
        expandTouch(mBackButton);

        mBackButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);
        mProgressBar.setOnSeekBarChangeListener(this);

        // Swipes report to Lua with status Stop and show the spinner; a tap toggles the bars and
        // restarts the auto-hide countdown.
        mSurfaceView.setOnTouchListener(new OnSwipeTouchListener(context) {

            @Override
            public void onSwipeLeft() {
                mSpinner.setVisibility(View.VISIBLE);
                mCapStatus = CAP_STATUS_STOP;
                JSONObject capData = createCapData();
                sendEvent("swipe", "left", capData, null);
            }
            @Override
            public void onSwipeRight() {
                mSpinner.setVisibility(View.VISIBLE);
                mCapStatus = CAP_STATUS_STOP;
                JSONObject capData = createCapData();
                sendEvent("swipe", "right", capData, null);
            }
            @Override
            public void onClick() {
                toggleControlsVisibility(500);
                hideBarsIfNoTouch();
            }
        });

        // init handlers
        mHandler = new Handler();
        mCapHandler = new Handler();
        mBarsHandler = new Handler();
        mInActivityHandler = new Handler();
        mMiracastHandler = new Handler();
        mBlackoutHandler = new Handler();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        // Each new view resets the shared selections: index 0 means captions off, the first audio
        // entry and automatic quality, as the on...Selected handlers read them.
        CoronaApplication coronaApplication = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
        coronaApplication.setCaptionSelection(0);
        coronaApplication.setAudioSelection(0);
        coronaApplication.setQualitySelection(0);
    }

    @Override
    public void onClick(View view) {
        // Besides the retry and debug buttons, every click also falls into the switch on the view
        // id below.
        if (view == retryButton) {
            initializePlayer();
        } else if (view.getParent() == debugRootView) {
            // Debug track buttons carry their renderer index as the tag, set in
            // updateButtonVisibilities.
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (mappedTrackInfo != null) {
                trackSelectionHelper.showSelectionDialog(CoronaEnvironment.getCoronaActivity(),
                        ((Button) view).getText(), mappedTrackInfo, (int) view.getTag());
            }
        }
        JSONObject capData;
        switch (view.getId()) {
            // Play and pause swap the two buttons, report the new status and restart the cap timer
            // so its interval counts from this action.
            case R.id.playButton:
                Log.e("button play", "button");
                mPlayButton.setVisibility(View.GONE);
                mPauseButton.setVisibility(View.VISIBLE);
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
                mCapStatus = CAP_STATUS_PLAY;
                capData = createCapData();
                sendEvent("btn_play", "ended", capData, null);
                createCapTimer();
                break;
            case R.id.pauseButton:

                mPauseButton.setVisibility(View.GONE);
                mPlayButton.setVisibility(View.VISIBLE);
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
                mCapStatus = CAP_STATUS_PAUSE;
                capData = createCapData();
                sendEvent("btn_pause", "ended", capData, null);
                createCapTimer();
                break;
            case R.id.backButton:
                // Bars moved by view animations keep their hit area, so the back button still gets
                // taps while hidden; this flag check ignores those.
                if (mIsTopBarShowed) {
                    if (mSurfaceView != null) {
                        mSurfaceView.setBackgroundColor(Color.BLACK);
                    }
                    // Marks the exit as user-initiated, which makes a later suspend skip its own
                    // stop report.
                    mBackButtonClicked = true;
                    mCapStatus = CAP_STATUS_STOP;
                    capData = createCapData();
                    sendEvent("btn_exit", "ended", capData, null);
                }
                break;
            case R.id.settingButton:
                // Cancel the pending auto-hide so the bars stay while the settings overlay is
                // open; onSettingsClosed hides them again. This view is passed as the callback for
                // caption, audio and quality choices.
                if (!areBarsAnimating && mIsTopBarShowed) {
                    mBarsHandler.removeCallbacksAndMessages(null);
                    CaptionAudioView captionAudioView = new CaptionAudioView(mContext, mTitle.getText().toString(), this);
                    addView(captionAudioView);
                }
                break;
            default:
                break;
        }
    }

    ////////////////////////// Player general methods ///////////////////

    private void initializePlayer() {
        // An existing player is reused and only the media source is rebuilt. A new player is
        // created only after releasePlayer.
        boolean needNewPlayer = player == null;
        if (needNewPlayer) {

            AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

            trackSelector = new DefaultTrackSelector(adaptiveTrackSelectionFactory);
            trackSelectionHelper = new TrackSelectionHelper(trackSelector, adaptiveTrackSelectionFactory);

            lastSeenTrackGroupArray = null;

            eventLogger = new EventLogger(trackSelector);

            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;

            if (C.WIDEVINE_UUID != null) {
                // Sent as the single key request property, since buildDrmSessionManagerV18 reads
                // the array as name/value pairs.
                String drmChallengeCustomData = "DrmChallengeCustomData";
                String[] drmSchemeDataStringList = new String[] {drmChallengeCustomData, mCustomData};
                String errorString = null;
                // Framework MediaDrm needs API 18, so older devices get an error message instead
                // of a player.
                if (Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    errorString = "error_drm_not_supported";
                } else {
                    try {
                        drmSessionManager = buildDrmSessionManagerV18(C.WIDEVINE_UUID, mLicenceUrl, drmSchemeDataStringList);
                    } catch (UnsupportedDrmException e) {
                        errorString = "error_drm_unknown";
                        if (e.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                            errorString = "error_drm_unsupported_scheme";
                        }
                    }
                }
                // Without a DRM session manager nothing is built: player stays null and the error
                // string is shown as it is in a toast.
                if (drmSessionManager == null) {
                    showToast(errorString);
                    return;
                }
            }

            int extensionRendererMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext, drmSessionManager, extensionRendererMode);

            // This view gets player callbacks; the event logger also receives metadata and
            // audio/video debug output.
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(this);
            player.addListener(eventLogger);
            player.addMetadataOutput(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);

            exoTrackSelectionHelper = new ExoTrackSelectionHelper(trackSelector, player);
            // The helper reads track info from the info JSON and returns the side-loaded subtitle
            // list, which sizes the media source array below.
            exoTrackSelectionHelper.SetMediaTracksInfo(mJSONParams);
            mSideLoadedSubtitles = exoTrackSelectionHelper.ConfigureSideLoadedSubtitles(mSubtitlesUrlPrefix, mUrl);

            simpleExoPlayerView.setPlayer(player);
            player.setPlayWhenReady(shouldAutoPlay);

            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();
        }

        // An empty extension makes buildMediaSource infer the type from the URL itself.
        String extension = "";
        Uri[] uris = new Uri[] {Uri.parse(mUrl)};

        // Slot 0 holds the manifest source and the subtitles follow; e.g. two subtitle pairs give
        // an array of three, merged into one MergingMediaSource.
        MediaSource[] mediaSources = new MediaSource[uris.length + mSideLoadedSubtitles.size()];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = buildMediaSource(uris[i], extension);
        }
        // One WebVTT source per side-loaded (language, url) pair, after the manifest's tracks.
        for (int i = 0; i < mSideLoadedSubtitles.size(); i++) {
            Pair<String, String> subtitles = mSideLoadedSubtitles.get(i);
            mediaSources[uris.length + i] = new SingleSampleMediaSource(Uri.parse(subtitles.second), mediaDataSourceFactory,
                    Format.createTextSampleFormat("side-vtt-" + subtitles.first, MimeTypes.TEXT_VTT, 0, subtitles.first), C.TIME_UNSET);
        }
        MediaSource mediaSource = (mediaSources.length == 1) ? mediaSources[0]
                : new MergingMediaSource(mediaSources);

        // With a saved position, seek first and prepare without resetting position; otherwise
        // prepare resets to the default start.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        player.prepare(mediaSource, !haveResumePosition, false);
        // Clearing the error flag here hides the retry button in updateButtonVisibilities.
        inErrorState = false;
        updateButtonVisibilities();
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // Maps the URI, or the override extension, to a content type; any type other than DASH
        // throws IllegalStateException.
        int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);

        switch (type) {
            case C.TYPE_DASH:
                // The manifest loads through a factory without the bandwidth meter, while chunks
                // use mediaDataSourceFactory, which has it.
                return new DashMediaSource(uri, buildDataSourceFactory(false),
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory), mainHandler, eventLogger);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private DrmSessionManager<FrameworkMediaCrypto> buildDrmSessionManagerV18(UUID uuid,
                                                                             String licenseUrl, String[] keyRequestPropertiesArray) throws UnsupportedDrmException {
        // License requests go over HTTP without bandwidth metering.
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(false));
        if (keyRequestPropertiesArray != null) {
            // Properties come in name/value pairs; the length-1 bound leaves a trailing unpaired
            // entry unused, e.g. a three-element array sets one property.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        FrameworkMediaDrm mediaDrm = FrameworkMediaDrm.newInstance(uuid);
        if (forceSecurityL3) {
            mediaDrm.setPropertyString("securityLevel", "L3");
        }
        return new DefaultDrmSessionManager<FrameworkMediaCrypto>(uuid, mediaDrm, drmCallback,
                null, mainHandler, eventLogger);
    }

    private void releasePlayer() {
        // Does nothing when no player exists, so a second call changes nothing.
        if (player != null) {
            debugViewHelper.stop();
            debugViewHelper = null;
            // Saved before release so the next player starts playing or paused as this one was.
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            player.release();
            player = null;
            // Nulling the selector and helpers makes the next initializePlayer build all of them
            // again.
            trackSelector = null;
            trackSelectionHelper = null;
            exoTrackSelectionHelper = null;
            eventLogger = null;
        }
    }

    private void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // Negative content positions are clamped to 0, so the saved position is never below zero.
        resumePosition = Math.max(0, player.getContentPosition());
    }

    private void clearResumePosition() {
        // C.INDEX_UNSET is the sentinel initializePlayer checks to choose between resuming and
        // starting at the default position.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // true uses the shared bandwidth meter; false passes null so transfers are not measured.
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        return buildHttpDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    // User controls
    private void updateButtonVisibilities() {
        // Starts from an empty row on each call, so buttons don't pile up across the frequent
        // track and state callbacks.
        debugRootView.removeAllViews();

        retryButton.setVisibility(inErrorState ? View.VISIBLE : View.GONE);
        // The retry button goes in first and each track button is inserted before the last child,
        // so retry stays at the end.
        debugRootView.addView(retryButton);

        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo == null) {
            return;
        }
        // One button per renderer that has track groups and handles audio, video or text; a
        // renderer with no groups or of another type gets none.
        for (int i = 0; i < mappedTrackInfo.length; i++) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                Button button = new Button(CoronaEnvironment.getCoronaActivity());
                int label;
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_AUDIO:
                        label = 1;
                        break;
                    case C.TRACK_TYPE_VIDEO:
                        label = 2;
                        break;
                    case C.TRACK_TYPE_TEXT:
                        label = 3;
                        break;
                    default:
                        continue;
                }
                String type;
                switch (label) {
                    case 1:
                        type = "Audio";
                        break;
                    case 2:
                        type = "Video";
                        break;
                    case 3:
                        type = "Text";
                        break;
                    default:
                        continue;
                }
                button.setText(type);
                // The tag is the renderer index onClick passes to the selection dialog.
                button.setTag(i);
                button.setOnClickListener(this);
                debugRootView.addView(button, debugRootView.getChildCount() - 1);
            }
        }
    }

    private void showControls() {
        debugRootView.setVisibility(View.VISIBLE);
    }

    private void showToast(String message) {
        Context context = CoronaEnvironment.getCoronaActivity().getApplication();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Walks the source exception's cause chain, so a BehindLiveWindowException wrapped at any
        // depth is found; non-source errors return false at once.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    ////////////////// Caption settings /////////////////////

    private void configureSubtitleView(SubtitleView view) {
        // White text with transparent background and window and no edge, so captions appear as
        // plain white text over the video.
        CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                CaptionStyleCompat.EDGE_TYPE_NONE, Color.BLACK, null);
        view.setStyle(style);
    }

    //////////// Touch delegate methods ///////////
    private void expandTouch(final View view) {
        // Posted to the parent so it runs after layout, when the hit rectangle is known.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = TouchDelegateComposite.locateView(view);
                // The rect ends up as the view's hit rectangle in parent coordinates; e.g. a 48 px
                // button at (10,10) gives (10,10,58,58), grown by 30 on each side to
                // (-20,-20,88,88).
                view.getHitRect(rect);

                int delta = 30;
                rect.top -= delta;
                rect.left -= delta;
                rect.right += delta;
                rect.bottom += delta;

                touchDelegateComposite.addDelegate(new TouchDelegate(rect, view));
                // Each call adds to the same composite and reinstalls it on the parent.
                parent.setTouchDelegate(touchDelegateComposite);
            }
        });
    }

    ////////////////  MIRACAST //////////////

    private void detectMiracast() {
        // Only on API 17+: a selected live-video route with a presentation display counts as
        // Miracast and is reported on each check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaRouter mediaRouter = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            MediaRouter.RouteInfo info = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

            if (info != null) {
                Display presentationDisplay = info.getPresentationDisplay();
                if (presentationDisplay != null) {
                    sendEvent("player", "miracast", null, null);
                }
            }
        }
    }

    /**
     * Posted once 1 s after each ready state; it does not repost itself.
     */
    private Runnable mMiracastTimer = new Runnable() {
        @Override
        public void run() {
            detectMiracast();
        }
    };

    //////////// Behaviour methods ////////////

    private void hideBarsIfNoTouch() {
        // Restarts the countdown: earlier pending hides are dropped, so the bars hide 3000 ms
        // after the last call.
        mBarsHandler.removeCallbacksAndMessages(null);
        mBarsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped if the bars are already hidden or the seek bar is being dragged.
                if (mIsTopBarShowed && !mIsProgressTouched) {
                    toggleControlsVisibility(500);
                }
            }
        }, HIDE_BARS_TIME);
    }

    public void slideToBottom(int duration) {

        // On-demand content re-shows the seek bar and settings button, which slideToTop hides
        // after sliding out.
        if (!mIsLive) {
            mProgressBar.setVisibility(VISIBLE);
            mSettingsButton.setVisibility(VISIBLE);
        }
        // Both bars start one bar height off screen and slide back to their layout position;
        // fillAfter keeps them at the end position.
        TranslateAnimation animationTop = new TranslateAnimation(0, 0, -mTopBar.getHeight(), 0);
        TranslateAnimation animationBottom = new TranslateAnimation(0, 0, mBottomBarContainer.getHeight(), 0);

        animationTop.setDuration(duration);
        animationTop.setFillAfter(true);
        animationBottom.setDuration(duration);
        animationBottom.setFillAfter(true);

        mTopBar.startAnimation(animationTop);
        mBottomBarContainer.startAnimation(animationBottom);
        // Only the bottom animation tracks areBarsAnimating; both run for the same duration.
        animationBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                areBarsAnimating = true;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                areBarsAnimating = false;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    public void slideToTop(int duration) {
        // Moves the top bar up by its height and the bottom bar down by its height, out of view.
        TranslateAnimation animationTop = new TranslateAnimation(0, 0, 0, -mTopBar.getHeight());
        TranslateAnimation animationBottom = new TranslateAnimation(0, 0, 0, + mBottomBarContainer.getHeight());

        animationTop.setDuration(duration);
        animationTop.setFillAfter(true);
        animationBottom.setDuration(duration);
        animationBottom.setFillAfter(true);

        mTopBar.startAnimation(animationTop);
        mBottomBarContainer.startAnimation(animationBottom);

        animationBottom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                areBarsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                areBarsAnimating = false;
                // Hidden only after the slide, so they stay visible while moving.
                if (!mIsLive) {
                    mProgressBar.setVisibility(GONE);
                    mSettingsButton.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    private void toggleControlsVisibility(int duration) {
        // Any bar toggle counts as activity, so the inactivity count restarts from zero.
        mInActivityCounter = 0;
        if (!mIsTopBarShowed) {
            slideToBottom(duration);
            // For on-demand content the play or pause button fades with the bars, chosen by
            // whether playback is set to play.
            if (!mIsLive && player != null) {
                if(!player.getPlayWhenReady()) {
                    mPlayButton.animate().setDuration(duration).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Starts fully transparent and visible so the fade to alpha 1 is seen.
                            mPlayButton.setAlpha(0.f);
                            mPlayButton.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {}
                        @Override
                        public void onAnimationCancel(Animator animation) {}
                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                }
                if(player.getPlayWhenReady()) {
                    mPauseButton.animate().setDuration(duration).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mPauseButton.setAlpha(0.f);
                            mPauseButton.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationEnd(Animator animation) {}
                        @Override
                        public void onAnimationCancel(Animator animation) {}
                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
                }
            }
        } else {
            slideToTop(duration);
            if (!mIsLive) {
                if (player != null) {
                    if (!player.getPlayWhenReady()) {
                        mPlayButton.animate().setDuration(duration).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Set to GONE only after the fade so the button doesn't vanish
                                // mid-animation.
                                mPlayButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }
                    if (player.getPlayWhenReady()) {
                        mPauseButton.animate().setDuration(duration).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mPauseButton.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }
                }
            }
        }
        // Flipped at once, before the animations finish; areBarsAnimating covers the in-between
        // state.
        mIsTopBarShowed = !mIsTopBarShowed;
    }

    ////////////// StartStpCaps /////////////////////////

    private String mCapStatus;
    /**
     * Seconds of playing time counted by mUpdateTimerTask and reset in play.
     */
    private int mCapDuration = 0;
    /**
     * Cap interval in milliseconds, one second unless play reads capIntervalSeconds.
     */
    private int mCapIntervalMs = 1000;
    /**
     * Set when the user or the stream ended playback (exit, stop, end); suspend then skips its
     * stop report and release.
     */
    private boolean mBackButtonClicked = false;
    /**
     * Cap mode enables the repeating cap timer and sets showRelated on stream end.
     */
    private boolean mIsCapMode = false;
    /**
     * False until the first ready state after a load or suspend; decides whether initVideo runs
     * its full setup.
     */
    private boolean mIsVideoLoaded;

    private Runnable mUpdateTimerTask = new Runnable() {
        // Ticks every second while a player exists: while set to play it counts cap duration and
        // refreshes the progress UI, otherwise it reports pause. A null player ends the loop
        // without reposting.
        public void run() {

            if (player == null) {
                return;
            }

            boolean isPlaying = player.getPlayWhenReady();
            if(isPlaying)
            {
                mCapDuration++;
                setProgress();
                sendEvent("player", "playing", null, null);
            } else {
                sendEvent("player", "pause", null, null);
            }
            // Clearing before reposting keeps a single tick pending even if STATE_READY posted
            // another.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(this, 1000);
        }
    };

    private Runnable mCapTimerTask = new Runnable() {
        // Reports the cap snapshot and reposts itself until mCapHandler is cleared on suspend or
        // detach.
        public void run() {
            JSONObject capData = createCapData();
            sendEvent("cap", "ended", capData, null);
            Log.e("captimer", "captimer");
            // The delay is mCapIntervalMs, which play() has already converted to
            // milliseconds.
            mCapHandler.postDelayed(this, mCapIntervalMs);
        }
    };

    private void onApplicationStateChanged(int state){
        // Ignored before play has set a URL.
        if (mUrl == null) {
            Log.i("captest", "mUrl == null - return");
            return;
        }
        switch (state) {
            // suspended
            case 8:
                // Skipped after a user exit or stream end; otherwise reports suspend, stops the
                // inactivity and cap timers and releases the player.
                if (mBackButtonClicked == false && player != null) {
                    mInActivityHandler.removeCallbacksAndMessages(null);
                    mCapStatus = CAP_STATUS_STOP;
                    JSONObject capData = createCapData();
                    Log.i("captest", "!!!!!!!!!!!!!!!!!!!!!!!!!send stop on suspend");
                    sendEvent("player", "suspend", capData, null);
                    mCapHandler.removeCallbacksAndMessages(null);
                    releasePlayer();
                    // Live streams drop the saved position so the next start uses the default
                    // position rather than a stale point.
                    if (mIsLive) {
                        clearResumePosition();
                    }
                    // Forces the full initVideo setup on the next ready state.
                    mIsVideoLoaded = false;
                }
                break;
            // resumed
            case 0:
                // Resume only shows the spinner; this method does not rebuild the player.
                mSpinner.setVisibility(View.VISIBLE);
                break;
        }
    }
    ////////////// Other functions ///////////////////////
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {

        // Wraps the HTTP factory in DefaultDataSourceFactory, which also serves local URIs such as
        // files and assets.
        return new DefaultDataSourceFactory(mContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent combines the application name constant with ExoPlayer's library
        // information.
        String userAgent = Util.getUserAgent(mContext, APPPLICATION_NAME);
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    public void destroyView(){
        // Releases the player only; pending handler tasks are cleared in onDetachedFromWindow.
        releasePlayer();
    }

    // Blackout
    private Runnable mBlackoutTimerTask = new Runnable() {
        @Override
        public void run() {
            // Runs 100 ms after showBlackout or hideBlackout and reads the flag at run time.
            // hideBlackout first cancels a pending mute, then unmutes through this task.
            if (mIsBlackout) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    };

    public void showBlackout(String url){
        // Covers the screen with an image scaled and center-cropped to the full display size, then
        // mutes music audio 100 ms later through mBlackoutTimerTask.
        Log.e("blackout", url);
        mIsBlackout = true;
        Display display = CoronaEnvironment.getCoronaActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        mBlackoutImageView.setVisibility(VISIBLE);
        Picasso.with(mContext).load(url).resize(width, height).centerCrop().into(mBlackoutImageView);
        mBlackoutHandler.postDelayed(mBlackoutTimerTask, 100);
    }

    public void hideBlackout(){
        mIsBlackout = false;
        mBlackoutImageView.setVisibility(GONE);
        mBlackoutHandler.removeCallbacksAndMessages(null);
        mBlackoutHandler.postDelayed(mBlackoutTimerTask, 100);
    }

    ///////////////////// System events /////////////////////
    public void onSystemEvent(String eventType) {

        // Maps the two Corona lifecycle event names to states 8 and 0; other event types are
        // ignored.
        if (eventType.equals("applicationSuspend")) {
            onApplicationStateChanged(8);
        } else if (eventType.equals("applicationResume")) {
            onApplicationStateChanged(0);
        }
    }

    ///////////////// Playback listener /////////////////////////////
    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // text only collects a log line.
        String text = "playWhenReady=" + playWhenReady + ", playbackState= " + playbackState;
        switch (playbackState) {
            case Player.STATE_IDLE:
                text += "idle";
                break;
            case Player.STATE_BUFFERING:
                text += "buffering";
                // Buffering stops the progress ticks so no playing event is sent while stalled.
                mSpinner.setVisibility(View.VISIBLE);
                mHandler.removeCallbacksAndMessages(null);
                sendEvent("player", "buffering", null, null);
                break;
            case Player.STATE_READY:
                Log.e("Exo","STATE_READY");
                text += "ready";
                mSpinner.setVisibility(View.INVISIBLE);

                // Every ready state restarts the progress timer and one Miracast check 1 s later;
                // initVideo then decides how much setup to redo.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(mUpdateTimerTask, 1000);
                mMiracastHandler.removeCallbacksAndMessages(null);
                mMiracastHandler.postDelayed(mMiracastTimer, 1000);
                initVideo();
                break;
            case Player.STATE_ENDED:
                text += "ended";
                // The end counts like a user exit, so a later suspend doesn't send another stop.
                mBackButtonClicked = true;
                mCapStatus = CAP_STATUS_STOP;
                JSONObject capData = createCapData();
                try {
                    // showRelated mirrors cap mode.
                    if (mIsCapMode) {
                        capData.put("showRelated", true);
                    } else {
                        capData.put("showRelated", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendEvent("player", "ended", capData, null);
                break;
            default:
                text += "unknown";
                break;
        }
        Log.e(TAG, text);
        // Only the end state shows the debug controls row.
        if (playbackState == Player.STATE_ENDED) {
            showControls();
        }
        updateButtonVisibilities();
    }

    @Override
    public void onPositionDiscontinuity() {
        if (inErrorState) {
            // This will only occur if the user has performed a seek whilst in the error state. Update the
            // resume position so that if the user then retries, playback will resume from the position to
            // which they seeked.
            updateResumePosition();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Set first so updateButtonVisibilities shows the retry button on the reporting path.
        inErrorState = true;
        String errorString = ErrorParser.parse(e);

        // DRM error codes that are retried with a fresh player
        boolean needRenewDrm = errorString.contains("-164")
                || errorString.contains("-169");

        // Matching DRM errors rebuild the player up to ATTEMPT_RENEW_DRM_COUNTER times. Releasing
        // the player makes initializePlayer create a new player and DRM session. Clearing the
        // resume position starts it at the default position.
        if (needRenewDrm && mAttemptRenewDrmCounter < ATTEMPT_RENEW_DRM_COUNTER) {
            // With a limit of 3, the first three matching errors each rebuild the player; a fourth
            // is reported like any other error.
            mAttemptRenewDrmCounter += 1;
            releasePlayer();
            clearResumePosition();
            initializePlayer();
        } else if (isBehindLiveWindow(e)) {
            releasePlayer();
            clearResumePosition();
            initializePlayer();

        } else {
            // All other errors are reported to Lua with diagnostics, and the position is saved so
            // Retry resumes there.
            JSONObject capData = createCapData();

            try {
                capData.put("message", errorString);
                if (errorString != null) {
                    // Keeps only the digits, e.g. "code 42 (x)" becomes "42"; a minus sign is
                    // dropped as well.
                    capData.put("errorCode", errorString.replaceAll("\\D+",""));
                }
                capData.put("playerType", "EXO");
                capData.put("videoCodec", "DASH");
                capData.put("logcat",  CommonUtil.getLogcatString());
                capData.put("stackTrace", CommonUtil.getStackTraceString(e));
                sendEvent("player", "error", capData, null);
                updateResumePosition();
                updateButtonVisibilities();
                showControls();
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops progress ticks so setProgress doesn't move the thumb under the finger.
        mHandler.removeCallbacksAndMessages(null);
        mIsProgressTouched = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (player == null) {
            return;
        }
        mIsProgressTouched = false;
        hideBarsIfNoTouch();
        int progress = seekBar.getProgress();

        double duration = player.getDuration();
        // The seek bar runs 0..1000 as setProgress fills it, so position = progress × duration /
        // 1000; e.g. 250 on a 600000 ms video seeks to 150000 ms.
        double pos = progress * duration;
        pos = 0.001 * pos;
        player.seekTo((long) pos);

        sendEvent("player", "seeking", null, null);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Buttons are rebuilt on every track change; the helper's track lists are refreshed only
        // for a new group array instance.
        updateButtonVisibilities();
        if (trackGroups != lastSeenTrackGroupArray) {

            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            exoTrackSelectionHelper.RetrieveTracks(mappedTrackInfo);
            lastSeenTrackGroupArray = trackGroups;
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // Mirrors the controller's visibility onto the debug row.
        debugRootView.setVisibility(visibility);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels pending tasks on the six timer handlers so none runs against a detached view;
        // the player itself is released only through destroyView, suspend or an audio switch.
        super.onDetachedFromWindow();
        Log.e(TAG, "ondetachedfromwindow");
        if (mBarsHandler != null) {
            mBarsHandler.removeCallbacksAndMessages(null);
        }
        if (mInActivityHandler != null) {
            mInActivityHandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCapHandler != null) {
            mCapHandler.removeCallbacksAndMessages(null);
        }
        if (mBlackoutHandler != null) {
            mBlackoutHandler.removeCallbacksAndMessages(null);
        }
        if (mMiracastHandler != null) {
            mMiracastHandler.removeCallbacksAndMessages(null);
        }
    }

    ////////////// Play/Stop functions ///////////////////////////

    public void play(String url, String licenceUrl, String customData, String info) {
        // A missing title makes getString throw, and the catch then skips everything after it,
        // including initializePlayer.
        try {
            mCapDuration = 0;
            JSONObject json = new JSONObject(info);
            mTitle.setText(json.getString("title"));
            if (json.has("isLive")) {
                mIsLive = json.getBoolean("isLive");
            }

            if (json.has("seek")) {
                // Seconds to milliseconds, e.g. 90 becomes 90000.
                mSeekPosition = json.getLong("seek") * 1000;
            }

            if (json.has("capIntervalSeconds")) {
                // e.g. capIntervalSeconds 30 gives 30000 ms.
                mCapIntervalMs = json.getInt("capIntervalSeconds") * 1000;
            }

            if (json.has("inActivitySeconds")){
                mInActivitySeconds = json.getInt("inActivitySeconds");
            }

            if (json.has("isCap")) {
                mIsCapMode = json.getBoolean("isCap");
            }

            // Age badges only for on-demand content: 18 and above share one image, exactly 16, 12
            // or 7 pick their own, and anything else, e.g. 15, shows age_0.
            if (json.has("agerating") && !mIsLive) {
                mAgeRatingImageView.setVisibility(View.VISIBLE);
                int ageRating = json.getInt("agerating");
                if (ageRating >= 18) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_18);
                } else if (ageRating == 16) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_16);
                } else if (ageRating == 12) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_12);
                } else if (ageRating == 7) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_7);
                } else {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_0);
                }
            }
            if (json.has("subtitlesUrlPrefix")) {
                mSubtitlesUrlPrefix = json.getString("subtitlesUrlPrefix");
            }

            // Kept for initializePlayer, which hands it to the track selection helper.
            mJSONParams = json;

            mUrl = url;
            mLicenceUrl = licenceUrl;
            mCustomData = customData;
            // An earlier audio URL switch wins over the passed URL.
            if (audioUrlOverride != null && !audioUrlOverride.isEmpty())  {
                mUrl = audioUrlOverride;
            }

            // Checks for a Miracast route before the player starts; another check follows each
            // ready state.
            detectMiracast();
            initializePlayer();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void stopPlayer() {
        // Only reports stop and blacks out the surface; the player keeps running until it is
        // released elsewhere.
        if (mSurfaceView != null) {
            mSurfaceView.setBackgroundColor(Color.BLACK);
        }
        mBackButtonClicked = true;
        mCapStatus = CAP_STATUS_STOP;
        JSONObject capData = createCapData();
        sendEvent("player", "stop", capData, null);
    }

    public void updateTitle(String title) {
        if (mTitle != null && title != null) {
            mTitle.setText(title);

        }
    }

    ///////////// Send events to Corona ///////////////

    private void sendEvent(String eventType, String eventName, JSONObject data, String active) {
        try {
            // Forwards to CoronaUtils with the current Corona activity; JSON errors are printed,
            // not rethrown.
            CoronaUtils.sendEvent(CoronaEnvironment.getCoronaActivity(), eventType, eventName, data, active);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Schedules the periodic cap event when cap mode is on
    private void createCapTimer(){
        if (mIsCapMode) {
            // Clearing first keeps one pending cap, and the interval restarts from now.
            mCapHandler.removeCallbacksAndMessages(null);
            mCapHandler.postDelayed(mCapTimerTask, mCapIntervalMs);
        }
    }

    private void sendVideoInitCap(){
        // Reports the ready event with status Play and starts cap reporting.
        mCapStatus = CAP_STATUS_PLAY;
        sendEvent("player", "ready", createCapData(), null);
        createCapTimer();
    }

    private void initVideo() {
        // The first ready state after a load runs the full setup; later ready states only finish a
        // paused audio restart or reapply tracks after an audio switch, and otherwise do nothing.
        if (!mIsVideoLoaded) {
            if (mSurfaceView != null) {
                // The surface turns transparent now that frames are ready.
                mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            }
            hideBarsIfNoTouch();
            if (!mIsLive) {
                mCurrentTimeTextView.setVisibility(View.VISIBLE);
                mSeparator.setVisibility(View.VISIBLE);
                mDurationTextView.setVisibility(View.VISIBLE);
                mPauseButton.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                if (!hasExpandTouchForSettingsButton) {
                    // The info JSON's seek applies only on the view's first load; a rebuild after
                    // suspend uses the saved resume position instead.
                    player.seekTo(mSeekPosition);
                }
                String time = PlayerUtils.getTimeFormat(mSeekPosition);
                String duration = PlayerUtils.getTimeFormat(player.getDuration());
                mCurrentTimeTextView.setText(time);
                mDurationTextView.setText(duration);
            } else {
                // Live content starts the inactivity countdown instead of showing time UI.
                mInActivityCounter = 0;
                mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
            }
            mSettingsButton.setVisibility(View.VISIBLE);
            CoronaApplication coronaApplication = (CoronaApplication)CoronaEnvironment.getCoronaActivity().getApplication();

            if (!hasExpandTouchForSettingsButton) {
                hasExpandTouchForSettingsButton = true;
                expandTouch(mSettingsButton);
                // Stores the helper's GetPolishAudioTrackIndex result as the audio choice, once
                // per view.
                coronaApplication.setAudioSelection(exoTrackSelectionHelper.GetPolishAudioTrackIndex());
            }
            mIsVideoLoaded = true;
            sendVideoInitCap();
            // Applies the stored caption, audio and quality choices to the new player.
            onCaptionSelected(coronaApplication.getCaptionSelection());
            onAudioSelected(coronaApplication.getAudioSelection());
            onQualitySelected(coronaApplication.getQualitySelection());

        } else if (restartedDuringPause) {
            restartedDuringPause = false;
            // The player was rebuilt by an audio switch while paused, so only the ready report is
            // repeated.
            sendVideoInitCap();
        } else if (shouldSetTracksAfterAudioChange) {
            CoronaApplication coronaApplication = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
            // Audio already comes from the new URL, so only caption and quality choices are
            // reapplied.
            onCaptionSelected(coronaApplication.getCaptionSelection());
            onQualitySelected(coronaApplication.getQualitySelection());

            shouldSetTracksAfterAudioChange = false;
        }
    }

    private void setProgress() {
        if (player != null && !mIsLive){
            long currentPosition = player.getCurrentPosition();
            long totalLength = player.getDuration();
            String time = PlayerUtils.getTimeFormat(currentPosition);
            mCurrentTimeTextView.setText(time);
            // Maps position to 0..1000, e.g. 150000 of 600000 ms gives 250.
            currentPosition = currentPosition * 1000 / totalLength;
            BigDecimal bd = new BigDecimal(currentPosition);
            int progressValue = bd.intValueExact();
            mProgressBar.setProgress(progressValue);
        }
    }

    private JSONObject createCapData(){
        JSONObject capData = new JSONObject();
        double progress = -1;
        try {
            // Progress is in whole seconds, e.g. 12345 ms gives 12; live content or no player
            // yields floor(-0.001) = -1.
            double convertedProgress = 0.001 * (player != null && !mIsLive ? player.getCurrentPosition() : -1);
            progress = Math.floor(convertedProgress);
            capData.put("progress", progress);
            capData.put("capDuration", mCapDuration);
            capData.put("isLive", mIsLive);
            capData.put("capStatus", mCapStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return capData;
    }

    private void dissmissPlayButtonDuringRestart() {
        // Only when the last reported status is Pause: hide the play button and mark the restart
        // so the next ready state resends the ready cap.
        if (mCapStatus == CAP_STATUS_PAUSE) {
            mPlayButton.setVisibility(View.GONE);
            restartedDuringPause = true;
        }
    }

    // In activity timer
    private int mInActivityCounter = 0;

    private Runnable mInActivityTimerTask = new Runnable() {
        public void run() {

            // Counts seconds; when the count reaches a nonzero mInActivitySeconds it shows the
            // dialog and stops reposting, e.g. 60 shows it after 60 ticks without a bar toggle.
            // Zero never shows it but keeps ticking.
            mInActivityCounter++;
            if (mInActivityCounter >= mInActivitySeconds && mInActivitySeconds != 0) {
                PlayerUtils.createInActivityDialog(ExoPlayer2View.this, mInActivitySeconds);
            } else {
                mInActivityHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onButtonInactivityClick(boolean isOkPressed) {
        // OK stops playback; otherwise the count restarts from zero.
        mInActivityCounter = 0;
        if(isOkPressed) {
            stopPlayer();
        } else {
            mInActivityHandler.removeCallbacksAndMessages(null);
            mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
        }
    }

    ///////////// Settings View handling ///////////////////

    @Override
    public void onCaptionSelected(int selectedIndex) {
        // Index 0 means captions off; index n selects subtitle n-1, e.g. 2 picks the second
        // subtitle track.
        if (selectedIndex == 0) {
            exoTrackSelectionHelper.HideSubtitles();
            return;
        }
        exoTrackSelectionHelper.SelectSubtitles(selectedIndex - 1);
    }

    @Override
    public void onAudioSelected(int selectedIndex) {
        // Without URL-based audio, or for the URL already playing, the track is switched inside
        // the current stream.
        if (
            !exoTrackSelectionHelper.GetIsAudioFromUrlEnabled()
                ||
            selectedAudioUrlIndex == selectedIndex
        ) {
            exoTrackSelectionHelper.SelectAudio(selectedIndex);
            return;
        }

        String audioUrl = exoTrackSelectionHelper.GetAudioUrlForIndex(selectedIndex);
        Log.e(TAG, audioUrl + " -- " + mUrl);

        // No URL or the same URL: nothing to reload.
        if (audioUrl.isEmpty() || audioUrl.equals(mUrl))
            return;

        // Release keeps position and play state so the new URL resumes where the old one stopped.
        releasePlayer();
        dissmissPlayButtonDuringRestart();

        mUrl = audioUrl;
        // Remembered so a later play call keeps the chosen audio URL.
        audioUrlOverride = audioUrl;
        selectedAudioUrlIndex = selectedIndex;
        initializePlayer();
        shouldSetTracksAfterAudioChange = true;
    }

    @Override
    public void onQualitySelected(int selectedIndex) {
        // Index 0 means automatic quality; index n selects quality n-1.
        if (selectedIndex == 0) {
            exoTrackSelectionHelper.SelectAutomaticQuality();
            return;
        }
        exoTrackSelectionHelper.SelectQuality(selectedIndex - 1);
    }

    @Override
    public void onSettingsClosed() {
        sendEvent("settingsView", "closed", null, null);
        // Hides the bars unless they are already hidden or the seek bar is held.
        if (mIsTopBarShowed && !mIsProgressTouched) {
            toggleControlsVisibility(500);
        }
    }
}
