/*
 * Exercises the home screen's search form with an empty search, a keyword search and author
 * searches. Each one is started with searchAction and read back from the result fragment's list.
 * The search helper fills both text fields, runs the search and polls until the result list has
 * more than one item or shows its no-result text. It then collects the visible texts in the list.
 * The home field must be set by the test before the helper runs.
 */
package com.evrinia.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.fragments.SearchResultFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SearchControllerTest extends ServerTest {

    /**
     * Set by the test method before search runs; the helper finds the form fields and fragments
     * through it.
     */
    private HomeActivity home;

    /**
     * A search without terms is refused with a dialog; keywords find the local article they name; a
     * name searched as author finds that author's articles, and a keyword searched as author does not.
     */
    @Test
    public void searchNeedsTermsAndAuthorDiffersFromKeywords() throws Exception {
        home = ContentApp.home();
        home.searchAction();
        AppHost.pump();
        // An empty search leaves a dialog tagged "Dialog" and adds no result fragment anywhere in
        // the fragment tree.
        assertNotNull(home.getFragmentManager().findFragmentByTag("Dialog"));
        assertNull(ContentApp.fragment(home.getSupportFragmentManager().getFragments(), SearchResultFragment.class));
        List<String> found = search("anaemia", "");
        assertTrue(found.toString(), found.contains("Anaemia screening in primary care"));
        assertFalse(found.toString(), found.contains("Iron levels and fatigue in young athletes"));
        List<String> byAuthor = search("", "Novak");
        assertTrue(byAuthor.toString(), byAuthor.contains("Iron levels and fatigue in young athletes"));
        assertTrue(byAuthor.toString(), byAuthor.contains("Daily walking and blood pressure: a cohort study"));
        assertFalse(byAuthor.toString(), byAuthor.contains("Anaemia screening in primary care"));
        // The same word that found the article as a keyword must not find it when given as the
        // author.
        assertFalse(search("", "anaemia").contains("Anaemia screening in primary care"));
    }

    private List<String> search(String keywords, String author) throws Exception {
        ((TextView) home.findViewById(R.id.keywords_editText)).setText(keywords);
        ((TextView) home.findViewById(R.id.author_editText)).setText(author);
        home.searchAction();
        // Runs the transaction that searchAction started now, so the polling below can find the
        // result fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        // The wait is not asserted; on timeout the texts are still read from whatever result list
        // exists.
        AppHost.waitFor(() -> {
            SearchResultFragment f = ContentApp.fragment(home.getSupportFragmentManager().getFragments(), SearchResultFragment.class);
            View v = f == null ? null : f.getView();
            RecyclerView list = v == null ? null : (RecyclerView) v.findViewById(R.id.article_list_recycler_view);
            return list != null && list.getAdapter() != null
                    && (list.getAdapter().getItemCount() > 1 || v.findViewById(R.id.no_result_found_text).getVisibility() == View.VISIBLE);
        }, 60000);
        AppHost.pump();
        SearchResultFragment f = ContentApp.fragment(home.getSupportFragmentManager().getFragments(), SearchResultFragment.class);
        // Gathers the text of every visible TextView under the list, depth first, through
        // ContentApp.texts.
        return ContentApp.texts(f.getView().findViewById(R.id.article_list_recycler_view));
    }
}
