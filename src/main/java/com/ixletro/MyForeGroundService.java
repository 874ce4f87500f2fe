/*
 * Bound service that plays one asset audio file at a time through a single MediaPlayer and posts a
 * media notification with Play/Pause and Stop actions. Clients bind through LocalBinder, register
 * a PlaybackListener, and call play, seekTo and the pause, resume and stop methods; notification
 * buttons come back as intents to onStartCommand and drive the same methods. While a track plays,
 * progressUpdater reports its position to the listener every 100 ms on the main-thread Handler.
 * currentResourceId and currentFile remember the last track, so play can toggle it and the
 * completion listener can restart it in loop mode.
 */
package com.ixletro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.SeekBar;

import com.rs.GNote4Ringtones.R;

import java.io.IOException;

public class MyForeGroundService extends Service {
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private SharedPreferences prefs;
    private String currentFile;
    private PlaybackListener listener;
    /**
     * Used here for its time and percentage conversion methods.
     */
    private ToastLogger timeFormatter = new ToastLogger();
    /**
     * Created when the service instance is built on the main thread, so posted runnables and the
     * listener calls they make run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Runs on the service's main-thread Handler and reposts itself until stopProgressUpdates,
     * stopPlayback or onDestroy removes it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Both values are in milliseconds, as MediaPlayer reports them.
            long totalDuration = mediaPlayer.getDuration();
            long currentDuration = mediaPlayer.getCurrentPosition();

            int rawProgress = timeFormatter.getProgressPercentage( currentDuration, totalDuration);

            String currentTime = timeFormatter.millisToTimer(currentDuration);
            String totalTime = timeFormatter.millisToTimer(totalDuration);

            if (listener != null) {
                listener.updateProgress(rawProgress, currentTime, totalTime);
            }

            // Run again after 1/10 seconds
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clearing the listener on unbind stops calls into an activity that has gone; ticks keep
        // running while playing, but their results are dropped until the next setListener.
        listener = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The runnable is removed before release, because a later tick would call into a released
        // player.
        handler.removeCallbacks(progressUpdater);
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ToastLogger.log("FOREGROUND_SERVICE", "My foreground service onCreate().");

        // The channel is created after the player, and the first notification is built only later,
        // by the playback methods.
        initPlayer();

        createNotificationChannel();
    }

    private void createNotificationChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the channel.
        String id = "my_notification_id";
        // The user-visible name of the channel.
        CharSequence name = "My Notifications";
        // The user-visible description of the channel.
        String description = "Channel description";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // builder's channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            // Configure the notification channel.
            mChannel.setDescription(description);

            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);

            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            // Vibration is disabled and the sound cleared, so playback notifications post without
            // noise or buzz.
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mChannel.setImportance(importance);

            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    private void initPlayer() {
        // Loop mode and volume both come from the preference file MainActivity names for looping.
        prefs = getSharedPreferences(MainActivity.PLAY_LOOP_PREFS_NAME, MODE_PRIVATE);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    // Ticks stop and the listener is told before the loop decision; a loop restart
                    // then queues fresh ticks through startPlayback.
                    stopProgressUpdates();
                    if (prefs.getBoolean("play_in_loop", getResources().getBoolean(R.bool.IsInLoopMode))) {
                        startPlayback(currentResourceId, currentFile);
                    } else {
                        stopForeground(true);
                    }
                }
            });
        }


        // Divided by 10 to reach MediaPlayer's 0.0–1.0 gain: the default 4 gives 0.4f on both
        // channels.
        int volume = prefs.getInt("app_volume", 4);
        mediaPlayer.setVolume(volume / 10f, volume / 10f);
    }

    /**
     * -1 means no track is selected, both on a new service and after the notification's Stop
     * action.
     */
    private int currentResourceId = -1;

    public void play(int rawResourceId, String fileName) {
        // Three cases: the playing track is tapped, so it stops; the current track is tapped while
        // not playing, so it restarts from the beginning; any other track starts from the
        // beginning.
        if (mediaPlayer.isPlaying() && currentResourceId == rawResourceId) {
            stopPlayback();
        } else if (!mediaPlayer.isPlaying() && currentResourceId == rawResourceId) {
            startPlayback(rawResourceId, fileName);
            startProgressUpdates();
        } else {
            startPlayback(rawResourceId, fileName);
        }
    }

    public void startPlayback(int rawResourceId, String fileName) {
        currentResourceId = rawResourceId;
        currentFile = fileName;
        // reset returns the player to idle, so setDataSource is allowed whatever state the
        // previous track left it in.
        mediaPlayer.reset();
        try {
            // openFd works only for assets stored uncompressed, and fileName must be relative to
            // the assets root.
            AssetFileDescriptor descriptor = getAssets().openFd(fileName);
            try {
                // Offset and length select this file's slice of the packaged asset data, so only
                // that file is played.
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                // Closing is allowed once setDataSource has returned or thrown.
                descriptor.close();
            }
            preparePlayer();
            // Updates start only for a player that has loaded.
            startProgressUpdates();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException n) {
            n.printStackTrace();
        }
    }

    private void preparePlayer() throws IOException {
        // prepare is synchronous and blocks the calling thread while the asset loads.
        mediaPlayer.prepare();
        mediaPlayer.start();
        // The notification is posted after start, so its text reads Playing.
        showNotification(true);
    }

    /**
     * Resume the playback
     */
    public void resumePlayback() {
        mediaPlayer.start();
        showNotification(true);
    }

