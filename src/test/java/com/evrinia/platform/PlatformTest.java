/*
 * Two tests against the local server. The first takes the network away and brings it back with
 * home showing, checking the offline ad banner and three broadcasts. It then serves an optional
 * and a required app version and checks the update dialog, the required-upgrade flag, the refused
 * article sync and the Refresh toast. The second starts the push listener with message extras and
 * follows the notification's tap intent into home, expecting one StopTasks broadcast.
 */
package com.evrinia.platform;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.PhoneDialogs.InformationDialogs;
import com.evrinia.appState.AppPreferences;
import com.evrinia.app_configurator.UniversalAlertManager;
import com.evrinia.communication.ConnectionChangeReceiver;
import com.evrinia.communication.GCMListener;
import com.evrinia.sync.AppVersionTask;
import com.evrinia.controllers.GetArticlesController;
import com.evrinia.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlatformTest extends ServerTest {

    /**
     * A format template whose %s is the app_type. The relative update_url follows a quote and
     * starts with /web/, so the local server rewrites it to its own base URL.
     */
    private static final String APP = "[ { \"os\": \"android\", \"app_version\": \"9.0\", \"app_type\": \"%s\", \"message\": \"m\", \"update_url\": \"/web/index.html\" } ]";

    /** The connection goes and comes back with home showing (offline ad, then the update checks); a newer app version gives the update dialog; a required one blocks the sync and Refresh says why. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void versionCheckAndReconnect() throws Exception {
        HomeActivity home = AppHost.launchHome();
        Application app = RuntimeEnvironment.getApplication();
        // The condition is never true, so this only pumps for 2 s, giving launch-time dialogs time
        // to appear.
        AppHost.waitFor(() -> false, 2000);
        // Removes the launch dialog tagged "Dialog", so the later lookup of that tag can only find
        // the update dialog.
        home.getFragmentManager().beginTransaction().remove(home.getFragmentManager().findFragmentByTag("Dialog")).commitNow();
        List<String> sent = new ArrayList<>();
        android.content.IntentFilter filter = new android.content.IntentFilter();
        // Records the three actions by name, so the receiver below counts each of them.
        for (String action : new String[]{"CallAppVersionTask", "CallFeedSites", "AuthenticationCheckReceiver"}) {
            filter.addAction(Utils.getIntentString(app, action));
        }
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getAction());
            }
        }, filter);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same connection can be restored after the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The receiver is called directly with the connectivity action after each change to the
        // shadow's network.
        new ConnectionChangeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppHost.pump();
        assertEquals(View.VISIBLE, home.findViewById(R.id.advertisement_banner_offline_inner).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        new ConnectionChangeReceiver().onReceive(app, new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        AppHost.pump();
        // sent holds every matching broadcast since registration, so the offline step counts too.
        // Exactly three are expected in all.
        assertEquals(3, sent.size());
        // Optional: the update dialog is expected, but the required-upgrade flag must stay false.
        server.setData("app_details.json", String.format(APP, "Optional"));
        new AppVersionTask(home).execute();
        assertTrue("update dialog", AppHost.waitFor(() -> home.getFragmentManager().findFragmentByTag("Dialog") != null
                && !AppVersionTask.isRunning(), 20000));
        assertFalse(new AppPreferences(app).isRequiredUpgrade());
        // Required: the flag must turn true, after which article refresh is refused and Refresh
        // shows a toast explaining why.
        server.setData("app_details.json", String.format(APP, "Required"));
        new AppVersionTask(home).execute();
        AppHost.waitFor(() -> new AppPreferences(app).isRequiredUpgrade(), 60000);
        assertTrue(new AppPreferences(app).isRequiredUpgrade());
        assertFalse("sync blocked", new GetArticlesController(home).refreshArticles());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_menu));
        assertEquals("An update of the app is needed before refreshing", ShadowToast.getTextOfLatestToast());
    }

    /** A push posts a notification whose tap opens home with a full sync. */
    @Test
    public void pushNotificationOpensHome() throws Exception {
        // Launches home once, so the first sync has run, then finishes it before the push arrives.
        AppHost.launchHome().finish();
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent().putExtra("badge", "1").putExtra("vol", "12").putExtra("issue", "3")
                .putExtra("journal_name", "J").putExtra("url", server.baseUrl() + "/img/none.png");
        GCMListener listener = Robolectric.buildService(GCMListener.class, push).create().get();
        listener.onStartCommand(push, 0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the test waits up to 60 s for its id to
        // appear.
        AppHost.waitFor(() -> shadowOf(nm).getNotification(GCMListener.NOTIFICATION_ID) != null, 60000);
        Notification n = shadowOf(nm).getNotification(GCMListener.NOTIFICATION_ID);
        assertNotNull(n);
        // The intent saved in the content PendingIntent is what a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        List<String> actions = new ArrayList<>();
        android.support.v4.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new android.content.IntentFilter(Utils.getIntentString(app, "StopTasks")));
        // Opening home with the tap intent must send one StopTasks broadcast, the sign of a full
        // sync.
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        assertEquals("full sync", 1, actions.size());
    }
}
