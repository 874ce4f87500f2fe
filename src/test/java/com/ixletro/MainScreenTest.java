/*
 * Runs the app's screens under Robolectric and checks playback, progress, loop mode,
 * notifications, ads, options, sharing and the permission flow from end to end. Each test gets a
 * fresh Phone from setUp and reaches the app, the service and its player through it. openMain
 * builds MainActivity and idles the main looper so that posted work runs. Time moves only through
 * idle, so delayed posts such as the 100 ms progress updates run only when a test idles past them.
 */
package com.ixletro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rs.GNote4Ringtones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Rebuilt before every test; tests read the application, the playback service and the
     * service's player from it.
     */
    private Phone phone;
    /**
     * Set by openMain; row, playIcon and text read from it, so they need openMain to have run
     * first.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        phone = new Phone();
    }

    private MainActivity openMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return main;
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within the given time; idle(0) runs only what
        // is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(int position) {
        ListView list = main.findViewById(R.id.listView_songs);
        // Robolectric's ListView creates no child views until populateItems runs, so getChildAt
        // would otherwise return null.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    private void tapPlay(int position) {
        row(position).findViewById(R.id.imageView_play).performClick();
    }

    private int playIcon(int position) {
        ImageView icon = row(position).findViewById(R.id.imageView_play);
        // Compares the resource the drawable was created from, since the drawables themselves
        // cannot be compared by id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The splash must start the foreground service with its start action, open MainActivity and
     * finish itself once the looper has run.
     */
    @Test
    public void launchGoesThroughTheSplashToMainActivity() {
        SplashWelcomeScreen splash = Robolectric.buildActivity(SplashWelcomeScreen.class).setup().get();
        idle(0);
        Intent service = shadowOf(phone.app).getNextStartedService();
        assertEquals("com.ixletro.foregroundservice.action.startforeground", service.getAction());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Leaving the splash before its wait ends must cancel the pending work: after 7 seconds of
     * idling, no service or activity has been started.
     */
    @Test
    public void aSplashLeftWhileWaitingForTheAdOpensNothingLater() {
        ActivityController<SplashWelcomeScreen> splash =
                Robolectric.buildActivity(SplashWelcomeScreen.class).create().start().resume();
        assertFalse(splash.get().isFinishing());
        splash.pause().stop().destroy();
        idle(7000);
        assertNull(shadowOf(phone.app).getNextStartedService());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /**
     * Three rows come from the bundled assets, and the second one shows the bell file's name.
     */
    @Test
    public void mainActivityListsTheBundledRingtones() {
        openMain();
        ListView list = main.findViewById(R.id.listView_songs);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("02-Bell.mp3", ((TextView) row(1).findViewById(R.id.textView_song_name)).getText());
    }

    /**
     * Taps row 0, then row 1, then row 1 again: the first tap starts chime, the second moves the
     * stop mark to bell and the third stops playback. After 500 ms the total reads "0:02", which
     * millisToTimer shows for any duration from 2000 to 2999 ms.
     */
    @Test
    public void playIconPlaysStopsAndSwitchesWhileTheProgressFollows() {
        openMain();
        tapPlay(0);
        assertTrue(phone.service.isPlaying());
        assertEquals(R.raw.chime, phone.service.getCurrentResourceId());
        idle(500);
        assertEquals("0:02", text(R.id.textView_total_time));
        assertTrue(((SeekBar) main.findViewById(R.id.seekBar_play_progress)).getProgress() > 0);
        assertEquals(R.drawable.ic_stop, playIcon(0));

        tapPlay(1);
        assertEquals(R.raw.bell, phone.service.getCurrentResourceId());
        assertEquals(R.drawable.ic_play_arrow, playIcon(0));
        assertEquals(R.drawable.ic_stop, playIcon(1));

        tapPlay(1);
        assertFalse(phone.service.isPlaying());
        assertEquals(R.drawable.ic_play_arrow, playIcon(1));
        assertEquals("0:00", text(R.id.textView_total_time));
        assertEquals(0, ((SeekBar) main.findViewById(R.id.seekBar_play_progress)).getProgress());
        // Idling past several 100 ms ticks shows that no update loop keeps writing after the stop.
        idle(300);
        assertEquals("0:00", text(R.id.textView_total_time));
    }

    /**
     * Playing the same resource twice toggles it to stopped, and a third call starts it again; a
     * missing asset leaves playback stopped but still records bell as current.
     */
    @Test
    public void theServiceRestartsAStoppedRingtoneAndPlaysNoMissingFile() {
        phone.service.play(R.raw.chime, "ringtones/01-Chime.mp3");
        phone.service.play(R.raw.chime, "ringtones/01-Chime.mp3");
        assertFalse(phone.service.isPlaying());
        phone.service.play(R.raw.chime, "ringtones/01-Chime.mp3");
        assertTrue(phone.service.isPlaying());
        phone.service.play(R.raw.bell, "ringtones/missing.mp3");
        assertFalse(phone.service.isPlaying());
        assertEquals(R.raw.bell, phone.service.getCurrentResourceId());
    }

    /**
     * onDestroy must leave nothing scheduled on the main looper and release the player into the
     * END state.
     */
    @Test
    public void aDestroyedServiceReleasesItsPlayerAndSendsNoMoreProgress() throws Exception {
        phone.service.play(R.raw.chime, "ringtones/01-Chime.mp3");
        MediaPlayer player = phone.player();
        phone.service.onDestroy();
        // Duration.ZERO is read here as no task left pending.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * A second MainActivity opened while row 2 plays must mark that row from the service's state.
     */
    @Test
    public void aScreenThatRebindsMarksTheRowStillPlaying() {
        openMain();
        tapPlay(2);
        openMain();
        assertEquals(R.drawable.ic_stop, playIcon(2));
        assertEquals(R.drawable.ic_play_arrow, playIcon(0));
    }

    /**
     * Half of the bar must seek to 1000 ms, so the player here reports a 2000 ms duration: 50 *
     * 2000 / 100 = 1000.
     */
    @Test
    public void releasingTheSeekBarMovesThePlayback() throws Exception {
        openMain();
        tapPlay(0);
        SeekBar seekBar = main.findViewById(R.id.seekBar_play_progress);
        seekBar.setProgress(50);
        main.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(1000, phone.player().getCurrentPosition());
    }

    /**
     * With loop on, the song is still playing after one full duration plus 300 ms, and the
     * foreground notification offers Pause and Stop. Once the preference is off, the next end
     * stops playback and leaves the foreground.
     */
    @Test
    public void loopModeRestartsAndShowsTheNotificationWhileOffEnds() {
        phone.app.getSharedPreferences(MainActivity.PLAY_LOOP_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("play_in_loop", true).commit();
        openMain();
        ImageView repeat = main.findViewById(R.id.imageView_repeat);
        assertEquals(R.drawable.replay_mode_true, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        tapPlay(0);
        idle(Phone.DURATION_MS + 300);
        assertTrue(phone.service.isPlaying());
        Notification notification = shadowOf(phone.service).getLastForegroundNotification();
        assertEquals("Pause", notification.actions[0].title);
        assertEquals("Stop", notification.actions[1].title);

        // Only the preference changes here and the player is not touched, so the service must read
        // the flag again when a loop comes to its end.
        phone.app.getSharedPreferences(MainActivity.PLAY_LOOP_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("play_in_loop", false).commit();
        idle(Phone.DURATION_MS);
        assertFalse(phone.service.isPlaying());
        assertTrue(shadowOf(phone.service).isForegroundStopped());
    }

    /**
     * The ringtone icon on the main screen opens the publisher search; rate opens the market
     * details link and share opens a chooser around an ACTION_SEND intent.
     */
    @Test
    public void moreAppsRateAndShareOpenTheStoreAndTheChooser() {
        openMain();
        main.findViewById(R.id.imageView_ringtone).performClick();
        assertEquals("https://play.google.com/store/search?q=pub:Publisher",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.imageView_rate).performClick();
        assertEquals("market://details?id=com.rs.GNote4Ringtones",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.imageView_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Ringtones"));
    }

    /**
     * The options button is disabled on click and enabled again within 1.2 seconds. Volume 7 is
     * saved and reaches the player as 0.7, the progress divided by 10.
     */
    @Test
    public void optionsSaveLoopAndVolumeForThePlayingServiceThenCloseAfterTheAd() throws Exception {
        openMain();
        tapPlay(0);
        View optionsButton = main.findViewById(R.id.imageView_options);
        optionsButton.performClick();
        assertFalse(optionsButton.isEnabled());
        idle(1200);
        assertTrue(optionsButton.isEnabled());

        Intent open = shadowOf(main).getNextStartedActivity();
        OptionsPage options = Robolectric.buildActivity(OptionsPage.class, open).setup().get();
        idle(0);
        ((CheckBox) options.findViewById(R.id.checkBox_play_loop)).performClick();
        ((SeekBar) options.findViewById(R.id.seekBar_volume_up_down)).setProgress(7);
        SharedPreferences prefs = options.getSharedPreferences(MainActivity.PLAY_LOOP_PREFS_NAME, Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean("play_in_loop", false));
        assertEquals(7, prefs.getInt("app_volume", 0));
        assertEquals(0.7f, shadowOf(phone.player()).getLeftVolume(), 0.001f);

        options.findViewById(R.id.relativeLayout_rate_app).performClick();
        assertEquals("market://details?id=com.rs.GNote4Ringtones",
                shadowOf(options).getNextStartedActivity().getDataString());
        options.findViewById(R.id.relativeLayout_share_app).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(options).getNextStartedActivity().getAction());
        Spanned privacy = (Spanned) ((TextView) options.findViewById(R.id.tv_privacy)).getText();
        assertEquals("https://example.com/privacy",
                privacy.getSpans(0, privacy.length(), URLSpan.class)[0].getURL());

        // Back finishes the options screen but leaves the service playing.
        options.onBackPressed();
        assertTrue(options.isFinishing());
        assertTrue(phone.service.isPlaying());
    }

    /**
     * Set as opens RingtoneOptionActivity with the file name every time, while click_on_back
     * alternates between clicks: false after the first and third, true after the second.
     */
    @Test
    public void setAsOpensTheRingtoneOptionsEveryOtherTimeAfterTheInterstitial() {
        openMain();
        SharedPreferences ads = main.getSharedPreferences(MainActivity.ADS_PREFS_NAME, Context.MODE_PRIVATE);
        for (boolean afterAd : new boolean[]{true, false, true}) {
            // Runs work posted by the previous click before the next click.
            idle(0);
            row(0).findViewById(R.id.textView_set_as).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(RingtoneOptionActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("01-Chime.mp3", next.getStringExtra("file"));
            assertEquals(!afterAd, ads.getBoolean("click_on_back", true));
        }
    }

    /**
     * Back must stop playback, show a toast that the video ad completed and store isAddFinish as
     * true.
     */
    @Test
    public void backStopsPlaybackAndShowsTheVideoAdBeforeTheExit() {
        openMain();
        tapPlay(0);
        main.onBackPressed();
        assertFalse(phone.service.isPlaying());
        assertEquals("Finish : video COMPLETED", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSharedPreferences(MainActivity.ADS_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("isAddFinish", false));
        // The exit is posted 100 ms later; the looper is not run past it here.
    }

    /**
     * Storage is requested first, with code 100; a denial brings no new request, while a grant
     * leads to the contacts request with code 101. The last call passes empty result arrays and
     * only has to return without throwing.
     */
    @Test
    public void permissionsAreAskedForStorageThenContactsAndARefusalIsNotAskedAgain() {
        openMain();
        ShadowActivity.PermissionsRequest storage = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
        // Android clears its pending request before it hands the result over.
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        main.onRequestPermissionsResult(100, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(storage, shadowOf(main).getLastRequestedPermission());

        shadowOf(phone.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(100, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_CONTACTS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // An interrupted request hands back no results.
        main.onRequestPermissionsResult(101, new String[0], new int[0]);
    }

    /**
     * With loop on, the first notification action pauses and relabels itself "Play", and the same
     * intent then resumes playback. The second action stops playback, sets the current id to -1
     * and turns the row's icon back to play.
     */
    @Test
    public void notificationActionsPauseResumeAndStop() {
        phone.app.getSharedPreferences(MainActivity.PLAY_LOOP_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean("play_in_loop", true).commit();
        openMain();
        tapPlay(0);
        Notification notification = shadowOf(phone.service).getLastForegroundNotification();
        Intent playPause = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        phone.service.onStartCommand(playPause, 0, 1);
        assertFalse(phone.service.isPlaying());
        assertEquals("Play", shadowOf(phone.service).getLastForegroundNotification().actions[0].title);
        phone.service.onStartCommand(playPause, 0, 2);
        assertTrue(phone.service.isPlaying());

        phone.service.onStartCommand(shadowOf(notification.actions[1].actionIntent).getSavedIntent(), 0, 3);
        assertFalse(phone.service.isPlaying());
        assertEquals(-1, phone.service.getCurrentResourceId());
        assertEquals(R.drawable.ic_play_arrow, playIcon(0));
    }
}
