/*
 * Checks the launcher screen against a server that is up or down, using helpers inherited from
 * Screens (serve, settings, text, waitFor). Each test goes through launch(), which waits for the
 * launcher to finish and checks its minimum stay and its hand-off to MainActivity.
 */
package com.pelvivan.rhb;

import com.pelvivan.rhb.activity.LauncherActivity;
import com.pelvivan.rhb.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Screens {

    private static LauncherActivity launch() throws Exception {
        long start = System.currentTimeMillis();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitFor(launcher::isFinishing);
        // Time is taken before setup, so the 2500 ms floor covers the launcher's whole stay up to
        // finish().
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        return launcher;
    }

    @Test
    public void showsDaysLeftThenOpensHomeEvenWithTheServerDown() throws Exception {
        serve(false);
        LauncherActivity launcher = launch();
        // The expected text is the R.string.j template with its DAYS placeholder replaced by the
        // stored day count.
        assertEquals(launcher.getString(R.string.j).replace("DAYS", "" + settings().getDayLeft()), text(launcher, R.id.brevet_day));
    }

    @Test
    public void savesTheServersBrevetDayForTheNextStart() throws Exception {
        serve(true);
        launch();
        Date brevet = new SimpleDateFormat("dd/MM/yyyy").parse("24/06/2027");
        // Integer division truncates, so 100.6 days ahead gives 100.
        long days = (brevet.getTime() - System.currentTimeMillis()) / 86400000;
        LauncherActivity next = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // A second launcher built after the first compares with a French literal, so it depends on
        // that locale's strings.
        assertEquals("Brevet dans " + days + " jours", text(next, R.id.brevet_day));
    }

    @Test
    public void theUpdateAndItsTimeWaitADayWhicheverScreenStarts() throws Exception {
        serve(false);
        launch();
        long updated = settings().getLastAnalyticsDataTime();
        // The first launch must have stored an update time within the last 10 seconds.
        assertTrue(System.currentTimeMillis() - updated < 10000);
        launch();
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // A second launch plus a MainActivity start, after 500 ms of looper work, must leave that
        // stored time unchanged.
        assertEquals(updated, settings().getLastAnalyticsDataTime());
    }

    @Test
    public void daysLeftCountsToADateAheadAndMovesAPastDateToTheNextYear() {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        settings().setBrevetDay(format.format(new Date(System.currentTimeMillis() + 10 * 86400000L)));
        // The expected 9 fits a count of whole days to that date's midnight, which lies under ten
        // full days ahead because the format drops the time of day.
        assertEquals(9, settings().getDayLeft());
        settings().setBrevetDay(format.format(new Date(System.currentTimeMillis() - 30 * 86400000L)));
        // A date 30 days back, moved a year on, lies about 365 − 30 days ahead, counted the same
        // way.
        assertEquals(335, settings().getDayLeft());
    }
}
