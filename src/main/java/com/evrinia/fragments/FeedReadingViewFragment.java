/*
 * Shows the entries of one feed one at a time in a single web view hosted by a swipeable switcher,
 * with an options menu for in-page navigation, opening in an external browser and sharing.
 * onCreate copies the entry id, feed type, feed type id, sort flag, title and DOI flag from the
 * arguments into fields, several of them static and so shared by every instance. onCreateView then
 * builds the web view, opens a cursor over all of the feed's entries, wraps it in an adapter and
 * loads the requested entry. Feed types "1" and "2" load the entry's link as a page, "3" renders
 * Atom fields to HTML, and any other type loads stored HTML from the iTunes query. A swipe moves
 * the cursor position by one, reads that row's id and reloads the web view, while page-load
 * callbacks flag the current web view with setIsLastWebPage and enable the back and forward menu
 * items.
 */
package com.evrinia.fragments;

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
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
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

public class FeedReadingViewFragment extends Fragment {
    /**
     * Context of the inflated root view, set in onCreateView; every FeedController and the PDF
     * download task are built from it.
     */
    private transient Context mContext;
    /**
     * Single web view reused for every entry; it is created in setWebView and handed to the
     * switcher, so swipes reload it instead of creating new views.
     */
    private transient MCAWebView mWebView;

    /**
     * Set true in onDestroyView and cleared in onCreateView, so onPageFinished stops touching the
     * menu once the view is gone.
     */
    private boolean mCancelListenerActions = false;

    /**
     * Static feed state is shared by all instances of this fragment and overwritten by whichever
     * instance ran onCreate last. sFeedType selects the query branch: "1"/"2", "3", or anything
     * else.
     */
    private static String sFeedType;
    /**
     * Id of the entry on screen; pickWebView and doSwipe update it, and loadWebView and shareFeed
     * read it.
     */
    private static int sFeedId;
    private static int sFeedTypeId = -1;
    private static boolean sSortByXml;
    /**
     * Cursor over all entries of the feed; fillViewSwitcher closes and reopens it, and onDestroy
     * closes it. The adapter wraps this same cursor.
     */
    private Cursor mCursorFeed;
    private RealViewSwitcher mViewSwitcher;
    /**
     * Row index of the shown entry in mCursorFeed; a swipe changes it by one and pickWebView sets
     * it from an id.
     */
    private int mPositionCursor;
    private CursorAdapter mSwipeAdapter;
    private String mFeedTitle;
    /**
     * Action bar title from before this fragment took over, restored in onDestroy.
     */
    private String mPreviousActionBarTitle;
    private String mCurrentFeedTitle;
    /**
     * Link of the shown entry; onPageStarted uses it to decide whether a page is the entry's own,
     * and sharing and open-in-browser use it for type "4".
     */
    private String mCurrentFeedUrl;
    /**
     * Passed to FeedController.getLink as "useDoiLink" when building an entry's link.
     */
    private static boolean sUseDoiLink;

    private static final String WEB_VIEW_FORMAT = "text/html";
    private static final String UTF_FORMAT = "UTF-8";

    private static final String FEED_TYPE_ID_BUNDLE = "feedTypeId";
    private static final String FEED_TYPE_BUNDLE = "feedType";
    private static final String FEED_SORT_BY_XML_BUNDLE = "feedSortByXml";
    private static final String FEED_TITLE_BUNDLE = "feedTitle";
    private static final String sFeedIdBundle = "feedId";

    /**
     * Column indexes into the Atom entry cursor read by loadAtomWebView; a field is rendered only
     * when its string is longer than CURSOR_LENGTH_MIN.
     */
    private static final int CURSOR_LENGTH_MIN = 0;
    private static final int CURSOR_TITLE_INDEX = 1;
    private static final int CURSOR_DATE_INDEX = 2;
    private static final int CURSOR_AUTHOR_INDEX = 3;
    private static final int CURSOR_SUMMARY_INDEX = 4;
    private static final int CURSOR_CONTENT_INDEX = 5;


