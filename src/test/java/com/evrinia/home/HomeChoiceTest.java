package com.evrinia.home;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.adapters.recyclerAdapters.AllArticlesRecyclerAdapter;
import com.evrinia.adapters.recyclerAdapters.ArticleRecyclerAdapter;
import com.evrinia.adapters.recyclerAdapters.MainNavDrawerAdapter;
import com.evrinia.appState.AppPreferences;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.ArticleTocRelationDAO;
import com.evrinia.daos.JournalDAO;
import com.evrinia.fragments.WebViewFragment;
import com.evrinia.sync.ServiceInteraction;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The drawer category and LinkedIn item, the journal spinner, "get more" on All Articles; rule: issue 0 means no issue; each journal stored once. */
public class HomeChoiceTest extends ServerTest {

    /** The list with this adapter, shown or not (the drawer's is closed). */
    private static RecyclerView any(View v, Class<?> adapter) {
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = any(((ViewGroup) v).getChildAt(i), adapter);
            if (r != null) return r;
        }
        return null;
    }

    /** Lays the whole list out in a tall window and taps the row showing the text. */
    private static void tapRow(HomeActivity home, RecyclerView r, String text) throws Exception {
        tall(r);
        for (int i = 0; i < r.getChildCount(); i++) {
            if (HomeTest.texts(r.getChildAt(i)).contains(text)) {
                r.getChildAt(i).performClick();
                HomeTest.settle(home);
                return;
            }
        }
        fail("no row " + text + " in\n" + HomeTest.cards(r));
    }

    /** The texts of all the list's cards, laid out in a tall window. */
    private static String tall(RecyclerView r) {
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 480, 8000);
        return HomeTest.cards(r);
    }

    /** One launch (the app keeps state in statics): the jobs run in sequence on it. */
    @Test
    public void drawerCategoryJournalChoiceAndLoadMore() throws Exception {
        server.setData("settings.json", new String(Files.readAllBytes(Paths.get("stubs/server/data/settings.json")), "UTF-8").replace("index.html\", \"SectionType\": \"Main\" },",
                "index.html\", \"SectionType\": \"Main\" }, { \"Title\": \"LinkedIn\", \"ItemType\": \"12\", \"Icon\": \"ic_web\", \"URL\": \"https://www.linkedin.com/company/journalapp\", \"SectionType\": \"Main\" },"));
        HomeActivity home = HomeTest.home(10);
        assertEquals(2, HomeTest.count(JournalDAO.CONTENT_URI, "jid IN ('ej','el')"));
        // Issue 0 in the server's data: listed in All Articles, in no issue; an article under two contents heads once
        String all = tall(HomeTest.list(home, AllArticlesRecyclerAdapter.class));
        assertTrue(all, all.contains("Daily walking and blood pressure") && all.split("Why we should measure sleep at home").length == 2);
        assertEquals(1, HomeTest.count(ArticleDAO.CONTENT_URI, "title LIKE 'Daily walking%' AND rIssue = 0"));

        // "Load more articles" brings an older article from the server into the list
        String xml = new String(Files.readAllBytes(Paths.get("stubs/server/data/articles.xml")), "UTF-8");
        server.addArticle(xml.substring(xml.indexOf("<entry>"), xml.indexOf("</entry>") + 8).replace("1001", "1902")
                .replace("2024-01-15", "2012-01-15").replace("<title>Sleep", "<title>Old sleep"), "<p>Older.</p>", null);
        tapRow(home, HomeTest.list(home, AllArticlesRecyclerAdapter.class), home.getString(R.string.get_more_article_button_text));
        assertTrue("no older article", AppHost.waitFor(() -> tall(HomeTest.list(home, AllArticlesRecyclerAdapter.class)).contains("Old sleep duration"), 60000));

        // A drawer category lists that category's articles
        RecyclerView drawer = any(home.getWindow().getDecorView(), MainNavDrawerAdapter.class);
        tapRow(home, drawer, "Original Research");
        ViewPager pager = (ViewPager) home.findViewById(R.id.article_viewpager);
        assertEquals("Original Research", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
        String shown = tall(any(page.getView(), ArticleRecyclerAdapter.class));
        assertTrue(shown, shown.contains("Iron levels and fatigue") && shown.contains("Daily walking") && !shown.contains("Anaemia screening"));

        // With the LinkedIn app installed, its item tries the app's sign-in, which fails, and falls back to the item's own page
        ComponentName linkedIn = new ComponentName("com.linkedin.android", "com.linkedin.android.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(linkedIn);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(linkedIn, launcher);
        tapRow(home, drawer, "LinkedIn");
        Fragment web = home.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(web), web instanceof WebViewFragment && web.getArguments().getString("URL").contains("linkedin.com/company/journalapp"));

        // Back home, the toolbar spinner's Letters reloads All Articles with that journal's articles only
        tapRow(home, drawer, "Home");
        Spinner spinner = (Spinner) home.findViewById(R.id.toolbar_spinner);
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(2);
        HomeTest.settle(home);
        assertEquals("Evrinia Letters", HomeTest.texts(spinner.getSelectedView()).split("\\|")[0]);
        assertTrue(AppHost.waitFor(() -> !tall(HomeTest.list(home, AllArticlesRecyclerAdapter.class)).contains("Sleep"), 60000));
        shown = tall(HomeTest.list(home, AllArticlesRecyclerAdapter.class));
        assertTrue(shown, shown.contains("Correction of dosage tables") && shown.contains("Altitude and sleep"));
        // with one journal chosen, no card shows a journal label
        RecyclerView letters = HomeTest.list(home, AllArticlesRecyclerAdapter.class);
        for (int i = 0; i < letters.getChildCount(); i++) {
            View label = letters.getChildAt(i).findViewById(R.id.art_item_journal);
            assertTrue(HomeTest.texts(letters.getChildAt(i)), label == null || label.getVisibility() != View.VISIBLE);
        }

        // Once retention has deleted every article, the drawer's categories reload empty and it lists its menu alone
        new AppPreferences(home).savePreference("retention_period", 30);
        ServiceInteraction.getInstance(home).createPostSyncTasks(false, true, 0, false);
        assertTrue(AppHost.waitFor(() -> HomeTest.count(ArticleDAO.CONTENT_URI, null) == 0, 120000));
        home.getContentResolver().notifyChange(ArticleTocRelationDAO.CONTENT_URI, null);
        HomeTest.settle(home);
        String menu = tall(drawer);
        assertTrue(menu, menu.contains("Home") && !menu.contains("Evrinia Journal") && !menu.contains("Letters"));
    }
}
