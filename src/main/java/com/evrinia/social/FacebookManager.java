package com.evrinia.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares an entity's link on Facebook through its web share page in the browser (no Facebook SDK
 * in this build).
 */
public class FacebookManager {

    private static final String SHARER_URL = "https://www.facebook.com/sharer/sharer.php?u=";

    private final Activity mActivity;

    public FacebookManager(Activity activity) {
        mActivity = activity;
    }

    public void shareInFacebook(Activity activity, Object entity) {
        // Index 1 is the link. An entity of an unknown type yields an empty link, so the share
        // page opens with no URL.
        String link = SharingHelper.titleAndLink(entity, mActivity)[1];
        // Uri.encode escapes the link so its own '?' and '&' stay inside the u parameter. For
        // example, "a?b=1" becomes "a%3Fb%3D1".
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SHARER_URL + Uri.encode(link))));
    }

    /** The share page answers in the browser, so no result comes back to the activities. */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
