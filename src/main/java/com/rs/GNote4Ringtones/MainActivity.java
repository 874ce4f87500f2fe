/*
 * Builds the main screen: a song list made by pairing an asset folder listing with a table of raw
 * resource ids, shown through a SongAdapter whose media player and seek bar serve all playback
 * here. Row clicks and the five buttons go to listener classes that receive this activity. A
 * contact picked through pickContact comes back in onActivityResult and goes to the adapter with
 * the stored target. The ad preferences, play preferences, adapter and interstitial ad are static,
 * so recordClick, showInterstitial and OptionsPage depend on onCreate having run. onResume
 * reapplies the loop icon, banner, ad loading and stored volume each time the screen returns.
 */
package com.rs.GNote4Ringtones;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixletro.BannerAdLoader;
import com.ixletro.ParentLayoutStyler;
import com.ixletro.RawResourceIds;
import com.ixletro.SongItem;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity implements
		SeekBar.OnSeekBarChangeListener {
	ListView songList;
	/**
	 * Filled in onCreate with one SongItem per paired file and resource id, then handed to the
	 * adapter.
	 */
	ArrayList songItems = new ArrayList();
	static SongAdapter songAdapter;
	AudioManager audioManager;
	static AdRequest adRequest;
	static InterstitialAd interstitialAd;
	private static InterstitialAd anotherInterstitialAd;
	ImageView repeatButton, shareButton, ringtoneButton, rateButton,
			optionsButton;
	LinearLayout bottomAdsLayout;
	SeekBar seekBar;
	TextView totalTimeView, currentTimeView;
	/**
	 * Set by pickContact and read when the picker result arrives, telling the adapter what the
	 * chosen contact is for.
	 */
	String pendingTarget;

	public static String adPrefsName = "prefrences_for_ads";
	public static String playPrefsName = "prefrences_for_play_loop";
	// shared prefrences
	public static SharedPreferences adPrefs, playPrefs;
	// a counter for max values for clicks e.g if user has clicked 5 times set
	// up a interstitial ad
	public static int clicksPerAd = 5;
	/**
	 * Stays null if the asset listing throws, and then onCreate builds no songs.
	 */
	String songFiles[];
	/**
	 * Checked in onResume, after the ad loads are requested; when true the activity finishes
	 * itself.
	 */
	boolean finishOnResume = false;
	/**
	 * When true, onResume opens OptionsPage once and then clears the flag so it does not open
	 * again.
	 */
	boolean openOptionsOnResume=false;
	/**
	 * The stored count is read before it is incremented, so a count of 0 never triggers an ad.
	 * With clicksPerAd 5, the click that finds 5 tries the ad. The later write of the incremented
	 * local value replaces the reset, so 6 is stored and the next ad comes at 10.
	 */
	public static void recordClick() {
		int currentClicks = adPrefs.getInt("no_of_clicked", 0);
		if (currentClicks != 0 && currentClicks % clicksPerAd == 0) {
			showInterstitial();
			adPrefs.edit().putInt("no_of_clicked", 0).commit();
		}
		adPrefs.edit().putInt("no_of_clicked", ++currentClicks).commit();

	}

	/**
	 * When no ad is ready, this call shows nothing and only starts a load so that a later call can
	 * show it.
	 */
	public static void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			interstitialAd.loadAd(adRequest);
		}

	}

	public void loadSongFiles() {
		AssetManager assetManager = getAssets();
		
		try {
			// The folder name comes from a string resource, and onCreate uses the same name as the
			// prefix of each song path.
			songFiles = assetManager.list(getResources().getString(
					R.string.folder_name_inside_assets_for_audio_files));
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Request code 100 is what onActivityResult matches. The target is stored after the launch,
	 * but the result arrives in a later callback, so it is set by then.
	 */
	public void pickContact(String target) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent, 100);
		pendingTarget = target;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			// hand the picked contact to the adapter
			if (resultCode == RESULT_OK) {
				// Reached only on a successful pick; a cancelled picker leaves the adapter
				// unchanged.
				final Uri uri = data.getData();
				songAdapter.setContact(uri, pendingTarget);
			}
		}
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Stored in static fields so that recordClick and OptionsPage can read them; they stay
		// null until this runs.
		adPrefs = getSharedPreferences(adPrefsName, MODE_PRIVATE);
		playPrefs = getSharedPreferences(playPrefsName, MODE_PRIVATE);
		// main content
		songList = (ListView) findViewById(R.id.listView_songs); // to show list

		shareButton = (ImageView) findViewById(R.id.imageView_share); // share
																		// button

		rateButton = (ImageView) findViewById(R.id.imageView_rate); // rate
																	// button

		repeatButton = (ImageView) findViewById(R.id.imageView_repeat);// repeat
																		// button

		ringtoneButton = (ImageView) findViewById(R.id.imageView_ringtone);// set
																			// Ringtone

		optionsButton = (ImageView) findViewById(R.id.imageView_options);// options
																			// menu

		bottomAdsLayout = (LinearLayout) findViewById(R.id.llbottom_for_ads);// ads
																			// area

		seekBar = (SeekBar) findViewById(R.id.seekBar_play_progress);

		totalTimeView = (TextView) findViewById(R.id.textView_total_time);
		currentTimeView = (TextView) findViewById(R.id.textView_current_time);

		
		// The adapter is given the seek bar and both time views, and its mediaPlayer is the player
		// that every later playback call in this class uses.
		songAdapter = new SongAdapter(this, this, totalTimeView,
				currentTimeView, seekBar);
		
		loadSongFiles();
		// File names and resourceIds are paired by position, so the asset listing order must match the
		// resourceIds order. If the counts differ, no songs are shown at all.
		if(songFiles!=null&&songFiles.length==RawResourceIds.resourceIds.length){
			
			// For example, with three resource ids and three listed files, item 1 gets name
			// songFiles[1], path folder/songFiles[1] and resourceIds[1].
			for (int i = 0; i < RawResourceIds.resourceIds.length; i++) {
				SongItem song = new SongItem();
				song.setName(songFiles[i]);
				song.setPath(getResources().getString(
						R.string.folder_name_inside_assets_for_audio_files)
						+ "/" + songFiles[i]);// folder name comes from the
												// string file
				song.setResourceId(RawResourceIds.resourceIds[i]);
				songItems.add(song);
			}
		}
		

		songAdapter.setSongs(songItems);
		songList.setAdapter(songAdapter);
		songList.setOnItemClickListener(new SongItemClickListener(this));

		// add a click listener to the set ringtone button
		ringtoneButton.setOnClickListener(new RingtoneClickListener(this));

		// add a rate listner to the rate button
		rateButton.setOnClickListener(new RateClickListener(this));

		// add a share listner to the share button
		shareButton.setOnClickListener(new ShareClickListener(this));

		// add a repeat listner to the repeat button
		repeatButton.setOnClickListener(new RepeatClickListener(this));

		// add an options listner to the options button
		optionsButton.setOnClickListener(new OptionsClickListener(this));

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		BannerAdLoader.getInstance(this);


		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ads_id));

		// One request object is shared by both interstitials and by showInterstitial.
		adRequest = new AdRequest.Builder().build();
		
		
		// Loaded alongside the first ad in onResume with the shared request.
		anotherInterstitialAd = new InterstitialAd(this);
		anotherInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial_ads_another_id));

				
		// A max of 100 makes progress a percentage, which progressMapper turns into a seek
		// position when the user releases the thumb.
		seekBar.setMax(100);
		seekBar.setOnSeekBarChangeListener(this);



		new ParentLayoutStyler().applyBackground(findViewById(R.id.rl_parent),this);
	}

	@Override
	protected void onDestroy() {
		// Stops and releases the adapter's player, then drops the reference before the activity is
		// torn down.
		if (songAdapter.mediaPlayer != null)
			songAdapter.mediaPlayer.pause();
		
		songAdapter.mediaPlayer.stop();
		songAdapter.mediaPlayer.release();
		songAdapter.mediaPlayer = null;

		super.onDestroy();

	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// here we set replay true or replay false
		if(playPrefs.getBoolean("play_in_loop", getResources().getBoolean(R.bool.IsInLoopMode))){
			repeatButton.setImageResource(R.drawable.replay_mode_true);
		}else{
			repeatButton.setImageResource(R.drawable.replay_mode_false);
		}
		
		// The banner is reloaded into the bottom layout on every resume.
		BannerAdLoader.getInstance().loadBanner(this, bottomAdsLayout);
		
		
		// cache the ads for interstitial in background
		if (!interstitialAd.isLoaded()) {
			interstitialAd.loadAd(adRequest);
		}

		if (!anotherInterstitialAd.isLoaded()) {
			anotherInterstitialAd.loadAd(adRequest);
		}

		if(finishOnResume)
			finish();
		
		if(openOptionsOnResume){
			startActivity(new Intent(this,OptionsPage.class));
			openOptionsOnResume=false;
		}
		
		// Volume is stored as 0 to 10 and scaled to the player's 0.0 to 1.0 range, so the default
		// 3 gives 0.3 on both channels. Reapplying it here keeps a change made in OptionsPage
		// after returning.
		songAdapter.mediaPlayer.setVolume(playPrefs.getInt("app_volume", 3)/10f, playPrefs.getInt("app_volume", 3)/10f);
	}



	@Override
	protected void onStart() {
		super.onStart();
		// The session starts here and ends in onStop, pairing each visible period of the screen.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_unique_key));

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The seek position comes from the released bar position and the current track duration,
		// so it scales to whichever song is loaded.
		int totalTime=songAdapter.mediaPlayer.getDuration();
		int seekTo = songAdapter.progressMapper.progressToTimer(seekBar.getProgress(),
				totalTime);
		songAdapter.mediaPlayer.seekTo(seekTo);
	}

}
