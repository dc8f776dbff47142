/*
 * Launches the app from its splash screen against the stub server and checks the first fill of the
 * database. It also checks the splash when the server is down or the device is full, the home
 * pager's tabs, an issue's contents list, and a contents tab added by a refresh. The static
 * helpers are also used by other tests in the package. home runs the splash-to-home launch, settle
 * waits and lays the window out at phone size, and count queries a content URI. list, texts and
 * cards find shown recycler lists and flatten their rows into bar-separated text.
 */
package com.evrinia.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SplashActivity;
import com.evrinia.adapters.recyclerAdapters.ArticleRecyclerAdapter;
import com.evrinia.adapters.recyclerAdapters.IssuesRecyclerAdapter;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.IssueDAO;
import com.evrinia.daos.JournalDAO;
import com.evrinia.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First launch (server up and down), home tabs from the configuration, issues, an issue's contents. */
public class HomeTest extends ServerTest {

    /** Runs the splash's first sync and opens the home screen it asks for, once its articles are stored. */
    static HomeActivity home(int articles) throws Exception {
        // A launcher intent aimed at the splash, matching a launch from the app icon.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Waits up to 60 seconds for the splash to start its next activity, and home is then built
        // from that exact intent.
        Intent next = AppHost.nextActivity(splash, 60000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // Returns only once at least the requested number of articles is stored; a timeout fails
        // the assertion.
        assertTrue(AppHost.waitFor(() -> count(ArticleDAO.CONTENT_URI, null) >= articles, 60000));
        settle(home);
        return home;
    }

    static void settle(Activity a) throws Exception {
        // A condition that never holds makes this a plain wait of about 1.5 seconds before the
        // window is laid out.
        AppHost.waitFor(() -> false, 1500);
        View root = a.getWindow().getDecorView();
        // Lays the whole window out at 480 by 800 so recycler views have rows laid out for the
        // helpers to read.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        AppHost.pump();
    }

    static int count(Uri uri, String where) {
        // try-with-resources closes the cursor and skips null; a null cursor counts as zero rows.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, where, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    static List<RecyclerView> lists(View v, Class<?> adapter, List<RecyclerView> out) {
        // Only lists that are shown are collected, in depth-first order, so lists inside hidden
        // views are skipped.
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter()) && v.isShown()) out.add((RecyclerView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), adapter, out);
        return out;
    }

    static RecyclerView list(Activity a, Class<?> adapter) {
        List<RecyclerView> l = lists(a.getWindow().getDecorView(), adapter, new ArrayList<>());
        // Fails instead of returning null when no shown list has this adapter; otherwise the first
        // in tree order is used.
        assertFalse("no shown list of " + adapter.getSimpleName(), l.isEmpty());
        return l.get(0);
    }

    static String texts(View v) {
        // Each TextView's text is followed by a bar, giving strings like "a|b|", so matching
        // "Volume 12, Issue 1|" requires the whole text of one view.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The texts of all the list's cards, laid out in a tall window. */
    private static String tall(RecyclerView r) {
        // A height of 8000 lets far more rows be laid out than the 800 used by settle, so the
        // returned text covers cards below the first screen.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 8000);
        return cards(r);
    }

    static String cards(RecyclerView r) {
        StringBuilder s = new StringBuilder();
        // One line per laid-out row, in child order.
        for (int i = 0; i < r.getChildCount(); i++) s.append(texts(r.getChildAt(i))).append('\n');
        return s.toString();
    }

    @Test
    public void firstLaunchFillsDatabaseAndOpensHome() throws Exception {
        // home(10) waits for at least ten articles; the check below then requires exactly ten.
        home(10);
        assertTrue(count(JournalDAO.CONTENT_URI, "jid='ej'") > 0 && count(JournalDAO.CONTENT_URI, "jid='el'") > 0);
        assertTrue(count(IssueDAO.CONTENT_URI, null) >= 3);
        assertEquals(10, count(ArticleDAO.CONTENT_URI, null));
    }

    @Test
    public void serverDownShowsErrorDialog() throws Exception {
        // With the server stopped before the splash starts, its first sync fails.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> splash.getFragmentManager().findFragmentByTag("Dialog") != null, 60000));
        // While the error dialog is up, the splash has started no other activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(texts(((android.app.DialogFragment) splash.getFragmentManager().findFragmentByTag("Dialog")).getDialog()
                .getWindow().getDecorView()).contains(splash.getString(R.string.errorInsertData)));
    }

    /** Back on the splash while registering, then the first fill finds the device full: the closing splash shows no exit dialog. */
    @Test
    public void closingSplashLeavesQuietlyWhenDeviceIsFull() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reports the data directory as 100000 blocks with only 10 free and available, so the
        // first fill finds the device full.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 10, 10);
        // Back is pressed before the fill's result broadcast arrives, so the splash is already
        // closing when it comes.
        splash.onBackPressed();
        boolean[] initData = {false};
        // The receiver only records that the InitDataTask broadcast was sent; the assertions after
        // it check the splash's state.
        LocalBroadcastManager.getInstance(splash).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                initData[0] = true;
            }
        }, new IntentFilter(Utils.getIntentString(splash, "InitDataTask")));
        assertTrue(AppHost.waitFor(() -> initData[0], 60000));
        assertTrue(splash.isFinishing());
        assertNull(splash.getFragmentManager().findFragmentByTag("Dialog"));
    }

    @Test
    public void homeTabsIssuesAndIssueContents() throws Exception {
        HomeActivity home = home(10);
        // Tab titles come from the served configuration, in pager order.
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals("All Articles", pager.getAdapter().getPageTitle(0));
        assertEquals("Issues", pager.getAdapter().getPageTitle(1));
        assertEquals("Blog", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(1);
        settle(home);
        RecyclerView issues = list(home, IssuesRecyclerAdapter.class);
        // Polls until the tall-laid-out issues list shows this exact issue text.
        assertTrue(AppHost.waitFor(() -> tall(issues).contains("Volume 12, Issue 1|"), 60000));
        // Clicks every row whose text includes the issue title with its trailing bar.
        for (int i = 0; i < issues.getChildCount(); i++) {
            if (texts(issues.getChildAt(i)).contains("Volume 12, Issue 1|")) issues.getChildAt(i).performClick();
        }
        settle(home);
        RecyclerView articles = list(home, ArticleRecyclerAdapter.class);
        // Splitting on a title that occurs twice, not at the end, yields three parts, so length 3
        // means exactly two listings.
        String shown = tall(articles);
        // an article under two contents heads is listed under each
        assertTrue(shown, shown.contains("Sleep duration") && !shown.contains("Iron levels and fatigue in young athletes")
                && shown.split("Why we should measure sleep at home").length == 3);
        // A portrait phone gets the portrait margins beside the contents
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) ((View) articles.getParent()).getLayoutParams();
        // The margin sits on the list's parent; the dimension is cast to int for comparison with
        // the pixel margin.
        assertEquals((int) home.getResources().getDimension(R.dimen.article_issues_portait_margin), margins.leftMargin);
    }

    /** The open issue's contents, shown while a refresh brings it an article under a new contents head, gains that head's tab. */
    @Test
    public void openIssueGainsAContentsHead() throws Exception {
        HomeActivity home = home(10);
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1);
        settle(home);
        // Opens the first issue row shown.
        list(home, IssuesRecyclerAdapter.class).getChildAt(0).performClick();
        settle(home);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.article_viewpager);
        // Tab count before the refresh; afterwards the new head's tab must be at this index.
        int shown = tabs.getAdapter().getCount();
        // Written with underscores for the article entry; the copy made with replace uses hyphens
        // for the server's contents-head list.
        String head = "<id>6</id><name>Case Report</name><plural_name>Case Reports</plural_name><order_num>6</order_num>";
        server.setData("tocs-ej.xml", new String(Files.readAllBytes(Paths.get("stubs/server/data/tocs-ej.xml")), "UTF-8")
                .replace("</toc-heads>", "<toc-head>" + head.replace('_', '-') + "</toc-head></toc-heads>"));
        // One day before now as an ISO instant, with fractional seconds stripped so the text ends
        // in whole seconds; used for both embargo and update dates.
        String d = Instant.now().minusSeconds(86400).toString().replaceAll("\\.\\d+", "");
        server.addArticle("<entry><id>urn:doi:10.5555/ej.3101</id><id>3101</id><title>Iron in a marathon runner</title><category term=\"ej\"/>"
                + "<dc:identifier>10.5555/ej.3101</dc:identifier><embargoDate>" + d + "</embargoDate><updated>" + d + "</updated>"
                + "<link rel=\"alternate\" href=\"/content/3101/full.html\"/><link rel=\"shortlink\" href=\"/content/3101/abstract.html\"/>"
                + "<abstract>/content/3101/abstract.html</abstract><fulltext>/content/3101/full.html</fulltext><has_fulltext>true</has_fulltext>"
                + "<issue_id>102</issue_id><public_access>true</public_access><article_type>Research Article</article_type>"
                + "<toc_heads><toc_head>" + head + "</toc_head></toc_heads><historic_ids/></entry>", "<p>Abstract</p>", "<p>Full</p>");
        // The refresh fetches the changed contents-head list and the added article from the stub
        // server.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_menu));
        assertTrue(AppHost.waitFor(() -> tabs.getAdapter().getCount() > shown, 60000));
        // Moves to the first tab that did not exist before the refresh.
        tabs.setCurrentItem(shown);
        settle(home);
        assertEquals("Case Report", tabs.getAdapter().getPageTitle(shown));
    }
}
