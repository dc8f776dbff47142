// Stand-in for the Google Analytics Tracker: logs each hit, sends nothing.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    public void send(Map<String, String> params) {
        Log.i("Analytics", "hit " + params);
    }
}
