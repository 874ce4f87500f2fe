/*
 * Holds a shared, mutable array of the three bundled ringtone raw resource ids.
 */
package com.ixletro;

import com.rs.GNote4Ringtones.R;

/**
 * The raw resources of the bundled ringtones, in the order in which the assets folder lists them.
 */
public class RawResourceIds {
    public static int[] resourceIds = {R.raw.chime, R.raw.bell, R.raw.beep};
}
