/*
 * Plays DRM-protected video or live streams on a SurfaceView inside a FrameLayout, draws sliding
 * top and bottom control bars over it, and reports player activity to the Lua side as JSON events
 * through sendEvent. play parses a JSON parameter string, builds a content entry and creates the
 * player view model; the info listener's rendering-started case then calls initVideo once, which
 * starts the one-second update loop, the cap timer and, for live streams, the inactivity
 * countdown. Each timer runs on its own Handler and reads shared fields such as mIsLive,
 * mCapStatus, mCapDuration and mMediaPlayerViewModel, which releasePlayer sets to null to stop
 * them. On an application suspend the player is released after the chosen audio track is saved,
 * and onDetachedFromWindow clears every handler.
 */
package com.jallevan.player.views;

import android.animation.Animator;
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
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.CommonUtil;
import com.jallevan.helpers.Constants;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.helpers.OnSwipeTouchListener;
import com.jallevan.helpers.TouchDelegateComposite;
import com.jallevan.luafunctions.CoronaApplication;
import com.jallevan.luafunctions.CoronaUtils;
import com.jallevan.playreadydrm.ContentCollection;
import com.jallevan.playreadydrm.ContentStreamPairAdapter;
import com.jallevan.playreadydrm.ErrorParser;
import com.jallevan.playreadydrm.MediaDescriptionViewModelV3;
import com.jallevan.playreadydrm.MediaPlayerViewModelV3;
import com.jallevan.playreadydrm.TextStreamViewModelsV3;
import com.microsoft.playready2.MediaStream;
import com.microsoft.playready2.PRMediaPlayer;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICallInterface so that the settings overlay and the inactivity dialog, which are both
 * handed this view, can call back into it through the override methods near the end.
 */
public class MSPlayerV3View extends FrameLayout implements SurfaceHolder.Callback,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ICallInterface {

    private static final String TAG = MSPlayerV3View.class.getSimpleName();
    /**
     * Created anew by each createMediaPlayer call and set to null by releasePlayer; the timers,
     * listeners and buttons check it for null before they touch the player.
     */
    private MediaPlayerViewModelV3 mMediaPlayerViewModel;
    /**
     * Fetched in initVideo only for VOD content; updateContentStreams reads tracks from it and
     * selectAudioTrack commits audio changes through it.
     */
    private MediaDescriptionViewModelV3 mMediaDescriptionViewModel;
    /**
     * Built on the first play call and then updated in place by setContentEntry on later calls.
     */
    private ContentCollection.ContentEntry mContentEntry;
    private SurfaceView mSurfaceView;
    private FrameLayout mVideoFrame;
    private RelativeLayout mTopBar;
    private FrameLayout mBottomBarContainer;
    private TextView mTextView;
    private ImageButton mPlayButton;
    private ImageButton mPauseButton;
    private ImageButton mBackButton;
    private ImageButton mSettingsButton;
    private ImageView mAgeRatingImageView;
    private TextView mTitle;
    private TextView mDurationTextView;
    private TextView mCurrentTimeTextView;
    /**
     * Holds the playback position as a percentage; setProgress writes it and onStopTrackingTouch
     * turns it back into milliseconds.
     */
    private SeekBar mProgressBar;
    private View mSeparator;
    private ProgressBar mSpinner;
    private ImageView mBlackoutImageView;
    /**
     * Set by the suspend path and cleared on resume; while it is true the completion listener
     * sends no "ended" event.
     */
    private boolean mIsSuspend;
    /**
     * Null until the first suspend; once it is set, updateContentStreams reapplies this saved
     * audio index in place of the default taken from the parameters.
     */
    private Integer audioSelectionBeforeSuspend;
    /**
     * Gathers the enlarged touch areas made by expandTouch, because a parent view can hold only
     * one TouchDelegate.
     */
    private TouchDelegateComposite touchDelegateComposite;
    /**
     * Passed to the player when it is created; the suspend path sets it to null and onSystemEvent
     * fetches it again from the surface view on resume.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * Last position in milliseconds recorded by setProgress; when it is above zero, initVideo
     * seeks there instead of to mSeekPosition, so a player recreated after suspend picks up where
     * it stopped.
     */
    private long mPreviousPlayerPosition;
    /**
     * Guards initVideo so that it runs once per created player; play and the suspend path reset
     * it.
     */
    private boolean mIsVideoLoaded;
    private Context mContext;
    private Handler mHandler;
    private AudioManager mAudioManager;
    /**
     * Start position in milliseconds, taken from the "seek" parameter given in seconds: 90 becomes
     * 90000.
     */
    private long mSeekPosition;
    /**
     * Starts true because the bars are on screen after inflation; toggleControlsVisibility flips
     * it on every call.
     */
    private boolean mIsTopBarShowed = true;
    /**
     * Defaults to true until play reads "isLive"; it selects live or VOD controls, a progress of
     * -1 in cap data, and the videoCodec tag in error reports.
     */
    private boolean mIsLive = true;
    /**
     * Limit from the "inActivitySeconds" parameter; 0 turns the inactivity dialog off.
     */
    private int mInActivitySeconds;
    /**
     * Counts one-second ticks of the inactivity task; toggleControlsVisibility and
     * onButtonInactivityClick set it back to 0.
     */
    private int mInActivityCounter = 0;
    /**
     * Cap event period in milliseconds, defaulting to one second until "capIntervalSeconds"
     * overrides it: 30 gives 30000.
     */
    private int mCapIntervalMs = 1000;
    /**
     * Incremented by each update tick while the player is playing, so it counts roughly the
     * seconds of playback since the last play call.
     */
    private int mCapDuration = 0; // in seconds
    /**
     * Status sent as "capStatus" in every cap payload; it is set to play, pause or stop before
     * each related event is sent.
     */
    private String mCapStatus;
    /**
     * Set by the back button, stopPlayer and playback completion; once it is set, the suspend path
     * neither reports nor releases the player.
     */
    private boolean mBackButtonClicked = false;
    /**
     * Only ever set to true in this class, so at most one "network" event is sent for each view
     * instance.
     */
    private boolean mNetworkOccurred = false;
    /**
     * True while a bar slide runs; the settings button is ignored during that time.
     */
    private boolean areBarsAnimating = false;
    private TextView mSubtitiles;
    /**
     * The subtitle source that is currently enabled, or null; setProgress reads the text for the
     * current time from it.
     */
    private TextStreamViewModelsV3.ITextSource mSubtitleTextModel = null;

