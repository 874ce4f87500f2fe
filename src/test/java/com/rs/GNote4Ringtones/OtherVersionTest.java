/*
 * Exercises MainActivity's list of bundled ringtones: playing, stopping and switching by tapping
 * rows, seeking, the loop toggle, the interstitial shown after taps, rate and share intents, the
 * options page, the contact ringtone, and the banner and Flurry session logs. Shared state sits in
 * MainActivity statics (songAdapter, interstitialAd, playPrefs), which the tests read directly.
 * Each test starts from a freshly set-up activity with posted work already run.
 */
package com.rs.GNote4Ringtones;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.*;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

import java.io.File;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class OtherVersionTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // Every data source reports 2000 ms; this fixes the 0:02 total and the 1000 ms seek target
        // checked below.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs posted work, including the interstitial load InterstitialAd posts to the main
        // looper, so the ad is loaded when a test starts.
        idle();
        list = activity.findViewById(R.id.listView_songs);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void tap(int position) {
        // Goes through the ListView so the activity's item-click listener runs as on a real tap;
        // getChildAt needs the row to be laid out.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private MediaPlayer player() {
        // The player lives on the static songAdapter, so it is the same object whichever row
        // plays.
        return MainActivity.songAdapter.mediaPlayer;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View view) {
        // Returns the resource id the drawable was created from, which tells the play, stop and
        // repeat icons apart.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsBundledRingtones() {
        String[] names = {"01-Chime.mp3", "02-Bell.mp3", "03-Beep.mp3"};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(list.getChildAt(i), R.id.textView_song_name));
        }
    }

    @Test
    public void tapsPlayStopSwitchAndSeek() {
        // Tapping the playing row stops it; tapping another row starts that one.
        tap(0);
        assertTrue(player().isPlaying());
        tap(0);
        assertFalse(player().isPlaying());
        tap(1);
        assertTrue(player().isPlaying());
        // Lets the adapter refresh the row icons: the old row goes back to play and the new row
        // shows stop.
        idle();
        assertEquals(R.drawable.ic_play_arrow, icon(list.getChildAt(0).findViewById(R.id.imageView_play)));
        assertEquals(R.drawable.ic_stop, icon(list.getChildAt(1).findViewById(R.id.imageView_play)));

        // Advances the clock 500 ms so the progress updater runs. 500 of 2000 ms is 25%, and the
        // check allows anything above 0 up to 25 in case the update ran earlier.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        SeekBar seekBar = activity.findViewById(R.id.seekBar_play_progress);
        assertEquals(100, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() <= 25);
        // The total shows 2000 ms as 0:02, while the current time stays 0:00 because at most 500
        // ms have passed.
        assertEquals("0:02", text(seekBar.getRootView(), R.id.textView_total_time));
        assertEquals("0:00", text(seekBar.getRootView(), R.id.textView_current_time));

        // 50 of max 100 maps to 1000 ms of 2000. onStopTrackingTouch is called directly because
        // setProgress does not fire it.
        seekBar.setProgress(50);
        activity.onStopTrackingTouch(seekBar);
        idle();
        // The 50 ms tolerance allows for the player moving on after the seek.
        assertEquals(1000, player().getCurrentPosition(), 50);
    }

    @Test
    public void interstitialShowsOnSixthTap() {
        assertTrue(MainActivity.interstitialAd.isLoaded());
        for (int i = 0; i < 5; i++) {
            // Five taps on rows 0, 1, 2, 0, 1 leave the ad loaded. The sixth tap shows it;
            // InterstitialAd.show clears loaded, and any new loadAd finishes only on a later
            // looper pass, so isLoaded is false right after.
            tap(i % 3);
        }
        assertTrue(MainActivity.interstitialAd.isLoaded());
        tap(2);
        assertFalse(MainActivity.interstitialAd.isLoaded());
    }

    @Test
    public void repeatSwitchesLoopMode() {
        ImageView repeat = activity.findViewById(R.id.imageView_repeat);
        assertEquals(R.drawable.replay_mode_false, icon(repeat));
        // A row plays first so that isLooping is checked on an active player.
        tap(0);
        for (boolean loop : new boolean[] {true, false}) {
            repeat.performClick();
            // The default given to getBoolean is the opposite of the expected value, so the check
            // fails if the key was never written.
            assertEquals(loop, MainActivity.playPrefs.getBoolean("play_in_loop", !loop));
            assertEquals(loop ? R.drawable.replay_mode_true : R.drawable.replay_mode_false, icon(repeat));
            assertEquals(loop, player().isLooping());
        }
    }

    @Test
    public void rateAndShare() {
        Intent rate = click(R.id.imageView_rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The market: URI opens the store listing for this package.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        Intent chooser = click(R.id.imageView_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
    }

    @Test
    public void optionsPageSavesLoopAndVolume() {
        Intent intent = click(R.id.imageView_options);
        assertEquals(OptionsPage.class.getName(), intent.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so the page is built
        // here from the recorded intent.
        OptionsPage page = Robolectric.buildActivity(OptionsPage.class, intent).setup().get();
        idle();

        page.findViewById(R.id.checkBox_play_loop).performClick();
        // OptionsPage writes to the same MainActivity.playPrefs that the list screen reads.
        assertTrue(MainActivity.playPrefs.getBoolean("play_in_loop", false));

        SeekBar volume = page.findViewById(R.id.seekBar_volume_up_down);
        assertEquals(10, volume.getMax());
        // Volume runs from 0 to 10 and is saved as the raw step; the player gets step / 10, so 7
        // gives 0.7.
        volume.setProgress(7);
        assertEquals(7, MainActivity.playPrefs.getInt("app_volume", 0));
        assertEquals(0.7f, shadowOf(player()).getLeftVolume(), 0.001f);

        page.findViewById(R.id.relativeLayout_recommended_app).performClick();
        Intent more = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("https://play.google.com/store/search?q=pub:"
                + page.getString(R.string.more_apps_publisher_name), more.getDataString());
    }

    private ShadowContentResolver pickContact() {
        click(R.id.imageView_ringtone);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertEquals(Phone.CONTENT_URI, started.intent.getData());

        // The picked row id is 7 but the cursor returns contact _ID 42. The update must use 42 and
        // key42, which shows the id is taken from the cursor, not the URI.
        Uri picked = ContentUris.withAppendedId(Phone.CONTENT_URI, 7);
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(Contacts._ID, Contacts.LOOKUP_KEY));
        cursor.setResults(new Object[][] {{42L, "key42"}});
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        resolver.setCursor(picked, cursor);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return resolver;
    }

    @Test
    public void setRingtoneForPickedContact() {
        // With nothing played yet, the ringtone button starts no activity.
        assertNull(click(R.id.imageView_ringtone));

        // Row 1 is 02-Bell.mp3, the file expected under Ringtones/contact_ringtone.
        tap(1);
        ShadowContentResolver resolver = pickContact();
        File file = new File(Environment.getExternalStorageDirectory(), "Ringtones/contact_ringtone/02-Bell.mp3");
        assertTrue(file.length() > 0);
        assertEquals(1, resolver.getUpdateStatements().size());
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(Contacts.getLookupUri(42L, "key42"), update.getUri());
        assertEquals(file.getAbsolutePath(), update.getContentValues().getAsString(Phone.CUSTOM_RINGTONE));
    }

    @Test
    public void aContactGetsNoRingtoneThatFailedToCopy() {
        // A directory at the copy's path makes the copy fail, so no contact update is made and
        // action_not_complete is shown.
        new File(Environment.getExternalStorageDirectory(), "Ringtones/contact_ringtone/01-Chime.mp3").mkdirs();
        tap(0);
        assertTrue(pickContact().getUpdateStatements().isEmpty());
        assertEquals(activity.getString(R.string.action_not_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneBannerAndFlurrySession() {
        LinearLayout ads = activity.findViewById(R.id.llbottom_for_ads);
        // There is exactly one AdView, and the count must still be one after pause and resume, so
        // resuming adds no second banner.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
        controller.pause().resume();
        assertEquals(1, ads.getChildCount());

        // FlurryAgent logs under its own tag: session start while the activity runs, session end
        // after stop.
        assertTrue(lastFlurryLog().startsWith("session start"));
        controller.pause().stop();
        assertTrue(lastFlurryLog().startsWith("session end"));
    }

    private static String lastFlurryLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FlurryAgent");
        // Throws if nothing was logged under the tag.
        return logs.get(logs.size() - 1).msg;
    }
}
