// Stand-in for the PlayReady SDK v2 DRM error (com.microsoft.playready2.DrmException): message ends in the HRESULT as 0x.. hex.
package com.microsoft.playready2;

public class DrmException extends Exception {

    public DrmException(String message, int errorCode) {
        super(message + " 0x" + Integer.toHexString(errorCode));
    }
}
