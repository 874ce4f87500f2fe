/*
 * Shows the options screen: a check box for loop play, a volume seek bar, and three rows that open
 * rating, sharing and a recommended app through listener classes. It reads and writes
 * MainActivity's static play preferences and sets volume directly on MainActivity's adapter
 * player, so MainActivity must have been created first. Volume is kept as 0 to 10 under
 * app_volume, the key MainActivity reapplies in onResume.
 */
package com.rs.GNote4Ringtones;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.flurry.android.FlurryAgent;
import com.ixletro.BannerAdLoader;

public class OptionsPage extends Activity implements
		SeekBar.OnSeekBarChangeListener {
	CheckBox loopCheckBox;
	SeekBar volumeBar;
	RelativeLayout rateAppLayout,shareAppLayout,recommendedAppLayout;
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.option_page_layot);

		loopCheckBox = (CheckBox) findViewById(R.id.checkBox_play_loop);
		volumeBar=(SeekBar)findViewById(R.id.seekBar_volume_up_down);
		
		//get the updated value of is in loop mode from his prefrences and put it in check box
		loopCheckBox.setChecked(MainActivity.playPrefs.getBoolean("play_in_loop",
				getResources().getBoolean(R.bool.IsInLoopMode)));
	
		recommendedAppLayout=(RelativeLayout)findViewById(R.id.relativeLayout_recommended_app);
		rateAppLayout=(RelativeLayout)findViewById(R.id.relativeLayout_rate_app);
		shareAppLayout=(RelativeLayout)findViewById(R.id.relativeLayout_share_app);
		
		// A max of 10 matches the stored volume scale, which is divided by 10 for the player.
		volumeBar.setMax(10);
		volumeBar.setOnSeekBarChangeListener(this);
		
		// This runs after the listener is attached, so when the stored value differs from the
		// bar's current value, onProgressChanged fires and writes it back.
		volumeBar.setProgress(MainActivity.playPrefs.getInt("app_volume",3));
		
		//add a event listener to the check box
		loopCheckBox.setOnCheckedChangeListener(new LoopCheckedListener(this));
		
		recommendedAppLayout.setOnClickListener(new RecommendedAppClickListener(this));
		rateAppLayout.setOnClickListener(new RateClickListener(this));
		shareAppLayout.setOnClickListener(new ShareClickListener(this));
		
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// Runs on every change, including during a drag, so the new volume is heard at once;
		// progress 7 stores 7 and sets 0.7 on both channels.
		MainActivity.playPrefs.edit().putInt("app_volume",seekBar.getProgress()).commit();
		MainActivity.songAdapter.mediaPlayer.setVolume(seekBar.getProgress()/10f, seekBar.getProgress()/10f);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		BannerAdLoader.getInstance().loadBanner(this, (LinearLayout) findViewById(R.id.llbottom_for_ads));
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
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
		// Writes the final position again when the user lets go of the bar.
		MainActivity.playPrefs.edit().putInt("app_volume",seekBar.getProgress()).commit();
		MainActivity.songAdapter.mediaPlayer.setVolume(seekBar.getProgress()/10f, seekBar.getProgress()/10f);
		
		
	}

}
