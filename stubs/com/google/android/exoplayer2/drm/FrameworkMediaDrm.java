// Stand-in for ExoPlayer 2.5's drm.FrameworkMediaDrm: android.media.MediaDrm for one scheme.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public final class FrameworkMediaDrm {
    private final MediaDrm mediaDrm;

    private FrameworkMediaDrm(MediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        try {
            return new FrameworkMediaDrm(new MediaDrm(uuid));
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
    }

    public void setPropertyString(String propertyName, String value) {
        mediaDrm.setPropertyString(propertyName, value);
    }

    /**
     * The licence challenge. The stand-in has no content decryption module to build one, so the
     * challenge is the scheme's init data (the PSSH box from the manifest) as it is.
     */
    byte[] getKeyRequest(byte[] initData) {
        return initData;
    }
}
