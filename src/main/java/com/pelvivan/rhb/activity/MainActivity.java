/*
 * Main screen that shows one fragment at a time in R.id.content, under a row of level tabs and a
 * banner ad. The selected level lives in SettingsManager: a tab click stores it, and
 * refreshLevelBt makes the tabs match it. Game sign-in results go to the ScoreFragment when one is
 * showing. Every fragment opened through openFragment is also reported as a screen view to
 * Analytics. A background task runs the same 24-hour AdsSwitch update check as LauncherActivity,
 * and both use the same stored timestamp.
 */
package com.pelvivan.rhb.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.example.games.BaseGameActivity;
import com.google.example.games.GameHelper;
import com.pelvivan.rhb.R;
import com.pelvivan.rhb.RHBApplication;
import com.pelvivan.rhb.fragment.HomeFragment;
import com.pelvivan.rhb.fragment.ReviserFragment;
import com.pelvivan.rhb.fragment.ScoreFragment;
import com.pelvivan.rhb.util.AdsSwitch;
import com.pelvivan.rhb.util.ContentInterface;
import com.pelvivan.rhb.util.RHBLevel;
import com.pelvivan.rhb.util.SettingsManager;

public class MainActivity extends BaseGameActivity implements ContentInterface, View.OnClickListener {

    private ToggleButton tab_all;
    private ToggleButton tab_3e;
    private ToggleButton tab_4e;
    private ToggleButton tab_5e;
    private ToggleButton tab_6e;

