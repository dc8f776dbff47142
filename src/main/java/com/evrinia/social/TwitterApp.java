/*
 * Builds a tweet text from the entity's title and link and shows TwitterMessageDialog with it and
 * a twitter4j client taken from the default factory.
 */
package com.evrinia.social;

import android.app.Activity;

import com.evrinia.dialogs.TwitterMessageDialog;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;

/**
 * Tweets an entity's title and link through twitter4j, from the message dialog.
 */
public class TwitterApp {

    private final Activity mActivity;
    private final Twitter mTwitter;

    public TwitterApp(Activity activity, Object entity) {
        mActivity = activity;
        mTwitter = new TwitterFactory().getInstance();
    }

    public void shareInTwitter(Object entity) {
        String[] titleAndLink = SharingHelper.titleAndLink(entity, mActivity);
        // A null title is left out: {null, "L"} gives "L" and {"T", "L"} gives "T L".
        String message = (titleAndLink[0] == null ? "" : titleAndLink[0] + " ") + titleAndLink[1];
        new TwitterMessageDialog(mActivity, mTwitter, message).show();
    }
}