    private static final String BACK_WEB_VIEW = "back";
    private static final String FORWARD_WEB_VIEW = "forward";
    /**
     * Passed with BACK_WEB_VIEW or FORWARD_WEB_VIEW to HomeActivity.setNavigationOptions in
     * onPageFinished.
     */
    private static final int FEED_WEB_VIEW = 2;
    private static final String PDF_FORMAT = ".pdf";
    /**
     * loadWebView replaces this with ONLY_HTML in every type "1"/"2" link before the .pdf check,
     * so a link ending in "a.pdf+html" becomes "a.html" and is loaded as a page.
     */
    private final String PDF_PLUS_HTML = "pdf+html";
    private final String ONLY_HTML = "html";
    private static final String GOOGLE_DOC_PAGE = "http://docs.google.com/gview?embedded=true&url=";

    private static final String FEEDS = "Feeds";
    private static final String DIALOG = "Dialog";
    /**
     * Message kinds passed to DialogFragmentMessage.newInstance for the about, help and disclaimer
     * menu items.
     */
    private static final int ABOUT_DIALOG = 1;
    private static final int HELP_DIALOG = 2;
    private static final int DISCLAIMER_DIALOG = 3;
    private Menu mOptionMenu;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment FeedReadingViewFragment.
     */
    public static FeedReadingViewFragment newInstance() {
        FeedReadingViewFragment fragment = new FeedReadingViewFragment();
        return fragment;
    }

    public FeedReadingViewFragment() {
    }

