/*
 * Static helpers write debug and error log lines and show short toasts. The instance methods
 * convert between playback milliseconds, the 0 to 100 progress scale and the "m:ss" text shown
 * next to the seek bar. getProgressPercentage and progressToTimer undo each other: a 2000 ms track
 * at 1000 ms gives 50, and 50 gives back 1000.
 */
package com.ixletro;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging and toast helpers, and the time conversions used for the playback progress.
 */
public class ToastLogger {
    private static final String TAG = "Ringtones";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(Exception e) {
        // String.valueOf turns a null message into the text "null", so an exception without a
        // message is still logged with its stack trace.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Formats milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public String millisToTimer(long milliseconds) {
        // For example, 3725000 ms gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05";
        // 125000 ms gives "2:05".
        long hours = milliseconds / (60 * 60 * 1000);
        long minutes = (milliseconds % (60 * 60 * 1000)) / (60 * 1000);
        long seconds = (milliseconds % (60 * 1000)) / 1000;
        String secondsText = (seconds < 10 ? "0" : "") + seconds;
        if (hours > 0) {
            return hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + secondsText;
        }
        return minutes + ":" + secondsText;
    }

    /**
     * The share of total that current has reached, from 0 to 100; 0 while total is not above 0.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps whole-percent precision; the clamp keeps a position
        // past the end at 100 and a negative one at 0.
        long percentage = currentDuration * 100 / totalDuration;
        return (int) Math.max(0, Math.min(100, percentage));
    }

    /**
     * Turns a progress of 0 to 100 back into milliseconds of totalDuration.
     */
    public int progressToTimer(int progress, int totalDuration) {
        // Widened to long so that progress times a large duration cannot overflow int before the
        // division; for example, 50 of 2000 gives 1000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
