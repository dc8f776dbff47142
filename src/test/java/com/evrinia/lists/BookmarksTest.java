/*
 * Checks bookmarking from a home card and from an issue cover by querying the stored bookmark flag
 * through the article content provider. On a card, it also checks the icon the list draws after
 * each tap. Views are found and tapped through Launch. The drawer's Bookmarks screen must then
 * list exactly the marked article.
 */
package com.evrinia.lists;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.evrinia.R;
import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bookmarks marked from a card or an issue cover, listed from the drawer. */
public class BookmarksTest extends ServerTest {

    /**
     * A selection clause for AppHost.count that matches only articles whose bookmark column is 1.
     */
    private static final String MARKED = ArticleDAO.COL_BOOKMARKED + " = 1";

    @Test
    public void cardBookmarkIsListedInBookmarks() throws Exception {
        HomeActivity home = Launch.home();
        // The icon follows the stored state through two taps, and after the list is drawn again
        Launch.tap(home, R.id.menu_bookmark, null);
        // After one tap the article is marked, so the filled icon is drawn.
        assertEquals(R.drawable.ic_bookmark_black_24dp, icon(home));
        Launch.tap(home, R.id.menu_bookmark, null);
        assertEquals(R.drawable.ic_bookmark_outline_black_24dp, icon(home));
        // After the second tap the article is unmarked, and no article carries the flag.
        assertEquals(0, AppHost.count(ArticleDAO.CONTENT_URI, MARKED));
        Launch.tap(home, R.id.menu_bookmark, null);
        assertEquals(1, AppHost.count(ArticleDAO.CONTENT_URI, MARKED));
        // Id 0 makes Launch.tap find the drawer entry by its visible text instead of by id.
        Launch.tap(home, 0, "Bookmarks");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.bookmarks_recycler_view);
        // Only the article from the third tap is marked, so the list holds one row.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The first card's bookmark icon, once the list is laid out again. */
    private static int icon(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        // Measures and lays out the whole window at 480 by 800 so the list rebinds its cards
        // before the icon is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Launch.find returns the first visible view with the bookmark id, which is the first
        // card's button. The shadow reports which drawable resource the image was created from.
        return shadowOf(((ImageButton) Launch.find(root, R.id.menu_bookmark, null)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void issueCoverBookmarksTheWholeIssue() throws Exception {
        HomeActivity home = Launch.home();
        Launch.tap(home, 0, "Issues");
        // The cover's bookmark button sits on the Issues screen, so that screen is opened first.
        Launch.tap(home, R.id.issue_cover_bookmark, null);
        // Marking a cover marks every article of that issue, so more than one flag is expected.
        assertTrue(AppHost.count(ArticleDAO.CONTENT_URI, MARKED) > 1);
    }
}
