// Stand-in for the Google Mobile Ads (AdMob) SDK class of the same name, written for this
// project. No ad network is contacted; the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

/** A banner view that shows nothing and takes no space. */
public class AdView extends View {

    private static final String TAG = "AdView";

    private AdSize adSize;
    private String adUnitId;

    /** Creates a banner view for the given context. */
    public AdView(Context context) {
        super(context);
    }

    /** Sets the banner size. */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Logs the request; no banner is shown. */
    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd (stand-in, no banner shown)");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
