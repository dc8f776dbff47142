package com.evrinia.content;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SplashActivity;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.FullTextSearchDAO;
import com.evrinia.sync.RegisterDeviceTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

/** Brings the app to its home screen as a first launch does: splash, first sync, article sync and index. */
final class ContentApp {

    private ContentApp() {
    }

    /** The local server; waits while another run holds its port. */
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
        // A task of an earlier test in this JVM may still be finishing
        AppHost.waitFor(() -> !RegisterDeviceTask.isRunning(), 30000);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppHost.nextActivity(splash, 60000)).setup().get();
        AppHost.waitFor(() -> rows(FullTextSearchDAO.CONTENT_URI, null).size() > 0, 60000);
        AppHost.waitFor(() -> false, 1000);
        return home;
    }

    /** The first fragment of the type among the activity's fragments and their children. */
    static <T extends Fragment> T fragment(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments == null ? new ArrayList<Fragment>() : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f == null || !f.isAdded() ? null : fragment(f.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The texts the view shows, laid out on a phone-sized screen. */
    static List<String> texts(View view) {
        if (view.getParent() == null || view.getRootView() == view) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The first column of the rows the query gives, in its order. */
    static List<String> rows(Uri uri, String selection, String... args) {
        return column(RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null), 0);
    }

    static List<String> column(Cursor c, int index) {
        List<String> list = new ArrayList<>();
        for (boolean row = c != null && c.moveToFirst(); row; row = c.moveToNext()) {
            list.add(c.getString(index));
        }
        if (c != null) {
            c.close();
        }
        return list;
    }

    static List<String> articles(String column, String selection, String... args) {
        return column(RuntimeEnvironment.getApplication().getContentResolver()
                .query(ArticleDAO.CONTENT_URI, new String[]{column}, selection, args, null), 0);
    }
}
