/*
 * Shows the entries of one feed one at a time in a single shared web view that the user swipes
 * through. onCreate copies the intent extras into static fields, builds the web view and calls
 * fillViewSwitcher. That method loads a cursor of the feed's entries for the feed type, wraps it
 * in an adapter whose cursor tracks the current row, sizes the view switcher from its count and
 * opens the starting entry through pickWebView. Each swipe reported by the switcher moves the
 * cursor one row, reads that row's id and title, and renders it with loadWebView. A page-start
 * listener marks whether the web view is on the entry's own page, and the options menu offers web
 * navigation, sharing, opening in a browser and info dialogs.
 */
package com.evrinia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.evrinia.R;
import com.evrinia.activities.PhoneDialogs.InformationDialogs;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.controllers.FeedController;
import com.evrinia.dialogs.DialogFragmentMessage;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.sync.PdfDownloadTask;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;
import com.evrinia.view.RealViewSwitcher;
import com.evrinia.web.DefaultWebViewClient;
import com.evrinia.web.MCAWebView;

import java.util.HashMap;

/**
 * Shows the entries of the opened feed in a swipeable web view.
 */
public class FeedReadingViewActivity extends AppCompatActivity {
    // XML Bundle Names
    private static final String FEED_TYPE_ID_BUNDLE = "feedTypeId";
    /**
     * Intent extra key for the feed type string. The code treats "1" and "2" as RSS and newspaper
     * feeds, "3" as Atom and "4" as a special case in the menus, and every other value goes down
     * the iTunes branches.
     */
    private static final String FEED_TYPE_BUNDLE = "feedType";
    private static final String FEED_TITLE_BUNDLE = "feedTitle";
    private static final String FEED_SORT_BY_XML_BUNDLE = "feedSortByXml";
    /**
     * These fields are static, so the values set by the most recent onCreate are shared by every
     * instance of this activity in the process.
     */
    private static int sFeedTypeId = -1;
    private static String sFeedType;
    private static boolean sSortByXml;
    /**
     * Intent extra key for the id of the entry to open first.
     */
    private static final String sFeedIdBundle = "feedId";
    /**
     * Id of the entry being shown. It is set from the intent, then updated by pickWebView and by
     * doSwipe on each swipe.
     */
    private static int sFeedId;
    private static final String BACK_WEB_VIEW = "back";
    private static final String FORWARD_WEB_VIEW = "forward";
    private static final int FEED_WEB_VIEW = 2;
    private static final String GOOGLE_DOC_PAGE = "http://docs.google.com/gview?embedded=true&url=";
    /**
     * MIME type and encoding passed to loadDataWithBaseURL when the HTML is built locally for Atom
     * and iTunes entries.
     */
    private static final String WEB_VIEW_FORMAT = "text/html";
    private static final String UTF_FORMAT = "UTF-8";
    private Toolbar mToolbar;
    /**
     * Refers to the activity itself, because the field initializer runs on the instance being
     * created.
     */
    private transient Context mContext = this;
    /**
     * Adapter created over mCursorFeed. This activity reads only its cursor, which it uses as the
     * pointer to the current entry row.
     */
    private CursorAdapter mSwipeAdapter;
    /**
     * Cursor owned by this activity. It is closed before a new one is fetched in fillViewSwitcher,
     * and again in onDestroy.
     */
    private Cursor mCursorFeed;
    private RealViewSwitcher mViewSwitcher;
    /**
     * The one web view reused for every entry. Swiping reloads its content instead of creating new
     * views.
     */
    private transient MCAWebView mWebView;
    // Global variables
    private int mPositionCursor;
    private static final String PDF_FORMAT = ".pdf";
    private boolean mCancelListenerActions = false;
    /**
     * Title of an iTunes entry, set in loadItunesWebView and used by shareFeed for type "4".
     */
    private String mCurrentFeedTitle;
    /**
     * Link of the entry on screen. It is read by the page-start listener, shareFeed and
     * openInTheBrowserFeed, and it is "about:blank" when a PDF was sent to download or an iTunes
     * entry has no url.
     */
    private String mCurrentFeedUrl;
    private Menu mOptionMenu;
    private String mFeedTitle;
    private String mPreviousActionBarTitle;
    private static boolean sUseDoiLink;

