/*
 * Drives the Blog tab, the feed reader, the web section and a social link on the home screen
 * against stub server data. Before each test, the served blog feed is rewritten, and one test also
 * rewrites the settings, to set up the order and the URL being checked. The feed tests click list
 * rows, start the reader from the intent the home activity recorded, and inspect the WebView
 * shadows. The web test fills the shadow's history, then drives the web menu through back,
 * forward, reload, browser and share. Finally it registers a launcher activity for the social
 * app's package so that the same drawer item opens the app instead.
 */
package com.evrinia.lists;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.FeedReadingViewActivity;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.constants.Constants;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.fragments.FeedTabFragment;
import com.evrinia.view.RealViewSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home Blog tab (Atom), the feed reader, the web section's menu and social links. */
public class FeedScreensTest extends ServerTest {

    /**
     * The two blog entry titles in the order the feed file lists them.
     */
    private static final String FIRST = "Reading a forest plot", SECOND = "Why we publish ahead of print";

    /**
     * Runs before each test. setData replaces what the stub server returns for that path. read
     * loads the original file from the stubs/server/data directory.
     */
    @Before
    public void start() throws Exception {
        // The first entry becomes the older one, so XML order and date order differ
        server.setData("feeds/blog.atom", read("feeds/blog.atom").replaceFirst("<published>2024-02-20", "<published>2023-02-20"));
    }