    /**
     * Makes destroyView act only on its first call.
     */
    private boolean mIsDestroy = false;
    /**
     * Every timer has its own Handler, so removeCallbacksAndMessages(null) on one of them cancels
     * only that timer.
     */
    private Handler mCapHandler;
    private Handler mBarsHandler;
    private Handler mInActivityHandler;
    private Handler mMiracastHandler;
    private Handler mBlackoutHandler;

    //Czy mają wyświetlić ekran podobnych
    private boolean mIsCapMode = false;

    /**
     * True while the user drags the seek bar; the bars are not hidden automatically during that
     * time.
     */
    private boolean mIsProgressTouched;
    /**
     * Read by mBlackoutTimerTask when it runs, not when it is posted, to decide whether to mute or
     * unmute.
     */
    private boolean mIsBlackout;
    /**
     * Parsed from the play parameters and read again later by updateContentStreams for the track
     * display-name tables.
     */
    private JSONObject coronaParams;

    /**
     * Pairs of track name and text source; index 0 is always shown to the user as the disabled
     * option.
     */
    ContentStreamPairAdapter<TextStreamViewModelsV3.ITextSource> mCaptions;
    /**
     * Pairs of track name and media stream, with indexes that match the audio list given to the
     * application.
     */
    ContentStreamPairAdapter<MediaStream> mAudios;

    /*=================================================================================*/
    /*------------------------------------< BARS >-------------------------------------*/
    /*=================================================================================*/

