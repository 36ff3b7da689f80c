/*
 * Turns the text streams of an IMediaDescriptionAdapter into named caption sources that a caller
 * can switch on and off and poll for the current caption. identifyTextStreams builds the list, and
 * each TextStreamSource, once enabled, registers itself as the player's text-sample listener,
 * marks its stream for selection and applies the selection. The cues it then collects are searched
 * by textForTime, which TextStreamViewModelsV3 also uses. Disabling undoes those steps and drops
 * the cues.
 */
package com.jallevan.playreadydrm;

import android.util.Log;
import android.util.Pair;

import com.jallevan.playreadydrm.adapters.interfaces.IMediaDescriptionAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;
import com.jallevan.playreadydrm.subtitle.SubtitleDataSet;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Text streams of a media description as caption sources. Entry 0 is the "off" entry and has no
 * source.
 */
public class TextStreamViewModels {

    private static final String TAG = TextStreamViewModels.class.getSimpleName();

    public interface ITextSource {
        void EnableSource() throws Exception;

        void DisableSource() throws Exception;

        /**
         * The text of the cue covering the position (ms), null outside cues.
         */
        String GetTextForTime(long positionMs);
    }

    /**
     * Sources follow the description's stream order after the off entry, and all of them share one
     * description and player, so enabling two sources marks both streams for selection.
     */
    public static ArrayList<Pair<String, ITextSource>> identifyTextStreams(IMediaDescriptionAdapter mediaDescription, IPRMediaPlayerAdapter mediaPlayer) {
        ArrayList<Pair<String, ITextSource>> textStreams = new ArrayList<Pair<String, ITextSource>>();
        textStreams.add(new Pair<String, ITextSource>("off", null));
        if (mediaDescription != null) {
            for (int i = 0; i < mediaDescription.getStreamCount(); ++i) {
                IMediaStreamAdapter ms = mediaDescription.getStreamAt(i);
                // With the V1 adapter, any SDK type that is neither video nor audio reports TEXT
                // and so becomes a source here.
                if (ms.getStreamType() == IMediaStreamAdapter.Type.TEXT) {
                    textStreams.add(new Pair<String, ITextSource>(ms.getName(), new TextStreamSource(ms, mediaDescription, mediaPlayer)));
                }
            }
        }
        return textStreams;
    }

    /**
     * Selects its stream when enabled and keeps the cues the player hands over, sorted by start.
     */
    private static class TextStreamSource implements ITextSource, IPRMediaPlayerAdapter.OnTextSampleListener {

        private IMediaStreamAdapter mStream;
        private IMediaDescriptionAdapter mMediaDescription;
        private IPRMediaPlayerAdapter mMediaPlayer;
        private ArrayList<SubtitleDataSet> mCues = new ArrayList<SubtitleDataSet>();

        TextStreamSource(IMediaStreamAdapter stream, IMediaDescriptionAdapter mediaDescription, IPRMediaPlayerAdapter mediaPlayer) {
            mStream = stream;
            mMediaDescription = mediaDescription;
            mMediaPlayer = mediaPlayer;
        }

        @Override
        public void EnableSource() throws Exception {
            // Cues from an earlier enable are dropped first, so a re-enabled source starts empty.
            mCues.clear();
            // The listener is registered before the stream is marked and the selection applied, so
            // it is already in place when samples of the newly selected stream arrive.
            mMediaPlayer.addOnTextSampleListener(this);
            mStream.setShouldBeSelected(true);
            mMediaPlayer.updateMediaSelection(mMediaDescription);
        }

        @Override
        public void DisableSource() throws Exception {
            // The listener goes first and the cues are cleared last, so the list is empty once
            // disabling returns.
            mMediaPlayer.removeOnTextSampleListener(this);
            mStream.setShouldBeSelected(false);
            mMediaPlayer.updateMediaSelection(mMediaDescription);
            mCues.clear();
        }

        /**
         * Streams are compared by name, not by reference, because V1MediaPlayerAdapter wraps each
         * sample's stream in a new V1MediaStreamAdapter, so the object passed here is never
         * mStream itself.
         */
        @Override
        public void onTextSample(IMediaStreamAdapter stream, long startMs, long durationMs, byte[] data) {
            // Stream names are unique within a manifest.
            if (!stream.getName().equals(mStream.getName())) {
                return;
            }
            // The sample bytes are always decoded as UTF-8.
            String text = new String(data, StandardCharsets.UTF_8);
            Log.d(TAG, mStream.getName() + " cue at " + startMs + ": " + text);
            // The end is start plus duration, e.g. start 5000 and duration 2500 give the cue 5000
            // to 7500, and both are narrowed to int milliseconds.
            mCues.add(new SubtitleDataSet((int) startMs, (int) (startMs + durationMs), text));
            // Sorting after every add keeps the list ordered by start even when samples arrive out
            // of order, which textForTime's early break relies on.
            Collections.sort(mCues, SubtitleDataSet.getComparator());
        }

        @Override
        public String GetTextForTime(long positionMs) {
            return textForTime(mCues, positionMs);
        }
    }

    /**
     * The text of the cue covering the position (ms) among cues sorted by start, null outside cues.
     */
    static String textForTime(ArrayList<SubtitleDataSet> cues, long positionMs) {
        // The first cue with start <= position < end wins, the start counting as inside and the
        // end as outside. With cues 1000-3000 and 2000-5000, position 2500 gives the first cue's
        // text, 3000 and 4000 give the second's, and 6000 gives null. The loop stops at the first
        // cue starting after the position, since the sort leaves no later cue starting earlier.
        for (SubtitleDataSet cue : cues) {
            if (cue.getStartTimeMs() > positionMs) {
                break;
            }
            if (positionMs < cue.getEndTimeMs()) {
                return cue.getText();
            }
        }
        // An empty list also gives null.
        return null;
    }
}
