// Stand-in for the PlayReady SDK v1 DrmException: a failure carrying the SDK's HRESULT code.
package com.microsoft.playready;

public class DrmException extends Exception {

    public DrmException(String message, int hResult) {
        // The code ends the message as 0x plus eight hex digits, e.g. "bad data source 0x80070057".
        super(message + " 0x" + String.format("%08x", hResult));
    }
}
