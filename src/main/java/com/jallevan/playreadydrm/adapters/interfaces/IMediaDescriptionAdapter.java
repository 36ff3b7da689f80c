package com.jallevan.playreadydrm.adapters.interfaces;

/**
 * The streams of the prepared content.
 */
public interface IMediaDescriptionAdapter {

    int getStreamCount();

    IMediaStreamAdapter getStreamAt(int index);
}
