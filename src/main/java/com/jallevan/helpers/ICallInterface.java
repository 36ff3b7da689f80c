/*
 * Callbacks that report a chosen quality, audio or caption index, the settings closing, and
 * inactivity-button clicks.
 */
package com.jallevan.helpers;

public interface ICallInterface {
    void onQualitySelected(int index);
    void onAudioSelected(int index);
    void onCaptionSelected(int index);
    void onSettingsClosed();
    void onButtonInactivityClick(boolean isFullScreen);
}
