package com.evrinia.content;

import android.content.ContentValues;

import com.evrinia.AppHost;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.fragments.AllArticlesFragment;
import com.evrinia.sync.BookmarkSyncTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarkControllerTest {

    private LocalServer server;
    private HomeActivity home;
    private AllArticlesFragment list;

    @Before
    public void setUp() throws Exception {
        server = ContentApp.server();
        home = ContentApp.home();
        list = ContentApp.fragment(home.getSupportFragmentManager().getFragments(), AllArticlesFragment.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** One below the limit a bookmark is taken; at the limit the next one is refused with the limit dialog. */
    @Test
    public void bookmarkLimitStopsTheNextBookmark() throws Exception {
        List<String> ids = ContentApp.articles(ArticleDAO.COL_ID, null);
        int limit = home.getResources().getInteger(R.integer.BookmarkLimit);
        for (int i = 1; i < limit; i++) {
            ContentValues filler = new ContentValues();
            filler.put(ArticleDAO.COL_TITLE, "filler " + i);
            filler.put(ArticleDAO.COL_BOOKMARKED, 1);
            home.getContentResolver().insert(ArticleDAO.CONTENT_URI, filler);
        }
        assertTrue(list.markAsBookmarked(true, Integer.parseInt(ids.get(0))));
        assertFalse(list.markAsBookmarked(true, Integer.parseInt(ids.get(1))));
        AppHost.pump();
        assertEquals(limit, ContentApp.articles(ArticleDAO.COL_ID, ArticleDAO.COL_BOOKMARKED + " = 1").size());
        assertEquals(Collections.singletonList(ids.get(0)), ContentApp.articles(ArticleDAO.COL_ID,
                ArticleDAO.COL_BOOKMARKED + " = 1 AND " + ArticleDAO.COL_ID + " IN (?, ?)", ids.get(0), ids.get(1)));
        assertTrue(home.getFragmentManager().findFragmentByTag("Dialog") != null);
    }

    /** A bookmark is sent to the server; a DOI the server holds without a local article is kept for download. */
    @Test
    public void bookmarkSyncSendsDoisAndKeepsThoseNotDownloaded() throws Exception {
        String id = ContentApp.articles(ArticleDAO.COL_ID, ArticleDAO.COL_IDENTIFIER + " IS NOT NULL").get(0);
        String doi = ContentApp.articles(ArticleDAO.COL_IDENTIFIER, ArticleDAO.COL_ID + " = ?", id).get(0);
        String uid = new AppPreferences(home).getDeviceUUID();
        assertTrue(list.markAsBookmarked(true, Integer.parseInt(id)));
        assertTrue(AppHost.waitFor(() -> server.getBookmarks(uid).contains(doi), 20000));
        assertTrue(AppHost.waitFor(() -> "1".equals(ContentApp.articles(ArticleDAO.COL_BOOKMARK_SYNC_STATUS,
                ArticleDAO.COL_ID + " = ?", id).get(0)), 20000));
        new BookmarkSyncTask(home, "[{\"doi\":\"" + doi + "\"},{\"doi\":\"10.5555/ej.9999\"}]").run();
        assertEquals(Arrays.asList(doi, "10.5555/ej.9999"), server.getBookmarks(uid));
        assertEquals("[\"10.5555\\/ej.9999\"]", new AppPreferences(home).getMissedArticleDOIList());
    }
}
