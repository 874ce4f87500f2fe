/*
 * Sets a view's background to the app's background drawable, resolved through ContextCompat so the
 * lookup works the same on older API levels.
 */
package com.ixletro;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.rs.GNote4Ringtones.R;

/**
 * Gives a screen's root layout the app's background.
 */
public class ParentLayoutStyler {

    public void applyBackground(View parent, Context context) {
        parent.setBackground(ContextCompat.getDrawable(context, R.drawable.app_background));
    }
}
