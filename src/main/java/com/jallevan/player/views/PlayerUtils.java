/*
 * Static helpers for a player overlay hosted in a Corona activity: time formatting, a single error
 * alert, tearing down the active player view, an inactivity prompt with a countdown, and a network
 * check. The alert and teardown share the static mAlertDialog reference. While it is set, further
 * alerts are suppressed. Only destroyPlayer clears it, and a force-quit alert calls destroyPlayer
 * when it closes. The inactivity dialog reports the user's choice, or the countdown's expiry,
 * through the caller's ICallInterface.
 */
package com.jallevan.player.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welteno.android.app.iti.R;
import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.luafunctions.CoronaApplication;
import com.jallevan.luafunctions.CoronaUtils;

import java.util.Locale;

import org.json.JSONException;

public class PlayerUtils {

    /**
     * Shared guard between showAlertDialogWithMessage and destroyPlayer. Once an alert has been
     * created it stays non-null, even after that alert is dismissed, until destroyPlayer sets it
     * back to null.
     */
    private static AlertDialog mAlertDialog;

    /**
     * Splits milliseconds into whole hours, minutes and seconds, truncating any remainder. For
     * example, 3723000 ms becomes 01:02:03. Hours do not wrap at 24, so 360000000 ms gives
     * 100:00:00.
     */
    public static String getTimeFormat(long timeMs){
       long second =(timeMs / 1000)%60;
       long minute =(timeMs / (1000*60))%60;
       long hour =(timeMs /(1000*60*60));
       return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * Builds and shows the dialog on the UI thread, so it may be called from any thread. If
     * another alert is already held in mAlertDialog, the message is dropped.
     */
    public static void showAlertDialogWithMessage(String messageError, final boolean forceQuit){
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mAlertDialog == null){
                    // Wraps the activity in the platform dialog theme so the built alert takes
                    // that styling.
                    Context context = new ContextThemeWrapper(CoronaEnvironment.getCoronaActivity(), android.R.style.Theme_Dialog);
                    mAlertDialog = new AlertDialog.Builder(context)
                            .setMessage(messageError)
                            .setTitle(R.string.app_name)
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // With forceQuit, confirming tears down the player. That
                                    // teardown also resets mAlertDialog, so later alerts can
                                    // appear again.
                                    if(forceQuit)destroyPlayer();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    dialog.dismiss();
                                    // Back-press cancellation follows the same path as OK. Outside
                                    // touches do not cancel, because of the setting just below.
                                    if(forceQuit)destroyPlayer();
                                }
                            })
                            .create();
                    mAlertDialog.setCanceledOnTouchOutside(false);
                    mAlertDialog.show();
                }
            }
        });
    }


    /**
     * Meant to run on the UI thread. It touches views, and its Handler binds to the calling
     * thread's looper.
     */
    public static void destroyPlayer(){
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        mAlertDialog  = null;
        CoronaApplication application = (CoronaApplication) activity.getApplication();
        ExoPlayer2View exoPlayer2View = application.getExoView();
        MSPlayerView msPlayerView = application.getMSView();
        MSPlayerV3View msPlayerV3View = application.getMSV3View();
        // Destroys at most one registered view, checked in this order: ExoPlayer2View, then
        // MSPlayerView, then MSPlayerV3View. The others stay registered.
        if(exoPlayer2View != null) {
            exoPlayer2View.destroyView();
            application.setExoView(null);
        } else if(msPlayerView != null) {
            msPlayerView.destroyView();
            application.setMSView(null);
        } else if(msPlayerV3View != null) {
            msPlayerV3View.destroyView();
            application.setMSV3View(null);
        }

        // Walks the overlay children from the end so that each removeViewAt does not shift the
        // indices still to be visited.
        for (int i = activity.getOverlayView().getChildCount() - 1; i >= 0; i--) {
            if (activity.getOverlayView().getChildAt(i) instanceof ExoPlayer2View) {
                activity.getOverlayView().removeViewAt(i);
            }
            if (activity.getOverlayView().getChildAt(i) instanceof MSPlayerView) {
                activity.getOverlayView().removeViewAt(i);
            }
            if (activity.getOverlayView().getChildAt(i) instanceof MSPlayerV3View) {
                activity.getOverlayView().removeViewAt(i);
            }
        }

        // Locks the activity to portrait after the player is gone.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Handler handler = new Handler();
        // Delays the destroyed event by 500 ms, which gives the orientation change and view
        // removal time to be applied before listeners react.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    CoronaUtils.sendEvent(activity, "player", "destroyed", null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }



    /**
     * inActiveTimer is in seconds and only selects the title text. The countdown itself is fixed
     * at 30 seconds.
     */
    public static void createInActivityDialog(final ICallInterface callInterface, int inActiveTimer) {

        final Handler handler = new Handler();
        final Dialog dialog = new Dialog(CoronaEnvironment.getCoronaActivity());
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inactivity_view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {
                // All three exits, cancel, button and countdown end, clear the handler first so
                // that the pending countdown tick cannot fire after dismissal.
                handler.removeCallbacksAndMessages(null);
                dialog.dismiss();
                callInterface.onButtonInactivityClick(false);
            }
        });


        TextView textViewTitle = dialog.findViewById(R.id.inactivityTitle);
        TextView textViewCounter = dialog.findViewById(R.id.inactivityCounter);

        // Splits seconds into h/m/s. For example, 5400 gives 1, 30, 0. It fails the first three
        // branches and takes the fourth, half-hour pattern.
        int seconds = inActiveTimer % 60;
        int minutes = inActiveTimer / 60 % 60;
        int hours = inActiveTimer / 3600;


        String inactivityTimeText;

        // The first three branches handle exact whole hours, whole minutes or whole seconds. Zero,
        // and anything mixed such as 90 (0h 01m 30s), falls through to the last, full-breakdown
        // branch.
        if ( hours >=1 && minutes == 0 && seconds == 0) {
            inactivityTimeText = String.format(Locale.getDefault(), "WYKRYTO %d - GODZINNY BRAK AKTYWNOŚCI", hours);
        } else if (hours == 0 && minutes >= 1 && seconds == 0) {
            inactivityTimeText = String.format(Locale.getDefault(), "WYKRYTO %d - MINUTOWY BRAK AKTYWNOŚCI", minutes);
        } else if (hours == 0 && minutes == 0 && seconds >= 1){
            inactivityTimeText = String.format(Locale.getDefault(), "WYKRYTO %d - SEKUNDOWY BRAK AKTYWNOŚCI", seconds);
        } else if(hours >=1 && minutes == 30 && seconds == 0){
            inactivityTimeText = String.format(Locale.getDefault(), "WYKRYTO %d,5 GODZINNY BRAK AKTYWNOŚCI", hours);
        } else {
            inactivityTimeText = String.format(Locale.getDefault(), "WYKRYTO %dh %02dm %02ds BRAKU AKTYWNOŚCI", hours, minutes, seconds);
        }

        textViewTitle.setText(inactivityTimeText);

       Button buttonYes =  dialog.findViewById(R.id.inactivityButton);
       buttonYes.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               handler.removeCallbacksAndMessages(null);
               dialog.dismiss();
               // Pressing the button reports false, the same outcome as cancelling.
               callInterface.onButtonInactivityClick(false);
           }
       });

        dialog.show();

        // Countdown: when it reaches zero the dialog closes and the inactivity is confirmed
        handler.postDelayed(new Runnable() {
            // The first tick comes one second after show and displays 29 s. After 30 ticks the
            // counter hits 0, and the dialog reports true, meaning inactivity was confirmed.
            int counter = 30;
            @Override
            public void run() {
                counter--;
                textViewCounter.setText(counter + " s");
                if(counter <= 0){
                    handler.removeCallbacksAndMessages(null);
                    dialog.dismiss();
                    callInterface.onButtonInactivityClick(true);
                    counter = 0;
                }else {
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);

    }


    /**
     * Returns true when any Wi-Fi or mobile entry is both connected and available. Other network
     * types are ignored. A null or empty array yields false.
     */
    public static boolean isNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
        boolean isMobile = false, isWifi = false;
        if(info != null) {
            for (NetworkInfo anInfo : info) {
                if (anInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    if (anInfo.isConnected() && anInfo.isAvailable()) {
                        isWifi = true;
                    }
                }
                if (anInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (anInfo.isConnected() && anInfo.isAvailable()) {
                        isMobile = true;
                    }
                }
            }
        }
        return isMobile || isWifi;
    }
}
