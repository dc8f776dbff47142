/*
 * Robolectric tests that sync articles from the local stub server through ArticleHost and open
 * them in ArticleViewActivity. They check what the reader renders and which screens its page
 * callbacks and menu items start. rows, index, titles and downloadPdf are shared helpers: they
 * count stored content rows, collect the drawer's index entries, join titles for messages, and tap
 * Download. Syncing, usage counting and file saving finish asynchronously, so each test polls with
 * AppHost.waitFor (up to 60 seconds) before asserting exact values. The font size chosen in
 * SettingsActivity carries over to every article opened later in the same test.
 */
package com.evrinia.article;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.evrinia.AppHost;
import com.evrinia.ServerTest;
import com.evrinia.R;
import com.evrinia.activities.ArticleViewActivity.ArticleViewActivity;
import com.evrinia.activities.ArticleViewActivity.RelatedArticleViewActivity;
import com.evrinia.activities.ArticleViewActivity.SupplementalMaterialViewActivity;
import com.evrinia.activities.ArticleViewActivity.VideoActivity;
import com.evrinia.activities.ImageCarouselActivity.ImageCarouselActivity;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.daos.ArticleContentsDAO;
import com.evrinia.daos.GraphicalContentDAO;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.utils.Utils;
import com.evrinia.view.SearchBarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article opened from its card, against the local server. */
public class ReadArticleTest extends ServerTest {

