/*
 * Does the same job as MediaDescriptionViewModel but works on the playready2 library's
 * MediaDescription and PRMediaPlayer directly, with no adapter layer. getContentStreams stores a
 * fresh description, and commitAVStreamChanges later sends it back through updateMediaSelection,
 * so the commit relies on an earlier getContentStreams call.
 */
package com.jallevan.playreadydrm;

import android.util.Pair;

import com.microsoft.playready2.MediaDescription;
import com.microsoft.playready2.MediaInfo;
import com.microsoft.playready2.MediaStream;
import com.microsoft.playready2.PRMediaPlayer;

import java.util.ArrayList;

public class MediaDescriptionViewModelV3 {

    private MediaDescription mMediaDescription = null;
    private PRMediaPlayer mMediaPlayer = null;

    public MediaDescriptionViewModelV3(PRMediaPlayer mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public ContentStreams getContentStreams(){
        ContentStreams streams = new ContentStreams();
        mMediaDescription = mMediaPlayer.getMediaDescription();

        // TextStreamViewModelsV3 finds the text streams; only audio and video are sorted here.
        streams.textStreams = TextStreamViewModelsV3.identifyTextStreams(mMediaDescription,mMediaPlayer);
        streams.audioStreams = new ArrayList<Pair<String, MediaStream>>();
        streams.videoStreams = new ArrayList<Pair<String, MediaStream>>();

        populateAudioVideoStreams(mMediaDescription,streams.audioStreams,streams.videoStreams);

        return streams;
    }

    /**
     * Submits the description stored by the last getContentStreams call, which is null before any
     * such call.
     */
    public void commitAVStreamChanges() throws Exception {
        mMediaPlayer.updateMediaSelection(mMediaDescription);
    }

    // parsing content for audio, video streams
    private void populateAudioVideoStreams(MediaDescription mediaDescription, ArrayList<Pair<String, MediaStream>> audioStreams, ArrayList<Pair<String, MediaStream>> videoStreams) {
        if (mediaDescription != null) {
            for (int i = 0; i < mediaDescription.getStreamCount(); ++i) {
                MediaStream ms = mediaDescription.getStreamAt(i);

                if (ms.getMediaInfo().getType() == MediaInfo.MediaType.VIDEO) {
                    videoStreams.add(new Pair<String, MediaStream>(ms.getName(), ms));
                }
                if (ms.getMediaInfo().getType() == MediaInfo.MediaType.AUDIO) {
                    audioStreams.add(new Pair<String, MediaStream>(ms.getName(), ms));
                }
            }
        }
    }

    /**
     * Names are paired with their streams in description order.
     */
    public static class ContentStreams{
        public ArrayList<Pair<String, TextStreamViewModelsV3.ITextSource>> textStreams;
        public ArrayList<Pair<String, MediaStream>> audioStreams;
        public ArrayList<Pair<String, MediaStream>> videoStreams;
    }

}
