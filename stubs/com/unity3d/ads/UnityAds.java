// Stand-in for the Unity Ads SDK class of the same name, written for this project.
// No ad network is contacted; the "video" placement becomes ready on the main looper and
// finishes at once when shown.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Static entry point for video ads. */
public final class UnityAds {

    /** How a shown ad ended. */
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    /** Errors reported to the listener. */
    public enum UnityAdsError { SHOW_ERROR }

    private static final String PLACEMENT = "video";

    private static IUnityAdsListener listener;
    private static boolean ready;

    private UnityAds() {
    }

    /**
     * Stores the listener; later, on the main looper, marks the "video" placement ready and
     * tells the listener.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener,
            boolean testMode) {
        UnityAds.listener = listener;
        // gameId and testMode are ignored, and readiness always follows one looper pass, unlike
        // the SDK's network load.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (UnityAds.listener != null) {
                    UnityAds.listener.onUnityAdsReady(PLACEMENT);
                }
            }
        });
    }

    /** Takes the debug mode, which changes nothing here. */
    public static void setDebugMode(boolean debugMode) {
    }

    /** Returns true if the "video" placement is ready to show. */
    public static boolean isReady() {
        return ready;
    }

    /**
     * Shows the "video" placement, which starts and completes at once; reports an error if it
     * is not ready.
     */
    public static void show(Activity activity) {
        if (!ready) {
            if (listener != null) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready");
            }
            return;
        }
        ready = false;
        if (listener != null) {
            listener.onUnityAdsStart(PLACEMENT);
            // Always COMPLETED at once; the SDK reports after playback, possibly as SKIPPED.
            listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
        }
    }
}
