// Stand-in for the Flurry Analytics SDK class of the same name, written for this project.
// No analytics are sent; sessions are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/** Session logging in place of analytics. */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    /** Logs the start of a session for the given context. */
    public static void onStartSession(Context context, String apiKey) {
        // Only logs; the real SDK starts an analytics session for the key.
        Log.i(TAG, "session start: " + context.getClass().getName());
    }

    /** Logs the end of a session for the given context. */
    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getName());
    }
}
