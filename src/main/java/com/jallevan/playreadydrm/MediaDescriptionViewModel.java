/*
 * Splits a player's current media description into text, audio and video stream lists for display
 * and selection. getContentStreams fetches a fresh description from the adapter and keeps it in a
 * field. commitAVStreamChanges passes that same stored object back through updateMediaSelection,
 * so getContentStreams must run first or null is passed.
 */
package com.jallevan.playreadydrm;

import android.util.Pair;

import com.jallevan.playreadydrm.adapters.interfaces.IMediaDescriptionAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IMediaStreamAdapter;
import com.jallevan.playreadydrm.adapters.interfaces.IPRMediaPlayerAdapter;

import java.util.ArrayList;

public class MediaDescriptionViewModel {

    private IMediaDescriptionAdapter mMediaDescription = null;
    private IPRMediaPlayerAdapter mMediaPlayerAdapter = null;

    public MediaDescriptionViewModel(IPRMediaPlayerAdapter mediaPlayerAdapter) {
        mMediaPlayerAdapter = mediaPlayerAdapter;
    }

    public ContentStreams getContentStreams(){
        ContentStreams streams = new ContentStreams();
        // This replaces any description fetched earlier, so a commit made after this call submits
        // the new one.
        mMediaDescription = mMediaPlayerAdapter.getMediaDescription();

        streams.textStreams = TextStreamViewModels.identifyTextStreams(mMediaDescription,mMediaPlayerAdapter);
        streams.audioStreams = new ArrayList<Pair<String, IMediaStreamAdapter>>();
        streams.videoStreams = new ArrayList<Pair<String, IMediaStreamAdapter>>();

        populateAudioVideoStreams(mMediaDescription,streams.audioStreams,streams.videoStreams);

        return streams;
    }

    public void commitAVStreamChanges() throws Exception {
        mMediaPlayerAdapter.updateMediaSelection(mMediaDescription);
    }

    // parsing content for audio, video streams
    private void populateAudioVideoStreams(IMediaDescriptionAdapter mediaDescription, ArrayList<Pair<String, IMediaStreamAdapter>> audioStreams, ArrayList<Pair<String, IMediaStreamAdapter>> videoStreams) {
        if (mediaDescription != null) {
            for (int i = 0; i < mediaDescription.getStreamCount(); ++i) {
                IMediaStreamAdapter ms = mediaDescription.getStreamAt(i);

                if (ms.getStreamType() == IMediaStreamAdapter.Type.VIDEO) {
                    videoStreams.add(new Pair<String, IMediaStreamAdapter>(ms.getName(), ms));
                }
                if (ms.getStreamType() == IMediaStreamAdapter.Type.AUDIO) {
                    audioStreams.add(new Pair<String, IMediaStreamAdapter>(ms.getName(), ms));
                }
            }
        }
    }

    /**
     * Each entry pairs a stream's name with the stream itself; the text sources come from
     * TextStreamViewModels.
     */
    public static class ContentStreams{
        public ArrayList<Pair<String, TextStreamViewModels.ITextSource>> textStreams;
        public ArrayList<Pair<String, IMediaStreamAdapter>> audioStreams;
        public ArrayList<Pair<String, IMediaStreamAdapter>> videoStreams;
    }

}
