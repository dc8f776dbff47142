/*
 * Checks feeds, a web section and stored events after the first launch, which each test gets anew
 * through Launch.home. The drawer entries are tapped by their visible text. The tests then inspect
 * the started intent, the fragment in the container, or row counts from the event content
 * providers.
 */
package com.evrinia.lists;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.FeedReadingViewActivity;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.EventCategoryDAO;
import com.evrinia.daos.EventDAO;
import com.evrinia.fragments.WebViewFragment;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feeds, web sections and events, from the home screen of a first launch. */
public class ReadingTest extends ServerTest {

    /**
     * Set anew before each test, so no test sees another's navigation.
     */
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        home = Launch.home();
    }

    @Test
    public void drawerFeedListsEntriesAndOpensTheReader() throws Exception {
        // Taps the drawer entry by its text, since Launch.tap looks up by text when the id is 0.
        Launch.tap(home, 0, "News");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.feedsRecyclerView);
        // The feed loads after the tap, so the test polls for up to 60000 ms for more than one
        // entry.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getItemCount() > 1, 60000));
        list.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // Only the class name of the started intent is checked, not its extras.
        assertEquals(FeedReadingViewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void drawerWebItemOpensItsPage() throws Exception {
        Launch.tap(home, 0, "Website");
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WebViewFragment);
        // The WebView in the container loaded a URL ending with the web section's path.
        assertTrue(shadowOf((android.webkit.WebView) home.findViewById(R.id.main_webview_fragment)).getLastLoadedUrl().endsWith("/web/index.html"));
    }

    @Test
    public void firstLaunchStoresEvents() {
        // Both the event category and event tables are filled by the launch's sync alone, with no
        // tap needed.
        assertTrue(AppHost.count(EventCategoryDAO.CONTENT_URI, null) > 0);
        assertTrue(AppHost.count(EventDAO.CONTENT_URI, null) > 0);
    }
}
