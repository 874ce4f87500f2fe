/*
 * Stores two playback settings, a loop flag and a volume level from 0 to 10, in the
 * "prefrences_for_play_loop" preferences. Volume changes also go straight to MyForeGroundService
 * while the screen is bound to it. The screen binds in onResume and unbinds in onStop, and
 * serviceConnection sets or clears the service field that the volume and ad callbacks read. Rate
 * and share rows hand off to other apps through intents. Back goes through an interstitial ad: if
 * one is loaded it is shown, playback pauses while it is open and resumes when it closes, and
 * closing it finishes the screen.
 */
package com.ixletro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rs.GNote4Ringtones.R;

public class OptionsPage extends Activity implements SeekBar.OnSeekBarChangeListener{
    CheckBox playLoopCheckBox;
    SeekBar volumeSeekBar;
    private RelativeLayout shareLayout, rateLayout;
    private TextView privacyView;
    private SharedPreferences prefs;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; each use in this
     * class checks for null first.
     */
    private MyForeGroundService service;
    LinearLayout adContainer;
    private AdRequest adRequest;
    private InterstitialAd interstitialAd;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            // The cast expects a MyForeGroundService.LocalBinder; getService() then returns the
            // service object that the volume and playback calls use directly.
            MyForeGroundService.LocalBinder myBinder = (MyForeGroundService.LocalBinder) binder;
            service = myBinder.getService();

        }

        // The platform calls this when the connection is lost unexpectedly, not after
        // unbindService, so only that case clears service here.
        public void onServiceDisconnected(ComponentName className) {
            service = null;

            Log.e("OptionsPage", "onServiceDisconnected  disconnected......................................................... ");
        }
    };
    /**
     * True only when adListener.onAdOpened() paused playback that was running.
     * adListener.onAdClosed() resumes only in that case, so playback the user had already paused
     * stays paused.
     */
    private boolean pausedByAd=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.option_page_layot);
        prefs = getSharedPreferences("prefrences_for_play_loop",
                Context.MODE_PRIVATE);

        playLoopCheckBox = findViewById(R.id.checkBox_play_loop);
        // A stored flag wins; until one is saved, the IsInLoopMode resource gives the default.
        playLoopCheckBox.setChecked(prefs.getBoolean("play_in_loop", getResources().getBoolean(R.bool.IsInLoopMode)));
        volumeSeekBar = findViewById(R.id.seekBar_volume_up_down);
        rateLayout = findViewById(R.id.relativeLayout_rate_app);
        shareLayout = findViewById(R.id.relativeLayout_share_app);
        adContainer = findViewById(R.id.llbottom_for_ads);
        privacyView = findViewById(R.id.tv_privacy);
        privacyView.setClickable(true);
        // LinkMovementMethod makes the links that Html.fromHtml builds from the privacy markup
        // respond to taps.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        String text = getString(R.string.privacy_url);
        privacyView.setText(Html
                .fromHtml(text));
        // The listener is registered before setProgress, so restoring the stored level (default 4)
        // can call onProgressChanged, which saves the same value again. The service is not bound
        // yet during onCreate, so no volume is sent then.
        volumeSeekBar.setMax(10);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setProgress((prefs.getInt("app_volume", 4)));

        playLoopCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit writes synchronously, and the stored flag always equals isChecked.
                if (isChecked) {
                    prefs.edit().putBoolean("play_in_loop", true).commit();
                }
                else {
                    prefs.edit().putBoolean("play_in_loop", false).commit();
                }
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("market://details?id=" + getPackageName()));
                startActivity(i);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out The "
                        + getResources().getString(R.string.app_name) + " for Android");
                sendIntent
                        .putExtra(
                                Intent.EXTRA_TEXT,
                                "Hi, I am using the "
                                        + getResources().getString(R.string.app_name)
                                        + " Why don't you check it out on your Android phone? \n http://market.android.com/details?id="
                                        + getPackageName()
                        );
                // The chooser asks the user to pick the target app on each share.
                startActivity(Intent.createChooser(sendIntent, "How do you want to share?"));
            }
        });

        loadAds();
    }

    /**
     * The banner goes through the shared BannerAdLoader into adContainer. The interstitial is
     * built and requested here, so it can be ready by the time back is pressed.
     */
    private void loadAds() {
        BannerAdLoader.getInstance().loadBanner(this, adContainer);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_for_option_page));

        interstitialAd.setAdListener(adListener);
        adRequest = new AdRequest.Builder().build();
        // The interstitial request is made only when the id string is longer than 10 characters
        // and interstitialAd.isLoaded() is false.
        if (getString(R.string.admob_interstitial_for_option_page).length() > 10) {
            if (!interstitialAd.isLoaded())
                interstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds again on each onResume to pair with the unbind in onStop. Until onServiceConnected
        // arrives, service stays null and volume changes are only saved.
        bindToService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called; showAdThenFinish decides whether to finish now or
        // after the ad closes.
        showAdThenFinish();

    }

    /**
     * Finishes directly only when interstitialAd.isLoaded() is false; otherwise finish() comes from
     * adListener.onAdClosed(). Any exception is printed and the screen stays open.
     */
    public void showAdThenFinish() {

        try {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else
                finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds the activity to MyForeGroundService.
     */
    private void bindToService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
        // through serviceConnection.
        bindService(new Intent(this, MyForeGroundService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
            // Requests a fresh interstitial under the same id-length rule as loadAds.
            if (getString(R.string.admob_interstitial_for_option_page).length() > 10) {
                if (!interstitialAd.isLoaded())
                    interstitialAd.loadAd(adRequest);
            }

            if (service != null && pausedByAd) {
                service.resumePlayback();
                pausedByAd = false;
            }

            // Runs on every close, which is how back ends the screen when an ad was shown.
            finish();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }

        @Override
        public void onAdOpened() {
            // Nothing is paused when the service is unbound or not playing, so pausedByAd stays
            // false and onAdClosed resumes nothing.
            if (service != null && service.isPlaying()) {
                service.pausePlayback();
                pausedByAd = true;
            }
        }

    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each step of a drag is saved with commit, not only the final value.
        prefs.edit().putInt("app_volume", seekBar.getProgress()).commit();
        try {
            if (service != null) {
                // Progress 0 to 10 becomes a player volume of 0.0 to 1.0 for both channels. The
                // float cast comes before the division, so progress 4 gives 0.4f instead of
                // integer 0.
                service.setVolume((float) seekBar.getProgress()/10,(float) seekBar.getProgress()/10);
            }
        } catch (Exception e) {
            // A failing volume call is logged through ToastLogger; the saved level stays.
            ToastLogger.logException(e);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, saves and applies the final position, repeating the last onProgressChanged
        // work for the same value.
        prefs.edit().putInt("app_volume", seekBar.getProgress()).commit();
        try {
            if (service != null) {
                service.setVolume((float) seekBar.getProgress()/10,(float) seekBar.getProgress()/10);
            }
        } catch (Exception e) {
            ToastLogger.logException(e);
        }
    }
}
