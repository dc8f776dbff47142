/*
 * Launches home against the local server with a changed settings file and checks what the first
 * configuration sync produced: three home tabs, seven drawer rows, the alert dialog, an ad view, a
 * Flurry launch log, a filled full-text table and the cached page CSS and JS. It then serves a
 * settings body with an empty tab menu and reruns the configurator, expecting one interstitial
 * broadcast and the tabs left as they were. Finally a back press must open the exit dialog.
 */
package com.evrinia.platform;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.app_configurator.AdsManager;
import com.evrinia.appState.AppPreferences;
import com.evrinia.daos.HomeTabsSettingsDAO;
import com.evrinia.daos.NavigationDrawerSettingsDAO;
import com.evrinia.sync.AppConfiguratorTask;
import com.evrinia.utils.Utils;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ConfigurationTest extends ServerTest {

    /**
     * The server's configuration builds tabs, drawer, ads and the alert; only a
     * newer one replaces it; the screens' events reach the analytics stand-ins.
     */
    @Test
    public void configurationAdsAlertAndHousekeeping() throws Exception {
        // String.replace changes every match, so each show_on list in the bundled settings gains
        // "launch" as its first value; the test then expects the alert dialog tagged debugDialog
        // once home is up.
        server.setData("settings.json", new String(Files.readAllBytes(Paths.get("stubs/server/data/settings.json")))
                .replace("\"show_on\": [", "\"show_on\": [\"launch\", "));
        HomeActivity home = AppHost.launchHome();
        Application app = RuntimeEnvironment.getApplication();
        // Tabs are stored and the alert is shown asynchronously, so both are awaited together for
        // up to 60 s. The result of waitFor is not checked here, so a timeout shows up as the
        // assertions below failing.
        AppHost.waitFor(() -> AppHost.count(HomeTabsSettingsDAO.CONTENT_URI, null) == 3
                && home.getFragmentManager().findFragmentByTag("debugDialog") != null, 60000);
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabs)).getTabCount());
        assertEquals(7, AppHost.count(NavigationDrawerSettingsDAO.CONTENT_URI, null));
        assertNotNull("universal alert", home.getFragmentManager().findFragmentByTag("debugDialog"));
        // find searches the whole decor view tree, so the ad view counts wherever the layout
        // places it.
        assertTrue(AdsManager.isEnableAds() && find(home.getWindow().getDecorView(), AdView.class));
        assertTrue(ShadowLog.getLogsForTag("Flurry").stream().anyMatch(log -> log.msg.contains("app launched")));
        // housekeeping of the first sync: full-text index and cached CSS/JS
        assertTrue(AppHost.count(Uri.parse("content://" + Utils.getProviderAuthority() + "/article_fts"), null) > 0);
        assertTrue(new File(app.getFilesDir(), "default_articleBaseCSS.css").length() > 0 && new File(app.getFilesDir(), "default_articleJS.js").exists());

        // A one-element array lets the anonymous receiver change the count from inside its body,
        // which a captured local int would not allow.
        int[] interstitials = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                interstitials[0]++;
            }
        }, new IntentFilter(Utils.getIntentString(app, "InterstitialAdReceived")));
        // The first-run flag is cleared before the second configurator run, which is expected to
        // yield exactly one interstitial broadcast.
        new AppPreferences(app).setFlagFirstRun(false);
        // This body has an empty tab menu. The tab count is still 3 afterwards, which shows it did
        // not replace the stored configuration.
        server.setData("settings.json", "{\"timestamp\": \"2023-01-01T00:00:00\", \"home_tabs\": {\"menu\": []}}");
        new AppConfiguratorTask(home, true).execute();
        // The wait ends once the task has finished and at least one interstitial has arrived. The
        // next line then requires exactly one, so a duplicate broadcast fails the test.
        AppHost.waitFor(() -> !AppConfiguratorTask.isRunning() && interstitials[0] > 0, 60000);
        assertEquals(1, interstitials[0]);
        assertEquals(3, AppHost.count(HomeTabsSettingsDAO.CONTENT_URI, null));

        // pump runs the queued work, so the exit dialog tagged "Dialog" is attached before it is
        // looked up.
        home.onBackPressed();
        AppHost.pump();
        assertNotNull("exit dialog", home.getFragmentManager().findFragmentByTag("Dialog"));
    }

    /**
     * Depth-first search for a view of the given type. The loop condition doubles as the ViewGroup
     * check, so a leaf view ends after testing itself. For example, decor view → content frame →
     * AdView returns true at the third level and stops the search.
     */
    private static boolean find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), type)) {
                return true;
            }
        }
        return false;
    }
}
