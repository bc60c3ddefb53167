/*
 * Shows a start screen with a day count, then runs a background task before handing over to
 * MainActivity. The task reads a remote JSON config to store a day value, runs AdsSwitch.update at
 * most once every 24 hours, and holds the screen for at least MIN_DELAY ms. When the task
 * finishes, it starts MainActivity and closes this screen.
 */
package com.pelvivan.rhb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.pelvivan.rhb.R;
import com.pelvivan.rhb.util.AdsSwitch;
import com.pelvivan.rhb.util.SettingsManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);

        TextView jourBrevet = (TextView) findViewById(R.id.brevet_day);
        // The "DAYS" placeholder in the string resource is replaced by the day count that
        // SettingsManager returns.
        jourBrevet.setText(getString(R.string.j).replaceAll("DAYS", "" + SettingsManager.getInstance(this.getApplicationContext()).getDayLeft()));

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


    private class SendAnalyticsDataTask extends AsyncTask<Void, Void, String> {


        private static final String DATA_SENT_OK = "data_sent_ok";

        /**
         * because every 24h = 1000 * 60 * 60 * 24
         */
        private static final long DAY_TIME = 86400000;
        /**
         * Minimum time, in milliseconds, that the start screen stays visible, counted from the
         * start of doInBackground.
         */
        private static final int MIN_DELAY = 2500;


        @Override
        protected String doInBackground(Void... voids) {

            long currentTime = System.currentTimeMillis();

            long lastAnalyticsDataTime = SettingsManager.getInstance(getApplicationContext()).getLastAnalyticsDataTime();

            String json = AdsSwitch.openJson(getString(R.string.config_url));
            // If openJson returns null or the JSON has no "brevetDay" key, the stored value is
            // left as it was and launching carries on.
            if (json != null) {
                JSONObject object = null;
                try {
                    object = new JSONObject(json);

                    SettingsManager.getInstance(getApplicationContext()).setBrevetDay(object.getString("brevetDay"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The comparison is strict: with the last update at 1000 and now at 86401001, the gap
            // is 86400001, so the update runs.
            boolean update = currentTime - lastAnalyticsDataTime > DAY_TIME;
            if (update) {
                AdsSwitch.update(LauncherActivity.this);
            }

            // The check repeats because an interrupted sleep returns early. If the work took 900
            // ms, the thread sleeps the remaining 1600 ms.
            while (System.currentTimeMillis() - currentTime < MIN_DELAY) {

                try {
                    Thread.sleep(MIN_DELAY - (System.currentTimeMillis() - currentTime));

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return update ? DATA_SENT_OK : "";
        }

        @Override
        protected void onPostExecute(String message) {

            // doInBackground returns DATA_SENT_OK only when the update ran, so the timestamp
            // marks the last update.
            if (message.equals(DATA_SENT_OK)) {
                SettingsManager.getInstance(getApplicationContext()).setLastAnalyticsDataTime(System.currentTimeMillis());
            }

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            LauncherActivity.this.finish();
        }

    }
}
