/*
 * Asks MainActivity to pick a contact for the song SongAdapter last started; getCurrentSong is
 * null until a song is tapped, so the check skips the call before then.
 */
package com.rs.GNote4Ringtones;

import android.view.View;

import com.ixletro.SongItem;

/**
 * The "set ringtone" button: picks a contact for the song last tapped; before any tap it does
 * nothing.
 */
public class RingtoneClickListener implements View.OnClickListener {
	private final MainActivity activity;

	public RingtoneClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		SongItem song = MainActivity.songAdapter.getCurrentSong();
		if (song != null) {
			activity.pickContact(song.getName());
		}
	}
}
