/*
 * Forwards a tap on a list row to the shared SongAdapter, which plays or stops that position, then
 * has MainActivity count the tap; the activity passed to the constructor is not kept.
 */
package com.rs.GNote4Ringtones;

import android.view.View;
import android.widget.AdapterView;

/**
 * Plays the tapped song and counts the tap towards the next interstitial.
 */
public class SongItemClickListener implements AdapterView.OnItemClickListener {

	public SongItemClickListener(MainActivity activity) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MainActivity.songAdapter.play(position);
		MainActivity.recordClick();
	}
}
