// Stand-in for the Unity Ads SDK class of the same name, written for this project.
// No ad network is contacted.
package com.unity3d.ads.misc;

import android.os.Handler;
import android.os.Looper;

/** Thread helpers. */
public final class Utilities {

    private Utilities() {
    }

    /** Runs the task at once if on the main thread, otherwise posts it to the main looper. */
    public static void runOnUiThread(Runnable r) {
        // Runs inline on the main thread in this stub, unlike Unity Ads, which always posts to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
