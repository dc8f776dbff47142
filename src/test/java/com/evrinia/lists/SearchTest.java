package com.evrinia.lists;

import android.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.fragments.SearchResultFragment;
import com.evrinia.fragments.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the search drawer, its highlighted results, "get more" from the server and the external search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private LocalServer server;

    @Before
    public void start() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    // One launch per class (the app keeps state in statics): the jobs run in sequence.
    @Test
    public void searchHighlightsGetsMoreAndOpensExternalSearch() throws Exception {
        HomeActivity home = Launch.home();
        shadowOf(home).clickMenuItem(R.id.action_search);
        ((TextView) home.findViewById(R.id.keywords_editText)).setText("Sleep");
        home.findViewById(R.id.button_search_drawer).performClick();
        assertTrue(AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchResultFragment, 60000));
        RecyclerView list = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.article_list_recycler_view);
        assertTrue(AppHost.waitFor(() -> titles(list).size() > 1, 60000));
        System.out.println("RESULTS " + titles(list) + " local " + Launch.count(ArticleDAO.CONTENT_URI, null));
        for (TextView title : titleViews(list)) {
            Spanned text = (Spanned) title.getText();
            BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
            assertTrue(text.toString(), spans.length > 0);
            assertEquals("sleep", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString().toLowerCase());
        }
        server.addArticle(ENTRY, "<p>sleep</p>", "<p>sleep</p>");
        tap(list, home.getString(R.string.get_more_article_button_text));
        for (int k = 0; k < 2; k++) { AppHost.waitFor(() -> false, 5000);
        System.out.println("DEBUG n=" + Launch.count(ArticleDAO.CONTENT_URI, null) + " new=" + Launch.count(ArticleDAO.CONTENT_URI, "_id = 1090") + " sync1=" + com.evrinia.sync.ServiceInteraction.getIsSyncingContent(1) + " meta1=" + com.evrinia.sync.ServiceInteraction.getIsPerformingMetadataTasks(1) + " del=" + com.evrinia.sync.DeleteTask.isRunning() + " " + titles(list)); }
        assertTrue(AppHost.waitFor(() -> titles(list).toString().contains("Sleep spindles in shift workers"), 60000));
        String external = home.getString(R.string.external_search) + " " + home.getString(R.string.domainName);
        tap(list, home.getString(R.string.get_more_article_button_text));
        assertTrue(AppHost.waitFor(() -> titleViews(list) != null && Launch.find(list, 0, external) != null, 60000));
        tap(list, external);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WebViewFragment);
        assertEquals(home.getString(R.string.searchUrl), shadowOf((android.webkit.WebView) home.findViewById(R.id.main_webview_fragment)).getLastLoadedUrl());
    }

    private static final String ENTRY = "<entry><id>urn:doi:10.5555/ej.1090</id><id>1090</id><title>Sleep spindles in shift workers</title>"
            + "<category term=\"ej\"/><dc:identifier>10.5555/ej.1090</dc:identifier>"
            + "<embargoDate>2024-01-10T00:00:00Z</embargoDate><updated>2024-01-10T00:00:00Z</updated>"
            + "<author><name>Ana Lopez</name><family_name>Lopez</family_name></author>"
            + "<abstract>/content/1090/abstract.html</abstract><fulltext>/content/1090/full.html</fulltext><has_fulltext>true</has_fulltext>"
            + "<issue_id>101</issue_id><order_num>9</order_num><number>9</number><public_access>true</public_access>"
            + "<article_type>Research Article</article_type></entry>";

    /** Taps the card showing this text as a user who scrolled to it does. */
    private static void tap(RecyclerView list, String text) throws Exception {
        titleViews(list);
        View view = Launch.find(list, 0, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppHost.pump();
    }

    private static List<TextView> titleViews(RecyclerView list) {
        List<TextView> views = new ArrayList<>();
        // Lays the whole list out at once, as a tall screen would show it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View title = list.getChildAt(i).findViewById(R.id.art_item_title);
            if (title != null) {
                views.add((TextView) title);
            }
        }
        return views;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (TextView view : titleViews(list)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }
}
