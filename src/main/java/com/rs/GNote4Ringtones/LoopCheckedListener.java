/*
 * Writes the button's checked state to the shared "play_in_loop" preference on every change, with
 * commit so the value is stored before the call returns; MainActivity.playPrefs must already be
 * set.
 */
package com.rs.GNote4Ringtones;

import android.widget.CompoundButton;

/**
 * Saves the loop box in "play_in_loop".
 */
public class LoopCheckedListener implements CompoundButton.OnCheckedChangeListener {

	public LoopCheckedListener(OptionsPage page) {
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		MainActivity.playPrefs.edit().putBoolean("play_in_loop", isChecked).commit();
	}
}
