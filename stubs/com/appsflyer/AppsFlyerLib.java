// Stand-in for the AppsFlyer attribution SDK: the service is not rebuilt; each call logs what it would send and sends nothing.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib
{
    private static final String TAG = "AppsFlyerLib";
    private static String sDevKey;

    public static void setAppsFlyerKey(String devKey)
    {
        sDevKey = devKey;
        Log.i(TAG, "key set: " + devKey);
    }

    public static void sendTracking(Context context)
    {
        Log.i(TAG, "would send install tracking for " + context.getPackageName() + " with key " + sDevKey);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue)
    {
        Log.i(TAG, "would send event " + eventName + " = " + eventValue + " with key " + sDevKey);
    }
}
