package com.jallevan.helpers;

/**
 * Shared player timing values and cap status strings.
 */
public class Constants {
    public static final int HIDE_BARS_TIME = 3000;

    public static final int CAP_TIME = 100000;

    public static  final String  CAP_STATUS_PLAY = "Play";
    public static  final String  CAP_STATUS_PAUSE = "Pause";
    public static  final String  CAP_STATUS_STOP = "Stop";
}
