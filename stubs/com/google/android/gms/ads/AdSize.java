// Stand-in for the Google Mobile Ads (AdMob) SDK class of the same name, written for this
// project. No ad network is contacted.
package com.google.android.gms.ads;

/** The size of a banner ad. */
public final class AdSize {

    /** The standard 320x50 banner. */
    public static final AdSize BANNER = new AdSize();

    /**
     * BANNER holds no dimensions here, unlike the SDK's.
     */
    private AdSize() {
    }
}
