/*
 * Plays one video stream inside a FrameLayout and reports playback state to the host through
 * CoronaUtils.sendEvent. play parses a JSON parameter string, fills a ContentEntry and builds a
 * new MediaPlayerViewModel that draws onto the SurfaceView. That player's info listener then
 * drives the buffering spinner and, on code 900, initVideo, which starts the repeating timers,
 * loads the audio and caption lists into CoronaApplication, seeks and sends "ready". Each Handler
 * owns one kind of delayed task (progress tick, subtitles, cap reports, inactivity, bar auto-hide,
 * blackout mute, route check), and all seven are cleared on detach. Shared flags such as mIsLive,
 * mIsTopBarShowed and mIsVideoLoaded tie the UI, the timers and the suspend/resume handling
 * together.
 */
package com.jallevan.player.views;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welteno.android.app.iti.R;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.CommonUtil;
import com.jallevan.helpers.Constants;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.helpers.OnSwipeTouchListener;
import com.jallevan.helpers.TouchDelegateComposite;
import com.jallevan.luafunctions.CoronaApplication;
import com.jallevan.luafunctions.CoronaUtils;
import com.jallevan.playreadydrm.ContentCollection.ContentEntry;
import com.jallevan.playreadydrm.ContentCollection.ContentEntry.ContentType;
import com.jallevan.playreadydrm.ContentStreamPairAdapter;
import com.jallevan.playreadydrm.ErrorParser;
import com.jallevan.playreadydrm.MediaDescriptionViewModel;
import com.jallevan.playreadydrm.MediaPlayerViewModel;
import com.jallevan.playreadydrm.TextStreamViewModels.ITextSource;
import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view registers itself as the surface, click and seek-bar listener. It is also the
 * ICallInterface that CaptionAudioView and PlayerUtils.createInActivityDialog call back into, so
 * settings and inactivity choices end up in the methods at the bottom of this class.
 */
public class MSPlayerView extends FrameLayout implements SurfaceHolder.Callback,View.OnClickListener, SeekBar.OnSeekBarChangeListener, ICallInterface {

    private static final String TAG = MSPlayerView.class.getSimpleName();

    //region initialize view members

    private FrameLayout mVideoFrame;
    private FrameLayout mBottomBarContainer;
    private TextView mCurrentTimeTextView;
    private View mSeparator;
    private TextView mDurationTextView;
    private SeekBar mProgressBar;
    private ProgressBar mSpinner;
    private TextView mSubtitiles;
    private RelativeLayout mTopBar;
    private TextView mTitle;
    private SurfaceView mSurfaceView;
    private ImageButton mBackButton;
    private ImageButton mSettingsButton;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageView mAgeRatingImageView;
    private ImageView mBlackoutImageView;

    /**
     * Status label whose text is set to fixed state words (ONPLAYING, ONPAUSE, ONREADY, ONENDED,
     * ONSEEKING) as the player changes state.
     */
    private TextView mTextView;
    /**
     * Holds every enlarged hit rectangle added by expandTouch, so one parent can route touches to
     * more than one small button.
     */
    private TouchDelegateComposite touchDelegateComposite;

    //endregion

    //region initialize flag members

    private long mSeekPosition;
    /**
     * mSeekPosition and mPreviousPlayerPosition are in milliseconds. play sets mSeekPosition from
     * "seek" seconds times 1000, and setProgress records the last position on each one-second
     * tick. initVideo prefers the recorded position when it is positive, so a player rebuilt after
     * suspend resumes where playback was rather than at the first seek.
     */
    private long mPreviousPlayerPosition;
    /**
     * Starts true because the bars are visible when the layout is inflated.
     * toggleControlsVisibility flips it once per slide, and the back and settings clicks check it.
     */
    private boolean mIsTopBarShowed = true;
    /**
     * Defaults to live until play reads "isLive". Live mode keeps the seek bar, settings button
     * and subtitle timer off and runs the inactivity timer instead.
     */
    private boolean mIsLive = true;
    /**
     * Counts inactivity ticks, one per second. toggleControlsVisibility, initVideo and
     * onButtonInactivityClick reset it to zero.
     */
    private int mInActivityCounter = 0;
    /**
     * Cap report interval in milliseconds, defaulting to 1000 until play reads
     * "capIntervalSeconds".
     */
    private int mCapIntervalMs = 1000;
    /**
     * Incremented once on each one-second tick that finds the player playing, so it roughly counts
     * seconds played since the last play call, which resets it. It is sent as capDuration.
     */
    private int mCapDuration = 0;
    /**
     * Makes initVideo run once per loaded player. Suspend clears it, so the next player's info
     * code 900 runs initVideo again.
     */
    private boolean mIsVideoLoaded;
    private boolean mIsSuspend;
    /**
     * Set by the back button, stopPlayer and playback completion. Once it is set, an application
     * suspend no longer sends "suspend" or releases the player.
     */
    private boolean mBackButtonClicked = false;
    /**
     * Keeps the "network ended" event to a single send: once set, nothing in this class clears it,
     * so later errors without connectivity send nothing.
     */
    private boolean mNetworkOccurred = false;
    /**
     * True from the start to the end of the bottom bar's slide animation. The settings button
     * ignores clicks while it is true.
     */
    private boolean areBarsAnimating = false;
    /**
     * True while the seek bar thumb is dragged. It stops the auto-hide and onSettingsClosed from
     * sliding the bars away under the finger.
     */
    private boolean mIsProgressTouched;
    /**
     * Read by mBlackoutTimerTask 100 ms after showBlackout or hideBlackout, to decide whether to
     * mute or unmute.
     */
    private boolean mIsBlackout;

    //endregion

    //region initialize android members
    ContentStreamPairAdapter<IMediaStreamAdapter> mAudios;
    /**
     * mAudios and mCaptions are rebuilt by updateContentStreams. Their indices match the name
     * lists in CoronaApplication, so the index chosen in the settings view selects the same entry
     * here.
     */
    ContentStreamPairAdapter<ITextSource> mCaptions;
    /**
     * The one text source currently enabled. selectCaption disables the old one before enabling
     * the new one.
     */
    private ITextSource mSubtitleTextModel = null;

    private AudioManager mAudioManager;
    private SurfaceHolder mSurfaceHolder;
    private Context mContext;

    /**
     * Each task gets its own Handler, so removeCallbacksAndMessages(null) on one handler cancels
     * only that task and leaves the other timers running.
     */
    private Handler mHandler;
    private Handler mCaptionsHandler;
    private Handler mCapHandler;
    private Handler mBarsHandler;
    private Handler mInActivityHandler;
    private Handler mBlackoutHandler;
    private Handler mMiracastHandler;

