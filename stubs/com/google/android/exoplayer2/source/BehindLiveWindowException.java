// Stand-in for ExoPlayer 2.5's source.BehindLiveWindowException: a live position fell out of the window.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {}
