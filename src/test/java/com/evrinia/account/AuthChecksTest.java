/*
 * Robolectric tests that drive sign-in, automatic re-authentication, free-access expiry, sign-out
 * and debug-environment flows against a LocalServer that each test starts and tearDown stops. Each
 * test seeds state by writing AppPreferences or content-provider rows, then triggers the flow by
 * setting up SettingsActivity, calling ConnectionChangeReceiver directly, running a task or
 * calling AuthenticationController. Outcomes are awaited with AppHost.waitFor, either on a
 * fragment tagged "Dialog" whose title argument matches or on a local broadcast. The fields app
 * and msp wrap the same application, so preference writes in a test are what the app code reads.
 */
package com.evrinia.account;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.evrinia.AppHost;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.activities.SplashActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.communication.ConnectionChangeReceiver;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.daos.AuthenticationDAO;
import com.evrinia.daos.JournalDAO;
import com.evrinia.entities.SuccessJournalToken;
import com.evrinia.sync.AutomaticInstitutionalAuthenticateTask;
import com.evrinia.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.LocalServer;

import static com.evrinia.account.AccountApp.DAY;
import static com.evrinia.account.AccountApp.HOUR;
import static com.evrinia.account.AccountApp.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Automatic re-authentication, free-access and expiry dialogs, sign out and debug tools, through the app's entry points. */
@RunWith(RobolectricTestRunner.class)
public class AuthChecksTest {
    /**
     * Stays null until a test starts a server, which is why tearDown checks it before stopping.
     */
    private LocalServer server;
    /**
     * Cast to AppState where tests need its connectivity flag or external IP.
     */
    private final Application app = AccountApp.app();
    private final AppPreferences msp = new AppPreferences(app);

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including one that failed before assigning server.
        AppHost.endProcess();
        if (server != null) server.stop();
    }

    private static SettingsActivity settings() {
        // setup() takes the activity through create, start and resume, so the checks the screen
        // makes on showing run before this returns.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(AccountApp.app(), SettingsActivity.class)).setup().get();
    }

    /** Waits for the activity's "Dialog" fragment titled with the string, returns its dialog. */
    private static Dialog dialog(Activity a, int title) throws Exception {
        // A one-element array lets the wait lambda store the found fragment, since a lambda may
        // only capture effectively final locals.
        Fragment[] f = new Fragment[1];
        // Both the tag and the title argument must match, so another dialog under the same tag
        // does not end the wait; a 60000 ms timeout fails the assertion.
        assertTrue(AppHost.waitFor(() -> (f[0] = a.getFragmentManager().findFragmentByTag("Dialog")) != null
                && a.getString(title).equals(f[0].getArguments().getString("Dialog title id")), 60000));
        // Assumes the fragment is a DialogFragment; its dialog gives access to the buttons the
        // tests click.
        return ((DialogFragment) f[0]).getDialog();
    }

    /** Connectivity comes back: the broadcast Android sends reaches the app's ConnectionChangeReceiver. */
    private void reconnect() throws Exception {
        ((AppState) app).setWasInternetOff(true);
        // The receiver is called with the connectivity action directly, after the offline flag is
        // set, and pump then lets the work it starts run before callers look for dialogs.
        new ConnectionChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.pump();
    }

    /**
     * Registers ann with password pw as entitled to the given journals, then signs in
     * synchronously and requires result code 0.
     */
    private void signIn(String... jids) {
        server.addEntitledUser("ann", "pw", jids);
        assertEquals(0, new AuthenticationController(app).authenticateAllUnauthenticatedJournals(0, null, "ann", "pw", null).getAuthenticationResult());
    }

    @Test
    public void reauthenticationOnResumeKeepsEntitledJournalAndEndsRefusedOne() throws Exception {
        server = AccountApp.start();
        server.addEntitledUser("ann", "pw", "ej");
        // Journals 1 and 2 each get a token that expired an hour ago, while the server entitles
        // ann to "ej" only.
        for (int journal = 1; journal <= 2; journal++) { // expired tokens of a former sign-in
            SuccessJournalToken t = new SuccessJournalToken();
            t.setToken("old");
            t.setTokenExpiration(at(-HOUR));
            app.getContentResolver().insert(AuthenticationDAO.CONTENT_URI, AuthenticationDAO.contentValuesToInsert(t, journal, 0, "ann", "pw", null, 0));
        }
        // A copy-on-write list, so the receiver can add results while the wait lambda reads them.
        List<Integer> results = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is recorded when the broadcast carries no result extra.
                results.add(intent.getIntExtra("authenticationResult", -1));
            }
        }, new IntentFilter(Utils.getIntentString(app, "AutomaticAuthenticationCheckReceiver")));
        SettingsActivity s = settings();
        // Showing settings starts the automatic check; the refused journal produces the
        // ended-authentication dialog.
        dialog(s, R.string.authentication_dialog_authentication_ended_title);
        // A broadcast carrying 0 marks the re-authentication that succeeded.
        assertTrue(AppHost.waitFor(() -> results.contains(0), 60000));
        AuthenticationController ac = new AuthenticationController(app);
        assertTrue(ac.isNormalAuthenticated(1));
        assertFalse(ac.isNormalAuthenticated(2));
        // The refused journal's row is deleted, not merely left unauthenticated.
        assertEquals(0, AppHost.count(AuthenticationDAO.CONTENT_URI, AuthenticationDAO.COL_JOURNAL_ID + " = 2"));
    }

    @Test
    public void institutionalIpAuthenticationIsSkippedDuringFreeAccessAndRefusedAfter() throws Exception {
        server = AccountApp.start();
        AuthenticationController ac = new AuthenticationController(app);
        // Free access is active and expires one day ahead.
        msp.savePreference(AppPreferences.OA_AUTHENTICATED, true);
        msp.savePreference(AppPreferences.OA_EXPIRATION, at(DAY));
        // run() is called on the test thread; while free access lasts no external IP is fetched,
        // so it stays null.
        new AutomaticInstitutionalAuthenticateTask(app, ac).run();
        assertNull(((AppState) app).getExternalIP());
        ac.deauthenticateOAAuthentication();
        new AutomaticInstitutionalAuthenticateTask(app, ac).run();
        // After free access ends the task looks up the IP, which the local server reports as
        // loopback, yet no journal is signed in.
        assertEquals("127.0.0.1", ((AppState) app).getExternalIP());
        assertFalse(ac.isNormalAuthenticatedInAtLeastOneJournal());
    }

    @Test
    public void freeAccessAndReminderDialogsFollowStoredExpiry() throws Exception {
        server = AccountApp.start();
        msp.savePreference(AppPreferences.OA_AUTHENTICATED, true);
        // An expiry one hour in the past yields the expired-access dialog, and its button clears
        // the free-access flag.
        msp.savePreference(AppPreferences.OA_EXPIRATION, at(-HOUR));
        SettingsActivity s = settings();
        dialog(s, R.string.expired_access_title).findViewById(R.id.dialog_btn).performClick();
        assertFalse(msp.isOAAuthenticated());
        msp.savePreference(AppPreferences.OA_AUTHENTICATED, true);
        // An expiry two days ahead yields the free-access dialog instead, and dismissing it keeps
        // access on.
        msp.savePreference(AppPreferences.OA_EXPIRATION, at(2 * DAY));
        reconnect();
        dialog(s, R.string.free_access_title).findViewById(R.id.dialog_btn).performClick();
        assertTrue(msp.isOAAuthenticated());

        // Once signed in to a journal, a reconnect shows no dialog at all.
        signIn("ej");
        reconnect();
        assertNull(s.getFragmentManager().findFragmentByTag("Dialog"));
        // Null selection updates every authentication row, setting each subscription to expire in
        // ten days, which brings up the reminder.
        ContentValues soon = new ContentValues();
        soon.put(AuthenticationDAO.COL_SUBSCRIPTION_EXPIRATION, at(10 * DAY));
        app.getContentResolver().update(AuthenticationDAO.CONTENT_URI, soon, null, null);
        reconnect();
        dialog(s, R.string.expired_subscription_reminder_title);
    }

    @Test
    public void signOutClearsOnlyChosenJournalAndForgotPasswordOpensBrowser() throws Exception {
        server = AccountApp.start();
        signIn("ej", "el");
        // Array element so the anonymous receiver can set it; any broadcast on the action sets it.
        boolean[] cleared = new boolean[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cleared[0] = true;
            }
        }, new IntentFilter(Utils.getIntentString(app, "DeathenticateReceiver")));
        AuthenticationController ac = new AuthenticationController(app);
        // Ends journal 1 only, identified by its id string and jid; journal 2 keeps its sign-in.
        ac.deauthenticateNormalAuthentication(Arrays.asList("1"), Arrays.asList("ej"));
        assertFalse(ac.isNormalAuthenticated(1));
        assertTrue(ac.isNormalAuthenticated(2));
        assertTrue(AppHost.waitFor(() -> cleared[0], 60000));

        SettingsActivity s = settings();
        s.authenticateFromStatusView();
        // The status view opens the sign-in dialog, the latest one Robolectric recorded.
        ShadowDialog.getLatestDialog().findViewById(R.id.authentication_forgot_password_button).performClick();
        Intent browser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The page address is the server base URL plus the forgot-password path and the stored
        // client ID.
        assertEquals(server.baseUrl() + "/web/forgot_password?customer=" + msp.getClientID(), browser.getDataString());
    }

    @Test
    public void debugEnvironmentSwitchResetsAppToSplash() throws Exception {
        // Starts a plain server rather than AccountApp.start, because its settings file is edited
        // before the app launches.
        server = AppHost.startServer();
        String config = new String(Files.readAllBytes(Paths.get("stubs/server/data/settings.json")), "UTF-8");
        // The replace needs the exact text with one space after the colon, otherwise debug stays
        // false and the 120000 ms wait fails.
        server.setData("settings.json", config.replace("\"debug\": false", "\"debug\": true"));
        HomeActivity home = AppHost.launchHome();
        assertTrue(AppHost.waitFor(msp::getDebugMode, 120000));
        String uid = msp.getDeviceUUID();
        SettingsActivity s = settings();
        // The staging switch is shown only once debug mode is on.
        View staging = s.findViewById(R.id.settings_button_environment_staging);
        assertEquals(View.VISIBLE, staging.getVisibility());
        staging.performClick();
        dialog(s, R.string.environment_change_title).findViewById(R.id.dialog_btn).performClick();
        // Confirming finishes settings with result 1010, a new device UUID and an empty journal
        // table.
        assertTrue(s.isFinishing());
        assertEquals(1010, shadowOf(s).getResultCode());
        assertNotEquals(uid, msp.getDeviceUUID());
        assertEquals(0, AppHost.count(JournalDAO.CONTENT_URI, null));
        // Robolectric does not deliver the result to HomeActivity, so it is handed over by hand.
        home.onActivityResult(0, 1010, null);
        Intent last = null;
        // Drains the queue of started activities, keeping the last one, which must be the splash
        // screen.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; ) last = i;
        assertEquals(SplashActivity.class.getName(), last.getComponent().getClassName());
    }
}
