/*
 * Builds a settings overlay with three spinners for captions, audio and quality, filled from the
 * lists and selections held on the CoronaApplication instance. A list with one entry, or an empty
 * list shown as a single "none" entry, hides its spinner, and the spinners that stay visible are
 * re-anchored in the RelativeLayout. Choosing a different entry stores the new position on the
 * application, reports it through ICallInterface and removes the overlay. Tapping the background
 * removes it without a choice. Every removal ends with onSettingsClosed.
 */
package com.jallevan.player.views;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welteno.android.app.iti.R;
import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.ICallInterface;
import com.jallevan.helpers.QualityModel;
import com.jallevan.luafunctions.CoronaApplication;

import java.util.ArrayList;

public class CaptionAudioView extends RelativeLayout implements  View.OnClickListener{

    private static String TAG = CaptionAudioView.class.getSimpleName();

    /**
     * Receives each chosen position and the close notice; destroyView calls it after the overlay
     * has already left its parent.
     */
    private ICallInterface mCallInterface;
    private ImageView background;
    private Spinner mCaptionsDropdown;
    private Spinner mAudiosDropdown;
    private Spinner mQualityDropdown;

    /**
     * Each flag becomes true only when its list has more than one entry, because a single entry
     * leaves nothing to switch to.
     */
    private boolean captionsEnabled = false;
    private boolean audiosEnabled = false;
    private boolean qualityEnabled = false;

