// Stand-in for Google Analytics: trackers only log their hits, nothing is sent.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void enableAutoActivityReports(Application application) {}

    /**
     * Ignores the config resource, which the SDK reads.
     */
    public Tracker newTracker(int configResId) { return new Tracker(); }
}
