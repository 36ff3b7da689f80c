/*
 * Turns the tracks exposed by an ExoPlayer MappingTrackSelector into caption, audio and quality
 * name lists, stores them on the CoronaApplication, and later applies a chosen position as a fixed
 * selection override on the matching renderer. JSON track metadata from SetMediaTracksInfo
 * supplies display names, audio URLs and caption URLs, and takes effect only if set before
 * RetrieveTracks and ConfigureSideLoadedSubtitles run. ConfigureSideLoadedSubtitles turns on a
 * mode in which RetrieveTracks lists only side-loaded caption groups and SelectSubtitles shifts
 * its index past the skipped ones, so it has to run before RetrieveTracks. When audio entries
 * carry URLs, audio is switched by URL rather than by override.
 */
package com.jallevan.player.views;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ansca.corona.CoronaEnvironment;
import com.jallevan.helpers.QualityModel;
import com.jallevan.luafunctions.CoronaApplication;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExoTrackSelectionHelper {

    private static final String TAG = "ExoTrackSelectionHelper";

    private SimpleExoPlayer player;

    /**
     * One factory shared by every instance; FixedTrackSelection selects exactly one track, so each
     * override pins a single track.
     */
    private static TrackSelection.Factory fixedFactory = new FixedTrackSelection.Factory();

    private MappingTrackSelector selector;

    /**
     * Renderer index paired with its track groups, captured by RetrieveTracks; each Select method
     * does nothing while its pair is null.
     */
    private Pair<Integer, TrackGroupArray> subtitlesRendererData;
    private Pair<Integer, TrackGroupArray> audioRendererData;
    private Pair<Integer, TrackGroupArray> videoRendererData;

    /**
     * Set to true once any audio JSON entry has a url and never reset afterwards; mAudios then
     * holds the URLs in the same order as the audio names.
     */
    private boolean audioFromUrlEnabled;
    private ArrayList<String> mAudios = new ArrayList<>();
    /**
     * In URL mode this is a position in audiosArray, otherwise a group index in the audio
     * renderer, for the last entry named "polski" or "lektor" (case ignored); it stays 0 if there
     * is none.
     */
    private int polishAudioTrackIndex;


    private JSONArray audiosArray;
    private JSONArray captionsArray;

    private String subtitlesUrl;

    private boolean subtitlesWorkaroundEnabled;
    /**
     * Number of caption groups skipped because their format id lacks the "side-vtt" prefix; reset
     * at the start of each RetrieveTracks.
     */
    private int subtitlesInManfiestCount;

    public ExoTrackSelectionHelper(MappingTrackSelector selector, SimpleExoPlayer player) {
        this.selector = selector;
        this.player = player;
        polishAudioTrackIndex = 0;
        subtitlesWorkaroundEnabled = false;
        subtitlesInManfiestCount = 0;
        audioFromUrlEnabled = false;
    }

    public int GetPolishAudioTrackIndex() {
        return polishAudioTrackIndex;
    }

    public boolean GetIsAudioFromUrlEnabled() {
        return audioFromUrlEnabled;
    }

    /**
     * Gives an empty string when URL mode is off or the index is past the end of the URL list.
     */
    public String GetAudioUrlForIndex(int index) {
        if(audioFromUrlEnabled) {
            if(index < mAudios.size()) {
                return mAudios.get(index);
            }
        }
        return "";
    }

    /**
     * Disabling the renderer hides the text without dropping its override; SelectSubtitles turns
     * it back on.
     */
    public void HideSubtitles() {
        if(subtitlesRendererData != null) {
            selector.setRendererDisabled(subtitlesRendererData.first, true);
        }
    }

    public void SelectSubtitles(int index) {

        // Adds the number of groups that FillListWithCaptions skipped, turning a position among
        // the listed side-loaded groups into a group index; for example, with 2 skipped groups,
        // index 1 becomes 3.
        if(subtitlesWorkaroundEnabled) {
            if(subtitlesInManfiestCount > 0) {
                index += subtitlesInManfiestCount;
            }
        }

        if(subtitlesRendererData != null) {
            // The index picks a group and the track is always 0, so each caption group counts as a
            // single track.
            MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector
                    .SelectionOverride(fixedFactory, index, 0);

            //enable SUBTITLES
            selector.setRendererDisabled(subtitlesRendererData.first, false);
            selector.setSelectionOverride(subtitlesRendererData.first, subtitlesRendererData.second,
                    selectionOverride);
        }
    }

    public void SelectAudio(int index) {
        // In URL mode another audio URL is loaded instead (see GetAudioUrlForIndex), so no
        // override is set.
        if(!audioFromUrlEnabled) {
            if(audioRendererData != null) {
                MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector
                        .SelectionOverride(fixedFactory, index, 0);

                //enable AUDIO
                selector.setRendererDisabled(audioRendererData.first, false);
                selector.setSelectionOverride(audioRendererData.first, audioRendererData.second,
                        selectionOverride);
            }
        }
    }

    /**
     * Clearing the overrides hands the choice back to the selector's own adaptive selection.
     */
    public void SelectAutomaticQuality() {
        if(videoRendererData != null) {
            //clear video override - auto resolution case
            selector.clearSelectionOverrides(videoRendererData.first);
        }
    }

    public void SelectQuality(int index) {
        if(videoRendererData != null) {
            //manually override video renderer
            MappingTrackSelector.SelectionOverride selectionOverride = new MappingTrackSelector
                    .SelectionOverride(fixedFactory, 0, index);
            selector.setRendererDisabled(videoRendererData.first, false);
            selector.setSelectionOverride(videoRendererData.first, videoRendererData.second,
                    selectionOverride);
        }
    }


    /**
     * A missing key leaves the previous array in place; a key whose value is not an array is
     * logged and also leaves the previous array.
     */
    public void SetMediaTracksInfo(JSONObject json){
        if(json.has("audioTracksDash")) {
            try {
                audiosArray = json.getJSONArray("audioTracksDash");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(json.has("captionsTracksDash")) {
            try {
                captionsArray = json.getJSONArray("captionsTracksDash");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Rebuilds all three name lists on each call. Renderers with no track groups are skipped, and
     * the renderer pairs kept here are what the Select methods later act on.
     */
    public void RetrieveTracks(MappingTrackSelector.MappedTrackInfo trackInfo) {

        ArrayList<String> audioItems = new ArrayList<>();
        ArrayList<QualityModel> qualityItems = new ArrayList<>();
        ArrayList<String> captionItems = new ArrayList<>();
        mAudios.clear();
        subtitlesInManfiestCount = 0;

        for (int rendererIndex = 0; rendererIndex < trackInfo.length; rendererIndex++) {
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            if (trackGroups.length != 0) {
                int rendererType = player.getRendererType(rendererIndex);
                switch (rendererType) {
                    case C.TRACK_TYPE_VIDEO:
                        Log.d(TAG, "Found video tracks:");
                        // The quality list always starts with this fixed entry valued 0, so
                        // position 1 is the first real track.
                        QualityModel q = new QualityModel("Automatyczna", 0);
                        qualityItems.add(q);
                        FillListWithQualities(qualityItems, trackGroups);
                        videoRendererData = new Pair<Integer, TrackGroupArray>(rendererIndex, trackGroups);
                        break;
                    case C.TRACK_TYPE_AUDIO:
                        Log.d(TAG, "Found audio tracks:");
                        FillListWithAudios(audioItems, trackGroups);
                        audioRendererData = new Pair<Integer, TrackGroupArray>(rendererIndex, trackGroups);
                        break;
                    case C.TRACK_TYPE_TEXT:
                        Log.d(TAG, "Found text tracks:");
                        // The caption list also starts with one fixed entry, so track names begin
                        // at position 1.
                        captionItems.add("Wy\u0142\u0105czone");
                        FillListWithCaptions(captionItems, trackGroups);
                        subtitlesRendererData = new Pair<Integer, TrackGroupArray>(rendererIndex, trackGroups);
                        break;
                    default:
                        break;
                }
            }
        }

        // Publishing these lists is what CaptionAudioView reads; they replace the previous lists
        // even when empty.
        final CoronaApplication application = (CoronaApplication) CoronaEnvironment.getCoronaActivity().getApplication();
        application.setAudioList(audioItems);
        application.setQualityList(qualityItems);
        application.setCaptionList(captionItems);
    }

    private void FillListWithAudios(ArrayList<String> list, TrackGroupArray trackGroups) {

        Log.d(TAG, "FillListWithAudios");
        // URL mode: every audiosArray entry with a url adds its displayName and its URL at the
        // same position. Entries without a url are left out, so those positions can differ from
        // audiosArray positions, while polishAudioTrackIndex records the audiosArray position.
        if(audiosArray != null) {
            try {
                for(int i=0; i<audiosArray.length(); i++) {
                    JSONObject json = audiosArray.getJSONObject(i);

                    Log.d(TAG, "for iteration: " + i);
                    if(json.has("url")) {
                        String url = json.getString("url");
                        String name = json.optString("displayName");

                        //remember the index of the Polish audio track
                        if(name.equalsIgnoreCase("polski")||name.equalsIgnoreCase("lektor")){
                            polishAudioTrackIndex = i;
                        }

                        audioFromUrlEnabled = true;
                        list.add(name);
                        mAudios.add(url);
                        Log.d(TAG, "url found with name: "+ json.optString("displayName"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Once URL mode is on, manifest audio groups are not listed, and this holds on later calls
        // too.
        if(audioFromUrlEnabled) {
            Log.d(TAG, "FillListWithAudios - CHANGING URL MODE");
            return;
        }

        Log.d(TAG, "FillListWithAudios - NORMAL MODE");

        // One entry per group, named from the language of the group's first format; the group's
        // other formats are not looked at.
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);

            Format format = trackGroup.getFormat(0);
            Log.d(TAG, buildTrackName(format));

            String trackName = buildLanguageString(format);
            boolean isLangFoundOnList = false;

            if(audiosArray != null) {
                try {
                    for(int j=0; j<audiosArray.length(); j++) {
                        JSONObject json = audiosArray.getJSONObject(j);

                        // getString throws if displayName or name is missing, which ends the JSON
                        // loop for this group; the language fallback below still applies.
                        String name = json.getString("displayName");
                        String lang = json.getString("name");

                        // Each JSON entry whose name equals the language adds its display name;
                        // when none matches, the raw language, which may be empty, is added
                        // instead.
                        if(trackName.equals(lang)) {
                            list.add(name);
                            isLangFoundOnList = true;

                            //remember the index of the Polish audio track
                            if(name.equalsIgnoreCase("polski")||name.equalsIgnoreCase("lektor")){
                                polishAudioTrackIndex = i;
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!isLangFoundOnList) {
                list.add(trackName);
            }
        }
    }

    private void FillListWithCaptions(ArrayList<String> list, TrackGroupArray trackGroups) {
        for (int i = 0; i < trackGroups.length; i++) {
            TrackGroup trackGroup = trackGroups.get(i);
            Format format = trackGroup.getFormat(0);
            Log.d(TAG, buildTrackName(format));

            String trackName = buildLanguageString(format);

            // In side-loaded mode, groups whose id does not start with "side-vtt" are counted and
            // left out of the list.
            if(subtitlesWorkaroundEnabled){
                if(!format.id.startsWith("side-vtt")){
                    subtitlesInManfiestCount ++;
                    continue;
                }
            }

            boolean isLangFoundOnList = false;
            if(captionsArray != null) {
                try {
                    for(int j=0; j<captionsArray.length(); j++) {
                        JSONObject json = captionsArray.getJSONObject(j);

                        String name = json.getString("displayName");
                        String lang = json.getString("name");

                        if(trackName.equals(lang)) {
                            list.add(name);
                            isLangFoundOnList = true;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(!isLangFoundOnList) {
                list.add(trackName);
            }
        }
    }

    /**
     * Lists every track of every group, in order. For example, height 720 and bitrate 2500000 give
     * the label "720p" with value 2500000.
     */
    private static void FillListWithQualities(ArrayList<QualityModel> list, TrackGroupArray trackGroups) {
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                Format format = trackGroup.getFormat(trackIndex);
                Log.d(TAG, buildTrackName(format));


                // Track segment bitrate - bits per second.
                int qualityRawValue = format.bitrate;

                String qualitySimplifiedValue = "";
                // Without a height the label is left empty.
                if(format.height == Format.NO_VALUE) {
                    qualitySimplifiedValue = "";
                } else {
                    qualitySimplifiedValue = format.height + "p";
                }
                QualityModel q = new QualityModel(qualitySimplifiedValue, qualityRawValue);
                list.add(q);
            }
        }
    }

    /**
     * Used only for log output. For example, a 1280x720 video at 2500000 bit/s with id "v1" gives
     * "1280x720, 2.50Mbit, id:v1".
     */
    private static String buildTrackName(Format format) {
        String trackName;
        if (MimeTypes.isVideo(format.sampleMimeType)) {
            trackName = joinWithSeparator(
                    joinWithSeparator(buildResolutionString(format),
                            buildBitrateString(format)), buildTrackIdString(format));
        } else if (MimeTypes.isAudio(format.sampleMimeType)) {
            trackName = joinWithSeparator(joinWithSeparator(
                    joinWithSeparator(buildLanguageString(format),
                            buildAudioPropertyString(format)), buildBitrateString(format)),
                    buildTrackIdString(format));
        } else {
            trackName = joinWithSeparator(joinWithSeparator(buildLanguageString(format),
                    buildBitrateString(format)), buildTrackIdString(format));
        }
        // When every part is empty the name falls back to "unknown".
        return trackName.length() == 0 ? "unknown" : trackName;
    }

    private static String buildResolutionString(Format format) {
        return format.width == Format.NO_VALUE || format.height == Format.NO_VALUE ? ""
                : format.width + "x" + format.height;
    }

    private static String buildAudioPropertyString(Format format) {
        return format.channelCount == Format.NO_VALUE || format.sampleRate == Format.NO_VALUE ? ""
                : format.channelCount + "ch, " + format.sampleRate + "Hz";
    }

    /**
     * "und" is the ISO 639 code for an undetermined language, so it is treated the same as no
     * language.
     */
    private static String buildLanguageString(Format format) {
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? ""
                : format.language;
    }

    /**
     * Locale.US keeps the decimal point; 2500000 becomes "2.50Mbit".
     */
    private static String buildBitrateString(Format format) {
        return format.bitrate == Format.NO_VALUE ? ""
                : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    /**
     * Empty parts are dropped without leaving a stray separator: ("a", "") gives "a" and ("a",
     * "b") gives "a, b".
     */
    private static String joinWithSeparator(String first, String second) {
        return first.length() == 0 ? second
                : (second.length() == 0 ? first : first + ", " + second);
    }

    private static String buildTrackIdString(Format format) {
        return format.id == null ? "" : ("id:" + format.id);
    }

    /**
     * Returns (language, URL) pairs for every caption JSON entry, but only when a prefix is given.
     * A given prefix also turns on side-loaded mode for the next RetrieveTracks.
     */
    public ArrayList<Pair<String, String>> ConfigureSideLoadedSubtitles(final String subtitlesUrlPrefix, final String mpdUrl) {

        ArrayList<Pair<String, String>> subsList = new ArrayList<>();

        Log.e(TAG, "subtitlesUrlPrefix: " + subtitlesUrlPrefix);

        if(subtitlesUrlPrefix != null && !subtitlesUrlPrefix.isEmpty()) {
            subtitlesWorkaroundEnabled = true;


            String newUrlPrefix = subtitlesUrlPrefix;

            // Ensures exactly one slash sits between the prefix and the file name.
            if(!newUrlPrefix.endsWith("/")) {
                newUrlPrefix += "/";
            }

            // Subtitle URLs are the prefix followed by the manifest file name (without ".mpd") and "-"
            String manifestName = "";
            Matcher m = Pattern.compile("\\S*/(\\S*).mpd").matcher(mpdUrl);
            if (m.find()) {
                // The pattern has one group, so this is group 1.
                manifestName = m.group(m.groupCount());
                Log.e(TAG, "Name from manifest: " + manifestName);
            }
            // With prefix "subs" and manifest "movie" this becomes "subs/movie-"; with no match it
            // becomes "subs/-".
            subtitlesUrl = newUrlPrefix + manifestName + "-";


            if (captionsArray != null) {
                try {
                    for (int i = 0; i < captionsArray.length(); i++) {
                        JSONObject json = captionsArray.getJSONObject(i);

                        String lang = json.getString("name");
                        String url = "";

                        // An explicit url wins; otherwise the name is built, for example
                        // "subs/movie-pl.vtt" for language "pl".
                        if(json.has("url")) {
                            url = json.getString("url");
                        } else {
                            url = subtitlesUrl + lang + ".vtt";
                        }
                        Log.e(TAG, "Found subtitles of lang: " + lang + ",  url: " + url);
                        subsList.add(new Pair<String, String>(lang, url));
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }

        return subsList;
    }
}
