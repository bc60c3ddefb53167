package com.pelvivan.rhb;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Application of the manifest: holds the one analytics tracker that the screens send their hits to.
 */
public class RHBApplication extends Application {
    private Tracker tracker;

    /**
     * The tracker is made on first use and then shared by every screen.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            // The tracking id comes from string resources; the synchronized getter stops two
            // screens from each making a tracker.
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return tracker;
    }
}
