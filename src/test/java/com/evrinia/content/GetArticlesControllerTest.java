/*
 * Adds to the stub server an older copy of its first article and checks that the home screen's
 * get-more action stores it. The copy has a new id, an earlier date and a changed title. Then,
 * with the server stopped, it runs a refresh from the menu and checks how many articles remain.
 */
package com.evrinia.content;

import com.evrinia.AppHost;
import com.evrinia.R;
import com.evrinia.ServerTest;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GetArticlesControllerTest extends ServerTest {

    /** "Get more" on the home screen asks the server again and stores the older article it now holds; a refresh then keeps the articles it had. */
    @Test
    public void getMoreBringsOlderArticles() throws Exception {
        HomeActivity home = ContentApp.home();
        String xml = new String(Files.readAllBytes(Paths.get("stubs/server/data/articles.xml")), "UTF-8");
        // Adding 8, the length of the closing tag, ends the substring just after the first entry;
        // the replacements then give the copy identifier 1901, an older date and a distinct title.
        String entry = xml.substring(xml.indexOf("<entry>"), xml.indexOf("</entry>") + 8)
                .replace("1001", "1901").replace("2024-01-15", "2012-01-15").replace("<title>Sleep", "<title>Old sleep");
        server.addArticle(entry, "<p>Older abstract.</p>", null);
        home.onGetMoreContentTapped();
        assertTrue(AppHost.waitFor(() -> AppHost.count(ArticleDAO.CONTENT_URI,
                ArticleDAO.COL_IDENTIFIER + " = '10.5555/ej.1901'") == 1, 120000));
        server.stop();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_menu));
        AppHost.waitFor(() -> AppHost.count(ArticleDAO.CONTENT_URI, ArticleDAO.COL_IDENTIFIER + " = '10.5555/ej.1901'") == 0, 60000);
        // The wait above is not asserted, so the outcome rests on this total of ten rows.
        assertEquals(10, AppHost.count(ArticleDAO.CONTENT_URI, null));
    }
}
