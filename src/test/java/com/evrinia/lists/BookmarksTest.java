package com.evrinia.lists;

import android.support.v7.widget.RecyclerView;

import com.evrinia.R;
import com.evrinia.AppHost;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: bookmarks marked from a card or an issue cover, listed from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    private static final String MARKED = ArticleDAO.COL_BOOKMARKED + " = 1";
    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void cardBookmarkIsListedInBookmarks() throws Exception {
        HomeActivity home = Launch.home();
        Launch.tap(home, R.id.menu_bookmark, null);
        assertEquals(1, Launch.count(ArticleDAO.CONTENT_URI, MARKED));
        Launch.tap(home, 0, "Bookmarks");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.bookmarks_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void issueCoverBookmarksTheWholeIssue() throws Exception {
        HomeActivity home = Launch.home();
        Launch.tap(home, 0, "Issues");
        Launch.tap(home, R.id.issue_cover_bookmark, null);
        assertTrue(Launch.count(ArticleDAO.CONTENT_URI, MARKED) > 1);
    }
}
