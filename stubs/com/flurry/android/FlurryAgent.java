// Stand-in for the Flurry Analytics SDK: logs each event with android.util.Log, sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "Flurry";

    public static void init(Context context, String apiKey) { Log.i(TAG, "init " + apiKey); }
    public static void setLogEnabled(boolean enabled) {}
    public static void setLogEvents(boolean enabled) {}
    public static void logEvent(String event) { Log.i(TAG, event); }
    public static void logEvent(String event, Map<String, String> params) { Log.i(TAG, event + " " + params); }
}
