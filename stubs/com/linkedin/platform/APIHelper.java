// Stand-in for the LinkedIn Mobile SDK API helper: not signed in, every request answers with an error.
package com.linkedin.platform;

import android.content.Context;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;

import org.json.JSONObject;

public class APIHelper {
    private static final APIHelper INSTANCE = new APIHelper();

    public static APIHelper getInstance(Context context) { return INSTANCE; }

    /**
     * Both requests fail synchronously here; the SDK answers later.
     */
    public void getRequest(Context context, String url, ApiListener apiListener) {
        apiListener.onApiError(new LIApiError("not signed in"));
    }

    public void postRequest(Context context, String url, JSONObject body, ApiListener apiListener) {
        apiListener.onApiError(new LIApiError("not signed in"));
    }
}
