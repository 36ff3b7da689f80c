/*
 * Lua "stop" function that acts on the first player view the application holds, checked in the
 * order Exo, MS, MS V3. On the UI thread it removes every CaptionAudioView and InActivityView
 * child of that view. If it removed none, it asks the view to stop its player 100 ms later. The
 * three branches repeat the same steps for each view type.
 */
package com.jallevan.luafunctions;

import android.os.Handler;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.player.views.CaptionAudioView;
import com.jallevan.player.views.ExoPlayer2View;
import com.jallevan.player.views.InActivityView;
import com.jallevan.player.views.MSPlayerV3View;
import com.jallevan.player.views.MSPlayerView;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class StopLuaFunction implements NamedJavaFunction {

	@Override
	public String getName() {
		return "stop";
	}

	@Override
	public int invoke(LuaState luaState) {

		CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

		activity.runOnUiThread(new Runnable() {
			public void run() {
				CoronaApplication app = (CoronaApplication)CoronaEnvironment.getCoronaActivity().
						getApplication();
				ExoPlayer2View exoView = app.getExoView();
				MSPlayerView msView = app.getMSView();
				MSPlayerV3View msV3View = app.getMSV3View();
				

				// Overlay views are closed first; the player itself is stopped only when none was open.
				if (exoView != null) {
					// Stays true only when the loop removes nothing.
					Boolean shouldStopPlayer = true;
					// Removing a child shifts the later ones down, so i steps back to re-check the
					// same index; with children [player, caption, inactivity], the caption goes at
					// i=1, and the inactivity view, now at index 1, goes on the next pass.
					for(int i = 0; i < exoView.getChildCount(); i++) {
						if(exoView.getChildAt(i) instanceof CaptionAudioView) {
							exoView.removeViewAt(i);
							i--;
							shouldStopPlayer = false;
						} else if(exoView.getChildAt(i) instanceof InActivityView){
							exoView.removeViewAt(i);
							i--;
							shouldStopPlayer = false;
						}
					}
					if(shouldStopPlayer) {
						final ExoPlayer2View finalExoView = exoView;
						// Built inside the UI-thread runnable, this Handler posts back to that
						// thread, so stopPlayer runs there 100 ms after this runnable ends.
						new Handler().postDelayed(new Runnable() {
	
							@Override
							public void run() {
								finalExoView.stopPlayer();
							}
						}, 100);
					}
				} else if (msView != null){
					Boolean shouldStopPlayer = true;
					for(int i = 0; i < msView.getChildCount(); i++) {
						// Every child is logged at error level before the type checks.
						Log.e("msviews", msView.getChildAt(i).toString());
						if(msView.getChildAt(i) instanceof CaptionAudioView) {
							msView.removeViewAt(i);
							i--;
							shouldStopPlayer = false;
						} else if(msView.getChildAt(i) instanceof InActivityView){
							msView.removeViewAt(i);
							i--;
							shouldStopPlayer = false;
						}
					}
					if(shouldStopPlayer) {
						final MSPlayerView finalMsView = msView;
						new Handler().postDelayed(new Runnable() {
	
							@Override
							public void run() {
								finalMsView.stopPlayer();
							}
						}, 100);
					}
				} else if (msV3View != null){
					Boolean shouldStopPlayer = true;
					for(int i = 0; i < msV3View.getChildCount(); i++) {
						Log.e("msviews", msV3View.getChildAt(i).toString());
						if(msV3View.getChildAt(i) instanceof CaptionAudioView) {
							msV3View.removeViewAt(i);
							i--;
							shouldStopPlayer = false;
						} else if(msV3View.getChildAt(i) instanceof InActivityView){
							msV3View.removeViewAt(i);
							i--;
							shouldStopPlayer = false;
						}
					}
					if(shouldStopPlayer) {
						final MSPlayerV3View finalMsV3View = msV3View;
						new Handler().postDelayed(new Runnable() {
	
							@Override
							public void run() {
								finalMsV3View.stopPlayer();
							}
						}, 100);
					}
				}
			}
		});


		return 0;
	}

}
