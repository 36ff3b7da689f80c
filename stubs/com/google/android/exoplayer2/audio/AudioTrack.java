// Stand-in for ExoPlayer 2.5's audio.AudioTrack: only its exception types (the stand-in plays no audio).
package com.google.android.exoplayer2.audio;

public final class AudioTrack {
    public static final class InitializationException extends Exception {}

    public static final class WriteException extends Exception {}

    public static final class InvalidAudioTrackTimestampException extends RuntimeException {}

    private AudioTrack() {}
}
