package com.evrinia.article;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;

import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.ArticleViewActivity.ArticleViewActivity;
import com.evrinia.activities.ArticleViewActivity.RelatedArticleViewActivity;
import com.evrinia.activities.ArticleViewActivity.SupplementalMaterialViewActivity;
import com.evrinia.activities.ArticleViewActivity.VideoActivity;
import com.evrinia.activities.ImageCarouselActivity.ImageCarouselActivity;
import com.evrinia.daos.ArticleContentsDAO;
import com.evrinia.utils.Utils;
import com.evrinia.view.SearchBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12–J17: an article opened from its card, against the local server. */
public class ReadArticleTest extends ServerTest {

    private static int rows(int aid) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ArticleContentsDAO.CONTENT_URI,
                null, "aId = ?", new String[]{String.valueOf(aid)}, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    /** J12: full text with the cached CSS/JS for public access, the abstract and sign-in for others; next article; index. */
    @Test
    public void fullTextOnlyWithPublicAccess() throws Exception {
        int id = ArticleHost.sync(1001);
        ArticleViewActivity activity = ArticleHost.open(id);
        String html = ArticleHost.html(activity);
        assertTrue(html, html.contains("<h2>Conclusion</h2>") && html.contains("articleBaseCSS.css") && html.contains("articleJS.js"));
        AppHost.waitFor(() -> ArticleHost.usage("10.5555/ej.1001", "article") > 0, 60000);
        assertEquals(1, ArticleHost.usage("10.5555/ej.1001", "article"));

        ArticleViewActivity.ArticleFragment f = ArticleHost.fragment(activity);
        WebView web = ArticleHost.webView(activity);
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///");
        StringBuilder index = new StringBuilder();
        Menu menu = ArticleViewActivity.mNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            for (int j = 0; menu.getItem(i).hasSubMenu() && j < menu.getItem(i).getSubMenu().size(); j++) {
                index.append(menu.getItem(i).getSubMenu().getItem(j).getTitle()).append('|');
            }
        }
        assertTrue(index.toString(), index.indexOf(activity.getString(R.string.article_detail_activity_article_index_pdf_download)) >= 0
                && index.indexOf("Sleep and the ageing brain: a review") >= 0);

        int before = f.mArticleIdViewed;
        f.onOptionsItemSelected(new RoboMenuItem(R.id.next_article));
        AppHost.waitFor(() -> f.mArticleIdViewed != before, 60000);
        assertNotEquals(before, f.mArticleIdViewed);

        // the full text of 1002 is on the device too, but it is not public and nobody is signed in
        assertTrue(AppHost.waitFor(() -> rows(1002) == 2, 60000));
        html = ArticleHost.html(ArticleHost.open(ArticleHost.idOf(1002)));
        assertTrue(html, html.contains("We review how sleep") && html.contains("APP_LOGIN") && !html.contains("Conclusion"));
    }

    /** J13–J16: search highlight and autocomplete; figure, video, reference and related-article callbacks, each counted. */
    @Test
    public void pageCallbacksOpenScreensAndAreCounted() throws Exception {
        ArticleViewActivity activity = ArticleHost.open(ArticleHost.sync(1001));
        SearchBarView bar = (SearchBarView) activity.findViewById(R.id.searchBarView);
        bar.getmSearchField().setText("recal");
        AppHost.pump();
        assertTrue(shadowOf(ArticleHost.webView(activity)).getLastLoadedUrl().startsWith("javascript:"));
        ListAdapter suggestions = bar.getmSearchField().getAdapter();
        assertTrue(suggestions != null && suggestions.getCount() > 0 && String.valueOf(suggestions.getItem(0)).startsWith("recal"));

        ArticleHost.js(activity, "clickOnImage", "[{\"fullUrl\":\"http://127.0.0.1:8089/img/fig-1001-1.png\",\"caption\":\"Figure 1\"},"
                + "{\"fullUrl\":\"http://127.0.0.1:8089/img/fig-1001-2.png\",\"caption\":\"Figure 2\"}]", 1);
        Intent carousel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCarouselActivity.class.getName(), carousel.getComponent().getClassName());
        assertEquals(2, ((Object[]) carousel.getSerializableExtra("carouselImageArrayExtra")).length);

        ArticleHost.js(activity, "startVideo", "http://127.0.0.1:8089/media/1001.mp4");
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ArticleHost.js(activity, "referenceTapped", "http://127.0.0.1:8089/ref");
        assertEquals(SupplementalMaterialViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ArticleHost.js(activity, "clickOnRelatedArticle", "10.5555/ej.1002");
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelatedArticleViewActivity.class.getName(), related.getComponent().getClassName());
        RelatedArticleViewActivity relatedScreen = Robolectric.buildActivity(RelatedArticleViewActivity.class, related).setup().get();
        // Its toolbar shows the related article's title, white on the journal's colour as the supplemental material screen
        Toolbar toolbar = (Toolbar) relatedScreen.findViewById(R.id.toolbar);
        assertEquals("Sleep and the ageing brain: a review", toolbar.getTitle().toString());
        assertEquals(Utils.getColorForJournal(relatedScreen, "primary", R.color.primary), ((ColorDrawable) toolbar.getBackground()).getColor());
        ViewGroup box = (ViewGroup) relatedScreen.findViewById(R.id.supplemental_material_content);
        WebView relatedPage = (WebView) box.getChildAt(box.getChildCount() - 1);
        assertTrue(shadowOf(relatedPage).getLastLoadDataWithBaseURL().data.contains("We review how sleep"));

        String doi = "10.5555/ej.1001";
        assertEquals("1 1 1", ArticleHost.usage(doi, "image") + " " + ArticleHost.usage(doi, "video") + " " + ArticleHost.usage(doi, "reference"));
    }

    /** J17: the PDF is offered for a public-access article only, saved under its URL's name and opened through the FileProvider. */
    @Test
    public void pdfOnlyWithPublicAccess() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int id = ArticleHost.sync(1001);
        ArticleViewActivity closed = ArticleHost.open(ArticleHost.idOf(1002));
        assertFalse(shadowOf(closed).getOptionsMenu().findItem(R.id.action_download).isVisible());
        ArticleViewActivity activity = ArticleHost.open(id);
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_download).isVisible());
        ArticleHost.fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        Intent[] view = new Intent[1];
        AppHost.waitFor(() -> (view[0] = shadowOf(activity).getNextStartedActivity()) != null, 60000);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        assertEquals(activity.getPackageName() + ".provider", view[0].getData().getAuthority());
        File pdf = new File(activity.getExternalFilesDir(null), "pdf/article.pdf");
        assertTrue(pdf.length() > 0 && view[0].getData().getPath().endsWith("/article.pdf"));
        AppHost.waitFor(() -> ArticleHost.usage("10.5555/ej.1001", "pdf") > 0, 60000);
        assertEquals(1, ArticleHost.usage("10.5555/ej.1001", "pdf"));
    }
}
