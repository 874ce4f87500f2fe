/*
 * Makes one bundled audio asset, named by the "file" extra, the phone's ringtone, notification
 * sound, alarm or one contact's ringtone. For the three system types, copyAssetAndSetType copies
 * the asset into a per-type folder on external storage. setAsSystemSound then registers that copy
 * in MediaStore and makes it the default. When the app may not write system settings, a dialog
 * sends the user to the settings screen, and onActivityResult with code 102 replays the call from
 * the pending fields. The contact path runs from pickContact to onActivityResult with code 100 and
 * then to setContactRingtone. While visible, the activity is bound to MyForeGroundService as its
 * playback listener.
 */
package com.ixletro;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rs.GNote4Ringtones.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RingtoneOptionActivity extends AppCompatActivity implements MyForeGroundService.PlaybackListener {


    /**
     * The asset file name from the "file" extra. It is the asset path suffix, the copied file's
     * name, the MediaStore title and, trimmed, the on-screen label.
     */
    private String fileName;
    private int imageResId;
    private LinearLayout adContainer;
    private SharedPreferences prefs;
    /**
     * The arguments of the last setAsSystemSound call, kept so applyPendingRingtone can repeat it
     * after the write-settings screen returns.
     */
    private String pendingType, pendingTitle, pendingPath;
    private ImageView backButton;


    /**
     * Entries 0, 1 and 3 serve as both folder names and type keys. copyAssetAndSetType and
     * setAsSystemSound compare them with the literals "Ringtone", "Notification" and "Alarm", so
     * changing the text here makes those comparisons miss.
     */
    final CharSequence[] optionLabels = {"Ringtone", "Notification", "Contact Ringtone", "Alarm", "More ringtones"};

    private MyForeGroundService service;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            MyForeGroundService.LocalBinder myBinder = (MyForeGroundService.LocalBinder) binder;
            service = myBinder.getService();
            // Registering this activity lets the service report playback events to the listener
            // methods at the end of the class.
            service.setListener(RingtoneOptionActivity.this);

        }

        public void onServiceDisconnected(ComponentName className) {
            service = null;

            Log.e("RingtoneOptionActivity", "onServiceDisconnected  disconnected......................................................... ");
        }
    };


    /**
     * Each action has an icon and a text view that do the same thing. The contact rows open the
     * picker first, and the copy happens only after a contact comes back.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:
                    finishScreen();
                    break;
                case R.id.iv_set_ringtone:
                    copyAssetAndSetType(optionLabels[0].toString(), fileName);
                    break;
                case R.id.iv_set_notification:
                    copyAssetAndSetType(optionLabels[1].toString(), fileName);
                    break;
                case R.id.iv_set_contact:
                    pickContact();
                    break;
                case R.id.iv_set_alarm:
                    copyAssetAndSetType(optionLabels[3].toString(), fileName);
                    break;

                case R.id.tv_set_ringtone:
                    copyAssetAndSetType(optionLabels[0].toString(), fileName);
                    break;
                case R.id.tv_set_notification:
                    copyAssetAndSetType(optionLabels[1].toString(), fileName);
                    break;
                case R.id.tv_set_contact:
                    pickContact();
                    break;
                case R.id.tv_set_alarm:
                    copyAssetAndSetType(optionLabels[3].toString(), fileName);
                    break;
            }
        }
    };

    private void finishScreen() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_option);
        // The extra is required, because setupViews calls substring on it straight away.
        fileName = getIntent().getStringExtra("file");
        imageResId = getIntent().getIntExtra("imagePath", 0);
        prefs = getSharedPreferences("prefrences_for_ads", Context.MODE_PRIVATE);
        setupViews();
        setClickListeners();
        loadAds();
    }

    private void setClickListeners() {
        findViewById(R.id.tv_set_ringtone).setOnClickListener(clickListener);
        findViewById(R.id.iv_set_ringtone).setOnClickListener(clickListener);
        findViewById(R.id.tv_set_notification).setOnClickListener(clickListener);
        findViewById(R.id.iv_set_notification).setOnClickListener(clickListener);
        findViewById(R.id.tv_set_contact).setOnClickListener(clickListener);
        findViewById(R.id.iv_set_contact).setOnClickListener(clickListener);
        findViewById(R.id.tv_set_alarm).setOnClickListener(clickListener);
        findViewById(R.id.iv_set_alarm).setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        prefs = getSharedPreferences("prefrences_for_ads", Context.MODE_PRIVATE);


    }

    private void setupViews() {

        adContainer = findViewById(R.id.llbottom_for_ads);
        backButton = findViewById(R.id.iv_back);

        new ParentLayoutStyler().applyBackground(findViewById(R.id.rl_parent), this);
        TextView textView = findViewById(R.id.tv_setas_name);
        // Shows the text between the first "-" and ".mp3": "12-Calm Tone.mp3" gives "Calm Tone",
        // and a name without "-" starts at index 0. A name without ".mp3" makes indexOf return -1,
        // and substring throws.
        textView.setText(fileName.substring(fileName.indexOf("-") + 1, fileName.indexOf(".mp3")));

    }

    private void loadAds() {
        BannerAdLoader.getInstance().loadBanner(this,adContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound from onResume and unbound in onStop, so the listener registration lasts while the
        // screen is visible.
        bindToService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindFromService();
    }





    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishScreen();
    }

    /**
     * Binds the activity to MyForeGroundService.
     */
    private void bindToService() {
        bindService(new Intent(this, MyForeGroundService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindFromService() {
        try {
            if (serviceConnection != null) {
                // unbindService throws IllegalArgumentException when the connection is not bound;
                // here that is caught and logged.
                unbindService(serviceConnection);
            }
        } catch (Exception e) {
            ToastLogger.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 here is the contact picker. The storage permission request also uses 100, but
        // its answer arrives in onRequestPermissionsResult, not here.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri contactData = data.getData();
                    setContactRingtone(contactData, fileName);
                } catch (Exception e) {
                    // Any failure while setting the contact ringtone is shown and leads to a storage
                    // permission request; the contact has to be picked again afterwards.
                    Toast.makeText(RingtoneOptionActivity.this, getString(R.string.action_not_complete), Toast.LENGTH_LONG).show();
                    requestStoragePermissions();
                }
            }
        } else if (requestCode == 102) {
            // The settings screen can be left without granting, so the permission is checked again
            // before the pending values are replayed; after a refusal nothing happens.
            if (Settings.System.canWrite(this)) {
                applyPendingRingtone();
            }
        }
    }


    /**
     * Asks for one permission per call: storage first, contacts second. The results handler calls
     * back in after a grant, so granting storage leads on to the contacts request. Below API 23
     * nothing is requested.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 100);
            } else if (ContextCompat.checkSelfPermission(this,
                    "android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.WRITE_CONTACTS"}, 101);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // A denial, or an empty result array as with an interrupted request, ends the
                // chain without asking again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissions();
                }
                break;
            }
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestStoragePermissions();
                }
                break;
            }
        }
    }


    // Copies the asset into the contact ringtone folder and sets it as the picked contact's ringtone
    public void setContactRingtone(Uri contactData, String fileName) {
        // The picked row is queried for its _ID and LOOKUP_KEY, and getLookupUri combines them
        // into the URI that the ringtone update is written to.
        String[] columns = new String[]{
                ContactsContract.Contacts._ID, ContactsContract.Contacts.LOOKUP_KEY
        };
        Cursor cursor = getContentResolver().query(contactData, columns, null, null, null);

        cursor.moveToFirst();

        Uri contactUri = null;

        try {
            long id = cursor.getLong(0);
            String key = cursor.getString(1);
            contactUri = ContactsContract.Contacts.getLookupUri(id, key);
            // Returning here leaves the file system untouched; the finally block still closes the
            // cursor.
            if (contactUri == null) {
                return;
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        // The target path is external storage, then the songs folder from resources, then
        // "contact_ringtone", then fileName. mkdirs returns false instead of throwing when it
        // creates nothing, so a missing folder shows up later as the FileOutputStream failing.
        String folderName = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name_for_songs);
        File folder = new File(folderName);
        try {
            folder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String contactFolderName = folderName + "/contact_ringtone";
        File contactFolder = new File(contactFolderName);
        try {
            contactFolder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File myFile = new File(contactFolderName, fileName);
        AssetManager assetManager = getAssets();

        // If the asset cannot be opened, in stays null and the read below throws. That exception
        // reaches the catch in onActivityResult like the other failures.
        InputStream in = null;
        try {
            in = assetManager.open(getResources().getString(R.string.folder_name_inside_assets_for_audio_files) + "/" + fileName);
        } catch (Exception e) {
        }

        try {
            int read;

            // Copies in 1024-byte chunks and writes only the count each read returned: a 2500-byte
            // asset goes out as 1024, 1024 and 452 bytes, then read returns -1.
            byte[] buffer = new byte[1024];
            FileOutputStream fos = new FileOutputStream(myFile);

            read = in.read(buffer);

            while (read != -1) {

                fos.write(buffer, 0, read);
                read = in.read(buffer);

            }
            fos.close();
            in.close();

        } catch (IOException e) {
            // A failed copy is handed to onActivityResult, so no contact gets a missing or partial file.
            throw new IllegalStateException(e);
        }
        ContentValues value = new ContentValues();
        // CUSTOM_RINGTONE gets the copied file's absolute path, so the contact plays the file on
        // external storage, not the asset.
        value.put(ContactsContract.CommonDataKinds.Phone.CUSTOM_RINGTONE, myFile.getAbsolutePath());
        getContentResolver().update(contactUri, value, null, null);

        Toast.makeText(RingtoneOptionActivity.this, "Set as contact ringtone", Toast.LENGTH_SHORT).show();
    }

    public void pickContact() {
        // The picker lists phone entries, so the returned URI points at one phone row of a
        // contact.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, 100);
    }

    /**
     * Called from onActivityResult only after canWrite is true. A failure shows the not-complete
     * message instead of propagating.
     */
    public void applyPendingRingtone() {
        try {
            setAsSystemSound(pendingPath, pendingType, pendingTitle);
        } catch (Exception e) {
            ToastLogger.logException(e);
            Toast.makeText(RingtoneOptionActivity.this, getString(R.string.action_not_complete), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the path external storage/songs folder/type/fileName, so for "Alarm" the copy lands
     * in the Alarm subfolder. An existing file of that name is overwritten.
     */
    public void copyAssetAndSetType(String type, String fileName) {
        String folderName = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name_for_songs);
        File folder = new File(folderName);
        try {
            folder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String typeFolderName = folderName + "/" + type;
        File typeFolder = new File(typeFolderName);
        try {
            typeFolder.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        File myFile = new File(typeFolderName, fileName);
        AssetManager assetManager = getAssets();

        InputStream in = null;

        try {
            in = assetManager.open(getResources().getString(R.string.folder_name_inside_assets_for_audio_files) + "/" + fileName);
        } catch (Exception e) {
        }
        try {
            int read;

            byte[] buffer = new byte[1024];
            FileOutputStream fos = new FileOutputStream(myFile);

            read = in.read(buffer);

            while (read != -1) {

                fos.write(buffer, 0, read);
                read = in.read(buffer);

            }
            fos.close();
            in.close();
        } catch (IOException e) {
            // A missing or partial copy is neither registered nor set.
            Toast.makeText(RingtoneOptionActivity.this, "Can't set " + type + ", Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Each system type passes the same literal on, with the file name, extension included, as
        // the title.
        if (type.equals("Ringtone")) {
            setAsSystemSound(myFile.getAbsolutePath(), "Ringtone", fileName);
        } else if (type.equals("Alarm")) {
            setAsSystemSound(myFile.getAbsolutePath(), "Alarm", fileName);
        } else if (type.equals("Notification")) {
            setAsSystemSound(myFile.getAbsolutePath(), "Notification", fileName);
        } else if (type.equals("Contact_ringtone")) {

        }
    }

    public void setAsSystemSound(String filePath, String type, String title) {

        // The pending values are saved before the permission check, so a grant made later in
        // system settings applies exactly this request.
        pendingType = type;
        pendingTitle = title;
        pendingPath = filePath;
        if (checkWriteSettingsPermission()) {
            File soundFile = new File(filePath);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, soundFile.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, title);
            // The row is flagged as ringtone, notification and alarm at once, and not as music,
            // whichever type was asked for.
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.MediaColumns.SIZE, soundFile.length());
            values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.app_name));
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);
            try {
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(soundFile.getAbsolutePath());
                // Any row already holding this path is deleted first, so repeating the action
                // replaces the entry instead of adding a second one for the same file.
                getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{soundFile.getAbsolutePath()});
                Uri newUri = RingtoneOptionActivity.this.getContentResolver().insert(uri, values);

                if (newUri == null) {
                    Toast.makeText(RingtoneOptionActivity.this, "Can't set " + type +", Please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only these three types change a default; any other type ends with just the
                // inserted row and the success message.
                if (type.equals("Ringtone")) {
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                } else if (type.equals("Alarm")) {
                    RingtoneManager.setActualDefaultRingtoneUri(RingtoneOptionActivity.this, RingtoneManager.TYPE_ALARM, newUri);
                } else if (type.equals("Notification")) {
                    RingtoneManager.setActualDefaultRingtoneUri(RingtoneOptionActivity.this, RingtoneManager.TYPE_NOTIFICATION, newUri);
                }
            } catch (final Throwable t) {
                Toast.makeText(RingtoneOptionActivity.this, "Can't set " + type +", Please try again.", Toast.LENGTH_SHORT).show();
                return;
            }
            Toast.makeText(RingtoneOptionActivity.this, "Set as " + type, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true below API 23 or when the app may already write settings. Otherwise it shows the
     * dialog and returns false at once; the work resumes in onActivityResult with code 102 if the
     * user grants it there.
     */
    public boolean checkWriteSettingsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                final Dialog dialog = new Dialog(this);
                // Not cancelable, so only the two buttons close the dialog; the deny button leaves
                // the pending values unused.
                dialog.setCancelable(false);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_system_settings);
                final TextView txt_allow = dialog.findViewById(R.id.txt_allow);
                final TextView txt_deny = dialog.findViewById(R.id.txt_deny);
                txt_allow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            myIntent.setData(Uri.parse("package:" + getPackageName()));
                            // Opens the settings screen on this package's entry; its return is
                            // handled under code 102.
                            startActivityForResult(myIntent, 102);
                        } else {
                            ActivityCompat.requestPermissions(RingtoneOptionActivity.this,
                                    new String[]{"android.permission.WRITE_SETTINGS"}, 102);
                        }
                        dialog.dismiss();
                    }
                });
                txt_deny.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


    /**
     * The service calls these playback callbacks after setListener; this screen shows no playback
     * state, so they do nothing.
     */
    @Override
    public void updateProgress(int rawProgress, String currentTime, String totalTime) {

    }

    @Override
    public void onPlaybackCompleted() {

    }

    @Override
    public void onPlaybackStopped() {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
