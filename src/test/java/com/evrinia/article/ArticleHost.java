package com.evrinia.article;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.evrinia.AppHost;
import com.evrinia.activities.ArticleViewActivity.ArticleViewActivity;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.controllers.ArticleController;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.ArticleUsageDAO;

import static org.robolectric.Shadows.shadowOf;

/** Brings the app through its first sync and opens an article as the article cards do. */
final class ArticleHost {

    private ArticleHost() {
    }

    /** The database id of the article whose server id is aid, once its contents are downloaded. */
    static int sync(int aid) throws Exception {
        AppHost.launchHome();
        int[] id = {0};
        // Waits until the row exists and its contents are downloaded. The wait is not checked, so
        // on time-out this returns the last id read, 0 if the row never appeared.
        AppHost.waitFor(() -> (id[0] = idOf(aid)) > 0
                && new ArticleController(RuntimeEnvironment.getApplication()).isArticleContentsDownloaded(id[0]), 120000);
        return id[0];
    }

    static int idOf(int aid) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ArticleDAO.CONTENT_URI,
                new String[]{ArticleDAO.COL_ID}, ArticleDAO.COL_AID + " = ?", new String[]{String.valueOf(aid)}, null)) {
            // 0 when there is no cursor or no row with that server id.
            return c != null && c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Opens the article with the extras AllArticlesRecyclerAdapter gives, and waits for its page. */
    static ArticleViewActivity open(int id) throws Exception {
        ArticleViewActivity activity = Robolectric.buildActivity(ArticleViewActivity.class, intent(id)).setup().get();
        // Not checked either. On time-out the activity comes back without a page and html is null.
        AppHost.waitFor(() -> html(activity) != null, 60000);
        return activity;
    }

    static Intent intent(int id) {
        return new Intent(RuntimeEnvironment.getApplication(), ArticleViewActivity.class)
                .putExtra("_id", String.valueOf(id)).putExtra("sortType", 1).putExtra("rIssue", -1)
                .putExtra("tocId", -1).putExtra("extraInformation", Integer.valueOf(-1)).putExtra("title", "");
    }

    static WebView webView(ArticleViewActivity activity) {
        return fragment(activity).mCurrentWebview;
    }

    static ArticleViewActivity.ArticleFragment fragment(ArticleViewActivity activity) {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ArticleViewActivity.ArticleFragment) {
                return (ArticleViewActivity.ArticleFragment) f;
            }
        }
        // null until the article fragment is attached.
        return null;
    }

    static String html(ArticleViewActivity activity) {
        WebView web = webView(activity);
        // The last data passed to loadDataWithBaseURL, or null while nothing is loaded.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Calls the page's JavaScript interface "multimedia" as the page script does. */
    static void js(ArticleViewActivity activity, String method, Object... args) throws Exception {
        Object bridge = shadowOf(webView(activity)).getJavascriptInterface("multimedia");
        // Every declared method with this name and argument count is invoked, so two such
        // overloads would both run.
        for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        AppHost.pump();
    }

    /** Taps the page's link whose tag holds the mark: runs the window.multimedia call its onclick names, as the page does. */
    static void tap(ArticleViewActivity activity, String mark) throws Exception {
        String html = html(activity);
        int at = html.indexOf(mark);
        // The tag runs from the last '<' before the mark to the first '>' after it.
        String tag = html.substring(html.lastIndexOf('<', at), html.indexOf('>', at) + 1);
        // Takes the method name and at most one argument, optionally in double quotes and ending
        // at a '"' or ')'. For example, onclick='window.multimedia.foo("x")' calls foo("x"), and
        // an empty argument calls foo().
        Matcher call = Pattern.compile("onclick='window\\.multimedia\\.(\\w+)\\(\"?([^\")]*)\"?\\)").matcher(tag);
        if (!call.find()) {
            throw new AssertionError("the link calls nothing: " + tag);
        }
        js(activity, call.group(1), call.group(2).isEmpty() ? new Object[0] : new Object[]{call.group(2)});
    }

    /** The usage counted for the article DOI and material, summed over events and statuses. */
    static int usage(String doi, String material) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ArticleUsageDAO.CONTENT_URI,
                null, "articleDOI = ? AND materialCode = ?", new String[]{doi, material}, null)) {
            int n = 0;
            // Sums the count column over all matching rows; 0 when there are none.
            for (boolean row = c != null && c.moveToFirst(); row; row = c.moveToNext()) {
                n += c.getInt(c.getColumnIndexOrThrow(ArticleUsageDAO.COL_COUNT));
            }
            return n;
        }
    }
}