    // Cursor Indexes
    private static final int CURSOR_LENGTH_MIN = 0;
    /**
     * Column positions in the cursor returned by fetchAtomEntry, read only by loadAtomWebView.
     * Column 0 is not read there.
     */
    private static final int CURSOR_TITLE_INDEX = 1;
    private static final int CURSOR_DATE_INDEX = 2;
    private static final int CURSOR_AUTHOR_INDEX = 3;
    private static final int CURSOR_SUMMARY_INDEX = 4;
    private static final int CURSOR_CONTENT_INDEX = 5;

    /**
     * In loadWebView a link's "pdf+html" part is rewritten to "html" before the ".pdf" suffix
     * check.
     */
    private final String PDF_PLUS_HTML = "pdf+html";
    private final String ONLY_HTML = "html";

    // Dialog Types
    private static final int ABOUT_DIALOG = 1;
    private static final int HELP_DIALOG = 2;
    private static final int DISCLAIMER_DIALOG = 3;

    /**
     * Fragment tag used when showing the info and share dialog fragments.
     */
    private static final String DIALOG = "Dialog";

    /**
     * Reads the feed data passed in the intent and builds the view.
     *
     * @see Activity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras; without them feedBundle is null and the next
        // line throws.
        final Bundle feedBundle = getIntent().getExtras();
        sFeedId = feedBundle.getInt(sFeedIdBundle);
        sFeedType = feedBundle.getString(FEED_TYPE_BUNDLE);
        sFeedTypeId = feedBundle.getInt(FEED_TYPE_ID_BUNDLE);
        sSortByXml = feedBundle.getBoolean(FEED_SORT_BY_XML_BUNDLE);
        mFeedTitle = feedBundle.getString(FEED_TITLE_BUNDLE);
        // The extra key is read with exactly this spelling.
        sUseDoiLink = feedBundle.getBoolean("useDOILInk");
        setContentView(R.layout.activity_feed_reading_view);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        // The resource boolean chooses which color name the toolbar takes from
        // Utils.getColorForJournal, with the local color as fallback.
        if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
            mToolbar.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
        } else {
            mToolbar.setBackgroundColor(Utils.getColorForJournal(this, "primary", R.color.primary));
        }

        getIntent().getStringExtra("title");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The switcher must be found before setWebView, which hands it to the web view as parent
        // pager.
        mViewSwitcher = (RealViewSwitcher) findViewById(R.id.art_info_html);
        mViewSwitcher.removeAllViews();

        // Order matters: fillViewSwitcher gives mWebView to the switcher and ends in pickWebView,
        // which loads into it, so the web view must exist first.
        setWebView();
        fillViewSwitcher();

        // Look up the selected entry by feed type
        FeedController feedController = new FeedController(mContext);
        if (sFeedType.equalsIgnoreCase("3")) {
            feedController.getAtomEntryById(String.valueOf(sFeedId));
        } else {
            feedController.getFeedById(String.valueOf(sFeedId));
        }
        // Instance of gesture detector
        final GestureDetector gd = new GestureDetector(mContext, new CustomGestureDetector());
        // View.OnTouchListener used to listener for onTouchEvents, your view must define this in
        // order to receive touch events
        View.OnTouchListener gl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        };
        // If this listener returns true, Android does not pass the event to the web view's own
        // touch handling.
        mWebView.setOnTouchListener(gl);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume puts the feed's title back on the toolbar, replacing any entry title set by
        // doSwipe.
        mToolbar.setTitle(mFeedTitle);
    }

    @Override
    public void onDestroy() {
        // Cursor should be closed
        if (mCursorFeed != null && !mCursorFeed.isClosed()) {
            mCursorFeed.close();
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    private void buildWebSettings() {
        // Applies the shared settings once, when the web view is created. setWebViewSettings and
        // setwebViewFontSize later adjust some of them per feed type.
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Default zoom is only set below API 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // setDefaultZoom is deprecated, which is why the method suppresses the warning, and it
            // is only applied below KitKat.
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        // Overview mode with a wide viewport scales a page out to fit the screen width, and zoom
        // stays available to the user.
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Form data is not saved, and file access is turned off. The two file-URL access flags
        // exist only from Jelly Bean, hence the version check.
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // A scale of 0 leaves the initial zoom to the web view's defaults.
        mWebView.setInitialScale(0);
        // Enable Webview Remote Debugging for debug builds in KitKat or greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is turned on only when the app's ApplicationInfo
            // carries FLAG_DEBUGGABLE.
            boolean isDebuggable = 0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
            if (isDebuggable) {
                MCAWebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    private void setWebView() {
        // webLoadedListener is a field initialized at construction, so it is already non-null when
        // onCreate reaches this line.
        mWebView = new MCAWebView(mContext);
        mWebView.setParentPager(mViewSwitcher);
        buildWebSettings();
        // The client receives the loading-indicator view from the layout and reports page starts
        // to webLoadedListener.
        mWebView.setWebViewClient(new DefaultWebViewClient(mWebView, mContext, findViewById(R.id.art_info_loading_dial), webLoadedListener));
    }

    public void hideNotItunesMenuOptions(Menu menu) {
        // Used only for feed type "4": hides back, forward and refresh, and pins share and
        // open-in-browser to the action bar.
        MenuItem MainMenuItem = menu.findItem(R.id.web_action_back_feed);
        MainMenuItem.setVisible(false);

        MainMenuItem = menu.findItem(R.id.web_action_forward_feed);
        MainMenuItem.setVisible(false);

        MainMenuItem = menu.findItem(R.id.web_action_refresh_feed);
        MainMenuItem.setVisible(false);

        MainMenuItem = menu.findItem(R.id.web_action_share_feed);
        MainMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MainMenuItem = menu.findItem(R.id.web_action_open_in_the_browser_feed);
        MainMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Decides on each page start whether the web view is still on the current entry's own page,
     * and reloads the entry when a blank page replaces a real link.
     */
    DefaultWebViewClient.LoadWebpageListener webLoadedListener = new DefaultWebViewClient.LoadWebpageListener() {

        @Override
        public void onPageStarted(String uri) {
            // Needs mCurrentFeedUrl to be non-null; loadWebView sets it for every feed type before
            // a page can start loading.
            if (uri != null && mViewSwitcher != null && (MCAWebView) mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen()) != null) {
                String url = uri;
                if (!mCurrentFeedUrl.equals("")) {
                    url = uri.substring(0, Math.min(uri.length(), mCurrentFeedUrl.length()));
                }

                if (uri.equals("file:///")) {
                    ((MCAWebView) mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).setIsLastWebPage(true);
                } else if (uri.equals("about:blank") && !"about:blank".equals(mCurrentFeedUrl)) {
                    ((MCAWebView) mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).stopLoading();
                    // A blank page while the entry has a real link reloads the current entry. This
                    // branch is skipped when the link itself is "about:blank", as in the PDF case,
                    // so that case cannot loop.
                    pickWebView(sFeedId);
                    ((MCAWebView) mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).setIsLastWebPage(true);
                } else if (url.equalsIgnoreCase(mCurrentFeedUrl)) {
                    ((MCAWebView) mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).setIsLastWebPage(true);
                } else {
                    ((MCAWebView) mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).setIsLastWebPage(false);
                }
            }
        }

