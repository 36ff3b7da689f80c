// Stand-in for ExoPlayer 2.5's drm.KeysExpiredException: the DRM keys of a session expired.
package com.google.android.exoplayer2.drm;

public final class KeysExpiredException extends Exception {}
