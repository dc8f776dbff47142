package com.evrinia.lists;

import android.support.v7.widget.RecyclerView;

import com.evrinia.R;
import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J19: bookmarks marked from a card or an issue cover, listed from the drawer. */
public class BookmarksTest extends ServerTest {

    private static final String MARKED = ArticleDAO.COL_BOOKMARKED + " = 1";

    @Test
    public void cardBookmarkIsListedInBookmarks() throws Exception {
        HomeActivity home = Launch.home();
        Launch.tap(home, R.id.menu_bookmark, null);
        assertEquals(1, AppHost.count(ArticleDAO.CONTENT_URI, MARKED));
        Launch.tap(home, 0, "Bookmarks");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.bookmarks_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void issueCoverBookmarksTheWholeIssue() throws Exception {
        HomeActivity home = Launch.home();
        Launch.tap(home, 0, "Issues");
        Launch.tap(home, R.id.issue_cover_bookmark, null);
        assertTrue(AppHost.count(ArticleDAO.CONTENT_URI, MARKED) > 1);
    }
}
