// Stand-in for ExoPlayer 2.5's ExoPlayerFactory.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {}

    /**
     * Takes only DefaultRenderersFactory and MappingTrackSelector, while ExoPlayer's takes any
     * RenderersFactory and TrackSelector.
     */
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
            MappingTrackSelector trackSelector) {
        return new SimpleExoPlayer(renderersFactory, trackSelector);
    }
}
