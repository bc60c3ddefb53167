/*
 * Drives the app under Robolectric from its launcher screen to the screen it hands on. start()
 * opens the launch intent through open(), then polls until the launcher has asked for another
 * activity, and opens that one. open() sets up each activity, drains the main looper, prints the
 * text of its visible views through print() and renders its decor view into a PNG.
 */
package com.pelvivan.rhb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: Robolectric plays the device. It starts the activity of the manifest's
 * launcher intent, lets its background task run, starts the activity that it hands on, and for
 * each screen prints the words it shows and saves a PNG under target/. README: start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = open(launch, "launcher");
        // Sleeping lets the background task advance in real time, and idling the main looper then
        // runs whatever it has posted to the main thread, so a started intent shows up here.
        while (shadowOf(launcher).peekNextStartedActivity() == null) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Unlike peek, getNextStartedActivity takes the intent off the queue.
        open(shadowOf(launcher).getNextStartedActivity(), "main");
    }

    private static Activity open(Intent intent, String name) throws Exception {
        // The activity class comes from the intent's component name; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs work posted during setup so the printed and drawn screen includes it.
        ShadowLooper.idleMainLooper();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + type.getSimpleName() + ")");
        print(screen);
        // The size comes from the laid-out decor view; a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    private static void print(View view) {
        // Hidden or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels print; empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
