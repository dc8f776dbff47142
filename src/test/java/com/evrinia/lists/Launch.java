package com.evrinia.lists;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SplashActivity;
import com.evrinia.daos.ArticleDAO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Brings the app to its home screen as a first launch does: splash, first sync, home and its article sync. */
final class Launch {

    private Launch() {
    }

    static HomeActivity home() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextActivity(splash, 120000)).setup().get();
        AppHost.waitFor(() -> count(ArticleDAO.CONTENT_URI, null) > 0, 120000);
        AppHost.waitFor(() -> false, 2000);
        return home;
    }

    static int count(Uri uri, String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** The first shown view with this id, or the first TextView showing this text (id 0). */
    static View find(View view, int id, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (id != 0 ? view.getId() == id : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown text (or view with the id) as a user does: the nearest view listening for clicks takes it. */
    static void tap(Activity activity, int id, String text) throws Exception {
        View root = activity.getWindow().getDecorView();
        AppHost.waitFor(() -> find(root, id, text) != null, 10000);
        View view = find(root, id, text);
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.waitFor(() -> false, 1500);
    }
}
