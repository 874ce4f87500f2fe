/*
 * Connects a Robolectric test to MyForeGroundService. The constructor makes every MediaPlayer data
 * source report 2000 ms, creates the service and registers its binder, so a bindService call from
 * the app reaches this instance. deliverStartedServices passes the intents the app gave to
 * startService into onStartCommand. player reads the service's private mediaPlayer field by
 * reflection. Construct it before any activity that binds or plays.
 */
package com.ixletro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

/**
 * The phone's part, which Robolectric leaves out: it creates MyForeGroundService, hands its
 * binder to bindService and its started intents to onStartCommand, and decodes the bundled
 * ringtones (each plays for two seconds).
 */
public class Phone {
    public static final int DURATION_MS = 2000;
    public final Application app = RuntimeEnvironment.getApplication();
    public final MyForeGroundService service;

    public Phone() {
        // ShadowMediaPlayer needs media info for a data source before a player can use it, so this
        // must run before the service or an activity creates one.
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        service = Robolectric.buildService(MyForeGroundService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyForeGroundService.class), service.onBind(null));
    }

    /** Delivers the intents that were started for the service, as Android would. */
    public void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Every delivered intent gets flags 0 and startId 1.
            service.onStartCommand(intent, 0, 1);
        }
    }

    /** The service's player, for the checks on volume and position. */
    public MediaPlayer player() throws Exception {
        Field field = MyForeGroundService.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }
}