    public CaptionAudioView(Context context, String videoID, ICallInterface callInterface) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.view_caption_audio, this, true);

        mCallInterface = callInterface;
        mCaptionsDropdown = v.findViewById(R.id.spinner_captions);
        mAudiosDropdown = v.findViewById(R.id.spinner_audio);
        mQualityDropdown = v.findViewById(R.id.spinner_quality);
        background = v.findViewById(R.id.background);
        background.setOnClickListener(this);

        ArrayList<String> captionItems = new ArrayList<>();
        ArrayList<String> audioItems = new ArrayList<>();
        ArrayList<String> qualityItems = new ArrayList<>();

        // Lists and current selections are read from the application object, which keeps them
        // while overlays are created and removed.
        final CoronaApplication application = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();

        // An empty list still gets one placeholder row so the adapter has something to show; with
        // only that row the spinner is hidden further down.
        if (application.getCaptionList().isEmpty()) {
            captionItems.add(context.getResources().getString(R.string.none));
        } else {
            captionItems = application.getCaptionList();
        }
        if (application.getAudioList().isEmpty()) {
            audioItems.add(context.getResources().getString(R.string.none));
        } else {
            audioItems = application.getAudioList();
        }
        if (application.getQualityList().isEmpty()) {
            qualityItems.add(context.getResources().getString(R.string.none));
        } else {
            // Only the label of each QualityModel is shown; its numeric value plays no part here.
            for (QualityModel m : application.getQualityList()) {
                qualityItems.add(m.videoQuality);
            }
        }

        if (captionItems.size() > 1) {
            captionsEnabled = true;
        }
        if (audioItems.size() > 1) {
            audiosEnabled = true;
        }
        if (qualityItems.size() > 1) {
            qualityEnabled = true;
        }

        Log.d(TAG, "captionList.size() " + captionItems.size());
        Log.d(TAG, "audioList.size() " + audioItems.size());
        Log.d(TAG, "qualityList.size() " + qualityItems.size());

        // Captions are hidden whenever getMSV3View returns a view, even if several caption entries
        // exist.
        if(application.getMSV3View() != null) {
            captionsEnabled = false;
        }

        CustomArrayPairAdapter<String> adapterCaptions = new CustomArrayPairAdapter<String>(context, captionItems,
                context.getResources().getString(R.string.choose_caption));
        CustomArrayPairAdapter<String> adapterAudios = new CustomArrayPairAdapter<String>(context, audioItems,
                context.getResources().getString(R.string.choose_audio));
        CustomArrayPairAdapter<String> adapterQuality = new CustomArrayPairAdapter<String>(context, qualityItems,
                context.getResources().getString(R.string.choose_quality));

        mCaptionsDropdown.setAdapter(adapterCaptions);
        mAudiosDropdown.setAdapter(adapterAudios);
        mQualityDropdown.setAdapter(adapterQuality);

        if(!qualityEnabled) {
            mQualityDropdown.setEnabled(false);
            mQualityDropdown.setVisibility(GONE);
        }
        // With audio hidden, quality is anchored below the lowest spinner still shown: below
        // spinner_captions, or below invisibleHelpText when captions are hidden too. For example,
        // with captions and quality shown and audio hidden, quality moves up under
        // spinner_captions.
        if(!audiosEnabled) {
            mAudiosDropdown.setEnabled(false);
            mAudiosDropdown.setVisibility(GONE);
            if(!captionsEnabled) {
                ((LayoutParams)mQualityDropdown.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.invisibleHelpText);
            }
            else {
                ((LayoutParams)mQualityDropdown.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.spinner_captions);
            }
        }

        // If captions are hidden and audio is shown, audio moves up under invisibleHelpText; in
        // that case the quality spinner's rules are not touched here.
        if(!captionsEnabled) {
            mCaptionsDropdown.setEnabled(false);
            mCaptionsDropdown.setVisibility(GONE);
            if(audiosEnabled) {
                ((LayoutParams)mAudiosDropdown.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.invisibleHelpText);
            }
        }

        // Returning true consumes any touch that reaches the overlay itself, so it does not fall
        // through to the views beneath.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // The stored positions are applied without animation and before the listeners are
        // attached, and each must be a valid row of its adapter.
        mCaptionsDropdown.setSelection(application.getCaptionSelection(), false);
        mAudiosDropdown.setSelection(application.getAudioSelection(), false);
        mQualityDropdown.setSelection(application.getQualitySelection(), false);

        mCaptionsDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                // Acting only on a position that differs from the stored one ignores the callback
                // a Spinner can send for its initial selection, which would otherwise close the
                // overlay as soon as it appears.
                if(application.getCaptionSelection() != position) {
                    application.setCaptionSelection(position);
                    mCallInterface.onCaptionSelected(position);
                    destroyView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mAudiosDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                if(application.getAudioSelection() != position) {
                    application.setAudioSelection(position);
                    mCallInterface.onAudioSelected(position);
                    destroyView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mQualityDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedItemView, int position, long id) {
                if(application.getQualitySelection() != position) {
                    application.setQualitySelection(position);
                    mCallInterface.onQualitySelected(position);
                    destroyView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Requires the overlay to still have a ViewGroup parent; the listener is told only after the
     * view is gone.
     */
    private void destroyView() {
        ((ViewGroup) getParent()).removeView(this);
        mCallInterface.onSettingsClosed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.background:
                destroyView();
                break;
        }
    }

    /**
     * In the closed spinner the adapter shows the prompt together with the chosen item, while the
     * open dropdown uses spinner_dropdown_item rows holding the plain item text.
     */
    private static class CustomArrayPairAdapter<T> extends ArrayAdapter<String> {
        private ArrayList<String> mArrayList;
        private String optionText;
        private Context context;

        public CustomArrayPairAdapter(Context context, ArrayList<String> array, String optionText) {
            super(context, R.layout.spinner_item, android.R.id.text1, array);
            this.mArrayList = array;
            this.optionText = optionText;
            this.context = context;

            setDropDownViewResource(R.layout.spinner_dropdown_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            v = super.getView(position, convertView, parent);
            TextView text = v.findViewById(android.R.id.text1);
            // For example, optionText "X" and item "Y" give "X (Y)". Positions index mArrayList
            // directly, the same list handed to super.
            text.setText(optionText + " (" + mArrayList.get(position)+ ")");
            return v;
        }
    }
}
