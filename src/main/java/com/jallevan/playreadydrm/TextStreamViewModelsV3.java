/*
 * Builds the same list of caption sources as TextStreamViewModels, but straight from the
 * playready2 MediaDescription and PRMediaPlayer instead of the adapter interfaces. Each TextSource
 * enables and disables in the same order, keeps the cues of its own stream sorted by start, and
 * answers lookups through TextStreamViewModels.textForTime.
 */
package com.jallevan.playreadydrm;

import android.util.Pair;

import com.jallevan.playreadydrm.subtitle.SubtitleDataSet;
import com.microsoft.playready2.MediaDescription;
import com.microsoft.playready2.MediaInfo;
import com.microsoft.playready2.MediaStream;
import com.microsoft.playready2.PRMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Same as TextStreamViewModels, but on the playready2 player types directly.
 */
public class TextStreamViewModelsV3 {

    /**
     * It adds nothing to the base interface, so a V3 source can be passed wherever a
     * TextStreamViewModels.ITextSource is expected.
     */
    public interface ITextSource extends TextStreamViewModels.ITextSource {
    }

    /**
     * Entry 0 is the "off" entry with no source; each text stream of the description follows,
     * under its stream name. A null description gives only the "off" entry.
     */
    public static ArrayList<Pair<String, ITextSource>> identifyTextStreams(MediaDescription mediaDescription, PRMediaPlayer mediaPlayer) {
        ArrayList<Pair<String, ITextSource>> textStreams = new ArrayList<Pair<String, ITextSource>>();
        textStreams.add(new Pair<String, ITextSource>("off", null));

        if (mediaDescription != null) {
            for (int i = 0; i < mediaDescription.getStreamCount(); ++i) {
                MediaStream ms = mediaDescription.getStreamAt(i);
                // Streams are filtered on the SDK's own media type, so only those it reports as
                // TEXT become sources.
                if (ms.getMediaInfo().getType() == MediaInfo.MediaType.TEXT) {
                    textStreams.add(new Pair<String, ITextSource>(ms.getName(), new TextSource(mediaDescription, mediaPlayer, ms)));
                }
            }
        }
        return textStreams;
    }

    /**
     * Selects its stream when enabled and keeps the cues the player hands over for it, sorted by
     * start time.
     */
    private static class TextSource implements ITextSource, PRMediaPlayer.OnTextSampleListener {

        private final MediaDescription mMediaDescription;
        private final PRMediaPlayer mMediaPlayer;
        private final MediaStream mMediaStream;
        /**
         * Filled by onTextSample, emptied on both enable and disable, and kept sorted by start for
         * textForTime.
         */
        private final ArrayList<SubtitleDataSet> mSubtitles = new ArrayList<SubtitleDataSet>();

        TextSource(MediaDescription mediaDescription, PRMediaPlayer mediaPlayer, MediaStream mediaStream) {
            mMediaDescription = mediaDescription;
            mMediaPlayer = mediaPlayer;
            mMediaStream = mediaStream;
        }

        @Override
        public void EnableSource() throws Exception {
            // Clearing first, then listening, then marking and applying the selection means the
            // list starts empty and the listener is in place before samples of this stream can
            // arrive.
            mSubtitles.clear();
            mMediaPlayer.addOnTextSampleListener(this);
            mMediaStream.setShouldBeSelected(true);
            mMediaPlayer.updateMediaSelection(mMediaDescription);
        }

        @Override
        public void DisableSource() throws Exception {
            // Removing the listener before the final clear keeps the list empty after
            // DisableSource returns.
            mMediaPlayer.removeOnTextSampleListener(this);
            mMediaStream.setShouldBeSelected(false);
            mMediaPlayer.updateMediaSelection(mMediaDescription);
            mSubtitles.clear();
        }

        @Override
        public String GetTextForTime(long timeMs) {
            // This is the same lookup as in TextStreamViewModels: start inclusive, end exclusive,
            // null outside every cue or when no cue has arrived.
            return TextStreamViewModels.textForTime(mSubtitles, timeMs);
        }

        @Override
        public void onTextSample(PRMediaPlayer player, MediaStream stream, long startMs, long durationMs, String text) {
            // Samples are matched by object identity, unlike the name check in
            // TextStreamViewModels, so only a sample carrying this very MediaStream instance is
            // kept.
            if (stream == mMediaStream) {
                // The text arrives already as a String, so no decoding is needed; start and start
                // plus duration are narrowed to int milliseconds.
                mSubtitles.add(new SubtitleDataSet((int) startMs, (int) (startMs + durationMs), text));
                Collections.sort(mSubtitles, SubtitleDataSet.getComparator());
            }
        }
    }
}
