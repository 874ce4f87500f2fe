// Stand-in for the Google Mobile Ads (AdMob) SDK class of the same name, written for this
// project. No ad network is contacted; loads complete on the main looper and show nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad that loads later on the main looper and is closed as soon as it is shown. */
public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;
    private boolean loading;

    /** Creates an ad for the given context. */
    public InterstitialAd(Context context) {
    }

    /** Takes the ad unit id, which no ad network reads here. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Sets the listener that receives ad events. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Starts loading an ad. The load completes later on the main looper; a call made while a
     * load is pending does nothing.
     */
    public void loadAd(AdRequest request) {
        if (loading) {
            return;
        }
        loading = true;
        // Always succeeds on the next main-looper pass, unlike the SDK, which loads over the
        // network and can fail.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /** Returns true if an ad is loaded and not yet shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Returns true while a load is pending. */
    public boolean isLoading() {
        return loading;
    }

    /** Shows a loaded ad, which is opened and closed at once; does nothing if none is loaded. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            // Closed right after being opened; the SDK waits for the user to dismiss the ad.
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
