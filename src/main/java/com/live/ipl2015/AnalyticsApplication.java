/*
 * Application that lazily builds a single Google Analytics Tracker from the global_tracker XML
 * config and then reuses it.
 */
package com.live.ipl2015;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Synchronized, so simultaneous first calls cannot build two trackers; every later call
     * returns the cached instance.
     */
    synchronized public Tracker getTracker() {
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