    /**
     * Counts the ArticleContentsDAO rows whose aId equals the given article id. Tests poll until
     * this reaches 2 before opening an article whose contents arrive after the initial sync.
     */
    private static int rows(int aid) {
        // The try-with-resources closes the cursor even when getCount throws.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ArticleContentsDAO.CONTENT_URI,
                null, "aId = ?", new String[]{String.valueOf(aid)}, null)) {
            // A null cursor is treated as no rows rather than failing.
            return c == null ? 0 : c.getCount();
        }
    }

    /** The entries of the article's index, once its page has loaded. */
    private static List<MenuItem> index(ArticleViewActivity activity) {
        // Returns the index entries only after the page-finished callback has run on this
        // activity's WebView.
        WebView web = ArticleHost.webView(activity);
        // Robolectric's WebView does not load pages or fire callbacks, so the client's
        // onPageFinished is invoked by hand. The test expects the index to be built in response to
        // this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///");
        List<MenuItem> index = new ArrayList<>();
        // The navigation view is read as a static member of the activity class, not through the
        // activity argument.
        Menu menu = ArticleViewActivity.mNavigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Only top-level items with a submenu contribute, and only their sub-items are
            // collected. The headers themselves are skipped.
            for (int j = 0; menu.getItem(i).hasSubMenu() && j < menu.getItem(i).getSubMenu().size(); j++) {
                index.add(menu.getItem(i).getSubMenu().getItem(j));
            }
        }
        // The list is empty if no menu item has a submenu.
        return index;
    }

    /** Full text with the cached CSS/JS and the chosen Large text for public access, the abstract and sign-in for others; next article; index. */
    @Test
    public void fullTextOnlyWithPublicAccess() throws Exception {
        // 1002 has a rights link as its only extra before sign-in
        server.setData("articles.xml", new String(Files.readAllBytes(Paths.get("stubs/server/data/articles.xml")), "UTF-8")
                .replace("<pdf>/content/1002/1002.pdf</pdf>", "<pdf>/content/1002/1002.pdf</pdf><rights_link_url>/web/rights.html</rights_link_url>"));
        // sync returns the local id that ArticleHost.open expects, not the server's article
        // number.
        int id = ArticleHost.sync(1001);
        // The font size is set through the real settings screen so the article page must pick it
        // up from stored preferences.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((View) settings.findViewById(R.id.setting_font_size_value).getParent()).performClick();
        // The click on the row's parent shows a popup; the latest popup is that one.
        PopupMenu sizes = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow popup does not dispatch taps, so its click listener is called directly with
        // the Large item.
        shadowOf(sizes).getOnMenuItemClickListener().onMenuItemClick(sizes.getMenu().findItem(R.id.font_size_large));
        ArticleViewActivity activity = ArticleHost.open(id);
        String html = ArticleHost.html(activity);
        // Public access yields the full body, including Conclusion, together with the cached
        // stylesheet and script references. The body carries the chosen size class.
        assertTrue(html, html.contains("<h2>Conclusion</h2>") && html.contains("articleBaseCSS.css") && html.contains("articleJS.js")
                && html.contains("<body class=\"font_large\">"));
        // The usage record is written asynchronously. After waiting for it, exactly 1 is required,
        // so a second record for the same view would fail.
        AppHost.waitFor(() -> ArticleHost.usage("10.5555/ej.1001", "article") > 0, 60000);
        assertEquals(1, ArticleHost.usage("10.5555/ej.1001", "article"));

        // The fragment is kept so its mArticleIdViewed can be watched after switching articles.
        ArticleViewActivity.ArticleFragment f = ArticleHost.fragment(activity);
        // The 1001 index must include the PDF download entry and the title "Sleep and the ageing
        // brain: a review".
        String index = titles(index(activity));
        assertTrue(index, index.contains(activity.getString(R.string.article_detail_activity_article_index_pdf_download))
                && index.contains("Sleep and the ageing brain: a review"));

        // The id is copied into a final local so the lambda can compare against it.
        int before = f.mArticleIdViewed;
        // Next article replaces the article within the same fragment, so the test waits until the
        // viewed id changes.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.next_article));
        AppHost.waitFor(() -> f.mArticleIdViewed != before, 60000);
        assertNotEquals(before, f.mArticleIdViewed);

        // the full text of 1002 is on the device too, but it is not public and nobody is signed in
        assertTrue(AppHost.waitFor(() -> rows(1002) == 2, 60000));
        // 1002 is opened only after its two content rows exist.
        ArticleViewActivity closed = ArticleHost.open(ArticleHost.idOf(1002));
        html = ArticleHost.html(closed);
        // Without access or sign-in, the page shows the abstract text and an APP_LOGIN marker but
        // no Conclusion. The Large class still applies.
        assertTrue(html, html.contains("We review how sleep") && html.contains("APP_LOGIN") && !html.contains("Conclusion")
                && html.contains("<body class=\"font_large\">"));
        // Tapping the APP_LOGIN element must start SettingsActivity with the "authentication from
        // article" extra set to true.
        ArticleHost.tap(closed, "APP_LOGIN");
        Intent signIn = shadowOf(closed).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(signIn.getBooleanExtra("authentication from article", false));

        // the rights link alone gets its index entry, and the entry opens it
        String permission = activity.getString(R.string.article_detail_activity_article_index_get_permission);
        // index fires onPageFinished on the closed article's WebView, so the entries belong to
        // 1002.
        List<MenuItem> entries = index(closed);
        assertTrue(titles(entries), titles(entries).contains(permission));
        for (MenuItem entry : entries) {
            // getTitle returns a CharSequence, so contentEquals compares text rather than object
            // identity.
            if (permission.contentEquals(entry.getTitle())) {
                // Flags of 0 run the entry's normal action, as a tap in the drawer would.
                ArticleViewActivity.mNavigationView.getMenu().performIdentifierAction(entry.getItemId(), 0);
            }
        }
        // The rights entry is expected to start the supplemental material screen.
        Intent rights = shadowOf(closed).getNextStartedActivity();
        assertEquals(SupplementalMaterialViewActivity.class.getName(), rights.getComponent().getClassName());
        // The relative rights path from the feed is resolved against the stub server's base URL.
        assertEquals("http://127.0.0.1:8089/web/rights.html", rights.getStringExtra(SupplementalMaterialViewActivity.ID_SUPPLEMENTAL_URL));
    }

    /**
     * Joins titles with a trailing '|' after each one, for example "A|B|". The result serves both
     * contains checks and assertion messages.
     */
    private static String titles(List<MenuItem> entries) {
        StringBuilder titles = new StringBuilder();
        for (MenuItem entry : entries) {
            titles.append(entry.getTitle()).append('|');
        }
        return titles.toString();
    }

    /** Search highlight and autocomplete; figure (its images stored at cache level 2, faded in the gallery unless chosen, shared and saved from the carousel), video, reference and related-article callbacks, each counted. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageCallbacksOpenScreensAndAreCounted() throws Exception {
        // The image check later needs downloaded figures.
        int id = ArticleHost.sync(1001);
        // The wait lasts until at least one graphical content row of this article has a localPath.
        assertTrue(AppHost.waitFor(() -> AppHost.count(GraphicalContentDAO.CONTENT_URI_FETCH_BY_ARTICLES_ID, "rArticle = " + id + " AND localPath IS NOT NULL") > 0, 60000));
        ArticleViewActivity activity = ArticleHost.open(id);
        SearchBarView bar = (SearchBarView) activity.findViewById(R.id.searchBarView);
        // Typing "recal" is expected to send a javascript: URL to the page for highlighting and to
        // fill the autocomplete adapter.
        bar.getmSearchField().setText("recal");
        // Runs pending tasks so the text watcher's work completes before the asserts.
        AppHost.pump();
        assertTrue(shadowOf(ArticleHost.webView(activity)).getLastLoadedUrl().startsWith("javascript:"));
        ListAdapter suggestions = bar.getmSearchField().getAdapter();
        assertTrue(suggestions != null && suggestions.getCount() > 0 && String.valueOf(suggestions.getItem(0)).startsWith("recal"));
        // the page runs the scripts the app bundles, which define what it calls: highlight, counts, section jump by '#id'
        // (the sync caches them in a task of its own, which may finish after the article's contents)
        for (String js : new String[]{"default_articleJS.js", "default_libraryJS.js"}) {
            // Each bundled script is read from the app's assets folder and compared with the copy
            // stored in the files directory.
            String bundled = new String(Files.readAllBytes(Paths.get("src/main/assets", js)));
            File stored = new File(activity.getFilesDir(), js);
            // The copy may appear after the article, so the wait lasts until it exists with
            // identical content.
            assertTrue(js, AppHost.waitFor(() -> stored.exists() && bundled.equals(new String(Files.readAllBytes(stored.toPath()))), 60000));
        }
        // The first '}' after scrollToAnchor must come after a '#', so the jump builds a '#id'
        // selector.
        assertTrue(Pattern.compile("function scrollToAnchor[^}]*#").matcher(new String(Files.readAllBytes(Paths.get("src/main/assets/default_libraryJS.js")))).find());

        // Index 1 selects the second of the two figures in the JSON list.
        ArticleHost.js(activity, "clickOnImage", "[{\"thumbnailUrl\":\"http://127.0.0.1:8089/img/fig-1001-1.png\",\"fullUrl\":\"http://127.0.0.1:8089/img/fig-1001-1.png\",\"caption\":\"Figure 1\"},"
                + "{\"thumbnailUrl\":\"http://127.0.0.1:8089/img/fig-1001-2.png\",\"fullUrl\":\"http://127.0.0.1:8089/img/fig-1001-2.png\",\"caption\":\"Figure 2\"}]", 1);
        Intent carousel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCarouselActivity.class.getName(), carousel.getComponent().getClassName());
        // Both images reach the carousel as a serializable array, not only the tapped one.
        assertEquals(2, ((Object[]) carousel.getSerializableExtra("carouselImageArrayExtra")).length);
        // turning the screen keeps the article the figures belong to
        ImageCarouselActivity images = Robolectric.buildActivity(ImageCarouselActivity.class, carousel).setup().recreate().get();
        // After recreation, the carousel still reports the article 1001 as viewed.
        assertEquals(1001, images.mArticleIdViewed);
        // the gallery's thumbnail that is not chosen shows faded: its loaded image draws at alpha 200
        RecyclerView gallery = (RecyclerView) images.findViewById(R.id.image_gallery_recycler);
        // Without measure and layout, the RecyclerView creates no children and getChildAt(0) would
        // return null.
        gallery.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        gallery.layout(0, 0, 480, 800);
        // Child 0 is the first figure, which is not chosen since index 1 was passed, so it must
        // draw faded.
        ImageView tile = (ImageView) gallery.getChildAt(0).findViewById(R.id.image_view);
        // the loaded image: installed at once from the memory cache, or as the top layer of a cross-fade
        Drawable[] thumbnail = new Drawable[1];
        // The drawable is stored through a one-element array because lambdas cannot assign locals.
        // Layer 1 of a TransitionDrawable is the incoming image.
        assertTrue(AppHost.waitFor(() -> (thumbnail[0] = tile.getDrawable() instanceof TransitionDrawable
                ? ((TransitionDrawable) tile.getDrawable()).getDrawable(1) : tile.getDrawable()) instanceof GlideDrawable, 60000));
        // With native graphics mode, drawing onto a 1×1 ARGB bitmap yields a real pixel whose
        // alpha can be read back.
        Bitmap shown = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        thumbnail[0].setBounds(0, 0, 1, 1);
        thumbnail[0].draw(new Canvas(shown));
        // The alpha is 200 of 255.
        assertEquals(200, Color.alpha(shown.getPixel(0, 0)));
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        AppHost.pump();
        // The share dialog is found by its fragment tag once pump has shown it.
        ListView options = (ListView) ((ShareDialogFragment) images.getSupportFragmentManager().findFragmentByTag("Dialog")).getDialog().findViewById(R.id.option_list);
        for (int i = 0; i < options.getCount(); i++) {
            // The option is chosen by adapter item id rather than by position, so reordering the
            // list does not matter.
            if (options.getAdapter().getItemId(i) == ShareDialogFragment.SHARE_IMAGE_BY_EMAIL) options.performItemClick(null, i, -1);
        }
        Intent[] mail = new Intent[1];
        AppHost.waitFor(() -> (mail[0] = shadowOf(images).getNextStartedActivity()) != null, 60000);
        // The started intent wraps the send intent in EXTRA_INTENT; its EXTRA_STREAM is the shared
        // image file.
        Uri image = ((Intent) mail[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(String.valueOf(image), new File(image.getPath()).length() > 0);
        // Storage permissions are granted first so the download path can save without a permission
        // request.
        shadowOf(images.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        images.onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        // Success is observed only through the saved-image toast.
        assertTrue(AppHost.waitFor(() -> images.getString(R.string.image_saved_message).equals(ShadowToast.getTextOfLatestToast()), 60000));

        // Each page callback is called through the JS bridge and must start its own screen.
        ArticleHost.js(activity, "startVideo", "http://127.0.0.1:8089/media/1001.mp4");
        assertEquals(VideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ArticleHost.js(activity, "referenceTapped", "http://127.0.0.1:8089/ref");
        assertEquals(SupplementalMaterialViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // the in-text related-article link opens that article in the app
        assertFalse(ArticleHost.html(activity).contains("href=\"10.5555/"));
        // The link is expected to start RelatedArticleViewActivity with the article, rather than
        // leave the raw DOI href in the page.
        ArticleHost.tap(activity, "related-article");
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelatedArticleViewActivity.class.getName(), related.getComponent().getClassName());
        RelatedArticleViewActivity relatedScreen = Robolectric.buildActivity(RelatedArticleViewActivity.class, related).setup().get();
        // Its toolbar shows the related article's title, white on the journal's colour as the supplemental material screen
        Toolbar toolbar = (Toolbar) relatedScreen.findViewById(R.id.toolbar);
        assertEquals("Sleep and the ageing brain: a review", toolbar.getTitle().toString());
        // The toolbar background must match the journal's primary colour resolved by Utils, with
        // R.color.primary as the default.
        assertEquals(Utils.getColorForJournal(relatedScreen, "primary", R.color.primary), ((ColorDrawable) toolbar.getBackground()).getColor());
        ViewGroup box = (ViewGroup) relatedScreen.findViewById(R.id.supplemental_material_content);
        // The related page's WebView is taken to be the last child of the content box.
        WebView relatedPage = (WebView) box.getChildAt(box.getChildCount() - 1);
        assertTrue(shadowOf(relatedPage).getLastLoadDataWithBaseURL().data.contains("We review how sleep"));

        String doi = "10.5555/ej.1001";
        // One joined string reports all three counts at once; each callback above ran once, so
        // each is 1.
        assertEquals("1 1 1", ArticleHost.usage(doi, "image") + " " + ArticleHost.usage(doi, "video") + " " + ArticleHost.usage(doi, "reference"));
    }

    /** Taps Download on the article and returns the intent that opens its PDF. */
    private static Intent downloadPdf(ArticleViewActivity activity) throws Exception {
        // The Download item must be visible before it is tapped.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_download).isVisible());
        // The item is sent to the fragment, which handles the menu.
        ArticleHost.fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_download));
        Intent[] view = new Intent[1];
        // If no activity starts within 60 seconds, the helper returns null and the caller's
        // assertions fail.
        AppHost.waitFor(() -> (view[0] = shadowOf(activity).getNextStartedActivity()) != null, 60000);
        return view[0];
    }

    /** The PDF is offered for a public-access article only, saved under its URL's name and opened through the FileProvider; each article opens its own. */
    @Test
    public void pdfOnlyWithPublicAccess() throws Exception {
        int id = ArticleHost.sync(1001);
        ArticleViewActivity closed = ArticleHost.open(ArticleHost.idOf(1002));
        // The PDF action is hidden for 1002, which has no public access.
        assertFalse(shadowOf(closed).getOptionsMenu().findItem(R.id.action_download).isVisible());
        ArticleViewActivity activity = ArticleHost.open(id);
        Intent view = downloadPdf(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The URI authority is the package name plus ".provider", which marks the file as served
        // through the FileProvider.
        assertEquals(activity.getPackageName() + ".provider", view.getData().getAuthority());
        // The file is saved under external files in pdf/, named after the article number.
        File pdf = new File(activity.getExternalFilesDir(null), "pdf/1001.pdf");
        assertTrue(pdf.length() > 0 && view.getData().getPath().endsWith("/1001.pdf"));
        AppHost.waitFor(() -> ArticleHost.usage("10.5555/ej.1001", "pdf") > 0, 60000);
        assertEquals(1, ArticleHost.usage("10.5555/ej.1001", "pdf"));
        // 1004 is opened only after its two content rows exist; its PDF must go to its own file,
        // not reuse 1001's.
        assertTrue(AppHost.waitFor(() -> rows(1004) == 2, 60000));
        assertTrue(downloadPdf(ArticleHost.open(ArticleHost.idOf(1004))).getData().getPath().endsWith("/1004.pdf"));
        assertTrue(new File(activity.getExternalFilesDir(null), "pdf/1004.pdf").length() > 0);
    }

    /** The page may load before the toolbar's menu exists; the menu then shows the stored bookmark. */
    @Test
    public void pageLoadedBeforeMenuKeepsBookmarkIcon() throws Exception {
        int id = ArticleHost.sync(1001);
        // The bookmark is stored before the screen exists, so the icon must come from storage.
        new BookmarkController(RuntimeEnvironment.getApplication()).markAsBookmarked(String.valueOf(id), true, false);
        // The lifecycle stops short of visible, so the page can load while no options menu has
        // been created.
        ActivityController<ArticleViewActivity> screen = Robolectric.buildActivity(ArticleViewActivity.class,
                ArticleHost.intent(id)).create().start().postCreate(null).resume();
        assertTrue(AppHost.waitFor(() -> ArticleHost.html(screen.get()) != null, 60000));
        // Making the activity visible creates the menu after the HTML is already present.
        screen.visible();
        AppHost.pump();
        MenuItem bookmark = shadowOf(screen.get()).getOptionsMenu().findItem(R.id.action_bookmark);
        // The icon must be the filled bookmark resource.
        assertEquals(R.drawable.ic_bookmark_white_24dp, shadowOf(bookmark.getIcon()).getCreatedFromResId());
    }
}
