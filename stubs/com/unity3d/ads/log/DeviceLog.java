// Stand-in for the Unity Ads SDK class of the same name, written for this project.
// No ad network is contacted.
package com.unity3d.ads.log;

import android.util.Log;

/** Debug logging. */
public final class DeviceLog {

    private static final String TAG = "UnityAds";

    private DeviceLog() {
    }

    /** Logs a debug message. */
    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