    /**
     * Number of inactivity ticks before the dialog appears. Zero, the default, never triggers the
     * dialog, because mInActivityTimerTask also requires it to be nonzero.
     */
    private int mInActivitySeconds;
    private boolean mIsDestroy = false;
    private boolean mIsCapMode = false;
    /**
     * One of the Constants.CAP_STATUS_* values, sent as capStatus in every createCapData result.
     * It is null until the first play, pause, stop or ready.
     */
    private String mCapStatus;
    /**
     * Makes expandTouch run once for the settings button, because initVideo can run again after a
     * suspend and each call would add another delegate.
     */
    private boolean hasExpandTouchForSettingsButton = false;
    /**
     * Parameters of the latest play call. updateContentStreams reads "captionsTracksSS" and
     * "audioTracksSS" from it for display names.
     */
    private JSONObject coronaParams;
    /**
     * Null until the first suspend. Once set, updateContentStreams reapplies this audio index and
     * skips the default-track logic driven by the first "audioTracksSS" entry.
     */
    private Integer audioSelectionBeforeSuspend;

    //endregion

    //region initialize CoronaModules members

    private ContentEntry mContentEntry;
    private MediaDescriptionViewModel mMediaDescriptionViewModel;
    private MediaPlayerViewModel mMediaPlayerViewModel;

    //endregion

