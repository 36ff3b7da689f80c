/*
 * Plain holder that pairs a video quality label with its bitrate value.
 */
package com.jallevan.helpers;

public class QualityModel
{
    public String videoQuality;
    public int bitrate;

    public QualityModel(String videoQuality, int bitrate)
    {
        this.videoQuality = videoQuality;
        this.bitrate = bitrate;
    }
}
