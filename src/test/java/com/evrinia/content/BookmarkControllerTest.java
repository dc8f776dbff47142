/*
 * Drives the All Articles list on the home screen to check bookmarking end to end. It clicks a
 * card's bookmark button, checks the icon, and waits for the bookmarked identifier to reach the
 * stub server. It then hands the sync task a payload that names one DOI with no local article.
 * Finally it fills the database with bookmarked filler rows and checks that the list fragment
 * takes one more bookmark at the limit but refuses the next and leaves a dialog.
 */
package com.evrinia.content;

import android.content.ContentValues;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.fragments.AllArticlesFragment;
import com.evrinia.sync.BookmarkSyncTask;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookmarkControllerTest extends ServerTest {

    /**
     * Selection for rows whose bookmark flag is set, used both to read the bookmarked identifier
     * and to count bookmarks against the limit.
     */
    private static final String MARKED = ArticleDAO.COL_BOOKMARKED + " = 1";

    /**
     * A card's bookmark shows the filled icon and its DOI reaches the server; a DOI the server holds
     * without a local article is kept for download; at the limit the next bookmark is refused.
     */
    @Test
    public void bookmarkIsShownSyncedAndLimited() throws Exception {
        HomeActivity home = ContentApp.home();
        AllArticlesFragment list = ContentApp.fragment(home.getSupportFragmentManager().getFragments(), AllArticlesFragment.class);
        // One-slot array so the lambda given to waitFor can hand back the button it finds, since a
        // captured local must be effectively final.
        ImageButton[] button = new ImageButton[1];
        assertTrue(AppHost.waitFor(() -> (button[0] = bookmarkButton(list)) != null, 60000));
        button[0].performClick();
        assertEquals(R.drawable.ic_bookmark_black_24dp, shadowOf(button[0].getDrawable()).getCreatedFromResId());
        String doi = ContentApp.articles(ArticleDAO.COL_IDENTIFIER, MARKED).get(0);
        String uid = new AppPreferences(home).getDeviceUUID();
        assertTrue(AppHost.waitFor(() -> server.getBookmarks(uid).contains(doi), 60000));
        // The payload holds the DOI just bookmarked plus one the local database lacks; afterwards
        // the server keeps both in payload order and only the second is saved as missed, its slash
        // escaped as the expected JSON string shows.
        new BookmarkSyncTask(home, "[{\"doi\":\"" + doi + "\"},{\"doi\":\"10.5555/ej.9999\"}]").run();
        assertEquals(Arrays.asList(doi, "10.5555/ej.9999"), server.getBookmarks(uid));
        assertEquals("[\"10.5555\\/ej.9999\"]", new AppPreferences(home).getMissedArticleDOIList());

        int limit = home.getResources().getInteger(R.integer.BookmarkLimit);
        // Starting at 2 counts the card bookmarked above and the bookmark the next call adds: with
        // a limit of 5, fillers 2, 3 and 4 make four bookmarks, the first call makes five and the
        // second is refused.
        for (int i = 2; i < limit; i++) {
            ContentValues filler = new ContentValues();
            filler.put(ArticleDAO.COL_TITLE, "filler " + i);
            filler.put(ArticleDAO.COL_BOOKMARKED, 1);
            home.getContentResolver().insert(ArticleDAO.CONTENT_URI, filler);
        }
        // Read after the fillers go in; every filler is flagged, so both ids picked here are real
        // unbookmarked articles.
        List<String> ids = ContentApp.articles(ArticleDAO.COL_ID, ArticleDAO.COL_BOOKMARKED + " = 0");
        assertTrue(list.markAsBookmarked(true, Integer.parseInt(ids.get(0))));
        assertFalse(list.markAsBookmarked(true, Integer.parseInt(ids.get(1))));
        // Lets the refusal dialog be committed before it is looked up by tag.
        AppHost.pump();
        assertEquals(limit, AppHost.count(ArticleDAO.CONTENT_URI, MARKED));
        assertNotNull(home.getFragmentManager().findFragmentByTag("Dialog"));
    }

    /**
     * Returns the bookmark button of the first laid-out card that shows one, or null, which keeps
     * the waitFor above polling.
     */
    private static ImageButton bookmarkButton(AllArticlesFragment list) {
        RecyclerView cards = (RecyclerView) list.getView().findViewById(R.id.all_articles_recycler_view);
        for (int i = 0; i < cards.getChildCount(); i++) {
            View button = cards.getChildAt(i).findViewById(R.id.menu_bookmark);
            if (button != null && button.isShown()) {
                return (ImageButton) button;
            }
        }
        return null;
    }
}
