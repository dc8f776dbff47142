package com.evrinia;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SplashActivity;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.IOUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.LocalServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What Android does for the app under Robolectric: starts the services it asks for, runs the main
 * looper while its background tasks work against the local server, and follows its activity intents.
 */
public final class AppHost {

    private static final Map<String, Service> SERVICES = new HashMap<>();

    private AppHost() {
    }

    /** Starts the local server on the port the app's environment arrays name, and gives the device free space and mounted external storage. */
    public static LocalServer startServer() throws Exception {
        // Clears services kept from an earlier test in this JVM.
        SERVICES.clear();
        // A new process: receivers of an earlier test's activities hear none of this test's broadcasts,
        // and no singleton keeps the earlier test's application (its files directory, its started services)
        for (Class<?> type : new Class<?>[]{LocalBroadcastManager.class, ServiceInteraction.class, IOUtils.class, WebServiceConsumerBO.class}) {
            // LocalBroadcastManager's singleton field is named mInstance and the app classes' is
            // named instance. A renamed field throws NoSuchFieldException here.
            Field instance = type.getDeclaredField(type == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The data directory reports 100000 blocks, 50000 free and 50000 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Must equal the port in the app's environment arrays, or the app's calls miss the server.
        LocalServer server = new LocalServer(8089);
        server.start();
        return server;
    }

    /**
     * Ends the test's process as Android would: the started services are destroyed and the app's background threads
     * finish, so none of them opens the next test's content provider on this test's application (and its database).
     */
    public static void endProcess() throws Exception {
        // Services are destroyed by calling onDestroy directly, not through a lifecycle
        // controller.
        for (Service service : SERVICES.values()) {
            service.onDestroy();
        }
        SERVICES.clear();
        // Waits up to 60 s for three polls in a row, about 150 ms, with no other thread in app
        // code. A busy poll resets the count, and a timeout ends the wait without failing.
        long end = System.currentTimeMillis() + 60000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            quiet = runsAppCode() ? 0 : quiet + 1;
            Thread.sleep(50);
        }
    }

    /** Whether a thread other than this one has the app's code on its stack. */
    private static boolean runsAppCode() {
        // Threads parked with no app frames on their stack, such as idle pool workers, count as
        // quiet.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.evrinia.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs the main looper and the started services until the condition holds or the time is up. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // With millis of zero or less the condition is never checked and false is returned.
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
            // Android's clock runs on while the app waits, so messages posted for later (a loader's throttled reload) come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return false;
    }

    public static void pump() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = SERVICES.get(name);
            if (service == null) {
                @SuppressWarnings("unchecked")
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                service = Robolectric.buildService(type, intent).create().get();
                SERVICES.put(name, service);
            }
            service.onStartCommand(intent, 0, SERVICES.size());
            // Idles after each start so work the service posts to the main looper runs before the
            // next intent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A first launch as the launcher starts it: the splash and its first sync, then the home screen and its article sync. */
    public static HomeActivity launchHome() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextActivity(splash, 120000)).setup().get();
        // The result is not checked, so this returns even if no article was stored in 120 s.
        waitFor(() -> count(ArticleDAO.CONTENT_URI, null) > 0, 120000);
        return home;
    }

    /** The rows the app's provider answers for the URI and selection. */
    public static int count(Uri uri, String selection) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, null, null)) {
            // A null cursor counts as zero rows.
            return c == null ? 0 : c.getCount();
        }
    }

    /** Waits for the activity to start another one, and returns the intent it used. */
    public static Intent nextActivity(final Activity from, long millis) throws Exception {
        final Intent[] next = new Intent[1];
        // The array lets the lambda hand the intent out. Reading it consumes it from the shadow's
        // queue, so a later call sees the next one.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Fixed 480 x 800 px layout, whatever the device configuration.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
