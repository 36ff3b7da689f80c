/*
 * Probes for Widevine DRM by opening and at once releasing a MediaDrm session. Only an
 * unsupported-scheme error gives false; any other exception still gives true.
 */
package com.jallevan.helpers;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;
import android.util.Log;

import com.google.android.exoplayer2.C;

public class CheckWVSupport
{
    public static boolean check()
    {
        try
        {
            new MediaDrm(C.WIDEVINE_UUID).release();
        }
        catch(UnsupportedSchemeException e)
        {
            Log.e("CommonUtil", "Nie wspierany schemat DRM");
            return false;
        }
        catch(Exception e)
        { Log.e("CommonUtil", "4"); }
        return true;
    }
}
