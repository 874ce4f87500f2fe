/*
 * Keeps one shared loader that adds a single banner ad view to a container and starts its load.
 * Both getInstance methods return the same instance, created on first use. loadBanner scans the
 * container first and returns early if a banner is already there, so it may be called repeatedly
 * on the same container.
 */
package com.ixletro;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rs.GNote4Ringtones.R;

/**
 * The one loader of the banner ads shown at the bottom of the screens.
 */
public class BannerAdLoader {
    private static BannerAdLoader instance;

    /**
     * The context is not used; this returns the same object as the no-argument form.
     */
    public static BannerAdLoader getInstance(Context context) {
        return getInstance();
    }

    /**
     * Synchronized so two threads calling at once cannot both see null and each create a loader.
     */
    public static synchronized BannerAdLoader getInstance() {
        if (instance == null) {
            instance = new BannerAdLoader();
        }
        return instance;
    }

    /**
     * Puts one banner into the container and loads it; a container that holds one already keeps
     * it, so a call on every resume does not stack banners.
     */
    public void loadBanner(Activity activity, LinearLayout container) {
        // Only direct children are checked, so a banner nested inside another child view is not
        // found.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) {
                return;
            }
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_ads_id));
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