    private void detectMiracast() {
        // Only API 17 and later can report a presentation display. When the selected live-video
        // route has one, the video is going to a second display and a "miracast" event is sent;
        // otherwise nothing is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            MediaRouter mediaRouter = (MediaRouter) mContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            MediaRouter.RouteInfo info = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            if ((info != null) && (info.getPresentationDisplay() != null)) {
                sendEvent("player", "miracast", null, null);
                return;
            }
        }
    }

    /**
     * Enlarges the tap area of a small button. The work is posted to the parent so that it runs
     * after layout, when the hit rectangle holds real coordinates.
     */
    private void expandTouch(final View view) {
        final View expanseArea = (View) view.getParent();
        expanseArea.post(new Runnable() {
            @Override
            public void run() {

                final Rect touchArea = TouchDelegateComposite.locateView(view);

                // getHitRect overwrites the rectangle returned by locateView with the view's
                // bounds in its parent's coordinates.
                view.getHitRect(touchArea);

                // In pixels. A 48 px button at left 10 and top 10, with hit rect (10,10,58,58),
                // becomes (-20,-20,88,88).
                int extraPadding = 30;

                touchArea.top -= extraPadding;
                touchArea.left -= extraPadding;
                touchArea.right += extraPadding;
                touchArea.bottom += extraPadding;

                // The composite collects each enlarged area and is set again as the parent's
                // single delegate.
                touchDelegateComposite.addDelegate(new TouchDelegate(touchArea, view));
                expanseArea.setTouchDelegate(touchDelegateComposite);
            }
        });
    }

    /**
     * Each call first clears anything still waiting on mBarsHandler, so the hide countdown starts
     * again from zero. When it fires, the bars hide only if they are shown and the seek bar is not
     * being dragged.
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
     * Slides the bars in from off-screen to their layout positions; setFillAfter keeps them at the
     * end position after the animation.
     */
    private void slideToBottom(int duration) {

        // For VOD, the seek bar is made visible before the slide so that it moves in with the
        // bottom bar.
        if (!mIsLive) {
            mProgressBar.setVisibility(VISIBLE);
        }
        TranslateAnimation topBarAnimation = new TranslateAnimation(0.0f, 0.0f, -mTopBar.getHeight(), 0.0f);
        TranslateAnimation bottomBarAnimation = new TranslateAnimation(0.0f, 0.0f, mBottomBarContainer.getHeight(), 0.0f);

        topBarAnimation.setDuration(duration);
        topBarAnimation.setFillAfter(true);

        bottomBarAnimation.setDuration(duration);
        bottomBarAnimation.setFillAfter(true);

        mTopBar.startAnimation(topBarAnimation);
        mBottomBarContainer.startAnimation(bottomBarAnimation);

        // The listener is attached only to the bottom-bar animation; both slides share one
        // duration, so its start and end track both bars.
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
     * Moves the top bar up by its own height and the bottom bar down by its own height, which
     * takes both off-screen.
     */
    private void slideToTop(int duration) {
        TranslateAnimation topBarAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -mTopBar.getHeight());
        TranslateAnimation bottomBarAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, mBottomBarContainer.getHeight());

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
                // For VOD, the seek bar is made GONE once it is off-screen and made visible again
                // by slideToBottom.
                if (!mIsLive) {
                    mProgressBar.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Show or hide video and live controls if video or live.
     */
    private void toggleControlsVisibility(int duration) {
        // Any show or hide counts as user activity and restarts the inactivity count.
        mInActivityCounter = 0;

        // Show controls
        if (!mIsTopBarShowed) {
            slideToBottom(duration);
            // Only VOD with a live player shows the centre buttons; the play button shows when
            // paused and the pause button when playing.
            if (!mIsLive && mMediaPlayerViewModel != null) {
                if (!mMediaPlayerViewModel.isPlaying()) {
                    // Alpha is set to 0 and the button made visible at the start, so the button
                    // fades in from invisible to opaque.
                    mPlayButton.animate().setDuration(duration).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mPlayButton.setAlpha(0.0f);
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
                    mPauseButton.animate().setDuration(duration).alpha(1.0f).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mPauseButton.setAlpha(0.0f);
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
        // Hide controls
        else {
            slideToTop(duration);
            // The button that matches the current playing state fades out and is made GONE when
            // its fade ends.
            if (!mIsLive && mMediaPlayerViewModel != null) {
                if (!mMediaPlayerViewModel.isPlaying()) {
                    mPlayButton.animate().setDuration(duration).alpha(0.0f).setListener(new Animator.AnimatorListener() {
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
                    mPauseButton.animate().setDuration(500).alpha(0.0f).setListener(new Animator.AnimatorListener() {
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

        // The flag flips as soon as the call is made, while the slides are still running;
        // areBarsAnimating tracks the animations themselves.
        mIsTopBarShowed = !mIsTopBarShowed;
    }

    /*=================================================================================*/
    /*--------------------------------< INIT & CONFIG >--------------------------------*/
    /*=================================================================================*/

    public MSPlayerV3View(Context context) {
        super(context);

        // Inflates the layout with this view as its parent and finds each child inside its own
        // container, such as the seek bar inside the bottom bar.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_ms_player, this, true);

        mVideoFrame = view.findViewById(R.id.video_frame_ms);
        mSurfaceView = mVideoFrame.findViewById(R.id.surface_view_exo);
        mSubtitiles = mVideoFrame.findViewById(R.id.subtitle_ms);
        mSpinner = mVideoFrame.findViewById(R.id.progressBar1);
        mPlayButton = mVideoFrame.findViewById(R.id.playButton);
        mPauseButton = mVideoFrame.findViewById(R.id.pauseButton);
        mAgeRatingImageView = mVideoFrame.findViewById(R.id.ageratingImageView);
        mBlackoutImageView = view.findViewById(R.id.blackoutImageView);

        mBottomBarContainer = view.findViewById(R.id.bottomBarContainer);
        RelativeLayout bottomBar = mBottomBarContainer.findViewById(R.id.bottomBar);
        mCurrentTimeTextView = bottomBar.findViewById(R.id.currentTime);
        mSeparator = bottomBar.findViewById(R.id.separator);
        mDurationTextView = bottomBar.findViewById(R.id.durationTime);
        mProgressBar = mBottomBarContainer.findViewById(R.id.seekBar);
        mTextView = mVideoFrame.findViewById(R.id.debugTextView);

        mTopBar = view.findViewById(R.id.topBar);
        mBackButton = mTopBar.findViewById(R.id.backButton);
        mTitle = mTopBar.findViewById(android.support.v4.R.id.title);
        mSettingsButton = mTopBar.findViewById(R.id.settingButton);
        // The delegate composite works on the top bar; the back button's enlarged area goes into
        // it.
        touchDelegateComposite = new TouchDelegateComposite(mTopBar);
        expandTouch(mBackButton);
        mBackButton.setOnClickListener(this);

        mPlayButton.setOnClickListener(this);
        mPauseButton.setOnClickListener(this);
        // The settings button starts hidden, and nothing in this class makes it visible again.
        mSettingsButton.setVisibility(GONE);

        mContext = context;

        // A horizontal swipe shows the spinner, marks the cap as stopped and sends a swipe event
        // with the cap data; a tap toggles the bars and restarts their hide countdown.
        mSurfaceView.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
                mSpinner.setVisibility(VISIBLE);
                mCapStatus = Constants.CAP_STATUS_STOP;
                JSONObject data = createCapData();
                sendEvent("swipe", "left", data, null);
            }

            @Override
            public void onSwipeRight() {
                mSpinner.setVisibility(VISIBLE);
                mCapStatus = Constants.CAP_STATUS_STOP;
                JSONObject data = createCapData();
                sendEvent("swipe", "right", data, null);
            }

            @Override
            public void onClick() {
                toggleControlsVisibility(500);
                hideBarsIfNoTouch();
            }
        });

        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        // The surface stays black until initVideo makes it transparent after rendering starts, and
        // turns black again on back or stop.
        mSurfaceView.setBackgroundColor(Color.BLACK);

        // Places the video surface as a media overlay, so it is layered above another SurfaceView
        // in the same window.
        mSurfaceView.setZOrderMediaOverlay(true);

        mProgressBar.setOnSeekBarChangeListener(this);

        // Each Handler is bound to the looper of the thread that builds this view, so its tasks
        // run on that thread.
        mHandler = new Handler();
        mCapHandler = new Handler();
        mBarsHandler = new Handler();
        mInActivityHandler = new Handler();
        mMiracastHandler = new Handler();
        mBlackoutHandler = new Handler();

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        CoronaApplication app = (CoronaApplication) activity.getApplication();
        // Every new view resets the application-wide caption and audio choices to index 0.
        app.setCaptionSelection(0);
        app.setAudioSelection(0);

    }

    /*=================================================================================*/
    /*---------------------------------< LIFECYCLES >----------------------------------*/
    /*=================================================================================*/

    /**
     * Player start
     */

    public void play(String manifestUri, String licenseServerUri, String challenge, String params) {
        // Shows the spinner until the info listener hides it when buffering ends or rendering
        // starts.
        mSpinner.setVisibility(VISIBLE);
        Log.e(TAG, params);
        Log.e(TAG, manifestUri);
        try {
            // Reset for the new stream so that cap duration counts from zero and initVideo runs
            // again.
            mCapDuration = 0;
            mIsVideoLoaded = false;
            coronaParams = new JSONObject(params);
            String title = null;

            if (coronaParams.has("title")) {
                title = coronaParams.getString("title");
                mTitle.setText(title);
            }
            if (coronaParams.has("isLive")) {
                mIsLive = coronaParams.getBoolean("isLive");
            }
            if (coronaParams.has("seek")) {
                mSeekPosition = coronaParams.getLong("seek") * 1000;
            }
            if (coronaParams.has("capIntervalSeconds")) {
                mCapIntervalMs = coronaParams.getInt("capIntervalSeconds") * 1000;
            }
            if (coronaParams.has("inActivitySeconds")) {
                mInActivitySeconds = coronaParams.getInt("inActivitySeconds");
            }
            if (coronaParams.has("isCap")) {
                mIsCapMode = coronaParams.getBoolean("isCap");
            }
            // Shown only for VOD, which needs "isLive" to have been read first. A rating of 18 or
            // more maps to age_18, exactly 16, 12 or 7 map to their own images, and any other
            // value, such as 15, falls back to age_0.
            if (coronaParams.has("agerating") && !mIsLive) {
                mAgeRatingImageView.setVisibility(VISIBLE);
                int rating = coronaParams.getInt("agerating");

                if (rating >= 18) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_18);
                } else if (rating == 16) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_16);
                } else if (rating == 12) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_12);
                } else if (rating == 7) {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_7);
                } else {
                    mAgeRatingImageView.setBackgroundResource(R.drawable.age_0);
                }
            }

            detectMiracast();
            // The order matters: the entry is filled first, createMediaPlayer releases any earlier
            // player and builds a new one from that entry, and only then does play start.
            setContentEntry(title, manifestUri, licenseServerUri, challenge);
            createMediaPlayer(mContentEntry);

            mMediaPlayerViewModel.play();

        } catch (JSONException e) {
            e.printStackTrace();

        } catch (Exception e) {
            JSONObject capData = createCapData();

            try {
                String errorString = ErrorParser.parseException(e);
                capData.put("message", errorString);

                if (errorString != null) {
                    // Keeps only the digits of the message, so "E12 x3" becomes "123".
                    capData.put("errorCode", errorString.replaceAll("\\D+", ""));
                }

                capData.put("playerType", "MS3");
                if (mIsLive) {
                    capData.put("videoCodec", "SS");
                } else {
                    capData.put("videoCodec", "DASH");
                }

                capData.put("logcat", CommonUtil.getLogcatString());
                capData.put("stackTrace", CommonUtil.getStackTraceString(e));

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // The error event is sent even when filling the payload stopped partway through.
            sendEvent("player", "error", capData, null);

            e.printStackTrace();
        }
    }

    /**
     * Player destroy
     */
    public void destroyView() {
        // Only the first call releases the player; handlers are cleared separately in
        // onDetachedFromWindow.
        if (!mIsDestroy) {
            mIsDestroy = true;
            releasePlayer();
        }
    }
    /**
     * Player resume
     */
    private void resumeView() {
        if (mMediaPlayerViewModel != null) {
        }
    }

    /**
     * Player pause
     */
    private void pauseView() {
        if (mMediaPlayerViewModel != null) {
        }
    }

    /*=================================================================================*/
    /*----------------------------------< COMMANDS >-----------------------------------*/
    /*=================================================================================*/

    private void sendEvent(String type, String value, JSONObject data, String additional) {
        // Failures while building or sending the event are logged and not passed on to the caller.
        try {
            CoronaUtils.sendEvent(CoronaEnvironment.getCoronaActivity(), type, value, data, additional);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-second loop that updates the seek bar and subtitles and sends a "playing" or "pause"
     * event on each tick. It stops reposting once the player is null.
     */
    private Runnable mUpdateTimerTask = new Runnable() {
        @Override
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
            // Clearing everything first keeps a single tick pending, even though initVideo, the
            // info listener and onStopTrackingTouch all post this task.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(this, 1000);
        }
    };

    private Runnable mCapTimerTask = new Runnable() {
        @Override
        public void run() {
            // Each run sends a "cap"/"ended" event with the current progress, duration and status.
            JSONObject capData = createCapData();
            sendEvent("cap", "ended", capData, null);
            Log.e("captimer", "captimer");
            // This posts itself again every mCapIntervalMs until mCapHandler is cleared,
            // on suspend or detach.
            mCapHandler.postDelayed(this, mCapIntervalMs);
        }
    };

    private Runnable mInActivityTimerTask = new Runnable() {
        @Override
        public void run() {
            // One tick per second. With a limit of 3600, the dialog appears after about 3600 ticks
            // unless activity resets the counter; a limit of 0 never shows it.
            mInActivityCounter++;

            Log.e("mInActivitySeconds", mInActivitySeconds + "       " + mInActivityCounter);
            if (mInActivityCounter >= mInActivitySeconds && mInActivitySeconds != 0) {
                // Reposting stops here; the dialog's callback, onButtonInactivityClick, either
                // stops the player or starts the countdown again.
                PlayerUtils.createInActivityDialog(MSPlayerV3View.this, mInActivitySeconds);
            } else {
                mInActivityHandler.postDelayed(this, 1000);
            }
        }
    };
    private Runnable mBlackoutTimerTask = new Runnable() {
        @Override
        public void run() {
            // This runs 100 ms after showBlackout or hideBlackout. hideBlackout clears a run that
            // is still waiting.
            if (mIsBlackout) {
                // Mutes or unmutes the whole music stream, which affects every app that plays
                // audio on that stream.
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            } else {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
    };

    private Runnable mMiracastTimer = new Runnable() {
        @Override
        public void run() {
            // Runs only once after rendering starts; this task does not post itself again.
            detectMiracast();
        }
    };

    private void createCapTimer() {
        // Only cap mode schedules cap events. Clearing first means the first event comes one full
        // interval after each ready, play or pause.
        if (mIsCapMode) {
            mCapHandler.removeCallbacksAndMessages(null);
            mCapHandler.postDelayed(mCapTimerTask, mCapIntervalMs);

        }
    }


    /**
     * This runs only once per loaded player; play and the suspend path clear mIsVideoLoaded. It
     * makes the surface transparent, starts the UI ticks, and fills the VOD bar or starts the live
     * inactivity countdown.
     */
    private void initVideo() {
        if (!mIsVideoLoaded) {
            // The surface view's own background is drawn over the video, so it must turn
            // transparent before the picture can be seen.
            mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            mHandler.postDelayed(mUpdateTimerTask, 1000);
            hideBarsIfNoTouch();
            if (!mIsLive) {
                // Track lists and the time labels exist only for VOD; live streams start the
                // inactivity countdown instead.
                mMediaDescriptionViewModel = mMediaPlayerViewModel.getMPDViewModel();
                updateContentStreams();
                mCurrentTimeTextView.setVisibility(VISIBLE);
                mSeparator.setVisibility(VISIBLE);
                mDurationTextView.setVisibility(VISIBLE);
                mPauseButton.setVisibility(VISIBLE);
                mProgressBar.setVisibility(VISIBLE);

                // After a suspend, a saved position such as 125000 ms wins over the "seek"
                // parameter.
                if (mPreviousPlayerPosition > 0) {
                    this.mSeekPosition = mPreviousPlayerPosition;
                }

                try {
                    // Milliseconds are cast to int, which limits positions to about 24 days; a
                    // failed seek is only logged.
                    mMediaPlayerViewModel.seekTo((int) mSeekPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The labels show the requested start position and the full duration before the
                // first tick brings them up to date.
                String startTimeFormat = PlayerUtils.getTimeFormat(mSeekPosition);
                String durationTimeFormat = PlayerUtils.getTimeFormat(mMediaPlayerViewModel.getDuration());

                mCurrentTimeTextView.setText(startTimeFormat);
                mDurationTextView.setText(durationTimeFormat);
            } else {
                mInActivityCounter = 0;
                mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
            }


            mTextView.setText("ONREADY");
            mCapStatus = Constants.CAP_STATUS_PLAY;
            // The ready event is sent with play status before the cap timer starts.
            sendEvent("player", "ready", createCapData(), null);
            createCapTimer();

            mIsVideoLoaded = true;
        }
    }

    private void selectCaption(int index) {

        // Does nothing until updateContentStreams has built the caption list, so it is a no-op for
        // live streams.
        if (mCaptions != null) {
            Log.e("selectCaption", "selectCaption");
            try {

                TextStreamViewModelsV3.ITextSource selectedTextStream = null;

                //index = 0 => wyłączone
                selectedTextStream = mCaptions.getContent().get(index).second;

                // The earlier source is disabled before the new one is enabled, so at most one
                // source feeds subtitles; a null source at the chosen index leaves subtitles off.
                if (mSubtitleTextModel != null) {
                    mSubtitleTextModel.DisableSource();
                    mSubtitleTextModel = null;
                }

                if (selectedTextStream != null) {
                    selectedTextStream.EnableSource();
                    mSubtitleTextModel = selectedTextStream;
                }
            } catch (Exception e) {
                JSONObject data = new JSONObject();

                try {
                    data.put("message", "Wystąpił problem podczas wczytywania napisów");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                sendEvent("nativeAlert", null, data, null);
            }
        }

    }

    private void selectAudioTrack(int index) {
        // Ustalenie chcianego elementu tylko z kolekcji, nie ustalone bezpośrednio flagi IsSelected
        try {
            // Does nothing if the track is already selected; otherwise only the chosen track is
            // flagged, so with three tracks and index 1 the flags become false, true, false,
            // followed by a single commit.
            if (!mAudios.getContent().get(index).second.isCurrentlySelected()) {
                for (int i = 0; i < mAudios.getContent().size(); i++) {
                    if (i == index) {
                        mAudios.getContent().get(i).second.setShouldBeSelected(true);
                    } else {
                        mAudios.getContent().get(i).second.setShouldBeSelected(false);
                    }
                }
                mMediaDescriptionViewModel.commitAVStreamChanges();
            }


        } catch (Exception e) {
            JSONObject data = new JSONObject();

            try {
                data.put("message", "Wystąpił problem podczas wczytywania ścieżki audio");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            sendEvent("nativeAlert", null, data, null);
        }
    }

    /**
     * Rebuilds both track adapters and fills the application-wide caption and audio name lists
     * that the settings view shows. Both lists are cleared first so that a second call does not
     * add duplicates.
     */
    private void updateContentStreams() {
        Log.e("updatecontentsctream", "updatecontentstream");
        MediaDescriptionViewModelV3.ContentStreams contentStreams = mMediaDescriptionViewModel.getContentStreams();
        mCaptions = new ContentStreamPairAdapter<>(contentStreams.textStreams);
        mAudios = new ContentStreamPairAdapter<>(contentStreams.audioStreams);

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        CoronaApplication app = (CoronaApplication) activity.getApplication();
        app.getCaptionList().clear();
        app.getAudioList().clear();
        // Caption tracks (drop to Lua)

        for (int i = 0; i < mCaptions.getContent().size(); i++) {
            // Index 0 is labelled as disabled whatever its name is, which keeps the list indexes
            // in line with mCaptions.
            if (i == 0) {
                app.getCaptionList().add(mContext.getString(R.string.disabled));
            } else {
                boolean found = false;
                String name = mCaptions.getContent().get(i).first;
                try {
                    // A display name from captionsTracksSS that matches the track name exactly
                    // wins; otherwise the name is guessed from substrings of the track name.
                    if (coronaParams.has("captionsTracksSS")) {
                        JSONArray captionsTracks = coronaParams.getJSONArray("captionsTracksSS");

                        for (int j = 0; j < captionsTracks.length(); j++) {
                            JSONObject track = captionsTracks.getJSONObject(j);
                            String trackName = track.getString("name");

                            if (trackName.equals(name)) {
                                String trackDisplayName = track.getString("displayName");
                                app.getCaptionList().add(trackDisplayName);
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            app.getCaptionList().add(getCaptionsTrackName(name));
                        }
                    } else {
                        app.getCaptionList().add(getCaptionsTrackName(name));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Audio tracks (drop to Lua)
        int maxStreamSize = mAudios.getContent().size();

        boolean hasDefaultSet = false;
        for (int i = 0; i < maxStreamSize; i++) {
            boolean found = false;
            String name = mAudios.getContent().get(i).first;
            try {
                if (coronaParams.has("audioTracksSS")) {
                    JSONArray audioTracks = coronaParams.getJSONArray("audioTracksSS");
                    for (int j = 0; j < audioTracks.length(); j++) {
                        JSONObject track = audioTracks.getJSONObject(j);
                        String trackName = track.getString("name");
                        String defaultName = trackName;

                        //ustawianie sciezki z media track
                        if (audioSelectionBeforeSuspend == null && !hasDefaultSet && j == 0) {
                            hasDefaultSet = true;
                            for (int k = 0; k <  mAudios.getContent().size(); k++) {
                                String streamName = mAudios.getContent().get(k).first;
                                Log.i("mag", "iteracja " + k + ", szukane name: " + defaultName + ", name dla tej iteracji: " + streamName);
                                if (defaultName.equals(streamName)) {
                                    Log.i("mag", "pierwsza sciezka z media track ma w manifescie index: " + k);
                                    if (k != 0) {
                                        app.setAudioSelection(k);
                                        selectAudioTrack(k);
                                    }
                                    break;
                                }
                            }
                        }

                        if (trackName.equals(name)) {
                            String trackDisplayName = track.getString("displayName");
                            app.getAudioList().add(trackDisplayName);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        app.getAudioList().add(getAudioTrackName(name));
                    }
                } else {
                    app.getAudioList().add(getAudioTrackName(name));
                }

                //ustawianie sciezki po wzowieniu
                if (audioSelectionBeforeSuspend != null) {
                    Log.e(TAG, Integer.toString(audioSelectionBeforeSuspend));
                    app.setAudioSelection(audioSelectionBeforeSuspend);
                    selectAudioTrack(audioSelectionBeforeSuspend);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Substrings are checked in order and the first match wins; "pol_es" matches "pol" before
     * "es", and a name with none of them gets the fallback label.
     */
    private String getAudioTrackName(String name) {
        if (name.contains("eng")) {
            return "Angielski";
        } else if (name.contains("pol")) {
            return "Polski";
        } else if (name.contains("es")) {
            return "Hiszpański";
        } else {
            return "Oryginalny";
        }
    }

    private String getCaptionsTrackName(String name) {
        // "qad" is checked only after "pld" and "pol", so a name containing both "pol" and "qad"
        // gets the first label.
        if (name.contains("pld") || name.contains("pol")) {
            return "Polski";
        } else if (name.contains("qad")) {
            return "Dla Niesłyszących";
        } else if (name.contains("eng")) {
            return "Angielski";
        } else if (name.contains("es")) {
            return "Hiszpański";
        } else {
            return "Napisy";
        }
    }

    private void setProgress() {
        // VOD only. The position is also saved into mPreviousPlayerPosition so that a recreated
        // player can seek back to it.
        if (mMediaPlayerViewModel != null && !mIsLive) {
            long playerCurrentPosition = mMediaPlayerViewModel.getCurrentPosition();
            mPreviousPlayerPosition = mMediaPlayerViewModel.getCurrentPosition();
            long duration = mMediaPlayerViewModel.getDuration();

            String startTimeFormat = PlayerUtils.getTimeFormat(playerCurrentPosition);

            mCurrentTimeTextView.setText(startTimeFormat);

            // Integer percentage of the duration: 45000 ms of 180000 ms gives 4500000 / 180000 =
            // 25.
            long value = (playerCurrentPosition * 100) / duration;
            BigDecimal bigValue = new BigDecimal(value);
            mProgressBar.setProgress(bigValue.intValueExact());

            if (mSubtitleTextModel != null && mSubtitiles != null) {
                Log.e("setProgress", "setProgress");
                String subTitleText = mSubtitleTextModel.GetTextForTime(playerCurrentPosition);
                // An empty or missing cue hides the view, text starting with "http" is rendered as
                // HTML, and any other text is trimmed and shown.
                if (subTitleText == null || subTitleText.isEmpty()) {
                    mSubtitiles.setVisibility(INVISIBLE);

                } else if (subTitleText.startsWith("http")) {
                    Log.e("setProgress", "setProgress1");
                    mSubtitiles.setText(Html.fromHtml(subTitleText));
                } else {
                    Log.e("setProgress", "setProgress2    " + subTitleText);
                    mSubtitiles.setVisibility(VISIBLE);
                    mSubtitiles.setText(subTitleText.trim());
                }
            } else if (mSubtitiles != null) {
                Log.e("setProgress", "setProgress3");
                mSubtitiles.setVisibility(INVISIBLE);
            } else {
                Log.e("setProgress", "setProgress null subtitiles");
            }
        }
    }

    private JSONObject createCapData() {
        JSONObject capData = new JSONObject();
        double progress;
        try {
            // Progress in whole seconds: -1 for live, 0 with no player, otherwise floor(ms /
            // 1000), so 125900 ms gives 125.
            if (mIsLive) {
                progress = -1;
            } else if (mMediaPlayerViewModel == null) {
                progress = 0;
            } else {
                progress = mMediaPlayerViewModel.getCurrentPosition();
                progress = Math.floor(progress * 0.001);
            }
            capData.put("progress", progress);
            capData.put("capDuration", mCapDuration);
            capData.put("isLive", mIsLive);
            // With a null status, as before any status is set, org.json's put removes the key, so
            // the payload has no capStatus.
            capData.put("capStatus", mCapStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return capData;
    }

    private void releasePlayer() {
        // Does nothing when there is no player. The surface is cleared before release, and the
        // field is set to null so that the timers and listeners see no player.
        if (mMediaPlayerViewModel != null) {
            mMediaPlayerViewModel.clearSurface();
            mMediaPlayerViewModel.release();
            mMediaPlayerViewModel = null;
        }
    }

    public void showBlackout(String url) {
        Log.e("blackout", url);
        // The flag is set before the mute task is posted, because the task reads it when it runs,
        // 100 ms later.
        mIsBlackout = true;
        Display display = CoronaEnvironment.getCoronaActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        mBlackoutImageView.setVisibility(VISIBLE);
        // The image is resized to the full display size in pixels and centre-cropped to fill the
        // overlay.
        Picasso.with(mContext).load(url).resize(width, height).centerCrop().into(mBlackoutImageView);
        mBlackoutHandler.postDelayed(mBlackoutTimerTask, 100);
    }

    public void hideBlackout() {
        mIsBlackout = false;
        mBlackoutImageView.setVisibility(GONE);
        // This drops a mute that is still waiting; the unmute runs 100 ms later.
        mBlackoutHandler.removeCallbacksAndMessages(null);
        mBlackoutHandler.postDelayed(mBlackoutTimerTask, 100);
    }

    public void stopPlayer() {
        // Does not release the player; it blacks out the surface and reports a stop, and the
        // back-button flag then keeps the suspend path from reporting again.
        if (mSurfaceView != null)
            mSurfaceView.setBackgroundColor(Color.BLACK);

        mBackButtonClicked = true;
        mCapStatus = Constants.CAP_STATUS_STOP;
        sendEvent("player", "stop", createCapData(), null);
    }

    public void updateTitle(String title) {

        // A null title or title view leaves the current text unchanged.
        if (mTitle != null && title != null) {
            mTitle.setText(title);

        }
    }

    /*=================================================================================*/
    /*----------------------------------< LISTENERS >----------------------------------*/
    /*=================================================================================*/

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("surfacecreated", "surfacecreated");
        // Only stores the holder; a player that already exists keeps the holder it was given when
        // it was created.
        mSurfaceHolder = holder;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                // Back acts only while the bars are visible, so the first tap on hidden bars
                // cannot exit.
                if (mIsTopBarShowed) {
                    if (mSurfaceView != null)
                        mSurfaceView.setBackgroundColor(Color.BLACK);

                    mBackButtonClicked = true;
                    mCapStatus = Constants.CAP_STATUS_STOP;
                    sendEvent("btn_exit", "ended", createCapData(), null);
                }
                break;

            case R.id.pauseButton:
                // Swaps the centre buttons and pauses, then sends btn_pause and restarts the cap
                // schedule with pause status.
                mPauseButton.setVisibility(GONE);
                mPlayButton.setVisibility(VISIBLE);
                if (mMediaPlayerViewModel != null) {
                    mMediaPlayerViewModel.pause();
                }
                mCapStatus = Constants.CAP_STATUS_PAUSE;
                sendEvent("btn_pause", "ended", createCapData(), null);
                createCapTimer();
                break;

            case R.id.playButton:
                Log.e("button play", "button");
                // Mirrors the pause case: swaps the buttons, plays, sets play status, reports
                // btn_play and restarts the cap timer.
                mPlayButton.setVisibility(GONE);
                mPauseButton.setVisibility(VISIBLE);
                if (mMediaPlayerViewModel != null) {
                    mMediaPlayerViewModel.play();
                }
                mCapStatus = Constants.CAP_STATUS_PLAY;
                sendEvent("btn_play", "ended", createCapData(), null);
                createCapTimer();

                break;

            case R.id.settingButton:
                if (!areBarsAnimating && mIsTopBarShowed) {
                    // Cancels the pending auto-hide so the bars stay while the overlay is open;
                    // onSettingsClosed hides them afterwards.
                    mBarsHandler.removeCallbacksAndMessages(null);
                    // The overlay is added as the last child of this layout, so it is drawn above
                    // the video and the bars.
                    CaptionAudioView captionAudioView = new CaptionAudioView(mContext, mTitle.getText().toString(), this);
                    this.addView(captionAudioView);
                }
                break;
        }
    }

    @Override
    public void onButtonInactivityClick(boolean shouldStopPlayer) {
        Log.e("aaaaaaa", "Aaaaaaaa");
        // Any answer resets the count; stopping reports a stop, and otherwise the one-second
        // countdown starts again from zero.
        mInActivityCounter = 0;
        if (shouldStopPlayer) {
            stopPlayer();
        } else {
            mInActivityHandler.removeCallbacksAndMessages(null);
            mInActivityHandler.postDelayed(mInActivityTimerTask, 1000);
        }
    }

    @Override
    public void onCaptionSelected(int index) {
        selectCaption(index);
    }

    @Override
    public void onAudioSelected(int audioPosition) {
        selectAudioTrack(audioPosition);
    }

    @Override
    public void onQualitySelected(int qualityPosition) {
    }

    @Override
    public void onSettingsClosed() {
        sendEvent("settingsView", "closed", null, null);
        // The bars are hidden after the overlay closes unless the seek bar is being dragged.
        if (mIsTopBarShowed && !mIsProgressTouched) {
            toggleControlsVisibility(500);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the one-second update loop while the thumb is dragged, so setProgress does not
        // overwrite the user's position. onStopTrackingTouch and the "rendering started" info case
        // post it again.
        mHandler.removeCallbacksAndMessages(null);
        // Also blocks the auto-hide of the bars while dragging.
        mIsProgressTouched = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // With no player, the drag flag stays set and the update loop stays stopped.
        if (mMediaPlayerViewModel == null) {
            return;
        }
        mIsProgressTouched = false;
        hideBarsIfNoTouch();
        int progress = seekBar.getProgress();
        // Percent back to milliseconds: progress 25 of a 180000 ms duration gives 4500000 × 0.01 =
        // 45000.
        double pos = mMediaPlayerViewModel.getDuration() * progress;
        int time = (int) (pos * 0.01);
        try {
            mMediaPlayerViewModel.seekTo(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The update loop restarts one second later, after the seek has had time to begin.
        mHandler.postDelayed(mUpdateTimerTask, 1000);
        mTextView.setText("ONSEEKING");
        sendEvent("player", "seeking", null, null);
    }

    /*=================================================================================*/
    /*----------------------------------< TOOLS >--------------------------------------*/
    /*=================================================================================*/

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Remove all callbacks and messages from a for now finished view.
        if (mBarsHandler != null) mBarsHandler.removeCallbacksAndMessages(null);
        if (mInActivityHandler != null)
            mInActivityHandler.removeCallbacksAndMessages(null);
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        if (mCapHandler != null) mCapHandler.removeCallbacksAndMessages(null);
        if (mBlackoutHandler != null) mBlackoutHandler.removeCallbacksAndMessages(null);
        if (mMiracastHandler != null) mMiracastHandler.removeCallbacksAndMessages(null);
    }

    private void setContentEntry(String title, String url, String licenseServerURL, String challenge) {
        // The existing entry is updated in place, and a new license request object is built on
        // every call.
        if (mContentEntry != null) {
            mContentEntry.setTitle(title);
            mContentEntry.setUrl(url);

            ContentCollection.ContentEntry.LicenseRequestInformation info = new ContentCollection.ContentEntry.LicenseRequestInformation(licenseServerURL, challenge);
            mContentEntry.setLicenseRequestInfo(info);
        } else {
            ContentCollection.ContentEntry.LicenseRequestInformation info = new ContentCollection.ContentEntry.LicenseRequestInformation(licenseServerURL, challenge);
            mContentEntry = new ContentCollection.ContentEntry(title, url, ContentCollection.ContentEntry.ContentType.VIDEO, info);
        }
    }

    /**
     * State 8 means the application was suspended, state 0 that it was resumed.
     */
    private void onApplicationStateChanged(int state) {
        if (state == 8) {
            // Skipped once the back button, stop or completion has marked the session as ended,
            // and when there is no player.
            if (!mBackButtonClicked && mMediaPlayerViewModel != null) {
                mInActivityHandler.removeCallbacksAndMessages(null);
                mCapStatus = Constants.CAP_STATUS_STOP;
                // The suspend event is built while the player still exists, so its progress is the
                // real position.
                JSONObject capData = createCapData();
                Log.i("captest", "!!!!!!!!!!!!!!!send stop on suspend");
                sendEvent("player", "suspend", capData, null);
                mCapHandler.removeCallbacksAndMessages(null);
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                CoronaApplication app = (CoronaApplication) activity.getApplication();
                // The current audio index is saved so that updateContentStreams reapplies it on
                // the next load.
                audioSelectionBeforeSuspend = app.getAudioSelection();
                if (mMediaPlayerViewModel != null) {
                    // Subtitles are switched off before release so that no source stays enabled.
                    selectCaption(0);
                    releasePlayer();
                }
                mSurfaceHolder = null;
                mIsSuspend = true;
                // Clearing this lets initVideo run again for the next player, which seeks to
                // mPreviousPlayerPosition.
                mIsVideoLoaded = false;
            }
        } else if (state == 0) {
            // On resume this path only shows the spinner and clears the suspend flag.
            if (mIsSuspend) {
                mSpinner.setVisibility(VISIBLE);
                mIsSuspend = false;
            }
        }
    }

    public void onSystemEvent(String event) {
        if (event.equals("applicationSuspend")) {
            onApplicationStateChanged(8);
        } else if (event.equals("applicationResume")) {
            // The holder is fetched again because the suspend path set it to null.
            if (mSurfaceHolder == null) {
                mSurfaceHolder = mSurfaceView.getHolder();
            }
            onApplicationStateChanged(0);
        }
    }

    /*=================================================================================*/
    /*-----------------------------< MEDIA PLAYER MODEL >------------------------------*/
    /*=================================================================================*/

    /**
     * Method responsible for set content collection and base on this initialize player
     */
    private void createMediaPlayer(ContentCollection.ContentEntry contentEntry) throws Exception {
        // Any earlier player is released first, so only one player owns the surface at a time.
        releasePlayer();

        // Audio-only content hides the surface; anything else shows it.
        mSurfaceView.setVisibility(contentEntry.getContentType() == ContentCollection.ContentEntry.ContentType.AUDIO ?
                View.GONE : View.VISIBLE);

        mMediaPlayerViewModel = new MediaPlayerViewModelV3(
                CoronaEnvironment.getCoronaActivity(),
                contentEntry,
                mSurfaceHolder,
                new PRMediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(PRMediaPlayer prMediaPlayer, int errorType, int extra) {
                        JSONObject data = new JSONObject();

                        try {
                            // With no network, a single "network" event is sent; with a network,
                            // the extra code is parsed into a message and sent as a player error
                            // with the same tags as play's catch block, plus what and extra.
                            if (!PlayerUtils.isNetworkConnection(mContext)) {
                                if (!mNetworkOccurred) {
                                    data.put("connectivity", false);
                                    sendEvent("network", "ended", data, null);
                                    mNetworkOccurred = true;
                                }
                            } else {
                                String mssError = ErrorParser.parse(extra);
                                data.put("message", mssError);

                                if (mssError != null) {
                                    data.put("errorCode", mssError.replaceAll("\\D+", ""));
                                }

                                data.put("playerType", "MS3");
                                if (mIsLive) {
                                    data.put("videoCodec", "SS");
                                } else {
                                    data.put("videoCodec", "DASH");
                                }

                                data.put("logcat", CommonUtil.getLogcatString());
                                data.put("stackTrace", "what: " + errorType + "\nextra: " + extra);
                                sendEvent("player", "error", data, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                },
                new PRMediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(PRMediaPlayer prMediaPlayer) {
                        mTextView.setText("ONENDED");
                        // Completion ends the session for the suspend path whether or not the
                        // "ended" event is sent.
                        mBackButtonClicked = true;
                        mCapStatus = Constants.CAP_STATUS_STOP;
                        JSONObject data = createCapData();
                        try {
                            // "ended" is sent only for VOD with a player, no suspend and a
                            // network; showRelated is added only when the position has reached the
                            // duration, true in cap mode and false otherwise.
                            if (mMediaPlayerViewModel != null && !mIsSuspend && !mIsLive && PlayerUtils.isNetworkConnection(mContext)) {
                                if (mMediaPlayerViewModel.getCurrentPosition() >= mMediaPlayerViewModel.getDuration()) {
                                    if (mIsCapMode) {
                                        data.put("showRelated", true);
                                    } else {
                                        data.put("showRelated", false);
                                    }
                                }
                                sendEvent("player", "ended", data, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new PRMediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(PRMediaPlayer prMediaPlayer) {
                    }
                },
                new PRMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(PRMediaPlayer prMediaPlayer, int what, int extra) {
                        Log.e(TAG, "ONINFOLISTENER " + what);
                        switch (what) {
                            case 701: // buffering started
                                mSpinner.setVisibility(VISIBLE);
                                break;
                            case 702: // buffering ended
                                mSpinner.setVisibility(GONE);
                                break;
                            // Rendering start hides the spinner, restarts the one-second loop,
                            // schedules one Miracast check and runs initVideo, which acts only the
                            // first time for each player.
                            case 3: // rendering started
                                mSpinner.setVisibility(GONE);
                                mHandler.removeCallbacksAndMessages(null);
                                mHandler.postDelayed(mUpdateTimerTask, 1000);
                                mMiracastHandler.removeCallbacksAndMessages(null);
                                mMiracastHandler.postDelayed(mMiracastTimer, 1000);
                                initVideo();
                                break;
                        }
                        return false;
                    }
                }, new PRMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PRMediaPlayer mediaPlayer) {
                // Preparation only logs; the UI setup waits for the rendering-started info
                // instead.
                Log.e("onprepared", "onprepared");
            }
        });


    }
}
