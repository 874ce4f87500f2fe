// Stand-in for the Google Mobile Ads (AdMob) SDK class of the same name, written for this
// project. No ad network is contacted.
package com.google.android.gms.ads;

/** Receives ad events. All methods do nothing by default. */
public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void a() {
    }

    /** Called when an ad has been opened. */
    public void b() {
    }

    /** Called when an ad has been closed. */
    public void c() {
    }

    /** Unused ad event. */
    public void e() {
    }

    /** Unused ad event. */
    public void f() {
    }

    /** Called when an ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