    @Override
    public boolean autoSignIn() {
        // Whether the game helper signs in on its own follows the stored setting.
        return SettingsManager.getInstance(this).isAutoSignIn();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // A recreated activity keeps the screens that it restores.
        if (savedInstanceState == null) {
            Fragment mainFragment = new HomeFragment();
            Bundle args = new Bundle();
            mainFragment.setArguments(args);
            // The home screen goes in without a back stack entry, so Back from it leaves the
            // activity.
            openFragment(mainFragment, false, false);
        }

        tab_3e = (ToggleButton) findViewById(R.id.tab_3e);
        tab_3e.setOnClickListener(this);

        tab_4e = (ToggleButton) findViewById(R.id.tab_4e);
        tab_4e.setOnClickListener(this);

        tab_5e = (ToggleButton) findViewById(R.id.tab_5e);
        tab_5e.setOnClickListener(this);

        tab_6e = (ToggleButton) findViewById(R.id.tab_6e);
        tab_6e.setOnClickListener(this);

        tab_all = (ToggleButton) findViewById(R.id.tab_all);
        tab_all.setOnClickListener(this);

        // Sets the tabs' checked state from the stored level at start-up.
        refreshLevelBt();

        final AdView adView = (AdView) findViewById(R.id.adView);
        // The ad stays hidden until onAdLoaded runs, so a failed load leaves no empty banner.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        new SendAnalyticsDataTask().execute();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // The tab_all click, and any other id, falls through to the tous level.
        RHBLevel level = RHBLevel.tous;
        switch (v.getId()) {
            case R.id.tab_3e:
                level = RHBLevel.troisieme;
                break;
            case R.id.tab_4e:
                level = RHBLevel.quatrieme;
                break;
            case R.id.tab_5e:
                level = RHBLevel.cinquieme;
                break;
            case R.id.tab_6e:
                level = RHBLevel.sixieme;
                break;
            default:
                break;
        }
        // Work happens only when the level changes. An open ScoreFragment or ReviserFragment is
        // then replaced by a new instance built for that level; any other fragment stays as it is.
        if (SettingsManager.getInstance(getApplicationContext()).getSelectedLevel() != level) {
            SettingsManager.getInstance(getApplicationContext()).setSelectedLevel(level);
            if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ScoreFragment) {
                openFragment(ScoreFragment.newInstance(-1, isSignIn(), level, this.getApplicationContext()), true, true);
            } else if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ReviserFragment) {
                openFragment(ReviserFragment.newInstance(this.getApplicationContext()), true, true);
            }
        }
        // This always runs, because a ToggleButton flips its own state when clicked. Clicking the
        // tab that is already selected would uncheck it without this call.
        refreshLevelBt();
    }

    @Override
    public boolean isSignIn() {
        return isSignedIn();
    }

    /**
     * Leaves exactly the tab matching the stored level checked. If the level matches no case, id
     * stays 0 and no tab is checked.
     */
    public void refreshLevelBt() {
        int id = 0;
        switch (SettingsManager.getInstance(getApplicationContext()).getSelectedLevel()) {
            case cinquieme:
                id = tab_5e.getId();
                break;
            case quatrieme:
                id = tab_4e.getId();
                break;
            case sixieme:
                id = tab_6e.getId();
                break;
            case tous:
                id = tab_all.getId();
                break;
            case troisieme:
                id = tab_3e.getId();
                break;
            default:
                break;
        }

        tab_all.setChecked(tab_all.getId() == id);
        tab_6e.setChecked(tab_6e.getId() == id);
        tab_5e.setChecked(tab_5e.getId() == id);
        tab_4e.setChecked(tab_4e.getId() == id);
        tab_3e.setChecked(tab_3e.getId() == id);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Pops back to, and including, the entry named after the current fragment's class.
            // openFragment gives each entry that same name, so one press removes that screen. If
            // no entry has this name, nothing is popped.
            getSupportFragmentManager().popBackStackImmediate(getSupportFragmentManager().findFragmentById(R.id.content).getClass().getCanonicalName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            super.onBackPressed();
        }
    }

    public GameHelper getHelper() {
        // Exposes the game helper that BaseGameActivity holds, so fragments can use it.
        return mHelper;
    }

    @Override
    public void onSignInFailed() {
        // The result reaches ScoreFragment only when it is the fragment shown; otherwise the call
        // does nothing.
        if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ScoreFragment) {
            ((ScoreFragment) getSupportFragmentManager().findFragmentById(R.id.content)).onSignInResult(false);
        }
    }

    @Override
    public void onSignInSucceeded() {
        if (getSupportFragmentManager().findFragmentById(R.id.content) instanceof ScoreFragment) {
            ((ScoreFragment) getSupportFragmentManager().findFragmentById(R.id.content)).onSignInResult(true);
        }
    }

    @Override
    public void openFragment(Fragment fragment, boolean backstack, boolean animation) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        if (animation) {
            trans.setCustomAnimations(R.anim.sub_in_right, R.anim.sub_out_left, R.anim.sub_in_left, R.anim.sub_out_right);
        } else {
            trans.setCustomAnimations(0, 0, R.anim.sub_in_left, R.anim.sub_out_right);
        }
        if (backstack) {
            trans.addToBackStack(fragment.getClass().getCanonicalName());
        }
        // commit only schedules the replacement, so the Analytics hit below can be sent before the
        // new screen is shown.
        trans.replace(R.id.content, fragment).commit();

        // Get tracker.
        Tracker t = ((RHBApplication) getApplication()).getTracker();

        // Google Analytics
        t.setScreenName(fragment.getClass().getSimpleName());
        // One app-view hit is sent for each call, named by the fragment's simple class name.
        t.send(new HitBuilders.AppViewBuilder().build());
    }


    @Override
    public RHBLevel getSelectedLevel() {
        return SettingsManager.getInstance(getApplicationContext()).getSelectedLevel();
    }


    /**
     * Same 24-hour check as LauncherActivity, without the config fetch or the minimum delay.
     * LauncherActivity stores the timestamp before it starts this activity, so right after an
     * update at launch this check is usually false.
     */
    private class SendAnalyticsDataTask extends AsyncTask<Void, Void, String> {


        private static final String DATA_SENT_OK = "data_sent_ok";

        /**
         * because every 24h = 1000 * 60 * 60 * 24
         */
        private static final long DAY_TIME = 86400000;


        @Override
        protected String doInBackground(Void... voids) {

            long currentTime = System.currentTimeMillis();

            long lastAnalyticsDataTime = SettingsManager.getInstance(getApplicationContext()).getLastAnalyticsDataTime();

            // With the last update at 0 and now at 86400000, the gap equals DAY_TIME, so no update
            // runs yet.
            if (currentTime - lastAnalyticsDataTime > DAY_TIME) {
                AdsSwitch.update(MainActivity.this);
                return DATA_SENT_OK;
            }

            return "";
        }

        @Override
        protected void onPostExecute(String message) {

            // The timestamp is stored on the UI thread, only after the update step has run.
            if (message.equals(DATA_SENT_OK)) {
                // The time of the update is taken here, after doInBackground has returned, so it
                // is slightly later than the update itself.
                SettingsManager.getInstance(getApplicationContext()).setLastAnalyticsDataTime(System.currentTimeMillis());
            }
        }

    }
}
