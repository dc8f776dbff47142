/*
 * Shows one article at a time in a web view and lets the reader step through an ordered sequence
 * of articles read by a cursor loader. The activity only hosts ArticleFragment. Its onCreateView
 * fills the view switcher and starts the loader. onLoadFinished keeps the cursor and, on the first
 * load, pickWebView finds the requested row and starts LoadWebViewTask, which reads the article in
 * the background and loads its HTML into the single web view. When the page finishes, the web view
 * client's listener schedules the JavaScript setup, refreshes the toolbar items and rebuilds the
 * drawer index. Many views and flags sit in static fields shared by the activity and the fragment,
 * so the activity's onCreate must run before the fragment builds its view.
 */
package com.evrinia.activities.ArticleViewActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.ImageCarouselActivity.ImageCarouselActivity;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.activities.baseActionBarActivities.BaseFragmentActionBarActivity;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.app_configurator.AdsManager;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.ArticleWebChromeClient;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.BarsAnimationController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.counter.CounterManager;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.ContentIndexItem;
import com.evrinia.entities.ImageEntity;
import com.evrinia.entities.RelatedArticleEntity;
import com.evrinia.image_gallery.JSONImageParser;
import com.evrinia.social.SharingHelper;
import com.evrinia.sync.PdfDownloadTask;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;
import com.evrinia.view.RealViewSwitcher;
import com.evrinia.view.SearchBarView;
import com.evrinia.web.ArticleWebViewClient;
import com.evrinia.web.MCAWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts ArticleFragment in android.R.id.content and passes it the launching intent's extras. It
 * also forwards back presses, configuration changes and the scroll state of the toolbar animation.
 * The fragment reaches this activity's layout only through the static fields below.
 */
public class ArticleViewActivity extends DetailFragmentActivity {

    /**
     * Key used twice: for the boolean fragment argument that selects the bookmarks sequence, and
     * for the same flag inside the loader bundle.
     */
    public static final String IS_BOOKMARKS_KEY = "isBookmarks";
    public static final int REQUEST_CODE = 9900;
    /**
     * Relative text size for regular entries of the index popup menu, passed to
     * Utils.createCustomSpannableString. Section headings use the smaller value below.
     */
    public static final float MENU_ITEM_FONT_SIZE = 1.1f;
    public static final float MENU_SUBHEADING_FONT_SIZE = 0.9f;
    /**
     * Id of the single cursor loader. onLoadFinished and onLoaderReset ignore loaders with any
     * other id.
     */
    private static final int LOADER_SEQUENCE_ID = 5;
    /**
     * 500 ms, used in three places: the delay before the page JavaScript setup runs in callLoad,
     * the delay of the video resize after rotation, and the update throttle of the cursor loader.
     */
    private static final long MILLS_DELAY = 500;
    /**
     * Bundle keys that fillViewSwitcher and refreshCursor write and onCreateLoader reads back to
     * build the article query.
     */
    private static final String SORT_ORDER_KEY = "sortOrder";
    private static final String PARAM_KEY = "param";
    private static final String TYPE_ORDER_KEY = "typeOrder";
    private static final String ARTICLE_VIEW = "Article View";
    /**
     * Scheme prefixes that showCMELink checks. A URL without either prefix gets HTTP added in
     * front.
     */
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";
    private static final String PDF_EXTENSION = "pdf";
    /**
     * Static, so one player is shared by every fragment instance. audioPlayer creates it lazily,
     * and stopAudio pauses it and clears the reference.
     */
    public static MediaPlayer sMediaPlayer;
    /**
     * This setting is true when the application is running on Smartphone and
     * false when is running on Tablet
     */
    public static boolean sIsSmartphone;
    public static DrawerLayout mDrawerLayout;
    public static NavigationView mNavigationView;
    public static Cursor cursor;
    /**
     * Sort mode shared by all instances. It is -1 until onCreateView copies the "sortType"
     * argument. checkForToastMessage compares it with 0, 1 and 2, and only mode 1 reads the
     * publication date.
     */
    private static int sSortTypeId = -1;
    /**
     * Replaced in onCreate by the intent's "search_params" list. A non-empty list switches the
     * fragment into search-highlight mode.
     */
    private static ArrayList<String> mSearchParams = new ArrayList<>();
    private static final String SEARCH_PARAMS = "search_params";
    /**
     * Layout inflated once in onCreate. The fragment returns this same view from onCreateView and
     * finds the switcher, search bar, loading dial and toolbars inside it.
     */
    private static View mArtContentView;
    /**
     * Static and only ever set to true, so the crash exit in onResume or onCreateView runs at most
     * once per process.
     */
    private static boolean isExitMessageShown = false;
    private static String mActivityDefaultTitle;
    private static Toolbar mToolbar;
    /**
     * True when the activity was opened with search terms. The fragment then re-highlights those
     * terms after each page load and after each in-article search is cleared.
     */
    private static boolean isSearchActivity;
    private ArticleFragment mDetails;
    private BarsAnimationController mBarsAnimationController;
    /**
     * Bar height saved in onPause and given back to the new BarsAnimationController in onResume.
     * Zero means nothing was saved.
     */
    private int mPauseBarsHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must finish its setup before the layout is inflated and the toolbar is
        // installed.
        super.onCreate(savedInstanceState);
        // Inflated without a parent. The layout is attached to the screen by the fragment
        // returning it from onCreateView, not by setContentView.
        mArtContentView = this.getLayoutInflater().inflate(
                R.layout.activity_article_view, null);
        mActivityDefaultTitle = getString(R.string.title_activity_article_view);

        mToolbar = (Toolbar) mArtContentView.findViewById(R.id.toolbar);

        // Set up the toolbar styling
        if (getResources().getBoolean(R.bool.style_by_theme)) {
            // The resource flag picks which journal colour tints the toolbar. Each lookup also
            // carries a fallback colour resource.
            mToolbar.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
        } else {
            mToolbar.setBackgroundColor(Utils.getColorForJournal(this, "primary", R.color.primary));
        }

        // The "title" extra may be absent. setArticleViewTitle then sets a null title on landscape
        // or tablet screens.
        String activityTitle = this.getIntent().getStringExtra("title");
        setArticleViewTitle(activityTitle);

        setSupportActionBar(mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDetails = new ArticleFragment();
        // getExtras() must not be null here, so the activity needs to be started with extras. The
        // list is static and so also decides isSearchActivity for the fragment.
        mSearchParams = getIntent().getExtras().getStringArrayList(SEARCH_PARAMS);
        if (mSearchParams != null && mSearchParams.size() > 0)
            isSearchActivity = true;
        else isSearchActivity = false;


        // The fragment receives the same extras, including "_id", "tocId", "sortType", "rIssue"
        // and "openIssue", which onCreateView reads.
        mDetails.setArguments(getIntent().getExtras());

        // Replacing android.R.id.content makes the fragment's view (mArtContentView) the whole
        // screen.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, mDetails).commit();

        // Kept statically so the fragment can pass the device type to the share dialog and to
        // related-article screens.
        sIsSmartphone = !Utils.isTablet(this);
        mNavigationView = (NavigationView) mArtContentView.findViewById(R.id.navigation_view);
        mDrawerLayout = (DrawerLayout) mArtContentView.findViewById(R.id.drawer_layout);
    }

    /**
     * On a phone in portrait the toolbar shows the generic activity title instead of the article
     * title, which is usually long. Landscape and tablets show the given title.
     */
    private void setArticleViewTitle(String title) {
        if (!Utils.isPortrait(this) || Utils.isTablet(this)) {
            mToolbar.setTitle(title);
        } else {
            mToolbar.setTitle(mActivityDefaultTitle);
        }
    }

