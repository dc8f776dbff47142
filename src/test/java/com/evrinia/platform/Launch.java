package com.evrinia.platform;

import android.content.Intent;

import com.evrinia.AppHost;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;

import org.robolectric.Robolectric;

/** Brings the app through the splash's first sync to a home screen with its articles stored. */
final class Launch {

    private Launch() {
    }

    /**
     * Builds home with this intent and waits up to 120 s for the first stored article; the wait's
     * result is not checked.
     */
    static HomeActivity home(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AppHost.waitFor(() -> AppHost.count(ArticleDAO.CONTENT_URI, null) > 0, 120000);
        return home;
    }
}
