/*
 * Main screen of a ringtone player: it lists audio files from an assets folder, binds to
 * MyForeGroundService for playback, and wraps navigation in ads. onCreate reads the asset names,
 * pairs each with an entry of RawResourceIds.resourceIds into SongItem objects and hands them to
 * SongListAdapter. playSong, isPlaying and openRingtoneOptions are public entry points for code
 * that holds this activity. The service is bound in onResume and unbound in onStop, so
 * playerService is null while the connection is missing, and each call into the service checks for
 * that. Progress comes back through the PlaybackListener methods, which write into the seek bar
 * and the time labels.
 */
package com.ixletro;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rs.GNote4Ringtones.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.log.DeviceLog;
import com.unity3d.ads.misc.Utilities;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity implements SeekBar.OnSeekBarChangeListener,
        MyForeGroundService.PlaybackListener {

    /**
     * Static, so it outlives this activity instance; each onCreate replaces it with a new adapter.
     */
    static SongListAdapter songAdapter;
    public static int DEFAULT_SONG_COUNT = 6;
    ArrayList<SongItem> songs = new ArrayList<>();
    /**
     * Null until loadSongNames runs, and stays null if listing the assets folder throws.
     */
    String[] songFileNames;
    ListView songList;
    ImageView moreAppsButton;
    ImageView rateButton;
    ImageView shareButton;
    ImageView repeatButton;
    ImageView optionsButton;
    SeekBar progressBar;
    TextView currentTimeView;
    AudioManager audioManager;
    LinearLayout adsContainer;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected.
     */
    private MyForeGroundService playerService;
    private TextView totalTimeView;
    public static String ADS_PREFS_NAME = "prefrences_for_ads";
    /**
     * The service opens the loop preferences by this same name, so renaming it changes what both
     * classes read.
     */
    public static String PLAY_LOOP_PREFS_NAME = "prefrences_for_play_loop";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Initialize shared preferences
        playPrefs = getSharedPreferences(PLAY_LOOP_PREFS_NAME, MODE_PRIVATE);
        adsPrefs=getSharedPreferences(ADS_PREFS_NAME,MODE_PRIVATE);
        // Sets no_of_clicked to 1 on every creation; the options click and the asset-listing
        // failure path write the same value.
        adsPrefs.edit().putInt("no_of_clicked",1).commit();

        // Bind views of UI
        bindViews();

        // Implement various listeners like click, seek changed
        setupListeners();

        // Implement ads load, setup ad listener
        setupAds();


        // Initialize adapter
        songAdapter = new SongListAdapter(this, this, totalTimeView, currentTimeView, progressBar);

        // Loading song files from assets folder
        loadSongNames();
        // The loop bound comes from RawResourceIds.resourceIds, not from songFileNames, so index i
        // pairs the i-th asset name with the i-th raw resource id; both arrays must be in matching
        // order, and songFileNames needs at least as many entries.
        if (songFileNames != null && songFileNames.length > 0) {
            for (int i = 0; i < RawResourceIds.resourceIds.length; i++) {
                SongItem songItem = new SongItem();
                songItem.setName(songFileNames[i]);
                // The path is relative to the assets root, the form getAssets().openFd expects in
                // the service's startPlayback.
                songItem.setPath(getResources().getString(R.string.folder_name_inside_assets_for_audio_files) + "/" + songFileNames[i]);
                songItem.setResourceId(RawResourceIds.resourceIds[i]);
                songs.add(songItem);
            }
        }

        // Add loaded song information to adapter
        songAdapter.setSongs(songs);
        songList.setAdapter(songAdapter);

        // Style the parent layout
        new ParentLayoutStyler().applyBackground(findViewById(R.id.rl_parent), this);

        // Request permission
        requestPermissions();
    }

    /**
     * Method for Loading views
     */
    private void bindViews() {
        songList = findViewById(R.id.listView_songs);
        shareButton = findViewById(R.id.imageView_share);
        rateButton = findViewById(R.id.imageView_rate);
        repeatButton = findViewById(R.id.imageView_repeat);
        moreAppsButton = findViewById(R.id.imageView_ringtone);
        optionsButton = findViewById(R.id.imageView_options);
        adsContainer = findViewById(R.id.llbottom_for_ads);
        progressBar = findViewById(R.id.seekBar_play_progress);
        totalTimeView = findViewById(R.id.textView_total_time);
        currentTimeView = findViewById(R.id.textView_current_time);
    }

    /**
     * Method for implementing listeners
     */
    private void setupListeners() {

        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        //More
        moreAppsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a store search from the publisher name in string resources; startActivity
                // throws ActivityNotFoundException if no app handles the view intent.
                String moreAppLink = "https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.more_apps_publisher_name);
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                moreAppsIntent.setData(Uri.parse(moreAppLink));
                startActivity(moreAppsIntent);
            }
        });

        //Rate
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme needs an installed app that handles it; with none,
                // startActivity throws ActivityNotFoundException.
                String rateLink = "market://details?id=" + getPackageName();
                Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                rateIntent.setData(Uri.parse(rateLink));
                startActivity(rateIntent);
            }
        });

        //Share
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT,
                        "Check out The " + getResources().getString(R.string.app_name) + " for Android");
                share.putExtra(
                        Intent.EXTRA_TEXT,
                        "Hi, I am using the " + getResources().getString(R.string.app_name)
                                + " Why don't you check it out on your Android phone? \n http://market.android.com/details?id="
                                + getPackageName());

                // The chooser makes the user pick the target app each time, even when a default is
                // set.
                startActivity(Intent.createChooser(share, "How do you want to share?"));
            }
        });

        //Settings
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button for 1200 ms keeps a quick double tap from opening the
                // options screen twice; the Handler is created on the main thread, so re-enabling
                // runs on the UI thread.
                optionsButton.setEnabled(false);
                openOptions();
                adsPrefs.edit().putInt("no_of_clicked", 1).commit();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        optionsButton.setEnabled(true);
                    }
                }, 1200);
            }
        });

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The seek bar works on a 0–100 scale; the service converts that position with the track
        // duration in seekTo.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Method for implementing ads
     */
    private void setupAds() {
        // Initializing ads
        if (interstitialAd == null || adRequest == null) {
            // Built only when either field is null, so later calls reuse the same ad object,
            // listener and request.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_for_set_as));
            interstitialAd.setAdListener(adListener);
            adRequest = new AdRequest.Builder().build();
        }
        // Preloads the interstitial only while click_on_back is true and the ad unit id string is
        // longer than 10 characters; a shorter id skips loading entirely.
        if (adsPrefs.getBoolean("click_on_back", true) &&
                getString(R.string.admob_interstitial_for_set_as).length() > 10) {
            if (!interstitialAd.isLoaded()) {
                interstitialAd.loadAd(adRequest);
            }
        }

        UnityCallbackHolder unityCallbackHolder = new UnityCallbackHolder();
        // Unity Ads reports readiness, start, finish and errors to UnityCallbackHolder; the last
        // argument turns test mode off.
        UnityAds.initialize(this, getString(R.string.unity_video_add_id), unityCallbackHolder,
                false);
        UnityAds.setDebugMode(false);
    }


    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * When the user starts moving the thumb.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * When the user stops moving the thumb.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Seeking waits until the thumb is released, so a drag causes one seek instead of many;
        // with no connected service the drag has no effect on playback.
        if (playerService != null) {
            playerService.seekTo(seekBar);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the bind in onResume; the service's onUnbind clears its listener, so a hidden
        // activity receives no more progress calls.
        unbindFromService();
    }

    /**
     * Set only when the interstitial paused running playback, so closing the ad never starts a
     * track the user had not been playing.
     */
    private boolean resumeAfterAd = false;
    private SharedPreferences playPrefs;
    private SharedPreferences adsPrefs;

    @Override
    protected void onResume() {
        super.onResume();
        bindToService();

        // When nothing is stored, the default comes from the IsInLoopMode boolean resource, the
        // same default the service uses.
        if (playPrefs.getBoolean("play_in_loop", getResources().getBoolean(R.bool.IsInLoopMode))) {
            repeatButton.setImageResource(R.drawable.replay_mode_true);
        } else {
            repeatButton.setImageResource(R.drawable.replay_mode_false);

        }
        // Reloads the banner into the bottom container on every resume.
        BannerAdLoader.getInstance(this).loadBanner(MainActivity.this, adsContainer);
    }


    private void bindToService() {
        Intent intent = new Intent(this, MyForeGroundService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; playerService is set later,
        // asynchronously, in onServiceConnected.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindFromService() {
        try {
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            ToastLogger.logException(e);
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because onBind returns a LocalBinder and the service runs in this
            // process.
            MyForeGroundService.LocalBinder binder = (MyForeGroundService.LocalBinder) service;
            playerService = binder.getService();
            // Registering this activity as listener starts the progress, completion and stop
            // callbacks to this screen.
            playerService.setListener(MainActivity.this);

            // Restores the playing mark when reconnecting to playback that is already running.
            if (playerService.isPlaying()) {
                songAdapter.setPlayingResourceId(playerService.getCurrentResourceId());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this only when the service's process goes away, not on
            // unbindService; clearing the field turns later playback calls into no-ops.
            playerService = null;
            Log.e("MainActivity", "onServiceDisconnected  disconnected......................................................... ");
        }
    };


    /**
     * Loading Songs from assets folder
     */
    public void loadSongNames() {
        AssetManager assetManager = getAssets();
        try {
            // list returns bare file names inside that folder, which is why onCreate prefixes the
            // folder name to build each path.
            songFileNames = assetManager
                    .list(getResources().getString(R.string.folder_name_inside_assets_for_audio_files));
        } catch (IOException e) {
            adsPrefs.edit().putInt("no_of_clicked", 1).commit();
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {

        // The ad or exit is scheduled first, then playback stops and the service is unbound;
        // super.onBackPressed is not called, so leaving depends on exitApp.
        showAdOrExit();
        if (playerService != null) {
            playerService.stopPlayback();
        }

        unbindFromService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void openOptions() {
        Intent optionsIntent = new Intent(MainActivity.this, OptionsPage.class);
        startActivity(optionsIntent);
    }


    /**
     * Hands the tap to the service's toggle logic; before the connection arrives a tap does
     * nothing.
     */
    public void playSong(int rawResourceId, String fileName ) {
        if (playerService != null) {
            playerService.play(rawResourceId, fileName );
        }

    }

    public boolean isPlaying() {
        // Reports false both when nothing plays and when no service is connected.
        if (playerService != null) {
            return playerService.isPlaying();
        }
        return false;
    }

    @Override
    public void updateProgress(int rawProgress, String currentTime, String totalTime) {
        totalTimeView.setText(totalTime);
        currentTimeView.setText(currentTime);
        progressBar.setProgress(rawProgress);
    }

    @Override
    public void onPlaybackCompleted() {
        // Redraws the rows so the adapter can refresh them; the playing id stored in the adapter
        // is left unchanged.
        songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStopped() {
        // -1 matches the service's no-track value, so no row stays marked as playing after Stop is
        // pressed in the notification.
        songAdapter.setPlayingResourceId(-1);
        songAdapter.notifyDataSetChanged();
    }


    private boolean adLoaded = false;
    private InterstitialAd interstitialAd;
    private AdRequest adRequest;
    AdListener adListener = new AdListener() {

        @Override
        public void onAdClosed() {
            // Resumes only playback that onAdOpened() paused, then opens the screen stored in
            // ringtoneIntent.
            if (playerService != null && resumeAfterAd) {
                playerService.resumePlayback();
                resumeAfterAd = false;
            }
            // Interstitials are shown only from openRingtoneOptions, which sets ringtoneIntent
            // first, so the field is non-null here.
            startRingtoneOptions();
        }

        @Override
        public void onAdOpened() {
            // Pauses only running playback and records that for onAdClosed().
            if (playerService != null && playerService.isPlaying()) {
                playerService.pausePlayback();
                resumeAfterAd = true;
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
        }
    };

    public void showAdOrExit() {

        // When a Unity ad is ready it is shown and exit waits for its finish or error callback;
        // otherwise the app exits at once.
        if (UnityAds.isReady()) {
            UnityAds.show(MainActivity.this);
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        // commit writes synchronously, so the flag is on disk before System.exit ends the process
        // 100 ms later.
        adsPrefs.edit().putBoolean("isAddFinish", true).commit();

        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // System.exit ends the whole process, the bound service included, without running
                // lifecycle callbacks such as onDestroy.
                System.exit(0);
            }
        }, 100);
    }


    private class UnityCallbackHolder implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(final String zoneId) {
            DeviceLog.debug("onUnityAdsReady: " + zoneId);
            Utilities.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (zoneId) {
                        case "video":
                        case "defaultZone":
                        case "defaultVideoAndPictureZone":
                        case "rewardedVideo":
                        case "rewardedVideoZone":
                        case "incentivizedZone":
                    }
                }
            });
            ToastLogger.showToast(getApplicationContext(), "Ready : " + zoneId);
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            DeviceLog.debug("onUnityAdsStart: " + zoneId);

            ToastLogger.showToast(getApplicationContext(), "Start : " + zoneId);
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
            DeviceLog.debug("onUnityAdsFinish: " + zoneId + " - " + result);
            ToastLogger.showToast(getApplicationContext(), "Finish : " + zoneId + " " + result);
            // Every finish state, whether the ad was completed, skipped or failed, leads to exit.
            exitApp();
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            DeviceLog.debug("onUnityAdsError: " + error + " - " + message);
            ToastLogger.showToast(getApplicationContext(), "Error : " + error + " " + message);
            exitApp();
        }
    }


    // Request code 100: WRITE_EXTERNAL_STORAGE, 101: WRITE_CONTACTS
    private void requestPermissions() {
        // Runtime permissions exist only from API 23; older versions grant them at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Asks for one permission at a time, storage first and contacts only once storage is
            // granted; onRequestPermissionsResult calls back into this method to continue the
            // chain.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_CONTACTS},
                        101);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Once storage is granted, the chain goes on to ask for contacts; a refusal is
                // not asked again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                }
                break;

            case 101:
                // A contacts grant runs the check again, which now finds both permissions granted
                // and asks for nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestPermissions();
                }
                break;
        }
    }


    private Intent ringtoneIntent;

    public void openRingtoneOptions(String file, int imageResId) {

        // Kept in a field because on the ad path the screen is opened later, from the ad
        // listener's onAdClosed().
        ringtoneIntent = new Intent(MainActivity.this, RingtoneOptionActivity.class);
        ringtoneIntent.putExtra("file", file);
        ringtoneIntent.putExtra("imagePath", imageResId);

        // Alternates between ad and screen: with click_on_back true and an ad loaded, the ad shows
        // and the flag turns false; the next call goes straight to the screen, sets the flag back
        // to true and loads a new ad. Example: three calls with a loaded ad give ad, screen, ad.
        if (adsPrefs.getBoolean("click_on_back", true) && interstitialAd.isLoaded()) {
            interstitialAd.show();
            adsPrefs.edit().putBoolean("click_on_back", false).commit();
        } else {
            adsPrefs.edit().putBoolean("click_on_back", true).commit();
            interstitialAd.loadAd(adRequest);
            startRingtoneOptions();
        }
    }

    private void startRingtoneOptions() {
        // Uses the intent from the latest openRingtoneOptions call.
        startActivity(ringtoneIntent);
    }

}