    @Override
    protected void onResume() {
        // The options menu belongs to the fragment, so the fragment is asked to contribute it
        // again on every resume.
        super.onResume();
        /*
         * The menu is defined in the ArticleFragment, instead of here
		 */
        if (mDetails != null) {
            mDetails.setFragmentOptionMenu();
        }

        try {
            // A new controller is built on each resume around the fragment's current web view and
            // handed to its chrome client. A null fragment or web view throws here and falls into
            // the exit path below.
            mBarsAnimationController = new BarsAnimationController(this, mDetails.mCurrentWebview, true);
            mDetails.mArticleWebClient.setmBarsAnimationController(mBarsAnimationController);

            // Restores the height captured in onPause so the bars do not jump back to their full
            // size after resuming.
            if (mPauseBarsHeight > 0) {
                mBarsAnimationController.setBarsHeight(mPauseBarsHeight);
            }

            mBarsAnimationController.scrollToInitialState();
        } catch (Exception e) {
            // Exit the application
            if (!isExitMessageShown) {
                Utils.exitAppAndSendBroadcast(this, R.string.generic_crash_title, R.string.generic_crash_message);
                isExitMessageShown = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBarsAnimationController != null) {
            // Saves the current animated bar height so onResume can restore it.
            mPauseBarsHeight = mBarsAnimationController.getUpdatedAnimationBarsHeightForRecyclerView();
        }
    }

    @Override
    public void onBackPressed() {
        // The tablet branch differs from the phone branch only in first letting back leave a
        // full-screen video, reported by AppState.
        if (Utils.isTablet(this) && mDetails != null &&
                mDetails.mArticleWebClient != null) {
            if (((AppState) this.getApplicationContext()).getCurrentVideoFullScreen()) {
                mDetails.mArticleWebClient.onHideCustomView();
            } else if (mDetails != null) {
                // Before leaving, the result carries the last article shown and its category so
                // the caller can tell which article was viewed.
                Bundle bundle = new Bundle();
                bundle.putInt("articleIdViewed", mDetails.mArticleIdViewed);
                bundle.putInt("tocId", mDetails.mArticleCategory);
                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                setResult(HomeActivity.ARTICLES_TO_TAP_RESULT, mIntent);

                // The fragment returns false when its web view went back in its own history. Only
                // a true result drops the cursor reference and the fragment and lets the activity
                // finish.
                if (mDetails.onBackPressed()) {
                    mDetails.mCursorArticlesSequence = null;
                    mDetails = null;
                    super.onBackPressed();
                }
            }
        } else if (mDetails != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("articleIdViewed", mDetails.mArticleIdViewed);
            bundle.putInt("tocId", mDetails.mArticleCategory);
            Intent mIntent = new Intent();
            mIntent.putExtras(bundle);
            setResult(HomeActivity.ARTICLES_TO_TAP_RESULT, mIntent);
            if (mDetails.onBackPressed()) {
                mDetails.mCursorArticlesSequence = null;
                mDetails = null;
                super.onBackPressed();
            }
        } else super.onBackPressed();
    }

    @Override
    public boolean onSearchRequested() {
        // Search no longer needed
        return false;
    }

    @Override
    public void hideLeaderboard() {
        findViewById(R.id.advertisement_leaderboard).setVisibility(View.GONE);
    }

    @Override
    public void showLeaderboardAd() {
        // currentLeaderboardView comes from the base class. The offline placeholder image is
        // hidden, the live ad view is shown, and the banner size is computed again.
        if (currentLeaderboardView != null) {
            AdView adView = (AdView) currentLeaderboardView.findViewById(R.id.advertisement_leaderboard_inner);

            ImageView offlineView = (ImageView) currentLeaderboardView.findViewById(R.id.advertisement_banner_offline_inner);
            offlineView.setVisibility(View.GONE);

            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }

            generateLeaderboardDimensions();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Snaps the switcher to its current screen before the framework applies the new
        // configuration, so the page stays aligned after rotation.
        if (mDetails != null) {
            mDetails.mViewSwitcher.orientationSnapToScreen(this);
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does almost all the work of the screen. It owns the web view, the options menu, the
     * navigation drawer index, in-article search and the cursor loader for the article sequence.
     * Page scripts call back through JavaScriptInterface, and LoadWebViewTask performs every
     * article load.
     */
    public static class ArticleFragment extends Fragment implements PopupMenu.OnDismissListener, LoaderManager.LoaderCallbacks<Cursor> {

        /**
         * Search text shorter than this clears highlights instead of searching. For example, "a"
         * removes all highlights, while "ab" highlights every match.
         */
        private static final int IN_ARTICLE_SEARCH_MIN_LENGTH_TO_HIGHLIGHT = 2;
        public final static String WIDTH = "width";
        public final static String HEIGHT = "height";
        public final static String URL = "url";
        public final static String CAPTION = "caption";
        public final static String IS_SMARTPHONE = "isSmartphone";
        /**
         * Static toggle read by loadAutoComplete. When false, the next suggestion pass dismisses
         * the drop-down once and sets it back to true.
         */
        public static boolean ShowAutoComplete = true;
        public ArticleWebChromeClient mArticleWebClient;
        /**
         * Id of the article on screen. It is -1 until onCreateView reads the arguments, and
         * LoadWebViewTask updates it from the cursor row it loads.
         */
        public int mArticleIdViewed = -1;
        public MCAWebView mCurrentWebview;
        /**
         * Category of the article on screen. -1 means any category matches in
         * getPositionOfArticleById.
         */
        protected int mArticleCategory = -1;
        /**
         * Publication date of the current row. It is filled only when sSortTypeId is 1 (date
         * order) and is used to announce date changes while swiping.
         */
        protected String mArticleDate = "";
        /**
         * Posts the authentication button updates to the web view.
         */
        private final transient Handler mHandler = new Handler();
        private transient Analytics mAnalytics;
        private MenuItem mDownloadMenuButton;
        private MenuItem mSupplementalMaterialsMenu;
        private MenuItem mRightLinksMenu;
        private MenuItem mShowIndexMenu;
        private MenuItem mBookmarkItemMenu;
        private MenuItem mShareMenu;
        /**
         * Row index of the article on screen within mCursorArticlesSequence. It is -1 before the
         * first pick, and each swipe moves it by one.
         */
        private int mPositionCursor = -1;
        private ArticleEntity mArticleInfo;
        /**
         * Authentication state for the current article's journal. LoadWebViewTask sets it, and
         * onResume compares it with a fresh check.
         */
        boolean mIsAuthenticated = false;
        private int mDuration = Toast.LENGTH_SHORT;
        /**
         * Category and date of the previous article. checkForToastMessage uses them to detect when
         * a swipe crosses into a new section or day.
         */
        private int mPreviousCategoryId = -1;
        private String mPreviousDate = "";
        private Context mContext;
        private RealViewSwitcher mViewSwitcher;
        private ArticleIndexMenuHelper mIndexMenuHelper;
        private ArrayList<ContentIndexItem> mArrayIndex;
        /**
         * Together with mIsNewArticle, decides whether showArticleIndexPopupMenu builds a new
         * popup or reuses the old one. Swipes and onResume reset both flags.
         */
        private boolean mIsIndexMenuCreated = false;
        private boolean mIsNewArticle = true;
        private PopupMenu mIndexPopupMenu;
        private BroadcastReceiver mBookmarkRemoveStatus;
        /**
         * Set in onDestroy and cleared in onResume. While set, page-finished events and callLoad
         * do not run the JavaScript setup.
         */
        private boolean mCancelListenerActions = false;
        private CustomTypefaceSpan mCustomTypefaceFontRobotoMedium;
        private CustomTypefaceSpan mCustomTypefaceFontRobotoRegular;
        /**
         * Cursor supplied by the loader. It is replaced in onLoadFinished and set to null on
         * reset. closeCursor only clears the switcher views and does not close this cursor.
         */
        private Cursor mCursorArticlesSequence;
        /**
         * True from onCreateView until the first onLoadFinished picks the requested article.
         * onResume skips its authentication refresh while it is still true.
         */
        private boolean mFirstTime;
        private transient boolean mIsBookmarked;

        // In article search variables
        private String mSearchText = "";
        /**
         * Index of the highlighted match that the up/down arrows last scrolled to.
         * highlightedElementCount is set from the page through getHighlightedElementCount.
         */
        private int currentHighlightedPostion = 0;
        private int highlightedElementCount;
        private boolean mIsOpenIssue = false;
        private int mIssueId;
        private SearchBarView mSearchBarView;
        private AuthenticationController mAuthenticationController;
        /**
         * Search terms from the search screen, read through Utils.getmSearchStrings only when
         * isSearchActivity is true.
         */
        private ArrayList<String> mSearchStrings;
        /**
         * At most one load task is kept. loadingWebView cancels the previous task before starting
         * a new one.
         */
        LoadWebViewTask mLoadWebViewTask;
        List<String> autoCompleteList;
        List<String> autoCompleteListWithoutComma;
        /**
         * searchList holds single words and searchListSpace holds pairs of neighbouring words.
         * getFullText fills both from the article text, and loadAutoComplete reads them.
         */
        List<String> searchList;
        List<String> fullTextJoinedList;
        List<String> searchListSpace;
        AutoCompleteTextView autoCompleteTextView;
        List<String> searchSuggestionList;
        /**
         * Arrow buttons of the search bar, assigned in LoadWebViewTask.onPostExecute. The search
         * callbacks use them only after a page has loaded.
         */
        ImageView up;
        ImageView down;

        /**
         * Forwards swipe gestures from the view switcher, so a swipe goes through the same path as
         * the next/previous menu items.
         */
        private final RealViewSwitcher.OnScreenSwitchListener onScreenSwitchListener = new RealViewSwitcher.OnScreenSwitchListener() {

            @Override
            public void onScreenSwitched(boolean swipeRight) {
                swipeWebview(swipeRight);
            }
        };

        ArticleWebViewClient.LoadWebpageListener webLoadedListener = new ArticleWebViewClient.LoadWebpageListener() {

            @Override
            public void onPageStarted(String url, WebView view) {

            }

            @Override
            public void onPageFinished(String url, WebView view) {
                // The about:blank load from resetWebView also fires this callback. Skipping it
                // keeps the JavaScript setup from running against an empty page.
                if (!mCancelListenerActions) {
                    if (!"about:blank".equals(url)) {
                        callLoad();
                    }
                }
                // The bookmark item shows only while the URL is about:blank. showBookmark inside
                // setMenuItemsDisplay then sets its visibility again from isAllowDisplayForURL.
                if (mBookmarkItemMenu != null) {
                    if (view.getUrl().equals("about:blank")) {
                        mBookmarkItemMenu.setVisible(true);

                    } else {
                        mBookmarkItemMenu.setVisible(false);
                    }
                }
                // Runs after every finished page. setMenuItemsDisplay refreshes mArrayIndex
                // through showIndexIcon before navigationView rebuilds the drawer from it.
                setMenuItemsDisplay(view);
                navigationView();
            }


            @Override
            public void onArticleLoaded(WebView view) {
                // Reloads the current article by id and category through the same path used for
                // the first display.
                pickWebView(mArticleIdViewed, mArticleCategory);
            }
        };

        protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
            if (mArticleInfo != null) {
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // init fields
            mContext = getActivity();
            Typeface mFontRobotoMedium = Utils.getFontRobotoMedium(mContext);
            Typeface mFontRobotoRegular = Utils.getFontRobotoRegular(mContext);
            // The two spans style section headings and entries of the index popup menu.
            mCustomTypefaceFontRobotoMedium = new CustomTypefaceSpan(mFontRobotoMedium);
            mCustomTypefaceFontRobotoRegular = new CustomTypefaceSpan(mFontRobotoRegular);
            mAuthenticationController = new AuthenticationController(mContext);
            super.onCreate(savedInstanceState);
        }

        public void setFragmentOptionMenu() {
            // Makes the framework call onCreateOptionsMenu for this fragment. The activity calls
            // this on every resume.
            this.setHasOptionsMenu(true);
        }

        public void setSortType(int sortType) {
            // Writes the static sort mode, which every instance and the next loader bundle share.
            sSortTypeId = sortType;
        }

        @Override
        public void onStart() {
            super.onStart();

            // BroadcastStatus has been implemented in order to update the context menu to update the bookmark button status
            mBookmarkRemoveStatus = new BookmarkRemoveStatus();
            LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(mContext);
            broadcasterInstance.registerReceiver(mBookmarkRemoveStatus,
                    new IntentFilter(Utils.getIntentString(mContext, "RemoveBookmarkStatus")));

        }

        @Override
        public void onResume() {

            // After the first load, this rechecks the journal's authentication, for example after
            // signing in from settings. If it changed, the page reloads so the content matches the
            // new access level.
            if (mArticleIdViewed != -1 && (mArticleInfo != null) && !mFirstTime) {
                // check if authentication has been done is necessary to refresh the webpage
                boolean currentAuthenticationState = mAuthenticationController.isAuthenticated(mArticleInfo.getRelJournal());
                if (currentAuthenticationState != mIsAuthenticated) {
                    mIsAuthenticated = currentAuthenticationState;

                    // reload the current page
                    pickWebView(mArticleIdViewed, mArticleCategory);
                }
            }

            // A resume counts as a new article for the index popup, and it clears the cancel flag
            // set by onDestroy.
            mIsIndexMenuCreated = false;
            mIsNewArticle = true;
            mCancelListenerActions = false;

            mViewSwitcher.orientationSnapToScreen(mContext);
            super.onResume();
        }

        @Override
        public void onStop() {
            //unregister the local broadcast that updates the menu button's status
            LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(mContext);
            broadcasterInstance.unregisterReceiver(mBookmarkRemoveStatus);
            super.onStop();
        }

        @Override
        public void onPause() {
            // Requests transient audio focus on the music stream each time the fragment pauses.
            // The listener ignores any later focus change.
            AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            super.onPause();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Lets the first onLoadFinished call pickWebView for the requested article.
            mFirstTime = true;
            mContext = getActivity();

            mAnalytics = Analytics.getAnalytics(getActivity());
            mAnalytics.startFlurry(mContext);

            // log the hit every time a user views an article
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Article Media- Views an article", null);

            setFragmentOptionMenu();

            AppPreferences msp = new AppPreferences(mContext);
            // Start value from preferences: 1 when sorted by date, otherwise 0. It is replaced by
            // the "sortType" argument when there is no saved state.
            int sortType = msp.isSortedByDate() ? 1 : 0;

            // retrieves the articles to show
            boolean isBookmarks = false;
            mIssueId = -1;
            Object extraInformation = null;
            String typeOrder = "";
            // Arguments are read only on a fresh start. After recreation with saved state, the id,
            // category and flags keep their defaults.
            if (savedInstanceState == null) {
                extraInformation = getArguments().get("extraInformation");
                sortType = getArguments().getInt("sortType");
                String articleId = getArguments().getString("_id");
                mIssueId = getArguments().getInt("rIssue");

                // "_id" may be stored as an int rather than a String. getString then returns null,
                // and the int is read from the activity's intent instead.
                if (articleId == null) {
                    articleId = String.valueOf(getActivity().getIntent().getExtras().
                            getInt("_id"));
                }

                mArticleIdViewed = Integer.valueOf(articleId);
                mArticleCategory = getArguments().getInt("tocId", -1);
                isBookmarks = getArguments().getBoolean(IS_BOOKMARKS_KEY);
                mIsOpenIssue = getArguments().getBoolean("openIssue");
                // The bookmark order type is needed only for the bookmarks sequence. Other
                // sequences pass an empty string.
                if (isBookmarks) {
                    typeOrder = getArguments().getString("typeOrder");
                }

                // This needs mAnalytics, which is assigned at the top of this method.
                changeStateHasBeenRead(getArguments().getBoolean("hasBeenRead"));
                if (isSearchActivity) {
                    mSearchStrings = Utils.getmSearchStrings(getActivity());
                }
            }

            setFragmentOptionMenu();
            hideNavigationToolbars();

            // Save preference: number of articles viewed
            msp.savePreference("ArticlesViewsCounter", msp.getArticleViewsCounter() + 1);

            // The loader bundle built in fillViewSwitcher reads this static value.
            sSortTypeId = getArguments().getInt("sortType");

            try {
                // Starts the cursor loader. The article itself appears later, from onLoadFinished.
                fillViewSwitcher(sortType, extraInformation, isBookmarks, typeOrder, mIssueId);

                if (mContext.getResources().getBoolean(R.bool.InArticleSearchEnabled)) {
                    // The search bar is wired only when the resource flag enables in-article
                    // search and the layout contains the view.
                    mSearchBarView = (SearchBarView) mArtContentView.findViewById(R.id.searchBarView);
                    if (mSearchBarView != null) {
                        mSearchBarView.setVisibility(View.VISIBLE);
                        mSearchBarView.setListener(new SearchBarView.OnSearchListener() {
                            @Override
                            public void onSearchCancelled() {
                                // Cancelling clears the search state and the highlights.
                                // hideInArticleSearchBar puts back the search-screen highlights
                                // when the screen came from search.
                                mSearchText = "";
                                currentHighlightedPostion = 0;
                                highlightedElementCount = 0;
                                hideInArticleSearchBar();


                            }

                            @Override
                            public void onSearchTextChanged(String newText) {
                                if (mCurrentWebview != null) {

                                    mSearchText = newText;
                                    // At two or more characters every match is highlighted and the
                                    // page is asked for the count. The answer arrives through
                                    // getHighlightedElementCount, which switches the arrow icons.
                                    if (newText.length() >= IN_ARTICLE_SEARCH_MIN_LENGTH_TO_HIGHLIGHT) {
                                        mCurrentWebview.highlightAllOccurencesOfString(newText);
                                        mCurrentWebview.loadUrl("javascript:getHighlightedElementCount();");
                                    } else {
                                        // Below the threshold the highlights and arrow icons are
                                        // reset and the counters go back to zero.
                                        mCurrentWebview.removeAllHighlights();
                                        up.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up));
                                        down.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.down));
                                        currentHighlightedPostion = 0;
                                        highlightedElementCount = 0;

                                        // reset the in article search if needed
                                        if (getActivity() != null && isSearchActivity) {
                                            mCurrentWebview.highlightAllOccurencesOfStrings(mSearchStrings);
                                        }
                                    }

                                    // as text changes, we may have to populate with more matches


                                    searchSuggestionList = new ArrayList<>();

                                    // Suggestions use the same two-character threshold. New lists
                                    // are created so loadAutoComplete always starts from empty
                                    // results.
                                    if (mSearchText.length() > 1) {
                                        autoCompleteList = new ArrayList<>();
                                        autoCompleteListWithoutComma = new ArrayList<>();
                                        loadAutoComplete();
                                    } else {
                                        autoCompleteTextView.dismissDropDown();
                                    }
                                }
                            }

                            @Override
                            public void onKeyboardClosed() {
                                // When the keyboard closes, the page is asked for both counts.
                                // getSearchResultCount shows a "no result" message if nothing
                                // matched.
                                mCurrentWebview.loadUrl("javascript:getSearchResultCount();");
                                mCurrentWebview.loadUrl("javascript:getHighlightedElementCount();");
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure while building the view ends the app once, through the same exit
                // helper as the activity.
                if (!isExitMessageShown) {
                    Utils.exitAppAndSendBroadcast(getActivity(), R.string.generic_crash_title, R.string.generic_crash_message);
                    isExitMessageShown = true;
                }
            }
            // Returns the shared view inflated by the activity, not a new one.
            return mArtContentView;
        }

        private void getFullText() {
            // Reloads the article entity by id and replaces mArticleInfo before its HTML is turned
            // into text.
            mArticleInfo = new ArticleController(getActivity()).getArticleById(String.valueOf(mArticleIdViewed));
            ArticleController artController = new ArticleController(mContext);
            // Style blocks are removed, the HTML becomes plain text, the characters ; / : * ? " <
            // > | & ' are deleted, and one pass turns each double newline into a single one.
            String fullText = Utils.fromHtml(artController.getArticleHTMLByID(mArticleInfo).replaceAll("<style([\\s\\S]+?)</style>", "")).toString().replaceAll("[;\\/:*?\"<>|&']", "").replaceAll("\n\n", "\n");
            fullTextJoinedList = new ArrayList<String>();
            new ArrayList<String>();
            List<String> fullTextSeparated = new ArrayList<String>();
            List<String> fullTextSeparatedbyNewLine = Arrays.asList(fullText.split("\n"));
            for (int i = 0; i < fullTextSeparatedbyNewLine.size(); i++) {
                // Each line gets the two-character marker "/n" (a slash and an n, not a newline).
                // loadAutoComplete uses the marker to find where a line ended.
                fullTextSeparated.add(fullTextSeparatedbyNewLine.get(i) + "/n");
            }
            for (int i = 0; i < fullTextSeparated.size(); i++) {
                new ArrayList<String>();
                // Each marked line is trimmed and split on full stops. For example, "Heart rate.
                // Blood flow/n" gives "Heart rate" and " Blood flow/n".
                List<String> fullTextSeparatedbyDot = Arrays.asList(fullTextSeparated.get(i).trim().split("\\."));
                for (int j = 0; j < fullTextSeparatedbyDot.size(); j++) {
                    fullTextJoinedList.add(fullTextSeparatedbyDot.get(j));
                }
            }
            searchList = new ArrayList<String>();
            searchListSpace = new ArrayList<String>();
            for (int i = 0; i < fullTextJoinedList.size(); i++) {
                new ArrayList<String>();
                List<String> searchListSpaceTemp = new ArrayList<String>();
                // Words come from splitting on single spaces, so leading spaces give empty
                // entries. " Blood flow/n" adds "", "Blood" and "flow/n" to searchList.
                List<String> searchListTemp = Arrays.asList(fullTextJoinedList.get(i).split(" "));
                searchList.addAll(searchListTemp);
                for (int k = 0; k < searchListTemp.size(); k++) {
                    // Pairs each word with the next one in the same sentence. The example above
                    // adds " Blood" and "Blood flow/n" to searchListSpace.
                    if (searchListTemp.size() - 1 != k) {
                        searchListSpaceTemp.add(searchListTemp.get(k) + " " + searchListTemp.get(k + 1));
                    }
                }
                searchListSpace.addAll(searchListSpaceTemp);
            }
        }

        /**
         * Builds at most 5 suggestions on tablets and 3 on phones from the word lists made by
         * getFullText, then shows them under the search field.
         */
        private void loadAutoComplete() {
            searchSuggestionList = new ArrayList<String>();
            Pattern pattern = Pattern.compile("\\s");
            Matcher matcher = pattern.matcher(mSearchText);
            boolean searchTermContainSpace = matcher.find();
            // Text containing whitespace is matched against word pairs. Other text is matched
            // against single words. Both comparisons are case-insensitive prefix checks.
            if (searchTermContainSpace) {
                for (int l = 0; l < searchListSpace.size(); l++) {
                    if (searchListSpace.get(l).toLowerCase().startsWith(mSearchText.toLowerCase())) {
                        searchSuggestionList.add(searchListSpace.get(l));
                    }
                }
            } else {
                for (int j = 0; j < searchList.size(); j++) {
                    if (searchList.get(j).toLowerCase().startsWith(mSearchText.toLowerCase())) {
                        if (searchList.size() - 1 != j) {
                            // A matched word ending a line is offered alone, without its "/n"
                            // marker. For example, "flow/n" matched by "fl" gives "flow".
                            if (searchList.get(j).contains("/n")) {
                                if (!searchList.get(j).equalsIgnoreCase("email")) {
                                    searchSuggestionList.add(searchList.get(j).replaceAll("/n", "").toLowerCase().trim());
                                }
                            } else {
                                if (!searchList.get(j).equalsIgnoreCase("email")) {
                                    // Otherwise the match is offered together with the next word,
                                    // so "he" matching "Heart" followed by "rate" gives "heart
                                    // rate". The word is offered alone when the next entry is
                                    // exactly "/n" or "email". A matched word equal to "email" is
                                    // skipped.
                                    if (searchList.get(j + 1).equalsIgnoreCase("/n")) {
                                        searchSuggestionList.add((searchList.get(j).replaceAll("/n", "").toLowerCase()).trim());
                                    } else if (!searchList.get(j + 1).equalsIgnoreCase("email")) {
                                        searchSuggestionList.add((((searchList.get(j)).toLowerCase().trim()).replaceAll("/n", "")) + " " + (searchList.get(j + 1)).toLowerCase().replaceAll("/n", "").trim());
                                    } else {
                                        searchSuggestionList.add((searchList.get(j)).toLowerCase().trim().replaceAll("/n", ""));
                                    }
                                }
                            }
                        } else {
                            // The last word in the list has no next word, so it is offered alone.
                            searchSuggestionList.add(((searchList.get(j).toLowerCase()).replaceAll("/n", "")).trim());
                        }

                    }
                }
            }

            // The HashSet removes duplicate suggestions but loses their text order.
            Set<String> hs = new HashSet<>();
            hs.addAll(searchSuggestionList);
            searchSuggestionList.clear();
            searchSuggestionList.addAll(hs);

            for (int searchlist = 0; searchlist < searchSuggestionList.size(); searchlist++) {
                // Only suggestions made of letters, spaces, hyphens, colons, parentheses, plus
                // signs, slashes and commas are kept. Any other suggestion is only logged.
                if (searchSuggestionList.get(searchlist).matches("[A-Za-z- :()+/,]*")) {
                    autoCompleteListWithoutComma.add(searchSuggestionList.get(searchlist).replace(",", ""));
                    autoCompleteList.add(searchSuggestionList.get(searchlist));
                } else {
                    MCALogger.logError("With Alpha");
                }
                // Stops once the list reaches the device limit (5 on a tablet, 3 on a phone).
                if (Utils.isTablet(getActivity()) ? autoCompleteList.size() == 5 : autoCompleteList.size() == 3) {
                    break;
                }
            }


            // The drop-down shows the comma-free text. The click handler reads autoCompleteList at
            // the same index, so the highlighted string keeps its commas.
            ArrayAdapter adapter = new ArrayAdapter(mContext, android.R.layout.select_dialog_item, autoCompleteListWithoutComma);
            autoCompleteTextView.setAdapter(adapter);

            if (ShowAutoComplete) {
                autoCompleteTextView.showDropDown();
            } else {
                ShowAutoComplete = true;
                autoCompleteTextView.dismissDropDown();
            }

            autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Choosing a suggestion highlights that phrase and asks the page for the new
                    // count, which updates the arrows.
                    mCurrentWebview.highlightAllOccurencesOfString(autoCompleteList.get(i).trim());


                    mCurrentWebview.loadUrl("javascript:getHighlightedElementCount();");
                }
            });
        }


        private void setArticleViewTitle(String title) {
            // Same rule as the activity's method. It writes to the static toolbar, so it applies
            // to whichever activity set that field last.
            if (!Utils.isPortrait(mContext) || Utils.isTablet(mContext)) {
                mToolbar.setTitle(title);
            } else {
                mToolbar.setTitle(mActivityDefaultTitle);
            }
        }

        private void createIndexDialog() {
            // Loads the article if no load task has set it yet. Without an attached activity it
            // stays null and no index is built.
            if (mArticleInfo == null) {
                if (getActivity() != null) {
                    // retrieves the current article
                    mArticleInfo = new ArticleController(getActivity()).getArticleById(String.valueOf(mArticleIdViewed));
                }
            }

            /*
             * Gets the lateral menu values (index)
			 */
            if (mArticleInfo != null) {
                // A new helper is built on each call, so the index always reflects the current
                // article and web view.
                mIndexMenuHelper = new ArticleIndexMenuHelper(mContext, mCurrentWebview, mArticleInfo);
                mArrayIndex = mIndexMenuHelper.getmArrayIndex();
            }
        }

        /**
         * Shows the index toolbar item only when the article has an index and the web view is on
         * the article page. Otherwise it hides the item and locks the drawer closed. Returns
         * whether the index is available.
         */
        private boolean showIndexIcon() {
            boolean showIndex = false;
            boolean allowDisplay = isAllowDisplayForURL();
            createIndexDialog();
            // createIndexDialog runs first because it fills mIndexMenuHelper.
            if (mIndexMenuHelper != null && mIndexMenuHelper.hasIndex() && allowDisplay) {
                showIndex = mIndexMenuHelper.hasIndex();

                if (mShowIndexMenu != null) {
                    mShowIndexMenu.setVisible(true);
                }

            } else {
                if (mShowIndexMenu != null) {
                    mShowIndexMenu.setVisible(false);
                    //Disable lateral menu
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            return showIndex;
        }

        private void showToastMessage(String message) {
            // Uses mDuration, which is Toast.LENGTH_SHORT.
            final Toast toast = Toast.makeText(mContext, message, mDuration);
            toast.show();
        }

        private void showShareDialog() {
            if (mArticleInfo == null) {
                if (getActivity() != null) {
                    // retrieves the current article
                    mArticleInfo = new ArticleController(getActivity()).getArticleById(String.valueOf(mArticleIdViewed));
                }
            }

            // Online, the share dialog opens for the current article. Offline, a no-internet
            // dialog is shown instead.
            Boolean online = Utils.isOnline((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (online) {
                ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(mArticleInfo.getId(), "share", sIsSmartphone, online, false, null, null, ARTICLE_VIEW, false);
                shareDialog.show(getFragmentManager(), "Dialog");

            } else {
                CustomDialogFragment.noInternetAccess(mContext).show(getActivity().getFragmentManager(), "Dialog");
            }
        }

        private void showPdfDownload() {
            if (isAdded()) {
                boolean allowDisplay = isAllowDisplayForURL();
                // PDF needs the user to be authenticated or the article to be public, plus a PDF
                // value. CME needs a non-empty URL.
                boolean pdfEnabled = mArticleInfo != null &&
                        (mIsAuthenticated || mArticleInfo.isHasPublicAccess()) &&
                        mArticleInfo.getPdf() != null;

                boolean cmeEnabled = mArticleInfo != null &&
                        mArticleInfo.getCMEUrl() != null &&
                        mArticleInfo.getCMEUrl().length() > 0;

                boolean rightLinksEnabled = mArticleInfo != null &&
                        mArticleInfo.getRightLinks() != null &&
                        mArticleInfo.getRightLinks().length() > 0;

                boolean optionsEnabledInMenu = getResources() != null && getResources().getBoolean(R.bool.optionsInMenuButton);

                boolean downloadMenuButtonAsPdf = getResources() != null && getResources().getBoolean(R.bool.DownloadMenuButtonAsPdf);


                // The download item serves either the PDF or the CME link, chosen by
                // DownloadMenuButtonAsPdf. For example, with the flag on and no PDF, it stays
                // hidden even if a CME URL exists.
                if (optionsEnabledInMenu && allowDisplay && mDownloadMenuButton != null) {
                    mDownloadMenuButton.setVisible(false);
                    if (pdfEnabled && downloadMenuButtonAsPdf) {
                        mDownloadMenuButton.setIcon(R.drawable.ic_file_download_white_24dp);
                        mDownloadMenuButton.setVisible(true);
                    } else if (cmeEnabled && !downloadMenuButtonAsPdf) {
                        mDownloadMenuButton.setIcon(R.drawable.ic_assignment_turned_in_white_24dp);
                        mDownloadMenuButton.setVisible(true);

                    }
                }
            }
        }

        private void showShare() {
            boolean allowDisplay = isAllowDisplayForURL();
            if (mShareMenu != null) {
                // Share is shown only while the article page itself is displayed, judged by
                // isAllowDisplayForURL.
                mShareMenu.setVisible(allowDisplay);
            }
        }

        private void showBookmark() {
            boolean allowDisplay = isAllowDisplayForURL();
            if (mBookmarkItemMenu != null) {
                mBookmarkItemMenu.setVisible(allowDisplay);
            }
        }

        private void showSupplementalMaterials() {
            if (isAdded()) {
                boolean allowDisplay = isAllowDisplayForURL();

                // Any non-null supplemental value enables the item. An empty string still counts
                // here, and showSupplementalData later ignores it.
                boolean supplementalEnabled = mArticleInfo != null && mArticleInfo.getSupplementalData() != null;

                boolean optionsEnabledInMenu = getResources() != null && getResources().getBoolean(R.bool.optionsInMenuButton);

                if (supplementalEnabled && optionsEnabledInMenu && allowDisplay) {
                    if (mSupplementalMaterialsMenu != null) {
                        mSupplementalMaterialsMenu.setVisible(true);
                    }
                } else if (mSupplementalMaterialsMenu != null) {
                    mSupplementalMaterialsMenu.setVisible(false);
                }
            }
        }

        private void showRightLinks() {
            if (isAdded()) {
                boolean allowDisplay = isAllowDisplayForURL();

                // A non-null right-links value enables the item, even an empty one. showRightLink
                // returns early on empty URLs.
                boolean rightlinkEnabled = mArticleInfo != null && mArticleInfo.getRightLinks() != null;
                boolean optionsEnabledInMenu = getResources() != null && getResources().getBoolean(R.bool.optionsInMenuButton);

                if (rightlinkEnabled && optionsEnabledInMenu && allowDisplay) {
                    if (mRightLinksMenu != null) {
                        mRightLinksMenu.setVisible(true);
                    }
                } else if (mRightLinksMenu != null) {
                    mRightLinksMenu.setVisible(false);
                }
            }
        }

        /**
         * Article actions fit only the article page. That covers no web view yet, a null URL,
         * about:blank, or a URL containing data:text/html. Any page reached by following a link
         * returns false.
         */
        private boolean isAllowDisplayForURL() {
            boolean allowDisplay = false;


            if (mCurrentWebview != null) {
                String currUrl = mCurrentWebview.getUrl();
                if (currUrl != null && currUrl.equals("about:blank")) {
                    allowDisplay = true;
                } else if (currUrl == null || currUrl.contains("data:text/html")) {
                    allowDisplay = true;
                }
            } else {
                allowDisplay = true;
            }

            return allowDisplay;
        }

        private void checkAuthentication(int journalId) {

            AppPreferences msp = new AppPreferences(mContext);

            // Nothing runs while an authentication for this journal is already in progress or the
            // device is offline. LoadWebViewTask calls this from its background thread.
            if (!msp.isAuthenticating(journalId) && Utils.isOnline((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))) {

                // An expired normal token triggers automatic reauthentication. Otherwise the
                // hosting base activity runs its own check, if it is one.
                if (mAuthenticationController.isNormalAuthenticationTokenExpired(journalId)) {
                    // not authenticated and with a normal authentication token may be a token expires,
                    // Automatic reauthentication
                    mAuthenticationController.runAutomaticReauthenticationTask(journalId);
                } else {
                    // run authentication if required
                    Activity activity = getActivity();
                    if (activity instanceof BaseFragmentActionBarActivity) {
                        ((BaseFragmentActionBarActivity) activity).oaAuthenticationCheck(false, false);
                    }
                }
            }
        }

        public void loadingWebView(boolean isSwipeMode){

            // Without a cursor or a web view nothing loads. pickWebView and swipeWebview position
            // the cursor before calling this.
            if (mCursorArticlesSequence != null && mCurrentWebview != null) {
                if (mLoadWebViewTask != null && !mLoadWebViewTask.isCancelled()) {
                    // cancel(true) makes the older task's isCancelled checks stop its work.
                    // Because AsyncTask runs tasks one after another by default, the new task
                    // starts after the old one finishes.
                    mLoadWebViewTask.cancel(true);
                }
                mLoadWebViewTask = new LoadWebViewTask(isSwipeMode);
                mLoadWebViewTask.execute();
            }
        }

        private void fillViewSwitcher(int sortType, Object param, boolean isBookmarks, String typeOrder, int issueId) {
            mIssueId = issueId;

            // Clears the switcher and gives it one new web view. Every article in the sequence is
            // shown in that same view.
            mViewSwitcher = (RealViewSwitcher) mArtContentView.findViewById(R.id.art_info_html);

            mViewSwitcher.removeAllViews();

            mViewSwitcher.setWebView(addWebView());

            // default is position 0
            mViewSwitcher.setPosition(0);
            // The web view links back to the switcher and this fragment so its gestures can move
            // between articles.
            mViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);
            mCurrentWebview.setParentPager(mViewSwitcher);
            mCurrentWebview.setFragment(this, 0);
            mCurrentWebview.setActivity(true);

            Bundle bundle = new Bundle();

            bundle.putInt(SORT_ORDER_KEY, sSortTypeId);
            bundle.putBoolean(IS_BOOKMARKS_KEY, isBookmarks);
            bundle.putString(TYPE_ORDER_KEY, typeOrder);


            // The sequence filter is an Integer or a String[]. Any other type, or null, leaves the
            // key out of the bundle.
            if (param instanceof Integer) {
                bundle.putInt(PARAM_KEY, (Integer) param);
            } else if (param instanceof String[]) {
                bundle.putStringArray(PARAM_KEY, (String[]) param);
            }

            // With no cursor and a count of zero, no swipe or pick can act until onLoadFinished
            // delivers the new cursor.
            mCursorArticlesSequence = null;

            mViewSwitcher.setCount(0);

            Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(LOADER_SEQUENCE_ID);

            // restartLoader makes an existing loader use the new bundle. initLoader would reuse
            // the old one with its previous arguments.
            if (loader != null) {
                getActivity().getSupportLoaderManager().restartLoader(LOADER_SEQUENCE_ID, bundle, this);
            } else {
                getActivity().getSupportLoaderManager().initLoader(LOADER_SEQUENCE_ID, bundle, this);
            }
        }

        public void closeCursor() {

            if (mViewSwitcher != null) {
                mViewSwitcher.removeAllViews();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops callLoad and the page-finished listener from running JavaScript against the
            // view that is being torn down.
            mCancelListenerActions = true;
            resetWebView(mCurrentWebview);

            closeCursor();

            if (mIndexMenuHelper != null) {
                mIndexMenuHelper.disposeIndexDialog();
            }
        }

        @SuppressLint("NewApi")
        private void resetWebView(MCAWebView webView) {
            // Clears the shown-article marker, stops loading and blanks the page. Older platforms
            // use clearView, and newer ones load about:blank, which webLoadedListener ignores.
            webView.articleSeen = -1;
            webView.stopLoading();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.clearView();
            } else {
                webView.loadUrl("about:blank");
            }
        }

        /**
         * Based on the category or Bookmarks param, it restart the cursor that is the base to pick an article
         */
        public void refreshCursor(int sortType, Object param, boolean isBookmarks, String typeOrder, int issueId) {
            // Rebuilds the loader bundle like fillViewSwitcher but keeps the current views.
            // mFirstTime is false by now, so the new cursor only updates the stored cursor and
            // count, and a new article is shown only through pickWebView.
            mIssueId = issueId;
            Bundle bundle = new Bundle();
            bundle.putInt(SORT_ORDER_KEY, sSortTypeId);
            bundle.putBoolean(IS_BOOKMARKS_KEY, isBookmarks);
            bundle.putString(TYPE_ORDER_KEY, typeOrder);

            if (param instanceof Integer) {
                bundle.putInt(PARAM_KEY, (Integer) param);
            } else if (param instanceof String[]) {
                bundle.putStringArray(PARAM_KEY, (String[]) param);
            }

            Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(LOADER_SEQUENCE_ID);
            if (loader != null) {
                getActivity().getSupportLoaderManager().restartLoader(LOADER_SEQUENCE_ID, bundle, this);
            } else {
                getActivity().getSupportLoaderManager().initLoader(LOADER_SEQUENCE_ID, bundle, this);
            }

        }


        @SuppressLint("SetJavaScriptEnabled")
        private MCAWebView addWebView() {
            MCAWebView mWebView = new MCAWebView(mContext);

            // Set before the clients are attached, so code reading the current web view already
            // sees this instance.
            mCurrentWebview = mWebView;
            mWebView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            // Page scripts reach JavaScriptInterface under the name "multimedia". Each of its
            // @JavascriptInterface methods can be called from the article HTML.
            mWebView.addJavascriptInterface(new JavaScriptInterface(), "multimedia");

            WebSettings webSettings = mWebView.getSettings();
            mWebView.setWebViewClient(new ArticleWebViewClient(mContext, mWebView, webLoadedListener,
                    mArtContentView.findViewById(R.id.art_info_loading_dial),
                    mArtContentView.findViewById(R.id.navigationControls)));

            // This override only calls the default console handling, so console messages behave as
            // in ArticleWebChromeClient.
            ArticleWebChromeClient aWebController = new ArticleWebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }
            };
            mArticleWebClient = aWebController;
            // The chrome client uses mViewSwitcher, so fillViewSwitcher must set the switcher
            // before calling this method.
            aWebController.setComponents(mContext, mViewSwitcher, (FrameLayout) mArtContentView.findViewById(R.id.target_view), null);
            mWebView.setWebChromeClient(aWebController);

            /*
             * Webview options
			 */

            webSettings.setDomStorageEnabled(true);
            webSettings.setSaveFormData(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(true);

            // Caching is off, so every article load uses the HTML passed in and no stored copy.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAppCacheEnabled(false);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // only needed for API < 18
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of the web contents is turned on only when the app is built
                // debuggable.
                int appFlag = getActivity().getApplicationInfo().flags;
                boolean releaseMode = (appFlag & ApplicationInfo.FLAG_DEBUGGABLE) == 0;

                if (!releaseMode) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }

            // The id is cleared here and set to the article id in onPostExecute once an article is
            // loaded.
            mWebView.setId(View.NO_ID);

            return mWebView;
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // Request 114 is the settings screen opened from the menu. A font-size change
                // reloads the current article so the new size applies.
                case 114:

                    if (resultCode == SettingsActivity.FONT_SIZE_CHANGED || resultCode == SettingsActivity.FONT_SIZE_CHANGED_AND_FULL_SYNC_CALLED) {
                        pickWebView(mArticleIdViewed, mArticleCategory);
                    }


                default:
                    break;
            }
        }

        private void checkAuthButton() {

            // The JavaScript calls are posted to mHandler so they run on its thread, whichever
            // thread called this method.
            if (mIsAuthenticated) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mCurrentWebview != null) {
                            mCurrentWebview.loadUrl("javascript:hideAuthButton()");
                        }
                    }
                });
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mCurrentWebview != null) {
                            mCurrentWebview.loadUrl("javascript:showAuthButton()");
                        }
                    }
                });
            }

        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);

            inflater.inflate(R.menu.menu_article_view, menu);
            // Every item starts hidden. setMenuItemsDisplay and LoadWebViewTask.onPostExecute show
            // them once the page allows it.
            mShowIndexMenu = menu.findItem(R.id.action_links);
            mShowIndexMenu.setVisible(false);

            mDownloadMenuButton = menu.findItem(R.id.action_download);
            mDownloadMenuButton.setVisible(false);

            mSupplementalMaterialsMenu = menu.findItem(R.id.action_supplemental);
            mSupplementalMaterialsMenu.setVisible(false);

            mShareMenu = menu.findItem(R.id.action_share);
            mShareMenu.setVisible(false);

            mRightLinksMenu = menu.findItem(R.id.action_rightlinks);
            mRightLinksMenu.setVisible(false);

            mBookmarkItemMenu = menu.findItem(R.id.action_bookmark);
            // The icon follows mIsBookmarked, which BookmarkRemoveStatus, refreshReference and
            // markAsBookmarked keep up to date.
            if (mIsBookmarked) {
                mBookmarkItemMenu.setIcon(R.drawable.ic_bookmark_white_24dp);
            } else {
                mBookmarkItemMenu.setIcon(R.drawable.ic_bookmark_outline_white_24dp);
            }
            mBookmarkItemMenu.setVisible(false);
        }

        public void hideOptionsMenu() {
            // Called before each load so actions from the previous article are not offered for the
            // new one.
            if (mShowIndexMenu != null) {
                mShowIndexMenu.setVisible(false);
            }
            if (mDownloadMenuButton != null) {
                mDownloadMenuButton.setVisible(false);
            }
            if (mSupplementalMaterialsMenu != null) {
                mSupplementalMaterialsMenu.setVisible(false);
            }
            if (mBookmarkItemMenu != null) {
                mBookmarkItemMenu.setVisible(false);
            }
            if (mShareMenu != null) {
                mShareMenu.setVisible(false);
            }
            if (mRightLinksMenu != null) {
                mRightLinksMenu.setVisible(false);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {

            // Every item, known or not, returns true as handled.
            switch (item.getItemId()) {
                case android.R.id.home:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
                case R.id.action_settings:
                    Intent intent = new Intent(getActivity(),
                            SettingsActivity.class);
                    // Uses request code 114, which onActivityResult watches for font-size changes.
                    this.startActivityForResult(intent, 114);
                    break;

                case R.id.action_share:
                    showShareDialog();
                    break;
                case R.id.action_supplemental:
                    showSupplementalData();

                    break;
                case R.id.action_download:
                    boolean downloadMenuButtonAsPdf = getResources() != null && getResources().getBoolean(R.bool.DownloadMenuButtonAsPdf);
                    // The download item runs a PDF download when DownloadMenuButtonAsPdf is set
                    // and otherwise opens the CME link. This mirrors the choice in
                    // showPdfDownload.
                    if (downloadMenuButtonAsPdf) {
                        // run the download
                        if (mArticleInfo != null) {
                            PdfDownloadTask pdfDownloadTask = new PdfDownloadTask(mContext, mArticleInfo.getPdf());
                            pdfDownloadTask.execute();
                            mAnalytics.logAnalyticsEvent(AppInfo.versionName, "Article Media - User downloads associated PDF", null);
                            CounterManager.increaseFullTextPDFCount(mContext, mArticleInfo, isSearchActivity);
                        }
                    } else {
                        showCMELink();
                    }
                    break;

                case R.id.action_links:
                    // Opens the index drawer from the end edge, where navigationView placed the
                    // entries.
                    mDrawerLayout.openDrawer(GravityCompat.END);
                    mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Article Media - User uses In Article Navigation", null);
                    break;

                case R.id.action_bookmark:

                    // below method markAsBookmarked will update mIsBookmarked
                    boolean changed = markAsBookmarked();
                    if (changed) {
                        if (mIsBookmarked) {
                            item.setIcon(R.drawable.ic_bookmark_white_24dp);
                        } else {
                            AppPreferences msp = new AppPreferences(mContext);
                            BookmarkController bookmarkController = new BookmarkController(mContext);

                            // The icon is left unchanged for individually authenticated users who have not opted out
                            if (!msp.getDontShowAgainStatus() && bookmarkController.isAuthenticatedAsIndividual(String.valueOf(mArticleIdViewed))) {
                                break;
                            }
                            item.setIcon(R.drawable.ic_bookmark_outline_white_24dp);
                        }

                    }
                    break;

                case R.id.action_rightlinks:
                    showRightLink();
                    break;

                case R.id.next_article:
                    // Bounds checks keep swipeWebview inside the cursor. For example, with 10 rows
                    // and position 9, "next" does nothing.
                    if (mCursorArticlesSequence != null && mPositionCursor + 1 < mCursorArticlesSequence.getCount()) {
                        swipeWebview(true);
                    }
                    break;
                case R.id.previous_article:
                    if (mPositionCursor - 1 >= 0) {
                        swipeWebview(false);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }


        /**
         * Rebuilds the drawer menu from mArrayIndex. Each entry's id and order equal its index in
         * that list, and the selection listener uses the order to find the action.
         */
        private void navigationView() {

            Menu menu = mNavigationView.getMenu();
            menu.clear();
            int counter = 0;
            SubMenu subMenu = null;
            String currentString = null;
            for (ContentIndexItem indexItem : mArrayIndex) {
                // A section entry opens a new submenu. The following entries join it, and the
                // section title picks their icon.
                if (indexItem.isSection) {
                    subMenu = menu.addSubMenu(0, counter, counter, indexItem.title);
                    currentString = indexItem.title;
                } else if (currentString != null && currentString.equalsIgnoreCase(mContext.getResources().getString(R.string.index_dialog_title))) {
                    subMenu.add(0, counter, counter, indexItem.title).setIcon(R.drawable.ic_toc_black_24dp);
                } else if (currentString != null && currentString.equalsIgnoreCase(mContext.getResources().getString(R.string.article_detail_activity_article_index_separator_linked_content))) {
                    if (indexItem.title.equalsIgnoreCase(mContext.getResources().getString(R.string.article_detail_activity_article_index_pdf_download))) {
                        subMenu.add(0, counter, counter, indexItem.title).setIcon(R.drawable.ic_file_download_black_24dp);
                    } else if (indexItem.title.equalsIgnoreCase(mContext.getResources().getString(R.string.article_detail_activity_article_index_supplemental_materials))) {
                        subMenu.add(0, counter, counter, indexItem.title).setIcon(R.drawable.ic_attachment_black_24dp);
                    } else if (indexItem.title.equalsIgnoreCase(mContext.getResources().getString(R.string.article_detail_activity_article_index_get_permission))) {
                        subMenu.add(0, counter, counter, indexItem.title).setIcon(R.drawable.ic_rightlink_black_24dp);
                    } else {
                        subMenu.add(0, counter, counter, indexItem.title).setIcon(R.drawable.ic_toc_black_24dp);
                    }
                } else if (currentString != null && currentString.equalsIgnoreCase(mContext.getResources().getString(R.string.article_detail_activity_article_index_separator_related_article))) {
                    subMenu.add(0, counter, counter, indexItem.title).setIcon(R.drawable.ic_my_library_books_black_24dp);
                } else {
                    subMenu.add(0, counter, counter, indexItem.title).setIcon(R.drawable.ic_toc_black_24dp);
                }
                counter++;
            }
            // Refresh the wrapped adapter so the menu items appear without having to open the navigation panel first.
            int count = mNavigationView.getChildCount();
            // Tells the drawer's list adapter that the menu changed, so the new entries show
            // without opening the drawer first. The casts expect a ListView child whose adapter
            // wraps a BaseAdapter.
            for (int i = 0; i < count; i++) {
                final View child = mNavigationView.getChildAt(i);
                if (child != null && child instanceof ListView) {
                    final ListView menuView = (ListView) child;
                    final HeaderViewListAdapter adapter = (HeaderViewListAdapter) menuView.getAdapter();
                    final BaseAdapter wrapped = (BaseAdapter) adapter.getWrappedAdapter();
                    wrapped.notifyDataSetChanged();
                }
            }

            mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    // showIndexIcon first rebuilds mIndexMenuHelper, so the positions below are
                    // read from a fresh helper.
                    showIndexIcon();
                    final int mIndexIndex = 1;
                    String[] mArrIndex = mIndexMenuHelper.getmArrIndex();
                    int position = item.getOrder();
                    int mIndexRelatedArticles = mIndexMenuHelper.getmIndexRelatedArticles();
                    // Order 0 is the index heading, so orders 1 to length map to mArrIndex[order -
                    // 1]. For example, with two sections, order 2 opens the second one.
                    if (mArrIndex != null && position >= mIndexIndex && position < (mArrIndex.length + mIndexIndex)) {
                        String section = mArrIndex[position - mIndexIndex];
                        mIndexMenuHelper.onClickIndex(section);
                    } else {
                        if (mIndexMenuHelper.mHasPdf && position == mIndexMenuHelper.mIndexPDF) {
                            mIndexMenuHelper.onClickPDF();
                        }
                        if (mIndexMenuHelper.mHasSupplementalMat && position == mIndexMenuHelper.mIndexSuplMaterial) {
                            mIndexMenuHelper.onClickSupplemental();
                        }
                        if (mIndexMenuHelper.mHasCMEUrl && position == mIndexMenuHelper.mIndexCMEUrl) {
                            mIndexMenuHelper.onClickCMEUrl();
                        }
                        // Any order at or after the first related-article position counts as a
                        // related article. The helper resolves which one, and it opens only if one
                        // was selected.
                        if (mIndexMenuHelper.mHasRelatedArticles && position >= mIndexRelatedArticles) {
                            mIndexMenuHelper.onClickRelatedArticle(position);
                            RelatedArticleEntity relArticleSelected = mIndexMenuHelper.getmSelectedRelatedArticle();
                            if (relArticleSelected != null) {
                                showRelatedArticles(relArticleSelected);
                            }
                        }
                    }
                    // The right-link entry is checked after either branch.
                    if (mIndexMenuHelper.mHasRightLink && position == mIndexMenuHelper.mIndexRIGHTLINK) {

                        mIndexMenuHelper.onClickRIGHLINK();
                    }

                    mDrawerLayout.closeDrawers();
                    // Returning false leaves the entry unselected in the drawer after it closes.
                    return false;
                }
            });

        }

        private void showSupplementalData() {
            if (mArticleInfo != null) {
                String url = mArticleInfo.getSupplementalData();
                if (url != null) {
                    // Decode URL so that it can open spaces and any other special characters.
                    url = Utils.decodeUrl(url);
                    // An empty decoded URL does nothing, and no counter is increased.
                    if (!(url.length() > 0)) {
                        return;
                    }
                    String urlLowerCase = url.toLowerCase();

                    String ext = "";
                    try {
                        // The extension comes from the lowercased URL, so ".PDF" counts as "pdf".
                        // If the lookup throws, the extension stays empty and the in-app viewer is
                        // used.
                        ext = MimeTypeMap.getFileExtensionFromUrl(urlLowerCase);
                    } catch (Exception e) {

                    }
                    if (ext != null && !ext.isEmpty() && PDF_EXTENSION.equals(ext)) {
                        // run the download
                        PdfDownloadTask pdfDownloadTask = new PdfDownloadTask(mContext, mArticleInfo.getSupplementalData());
                        pdfDownloadTask.setSupplementalMaterial(true);
                        pdfDownloadTask.execute();
                    } else {
                        // run the supplemental activity
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(mContext,
                                SupplementalMaterialViewActivity.class);
                        bundle.putString("supplementalURL", url);
                        intent.putExtras(bundle);
                        ((Activity) mContext).startActivityForResult(intent,
                                SupplementalMaterialViewActivity.REQUEST_CODE);
                    }

                    // The supplementary-data counter goes up for a download or a viewer launch
                    // alike.
                    CounterManager.increaseSupplementaryDatasetCount(mContext, mArticleInfo, isSearchActivity);
                }
            }

        }

        private void showRightLink() {
            if (mArticleInfo != null) {
                String url = mArticleInfo.getRightLinks();
                if (url != null) {
                    // Decode URL so that it can open spaces and any other special characters.
                    url = Utils.decodeUrl(url);
                    if (!(url.length() > 0)) {
                        return;
                    }
                    String urlLowerCase = url.toLowerCase();

                    String ext = "";
                    try {
                        ext = MimeTypeMap.getFileExtensionFromUrl(urlLowerCase);
                    } catch (Exception e) {

                    }
                    // Same rules as showSupplementalData, applied to the right-links URL. It also
                    // counts as supplementary data.
                    if (ext != null && !ext.isEmpty() && PDF_EXTENSION.equals(ext)) {
                        // run the download
                        PdfDownloadTask pdfDownloadTask = new PdfDownloadTask(mContext, mArticleInfo.getRightLinks());
                        pdfDownloadTask.setSupplementalMaterial(true);
                        pdfDownloadTask.execute();
                    } else {
                        // run the supplemental activity
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(mContext,
                                SupplementalMaterialViewActivity.class);
                        bundle.putString("supplementalURL", url);
                        intent.putExtras(bundle);
                        ((Activity) mContext).startActivityForResult(intent,
                                SupplementalMaterialViewActivity.REQUEST_CODE);
                    }

                    CounterManager.increaseSupplementaryDatasetCount(mContext, mArticleInfo, isSearchActivity);
                }
            }

        }

        private void showRelatedArticles(RelatedArticleEntity relatedArticleEntity) {

            // Clears the pending-sync flag before leaving for another article screen.
            ServiceInteraction.setIsPendingSync(false);

            if (relatedArticleEntity != null) {
                Intent intent = new Intent();
                // An article opens in RelatedArticleViewActivity only when it has a positive id
                // and its contents are downloaded. Otherwise its DOI opens in the supplemental
                // viewer. Both use request code 116.
                boolean isInsertedArticle = relatedArticleEntity.getaId() > 0
                        && new ArticleController(mContext).isArticleContentsDownloaded(relatedArticleEntity.getaId());
                if (isInsertedArticle) {
                    intent.setClass(mContext, RelatedArticleViewActivity.class);
                    intent.putExtra("mRelatedArticleEntity", relatedArticleEntity);
                    intent.putExtra("mIsSmartphone", sIsSmartphone);
                    startActivityForResult(intent, 116);

                } else { // Related Article not downloaded
                    intent.setClass(mContext,
                            SupplementalMaterialViewActivity.class);
                    intent.putExtra("supplementalURL", relatedArticleEntity.getDoi());
                    startActivityForResult(intent,
                            116);
                }
            }

        }

        private void showArticleIndexPopupMenu() {
            // The helper prepares its data first. A new popup is built once per article, and later
            // calls show the existing one while the activity is not finishing.
            mIndexMenuHelper.prepareIndexMenu();

            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                if (!mIsIndexMenuCreated && mIsNewArticle) {
                    createIndexPopupMenu();
                } else {
                    mIndexPopupMenu.show();
                }
            }
        }

        private void createIndexPopupMenu() {
            // The popup is anchored to the toolbar's index item view, so that item must already be
            // on screen.
            View menuItemView = getActivity().findViewById(R.id.action_links);
            mIndexPopupMenu = new PopupMenu(getActivity(), menuItemView);
            int counter = 0;

            SpannableString spannableString;

            for (ContentIndexItem indexItem : mArrayIndex) {
                if (indexItem.isSection) {
                    spannableString = Utils.createCustomSpannableString(
                            indexItem.title,
                            mCustomTypefaceFontRobotoMedium,
                            ContextCompat.getColor(getActivity(), R.color.article_quick_links_menu_subheadings_color),
                            MENU_SUBHEADING_FONT_SIZE);
                    // Section headings use the medium font and are disabled so they cannot be
                    // chosen. Other entries use the regular font and larger size.
                    mIndexPopupMenu.getMenu().add(0, counter, counter, spannableString).setEnabled(false);
                } else {
                    spannableString = Utils.createCustomSpannableString(
                            indexItem.title,
                            mCustomTypefaceFontRobotoRegular,
                            ContextCompat.getColor(getActivity(), R.color.article_quick_links_menu_items_color),
                            MENU_ITEM_FONT_SIZE);
                    mIndexPopupMenu.getMenu().add(0, counter, counter, spannableString);
                }

                counter++;
            }

            mIndexPopupMenu.setOnDismissListener(this);

            // The helper gets the popup to handle its item clicks. Dismissal reaches this fragment
            // through onDismiss.
            mIndexMenuHelper.setmIndexPopupMenu(mIndexPopupMenu);

            mIndexPopupMenu.show();

            // Marks the popup as built for this article, so the next call only shows it again.
            mIsNewArticle = false;
            mIsIndexMenuCreated = true;
        }

        private void showCMELink() {
            if (mArticleInfo != null) {
                String url = mArticleInfo.getCMEUrl();
                if (url != null) {
                    // Decode URL so that it can open spaces and any other special characters.
                    url = Utils.decodeUrl(url);
                    if (!(url.length() > 0)) {
                        return;
                    }
                    // our intent needs a "http" or "https" or else it won't open in the browser.
                    if (!url.startsWith(HTTP) && !url.startsWith(HTTPS)) {
                        url = HTTP + url;
                    }

                    // The in-app viewer is used unless the external browser is configured.
                    Intent intent;
                    // The UseExternalBrowserForCME resource flag chooses between the in-app viewer
                    // and an ACTION_VIEW intent. Both are started with the supplemental request
                    // code.
                    if (!mContext.getResources().getBoolean(R.bool.UseExternalBrowserForCME)) {

                        // run the supplemental activity
                        intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(mContext,
                                SupplementalMaterialViewActivity.class);
                        bundle.putString("supplementalURL", url);
                        intent.putExtras(bundle);
                    } else {
                        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    ((Activity) mContext).startActivityForResult(intent,
                            SupplementalMaterialViewActivity.REQUEST_CODE);
                }
            }

        }

        private void checkIfItsBookmark(boolean isBookmarked) {
            // Only updates an existing menu item. When the menu is created later, it reads
            // mIsBookmarked itself.
            if (mBookmarkItemMenu == null) {
                // the menu sets the icon from mIsBookmarked when it is created
                return;
            }
            if (isBookmarked) {
                mBookmarkItemMenu.setIcon(R.drawable.ic_bookmark_white_24dp);
            } else {
                mBookmarkItemMenu.setIcon(R.drawable.ic_bookmark_outline_white_24dp);
            }

        }

        private void changeStateHasBeenRead(boolean hasBeenRead) {
            // change isread state
            if (!hasBeenRead) {
                ArticleController artController = new ArticleController(mContext);
                artController.markArticleAsRead(String.valueOf(mArticleIdViewed));
                // log the hit every time a user views an unread article
                mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Article Media- Views an unread article", null);
            }
        }

        /**
         * Method that allows to mark or unmark an article as favorite
         *
         * @return true if the bookmark state changed
         */
        protected boolean markAsBookmarked() {
            // Toggles the bookmark and returns whether it changed. The limit case shows a dialog,
            // changes nothing and returns false.
            String msg;
            BookmarkController bookmarkController = new BookmarkController(mContext);
            boolean changed;
            Resources resources = getResources();
            changed = false;
            if (mIsBookmarked) {
                //unmarkAsBookmarked
                bookmarkController.markAsBookmarked(
                        String.valueOf(mArticleIdViewed), false, true);
                msg = "Bookmark - Bookmark removed";
                mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg, null);
                changed = true;
                mIsBookmarked = false;
            } else if (resources.getInteger(R.integer.BookmarkLimit) == bookmarkController.countBookmarks()) {
                if (mContext instanceof Activity) {
                    if (!((Activity) mContext).isFinishing()) {
                        CustomDialogFragment
                                .newInstance(mContext, R.string.bookmark_limit_title, R.string.bookmark_limit_message, 550, false, false)
                                .show(getActivity().getFragmentManager(), "Dialog");
                    }
                }
                mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Bookmarks View- Hit max of Bookmarks", null);

            } else {
                //markAsBookmarked
                bookmarkController.markAsBookmarked(
                        String.valueOf(mArticleIdViewed), true, true);
                msg = "Bookmark - Article bookmarked";
                mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg, null);
                changed = true;
                mIsBookmarked = true;

            }
            return changed;
        }

        public void readerModeEvent() {


        }

        public void audioPlayer(String urlAudio) {
            // The first call creates and starts a player when online, or shows a no-internet
            // dialog when offline. Later calls toggle the shared player between pause and play.
            if (sMediaPlayer == null) {
                if (Utils.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))) {
                    sMediaPlayer = MediaPlayer
                            .create(mContext, Uri.parse(urlAudio));
                    // MediaPlayer.create returns null when the player cannot be prepared. The
                    // event is still logged in that case.
                    if (sMediaPlayer != null) {
                        sMediaPlayer.start();
                    }
                    mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Article Media- User views associated audio", null);

                } else {
                    CustomDialogFragment.noInternetAccess(getActivity()).show(getActivity().getFragmentManager(), "Dialog");
                }
            } else {
                if (sMediaPlayer.isPlaying()) {
                    sMediaPlayer.pause();
                } else {
                    sMediaPlayer.start();
                }
            }
        }

        public void stopAudio() {
            // Pauses playback and clears the static reference, so the next audioPlayer call
            // creates a new player.
            if (sMediaPlayer != null) {
                if (sMediaPlayer.isPlaying()) {
                    sMediaPlayer.pause();
                }
                sMediaPlayer = null;
            }
        }

        @Override
        public void onConfigurationChanged(android.content.res.Configuration newConfig) {
            // The page's modal is closed before the layout changes. mCurrentWebview and
            // mArticleInfo must both be set here.
            mCurrentWebview.loadUrl("javascript:closeModalDiv()");
            super.onConfigurationChanged(newConfig);
            // The leaderboard banner is turned off in portrait.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                AdsManager.disableLeaderboard();
            }

            setArticleViewTitle(mArticleInfo.getTitle());

            if (mContext.getResources().getBoolean(R.bool.update_iframe_video_dimension)) {
                // The video resize waits 500 ms so the page has its new width first.
                mCurrentWebview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCurrentWebview.loadUrl("javascript:updateVideoDimensions()");
                    }
                }, MILLS_DELAY);
            }
        }

        /**
         * Call js loaded() function with a delay time that is necessary to calculate
         * the webview height.
         */
        private void callLoad() {
            // Runs the page's JavaScript setup 500 ms after the page finished, once the web view
            // height can be measured. The cancel flag is checked when the task is scheduled, not
            // when it runs.
            if (!mCancelListenerActions) {
                mCurrentWebview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Utils.isOnline((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))) {
                            mCurrentWebview.loadUrl("javascript:loaded();");
                        } else {
                            AppPreferences mAppPreferences = new AppPreferences(mContext);
                            String offlinePoster = mAppPreferences.getOfflinePosterLocation();
                            mCurrentWebview.loadUrl("javascript:loadedWithOutInternet('file://" + offlinePoster + "');");
                        }

                        if (mContext.getResources().getBoolean(R.bool.validateAnchorsInsideVideo)) {
                            mCurrentWebview.loadUrl("javascript:formatVideoThumnailsWithoutVideo();");
                        }

                        if (mContext.getResources().getBoolean(R.bool.includeInlineVideoEvents)) {
                            //find whether the device is tablet or mobile and send accordingly
                            String videoController = Utils.isTablet(mContext) ? "true" : "false";
                            mCurrentWebview.loadUrl("javascript:formatVideoControls(" + videoController + ");");
                        }


                        mCurrentWebview.addBodyTopMargin(getActivity());
                        // The auth button is shown or hidden from mIsAuthenticated, which the load
                        // task set.
                        checkAuthButton();

                        // in article highlight
                        if (mCurrentWebview != null && getActivity() != null && isSearchActivity) {
                            // Pages opened from search get their search terms highlighted again
                            // after each load.
                            mCurrentWebview.highlightAllOccurencesOfStrings(mSearchStrings);
                        }

                        if (mContext.getResources().getBoolean(R.bool.update_iframe_video_dimension)) {
                            mCurrentWebview.loadUrl("javascript:updateVideoDimensions()");
                        }


                    }
                }, MILLS_DELAY);
            }
        }


        private void setMenuItemsDisplay(WebView view) {

            // Each helper checks the current URL itself. A null view leaves the menu as it is.
            if (view != null) {
                showIndexIcon();
                showShare();
                showBookmark();
                showPdfDownload();
                showSupplementalMaterials();
                showRightLinks();
            }
        }

        public void pickWebView(int articleID, int category) {

            // Needs an open cursor. The loading dial is shown first and stays visible if the
            // article is not found, because no load starts then.
            if (mCursorArticlesSequence != null && !mCursorArticlesSequence.isClosed()) {
                stopAudio();
                showLoadingDial(true);
                try {
                    mArticleCategory = category;
                    // The category is stored before the lookup because getPositionOfArticleById
                    // matches against mArticleCategory.
                    int count = getPositionOfArticleById(articleID);
                    boolean isSwipeMode = false;
                    if (count >= 0) {
                        mPositionCursor = count;
                        mViewSwitcher.setPosition(mPositionCursor);
                        // The cursor row must be at the chosen position, because LoadWebViewTask
                        // reads the id and category from the current row.
                        mCursorArticlesSequence.moveToPosition(mPositionCursor);
                        loadingWebView(isSwipeMode);
                    }
                } catch (CursorIndexOutOfBoundsException exeption) {
                    MCALogger.logException(exeption);
                } catch (IllegalStateException exeption) {
                    MCALogger.logException(exeption);
                }
            }
        }

        private int getPositionOfArticleById(int articleID) {
            // Scans the cursor from the start and returns the index of the first matching row, or
            // -1. The cursor is left on the match or after the last row.
            Cursor c = mCursorArticlesSequence;
            int count = 0;
            if (c != null && !c.isClosed()) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex("_id"));
                    int category = getCategoryId(c);
                    // The id must match. The category also matches when either side is negative,
                    // or when both are positive and equal. For example, for id 42 in category 7,
                    // rows (42, 3) and (42, 7) give index 1. With no category (-1), row 0 would
                    // match.
                    if (articleID == id
                            && (category < 0 || mArticleCategory < 0 || category > 0 && mArticleCategory == category)) {
                        break;
                    }
                    c.moveToNext();
                    count++;
                }
                if (c.isAfterLast()) {
                    count = -1;
                }
            } else {
                return -1;
            }
            return count;
        }

        private void swipeWebview(boolean swipeRight) {

            // The position moves by one without a bounds check here. The switcher's count, set in
            // onLoadFinished, and the menu checks keep swipes within the cursor.
            if (mCursorArticlesSequence != null && !mCursorArticlesSequence.isClosed()) {

                // The old article's dial, toolbars, search state and audio are cleared before the
                // switch.
                showLoadingDial(true);
                hideNavigationToolbars();
                hideInArticleSearchBar();
                stopAudio();

                boolean isSwipeMode = true;
                if (swipeRight) {
                    mPositionCursor++;
                } else {
                    mPositionCursor--;
                }
                mViewSwitcher.setPosition(mPositionCursor);
                Cursor c = mCursorArticlesSequence;
                if (c != null && !c.isClosed()){
                    mCursorArticlesSequence.moveToPosition(mPositionCursor);
                    loadingWebView(isSwipeMode);
                    // Each swipe counts as one more article viewed for the ads manager.
                    AppConfiguration.adsManager.increaseArticlesViewed(getActivity());
                }

                // A new article needs a new index popup.
                mIsNewArticle = true;
                mIsIndexMenuCreated = false;
            }
        }

        /*
         * Refreshes the read state and the bookmark icon of the current article on the UI thread.
         */
        private void refreshReference() {
            // Runs on the UI thread because it changes the menu icon. changeStateHasBeenRead marks
            // the article read if its stored flag is false.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mCurrentWebview != null && mArticleInfo != null) {
                            /* change icons ISREAD */
                            changeStateHasBeenRead(mArticleInfo.isHasBeenRead());

                            // The stored entity is the source for the bookmark state after each
                            // load.
                            mIsBookmarked = mArticleInfo.isBookmarked();
                            checkIfItsBookmark(mIsBookmarked);
                        }

                    }
                });
            }
        }

        public boolean onBackPressed() {

            // Returns true when the activity may finish. It returns false after going back in the
            // web view history, for example after following a reference link inside the article.
            boolean returnBool = true;
            stopAudio();
            if (mCurrentWebview.canGoBack()) {
                mCurrentWebview.goBack();
                returnBool = false;
            }
            return returnBool;
        }

        public void setmIsBookmarked(boolean value) {
            this.mIsBookmarked = value;
        }

        private void showLoadingDial(boolean show) {
            if (mArtContentView != null) {
                View loadingDial = mArtContentView.findViewById(R.id.art_info_loading_dial);
                if (loadingDial != null) {
                    // The loading dial is searched for each time in the shared layout. If the view
                    // is missing, nothing happens.
                    if (show) {
                        loadingDial.setVisibility(View.VISIBLE);

                    } else {
                        loadingDial.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void hideNavigationToolbars() {

            if (mArtContentView != null) {
                View navigationToolbars = mArtContentView.findViewById(R.id.navigationControls);
                if (navigationToolbars != null) {
                    navigationToolbars.setVisibility(View.GONE);
                }
            }
        }

        public void snapToScreen(int mOrientation) {
            mViewSwitcher.orientationSnapToScreen(mContext, mOrientation);
        }

        private int getCategoryId(Cursor c) {
            int category = -1;

            // getColumnIndex gives -1 for a missing column. The > 0 test also skips a column at
            // index 0. Read errors are logged and give -1, which getPositionOfArticleById treats
            // as any category.
            int categoryColumn = c.getColumnIndex("tocId");
            if (categoryColumn > 0) {
                try {
                    category = c.getInt(categoryColumn);
                } catch (IllegalArgumentException exeption) {
                    category = -1;
                    MCALogger.logException(exeption);
                } catch (IllegalStateException exeption) {
                    category = -1;
                    MCALogger.logException(exeption);
                } catch (SQLException exeption) {
                    category = -1;
                    MCALogger.logException(exeption);
                } catch (CursorIndexOutOfBoundsException exeption) {
                    category = -1;
                    MCALogger.logException(exeption);
                }
            }
            return category;
        }

        private String getArticleDate(Cursor c) {
            String articleDate = null;

            // Same rules as getCategoryId for "pubDate". A missing column or a read error gives
            // null, which stops date toasts for that row.
            int articleDateColum = c.getColumnIndex("pubDate");
            if (articleDateColum > 0) {
                try {
                    articleDate = c.getString(articleDateColum);
                } catch (IllegalArgumentException exeption) {
                    articleDate = null;
                    MCALogger.logException(exeption);
                } catch (IllegalStateException exeption) {
                    articleDate = null;
                    MCALogger.logException(exeption);
                } catch (SQLException exeption) {
                    articleDate = null;
                    MCALogger.logException(exeption);
                } catch (CursorIndexOutOfBoundsException exeption) {
                    articleDate = null;
                    MCALogger.logException(exeption);
                }
            }
            return articleDate;
        }

        public void hideInArticleSearchBar() {
            if (mCurrentWebview != null) {
                // Clears the in-article highlights, then puts back the search-screen terms when
                // the screen came from search.
                mCurrentWebview.removeAllHighlights();
                if (mCurrentWebview != null && getActivity() != null && isSearchActivity) {
                    mCurrentWebview.highlightAllOccurencesOfStrings(mSearchStrings);
                }
            }
            if (mSearchBarView != null) {
                mSearchBarView.resetText();
                mSearchBarView.hideBar();
                if (getActivity() != null) {
                    // The soft keyboard is hidden only while an activity is attached.
                    Utils.hideSoftKeyboard(mContext, mSearchBarView.getmSearchField());
                }
            }
        }


        @Override
        public void onDismiss(PopupMenu menu) {
            // Opens a related article only when the helper marked the popup as closed by a
            // selection. A plain dismiss does nothing.
            if (mIndexMenuHelper.ismDismissedForResult()) {
                RelatedArticleEntity relArticleSelected = mIndexMenuHelper.getmSelectedRelatedArticle();
                if (relArticleSelected != null) {
                    showRelatedArticles(relArticleSelected);
                }
            }
        }

        // loader section
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
            // Builds the query from the bundle. A missing sort value defaults to 1 and a missing
            // order type to an empty string. The issue id and open-issue flag come from fields
            // rather than the bundle.
            CursorLoader loader = null;

            if (id == LOADER_SEQUENCE_ID) {
                ArticleController articleController = new ArticleController(mContext);

                int sortType = bundle.getInt(SORT_ORDER_KEY, 1);
                Object param = bundle.get(PARAM_KEY);
                boolean isBookmarks = bundle.getBoolean(IS_BOOKMARKS_KEY, false);
                String typeOrder = bundle.getString(TYPE_ORDER_KEY);
                if (typeOrder == null) {
                    typeOrder = "";
                }
                loader = articleController.createCursorLoaderArticlesSequence(sortType, param, isBookmarks, typeOrder, mIssueId, mIsOpenIssue);
                if (loader != null) {
                    // Throttling limits how often changed data is delivered to onLoadFinished, to
                    // at most once every 500 ms.
                    loader.setUpdateThrottle(MILLS_DELAY);
                }
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            if (loader.getId() == LOADER_SEQUENCE_ID) {
                // Keeps the new cursor and its count. Only the first delivery after onCreateView
                // picks an article, so later deliveries do not reload the page on their own.
                mCursorArticlesSequence = cursor;

                // this is useful when a swipe limit is achieved
                mViewSwitcher.setCount(cursor.getCount());
                if (mFirstTime) {
                    pickWebView(mArticleIdViewed, mArticleCategory);
                    mFirstTime = false;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            if (loader.getId() == LOADER_SEQUENCE_ID) {
                // Drops the cursor reference and sets the count to zero, so no swipe or pick uses
                // a cursor the loader has released.
                mCursorArticlesSequence = null;
                mViewSwitcher.setCount(0);
            }
        }

        /**
         * Methods the page scripts call through the "multimedia" name. The WebView calls them on
         * its own background thread, so UI work is posted to the main thread in some of them.
         */
        final class JavaScriptInterface {

            @JavascriptInterface
            public void clickOnImage(String jsonArrayString, int selectedImageIndex) {

                AppPreferences msp = new AppPreferences(mContext);
                // While the flag is set, another image carousel is not ready to be shown.
                if (!msp.isFlagShowingImageCarousel()) {

                    ImageEntity[] imageEntityArray = JSONImageParser
                            .parseFromJSON(jsonArrayString);

                    if (imageEntityArray != null) {
                        Boolean online = Utils.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));

                        IOUtils imageHandler = IOUtils.getInstance(mContext);
                        // The index from the page is used as given, so it must lie within the
                        // parsed array.
                        String url = imageEntityArray[selectedImageIndex].getFullURL();

                        if (online ||
                                msp.getCacheLevel() >= 2 &&
                                        imageHandler.fileExistsInExternalStorage(url)) {
                            // log the hits every time a user views a full size image
                            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Article Media- User views Full Size Image", null);

                            Intent galleryIntent = new Intent(mContext, ImageCarouselActivity.class);
                            // start with index and string array
                            galleryIntent.putExtra("carouselStartIndexExtra",
                                    selectedImageIndex);
                            galleryIntent.putExtra("carouselImageArrayExtra",
                                    imageEntityArray);

                            // Article details travel with the intent only when an article entity
                            // is loaded.
                            if (mArticleInfo != null) {
                                galleryIntent.putExtra("carouselArticleIdExtra", mArticleInfo.getAid());
                                galleryIntent.putExtra("articleAuthorsExtra", mArticleInfo.getAuthors());
                                galleryIntent.putExtra("articleTitleExtra", mArticleInfo.getDisplayTitle(getActivity()));
                                //Decode the url so that it can deal with any kind of character that the rss may render
                                galleryIntent.putExtra("articleLinkExtra", Utils.decodeUrl(mArticleInfo.getLink()));
                            }

                            CounterManager.getInstance().increaseImageCount(mContext, mArticleInfo, isSearchActivity);


                            startActivityForResult(galleryIntent, ImageCarouselActivity.REQUEST_CODE);

                            // The flag is set after the carousel starts, so further taps are
                            // ignored while it stays set.
                            msp.savePreference("flagImageCarousel", true);
                        }
                    }
                }
            }

            @JavascriptInterface
            public void showAlertFromJs(String message, boolean showDialog) {
                // Shows a dialog with an empty title only when asked. The message is always
                // logged.
                if (showDialog) {
                    CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance("", message, 550, false, false);
                    dialogFragment.show(getActivity().getFragmentManager(), "Dialog");
                }

                MCALogger.logWithTag("JS Alert", message);
            }

            @JavascriptInterface
            public void showLoadingDialogFromJS(final boolean show) {
                // Posts to the main looper because this method runs on the WebView's script
                // thread.
                Handler mainHandler = new Handler(mContext.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDial(show);
                    }
                };
                mainHandler.post(myRunnable);
            }

            @JavascriptInterface
            public void clickOnAbstractImage(String url, String caption) {

                Boolean online = Utils.isOnline((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE));
                IOUtils imageHandler = IOUtils.getInstance(mContext);
                AppPreferences msp = new AppPreferences(mContext);

                if (url.startsWith("file:///")) {
                    url = url.substring("file:///".length(), url.length());
                }

                if (online ||
                        msp.getCacheLevel() >= 2 && imageHandler.fileExistsInExternalStorage(url)) {
                    // log the hits every time a user views a full size image
                    mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Article Media- User views Full Size Image", null);

                    // The single image is wrapped in a one-element JSON array so the carousel
                    // parser can read it like a gallery.
                    final String jsonArrayString = createJSON(url, caption);

                    Intent galleryIntent = new Intent(mContext, ImageCarouselActivity.class);

                    ImageEntity[] imageEntityArray = JSONImageParser
                            .parseFromJSON(jsonArrayString);

                    galleryIntent.putExtra("carouselImageArrayExtra",
                            imageEntityArray);
                    galleryIntent.putExtra("isFullTextImage", true);

                    CounterManager.getInstance().increaseImageCount(mContext, mArticleInfo, isSearchActivity);

                    startActivityForResult(galleryIntent, ImageCarouselActivity.REQUEST_CODE);

                }

            }

            private String createJSON(String url, String caption) {

                // Builds, for example, [{"fullUrl":"u","caption":"c"}]. A JSONException is only
                // logged, and the array is still returned.
                JSONObject object = new JSONObject();
                try {
                    object.put("fullUrl", url);
                    object.put("caption", caption);
                } catch (JSONException e) {
                    MCALogger.logException(e);
                }
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(object);

                return jsonArray.toString();
            }

            @JavascriptInterface
            public void clickOnAuthentication() {
                // start authentication flow
                Intent intent = new Intent();
                intent.setClass(mContext, SettingsActivity.class);
                intent.putExtra("authentication from article", true);
                // Request code 115 has no case in onActivityResult. An authentication change made
                // in settings is picked up by the comparison in onResume.
                startActivityForResult(intent,
                        115);
            }


            @JavascriptInterface
            public void defaultURLCallback(String url) {
                // Only http and https URLs open, in the in-app viewer. Other URLs are ignored.
                if (url != null && !url.isEmpty()) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        Intent intent = new Intent();
                        intent.setClass(mContext,
                                SupplementalMaterialViewActivity.class);
                        intent.putExtra("supplementalURL", url);
                        ((Activity) mContext)
                                .startActivityForResult(
                                        intent,
                                        SupplementalMaterialViewActivity.REQUEST_CODE);
                    }
                }
            }

            @JavascriptInterface
            public void externalBrowserURLCallback(String url) {
                if (url != null && !url.isEmpty()) {
                    // Same scheme rule, but the URL opens in an external app through ACTION_VIEW
                    // and is logged.
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(browserIntent);

                        String msg = "Article Media - External Browser.";
                        mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg, null);
                    }
                }
            }

            @JavascriptInterface
            public void referenceTapped(String url) {

                // The reference counter goes up before the URL is checked, so an empty reference
                // still counts.
                CounterManager.increaseReferenceCount(mContext, mArticleInfo, isSearchActivity);

                if (url != null && !url.isEmpty()) {
                    Intent intent = new Intent();
                    intent.setClass(mContext,
                            SupplementalMaterialViewActivity.class);
                    intent.putExtra("supplementalURL", url);
                    ((Activity) mContext).startActivityForResult(intent,
                            SupplementalMaterialViewActivity.REQUEST_CODE);
                }
            }

            @JavascriptInterface
            public void email(String toEmail) {
                // The email chooser has the article's display title and the given address. Without
                // a loaded article nothing happens.
                if (mArticleInfo != null) {
                    startActivity(SharingHelper.shareEmailChooser(mContext.getString(R.string.email_sharing_title),
                            new String[]{toEmail},
                            mArticleInfo.getDisplayTitle(mContext),
                            null,
                            null,
                            true,
                            mContext));
                }
            }

            @JavascriptInterface
            public void startVideo(String urlVideo) {
                // Audio stops before the video screen opens, so the two do not play together.
                stopAudio();
                // start the video intent
                Intent intent = new Intent();
                intent.setClass(mContext, VideoActivity.class);
                intent.putExtra("videoPath", urlVideo);
                startActivityForResult(intent, VideoActivity.REQUEST_CODE);
                mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(mContext), "Article Media- User views associated video", null);
                // increase the Video Views Count counter
                CounterManager.increaseVideoCount(mContext, mArticleInfo, isSearchActivity);

            }

            @JavascriptInterface
            public void startAudio(String urlAudio) {
                audioPlayer(urlAudio);
            }

            @JavascriptInterface
            public void readerMode() {
                readerModeEvent();

            }

            @JavascriptInterface
            public void clickOnRelatedArticle(String doi) {

                //When loading images in sdcard, the javascript interface is adding file:// to every passing param
                String s = doi.replace("file:///", "");

                RelatedArticleEntity relatedArticleEntity = new ArticleController(mContext).getRelatedArticleByDoi(s);
                showRelatedArticles(relatedArticleEntity);
            }

            @JavascriptInterface
            public void getSearchResultCount(int SearchResultCount) {

                // Zero matches for non-blank search text shows a three-second snackbar naming the
                // text.
                if (SearchResultCount == 0) {
                    if (mSearchText != null && mSearchText.trim().length() > 0) {
                        Snackbar.make(mArtContentView.findViewById(R.id.art_info_content), mContext.getString(R.string.no_result_found) + " " + mSearchText, 3000).show();
                    }
                }
            }

            @JavascriptInterface
            public void getHighlightedElementCount(int HighlightedElementCount) {

                // Stored from the script thread, then the arrow icons change on the UI thread.
                // More than one match shows the highlighted arrows.
                highlightedElementCount = HighlightedElementCount;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (highlightedElementCount > 1) {
                            up.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up_highlight));
                            down.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.down_highlight));
                        } else {
                            up.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.up));
                            down.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.down));
                        }
                    }
                });

            }
        }

        public class BookmarkRemoveStatus extends BroadcastReceiver {

            /**
             * Bookmark changes made elsewhere are broadcast locally. A missing "BookmarkStatus"
             * extra counts as not bookmarked.
             */
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean bookmark = intent.getBooleanExtra("BookmarkStatus", false);
                mIsBookmarked = bookmark;
                checkIfItsBookmark(bookmark);
            }

        }

        /**
         * Loads the article at the cursor's current row: the entity, access state, toast text and
         * HTML in the background, then the page and menu on the main thread. Between background
         * stages it checks for cancellation.
         */
        private class LoadWebViewTask extends AsyncTask<Void, Void, String> {

            private boolean isSwipeMode;
            private String toastMessage;

            public LoadWebViewTask(boolean newIsSwipeMode) {
                super();
                // Swipe mode allows section or date toasts. Picks by id only record the current
                // values.
                isSwipeMode = newIsSwipeMode;
                toastMessage = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Runs on the main thread before the background work. It blanks the page and
                // clears history, so back cannot return to the previous article.
                if (mCurrentWebview != null) {
                    MCAWebView webview = mCurrentWebview;
                    resetWebView(webview);
                    webview.clearHistory();
                }

                hideOptionsMenu();
            }

            @Override
            protected String doInBackground(Void... params) {
                // Every early return gives an empty string. A cancelled task does not get
                // onPostExecute, so that value is dropped.
                String articleHTML = "";

                if (mCursorArticlesSequence != null && mCurrentWebview != null && getActivity() != null) {

                    ArticleController articleController = new ArticleController(mContext);
                    if (isCancelled()) {
                        return articleHTML;
                    }

                    if (mCursorArticlesSequence != null && !mCursorArticlesSequence.isClosed()) {
                        // Reads the row the caller moved to, so a later moveToPosition from a new
                        // swipe can change what this task reads.
                        mArticleIdViewed = mCursorArticlesSequence.getInt(mCursorArticlesSequence
                                .getColumnIndex("_id"));
                        mArticleCategory = getCategoryId(mCursorArticlesSequence);

                        if (sSortTypeId == 1) {
                            mArticleDate = getArticleDate(mCursorArticlesSequence);
                        }
                    }

                    if (isCancelled()) {
                        return articleHTML;
                    }

                    if (mCursorArticlesSequence != null && !mCursorArticlesSequence
                            .isClosed()) {

                        if (getActivity() != null) {
                            // The entity is loaded again from the id, and the article view counter
                            // goes up for each load.
                            mArticleInfo = new ArticleController(getActivity())
                                    .getArticleById(String.valueOf(mArticleIdViewed));
                        }

                        if (mArticleInfo != null) {
                            CounterManager.increaseArticleCount(mContext, mArticleInfo, isSearchActivity);
                        }
                    }
                    if (isCancelled()) {
                        return articleHTML;
                    }
                    if (mCursorArticlesSequence != null && !mCursorArticlesSequence.isClosed() && mArticleInfo != null) {
                        // Authentication is read per journal of the article. onResume and the auth
                        // button use the value.
                        mIsAuthenticated = mAuthenticationController
                                .isAuthenticated(mArticleInfo.getRelJournal());
                    }


                    if (isCancelled()) {
                        return articleHTML;
                    }

                    if (mCursorArticlesSequence != null && !mCursorArticlesSequence
                            .isClosed() && mArticleInfo != null) {
                        checkAuthentication(mArticleInfo.getRelJournal());
                    }

                    if (isCancelled()) {
                        return articleHTML;
                    }

                    if (mCursorArticlesSequence != null && !mCursorArticlesSequence
                            .isClosed() && mArticleInfo != null) {
                        checkForToastMessage();
                    }

                    if (isCancelled()) {
                        return articleHTML;
                    }
                    try {

                        if (mCursorArticlesSequence != null && !mCursorArticlesSequence
                                .isClosed() && mArticleInfo != null) {
                            // A failure while building the HTML is logged, and an empty string is
                            // returned, so an empty page is loaded.
                            articleHTML = articleController
                                    .getArticleHTMLByID(mArticleInfo);
                        }
                    } catch (Exception e) {
                        MCALogger.logException(e);
                    }
                }

                return articleHTML;
            }


            /**
             * Sets toastMessage when a swipe crosses into a new section or day. For example, under
             * sort 0, swiping from category 3 to 5 shows the row's "tocName", while swiping within
             * category 5 shows nothing.
             */
            private void checkForToastMessage() {

                if (isSwipeMode) {
                    // while swiping, a toast announces a change of section or date
                    if (((sSortTypeId == 0) || (sSortTypeId == 2))
                            && mPreviousCategoryId != mArticleCategory) {
                        mPreviousCategoryId = mArticleCategory;
                        int categoryColumn = mCursorArticlesSequence.getColumnIndex("tocName");
                        if (categoryColumn > 0) {
                            try {
                                toastMessage = mCursorArticlesSequence.getString(categoryColumn);
                            } catch (IllegalArgumentException exeption) {
                                toastMessage = null;
                                MCALogger.logException(exeption);
                            } catch (IllegalStateException exeption) {
                                toastMessage = null;
                                MCALogger.logException(exeption);
                            } catch (SQLException exeption) {
                                toastMessage = null;
                                MCALogger.logException(exeption);
                            } catch (CursorIndexOutOfBoundsException exeption) {
                                toastMessage = null;
                                MCALogger.logException(exeption);
                            }
                        }
                    } else if ((sSortTypeId == 1) && mArticleDate != null &&
                            !(mArticleDate.compareTo(mPreviousDate) == 0)) {
                        mPreviousDate = mArticleDate;
                        toastMessage = UIUtils.formatDate(mArticleDate, "yyyy-MM-dd", mContext.getResources().getString(R.string.section_date_format));

                    }

                } else {
                    // A direct pick stores the current section and date without a toast, so the
                    // next swipe compares against this article.
                    mPreviousCategoryId = mArticleCategory;
                    mPreviousDate = mArticleDate;
                }
            }

            @Override
            protected void onPostExecute(String articleHTML) {
                // Runs on the main thread. It stops if the fragment is detached, the web view is
                // gone, the result is null or the activity is finishing.
                super.onPostExecute(articleHTML);
                //if the user is not in current fragment stop this activity
                if (!isAdded()) {
                    return;
                }

                if (mCurrentWebview == null) {
                    // if the webview is null we can't set the current html
                    return;
                }

                if (articleHTML == null) {
                    return;
                }

                if (getActivity().isFinishing()) {
                    return;
                }
                if (toastMessage != null && toastMessage.length() > 0) {
                    showToastMessage(toastMessage);
                }

                // Title, read state, bookmark and menu items are refreshed before the HTML is
                // loaded into the view.
                setArticleViewTitle(mArticleInfo.getTitle());
                refreshReference();
                showPdfDownload();
                showSupplementalMaterials();
                showIndexIcon();
                showBookmark();
                showShare();
                MCAWebView webview = mCurrentWebview;
                webview.loadDataWithBaseURL("file:///", articleHTML, "text/html",
                        "UTF-8", null);
                webview.articleSeen = mArticleIdViewed;
                // The web view takes the article's id, which replaces the NO_ID set in addWebView.
                webview.setId(mArticleIdViewed);

                webview.setIsLastWebPage(true);

                if (mSearchBarView != null) {
                autoCompleteTextView = mSearchBarView.getmSearchField();
                up = mSearchBarView.getUp();
                down = mSearchBarView.getDown();
                // The arrow listeners are replaced on each load. The up arrow goes back to the
                // first match when the position is 0 or equal to the count. Otherwise it steps
                // back: with 4 matches at position 2, it moves to 1.
                up.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (highlightedElementCount > 1) {
                            if (highlightedElementCount == currentHighlightedPostion || currentHighlightedPostion == 0) {
                                mCurrentWebview.loadUrl("javascript:scrollToElementPosition(0, false)");
                            } else {
                                currentHighlightedPostion--;
                                mCurrentWebview.loadUrl("javascript:scrollToElementPosition(" + currentHighlightedPostion + ",true)");
                            }
                        }
                    }
                });
                down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (highlightedElementCount > 1) {
                            // The down arrow moves forward while a next match exists. Otherwise it
                            // scrolls to the last one: with 4 matches at position 3, it stays at
                            // 3.
                            if ((currentHighlightedPostion + 1) < highlightedElementCount && currentHighlightedPostion != highlightedElementCount) {
                                currentHighlightedPostion++;
                                mCurrentWebview.loadUrl("javascript:scrollToElementPosition(" + currentHighlightedPostion + ", false)");
                            } else {
                                mCurrentWebview.loadUrl("javascript:scrollToElementPosition(" + (highlightedElementCount - 1) + ", false)");
                            }

                        }

                    }
                });
                }
                // The word lists used for suggestions are rebuilt from the new article's text.
                getFullText();


            }


        }


    }

}