    //region timers
    private Runnable mUpdateTimerTask = new Runnable() {
        // Runs every second while the chain lives. It updates the progress and sends "playing" or
        // "pause" each time. It stops for good when it finds no player, which happens after
        // releasePlayer, so something must post it again.
        public void run() {
            if (mMediaPlayerViewModel == null) {
                return;
            }
            if (mMediaPlayerViewModel.isPlaying()) {
                mCapDuration++;
                mTextView.setText("ONPLAYING");
                setProgress();
                sendEvent("player", "playing", null, null);
            } else {
                mTextView.setText("ONPAUSE");
                sendEvent("player", "pause", null, null);
            }
            // Clears any other pending copy before reposting, so there is never more than one tick
            // chain, even when the 702 info code or a seek has also posted it.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Refreshes subtitles every 200 ms for on-demand content only. It stops reposting as soon as
     * the player is gone or the content is live.
     */
    private Runnable mUpdateSubtitlesTask = new Runnable() {
        public void run() {
            if (mMediaPlayerViewModel != null && !mIsLive) {
                if (mMediaPlayerViewModel.isPlaying()) {
                    updateSubtitles();
                }
                mCaptionsHandler.postDelayed(this, 200);
            }
        }
    };


    /**
     * Sends "cap ended" with the current cap data every mCapIntervalMs. For example,
     * capIntervalSeconds 30 gives a report every 30000 ms. It is only started through
     * createCapTimer, which requires cap mode.
     */
    private Runnable mCapTimerTask = new Runnable() {
        public void run() {

            JSONObject capData = createCapData();
            sendEvent("cap", "ended", capData, null);
            Log.e("captimer", "captimer");
            mCapHandler.postDelayed(this, mCapIntervalMs);
        }
    };
    /**
     * Counts one tick per second. When the count reaches mInActivitySeconds, for example 300, it
     * shows the dialog and stops reposting; onButtonInactivityClick then either stops the player
     * or restarts the count.
     */
    private Runnable mInActivityTimerTask = new Runnable() {
        public void run() {
            mInActivityCounter++;
            Log.e("mInActivitySeconds", mInActivitySeconds + "       " + mInActivityCounter);
            if (mInActivityCounter >= mInActivitySeconds &&
                    mInActivitySeconds != 0) {
                PlayerUtils.createInActivityDialog(MSPlayerView.this, mInActivitySeconds);
            } else {
                mInActivityHandler.postDelayed(this, 1000);
            }
        }
    };
    private Runnable mBlackoutTimerTask = new Runnable() {
        public void run() {
            // This runs 100 ms after showBlackout or hideBlackout. It mutes or unmutes the music
            // stream according to mIsBlackout at that moment.
            if (mIsBlackout) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    };
    /**
     * One-shot check of the video route, posted 1 s after each end of buffering.
     */
    private Runnable mMiracastTimer = new Runnable() {
        public void run() {
            detectMiracast();
        }
    };
    //endregion

    public MSPlayerView(Context context) {
        // Needs the Corona activity to exist, because it is read at the end to reset the caption
        // and audio selections to 0 for each new view.
        super(context);

        /* Inflate the player layout */
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with attach=true makes the layout a child of this FrameLayout, so the returned
        // view is this view and the lookups search the whole player layout.
        View playerView = inflater.inflate(R.layout.view_ms_player, this, true);

        /* Initialize all of the side members */
        mVideoFrame = playerView.findViewById(R.id.video_frame_ms);
        // The surface, spinner, subtitles, play/pause buttons and age rating sit inside the video
        // frame; the blackout image, bottom bar and top bar are found from the root.
        mSurfaceView = mVideoFrame.findViewById(R.id.surface_view_exo);
        mSubtitiles = mVideoFrame.findViewById(R.id.subtitle_ms);
        mSpinner = mVideoFrame.findViewById(R.id.progressBar1);
        mPlayButton = mVideoFrame.findViewById(R.id.playButton);
        mPauseButton = mVideoFrame.findViewById(R.id.pauseButton);
        mAgeRatingImageView = mVideoFrame.findViewById(R.id.ageratingImageView);
        mBlackoutImageView = playerView.findViewById(R.id.blackoutImageView);

        mBottomBarContainer = playerView.findViewById(R.id.bottomBarContainer);
        RelativeLayout bottomBar = mBottomBarContainer.findViewById(R.id.bottomBar);
        mCurrentTimeTextView = bottomBar.findViewById(R.id.currentTime);
        mSeparator = bottomBar.findViewById(R.id.separator);
        mDurationTextView = bottomBar.findViewById(R.id.durationTime);
        mProgressBar = mBottomBarContainer.findViewById(R.id.seekBar);

        mTextView = mVideoFrame.findViewById(R.id.debugTextView);

        mTopBar = playerView.findViewById(R.id.topBar);
        mBackButton = mTopBar.findViewById(R.id.backButton);
        mTitle = mTopBar.findViewById(android.support.v4.R.id.title);
        mSettingsButton = mTopBar.findViewById(R.id.settingButton);

        // expand clickable area of Back
        touchDelegateComposite = new TouchDelegateComposite(mTopBar);
        // Only the back button is enlarged here. The settings button is enlarged later in
        // initVideo, once it is visible for on-demand content.
        expandTouch(mBackButton);


        /* Set on click listeners for all possible click events. */
        mBackButton.setOnClickListener(this);

        mPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        mSettingsButton.setOnClickListener(this);

        mContext = context;

        // A swipe in either direction shows the spinner, sets the stop status and sends a "swipe"
        // event with cap data. A tap toggles the bars and restarts the auto-hide countdown.
        mSurfaceView.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onSwipeLeft() {
                mSpinner.setVisibility(VISIBLE);
                mCapStatus = Constants.CAP_STATUS_STOP;
                JSONObject capData = createCapData();
                sendEvent("swipe", "left", capData, null);

            }

            public void onSwipeRight() {
                mSpinner.setVisibility(VISIBLE);
                mCapStatus = Constants.CAP_STATUS_STOP;
                JSONObject capData = createCapData();
                sendEvent("swipe", "right", capData, null);
            }

            @Override
            public void onClick() {
                toggleControlsVisibility(500);
                hideBarsIfNoTouch();
            }

        });

        /* Set the surface members. */
        mSurfaceHolder = mSurfaceView.getHolder();
        // The callback keeps mSurfaceHolder up to date when the surface is created.
        mSurfaceHolder.addCallback(this);
        // The black background covers the surface until initVideo makes it transparent. stopPlayer
        // and the back button set it to black again.
        mSurfaceView.setBackgroundColor(Color.BLACK);
        mSurfaceView.setZOrderMediaOverlay(true);

        mProgressBar.setOnSeekBarChangeListener(this);

        // Handlers built without a Looper bind to the thread that constructs the view, so all the
        // timer tasks run on that thread together with the UI code.
        mHandler = new Handler();
        mCaptionsHandler = new Handler();

        mCapHandler = new Handler();
        mBarsHandler = new Handler();
        mInActivityHandler = new Handler();
        mMiracastHandler = new Handler();
        mBlackoutHandler = new Handler();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        //region iti specific

        CoronaApplication coronaApplication = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
        // Every new view starts with caption and audio index 0 stored in the application object,
        // which initVideo later reads back.
        coronaApplication.setCaptionSelection(0);
        coronaApplication.setAudioSelection(0);

        //endregion

    }

    /**
     * On API 17 and above, sends "miracast" only when the selected live-video route has a
     * presentation display; on older versions it does nothing. It runs in play and 1 s after
     * buffering ends.
     */
    @SuppressLint("NewApi")
    private void detectMiracast() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaRouter.RouteInfo route;
            MediaRouter mediaRouter = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            if (route != null) {
                if (route.getPresentationDisplay() != null) {
                    sendEvent("player", "miracast", null, null);
                }
            }
        }
    }

    /**
     * Posted to the parent so that it runs after layout, when the hit rectangle is known. The
     * rectangle from locateView is overwritten with the parent-relative hit rect and grown 30 px
     * on each side. For example, (10,10,58,58) becomes (-20,-20,88,88). The composite is then set
     * again on that parent.
     */
    private void expandTouch(final View smallView) {
        final View parent = (View) smallView.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                final Rect rect = TouchDelegateComposite.locateView(smallView);
                smallView.getHitRect(rect);
                rect.top -= 30;
                rect.left -= 30;
                rect.right += 30;
                rect.bottom += 30;
                touchDelegateComposite.addDelegate(new TouchDelegate(rect, smallView));
                parent.setTouchDelegate(touchDelegateComposite);
            }
        });
    }

    /**
     * Each call cancels the previous countdown, so the bars hide Constants.HIDE_BARS_TIME after
     * the last call. They hide only if they are still shown and the seek bar is not being dragged.
     */
    private void hideBarsIfNoTouch() {
        mBarsHandler.removeCallbacksAndMessages(null);
        mBarsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mIsTopBarShowed && !mIsProgressTouched) {
                    toggleControlsVisibility(500);
                }
            }
        }, Constants.HIDE_BARS_TIME);
    }

    /**
     * For on-demand content, the seek bar and settings button are made visible before sliding in,
     * because slideToTop set them GONE. Both bars move from one bar height off-screen to their
     * resting place. fillAfter keeps the end position, and only the bottom bar's listener tracks
     * areBarsAnimating, since both animations share the same duration.
     */
    private void slideToBottom(int duration) {
        if (!mIsLive) {
            mProgressBar.setVisibility(VISIBLE);
            mSettingsButton.setVisibility(VISIBLE);
        }
        TranslateAnimation topBarAnimation = new TranslateAnimation(0, 0, -mTopBar.getHeight(), 0);
        TranslateAnimation bottomBarAnimation = new TranslateAnimation(0, 0, mBottomBarContainer.getHeight(), 0);

        topBarAnimation.setDuration(duration);
        topBarAnimation.setFillAfter(true);

        bottomBarAnimation.setDuration(duration);
        bottomBarAnimation.setFillAfter(true);

        mTopBar.startAnimation(topBarAnimation);
        mBottomBarContainer.startAnimation(bottomBarAnimation);
        bottomBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                areBarsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                areBarsAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Moves each bar off-screen by its own height. The views stay VISIBLE and keep their layout
     * position, so their touch areas remain; for this reason the seek bar and settings button are
     * set GONE when the slide ends, and the back click checks mIsTopBarShowed.
     */
    private void slideToTop(int duration) {
        TranslateAnimation topBarAnimation = new TranslateAnimation(0, 0, 0, -mTopBar.getHeight());
        TranslateAnimation bottomBarAnimation = new TranslateAnimation(0, 0, 0, mBottomBarContainer.getHeight());

        topBarAnimation.setDuration(duration);
        topBarAnimation.setFillAfter(true);

        bottomBarAnimation.setDuration(duration);
        bottomBarAnimation.setFillAfter(true);

        mTopBar.startAnimation(topBarAnimation);
        mBottomBarContainer.startAnimation(bottomBarAnimation);
        bottomBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                areBarsAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                areBarsAnimating = false;
                if (!mIsLive) {
                    mProgressBar.setVisibility(GONE);
                    mSettingsButton.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Any tap counts as activity, so the inactivity counter is reset. For on-demand content, it
     * fades in or out the play button when paused, or the pause button when playing. Showing fades
     * from alpha 0 after making the button visible; hiding sets it GONE when the fade ends.
     */
    private void toggleControlsVisibility(int duration) {
        mInActivityCounter = 0;

        if (!mIsTopBarShowed) {
            slideToBottom(duration);
            if (!mIsLive) {
                if (mMediaPlayerViewModel != null) {
                    if (!mMediaPlayerViewModel.isPlaying()) {
                        // setListener replaces the listener on the button's single
                        // ViewPropertyAnimator, so a listener set by an earlier toggle does not
                        // fire for this fade.
                        mPlayButton.animate().setDuration(duration).alpha(1f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mPlayButton.setAlpha(0f);
                                mPlayButton.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }

                    if (mMediaPlayerViewModel.isPlaying()) {
                        mPauseButton.animate().setDuration(duration).alpha(1f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                mPauseButton.setAlpha(0f);
                                mPauseButton.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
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
        } else {
            slideToTop(duration);
            if (!mIsLive) {
                if (mMediaPlayerViewModel != null) {
                    if (!mMediaPlayerViewModel.isPlaying()) {
                        mPlayButton.animate().setDuration(duration).alpha(0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mPlayButton.setVisibility(GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }

                    if (mMediaPlayerViewModel.isPlaying()) {
                        mPauseButton.animate().setDuration(500).alpha(0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mPauseButton.setVisibility(GONE);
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
        // Flipped as soon as the animations start, so the flag holds the target state while the
        // bars are still moving.
        mIsTopBarShowed = !mIsTopBarShowed;
    }

    /**
     * Every key in params is optional. A missing key keeps the value from an earlier play call or
     * the field default; for example, "seek": 90 gives mSeekPosition 90000. A JSONException
     * anywhere in the block is only printed, and no error event is sent. Any other exception, for
     * example while building the player, becomes a "player error" event with the parsed message,
     * logcat and stack trace.
     */
    public void play(String url, String drmUrl, String drmMsg, String params) {
        mSpinner.setVisibility(VISIBLE);
        Log.e(TAG, params);
        Log.e(TAG, url);

        try {
            String title = null;
            mCapDuration = 0;
            JSONObject jsonParams = new JSONObject(params);
            coronaParams = jsonParams;

            if (jsonParams.has("title")) {
                title = jsonParams.getString("title");
                mTitle.setText(title);
            }
            if (jsonParams.has("isLive")) {
                mIsLive = jsonParams.getBoolean("isLive");
            }
            if (jsonParams.has("seek")) {
                mSeekPosition = jsonParams.getLong("seek") * 1000;
            }
            if (jsonParams.has("capIntervalSeconds")) {
                // Stored in milliseconds, because it is used directly
                // as a postDelayed delay. For example, capIntervalSeconds 30 gives 30000.
                mCapIntervalMs = jsonParams.getInt("capIntervalSeconds") * 1000;
            }
            if (jsonParams.has("inActivitySeconds")) {
                mInActivitySeconds = jsonParams.getInt("inActivitySeconds");
            }
            if (jsonParams.has("isCap")) {
                mIsCapMode = jsonParams.getBoolean("isCap");
            }

            // Needs mIsLive from the same call, which is read above. Ratings of 18 and over share
            // one image. Only exactly 16, 12 and 7 get their own image, and anything else, for
            // example 15, gets age_0.
            if (jsonParams.has("agerating") && !mIsLive) {
                mAgeRatingImageView.setVisibility(View.VISIBLE);
                int ageRating = jsonParams.getInt("agerating");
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
            // The order matters: the entry is updated first, createMediaPlayer releases any
            // earlier player and builds a new one from it, and only then does play start.
            detectMiracast();
            setContentEntry(title, url, drmUrl, drmMsg);
            createMediaPlayer(mContentEntry);
            mMediaPlayerViewModel.play();

        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            JSONObject jsonObject = createCapData();
            try {
                String errorMessage = ErrorParser.parseException(ex);
                jsonObject.put("message", errorMessage);

                if (errorMessage != null) {
                    // Keeps only the digits of the message, so "Error 404: not found" gives
                    // errorCode "404".
                    jsonObject.put("errorCode", errorMessage.replaceAll("\\D+", ""));
                }

                jsonObject.put("playerType", "MS2");
                jsonObject.put("videoCodec", "SS");
                jsonObject.put("logcat", CommonUtil.getLogcatString());
                jsonObject.put("stackTrace", CommonUtil.getStackTraceString(ex));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            sendEvent("player", "error", jsonObject, null);

            ex.printStackTrace();
        }
    }


    //region player events

    public void destroyView() {
        // mIsDestroy makes repeat calls do nothing. Only the player is released here; pending
        // handler tasks are cancelled in onDetachedFromWindow.
        if (!mIsDestroy) {
            mIsDestroy = true;
            releasePlayer();
        }
    }

    private void resumeView() {
        if (mMediaPlayerViewModel != null) {
            mMediaPlayerViewModel.play();
        }
    }

    private void pauseView() {
        if (mMediaPlayerViewModel != null) {
            mMediaPlayerViewModel.pause();
        }
    }

    /**
     * Sends through the current Corona activity and prints any JSONException instead of throwing
     * it. Every call in this class passes null as the subtitle argument.
     */
    private void sendEvent(String name, String type, JSONObject params, String subtitle) {
        try {
            CoronaUtils.sendEvent(CoronaEnvironment.getCoronaActivity(), name, type, params, subtitle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing outside cap mode. Otherwise it restarts the countdown, so the next cap report
     * comes a full interval after the latest ready, play or pause.
     */
    private void createCapTimer() {
        if (mIsCapMode) {
            mCapHandler.removeCallbacksAndMessages(null);
            mCapHandler.postDelayed(mCapTimerTask, mCapIntervalMs);
        }
    }

    /**
     * Runs once per player, triggered by info code 900. It starts the progress and subtitle timers
     * and the auto-hide. For on-demand content it loads streams, restores captions, shows the
     * controls, seeks and fills the time labels; for live content it starts the inactivity count.
     * It then sends "ready" and starts cap reports.
     */
    private void initVideo() {
        if (!mIsVideoLoaded) {

            mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            /* Start up the update timer. */
            mHandler.postDelayed(mUpdateTimerTask, 1000);
            mCaptionsHandler.postDelayed(mUpdateSubtitlesTask, 200);
            hideBarsIfNoTouch();

            if (!mIsLive) {
                // Must be fetched before updateContentStreams, which reads the stream lists from
                // it.
                mMediaDescriptionViewModel = mMediaPlayerViewModel.getMPDViewModel();
                updateContentStreams();
                CoronaApplication coronaApplication = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
                // Reapplies whatever caption index the application object holds, which is 0 right
                // after this view is constructed.
                int targetCaptionsSelection = coronaApplication.getCaptionSelection();
                selectCaption(targetCaptionsSelection);
                mCurrentTimeTextView.setVisibility(VISIBLE);
                mSeparator.setVisibility(VISIBLE);
                mDurationTextView.setVisibility(VISIBLE);
                mPauseButton.setVisibility(VISIBLE);
                mProgressBar.setVisibility(VISIBLE);
                mSettingsButton.setVisibility(VISIBLE);
                if (!hasExpandTouchForSettingsButton) {
                    hasExpandTouchForSettingsButton = true;
                    expandTouch(mSettingsButton);
                }

                // For example, if the first seek was 90000 but the last tick saw 125000 before a
                // suspend, the rebuilt player seeks to 125000.
                if (mPreviousPlayerPosition > 0) {
                    mSeekPosition = mPreviousPlayerPosition;
                }

                try {
                    // The cast narrows to int milliseconds, which covers positions up to about 596
                    // hours.
                    int seekPosition = (int) mSeekPosition;
                    mMediaPlayerViewModel.seekTo(seekPosition);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String progress = PlayerUtils.getTimeFormat(mSeekPosition);
                String duration = PlayerUtils.getTimeFormat(mMediaPlayerViewModel.getDuration());
                mCurrentTimeTextView.setText(progress);
                mDurationTextView.setText(duration);
            } else {
                mInActivityCounter = 0;
                mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
            }
            mTextView.setText("ONREADY");
            mCapStatus = Constants.CAP_STATUS_PLAY;

            JSONObject capData = createCapData();
            sendEvent("player", "ready", capData, null);
            createCapTimer();
            mIsVideoLoaded = true;
        }
    }


    /**
     * Does nothing until updateContentStreams has built mCaptions. Any earlier source is disabled
     * first; if the entry at the index has no source, none stays enabled. An out-of-range index or
     * any other failure sends a "nativeAlert" with a fixed message instead of throwing.
     */
    private void selectCaption(int selectedCaptionIndex) {

        if (mCaptions == null) {
            return;
        }
        Log.e("selectCaption", "selectCaption");
        try {
            ITextSource captionStream = mCaptions.getContent().get(selectedCaptionIndex).second;
            /// Disable the subtitle model if there is one enabled
            if (mSubtitleTextModel != null) {
                mSubtitleTextModel.DisableSource();
                mSubtitleTextModel = null;
            }
            /// Enable the specified subtitle model
            if (captionStream != null) {
                captionStream.EnableSource();
                mSubtitleTextModel = captionStream;
            }
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", "Wystąpił problem podczas wczytywania napisów");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            sendEvent("nativeAlert", null, jsonObject, null);
        }
    }

    /**
     * If the requested track is not already selected, it marks only that index as
     * should-be-selected and commits once. If the track is already selected, nothing is committed.
     * Any failure, including a call before streams are loaded, sends a "nativeAlert".
     */
    private void selectAudioTrack(int audioTrackIndex) {
        try {
            IMediaStreamAdapter audio = mAudios.getContent().get(audioTrackIndex).second;
            if (!audio.isCurrentlySelected()) {
                for (int i = 0; i < mAudios.getContent().size(); i++) {
                    if (i == audioTrackIndex) {
                        mAudios.getContent().get(i).second.setShouldBeSelected(true);
                    } else {
                        mAudios.getContent().get(i).second.setShouldBeSelected(false);
                    }
                }
                mMediaDescriptionViewModel.commitAVStreamChanges();
            }
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", "Wystąpił problem podczas wczytywania ścieżki audio");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            sendEvent("nativeAlert", null, jsonObject, null);
        }

    }

    /**
     * Builds the caption and audio name lists in CoronaApplication in the same order as the
     * adapters. Caption index 0 always gets the R.string.disabled label. Other tracks use the
     * "displayName" of the matching "name" in coronaParams, or a label from the substring helpers.
     * The first "audioTracksSS" entry picks the default audio unless a selection was saved before
     * a suspend.
     */
    private void updateContentStreams() {
        Log.e(TAG, "updatecontentstream");
        MediaDescriptionViewModel.ContentStreams contentStreams = mMediaDescriptionViewModel.getContentStreams();
        mCaptions = new ContentStreamPairAdapter<ITextSource>(contentStreams.textStreams);
        mAudios = new ContentStreamPairAdapter<IMediaStreamAdapter>(contentStreams.audioStreams);
        CoronaApplication coronaApplication = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
        coronaApplication.getCaptionList().clear();
        coronaApplication.getAudioList().clear();
        for (int i = 0; i < mCaptions.getContent().size(); i++) {
            if (i == 0) {
                String caption = mContext.getString(R.string.disabled);
                coronaApplication.getCaptionList().add(caption);
            } else {

                String currentCaption = mCaptions.getContent().get(i).first;
                try {
                    if (coronaParams.has("captionsTracksSS")) {
                        JSONArray captionsArray = coronaParams.getJSONArray("captionsTracksSS");

                        boolean found = false;

                        for (int j = 0; j < captionsArray.length(); j++) {
                            JSONObject object = captionsArray.getJSONObject(j);
                            String name = object.getString("name");
                            if (name.equals(currentCaption)) {
                                String title = object.getString("displayName");
                                coronaApplication.getCaptionList().add(title);
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            String caption = getCaptionsTrackName(currentCaption);
                            coronaApplication.getCaptionList().add(caption);
                        }
                    } else {
                        String caption = getCaptionsTrackName(currentCaption);
                        coronaApplication.getCaptionList().add(caption);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean firstAudioSelectionChecked = false;

        for (int i = 0; i < mAudios.getContent().size(); i++) {
            String currentTrack = mAudios.getContent().get(i).first;
            try {
                if (coronaParams.has("audioTracksSS")) {
                    JSONArray audioArray = coronaParams.getJSONArray("audioTracksSS");

                    boolean found = false;

                    for (int j = 0; j < audioArray.length(); j++) {
                        JSONObject object = audioArray.getJSONObject(j);

                        String defaultName = object.getString("name");
                        // Runs once per build, on the first entry of "audioTracksSS". For example,
                        // with first name "pol" and manifest tracks ["eng","pol"], k is 1, so
                        // index 1 is stored and selected. A match at index 0 changes nothing.
                        if (audioSelectionBeforeSuspend==null && !firstAudioSelectionChecked && j == 0) {
                            firstAudioSelectionChecked = true;

                            for (int k = 0; k < mAudios.getContent().size(); k++) {
                                String trackName = mAudios.getContent().get(k).first;
                                Log.i("mag", "iteracja " + k + ", szukane name: " + defaultName + ", name dla tej iteracji: " + trackName);

                                if (defaultName.equals(trackName)) {
                                    Log.i("mag", "pierwsza sciezka z media track ma w manifescie index: " + k);

                                    if (k != 0) {
                                        coronaApplication.setAudioSelection(k);
                                        selectAudioTrack(k);
                                    }
                                    break;
                                }
                            }
                        }

                        if (defaultName.equals(currentTrack)) {
                            String caption = object.getString("displayName");
                            coronaApplication.getAudioList().add(caption);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        String caption = getAudioTrackName(currentTrack);
                        coronaApplication.getAudioList().add(caption);
                    }
                } else {
                    String caption = getAudioTrackName(currentTrack);
                    coronaApplication.getAudioList().add(caption);
                }
                //region iti specific
                if (audioSelectionBeforeSuspend != null) {
                    // The block is inside the per-track loop, so it runs once for each audio
                    // track. selectAudioTrack skips the commit when the track is already selected.
                    Log.e(TAG, Integer.toString(audioSelectionBeforeSuspend));
                    coronaApplication.setAudioSelection(audioSelectionBeforeSuspend);
                    selectAudioTrack(audioSelectionBeforeSuspend);
                }
                //endregion
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks substrings in order, and the first match wins. For example, "audio_pol" gets the
     * second label, and a name containing both "eng" and "es" gets the first. Names that match
     * nothing get the last label.
     */
    private String getAudioTrackName(String currentTrack) {
        if (currentTrack.contains("eng")) {
            return "Angielski";
        } else if (currentTrack.contains("pol")) {
            return "Polski";
        } else if (currentTrack.contains("es")) {
            return "Hiszpański";
        }
        return "Oryginalny";
    }

    /**
     * Same substring scheme as getAudioTrackName: "pld" or "pol", then "qad", "eng" and "es".
     * Names that match nothing fall back to a generic label.
     */
    private String getCaptionsTrackName(String currentCaption) {
        if (currentCaption.contains("pld") || currentCaption.contains("pol")) {
            return "Polski";
        } else if (currentCaption.contains("qad")) {
            return "Dla Niesłyszących";
        } else if (currentCaption.contains("eng")) {
            return "Angielski";
        } else if (currentCaption.contains("es")) {
            return "Hiszpański";
        }
        return "Napisy";
    }

    /**
     * Asks the enabled text source for the text at the current position in milliseconds. Null or
     * empty text hides the line. Text starting with "http" is rendered as HTML and leaves the
     * visibility unchanged. Any other text is trimmed and shown. With no source enabled, the line
     * is hidden.
     */
    private void updateSubtitles() {
        final long position = mMediaPlayerViewModel.getCurrentPosition();

        if (mSubtitleTextModel != null && mSubtitiles != null) {

            Log.e("setProgress", "setProgress");
            String subtitle = mSubtitleTextModel.GetTextForTime(position);

            // Hiding with INVISIBLE rather than GONE keeps the subtitle view's space in the layout
            // between cues.
            if (subtitle == null || subtitle.isEmpty()) {
                mSubtitiles.setVisibility(INVISIBLE);
            } else if (subtitle.startsWith("http")) {
                Log.e("setProgress", "setProgress1");
                mSubtitiles.setText(Html.fromHtml(subtitle));
            } else {
                Log.e("setProgress", "setProgress2    " + subtitle);
                mSubtitiles.setVisibility(VISIBLE);
                mSubtitiles.setText(subtitle.trim());
            }
        } else if (mSubtitiles != null) {
            Log.e("setProgress", "setProgress3");
            mSubtitiles.setVisibility(INVISIBLE);
        } else {
            Log.e("setProgress", "setProgress null subtitiles");
        }
    }

    /**
     * On-demand content only. Besides the labels, it stores the position in
     * mPreviousPlayerPosition for resume after suspend.
     */
    private void setProgress() {
        if (mMediaPlayerViewModel != null && !mIsLive) {

            long position = mMediaPlayerViewModel.getCurrentPosition();
            mPreviousPlayerPosition = mMediaPlayerViewModel.getCurrentPosition();
            long duration = mMediaPlayerViewModel.getDuration();

            String progress = PlayerUtils.getTimeFormat(position);

            mCurrentTimeTextView.setText(progress);

            // Updating progress bar
            long progressLong = (100 * position) / duration;
            // The bar holds a whole percentage, the same scale onStopTrackingTouch converts back
            // with 0.01. For example, 45000 of 180000 ms gives 4500000 / 180000 = 25.
            int progressInt = new BigDecimal(progressLong).intValueExact();
            mProgressBar.setProgress(progressInt);
        }
    }

    /**
     * Builds the payload attached to most events. Progress is in whole seconds: 125900 ms becomes
     * 125.9 and is floored to 125. Live content always reports -1, and on-demand content with no
     * player reports 0.
     */
    private JSONObject createCapData() {
        JSONObject jsonObject = new JSONObject();
        try {
            double capPosition = -1;
            if (!mIsLive) {
                capPosition = mMediaPlayerViewModel == null ? 0 : mMediaPlayerViewModel.getCurrentPosition() * 0.001;
                capPosition = Math.floor(capPosition);
            }
            jsonObject.put("progress", capPosition);
            jsonObject.put("capDuration", mCapDuration);
            jsonObject.put("isLive", mIsLive);
            jsonObject.put("capStatus", mCapStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The surface is cleared before release, and the field is set to null so the null checks
     * elsewhere skip the old player. A second call does nothing.
     */
    private void releasePlayer() {
        if (mMediaPlayerViewModel != null) {
            mMediaPlayerViewModel.clearSurface();
            mMediaPlayerViewModel.release();
            mMediaPlayerViewModel = null;

        }
    }

    /**
     * Shows the overlay image, resized and center-cropped to the display size by Picasso, over the
     * video.
     */
    public void showBlackout(String url) {
        Log.e("blackout", url);
        mIsBlackout = true;
        Display display = CoronaEnvironment.getCoronaActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        mBlackoutImageView.setVisibility(View.VISIBLE);

        Picasso.with(mContext)
                .load(url)
                .resize(width, height)
                .centerCrop()
                .into(mBlackoutImageView);
        // The mute happens in mBlackoutTimerTask 100 ms later, using the mIsBlackout value at that
        // time.
        mBlackoutHandler.postDelayed(mBlackoutTimerTask, 100);

    }

    /**
     * Cancelling first drops a pending mute from showBlackout, so the only thing left to run is
     * the unmute 100 ms later.
     */
    public void hideBlackout() {
        mIsBlackout = false;
        mBlackoutImageView.setVisibility(GONE);
        mBlackoutHandler.removeCallbacksAndMessages(null);
        mBlackoutHandler.postDelayed(mBlackoutTimerTask, 100);
    }

    /**
     * Does not release the player. It sets mBackButtonClicked so a later suspend is ignored, then
     * sends "stop" with stop status.
     */
    public void stopPlayer() {
        if (mSurfaceView != null) {
            mSurfaceView.setBackgroundColor(Color.BLACK);
        }
        mBackButtonClicked = true;
        mCapStatus = Constants.CAP_STATUS_STOP;
        JSONObject capData = createCapData();
        sendEvent("player", "stop", capData, null);
    }

    public void updateTitle(String title) {
        if (mTitle != null && title != null) {
            mTitle.setText(title);
        }
    }

    //endregion

    //region player initialization
    private void setContentEntry(String title, String remoteUrl, String drmUrl,
                                 String drmMessage) {
        // Reuses the existing entry by updating its title, URL and license request in place; only
        // the first call creates a new VIDEO entry.
        if (mContentEntry != null) {
            mContentEntry.setTitle(title);
            mContentEntry.setUrl(remoteUrl);
            ContentEntry.LicenseRequestInformation information =
                    new ContentEntry.LicenseRequestInformation(drmUrl, drmMessage);
            mContentEntry.setLicenseRequestInfo(information);
        } else {
            ContentEntry.LicenseRequestInformation licenseRequestInfo =
                    new ContentEntry.LicenseRequestInformation(drmUrl, drmMessage);
            mContentEntry = new ContentEntry(title, remoteUrl,
                    ContentType.VIDEO, licenseRequestInfo);
        }
    }

    /**
     * Throws whatever the player constructor throws, and play turns that into an error event. Four
     * listeners are registered here, and the info listener is what leads to initVideo.
     */
    private void createMediaPlayer(ContentEntry contentEntry) throws Exception {
        Log.e("createMediaPlayer", "createMediaPlayer");

        // Releasing first means a repeated play call never leaves two players drawing on the same
        // surface.
        releasePlayer();

        mSurfaceView.setVisibility(contentEntry.getContentType() == ContentType.AUDIO
                ? View.GONE : View.VISIBLE);

        // The holder passed here is the one current at this moment, which is why onSystemEvent
        // restores mSurfaceHolder before a new play after resume.
        mMediaPlayerViewModel = new MediaPlayerViewModel(CoronaEnvironment.getCoronaActivity(), contentEntry, mSurfaceHolder,
                new IPRMediaPlayerAdapter.OnErrorListener() {
                    @Override
                    public boolean onError(IPRMediaPlayerAdapter mediaPlayer, int what, int extra) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Without connectivity, the error is reported only as a single
                            // "network ended" event. Otherwise the extra code is parsed into a
                            // message with a digits-only errorCode. Returning false leaves further
                            // handling to the adapter.
                            if (!PlayerUtils.isNetworkConnection(mContext)) {
                                if (!mNetworkOccurred) {
                                    jsonObject.put("connectivity", false);
                                    sendEvent("network", "ended", jsonObject, null);
                                    mNetworkOccurred = true;
                                }

                            } else  {
                                String errorMessage = ErrorParser.parse(extra);
                                jsonObject.put("message", errorMessage);

                                if (errorMessage != null) {
                                    jsonObject.put("errorCode", errorMessage.replaceAll("\\D+", ""));
                                }

                                jsonObject.put("playerType", "MS2");
                                jsonObject.put("videoCodec", "SS");
                                jsonObject.put("logcat", CommonUtil.getLogcatString());
                                jsonObject.put("stackTrace", "what: " + what + "\n" + "extra: " + extra);
                                sendEvent("player", "error", jsonObject, null);


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                },
                new IPRMediaPlayerAdapter.OnCompletionListener() {
                    @Override
                    public void onCompletion(IPRMediaPlayerAdapter mediaPlayer) {
                        mTextView.setText("ONENDED");
                        mBackButtonClicked = true;
                        mCapStatus = Constants.CAP_STATUS_STOP;
                        JSONObject jsonObject = createCapData();
                        try {
                            // "ended" is sent only for on-demand content with a player, no suspend
                            // and a network connection. showRelated is added only when the
                            // position has reached the duration, and it is true only in cap mode.
                            if (mMediaPlayerViewModel != null && !mIsSuspend && !mIsLive && PlayerUtils.isNetworkConnection(mContext)) {
                                if (mMediaPlayerViewModel.getCurrentPosition() >= mMediaPlayerViewModel.getDuration()) {
                                    if (mIsCapMode) {
                                        jsonObject.put("showRelated", true);
                                    } else {
                                        jsonObject.put("showRelated", false);
                                    }
                                }
                                sendEvent("player", "ended", jsonObject, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new IPRMediaPlayerAdapter.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(IPRMediaPlayerAdapter mediaPlayer) {
                    }
                },
                new IPRMediaPlayerAdapter.OnInfoListener() {
                    @Override
                    public boolean onInfo(IPRMediaPlayerAdapter mediaplayer, int what, int extra) {
                        Log.e(TAG, "ONINFOLISTENER " + what);
                        // Buffering start shows the spinner. Buffering end restarts the progress
                        // and subtitle chains and schedules a route check, each after clearing its
                        // own handler so no chain is doubled.
                        switch (what) {
                            // buffering started
                            case 701:
                                mSpinner.setVisibility(View.VISIBLE);
                                break;
                            // buffering finished
                            case 702:
                                mSpinner.setVisibility(View.GONE);
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.postDelayed(mUpdateTimerTask, 1000);
                                mCaptionsHandler.removeCallbacksAndMessages(null);
                                mCaptionsHandler.postDelayed(mUpdateSubtitlesTask, 200);
                                mMiracastHandler.removeCallbacksAndMessages(null);
                                mMiracastHandler.postDelayed(mMiracastTimer, 1000);
                                break;
                            // Code 900 hides the spinner and runs initVideo, whose mIsVideoLoaded
                            // guard makes repeats of this code harmless.
                            case 900:
                                mSpinner.setVisibility(View.GONE);
                                initVideo();
                        }
                        return false;
                    }
                }
        );

    }
    //endregion

    //region lifecycle callbacks

    @Override
    protected void onDetachedFromWindow() {
        // Cancels every pending task on all seven handlers so nothing runs on a detached view. The
        // player itself is released only through destroyView or a suspend.
        super.onDetachedFromWindow();
        if (mBarsHandler != null) {
            mBarsHandler.removeCallbacksAndMessages(null);
        }
        if (mInActivityHandler != null) {
            mInActivityHandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mCaptionsHandler != null) {
            mCaptionsHandler.removeCallbacksAndMessages(null);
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

    // 8: application suspended, 0: application resumed
    private void onApplicationStateChanged(int applicationState) {
        // A suspend acts only if the user has not exited and a player exists. It stops inactivity
        // and cap timers, sends "suspend", saves the audio index, turns captions off and releases
        // the player. The progress and subtitle chains then stop at their next run, because they
        // find no player. Resume only shows the spinner and clears mIsSuspend; it creates no
        // player.
        if (applicationState == 8) {
            if (!mBackButtonClicked && mMediaPlayerViewModel != null) {
                mInActivityHandler.removeCallbacksAndMessages(null);
                mCapStatus = Constants.CAP_STATUS_STOP;
                JSONObject capData = createCapData();
                Log.i("captest", "!!!!!!!!!!!!!!!send stop on suspend");
                sendEvent("player", "suspend", capData, null);
                mCapHandler.removeCallbacksAndMessages(null);
                CoronaApplication coronaApplication = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
                audioSelectionBeforeSuspend = coronaApplication.getAudioSelection();
                if (mMediaPlayerViewModel != null) {
                    selectCaption(0);
                    releasePlayer();
                }
                mSurfaceHolder = null;
                mIsSuspend = true;
                mIsVideoLoaded = false;
            }
        } else if (applicationState == 0) {
            if (mIsSuspend) {
                mSpinner.setVisibility(VISIBLE);
                mIsSuspend = false;
            }
        }
    }

    /**
     * Other event names are ignored.
     */
    public void onSystemEvent(String eventName) {
        if (eventName.equals("applicationSuspend")) {
            onApplicationStateChanged(8);
        } else if (eventName.equals("applicationResume")) {
            // Suspend set the holder to null, so it is taken from the surface again before a later
            // play builds a player with it.
            if (mSurfaceHolder == null) {
                mSurfaceHolder = mSurfaceView.getHolder();
            }
            onApplicationStateChanged(0);
        }
    }
    //endregion

    //region SurfaceHolder.Callback
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("surfacecreated", "surfacecreated");
        // The latest holder is stored for the next createMediaPlayer call; a player that is
        // already running keeps the holder it was built with.
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("surfaceDestroyed", "surfaceDestroyed");
    }

    //endregion

    //region View.OnClickListener

    @Override
    public void onClick(View view) {
        // Play and pause swap the two buttons, drive the player, set the cap status, send a button
        // event and restart the cap countdown. Back and settings act only while the bars are
        // shown, because slid-out bars still receive touches where they used to be.
        switch (view.getId()) {
            case R.id.pauseButton:
                mPauseButton.setVisibility(GONE);
                mPlayButton.setVisibility(VISIBLE);
                if (mMediaPlayerViewModel != null) {
                    mMediaPlayerViewModel.pause();
                }
                mCapStatus = Constants.CAP_STATUS_PAUSE;
                sendEvent("btn_pause", "ended", createCapData(), null);
                createCapTimer();
                break;
            // Back does not release the player. It blackens the surface, marks the exit so a
            // suspend is ignored, and sends "btn_exit".
            case R.id.backButton:
                if (mIsTopBarShowed) {
                    if (mSurfaceView != null) {
                        mSurfaceView.setBackgroundColor(Color.BLACK);
                    }
                    mBackButtonClicked = true;
                    mCapStatus = Constants.CAP_STATUS_STOP;
                    sendEvent("btn_exit", "ended", createCapData(), null);
                }
                break;
            case R.id.playButton:
                Log.e("button play", "button");
                mPlayButton.setVisibility(GONE);
                mPauseButton.setVisibility(VISIBLE);
                if (mMediaPlayerViewModel != null) {
                    mMediaPlayerViewModel.play();
                }
                mCapStatus = Constants.CAP_STATUS_PLAY;
                sendEvent("btn_play", "ended", createCapData(), null);
                createCapTimer();
                break;
            // Opening settings cancels the auto-hide so the bars stay while the overlay is open.
            // The overlay is added as a child with the current title and this view as its
            // callback.
            case R.id.settingButton:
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
    //endregion

    //region ICallInterface

    @Override
    public void onButtonInactivityClick(boolean stop) {
        // A dialog choice either stops the player through stopPlayer, or restarts the inactivity
        // count from zero with the first tick 1 s later.
        Log.e("aaaaaaa", "Aaaaaaaa");
        mInActivityCounter = 0;
        if (stop) {
            stopPlayer();
        } else {
            mInActivityHandler.removeCallbacksAndMessages(null);
            mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The progress and subtitle timers are stopped while the thumb is dragged, so setProgress
        // cannot move it. onStopTrackingTouch restarts them.
        mHandler.removeCallbacksAndMessages(null);
        mCaptionsHandler.removeCallbacksAndMessages(null);
        mIsProgressTouched = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mMediaPlayerViewModel == null) {
            return;
        }
        mIsProgressTouched = false;
        hideBarsIfNoTouch();
        int progress = seekBar.getProgress();
        // Converts the bar percentage back to milliseconds: for a duration of 180000 ms and
        // progress 25, this gives 180000 * 25 * 0.01 = 45000.
        int videoPosition = (int) (mMediaPlayerViewModel.getDuration() * progress * 0.01);
        try {
            mMediaPlayerViewModel.seekTo(videoPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No removal is needed before posting, because onStartTrackingTouch already emptied both
        // handlers.
        mHandler.postDelayed(mUpdateTimerTask, 1000);
        mCaptionsHandler.postDelayed(mUpdateSubtitlesTask, 200);

        mTextView.setText("ONSEEKING");
        sendEvent("player", "seeking", null, null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Caption and audio choices from the settings view use the same indices as the lists filled in
     * updateContentStreams.
     */
    @Override
    public void onCaptionSelected(int position) {
        selectCaption(position);
    }

    @Override
    public void onAudioSelected(int position) {
        selectAudioTrack(position);
    }

    @Override
    public void onQualitySelected(int position) {

    }

    @Override
    public void onSettingsClosed() {
        // After the "closed" event, the bars slide away if they are still shown and no drag is in
        // progress, because the settings click had cancelled the auto-hide.
        sendEvent("settingsView", "closed", null, null);
        if (mIsTopBarShowed && !mIsProgressTouched) {
            toggleControlsVisibility(500);
        }
    }
    //endregion
}
