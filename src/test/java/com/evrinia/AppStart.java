package com.evrinia;

import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SplashActivity;
import com.evrinia.daos.ArticleDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

/**
 * Starts the app as Android does: the local server, the splash and its first sync, the home screen
 * and its article sync; prints what the home screen shows and writes target/screens/home.png.
 * Run with: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer server = AppHost.startServer();
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            System.out.println("Splash started; server at " + server.baseUrl());
            Intent homeIntent = AppHost.nextActivity(splash, 120000);
            System.out.println("Splash opened " + (homeIntent == null ? "nothing" : homeIntent.getComponent().getClassName()));
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
            AppHost.waitFor(() -> articleCount() > 0, 120000);
            AppHost.waitFor(() -> false, 3000);
            System.out.println("Articles stored: " + articleCount());
            Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
            System.out.println("Toolbar: " + toolbar.getTitle());
            TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText());
            }
            printTexts(home.getWindow().getDecorView(), "");
            System.out.println("Screen: " + AppHost.screenshot(home, "home"));
        } finally {
            server.stop();
        }
    }

    private static int articleCount() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(ArticleDAO.CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            System.out.println(indent + "list of " + ((RecyclerView) view).getAdapter().getItemCount());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent + " ");
            }
        }
    }
}
