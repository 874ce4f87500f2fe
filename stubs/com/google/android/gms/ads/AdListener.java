// Stand-in for the Google Mobile Ads (AdMob) SDK class of the same name, written for this
// project. No ad network is contacted.
package com.google.android.gms.ads;

/** Receives ad events. All methods do nothing by default. */
public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }

    /** Called when an ad has been opened. */
    public void onAdOpened() {
    }

    /** Called when an ad has been closed. */
    public void onAdClosed() {
    }

    /** Called when the user has left the app from an ad. */
    public void onAdLeftApplication() {
    }

    /** Called when an ad has been clicked. */
    public void onAdClicked() {
    }

    /** Called when an ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
