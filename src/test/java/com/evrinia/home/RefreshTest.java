/*
 * Checks that choosing Refresh from the toolbar pulls articles newly added to the stub server into
 * the local article table. Each test starts the home screen and adds entries dated one day back
 * through the server helper, then selects the menu item. It then polls the article content
 * provider until the expected total is reached. The expected totals of 11 and 31 assume the home
 * screen starts with 10 stored articles.
 */
package com.evrinia.home;

import android.view.MenuItem;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;

import static org.junit.Assert.*;

/** The toolbar Refresh runs a full sync that brings in what the server gained since. */
public class RefreshTest extends ServerTest {

    private void add(int id) {
        // A timestamp one day before now, in ISO-8601 form with any fraction of a second removed.
        // For example, a trailing "12:00:00.123Z" becomes "12:00:00Z".
        String d = Instant.now().minusSeconds(86400).toString().replaceAll("\\.\\d+", "");
        server.addArticle("<entry><id>urn:doi:10.5555/ej." + id + "</id><id>" + id + "</id><title>Fresh finding " + id
                + "</title><category term=\"ej\"/><dc:identifier>10.5555/ej." + id + "</dc:identifier><embargoDate>" + d
                + "</embargoDate><updated>" + d + "</updated><link rel=\"alternate\" href=\"/content/" + id + "/full.html\"/><link rel=\"shortlink\" href=\"/content/" + id + "/abstract.html\"/><abstract>/content/" + id + "/abstract.html</abstract><fulltext>/content/"
                + id + "/full.html</fulltext><has_fulltext>true</has_fulltext><issue_id>101</issue_id><public_access>true</public_access>"
                + "<article_type>Research Article</article_type><historic_ids/></entry>", "<p>Abstract " + id + "</p>", "<p>Full " + id + "</p>");
    }

    /**
     * Simulates the menu tap, then polls for up to 60000 ms until at least the given number of
     * articles are stored. A timeout fails the assertion. Because the check uses >=, the wait ends
     * as soon as the total is reached, so tests that need an exact count assert it separately.
     */
    private static void refresh(HomeActivity home, int articles) throws Exception {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_menu));
        assertTrue(AppHost.waitFor(() -> HomeTest.count(ArticleDAO.CONTENT_URI, null) >= articles, 60000));
    }

    @Test
    public void refreshBringsNewArticle() throws Exception {
        HomeActivity home = HomeTest.home(10);
        add(3001);
        refresh(home, 11);
        // The refresh announces itself with this toast text before the sync lands.
        assertEquals("Checking for new content", ShadowToast.getTextOfLatestToast());
        assertEquals(1, HomeTest.count(ArticleDAO.CONTENT_URI, "title='Fresh finding 3001'"));
    }

    /** Paging stops only on a page shorter than R.integer.ArticlesSection (20): a full first page is followed by the next. */
    @Test
    public void refreshPagesPastFullPage() throws Exception {
        HomeActivity home = HomeTest.home(10);
        // Adds 21 entries, ids 3001 to 3021, one more than a page holds. Only a second page can
        // bring in the 21st.
        for (int id = 3001; id <= 3021; id++) add(id);
        refresh(home, 31);
        // An exact count: 10 existing plus 21 new, with no article stored twice across the two
        // pages.
        assertEquals(31, HomeTest.count(ArticleDAO.CONTENT_URI, null));
    }
}
