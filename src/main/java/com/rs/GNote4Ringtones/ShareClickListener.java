/*
 * Builds a plain-text ACTION_SEND intent whose subject and body name the app and carry a store
 * link made from the package name. It wraps the intent in a chooser, so the user picks the target
 * app on every share.
 */
package com.rs.GNote4Ringtones;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens a share chooser with the app's text.
 */
public class ShareClickListener implements View.OnClickListener {
	private final Activity activity;

	public ShareClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String appName = activity.getString(R.string.app_name);
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		// The app name comes from the app_name string, so subject and body follow that resource.
		share.putExtra(Intent.EXTRA_SUBJECT, "Check out The " + appName + " for Android");
		share.putExtra(Intent.EXTRA_TEXT, "Hi, I am using the " + appName
				+ " Why don't you check it out on your Android phone? \n http://market.android.com/details?id="
				+ activity.getPackageName());
		activity.startActivity(Intent.createChooser(share, "How do you want to share?"));
	}
}
