/*
 * On each click, reads the stored loop flag, flips it, saves it and swaps the repeat icon to
 * match. It also applies the flag to SongAdapter's player, so a song already playing changes mode
 * at once. When nothing is stored, the IsInLoopMode resource is the starting value.
 */
package com.rs.GNote4Ringtones;

import android.view.View;

/**
 * Switches loop mode: the "play_in_loop" pref, the repeat icon and the playing song's looping.
 */
public class RepeatClickListener implements View.OnClickListener {
	private final MainActivity activity;

	public RepeatClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean loop = !MainActivity.playPrefs.getBoolean("play_in_loop",
				activity.getResources().getBoolean(R.bool.IsInLoopMode));
		MainActivity.playPrefs.edit().putBoolean("play_in_loop", loop).commit();
		activity.repeatButton.setImageResource(loop ? R.drawable.replay_mode_true : R.drawable.replay_mode_false);
		MainActivity.songAdapter.mediaPlayer.setLooping(loop);
	}
}
