package com.evrinia.platform;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.evrinia.AppHost;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SplashActivity;
import com.evrinia.daos.ArticleDAO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/** Brings the app through the splash's first sync to a home screen with its articles stored. */
final class Launch {

    private Launch() {
    }

    /** The server on its fixed port; waits while another test run holds the port. */
    static LocalServer server() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return AppHost.startServer();
            } catch (java.net.BindException e) {
                if (i > 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    static HomeActivity home() throws Exception {
        return home(AppHost.nextActivity(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)).setup().get(), 120000));
    }

    static HomeActivity home(Intent intent) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AppHost.waitFor(() -> count(ArticleDAO.CONTENT_URI, null) > 0, 120000);
        return home;
    }

    static int count(Uri uri, String where) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }
}