    /**
     * Arguments must be present, since a null from getArguments makes the first getInt throw. The
     * host must be a HomeActivity, because hideAd casts it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle feedBundle = getArguments();
        sFeedId = feedBundle.getInt(sFeedIdBundle);
        sFeedType = feedBundle.getString(FEED_TYPE_BUNDLE);
        sFeedTypeId = feedBundle.getInt(FEED_TYPE_ID_BUNDLE);
        sSortByXml = feedBundle.getBoolean(FEED_SORT_BY_XML_BUNDLE);
        mFeedTitle = feedBundle.getString(FEED_TITLE_BUNDLE);
        sUseDoiLink = feedBundle.getBoolean("useDOILInk");
        hideAd();
    }

    /**
     * Returns null when there is no container. Otherwise it inflates the layout and saves the
     * current action bar title for onDestroy. The web view must be created before fillViewSwitcher
     * runs, because fillViewSwitcher hands mWebView to the switcher and loads into it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = null;
        if (container == null) {
            return null;
        }
        mCancelListenerActions = false;
        getActivity().getTitle();
        mPreviousActionBarTitle = ((HomeActivity)getActivity()).getActionBarTitle();
        rootView = inflater.inflate(R.layout.fragment_feed_reading_view, container, false);
        mViewSwitcher = (RealViewSwitcher) rootView.findViewById(R.id.art_info_html);
        mViewSwitcher.removeAllViews();
        mContext = rootView.getContext();
        setWebView(rootView);
        fillViewSwitcher();
        FeedController feedController = new FeedController(mContext);
        if (sFeedType.equalsIgnoreCase("3")) {
            feedController.getAtomEntryById(String.valueOf(sFeedId));
        } else {
            feedController.getFeedById(String.valueOf(sFeedId));
        }

        // Every touch on the web view goes through this detector, and the listener returns the
        // detector's verdict as consumed or not.
        final GestureDetector gd = new GestureDetector(mContext, new CustomGestureDetector());

        View.OnTouchListener gl = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        };

        mWebView.setOnTouchListener(gl);

        return rootView;
    }

    /**
     * Hides the activity's background image, tints the toolbar with the color
     * Utils.getColorForJournal returns for "primary", and shows this feed's title.
     */
    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.mBackgroundImage.setVisibility(View.GONE);
        HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
        ((HomeActivity)getActivity()).setActionBarTitle(mFeedTitle);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Returns false while the page can still scroll up or down, leaving the gesture to the web
     * view. Only a page that cannot scroll vertically in either direction reports the scroll as
     * consumed.
     */
    public class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (mWebView.canScrollVertically(1)) {
                return false;
            }
            if (mWebView.canScrollVertically(-1)) {
                return false;
            }
            return true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCancelListenerActions = true;
    }

    /**
     * Restores the earlier action bar title and closes the feed cursor if it is still open.
     */
    @Override
    public void onDestroy() {
        ((HomeActivity) getActivity()).setActionBarTitle(mPreviousActionBarTitle);
        if (mCursorFeed != null && !mCursorFeed.isClosed()) {
            mCursorFeed.close();
        }
        super.onDestroy();
    }

    /**
     * Applied once when the web view is made: overview mode, wide viewport, zoom, DOM storage and
     * JavaScript. On Jelly Bean and later, file URLs may not reach other file or universal
     * origins. Initial scale 0 leaves scaling to the web view's default. On KitKat and later,
     * remote debugging is turned on only for a debuggable build.
     */
    @SuppressWarnings("deprecation")
    private void buildWebSettings() {
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }

        mWebView.setInitialScale(0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = getActivity().getApplicationInfo().flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                MCAWebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * Needs mViewSwitcher already set. It installs a DefaultWebViewClient with the loading
     * indicator view and webLoadedListener, so page events reach that listener.
     */
    private void setWebView(View viewGeneral) {
        mWebView = new MCAWebView(getActivity());
        mWebView.setParentPager(mViewSwitcher);
        buildWebSettings();
        mWebView.setWebViewClient(new DefaultWebViewClient(mWebView, getActivity(), viewGeneral.findViewById(R.id.art_info_loading_dial), webLoadedListener));
    }

    /**
     * Scans the adapter's cursor from its first row for a row whose _id, parsed from its string
     * form, equals feedId, and returns that row's index. It returns -1 for a null, closed or empty
     * cursor or for no match. Example: ids 7, 12, 30 with feedId 12 give 1, while feedId 5 walks
     * past the last row and gives -1. The cursor is left on the match or after the last row, so
     * callers reposition it.
     */
    public int getPositionOfFeedById(int feedId) {
        int position = 0;
        Cursor cursorFeeds = mSwipeAdapter.getCursor();

        if (cursorFeeds == null || cursorFeeds.isClosed()) {
            return -1;
        }
        cursorFeeds.moveToFirst();
        int columnIndexId;
        if (sFeedType.equalsIgnoreCase("3")) {
            columnIndexId = cursorFeeds.getColumnIndex("_id");
        } else {
            columnIndexId = cursorFeeds.getColumnIndex("_id");
        }
        while (!cursorFeeds.isAfterLast()) {
            int id = Integer.parseInt(cursorFeeds.getString(columnIndexId));
            if (feedId == id) {
                break;
            }
            cursorFeeds.moveToNext();
            position++;
        }
        if (cursorFeeds.isAfterLast()) {
            position = -1;
        }
        return position;
    }

    /**
     * Stopping and clearing history first keeps back navigation from reaching pages of the
     * previous entry.
     */
    private void loadWebView(String feedId) {
        mWebView.stopLoading();
        mWebView.clearHistory();
        FeedController feedController = new FeedController(mContext);
        // Types "1" and "2" build the link from the entry row, choosing the DOI or link column
        // through sUseDoiLink, and load it as a page.
        if (sFeedType.equalsIgnoreCase("1") || sFeedType.equalsIgnoreCase("2")) {
            setWebViewSettings();
            Cursor cursor = feedController.fetchRssEntry(feedId);

            HashMap<String, Object> feedDataMap = new HashMap<String, Object>();
            feedDataMap.put("cursor", cursor);
            feedDataMap.put("useDoiLink", sUseDoiLink);
            feedDataMap.put("doiIndex", FeedController.CURSOR_DOI_INDEX);
            feedDataMap.put("linkIndex", FeedController.CURSOR_LINK_INDEX);

            String newlink = feedController.getLink(feedDataMap).replace(PDF_PLUS_HTML, ONLY_HTML);

            // The link needs at least four characters, or substring throws. A link ending in .pdf,
            // in any case, goes to PdfDownloadTask, and the web view and mCurrentFeedUrl both get
            // about:blank instead.
            if (newlink.substring(newlink.length() - 4, newlink.length()).equalsIgnoreCase(PDF_FORMAT)) {
                PdfDownloadTask pdfDownload = new PdfDownloadTask(mContext, newlink);
                pdfDownload.setIsFeedView(true);
                pdfDownload.execute();
                newlink = "about:blank";
            }
            mWebView.loadUrl(newlink);
            mCurrentFeedUrl = newlink;
        } else {
            if (sFeedType.equalsIgnoreCase("3")) {
                StringBuffer html = loadAtomWebView(feedController, feedId);
                Cursor cursorAtom = feedController.fetchAtomEntry(feedId);
                setWebViewSettings();
                setwebViewFontSize();
                mWebView.loadDataWithBaseURL("file:///", html.toString(), WEB_VIEW_FORMAT, UTF_FORMAT, null);

                HashMap<String, Object> feedDataMap = new HashMap<String, Object>();
                feedDataMap.put("cursor", cursorAtom);
                feedDataMap.put("useDoiLink", sUseDoiLink);
                feedDataMap.put("doiIndex", FeedController.CURSOR_ATOM_DOI_INDEX);
                feedDataMap.put("linkIndex", FeedController.CURSOR_ATOM_LINK_INDEX);

                mCurrentFeedUrl = feedController.getLink(feedDataMap);
                cursorAtom.close();
            } else {
                // Any other type loads the stored HTML; loadItunesWebView also sets
                // mCurrentFeedUrl and mCurrentFeedTitle.
                String html = loadItunesWebView(feedController, feedId);
                setWebViewSettings();
                setwebViewFontSize();
                mWebView.loadDataWithBaseURL("file:///", html, WEB_VIEW_FORMAT, UTF_FORMAT, null);
            }
        }
    }

    /**
     * On KitKat and later, switches the layout algorithm to text autosizing; only the locally
     * rendered branches of loadWebView call it.
     */
    public void setwebViewFontSize() {
        if (!sFeedType.equalsIgnoreCase("1") || !sFeedType.equalsIgnoreCase("2")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            }
        }
    }

    /**
     * Linked pages (types "1" and "2") get a wide viewport, while locally rendered HTML is laid
     * out at the device width. Overview mode and initial scale are the same in both branches.
     */
    public void setWebViewSettings() {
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

    /**
     * Reads the entry row without moving the cursor, so fetchItunesEntry must return it already on
     * that row. Column 3 is returned as HTML, column 1 becomes mCurrentFeedTitle and column 4
     * becomes mCurrentFeedUrl, with a null or empty link replaced by about:blank.
     */
    public String loadItunesWebView(FeedController feedController, String feedId) {
        Cursor cursorItunes = feedController.fetchItunesEntry(feedId);
        String html = cursorItunes.getString(3);

        String url = cursorItunes.getString(4);
        mCurrentFeedTitle = cursorItunes.getString(1);
        if (url == null || url.length() <= 0) {
            url = "about:blank";
        }
        mCurrentFeedUrl = url;
        cursorItunes.close();
        return html;
    }

    /**
     * Wraps the bold title, the date reformatted from yyyy-MM-dd with feeds_date_format, and the
     * author in a div, each only when non-empty. Non-empty content follows after the div closes;
     * otherwise a non-empty summary goes in bold inside it. Example: title "T", empty date, author
     * "A", content "<p>C</p>" give <div><p><strong>T</strong></p><p>A</p></div><p>C</p>. Each read
     * column must be non-null, since length() is called on it.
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
            String formatedDate = UIUtils.formatDate(cursorAtom.getString(CURSOR_DATE_INDEX),"yyyy-MM-dd", mContext.getResources().getString(R.string.feeds_date_format));
                    html.append(formatedDate);
            html.append("</p>");
        }
        if (cursorAtom.getString(CURSOR_AUTHOR_INDEX).length() > CURSOR_LENGTH_MIN) {
            html.append("<p>");
            html.append(cursorAtom.getString(CURSOR_AUTHOR_INDEX));
            html.append("</p>");
        }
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
     * Makes id the current entry by finding its row in the adapter's cursor, moving the switcher
     * and cursor there and loading it. When the id is not in the cursor, nothing moves or loads,
     * but sFeedId still changes.
     */
    public void pickWebView(int id) {
        sFeedId = id;

        FeedController feedController = new FeedController(mContext);
        if (sFeedType.equalsIgnoreCase("3")) {
            feedController.getAtomEntryById(String.valueOf(sFeedId));
        } else {
            feedController.getFeedById(String.valueOf(sFeedId));
        }

        int count = getPositionOfFeedById(id);
        if (count >= 0) {
            mPositionCursor = count;
            mViewSwitcher.setPosition(mPositionCursor);
            mSwipeAdapter.getCursor().moveToPosition(mPositionCursor);
            loadWebView(String.valueOf(sFeedId));
        }
    }

    /**
     * Opens the entry list for the feed type using sFeedTypeId and sSortByXml, and rebuilds the
     * adapter over it. The switcher gets the row count, web view and listener before pickWebView
     * jumps to sFeedId, because pickWebView reads the adapter's cursor.
     */
    private void fillViewSwitcher() {
        mViewSwitcher.removeAllViews();

        if (mCursorFeed != null && !mCursorFeed.isClosed()) {
            mCursorFeed.close();
        }

        FeedController feedController = new FeedController(mContext);
        if (sFeedType.equalsIgnoreCase("1") || sFeedType.equalsIgnoreCase("2")) {
            mCursorFeed = feedController.fetchRssRdfEntries(sFeedTypeId, sSortByXml);
        } else {
            if (sFeedType.equalsIgnoreCase("3")) {
                mCursorFeed = feedController.fetchAtomEntries(sFeedTypeId, sSortByXml);
            } else {
                mCursorFeed = feedController.fetchItunesEntries(sFeedTypeId, sSortByXml);
            }
        }
        createAdapter();
        mViewSwitcher.setPosition(0);
        mViewSwitcher.setCount(mCursorFeed.getCount());
        mViewSwitcher.setWebView(mWebView);
        mViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);
        pickWebView(sFeedId);
    }

    /**
     * bindView is empty and newView returns null, so the adapter only holds and watches the
     * cursor. With auto-requery on, onContentChanged keeps the switcher's page count in step with
     * the data.
     */
    public void createAdapter() {
        mSwipeAdapter = new CursorAdapter(mContext, mCursorFeed, true) {
            @Override
            public void bindView(View view, Context context, Cursor cursor) {

            }

            @Override
            protected void onContentChanged() {
                super.onContentChanged();
                mViewSwitcher.setCount(mCursorFeed.getCount());
            }

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return null;
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mViewSwitcher.orientationSnapToScreen(getActivity());
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Moves the switcher and cursor to mPositionCursor, then reads that row's _id into sFeedId and
     * its title into the action bar. mPositionCursor must lie between 0 and the row count minus
     * one, since the get calls throw on a cursor off its rows.
     */
    private void doSwipe() {
        mViewSwitcher.setPosition(mPositionCursor);
        mSwipeAdapter.getCursor().moveToPosition(mPositionCursor);

        Cursor cursor = mSwipeAdapter.getCursor();
        sFeedId = cursor.getInt(cursor.getColumnIndex("_id"));
        ((HomeActivity) getActivity()).setActionBarTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
    }

    /**
     * Passes switcher swipes to swipeWebView; fillViewSwitcher registers it.
     */
    private final RealViewSwitcher.OnScreenSwitchListener onScreenSwitchListener = new RealViewSwitcher.OnScreenSwitchListener() {
        @Override
        public void onScreenSwitched(boolean swipeRight) {
            swipeWebView(swipeRight);
        }
    };

    /**
     * A right swipe moves to the next row and a left swipe to the previous one; for example, at
     * row 4 a right swipe loads row 5 with the id that doSwipe read.
     */
    public void swipeWebView(boolean swipeRight) {
        if (swipeRight) {
            mPositionCursor ++;
        } else {
            mPositionCursor --;
        }
        doSwipe();
        loadWebView(String.valueOf(sFeedId));
    }

    /**
     * Replaces the menu with the feed web view actions and hides the navigation items for type
     * "4". The menu is kept so onPageFinished can toggle back and forward.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.web_view_feed_action_bar, menu);

        if (sFeedType.equals("4")) {
            hideNotItunesMenuOptions(menu);
        }

        ((HomeActivity) getActivity()).setMainMenuItems(menu);
        mOptionMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Settings starts SettingsActivity with request code 9904. The about, help and disclaimer
     * items show a message dialog and then reach the superclass call, while the web actions return
     * true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_settings_menu_feed) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivityForResult(intent, 9904);
            return true;
        } else if (item.getItemId() == R.id.action_about_menu) {
            DialogFragmentMessage shareDialog = DialogFragmentMessage.newInstance(ABOUT_DIALOG);
            shareDialog.show(getFragmentManager(), DIALOG);
        } else if (item.getItemId() == R.id.action_help_menu) {
            DialogFragmentMessage shareDialog = DialogFragmentMessage.newInstance(HELP_DIALOG);
            shareDialog.show(getFragmentManager(), DIALOG);
        } else if (item.getItemId() == R.id.action_disclaimer_menu) {
            DialogFragmentMessage shareDialog = DialogFragmentMessage.newInstance(DISCLAIMER_DIALOG);
            shareDialog.show(getFragmentManager(), DIALOG);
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

    /**
     * Used for type "4", whose entries load as local HTML: back, forward and refresh are hidden,
     * and share and open-in-browser are pinned to the action bar.
     */
    public void hideNotItunesMenuOptions(Menu menu) {
        MenuItem MainMenuItem = menu.findItem(R.id.web_action_back_feed);
        MainMenuItem.setVisible(false);
        menu.findItem(R.id.web_action_forward_feed).setVisible(false);
        menu.findItem(R.id.web_action_refresh_feed).setVisible(false);
        menu.findItem(R.id.web_action_share_feed).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.findItem(R.id.web_action_open_in_the_browser_feed).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * mWebView is declared as MCAWebView, so the first branch runs whenever the field is set,
     * checking normalCanGoBack and calling goBackPage.
     */
    public void goBackFeed() {
        if (mWebView instanceof MCAWebView) {
            if (mWebView.normalCanGoBack()) {
                mWebView.goBackPage();
            }
        } else {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        }
    }

    public void goForwardFeed() {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    /**
     * Does not reload when no URL is loaded or the page is about:blank, as happens after a PDF
     * link is handed to the download task.
     */
    public void refreshPageFeed() {
        if (mWebView.getUrl() != null && (mWebView.getUrl().compareToIgnoreCase("about:blank") != 0)) {
            mWebView.reload();
        }
    }

    /**
     * Does nothing without a URL. For type "4", an about:blank page is swapped for the stored
     * entry link. The flag removes the opened activity from this task when the task is reset.
     */
    public void openInTheBrowserFeed() {
        String urlToOpen = mWebView.getUrl();
        if (urlToOpen == null || urlToOpen.length() <= 0) {
            return;
        }
        if ((urlToOpen.compareToIgnoreCase("about:blank") == 0) && (sFeedType.equals("4"))) {
            urlToOpen = mCurrentFeedUrl;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        getActivity().startActivity(intent);
    }

    /**
     * Picks title and link by type: type "3" looks the Atom entry up again, type "4" uses the
     * values stored by loadItunesWebView, and others use the web view's current page. The dialog
     * gets the online and smartphone flags and is skipped when the context is not an activity or
     * the activity is finishing.
     */
    public void shareFeed() {
        ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean online = Utils.isOnline(conMgr);
        boolean isSmartphone = !Utils.isTablet(getActivity()) ? true : false;
        String title;
        String url;
        FeedController feedController = new FeedController(mContext);
        if (sFeedType.equalsIgnoreCase("3")) {
            title = feedController.getAtomEntryById(String.valueOf(sFeedId)).getTitle();
            url = feedController.getAtomEntryById(String.valueOf(sFeedId)).getLinkAlt();
        }
        else if (sFeedType.equalsIgnoreCase("4")) {
            title = mCurrentFeedTitle;
            url = mCurrentFeedUrl;
        } else {
            title = mWebView.getTitle();
            url = mWebView.getUrl();
        }

        if (online) {

            if ((!(mContext instanceof Activity)) || (((Activity) mContext).isFinishing())) {
                return;
            }
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(0, "share", isSmartphone, online, true, title, url, FEEDS, false);
            shareDialog.show(getFragmentManager(), DIALOG);
        } else {
            //no connection

            if ((!(mContext instanceof Activity)) || (((Activity) mContext).isFinishing())) {
                return;
            }
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(0, "share", isSmartphone, online, true, title, url, FEEDS, false);
            shareDialog.show(getFragmentManager(), DIALOG);
        }
    }

    /**
     * Casts the host to HomeActivity; onCreate calls it, so the fragment must be attached by then.
     */
    private void hideAd() {
        HomeActivity homeActivity = (HomeActivity)getActivity();
        homeActivity.hideAd();
    }

    /**
     * Receives page events from DefaultWebViewClient; the current switcher child is flagged
     * through setIsLastWebPage, and the back and forward items are updated when loading ends.
     */
    DefaultWebViewClient.LoadWebpageListener webLoadedListener = new DefaultWebViewClient.LoadWebpageListener() {


        @Override
        public void onPageStarted(String url) {

            // Returns early when there is no URL, no switcher or no child on the current screen.
            if (url == null || mViewSwitcher == null || (MCAWebView)mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen()) == null) {
                return;
            }
            String newUrl = url != null ? url : "";

            if (!mCurrentFeedUrl.equals("")) {
                newUrl = url.substring(0,Math.min(url.length(), mCurrentFeedUrl.length()));
            }

            if (url.equals("file:///")) {
                ((MCAWebView)mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).setIsLastWebPage(true);
            } else if (url.equals("about:blank") && !url.equals(mCurrentFeedUrl)) {
                ((MCAWebView)mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).stopLoading();
                pickWebView(sFeedId);
                ((MCAWebView)mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).setIsLastWebPage(true);
            } else if (newUrl.equalsIgnoreCase(mCurrentFeedUrl)) {
                ((MCAWebView)mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).setIsLastWebPage(true);
            } else {
                ((MCAWebView)mViewSwitcher.getChildAt(mViewSwitcher.getCurrentScreen())).setIsLastWebPage(false);
            }

        }

        // Ignored once detached, after the view is destroyed, or before the menu exists. Otherwise
        // the back item follows normalCanGoBack and the forward item follows canGoForward.
        @Override
        public void onPageFinished(String url) {
            if ((getActivity()) == null) {
                return;
            }
            if (mCancelListenerActions || mOptionMenu == null) {
                return;
            }

            if (mWebView.normalCanGoBack()) {
                ((HomeActivity)getActivity()).setNavigationOptions(mOptionMenu, BACK_WEB_VIEW, FEED_WEB_VIEW, true);
            } else {
                ((HomeActivity)getActivity()).setNavigationOptions(mOptionMenu, BACK_WEB_VIEW, FEED_WEB_VIEW, false);
            }

            if (mWebView.canGoForward()) {
                ((HomeActivity)getActivity()).setNavigationOptions(mOptionMenu, FORWARD_WEB_VIEW, FEED_WEB_VIEW, true);
            } else {
                ((HomeActivity)getActivity()).setNavigationOptions(mOptionMenu, FORWARD_WEB_VIEW, FEED_WEB_VIEW,false);
            }
        }
    };
}
