/*
 * Runs one launch of the app under Robolectric against the local server and prints what the home
 * screen ends up showing: the stored article count, the toolbar title, the tab labels, the visible
 * texts and the screenshot path. The server is stopped in finally whether or not the launch
 * succeeds.
 */
package com.evrinia;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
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
            System.out.println("Server at " + server.baseUrl());
            HomeActivity home = AppHost.launchHome();
            // The condition never holds, so this runs the main looper and the started services for
            // the full three seconds, letting late work settle.
            AppHost.waitFor(() -> false, 3000);
            System.out.println("Articles stored: " + AppHost.count(ArticleDAO.CONTENT_URI, null));
            Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
            System.out.println("Toolbar: " + toolbar.getTitle());
            TabLayout tabs = (TabLayout) home.findViewById(R.id.tabs);
            // The null check lets the loop cope with a layout that has no tabs view.
            for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
                System.out.println("Tab: " + tabs.getTabAt(i).getText());
            }
            printTexts(home.getWindow().getDecorView(), "");
            System.out.println("Screen: " + AppHost.screenshot(home, "home"));
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the view tree depth first, adding one space of indent per level. A view that is not
     * VISIBLE is skipped with its whole subtree; a TextView prints its text if it is non-empty,
     * and a RecyclerView prints its item count.
     */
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