    /** The Blog tab (SortByXML 1) keeps the feed file's order, not the date order; the reader shows the
     *  tapped entry, swipes to the next and shares that one; an RSS entry of a feed that asks for DOI links opens its DOI link in the browser. */
    @Test
    public void blogTabAndFeedReader() throws Exception {
        HomeActivity home = Launch.home();
        RecyclerView blog = blog(home);
        assertEquals(FIRST, title(blog, 0));
        assertEquals(SECOND, title(blog, 1));
        // The first row is the first entry in file order.
        blog.getChildAt(0).performClick();
        // Builds the reader from the intent the home activity recorded, so the extras the row
        // click set are what the reader sees.
        FeedReadingViewActivity reader = Robolectric.buildActivity(FeedReadingViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The first child of the art_info_html container is the WebView whose HTML is checked.
        WebView web = (WebView) ((ViewGroup) reader.findViewById(R.id.art_info_html)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Each line is one study"));
        // After the swipe, the same WebView is expected to hold the second entry's HTML and the
        // toolbar its title.
        reader.swipeWebView(true);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Accepted articles appear online"));
        assertEquals(SECOND, ((Toolbar) reader.findViewById(R.id.toolbar)).getTitle().toString());
        shadowOf(reader).clickMenuItem(R.id.web_action_share_feed);
        // The share dialog is added by tag "Dialog" and may arrive after the click, so the test
        // polls. The next lines then fail if it never appears.
        AppHost.waitFor(() -> reader.getSupportFragmentManager().findFragmentByTag("Dialog") != null, 60000);
        Fragment share = reader.getSupportFragmentManager().findFragmentByTag("Dialog");
        assertTrue(share instanceof ShareDialogFragment);
        assertEquals(SECOND, share.getArguments().getString("title"));
        // The shared link is the web page URL ending with this fragment, not the reader's own
        // content.
        assertTrue(share.getArguments().getString("url").endsWith("/web/index.html#b1"));

        Launch.tap(home, 0, "News");
        RecyclerView news = (RecyclerView) home.findViewById(R.id.feedsRecyclerView);
        // Both the adapter count and the laid-out child count must exceed 1, because getChildAt(1)
        // needs a drawn second row.
        AppHost.waitFor(() -> news.getAdapter().getItemCount() > 1 && news.getChildCount() > 1, 60000);
        news.getChildAt(1).performClick();
        FeedReadingViewActivity rss = Robolectric.buildActivity(FeedReadingViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // News asks for DOI links: the entry with a DOI shows and opens its DOI link
        RealViewSwitcher pages = (RealViewSwitcher) rss.findViewById(R.id.art_info_html);
        // getCurrentScreen picks the switcher page now shown. Its WebView must have loaded the DOI
        // prefix followed by the entry's DOI.
        assertEquals(Constants.DOI_PREFIX_URL + "10.5555/ej.1001", shadowOf((WebView) pages.getChildAt(pages.getCurrentScreen())).getLastLoadedUrl());
        shadowOf(rss).clickMenuItem(R.id.web_action_open_in_the_browser_feed);
        // Open in the browser sends ACTION_VIEW with that same DOI link.
        Intent view = shadowOf(rss).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Constants.DOI_PREFIX_URL + "10.5555/ej.1001", view.getDataString());
    }

    /** A social web item opens its page while the app is missing, and the page menu goes back, forward,
     *  reloads, opens the browser and shares; once the app is installed the item opens the app. */
    @Test
    public void webSectionAndSocialApp() throws Exception {
        // The profile URL that the rewritten settings give the Website item.
        String twitter = "https://twitter.com/journalapp";
        // A newer configuration, so it replaces one an earlier launch in this JVM left
        server.setData("settings.json", read("settings.json").replace("\"URL\": \"/web/index.html\"", "\"URL\": \"" + twitter + "\"")
                .replace("2024-03-01T00:00:00", "2024-03-02T00:00:00"));
        // Launching after the settings change makes the home screen read the rewritten Website
        // URL.
        HomeActivity home = Launch.home();
        Launch.tap(home, 0, "Website");
        WebView web = (WebView) home.findViewById(R.id.main_webview_fragment);
        ShadowWebView page = shadowOf(web);
        assertEquals(twitter, page.getLastLoadedUrl());
        String second = twitter + "/media";
        // Two history entries give back and forward somewhere to go. Back lands on the first and
        // forward on the second.
        page.pushEntryToHistory(twitter);
        page.pushEntryToHistory(second);
        shadowOf(home).clickMenuItem(R.id.web_action_back);
        assertEquals(twitter, web.getUrl());
        shadowOf(home).clickMenuItem(R.id.web_action_forward);
        assertEquals(second, web.getUrl());
        shadowOf(home).clickMenuItem(R.id.web_action_refresh);
        // Refresh reloads the page once and does not load a new URL.
        assertEquals(1, page.getReloadInvocations());
        shadowOf(home).clickMenuItem(R.id.web_action_open_in_the_browser);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The browser is sent the current history entry, which is the second page after forward.
        assertEquals(second, view.getDataString());
        shadowOf(home).clickMenuItem(R.id.web_action_share);
        AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("Dialog") != null, 60000);
        // Share passes the current URL in the dialog arguments.
        assertEquals(second, home.getSupportFragmentManager().findFragmentByTag("Dialog").getArguments().getString("url"));

        ComponentName app = new ComponentName("com.twitter.android", "com.twitter.android.StartActivity");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers an activity for the social app's package with a MAIN/LAUNCHER filter. The
        // package manager then reports the app as installed and launchable.
        pm.addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(app, launcher);
        // Leaving for Home and tapping Website again makes the drawer item check for the app
        // afresh.
        Launch.tap(home, 0, "Home");
        Launch.tap(home, 0, "Website");
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // With the app present, the item sends this app URI instead of loading the page.
        assertEquals("twitter://user?screen_name=journalapp", open.getDataString());
    }

    // The Blog tab's list, once it shows the feed's two entries
    private static RecyclerView blog(HomeActivity home) throws Exception {
        // Looks through the child fragments of the container fragment and keeps the last
        // FeedTabFragment found. If there is none, tab stays null and the view lookup below throws
        // NullPointerException.
        FeedTabFragment tab = null;
        for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments()) {
            tab = f instanceof FeedTabFragment ? (FeedTabFragment) f : tab;
        }
        RecyclerView list = (RecyclerView) tab.getView().findViewById(R.id.feedsRecyclerView);
        // Selects tab index 2 so the Blog tab's list is filled.
        HomeActivity.tabLayout.getTabAt(2).select();
        // Each poll lays the window out again before counting. Without this, the rows stay
        // unattached and the count stays 0 until layout.
        assertTrue(AppHost.waitFor(() -> {
            layout(home);
            return list.getChildCount() == 2;
        }, 60000));
        return list;
    }

    /**
     * Forces a measure and layout at 480 by 800 so RecyclerView attaches its rows.
     */
    private static void layout(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /**
     * Reads the title TextView of the child at this index. The index counts attached rows, which
     * matches list positions only while the list is scrolled to its top.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.art_item_title)).getText().toString();
    }

    /**
     * The path is relative to the test's working directory, and the bytes are decoded as UTF-8.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), "UTF-8");
    }
}
