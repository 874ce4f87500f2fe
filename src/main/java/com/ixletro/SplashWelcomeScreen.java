/*
 * Holds the launch screen for up to seven seconds while an interstitial loads and shows the ad if
 * it arrives in time. It then starts MyForeGroundService and MainActivity. The timeout and
 * onAdLoaded both end in showAdOrProceed. waitingForAd and the removed timeout callback keep a
 * late ad from showing once the app has moved on. When an ad is shown, onAdClosed starts the app
 * instead.
 */
package com.ixletro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rs.GNote4Ringtones.R;

public class SplashWelcomeScreen extends Activity {
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    private ProgressBar loader;
    /**
     * Created with the activity on the main thread, so posted runnables run there and the
     * runOnUiThread call in timeoutRunnable runs its block at once.
     */
    private Handler handler = new Handler();
    /**
     * Cleared when the timeout fires, when showAdOrProceed moves on or when the splash is
     * destroyed. After that, a late adListener.onAdLoaded() does not show the ad.
     */
    private boolean waitingForAd = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            setContentView(R.layout.splash_welcome);
            setupAds();

            SharedPreferences adsPrefs = getSharedPreferences("prefrences_for_ads", Context.MODE_PRIVATE);
            // Both flags are written with commit on every splash start, so they are on disk before
            // the next screen opens.
            adsPrefs.edit().putBoolean("isAddFinish", false).commit();
            adsPrefs.edit().putBoolean("goingInToApp", true).commit();

            // Caps the wait for the interstitial at 7000 ms.
            handler.postDelayed(timeoutRunnable, 7000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that is left opens nothing later: neither the timeout nor a late ad.
        handler.removeCallbacks(timeoutRunnable);
        waitingForAd = false;
    }

    private void setupAds() {
        loader = findViewById(R.id.add_loader);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ads_id));

        interstitialAd.setAdListener(adListener);
        adRequest = new AdRequest.Builder().build();
        // No request is made for an ad id of 10 characters or fewer.
        if (getString(R.string.admob_interstitial_ads_id).length() > 10) {
            if (!interstitialAd.isLoaded())
                interstitialAd.loadAd(adRequest);
        }
        interstitialAd.isLoading();
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    waitingForAd = false;
                    showAdOrProceed();
                }
            });
        }
    };

    AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // A loaded ad cancels the pending timeout, so the app is started from one path only.
            handler.removeCallbacks(timeoutRunnable);
            if (waitingForAd) {
                showAdOrProceed();
            }
        }

        @Override
        public void onAdClosed() {
            // The loader covers the gap until MainActivity appears.
            loader.setVisibility(View.VISIBLE);
            startMainActivity();
        }

        @Override
        public void onAdLeftApplication() {

        }

        @Override
        public void onAdClicked() {

        }

        // A failed load does nothing here; the timeout then proceeds without an ad.
        @Override
        public void onAdFailedToLoad(int errorCode) {
        }
    };

    private void showAdOrProceed() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
            // Showing the ad hides the loader and leaves the next step to onAdClosed.
            loader.setVisibility(View.GONE);
        } else {
            waitingForAd = false;
            startMainActivity();
        }
    }

    public void startMainActivity() {
        Intent serviceIntent = new Intent(SplashWelcomeScreen.this, MyForeGroundService.class);
        // The service is started with this action before MainActivity, and finish removes the
        // splash from the back stack.
        serviceIntent.setAction("com.ixletro.foregroundservice.action.startforeground");
        startService(serviceIntent);
        startActivity(new Intent(SplashWelcomeScreen.this, MainActivity.class));
        finish();
    }
}
