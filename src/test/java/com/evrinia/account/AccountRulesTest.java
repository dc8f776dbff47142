/*
 * Exercises journal selection, authentication and usage counting against the local server. Before
 * each test, AccountApp.start resets the app singletons and fills journals and issues. Tests that
 * depend on background work wait through AppHost.waitFor, which runs the main looper and the
 * started services. tearDown ends the process before stopping the server, so no app thread
 * outlives the test.
 */
package com.evrinia.account;

import android.app.Application;
import android.database.Cursor;

import com.evrinia.AppHost;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.JournalController;
import com.evrinia.counter.CounterManager;
import com.evrinia.daos.ArticleUsageDAO;
import com.evrinia.daos.AuthenticationDAO;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.SuccessJournalToken;
import com.evrinia.utils.AuthenticationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import server.LocalServer;

import static com.evrinia.account.AccountApp.DAY;
import static com.evrinia.account.AccountApp.HOUR;
import static com.evrinia.account.AccountApp.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JournalController, AuthenticationController and CounterManager against the local server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private LocalServer server;
    private final Application app = AccountApp.app();
    private JournalController jc;
    private AuthenticationController ac;

    @Before
    public void setUp() throws Exception {
        server = AccountApp.start();
        jc = new JournalController(app);
        ac = new AuthenticationController(app);
    }

    @After
    public void tearDown() throws Exception {
        AppHost.endProcess();
        server.stop();
    }

    @Test
    public void subscriptionChangesSelectedJournalsLoaderAndServer() throws Exception {
        String uid = new AppPreferences(app).getDeviceUUID();
        assertEquals("1,2", jc.getSelectedJournalsString());
        // After the initial fill both journals are selected; deselecting journal 2 leaves only 1
        // in the selection string, in the loader's cursor and, once the background work has run,
        // in the device's subscriptions on the server.
        JournalController.updateJournal(app, "2", false);
        assertEquals("1", jc.getSelectedJournalsString());
        assertFalse(jc.areAllJournalsChecked());
        try (Cursor c = jc.createSubscribedJournalsLoader().loadInBackground()) {
            assertEquals(1, c.getCount());
        }
        // The wait pumps the looper and the started services until the server lists only ej for
        // this device, for up to 60 s.
        assertTrue(AppHost.waitFor(() -> Collections.singletonList("ej").equals(server.getSubscriptions(uid)), 60000));
        JournalController.updateAllJournals(app, true, false);
        assertEquals("1,2", jc.getSelectedJournalsString());
    }

    /**
     * Inserts one authentication row per call with the given expirations and grace period; the
     * assertions after each call check the result once that latest row is added.
     */
    private void token(String tokenExpiration, String subscriptionExpiration, int grace) {
        SuccessJournalToken t = new SuccessJournalToken();
        t.setToken("tok");
        t.setTokenExpiration(tokenExpiration);
        t.setSubscriptionExpiration(subscriptionExpiration);
        t.setGracePeriod(grace);
        app.getContentResolver().insert(AuthenticationDAO.CONTENT_URI, AuthenticationDAO.contentValuesToInsert(t, 1, 0, "u", "p", null, 0));
    }

    @Test
    public void tokenExpiryAndGracePeriodDecideAuthentication() {
        token(at(-HOUR), null, 0);
        assertFalse(ac.isAuthenticated(1));
        assertTrue(ac.isNormalAuthenticationTokenExpired(1));
        token(at(DAY), null, 0);
        assertTrue(ac.isAuthenticated(1));
        assertEquals("tok", ac.getAuthToken(1));
        // The token is still valid but the subscription ended two days ago: the assertions require
        // a grace period of 5 to still authenticate and a grace period of 1 not to.
        token(at(DAY), at(-2 * DAY), 5);
        assertTrue(ac.isAuthenticated(1));
        token(at(DAY), at(-2 * DAY), 1);
        assertFalse(ac.isAuthenticated(1));
        assertFalse(ac.isAuthenticated(2));
    }

    @Test
    public void refusedSignInLeavesJournalsUnauthenticated() {
        // No user was added to the server here, so sign-in is refused: the result code is 1 with
        // both journals counted, and no journal becomes authenticated.
        AuthenticationController.AuthenticationResultObject r = ac.authenticateAllUnauthenticatedJournals(0, null, "ann", "pw", null);
        assertEquals(1, r.getAuthenticationResult());
        assertEquals(2, r.getJournalCount());
        assertFalse(ac.isAuthenticated(1));
        assertFalse(ac.isNormalAuthenticatedInAtLeastOneJournal());
    }

    private ArticleEntity article(String doi) {
        ArticleEntity a = new ArticleEntity();
        a.setRelJournal(1);
        a.setDcIdentifier(doi);
        a.setHasPublicAccess(false);
        return a;
    }

    /**
     * Reads one column of the usage row for a DOI and material, or returns null when there is no
     * such row.
     */
    private String usage(String doi, String material, String column) {
        try (Cursor c = app.getContentResolver().query(ArticleUsageDAO.CONTENT_URI, null,
                "articleDOI = ? AND materialCode = ?", new String[]{doi, material}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow(column)) : null;
        }
    }

    @Test
    public void entitledUserSignsInAndUnlocksFullText() {
        // With ann entitled to ej only, sign-in returns 0 with one success: journal 1 is
        // authenticated and journal 2 is not, and an article view in journal 1 is then recorded as
        // granted rather than denied.
        server.addEntitledUser("ann", "pw", "ej");
        AuthenticationController.AuthenticationResultObject r = ac.authenticateAllUnauthenticatedJournals(0, null, "ann", "pw", null);
        assertEquals(0, r.getAuthenticationResult());
        assertEquals(1, r.getSuccessCount());
        assertTrue(ac.isAuthenticated(1));
        assertFalse(ac.isAuthenticated(2));
        assertEquals("ann", ac.getListOfAuthenticatedUsername());
        CounterManager.increaseArticleCount(app, article("10.9/x"), false);
        assertEquals("granted", usage("10.9/x", "article", "status"));
    }

    @Test
    public void usageIsCountedPerArticleAndMaterialAndDueReportIsSent() throws Exception {
        CounterManager.increaseArticleCount(app, article("10.9/a"), false);
        CounterManager.increaseArticleCount(app, article("10.9/a"), false);
        CounterManager.increaseArticleCount(app, article("10.9/b"), false);
        CounterManager.getInstance().increaseImageCount(app, article("10.9/a"), false);
        // Counts are kept per DOI and material: two article views of a, one of b and one image
        // view of a; without sign-in the status is denied.
        assertEquals("2", usage("10.9/a", "article", "count"));
        assertEquals("1", usage("10.9/b", "article", "count"));
        assertEquals("1", usage("10.9/a", "image", "count"));
        assertEquals("denied", usage("10.9/a", "article", "status"));
        // now is in seconds. At 60 s ahead no report is due and no service is started; a day ahead
        // a report is started, and the server receives one whose XML names 10.9/a.
        long now = System.currentTimeMillis() / 1000;
        CounterManager.sendUsageDataIfRequired(app, now + 60, false, false);
        assertNull(shadowOf(app).peekNextStartedService());
        CounterManager.sendUsageDataIfRequired(app, now + DAY / 1000, false, false);
        assertTrue(AppHost.waitFor(() -> server.getCounterReports().size() == 1, 60000));
        assertTrue(server.getCounterReports().get(0).get("xml_content").contains("10.9/a"));
    }

    @Test
    public void daysAndHoursLeftAroundExpiry() {
        // An expiry 36 hours ahead is 1.5 days, truncated to 1; a past expiry gives 0 days and 0
        // hours.
        assertEquals(1, AuthenticationUtils.expirationDaysLeft(at(36 * HOUR)));
        assertEquals(0, AuthenticationUtils.expirationDaysLeft(at(-HOUR)));
        assertEquals(0, AuthenticationUtils.expirationHoursLeft(at(-HOUR)));
        // A target of 12:30 UTC tomorrow lies between about 12.5 and 36.5 hours away, so the
        // expected values depend on the time of day. They are computed by integer division, e.g.
        // 20.5 hours left gives 20 hours and 0 days.
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        noon.add(Calendar.DATE, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 30);
        long left = noon.getTimeInMillis() - System.currentTimeMillis();
        assertEquals(left / HOUR, AuthenticationUtils.expirationHoursLeft(at(left)));
        assertEquals(left / DAY, AuthenticationUtils.expirationDaysLeft(at(left)));
        // An unparseable date counts as ended.
        assertTrue(AuthenticationController.authenticationEnded("not a date"));
    }
}