    /**
     * Pause the playback
     */
    public void pausePlayback() {
        mediaPlayer.pause();
        showNotification(false);
    }

    /**
     * Stop the playback
     */
    public void stopPlayback() {
        // A stopped player sends no more progress, so the screen keeps the times it reset.
        handler.removeCallbacks(progressUpdater);
        // stop leaves the player in the stopped state; the next startPlayback resets it before
        // loading again.
        mediaPlayer.pause();
        mediaPlayer.stop();
        // true also removes the notification along with the foreground status.
        stopForeground(true);
    }

    public void startProgressUpdates() {
        // Each call queues the runnable once more; removeCallbacks in the stop paths removes every
        // queued copy.
        handler.postDelayed(progressUpdater, 100);
    }

    public void stopProgressUpdates() {
        handler.removeCallbacks(progressUpdater);

        if (listener != null) {
            // Reached from the completion listener, so onPlaybackCompleted fires at every natural
            // end, even when loop mode then restarts the track.
            listener.onPlaybackCompleted();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents come from the notification's PendingIntents; the default START_STICKY return
        // lets the system restart the service with a null intent.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.ixletro.foregroundservice.action.startforeground":
                        ToastLogger.showToast(getApplicationContext(), "Foreground service is started.");
                        break;
                    case "com.ixletro.foregroundservice.action.play":
                        // The single Play/Pause action toggles according to the player's current
                        // state.
                        if (isPlaying()) {
                            pausePlayback();
                        } else {
                            resumePlayback();
                        }
                        ToastLogger.showToast(getApplicationContext(), "You click Play button.");
                        break;
                    case "com.ixletro.foregroundservice.action.stop":
                        // Clearing the id before stopping sends the next play of the same track
                        // through the other-track branch, so it starts from the beginning.
                        currentResourceId = -1;
                        stopPlayback();
                        if (listener != null) {
                            listener.onPlaybackStopped();
                        }
                        stopForegroundService();
                        ToastLogger.showToast(getApplicationContext(), "You click Stop button.");
                        break;
                    case "com.ixletro.foregroundservice.action.stopforeground":
                        stopForegroundService();
                        ToastLogger.showToast(getApplicationContext(), "Foreground service is stopped.");
                        break;
                    case "com.ixletro.foregroundservice.action.init":
                        showNotification(true);
                        ToastLogger.showToast(getApplicationContext(), "Notification showing started.");
                        break;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Custom notification with controls
     *
     * @param playing whether playback is running
     */
    private void showNotification(boolean playing) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.ixletro.foregroundservice.action.main");
        // NEW_TASK with CLEAR_TASK makes a tap on the notification start MainActivity in a fresh
        // task, replacing any screens already open.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 is shared by all three PendingIntents; they stay distinct because they
        // differ in target component or action.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Intent playIntent = new Intent(this, MyForeGroundService.class);
        playIntent.setAction("com.ixletro.foregroundservice.action.play");
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);

        Intent stopIntent = new Intent(this, MyForeGroundService.class);
        stopIntent.setAction("com.ixletro.foregroundservice.action.stop");
        PendingIntent stopPendingIntent = PendingIntent.getService(this, 0, stopIntent, 0);

        // Decoded and scaled on every call, because each state change rebuilds the whole
        // notification.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "my_notification_id")
                .setContentTitle(getString(R.string.app_name))   // required
                .setSmallIcon(R.drawable.ic_status_white)   // required
                .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        if (playing) {
            builder.setContentText("Playing")
                    .addAction(R.drawable.ic_pause, "Pause", playPendingIntent);
        } else {
            builder.setContentText("Paused")
                    .addAction(R.drawable.ic_play_arrow, "Play", playPendingIntent);
        }

        Notification notification = builder
                .addAction(R.drawable.ic_stop, "Stop", stopPendingIntent)
                .build();

        // startForeground runs only when loop mode is on; otherwise the notification is built but
        // not posted, and the service is not moved to the foreground.
        if (prefs.getBoolean("play_in_loop", getResources().getBoolean(R.bool.IsInLoopMode))) {
            // Reusing id 101 replaces the existing notification instead of adding a second one.
            startForeground(101, notification);
        }
    }

    private void stopForegroundService() {
        ToastLogger.log("FOREGROUND_SERVICE", "Stop foreground service.");

        // Stop foreground service and remove the notification.
        stopForeground(true);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void setVolume(float v1, float v2) {
        mediaPlayer.setVolume(v1, v2);
    }

    public int getCurrentResourceId() {
        return currentResourceId;
    }

    public void seekTo(SeekBar seekBar) {
        int totalDuration = mediaPlayer.getDuration();
        // Converts the seek bar position, on the activity's 0–100 scale, to a millisecond offset
        // using the track duration.
        int seekPosition = timeFormatter.progressToTimer(seekBar.getProgress(), totalDuration);
        mediaPlayer.seekTo(seekPosition);
    }

    public interface PlaybackListener {
        void updateProgress(int rawProgress, String currentTime, String totalTime);

        void onPlaybackCompleted();

        void onPlaybackStopped();
    }

    /**
     * Binder that hands clients this service instance.
     **/
    public class LocalBinder extends Binder {
        /**
         * Returns the live service instance, which is usable only by clients in the same process.
         */
        public MyForeGroundService getService() {
            return MyForeGroundService.this;
        }
    }


}
