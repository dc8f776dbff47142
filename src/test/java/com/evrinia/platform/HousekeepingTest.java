/*
 * Tests usage reporting and content retention against the local server. The first test counts one
 * article view and sends the report while the server is down and again once it is up. It then
 * resends a window already reported and expects the rows to go on the server's 404. The second
 * test bookmarks one article, sets a 30-day retention and waits for post-sync cleanup to leave
 * only that article.
 */
package com.evrinia.platform;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.JournalController;
import com.evrinia.counter.CounterManager;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.ArticleUsageDAO;
import com.evrinia.daos.ArticleUsageSenderDAO;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.sync.ServiceInteraction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Usage report delivery and retention deletion. */
public class HousekeepingTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the services the app asked for and waits until their IntentService threads are idle. */
    private void send(long now) throws Exception {
        CounterManager.sendUsageDataIfRequired(app, now, true, false);
        AppHost.pump();
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l.getThread().getName().startsWith("IntentService[")) shadowOf(l).idle();
        }
    }

    /**
     * Asserts the number of stored usage rows and of pending send periods.
     */
    private void rows(int usage, int periods) {
        assertEquals(usage, AppHost.count(ArticleUsageDAO.CONTENT_URI, null));
        assertEquals(periods, AppHost.count(ArticleUsageSenderDAO.CONTENT_URI, null));
    }

    @Test
    public void usageRowsClearedOn202And404KeptOnFailure() throws Exception {
        // Called for its effect before counting; the local counter endpoint answers 400 to reports
        // lacking device_uid.
        new AppPreferences(app).getDeviceUUID();
        assertTrue(new JournalController(app).cacheJournalList());
        ArticleEntity a = new ArticleEntity();
        a.setRelJournal(1);
        a.setDcIdentifier("10.9/a");
        CounterManager.increaseArticleCount(app, a, false);
        long start;
        try (Cursor c = app.getContentResolver().query(ArticleUsageDAO.CONTENT_URI, null, null, null, null)) {
            start = c.getLong(c.getColumnIndexOrThrow(ArticleUsageDAO.COL_LAST_COUNT_DATE));
        }
        // With the server stopped the send cannot be delivered, and rows(1, 1) checks that the
        // usage row and its pending period are both kept.
        server.stop();
        send(start + 60);
        rows(1, 1);
        server.start();
        send(start + 120); // nothing new is open: the kept period is sent again
        // The local server records only reports it answered with 202, so one entry means the
        // retried period arrived once.
        assertEquals(1, server.getCounterReports().size());
        assertTrue(server.getCounterReports().get(0).get("xml_content").contains("10.9/a"));
        // After the 202 both the usage row and its period are expected to be gone.
        rows(0, 0);
        // usage of the window already delivered is sent again: the server answers 404, rows go too
        CounterManager.increaseArticleCount(app, a, false);
        // Rewinds the new row's last count date to start, so the next send covers the same window
        // already delivered. The local server answers 404 for a repeated device, start time and
        // end time.
        ContentValues v = new ContentValues();
        v.put(ArticleUsageDAO.COL_LAST_COUNT_DATE, start);
        app.getContentResolver().update(ArticleUsageDAO.CONTENT_URI, v, null, null);
        send(start + 60);
        // Still one recorded report: the 404 adds nothing, yet rows(0, 0) expects the rows removed
        // all the same.
        assertEquals(1, server.getCounterReports().size());
        rows(0, 0);
    }

    @Test
    public void shortRetentionDeletesOldArticlesButKeepsBookmarked() throws Exception {
        HomeActivity home = AppHost.launchHome();
        // More than one article is needed, so the deletion is visible next to the one kept.
        assertTrue(AppHost.count(ArticleDAO.CONTENT_URI, null) > 1);
        String id;
        try (Cursor c = app.getContentResolver().query(ArticleDAO.CONTENT_URI, null, null, null, null)) {
            id = c.getString(c.getColumnIndexOrThrow(ArticleDAO.COL_ID));
        }
        new BookmarkController(home).markAsBookmarked(id, true, false);
        new AppPreferences(home).savePreference("retention_period", 30); // as SettingsActivity.changeContentRetention
        ServiceInteraction.getInstance(home).createPostSyncTasks(false, true, 0, false);
        // Waits up to 120 s for the retention cleanup to leave exactly one article row.
        assertTrue(AppHost.waitFor(() -> AppHost.count(ArticleDAO.CONTENT_URI, null) == 1, 120000));
        // The one left must be the bookmarked article.
        assertEquals(1, AppHost.count(ArticleDAO.CONTENT_URI, ArticleDAO.COL_ID + " = " + id));
    }
}
