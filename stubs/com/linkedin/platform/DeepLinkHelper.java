// Stand-in for the LinkedIn Mobile SDK deep links: not signed in, every call answers with an error.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Intent;

import com.linkedin.platform.errors.LIDeepLinkError;
import com.linkedin.platform.listeners.DeepLinkListener;

public class DeepLinkHelper {
    private static final DeepLinkHelper INSTANCE = new DeepLinkHelper();

    public static DeepLinkHelper getInstance() { return INSTANCE; }

    /**
     * Fails at once here; the SDK answers through onActivityResult.
     */
    public void openOtherProfile(Activity activity, String memberId, DeepLinkListener callback) {
        callback.onDeepLinkError(new LIDeepLinkError("not signed in"));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}
}
