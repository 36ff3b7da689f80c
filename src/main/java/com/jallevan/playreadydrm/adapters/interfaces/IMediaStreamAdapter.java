package com.jallevan.playreadydrm.adapters.interfaces;

/**
 * One stream of the content; selection marks take effect at the player's updateMediaSelection.
 */
public interface IMediaStreamAdapter {

    enum Type {
        VIDEO,
        AUDIO,
        TEXT
    }

    String getName();

    Type getStreamType();

    boolean isCurrentlySelected();

    void setShouldBeSelected(boolean shouldBeSelected);
}
