/*
 * Robolectric tests of the home screen: its level tabs, the score screen opened from it, and how
 * its fragment back stack survives recreation. home() from Screens opens MainActivity with the ad
 * update marked as done. tap() runs the main looper after each click, so fragment changes can be
 * seen at once.
 */
package com.pelvivan.rhb;

import android.view.View;
import android.widget.ToggleButton;

import com.pelvivan.rhb.activity.MainActivity;
import com.pelvivan.rhb.fragment.HomeFragment;
import com.pelvivan.rhb.fragment.ScoreFragment;
import com.pelvivan.rhb.util.RHBLevel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends Screens {

    @Test
    public void levelTabsActAsOneRadioGroupAndReopenTheScoreScreen() throws Exception {
        MainActivity main = home();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        tap(main, R.id.tab_5e);
        assertEquals(RHBLevel.cinquieme, settings().getSelectedLevel());
        int[] tabs = {R.id.tab_all, R.id.tab_6e, R.id.tab_5e, R.id.tab_4e, R.id.tab_3e};
        for (int tab : tabs) {
            // Exactly one tab is checked, as in a radio group.
            assertEquals(tab == R.id.tab_5e, ((ToggleButton) main.findViewById(tab)).isChecked());
        }
        // Tapping the checked tab again leaves it checked instead of toggling it off.
        tap(main, R.id.tab_5e);
        assertTrue(((ToggleButton) main.findViewById(R.id.tab_5e)).isChecked());

        tap(main, R.id.bt_score);
        assertEquals("Scores 5e", text(main, R.id.titre_score));
        // Changing the tab while the score screen is open reloads that screen for the new level.
        tap(main, R.id.tab_3e);
        assertEquals("Scores 3e", text(main, R.id.titre_score));
        // The last Tracker log line shows the screen hit was sent under the fragment's class name.
        assertTrue(ShadowLog.getLogsForTag("Tracker").get(ShadowLog.getLogsForTag("Tracker").size() - 1).msg.contains("screen=ScoreFragment"));

        // Back pops every score screen, named after its class, back to the home screen.
        main.onBackPressed();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
    }

    @Test
    public void aRecreatedHomeKeepsItsOpenScreenAndBackStillLeadsHome() {
        // As in home(), marking the analytics time as current keeps this start from running the
        // day's ad update.
        settings().setLastAnalyticsDataTime(System.currentTimeMillis());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get(), R.id.bt_score);
        // recreate() rebuilds the activity as a configuration change would, so the fragment
        // manager must restore both the score screen and its back stack entry.
        MainActivity main = controller.recreate().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ScoreFragment);
        main.onBackPressed();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof HomeFragment);
    }
}
