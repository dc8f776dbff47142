/*
 * Walks the whole search flow in one test because the app keeps state in statics. First it signs
 * in a reader entitled to journal ej and bookmarks two articles. It then searches for "Sleep" from
 * the drawer and checks that each result title highlights the word. It checks that removing a
 * bookmark asks once and, after "don't ask again", stops asking, with the icon following the
 * stored flag. Next, after adding a matching article to the stub server, "get more" fetches it and
 * offers the external search, which opens the configured search URL. Helpers lay the list out at
 * 8000 pixels tall so every row is attached, then find cards by the text they contain.
 */
package com.evrinia.lists;

import android.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.fragments.SearchResultFragment;
import com.evrinia.fragments.WebViewFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search drawer, its highlighted results, bookmark removal from them, "get more" from the server, the external search. */
public class SearchTest extends ServerTest {

    // One launch per class (the app keeps state in statics): the jobs run in sequence.
    @Test
    public void searchHighlightsAsksBeforeUnbookmarkingGetsMoreAndOpensExternalSearch() throws Exception {
        // The app must reach home and finish its first sync before a user and bookmarks are added.
        HomeActivity home = Launch.home();
        // Set-up: a reader signed in individually for journal ej, with two ej articles bookmarked.
        server.addEntitledUser("ann", "pw", "ej");
        // Signs the new server user in through the controller directly, without the login screen.
        new AuthenticationController(home).authenticateAllUnauthenticatedJournals(0, null, "ann", "pw", null);
        new BookmarkController(home).markAsBookmarked("1001", true, false);
        new BookmarkController(home).markAsBookmarked("1002", true, false);
        // Opens the search drawer from the menu. The keywords field and search button live there.
        shadowOf(home).clickMenuItem(R.id.action_search);
        ((TextView) home.findViewById(R.id.keywords_editText)).setText("Sleep");
        home.findViewById(R.id.button_search_drawer).performClick();
        // Results replace the container fragment only after the search runs, so the test polls for
        // the fragment type.
        assertTrue(AppHost.waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchResultFragment, 60000));
        RecyclerView list = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.article_list_recycler_view);
        assertTrue(AppHost.waitFor(() -> titleViews(list).size() > 1, 60000));
        // an article under two contents heads is found once
        assertEquals(shown(list), 2, shown(list).split("Why we should measure sleep at home").length);
        for (TextView title : titleViews(list)) {
            Spanned text = (Spanned) title.getText();
            // The highlight is a BackgroundColorSpan. The first span must cover exactly the
            // searched word, in any letter case.
            BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
            assertTrue(text.toString(), spans.length > 0);
            assertEquals("sleep", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString().toLowerCase());
        }
        // Removing a bookmark asks first; "don't ask again" spares the next removal the question.
        tap(card(list, "Sleep duration"), R.id.menu_bookmark);
        // The confirmation uses the platform FragmentManager, not the support one, under tag
        // "Dialog".
        DialogFragment ask = (DialogFragment) home.getFragmentManager().findFragmentByTag("Dialog");
        assertEquals(home.getString(R.string.remove_bookmark_title), ((TextView) ask.getDialog().findViewById(R.id.dialog_title)).getText().toString());
        ((CheckBox) ask.getDialog().findViewById(R.id.dialog_checkbox)).setChecked(true);
        // Ticks "don't ask again" and then confirms, so the next removal skips the dialog.
        ask.getDialog().findViewById(R.id.dialog_btn).performClick();
        // Runs pending work so the removal reaches the provider before the count.
        AppHost.pump();
        // Article 1001 is no longer flagged.
        assertEquals(0, AppHost.count(ArticleDAO.CONTENT_URI, "_id = 1001 AND bookmarked = 1"));
        // The list is rebuilt after the removal, so the test waits for its rows again.
        assertTrue(AppHost.waitFor(() -> titleViews(list).size() > 1, 60000));
        // No dialog handling follows this tap. The count of 0 shows the removal went through
        // without asking.
        tap(card(list, "Sleep and the ageing"), R.id.menu_bookmark);
        assertEquals(0, AppHost.count(ArticleDAO.CONTENT_URI, "bookmarked = 1"));
        // The card's icon follows the stored state through the next two taps
        tap(card(list, "Sleep and the ageing"), R.id.menu_bookmark);
        // The same button re-marks the article, and the filled icon matches the stored flag.
        assertEquals(1, AppHost.count(ArticleDAO.CONTENT_URI, "bookmarked = 1"));
        assertEquals(R.drawable.ic_bookmark_black_24dp, icon(card(list, "Sleep and the ageing")));
        tap(card(list, "Sleep and the ageing"), R.id.menu_bookmark);
        assertEquals(0, AppHost.count(ArticleDAO.CONTENT_URI, "bookmarked = 1"));
        assertEquals(R.drawable.ic_bookmark_outline_black_24dp, icon(card(list, "Sleep and the ageing")));
        // A new server article whose body and abstract contain the search word, for "get more" to
        // find.
        server.addArticle(ENTRY, "<p>sleep</p>", "<p>sleep</p>");
        // Id 0 taps the whole card whose texts contain the button's label.
        tap(card(list, home.getString(R.string.get_more_article_button_text)), 0);
        assertTrue(AppHost.waitFor(() -> shown(list).contains("Sleep spindles in shift workers"), 60000));
        String external = home.getString(R.string.external_search) + " " + home.getString(R.string.domainName);
        // A second "get more" tap is what brings the external search card into the list.
        tap(card(list, home.getString(R.string.get_more_article_button_text)), 0);
        assertTrue(AppHost.waitFor(() -> shown(list).contains(external), 60000));
        tap(card(list, external), 0);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof WebViewFragment);
        // The external card opens a WebView fragment on the search URL from resources.
        assertEquals(home.getString(R.string.searchUrl), shadowOf((android.webkit.WebView) home.findViewById(R.id.main_webview_fragment)).getLastLoadedUrl());
    }

    /**
     * An ej entry for issue 101 with id 1090, a title containing "Sleep", and one contents head.
     */
    private static final String ENTRY = "<entry><id>urn:doi:10.5555/ej.1090</id><id>1090</id><title>Sleep spindles in shift workers</title>"
            + "<category term=\"ej\"/><dc:identifier>10.5555/ej.1090</dc:identifier>"
            + "<embargoDate>2024-01-10T00:00:00Z</embargoDate><updated>2024-01-10T00:00:00Z</updated>"
            + "<link rel=\"alternate\" href=\"/content/1090/full.html\"/><link rel=\"shortlink\" href=\"/content/1090/abstract.html\"/>"
            + "<author><name>Ana Lopez</name><family_name>Lopez</family_name></author>"
            + "<abstract>/content/1090/abstract.html</abstract><fulltext>/content/1090/full.html</fulltext><has_fulltext>true</has_fulltext>"
            + "<issue_id>101</issue_id><order_num>9</order_num><number>9</number><public_access>true</public_access>"
            + "<article_type>Research Article</article_type><has_video>false</has_video><has_audio>false</has_audio><has_cme>false</has_cme>"
            + "<toc_heads><toc_head><id>1</id><name>Original Research</name><plural_name>Original Research</plural_name><order_num>1</order_num></toc_head></toc_heads><historic_ids/></entry>";

    /** The card of the whole list (laid out as a tall screen shows it) whose texts contain this one. */
    private static View card(RecyclerView list, String text) {
        // Called for its side effect: laying out the whole list so every card is an attached
        // child.
        titleViews(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test with the missing text when no card contains it.
        throw new AssertionError(text);
    }

    /**
     * All texts of the laid-out list, joined as described for texts.
     */
    private static String shown(RecyclerView list) {
        titleViews(list);
        return texts(list);
    }

    /**
     * Collects text depth-first, with each TextView's text followed by "|". A card with texts "A"
     * and "B" gives "A|B|".
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Taps the card (id 0) or its view with this id, as a user who scrolled to it does, and looks a moment. */
    private static void tap(View card, int id) throws Exception {
        (id == 0 ? card : card.findViewById(id)).performClick();
        // The condition never holds, so the call only lets the full 1500 ms pass for the tap's
        // work to finish.
        AppHost.waitFor(() -> false, 1500);
    }

    /**
     * The resource id the bookmark button's drawable was created from.
     */
    private static int icon(View card) {
        return shadowOf(((ImageButton) card.findViewById(R.id.menu_bookmark)).getDrawable()).getCreatedFromResId();
    }

    private static List<TextView> titleViews(RecyclerView list) {
        List<TextView> views = new ArrayList<>();
        // Lays the whole list out at once, as a tall screen would show it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        // A height of 8000 leaves room for every row, so none is recycled out of view.
        list.layout(0, 0, 480, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that contain an art_item_title view are collected. Other rows are skipped.
            View title = list.getChildAt(i).findViewById(R.id.art_item_title);
            if (title != null) {
                views.add((TextView) title);
            }
        }
        return views;
    }
}
