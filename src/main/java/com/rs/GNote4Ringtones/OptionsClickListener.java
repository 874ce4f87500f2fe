/*
 * Starts OptionsPage with an explicit intent from the MainActivity passed in, so the options
 * screen opens over it on every click.
 */
package com.rs.GNote4Ringtones;

import android.content.Intent;
import android.view.View;

/**
 * Opens OptionsPage.
 */
public class OptionsClickListener implements View.OnClickListener {
	private final MainActivity activity;

	public OptionsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, OptionsPage.class));
	}
}
