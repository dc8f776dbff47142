package com.evrinia.account;

import android.app.Application;

import com.evrinia.AppHost;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.JournalController;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import server.LocalServer;

import static org.junit.Assert.assertTrue;

/** Starts the local server and fills journals and issues as the splash's first fill does (FillInitialDataTask). */
final class AccountApp {
    /**
     * Milliseconds.
     */
    static final long HOUR = 3600000L, DAY = 24 * HOUR;

    private AccountApp() {
    }

    static LocalServer start() throws Exception {
        LocalServer server = AppHost.startServer();
        new AppPreferences(app()).getDeviceUUID(); // made at the splash, before any web call
        JournalController jc = new JournalController(app());
        // Fails here if the journal list cannot be cached, before issue data is fetched.
        assertTrue(jc.cacheJournalList());
        jc.cacheJournalIssueData(true);
        return server;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A server date-time (UTC) the given time from now. */
    static String at(long fromNow) {
        // Formats in UTC. For example, at(-HOUR) gives the UTC time one hour back, to the second.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + fromNow));
    }
}
