/*
 * Opens a store web search for the publisher name held in a string resource, appended after
 * "pub:", and starts it from the OptionsPage passed in.
 */
package com.rs.GNote4Ringtones;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store search for the publisher's apps.
 */
public class RecommendedAppClickListener implements View.OnClickListener {
	private final OptionsPage page;

	public RecommendedAppClickListener(OptionsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		page.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:"
				+ page.getString(R.string.more_apps_publisher_name))));
	}
}
