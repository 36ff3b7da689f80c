package com.jallevan;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

/**
 * Robolectric shadow of android.media.MediaDrm for a device without Widevine: every scheme is
 * rejected, so CheckWVSupport.check() is false and createView builds MSPlayerV3View.
 * Use with @Config(shadows = NoWidevineMediaDrm.class).
 */
@Implements(MediaDrm.class)
public class NoWidevineMediaDrm {

    @Implementation
    protected void __constructor__(UUID uuid) throws UnsupportedSchemeException {
        throw new UnsupportedSchemeException("Unsupported DRM scheme " + uuid);
    }
}
