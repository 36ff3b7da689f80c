package com.jallevan.player.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.welteno.android.app.iti.R;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;

/**
 * Dialog behind the Audio, Video and Text buttons in controls_root. It lists one renderer's
 * tracks: "Wyłączone" disables the renderer, "Automatyczna" clears its override so the selector
 * chooses again, and a track becomes the renderer's override.
 */
public class TrackSelectionHelper implements DialogInterface.OnClickListener {

    /**
     * Each list entry is one track, so an override always holds a fixed selection and the
     * adaptive factory given to the constructor is not needed for it.
     */
    private static final TrackSelection.Factory FIXED_FACTORY = new FixedTrackSelection.Factory();

    private final MappingTrackSelector selector;

    private int rendererIndex;
    private TrackGroupArray trackGroups;
    // Group and track index of every entry after the first two.
    private final ArrayList<int[]> trackEntries = new ArrayList<>();

    public TrackSelectionHelper(MappingTrackSelector selector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.selector = selector;
    }

    public void showSelectionDialog(Activity activity, CharSequence title,
                                    MappingTrackSelector.MappedTrackInfo trackInfo, int rendererIndex) {
        this.rendererIndex = rendererIndex;
        trackGroups = trackInfo.getTrackGroups(rendererIndex);
        trackEntries.clear();

        ArrayList<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.disabled));
        items.add("Automatyczna");
        // The checked entry shows the current state: disabled, an override's track, or automatic.
        MappingTrackSelector.SelectionOverride override = selector.getSelectionOverride(rendererIndex, trackGroups);
        int checkedItem = selector.getRendererDisabled(rendererIndex) ? 0 : 1;
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                if (checkedItem == 1 && override != null && override.groupIndex == groupIndex
                        && override.tracks.length == 1 && override.tracks[0] == trackIndex) {
                    checkedItem = items.size();
                }
                items.add(buildTrackName(group.getFormat(trackIndex)));
                trackEntries.add(new int[] {groupIndex, trackIndex});
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(items.toArray(new String[0]), checkedItem, this)
                .create()
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            selector.setRendererDisabled(rendererIndex, true);
        } else {
            selector.setRendererDisabled(rendererIndex, false);
            if (which == 1) {
                selector.clearSelectionOverrides(rendererIndex);
            } else {
                int[] entry = trackEntries.get(which - 2);
                selector.setSelectionOverride(rendererIndex, trackGroups,
                        new MappingTrackSelector.SelectionOverride(FIXED_FACTORY, entry[0], entry[1]));
            }
        }
        dialog.dismiss();
    }

    /**
     * For example "720p" for a video track, "pl" for an audio or text track, else the track id.
     */
    private static String buildTrackName(Format format) {
        if (format.height != Format.NO_VALUE) {
            return format.height + "p";
        }
        return TextUtils.isEmpty(format.language) ? format.id : format.language;
    }
}