        @Override
        public void onPageFinished(String url) {
        }
    };

    /**
     * Touch gesture handler for the web view. Its onScroll result becomes the touch listener's
     * return value in onCreate.
     */
    public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Check if webview will scroll.
            if (!mWebView.canScrollVertically(1) && !mWebView.canScrollVertically(-1)) {
                // When the page cannot scroll up or down, scroll gestures are consumed and the web
                // view's own touch handling does not receive them.
                return true;
            }
            return false;
        }
    }

    /**
     * Scans the adapter cursor from the first row and returns the 0-based row whose "_id", parsed
     * as an int, equals feedId. It returns -1 when no row matches or the cursor is null or closed.
     * Example: ids 7, 12, 30 with feedId 12 return 1. The cursor is left on the matching row, or
     * after the last row when nothing matched.
     */
    public int getPositionOfFeedById(int feedId) {
        Cursor cursorFeeds = mSwipeAdapter.getCursor();
        int position = 0;
        if (cursorFeeds != null && !cursorFeeds.isClosed()) {
            cursorFeeds.moveToFirst();
            int columnIndexId;
            if (sFeedType.equalsIgnoreCase("3")) {
                columnIndexId = cursorFeeds.getColumnIndex("_id");
            } else {
                columnIndexId = cursorFeeds.getColumnIndex("_id");
            }

            while (!cursorFeeds.isAfterLast()) {
                // Integer.parseInt throws NumberFormatException if an "_id" value is not numeric.
                int id = Integer.parseInt((cursorFeeds.getString(columnIndexId)));

                if (feedId == id) {
                    break;
                }
                cursorFeeds.moveToNext();
                position++;
            }
            // Reaching the end of the loop without a break means no row matched.
            if (cursorFeeds.isAfterLast()) {
                position = -1;
            }
            return position;
        }
        return -1;
    }

    /**
     * Load the correct webView in relation to the clicked item.
     */
    private void loadWebView(String feedId) {
        // Stops the previous load and clears history, so that back navigation does not return to
        // the previous entry's pages.
        mWebView.stopLoading();
        mWebView.clearHistory();
        FeedController feedController = new FeedController(mContext);
        // RSS and Newspaper Feeds
        if (sFeedType.equalsIgnoreCase("1") || sFeedType.equalsIgnoreCase("2")) {
            setWebViewSettings();
            Cursor cursor = feedController.fetchRssEntry(feedId);

            HashMap<String, Object> feedDataMap = new HashMap<>();
            feedDataMap.put("cursor", cursor);
            feedDataMap.put("useDoiLink", sUseDoiLink);
            feedDataMap.put("doiIndex", FeedController.CURSOR_DOI_INDEX);
            feedDataMap.put("linkIndex", FeedController.CURSOR_LINK_INDEX);
            // The map carries the cursor, the DOI preference and the column indexes that getLink
            // reads.
            String newlink = feedController.getLink(feedDataMap);
            newlink = newlink.replace(PDF_PLUS_HTML, ONLY_HTML);
            if (newlink.substring(newlink.length() - 4, newlink.length()).equalsIgnoreCase(PDF_FORMAT)) {
                // PDFs are downloaded instead of shown in the web view
                PdfDownloadTask pdfDownload = new PdfDownloadTask(mContext, newlink);
                pdfDownload.setIsFeedView(true);
                pdfDownload.execute();
                // PDF links are downloaded by PdfDownloadTask, and the web view shows a blank
                // page. The stored url also becomes "about:blank", which stops the page-start
                // listener from reloading the entry.
                newlink = "about:blank";
            }
            mWebView.loadUrl(newlink);
            // Set current Feed url for the share.
            mCurrentFeedUrl = newlink;
            // Atom feed
        } else if (sFeedType.equalsIgnoreCase("3")) {
            StringBuffer html = loadAtomWebView(feedController, feedId);
            Cursor cursorAtom = feedController.fetchAtomEntry(feedId);
            setWebViewSettings();
            setwebViewFontSize();
            mWebView.loadDataWithBaseURL("file:///", html.toString(), WEB_VIEW_FORMAT, UTF_FORMAT, null);
            HashMap<String, Object> feedDataMap = new HashMap<>();
            feedDataMap.put("cursor", cursorAtom);
            feedDataMap.put("useDoiLink", sUseDoiLink);
            feedDataMap.put("doiIndex", FeedController.CURSOR_ATOM_DOI_INDEX);
            feedDataMap.put("linkIndex", FeedController.CURSOR_ATOM_LINK_INDEX);
            // The entry's link is kept for sharing and the page-start comparison.
            mCurrentFeedUrl = feedController.getLink(feedDataMap);
            cursorAtom.close();
            // iTunes Feed
        } else {
            // loadItunesWebView also sets mCurrentFeedTitle and mCurrentFeedUrl as side effects.
            String html = loadItunesWebView(feedController, feedId);
            // Time to build web settings
            setWebViewSettings();
            setwebViewFontSize();
            // We need to use the loadDataWithBaseUrl in this case
            mWebView.loadDataWithBaseURL("file:///", html, WEB_VIEW_FORMAT, UTF_FORMAT, null);
        }
    }

    public void setwebViewFontSize() {
        // Text autosizing is applied only to non-RSS types, on KitKat and later.
        if ((!sFeedType.equalsIgnoreCase("1") && !sFeedType.equalsIgnoreCase("2"))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
    }

    public void setWebViewSettings() {
        // RSS and newspaper pages use a wide viewport to fit whole web pages. The locally built
        // HTML of other types uses a narrow viewport, so it lays out at screen width.
        if (sFeedType.equalsIgnoreCase("1") || sFeedType.equalsIgnoreCase("2")) {
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.setInitialScale(0);
        } else {
            mWebView.getSettings().setUseWideViewPort(false);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.setInitialScale(0);
        }
    }

    public String loadItunesWebView(FeedController feedController, String feedId) {
        // Reads the iTunes cursor by position: column 4 holds the link, column 1 the title and
        // column 3 the HTML that is returned.
        Cursor cursorItunes = feedController.fetchItunesEntry(feedId);
        String url = cursorItunes.getString(4);
        mCurrentFeedTitle = cursorItunes.getString(1);
        // Fall back to a blank page for a null or zero length url.
        if (url == null || url.length() <= 0) {
            url = "about:blank";
        }
        // Keep track of our current feed that we are viewing
        mCurrentFeedUrl = url;
        String html = cursorItunes.getString(3);
        cursorItunes.close();
        return html;
    }

    /**
     * Builds a div with a bold title, the date reformatted from yyyy-MM-dd to the app's feed date
     * format, and the author. Each part is added only when non-empty, and every column must be
     * non-null because length() is called on it.
     */
    public final StringBuffer loadAtomWebView(FeedController feedController, String feedId) {
        Cursor cursorAtom = feedController.fetchAtomEntry(feedId);
        StringBuffer html = new StringBuffer();
        html.append("<div>");
        if (cursorAtom.getString(CURSOR_TITLE_INDEX).length() > CURSOR_LENGTH_MIN) {
            html.append("<p><strong>");
            html.append(cursorAtom.getString(CURSOR_TITLE_INDEX));
            html.append("</strong></p>");
        }
        if (cursorAtom.getString(CURSOR_DATE_INDEX).length() > CURSOR_LENGTH_MIN) {
            html.append("<p>");
            String formatedDate = UIUtils.formatDate(cursorAtom.getString(CURSOR_DATE_INDEX), "yyyy-MM-dd",
                    mContext.getResources().getString(R.string.feeds_date_format));
            html.append(formatedDate);
            html.append("</p>");
        }
        if (cursorAtom.getString(CURSOR_AUTHOR_INDEX).length() > CURSOR_LENGTH_MIN) {
            html.append("<p>");
            html.append(cursorAtom.getString(CURSOR_AUTHOR_INDEX));
            html.append("</p>");
        }
        // If there is content, the div is closed and the content follows it; otherwise a bold
        // summary goes inside the div. Example: title "Alpha", empty date and author, and content
        // "<p>x</p>" give "<div><p><strong>Alpha</strong></p></div><p>x</p>".
        if (cursorAtom.getString(CURSOR_CONTENT_INDEX).length() > CURSOR_LENGTH_MIN) {
            html.append("</div>");
            html.append(cursorAtom.getString(CURSOR_CONTENT_INDEX));
        } else {
            if (cursorAtom.getString(CURSOR_SUMMARY_INDEX).length() > CURSOR_LENGTH_MIN) {
                html.append("<p><strong>");
                html.append(cursorAtom.getString(CURSOR_SUMMARY_INDEX));
                html.append("</strong></p>");
            }
            html.append("</div>");
        }
        cursorAtom.close();
        return html;
    }

    /**
     * picks the view and sets the data.
     */
    public void pickWebView(int id) {
        // Keep track of the id no matter what.
        sFeedId = id;
        // The id is stored even when it is not found in the cursor, so sFeedId can name an entry
        // that is not displayed.
        FeedController feedController = new FeedController(mContext);

        if (sFeedType.equalsIgnoreCase("3")) {
            feedController.getAtomEntryById(String.valueOf(sFeedId));
        } else {
            feedController.getFeedById(String.valueOf(sFeedId));
        }
        // The entry's row position ties the cursor, the switcher and the swipe counter together.
        int count = getPositionOfFeedById(id);
        // Only set the Ids if we a real id.
        if (count >= 0) {
            // The switcher and the adapter cursor are moved to the same row before loading, so
            // that later swipes step from this position.
            mPositionCursor = count;
            mViewSwitcher.setPosition(mPositionCursor);
            mSwipeAdapter.getCursor().moveToPosition(mPositionCursor);
            loadWebView(String.valueOf(sFeedId));
        }
    }

    /**
     * Fills the View Switcher with the children views.  Swipe the Switcher to the next/previous child.
     */
    private void fillViewSwitcher() {
        // Remove all child views
        mViewSwitcher.removeAllViews();
        // Close previous cursor.
        if (mCursorFeed != null && !mCursorFeed.isClosed()) {
            mCursorFeed.close();
        }
        FeedController feedController = new FeedController(mContext);
        // Obtain cursor
        if (sFeedType.equalsIgnoreCase("1") || sFeedType.equalsIgnoreCase("2")) {
            // The cursor query depends on the feed type, the feed's id and the sort flag from the
            // intent.
            mCursorFeed = feedController.fetchRssRdfEntries(sFeedTypeId, sSortByXml);
        } else if (sFeedType.equalsIgnoreCase("3")) {
            mCursorFeed = feedController.fetchAtomEntries(sFeedTypeId, sSortByXml);
        } else {
            mCursorFeed = feedController.fetchItunesEntries(sFeedTypeId, sSortByXml);
        }
        // The adapter wraps mCursorFeed, so it must be created after the fetch. pickWebView runs
        // last because it needs the adapter, the count and the web view in place.
        createAdapter();
        mViewSwitcher.setPosition(0);
        // Set count to be the cursor count size
        mViewSwitcher.setCount(mCursorFeed.getCount());
        // Set the view
        mViewSwitcher.setWebView(mWebView);
        // Make sure we listen when the view switcher changes
        mViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);
        pickWebView(sFeedId);
    }

    public void createAdapter() {
        // The third argument enables auto-requery, so the adapter re-runs the cursor's query when
        // its content changes.
        mSwipeAdapter = new CursorAdapter(mContext, mCursorFeed, true) {
            @Override
            public void bindView(View arg0, Context arg1, Cursor arg2) {
            }

            @Override
            protected void onContentChanged() {
                super.onContentChanged(); // this will cause the wrapped cursor to re-run its query
                // After the requery, the switcher's screen count is updated to match the new
                // number of rows.
                mViewSwitcher.setCount(mCursorFeed.getCount()); // this will cause the view switcher to update the number of screens
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                // No views are created or bound here; only the adapter's cursor is used.
                return null;
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Snaps the switcher back to its current screen before the framework handles the new
        // configuration.
        mViewSwitcher.orientationSnapToScreen(mContext);
        super.onConfigurationChanged(newConfig);
    }

    private void doSwipe() {
        // Moves the switcher and the cursor to mPositionCursor, then reads that row's "_id" and
        // "title". getColumnIndexOrThrow throws if the cursor has no "title" column.
        mViewSwitcher.setPosition(mPositionCursor);
        mSwipeAdapter.getCursor().moveToPosition(mPositionCursor);
        Cursor cursor = mSwipeAdapter.getCursor();
        sFeedId = cursor.getInt(cursor.getColumnIndex("_id"));
        mToolbar.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
    }

    public void swipeWebView(boolean swipeRight) {
        // Swiping right or down moves to the next row. Example: at position 3, a right swipe makes
        // it 4, doSwipe reads row 4's id and title, and loadWebView renders that entry.
        if (swipeRight) {
            mPositionCursor++;
        } else {
            mPositionCursor--;
        }
        doSwipe();
        loadWebView(String.valueOf(sFeedId));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu from xml
        getMenuInflater().inflate(R.menu.web_view_feed_action_bar, menu);
        // Type "4" entries get the reduced menu from hideNotItunesMenuOptions.
        if (sFeedType.equals("4")) {
            hideNotItunesMenuOptions(menu);
        }
        setMainMenuItems(menu);
        mOptionMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    public void setMainMenuItems(Menu menu) {
        // Help and disclaimer items are hidden when the matching resource booleans are false.
        boolean showHelp = getResources().getBoolean(R.bool.ShowHelp);
        boolean showDisclaimer = getResources().getBoolean(R.bool.ShowDisclaimer);

        if (!showHelp) {
            MenuItem MainMenuItem = menu.findItem(R.id.action_help_menu);
            MainMenuItem.setVisible(false);
        }

        if (!showDisclaimer) {
            MenuItem MainMenuItem = menu.findItem(R.id.action_disclaimer_menu);
            MainMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Up/Home closes the activity, and the item is still passed on to super.
            finish();
        } else if (item.getItemId() == R.id.action_settings_menu_feed) {
            Intent intent = new Intent(mContext, SettingsActivity.class);
            startActivityForResult(intent, SettingsActivity.REQUEST_CODE);
            return true;
        }
        //The about menu was selected from the action bar
        else if (item.getItemId() == R.id.action_about_menu) {
            // On tablets show a dialog fragment
            if (Utils.isTablet(this)) {
                DialogFragmentMessage shareDialog = DialogFragmentMessage.newInstance(ABOUT_DIALOG);
                shareDialog.show(getSupportFragmentManager(), DIALOG);
            }
            // Handle on phone
            else {
                Intent intent = new Intent(this, InformationDialogs.class);
                intent.putExtra("Dialog Type", ABOUT_DIALOG);
                startActivityForResult(intent, InformationDialogs.REQUEST_CODE);
            }
            return true;
        } else if (item.getItemId() == R.id.action_help_menu) {

            // On tablets show a dialog fragment
            if (Utils.isTablet(this)) {
                DialogFragmentMessage shareDialog = DialogFragmentMessage.newInstance(HELP_DIALOG);
                shareDialog.show(getSupportFragmentManager(), DIALOG);
            } else {
                Intent intent = new Intent(this, InformationDialogs.class);
                intent.putExtra("Dialog Type", HELP_DIALOG);
                startActivityForResult(intent, InformationDialogs.REQUEST_CODE);
            }
            return true;

        } else if (item.getItemId() == R.id.action_disclaimer_menu) {
            // On tablets show a dialog fragment
            if (Utils.isTablet(this)) {
                DialogFragmentMessage shareDialog = DialogFragmentMessage.newInstance(DISCLAIMER_DIALOG);
                shareDialog.show(getSupportFragmentManager(), DIALOG);
            } else {
                Intent intent = new Intent(this, InformationDialogs.class);
                intent.putExtra("Dialog Type", DISCLAIMER_DIALOG);
                startActivityForResult(intent, InformationDialogs.REQUEST_CODE);
            }
            return true;
        } else if (item.getItemId() == R.id.web_action_back_feed) {
            goBackFeed();
            return true;
        } else if (item.getItemId() == R.id.web_action_forward_feed) {
            goForwardFeed();
            return true;
        } else if (item.getItemId() == R.id.web_action_refresh_feed) {
            refreshPageFeed();
            return true;
        } else if (item.getItemId() == R.id.web_action_open_in_the_browser_feed) {
            openInTheBrowserFeed();
            return true;
        } else if (item.getItemId() == R.id.web_action_share_feed) {
            shareFeed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void goBackFeed() {
        // Back navigation uses the MCAWebView-specific check and go-back methods.
        if (mWebView instanceof MCAWebView) {
            // Make sure we do normal webview back if it is a new page
            // on the webview. This will still allow us to navigate our normal
            // hrefs
            if (mWebView.normalCanGoBack()) {
                mWebView.goBackPage();
            }
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void goForwardFeed() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void refreshPageFeed() {
        // Reload is skipped when no URL is loaded or the page is the blank placeholder used for
        // PDFs and link-less iTunes entries.
        if (mWebView.getUrl() != null && mWebView.getUrl().compareToIgnoreCase("about:blank") != 0) {
            mWebView.reload();
        }
    }

    public void openInTheBrowserFeed() {
        String urlToOpen = mWebView.getUrl();
        if (urlToOpen != null && urlToOpen.length() > 0) {
            // For type "4", a blank page is swapped for the stored entry link before it is opened
            // in an external viewer.
            if (urlToOpen.compareToIgnoreCase("about:blank") == 0 && sFeedType.equals("4")) {
                urlToOpen = mCurrentFeedUrl;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
            // The opened activity is cleared from this task when the task is reset.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            startActivity(intent);
        }
    }

    public void shareFeed() {
        // Gets connectivity manager
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Checks if user is online.
        Boolean online = Utils.isOnline(conMgr);
        // The dialog's phone layout flag is true exactly when Utils.isTablet reports false.
        boolean isSmartphone = true;
        if (!Utils.isTablet(mContext)) {
            isSmartphone = true;
        } else {
            isSmartphone = false;
        }
        String title, url;
        FeedController feedController = new FeedController(mContext);
        // Atom shares the stored entry's title and alternate link. Type "4" shares the values
        // saved by loadItunesWebView. Other types share the web view's current page, which may be
        // a page the user navigated to.
        if (sFeedType.equalsIgnoreCase("3")) {
            title = feedController.getAtomEntryById(String.valueOf(sFeedId)).getTitle();
            url = feedController.getAtomEntryById(String.valueOf(sFeedId)).getLinkAlt();
        } else if (sFeedType.equalsIgnoreCase("4")) {
            title = mCurrentFeedTitle;
            url = mCurrentFeedUrl;
        } else {
            title = mWebView.getTitle();
            url = mWebView.getUrl();
        }

        short postType = 0;
        // If the user is online then we share the entry
        if (online) {
            // The dialog is shown only while the activity is not finishing, so that showing a
            // fragment on a closing activity is avoided.
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(postType, "share", isSmartphone, online, true, title, url, "Feeds", false);
                shareDialog.show(getSupportFragmentManager(), DIALOG);
            }
        }
        // Otherwise the user is offline
        else {
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(postType, "share", isSmartphone, online, true, title, url, "Feeds", false);
                shareDialog.show(getSupportFragmentManager(), DIALOG);
            }
        }
    }

    /**
     * Each screen switch reported by the switcher becomes a one-row step through the cursor.
     */
    private final RealViewSwitcher.OnScreenSwitchListener onScreenSwitchListener = new RealViewSwitcher.OnScreenSwitchListener() {
        @Override
        public void onScreenSwitched(boolean rightOrBelow) {
            swipeWebView(rightOrBelow);
        }
    };

}
