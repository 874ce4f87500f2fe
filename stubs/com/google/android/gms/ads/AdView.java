// Stand-in for the Google Mobile Ads (AdMob) SDK class of the same name, written for this
// project. No ad network is contacted; the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** A banner view that shows nothing and takes no space. */
public class AdView extends View {

    private static final String TAG = "AdView";

    /** Creates a banner view for the given context. */
    public AdView(Context context) {
        super(context);
    }

    /** Takes the banner size; the stand-in banner takes no space. */
    public void setAdSize(AdSize adSize) {
    }

    /** Takes the ad unit id, which no ad network reads here. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Logs the request; no banner is shown. */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd (stand-in, no banner shown)");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Always zero size, whereas the SDK banner measures to its ad size.
        setMeasuredDimension(0, 0);
    }
}
