/*
 * Robolectric tests that run without the local server. One drives UniversalAlertManager through
 * four date and version windows and counts its broadcasts. The other opens the information dialog
 * screen with each Dialog Type and compares the action bar title.
 */
package com.evrinia.platform;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.PhoneDialogs.InformationDialogs;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.app_configurator.UniversalAlertManager;
import com.evrinia.communication.ConnectionChangeReceiver;
import com.evrinia.communication.GCMListener;
import com.evrinia.sync.AppVersionTask;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    /** Rule: the alert is asked for only inside its dates and version range. */
    @Test
    public void universalAlertWindow() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous receiver can change the count.
        int[] shown = {0};
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                shown[0]++;
            }
        }, new android.content.IntentFilter(Utils.getIntentString(app, "UniversalAlertReceiver")));
        UniversalAlertManager alert = UniversalAlertManager.getInstance();
        // The alert is set as not showing, enabled and wanted, so only the version range and dates
        // decide each case below.
        alert.setAlreadyShowingAlert(false);
        alert.setEnabled(true);
        alert.setShouldShowAlert(true);
        long now = System.currentTimeMillis();
        // Each row holds min version, max version, start offset and end offset in days from now.
        // Row 0 spans both, row 1 starts at 2.6 and row 2 ends at 2.4, and row 3 ran from two days
        // ago to yesterday. The expected {1, 0, 0, 0} therefore holds only for a compared version
        // above 2.4 and below 2.6.
        String[][] cases = {{"1.0", "3.0", "-1", "1"}, {"2.6", "3.0", "-1", "1"}, {"1.0", "2.4", "-1", "1"}, {"1.0", "3.0", "-2", "-1"}};
        int[] expected = {1, 0, 0, 0};
        for (int i = 0; i < cases.length; i++) {
            // The counter is reset per case, so each assertion sees only that case's broadcasts.
            shown[0] = 0;
            alert.setMinVersion(cases[i][0]);
            alert.setMaxVersion(cases[i][1]);
            // A day is 86,400,000 ms, so "-1" gives a start 24 hours before now and "1" an end 24
            // hours after it.
            alert.setStartDate(new Date(now + Long.parseLong(cases[i][2]) * 86400000L));
            alert.setEndDate(new Date(now + Long.parseLong(cases[i][3]) * 86400000L));
            alert.showUniversalAlertIfNeeded(app);
            // Runs the main looper so a queued local broadcast reaches the receiver before
            // counting.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals("case " + i, expected[i], shown[0]);
        }
    }

    /** The phone dialog screen shows about, help or disclaimer by its "Dialog Type". */
    @Test
    public void informationDialogs() {
        // Indexed by type - 1: type 1 is about, 2 is help and 3 is disclaimer.
        int[] titles = {R.string.about_title, R.string.help_title, R.string.disclaimer_title};
        for (int type = 1; type <= 3; type++) {
            AppCompatActivity dialog = Robolectric.buildActivity(InformationDialogs.class,
                    new Intent(RuntimeEnvironment.getApplication(), InformationDialogs.class).putExtra("Dialog Type", type)).setup().get();
            // Both sides go through the same HTML conversion, so markup in the string resources
            // does not break the comparison.
            assertEquals(Utils.fromHtml(dialog.getString(titles[type - 1])).toString(), dialog.getSupportActionBar().getTitle().toString());
        }
    }
}
