// Stand-in for the LinkedIn Mobile SDK session: no sign-in here, init always answers with an error.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

public class LISessionManager {
    private static final LISessionManager INSTANCE = new LISessionManager();

    public static LISessionManager getInstance(Context context) { return INSTANCE; }

    public void init(Activity activity, Scope scope, AuthListener callback, boolean showGoToAppStoreDialog) {
        callback.onAuthError(new LIAuthError("not signed in"));
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { return false; }
}
