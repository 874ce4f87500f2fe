/*
 * Drives RingtoneOptionActivity, opened for the bundled 02-Bell.mp3, through setting that sound as
 * ringtone, notification, alarm and contact ringtone. Each case checks three results: the copy
 * under Ringtones/<type>/ on external storage, the row inserted into MediaStoreProvider, and the
 * default URI or contact update that follows. The WRITE_SETTINGS app-op is switched through the
 * AppOpsManager shadow to cover both the immediate path and the path through the settings screen.
 * Failures are forced by putting a directory where the copy would go, or by making media-store
 * inserts throw.
 */
package com.ixletro;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.rs.GNote4Ringtones.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingtoneOptionTest {
    private RingtoneOptionActivity screen;
    private ShadowContentResolver resolver;
    private MediaStoreProvider mediaStore;

    @Before
    public void setUp() {
        // The instance is not kept; building it first installs the media info provider and the
        // service binding the activity needs during setup.
        new Phone();
        // Registered before the activity is built, so every insert the screen makes lands in the
        // list these tests read.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RingtoneOptionActivity.class)
                .putExtra("file", "02-Bell.mp3");
        screen = Robolectric.buildActivity(RingtoneOptionActivity.class, intent).setup().get();
        // Runs work the activity posted during setup before any click is made.
        shadowOf(getMainLooper()).idle();
        resolver = shadowOf(screen.getContentResolver());
    }

    /**
     * The app's target path for the given folder name, for example Ringtones/Alarm/02-Bell.mp3 for
     * "Alarm".
     */
    private File copied(String type) {
        return new File(Environment.getExternalStorageDirectory(), "Ringtones/" + type + "/02-Bell.mp3");
    }

    /**
     * MODE_ERRORED makes the screen treat writing system settings as not allowed, which sends a
     * tap through the permission dialog instead of setting the default at once.
     */
    private void forbidWriteSettings() {
        AppOpsManager appOps = screen.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                screen.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private void allowWriteSettings() {
        AppOpsManager appOps = screen.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
                screen.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void ringtoneWaitsForTheWriteSettingsScreenThenBecomesTheDefault() {
        // The label drops the number prefix and extension, so 02-Bell.mp3 shows as Bell.
        assertEquals("Bell", ((TextView) screen.findViewById(R.id.tv_setas_name)).getText());
        forbidWriteSettings();
        screen.findViewById(R.id.iv_set_ringtone).performClick();
        // The sound is already copied at this point, but nothing is registered with the media
        // store until the settings screen returns.
        assertTrue(copied("Ringtone").length() > 0);
        assertTrue(mediaStore.rows.isEmpty());

        // txt_allow opens ACTION_MANAGE_WRITE_SETTINGS for a result. The app-op is allowed before
        // receiveResult so that the returned result is handled as a grant.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_allow).performClick();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        allowWriteSettings();
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);

        // This is the first and only insert, so its id is 1 and the default ringtone URI ends in
        // /audio/media/1.
        ContentValues row = mediaStore.rows.get(0);
        assertEquals("Ringtones", row.getAsString(MediaStore.Audio.Media.ARTIST));
        assertEquals(copied("Ringtone").getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE)
                .toString().endsWith("/audio/media/1"));

        screen.findViewById(R.id.iv_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void denyLeavesTheDefaultsAlone() {
        forbidWriteSettings();
        screen.findViewById(R.id.tv_set_alarm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_deny).performClick();
        // Deny only dismisses the dialog: no settings screen is started and no media row is
        // inserted.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(mediaStore.rows.isEmpty());
    }

    @Test
    public void notificationAndAlarmAreSetAtOnceWhenTheAppMayWriteSettings() {
        // WRITE_SETTINGS is not forbidden here, so each tap copies, registers and sets the default
        // at once. Ids follow tap order: the notification gets 1 and the alarm gets 2.
        screen.findViewById(R.id.tv_set_notification).performClick();
        screen.findViewById(R.id.iv_set_alarm).performClick();
        assertTrue(copied("Notification").exists());
        assertTrue(copied("Alarm").exists());
        assertEquals(2, mediaStore.rows.size());
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION)
                .toString().endsWith("/1"));
        assertTrue(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM)
                .toString().endsWith("/2"));
    }

    @Test
    public void aSoundThatFailsToCopyOrToRegisterIsReportedAndNotSet() {
        // A directory at the copy's path makes the copy fail, so nothing is registered and the
        // toast names the Ringtone type.
        copied("Ringtone").mkdirs();
        screen.findViewById(R.id.iv_set_ringtone).performClick();
        assertTrue(mediaStore.rows.isEmpty());
        assertEquals("Can't set Ringtone, Please try again.", ShadowToast.getTextOfLatestToast());

        // This time the copy succeeds but the insert throws; the alarm default stays null and the
        // toast names Alarm.
        mediaStore.insertFailure = new IllegalStateException("full");
        screen.findViewById(R.id.iv_set_alarm).performClick();
        assertEquals("Can't set Alarm, Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
    }

    /**
     * Taps the contact icon, checks that ACTION_PICK was started, then answers with a contact URI
     * whose cursor gives _ID 7 and LOOKUP_KEY key7. The cursor must be set on the resolver before
     * the result is delivered, because the screen queries that URI while handling it.
     */
    private void pickContact() {
        screen.findViewById(R.id.iv_set_contact).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7");
        RoboCursor contact = new RoboCursor();
        contact.setColumnNames(Arrays.asList(ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY));
        contact.setResults(new Object[][]{{7L, "key7"}});
        resolver.setCursor(picked, contact);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void thePickedContactGetsTheCopiedRingtone() {
        pickContact();
        // The contact is updated through Contacts.getLookupUri(_ID, LOOKUP_KEY), with
        // CUSTOM_RINGTONE holding the absolute path of the copy.
        ShadowContentResolver.UpdateStatement update = resolver.getUpdateStatements().get(0);
        assertEquals(ContactsContract.Contacts.getLookupUri(7L, "key7"), update.getUri());
        assertEquals(copied("contact_ringtone").getAbsolutePath(), update.getContentValues()
                .getAsString(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE));
    }

    @Test
    public void aFailedContactCopyTellsTheUserAndAsksForStorageOnce() {
        // The blocked copy must leave the contact without an update.
        copied("contact_ringtone").mkdirs();
        pickContact();
        assertTrue(resolver.getUpdateStatements().isEmpty());
        assertEquals(screen.getString(R.string.action_not_complete), ShadowToast.getTextOfLatestToast());
        // The failed copy also makes the screen request WRITE_EXTERNAL_STORAGE.
        ShadowActivity.PermissionsRequest storage = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage.requestedPermissions[0]);
        // Android clears its pending request before it hands the result over.
        ReflectionHelpers.setField(screen, "mHasCurrentPermissionsRequest", false);
        // A denied answer must not start a second request: the last recorded request is still the
        // same object.
        screen.onRequestPermissionsResult(100, storage.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(storage, shadowOf(screen).getLastRequestedPermission());
        // An interrupted request hands back no results.
        screen.onRequestPermissionsResult(101, new String[0], new int[0]);
    }
}
