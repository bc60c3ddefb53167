package com.pelvivan.rhb;

import android.app.Activity;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.util.SettingsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server, a fresh settings singleton for each test, and a wait
 * that lets the app's own timer threads and the main looper run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    private static HttpServer server;

    @Before
    public void freshSettings() throws Exception {
        // Clearing the cached instance makes the next getInstance build a new one, so no test sees
        // another's instance.
        Field instance = SettingsManager.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Serves stubs/server on the port that config_url and ads_url name, or stops serving it. */
    static synchronized void serve(boolean up) throws Exception {
        // A call that asks for the state already in place does nothing.
        if (!up && server != null) {
            server.stop(0);
            server = null;
        } else if (up && server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
            server.createContext("/", exchange -> {
                // The request path is looked up under stubs/server, relative to the working
                // directory.
                File file = new File("stubs/server", exchange.getRequestURI().getPath());
                if (file.isFile()) {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    // A length of -1 sends the status with no body.
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            });
            server.start();
        }
    }

    static SettingsManager settings() {
        return SettingsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Capped at thirty seconds, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Real sleeps let the app's own threads advance, and idling the looper after each runs
            // what they posted.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the home screen as the launcher hands on to it, the day's ad update done. */
    static MainActivity home() {
        // A current analytics time marks the day's update as done before the activity starts.
        settings().setLastAnalyticsDataTime(System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pauses the game for two seconds, then for an instant, and reads its time bar (0..1000) after. */
    static int barAfterTwoPauses(ActivityController<? extends Activity> game) throws InterruptedException {
        game.pause();
        Thread.sleep(2000);
        // The second pause and resume come at once, so the bar read 150 ms later shows whether the
        // pauses were counted.
        game.resume().pause().resume();
        Thread.sleep(150);
        return ((ProgressBar) game.get().findViewById(R.id.progressBar)).getProgress();
    }

    /** Closes the game once its timer thread has posted the answer step, then lets that step run. */
    static void closeDuringTheAnswerStep(ActivityController<? extends Activity> game) throws InterruptedException {
        // 300 ms lets the timer thread post the answer step before the activity is torn down.
        Thread.sleep(300);
        game.pause().stop().destroy();
        // Runs the posted answer step after destroy.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the activity that the home screen asked for, as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        // Built from the requested intent, so its extras reach the new activity.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
