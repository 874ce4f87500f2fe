// Stand-in for the Google Mobile Ads (AdMob) SDK class of the same name, written for this
// project. No ad network is contacted.
package com.google.android.gms.ads;

/** An ad request. Carries no data in this stand-in. */
public class AdRequest {

    /** Builds an {@link AdRequest}. */
    public static final class Builder {

        /** Returns a new, empty request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
