/*
 * Runs the launch path in order. SplashWelcomeScreen is set up and its posted work run, then the
 * intents it sent to the service are delivered through Phone. The activity intent the splash
 * started is used to build MainActivity, so MainActivity receives whatever extras the splash put
 * on it. Items are read through the adapter rather than child views, so every ringtone is printed
 * even if its row is not laid out.
 */
package com.ixletro;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.rs.GNote4Ringtones.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would, with Robolectric as the phone: `mvn -q test -Dtest=StartApp`.
 * Prints the ringtones that the main screen lists and saves that screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Created first so the splash screen's service binding and started intents reach
        // MyForeGroundService.
        Phone phone = new Phone();
        ActivityController<SplashWelcomeScreen> splash =
                Robolectric.buildActivity(SplashWelcomeScreen.class).setup();
        shadowOf(getMainLooper()).idle();
        phone.deliverStartedServices();

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();

        ListView list = main.findViewById(R.id.listView_songs);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Ringtone: " + ((SongItem) list.getAdapter().getItem(i)).getName());
        }
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes the draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to target/main-screen.png");
    }
}
