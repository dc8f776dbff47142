/*
 * Drives the app's main screen: onCreate themes the window, wires the toolbar, journal spinner,
 * search drawer and navigation drawer, loads the subscribed-journal cursor through a loader, and
 * puts the home tab fragment into the container. Drawer picks, searches and back presses then swap
 * fragments in that container, clearing or pushing back-stack entries. mType and mFragment record
 * what is shown, so the options menu and the broadcast receivers can react to it. Several views
 * are kept in static fields so static helpers such as resetToolBar and the scrolling toggles can
 * reach them without an instance. Local broadcast receivers are registered in lifecycle pairs: two
 * or three in onCreate, removed in onDestroy, and two in onStart, removed in onStop.
 */
package com.evrinia.activities.HomeActivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.linkedin.platform.DeepLinkHelper;
import com.linkedin.platform.LISessionManager;
import com.evrinia.R;
import com.evrinia.activities.BaseAdsActionBarActivity;
import com.evrinia.activities.PhoneDialogs.InformationDialogs;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.adapters.JournalsAdapter;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.app_configurator.AdsManager;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.GetArticlesController;
import com.evrinia.controllers.JournalController;
import com.evrinia.controllers.SearchController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.DialogFragmentMessage;
import com.evrinia.fragments.BookMarksFragment;
import com.evrinia.fragments.FeedTabFragment;
import com.evrinia.fragments.NavigationDrawerFragment;
import com.evrinia.fragments.SearchResultFragment;
import com.evrinia.fragments.WebViewFragment;
import com.evrinia.fragments.slidingtabsarticles.SlidingTabsArticlesFragment;
import com.evrinia.fragments.slidingtabscolors.SlidingTabsHomeFragment;
import com.evrinia.social.FacebookManager;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.NativeAppsManager;
import com.evrinia.utils.Utils;

/**
 * Home screen of the application. Its sections (feeds, web views, bookmarks
 * and article categories) are reached from the left side navigation drawer.
 */

public class HomeActivity extends BaseAdsActionBarActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, LoaderManager.LoaderCallbacks {

    public static final int REQUEST_CODE = 9907;
    /**
     * Argument key for the section index handed to the home tab fragment; only 0 is stored under
     * it here.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    public static final String SHOW_DISABLE = "show journal disable";
    public static final String DIALOG_TYPE = "Dialog Type";
    public static final int ABOUT_DIALOG = 1;
    public static final int HELP_DIALOG = 2;
    public static final int DISCLAIMER_DIALOG = 3;

    /**
     * Multipliers applied to the toolbar's minimum height to size the header background image;
     * onCreate picks one by device class.
     */
    private static final int TABLET_7_INCH_FACTOR = 5;
    private static final int TABLET_10_INCH_FACTOR = 6;
    private static final int SMARTPHONE_FACTOR = 4;

    public static final String CONFIGURATION_CHANGES = "AppConfigurationChanged";

    /**
     * Value of setNavigationOptions' webViewType parameter that selects the feed variants of the
     * back and forward menu items.
     */
    private static final int FEED_WEB_VIEW = 2;
    /**
     * Option strings matched by setNavigationOptions; any other string leaves the menu untouched.
     */
    private static final String BACK_WEB_VIEW = "back";
    private static final String FORWARD_WEB_VIEW = "forward";
    /**
     * Argument keys of the bundle that openWebView builds for WebViewFragment.
     */
    private static final String URL_BUNDLE = "URL";
    private static final String EXTERNAL_SEARCH = "EXTERNAL";
    private static final String WEB_VIEW_TYPE = "webViewType";

    public static final int RESET_APP_ACTIVITY_RESULT = 1010;
    public static final int ARTICLES_TO_TAP_RESULT = 12;
    /**
     * Back-stack entry name given to each search transaction; searchAction pops a top entry with
     * this name before pushing a new one, and onBackPressed looks it up as a fragment tag.
     */
    private static final String SEARCH_NAME_FRAGMENT_STACK = "Search list";

    /**
     * Request code whose result sends the user back.
     */
    public static final int PDF_ON_FEEDS_REQUEST_CODE = 1221;
    /**
     * Orientation flags refreshed in onResume and onConfigurationChanged.
     */
    public boolean mIsPortrait = false;
    public boolean mIsLandscape = false;
    public static final int CALLBACK_FROM_MARKET = 500;
    /**
     * Tag used when showing dialogs.
     */
    private static final String DIALOG = "Dialog";
    /**
     * Static view references assigned in onCreate. The static helpers resetToolBar,
     * turnOnToolbarScrolling, turnOffToolbarScrolling and the two background toggles read them, so
     * those helpers depend on onCreate having run first.
     */
    public static CoordinatorLayout coordinator;
    public static AppBarLayout appbar;
    public static View snackBar;
    public static RelativeLayout mArticleHeaderLayout;
    public static Toolbar mToolbar;
    public static ImageView mBackgroundImage;
    FrameLayout.LayoutParams params;
    public static TabLayout tabLayout;
    FrameLayout frameLayout;
    /**
     * Kept so onDestroy unregisters the same receiver objects that onCreate registered; each
     * onCreate overwrites them with new instances.
     */
    private static JournalChangesReceiver receiverJournalsChanged;
    private static ConnectionChangesReceiver receiverConnectionChanges;
    private static ConfigurationChangesReceiver receiverConfigurationChanges;

    /**
     * Fragment last placed in the container by this activity or handed in through
     * setCurrentFragment, and null after a drawer pick that built no fragment. The receivers test
     * it to keep ads off web views, and showDialogGetMore casts it.
     */
    Fragment mFragment;
    /**
     * Passed unchanged to showAuthenticateDialog.
     */
    private int activityMode = 0;
    /**
     * Type of the current navigation drawer item; onCreateOptionsMenu uses it to choose between
     * the web view menu and the main menu.
     */
    private int mType;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Spinner mSearchType;
    private TextView mSearchDrawerTitle;
    private TextView mKeywordsTextEdit;
    private TextView mAuthorsTextEdit;
    private TextView mTitleTextEdit;
    private Button mSearchButton;
    private DrawerLayout mDrawerContainer;
    private AppPreferences mMsp;
    private ScrollView mSearchDrawer;
    private Analytics mAnalytics;
    private Context mContext;
    private ShowJournalDisable showJournalDisable;
    /**
     * Recorded by changeWebViewFragment so openWebView can build its arguments, including later
     * calls with shouldReplace true.
     */
    private NavigationDrawerFragment.NavigationDrawerItem mLastWebViewItemPressed;
    private SlidingTabsHomeFragment mSlidingTabsHomeFragment;

    private ViewGroup.LayoutParams mBackgroundImageParams;
    private int mToolbarHeight;

    private Spinner mHomeSpinner;
    private JournalController mJournalController;
    private JournalsAdapter mJournalsAdapter;

    /**
     * Loader id shared by onCreateLoader and onLoadFinished to recognise the subscribed-journals
     * cursor.
     */
    private static final int SELECTED_JOURNALS_LOADER_ID = 25;

    /**
     * When the launching intent carries exit=true, the activity finishes at once and none of the
     * setup below runs; the platform then goes straight to onDestroy without onStart. Otherwise
     * the order matters: setViewResources assigns mContext before initUI and setTabIndication use
     * it, mJournalController exists before initUI reads its listeners, and mSearchDrawer is found
     * before setSearchElements colours it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("exit")
                && getIntent().getExtras().getBoolean("exit")) {
            finish();
        } else {
            // The style needs to be set before setContentView
            this.setActivityStyle();
            this.setContentView(R.layout.activity_home);

            mMsp = new AppPreferences(this);
            mAnalytics = Analytics.getAnalytics(this);

            mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
            snackBar = this.findViewById(R.id.snack_bar);
            tabLayout = (TabLayout) this.findViewById(R.id.tabs);
            // Default indicator colour; setTabIndication may replace it according to journal and
            // theme.
            tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.category_tab_indicator_color));
            boolean isSmartphone = !Utils.isTablet(this);

            this.setSupportActionBar(mToolbar);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setHomeButtonEnabled(true);
            // The title is shown only for a single journal; otherwise the journal spinner takes
            // its place.
            this.getSupportActionBar().setDisplayShowTitleEnabled(mMsp.isSingleJournal());

            mJournalController = new JournalController(this);

            this.setViewResources();
            initUI();
            this.setTabIndication();

            // Started after initUI, so the adapter normally exists when onLoadFinished swaps in
            // the cursor.
            getSupportLoaderManager().initLoader(SELECTED_JOURNALS_LOADER_ID, null, this);

            // The header image height is a multiple of the toolbar's minimum height. With a
            // 112-pixel minimum, a seven-inch tablet gets 560, a phone 448 and any other tablet
            // 672.
            mToolbarHeight = mToolbar.getMinimumHeight();

            mBackgroundImage = (ImageView) findViewById(R.id.home_background_image);
            mBackgroundImageParams = mBackgroundImage.getLayoutParams();
            // The seven-inch test comes first; the final branch covers tablets that are not
            // seven-inch.
            if (Utils.isSevenInchTablet(this)) {
                mBackgroundImageParams.height = mToolbarHeight * TABLET_7_INCH_FACTOR;
            } else if (isSmartphone) {
                mBackgroundImageParams.height = mToolbarHeight * SMARTPHONE_FACTOR;
            } else {
                mBackgroundImageParams.height = mToolbarHeight * TABLET_10_INCH_FACTOR;
            }

            // The toolbar is made transparent so the header image shows through behind it.
            mBackgroundImage.setVisibility(View.VISIBLE);
            mToolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

            coordinator = (CoordinatorLayout) this
                    .findViewById(R.id.coordinator);
            appbar = (AppBarLayout) this.findViewById(R.id.appBar);
            mArticleHeaderLayout = (RelativeLayout) this.findViewById(R.id.article_header_layout);

            // Set up the drawer.
            this.mNavigationDrawerFragment = (NavigationDrawerFragment) this.getSupportFragmentManager()
                    .findFragmentById(R.id.navigation_drawer);
            this.mDrawerContainer = (DrawerLayout) this.findViewById(R.id.drawer_layout);

            // Themed
            if (this.getResources().getBoolean(R.bool.style_by_theme)) {
                // The name of the drawer background colour and its fallback resource both depend
                // on style_by_theme.
                this.mDrawerContainer.setBackgroundColor(Utils.getColorForJournal(this, "background",
                        R.color.background));
            } else {
                this.mDrawerContainer.setBackgroundColor(Utils.getColorForJournal(this, "global_background_color",
                        R.color.global_background_color));
            }

            this.mSearchDrawer = (ScrollView) this.findViewById(R.id.search_drawer_container);

            // This is necessary, otherwise the items in the Drawer can be
            // clicked
            this.mSearchDrawer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                }
            });
            this.setSearchElements();
            // Set up the drawer.
            this.mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
                    (DrawerLayout) this.findViewById(R.id.drawer_layout));
            // Runs after setSearchElements because it recolours mSearchButton, and after
            // mBackgroundImage is found because it sets that view's bitmap.
            this.setHomeTabsAndBackground();
            this.callFeedSitesTask();

            // These receivers live from here until onDestroy; the get-more and journal-disable
            // receivers are tied to onStart and onStop instead.
            LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(this);

            receiverConnectionChanges = new ConnectionChangesReceiver();
            receiverConfigurationChanges = new ConfigurationChangesReceiver();
            receiverJournalsChanged = new JournalChangesReceiver();

            broadcasterInstance.registerReceiver(receiverConnectionChanges, new IntentFilter(Utils
                    .getIntentString(this, "ConnectionDidChangeCheck")));

            broadcasterInstance.registerReceiver(receiverConfigurationChanges, new IntentFilter(Utils
                    .getIntentString(this, CONFIGURATION_CHANGES)));

            if (this.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
                // recreate the activity when the journal selection changes
                broadcasterInstance.registerReceiver(receiverJournalsChanged, new IntentFilter(Utils.getIntentString(
                        this, "Journals selection changed")));
            }

            // Runs on every create, including a recreation after a journal change.
            this.showWelcomeOrAuthenticateDialog();

            // Themed
            if (this.getResources().getBoolean(R.bool.style_by_theme)) {
                // Both ad containers get the same colour: the themed background, or the dedicated
                // ad colour otherwise.
                LinearLayout layoutBanner = (LinearLayout) this.findViewById(R.id.advertisement_bottom_banner);
                layoutBanner.setBackgroundColor(Utils.getColorForJournal(this, "background", R.color.background));
                LinearLayout layoutLeaderboard = (LinearLayout) this.findViewById(R.id.advertisement_leaderboard);
                layoutLeaderboard.setBackgroundColor(Utils
                        .getColorForJournal(this, "background", R.color.background));
            } else {
                LinearLayout layoutBanner = (LinearLayout) this.findViewById(R.id.advertisement_bottom_banner);
                layoutBanner.setBackgroundColor(Utils.getColorForJournal(this, "ad_background_color",
                        R.color.ad_background_color));
                LinearLayout layoutLeaderboard = (LinearLayout) this.findViewById(R.id.advertisement_leaderboard);
                layoutLeaderboard.setBackgroundColor(Utils.getColorForJournal(this, "ad_background_color",
                        R.color.ad_background_color));
            }
            // Bookmarks are synced on each create; choosing the bookmarks drawer item syncs them
            // again.
            BookmarkController bookmarkController = new BookmarkController(mContext);
            bookmarkController.syncBookmarks();
            // The full refresh requested by the intent runs only on a fresh start. A recreated
            // activity, after rotation or recreate, has saved state and skips it, so the refresh
            // is not repeated.
            if (savedInstanceState == null && getIntent().getBooleanExtra(Constants.START_FULL_SYNC, false)) {
                new GetArticlesController(this).refreshArticles();
            }
        }
    }

    /**
     * Handles an intent delivered to the existing instance. Unlike onCreate, it does not check
     * saved state, so each such intent with START_FULL_SYNC starts a refresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra(Constants.START_FULL_SYNC, false)) {
            new GetArticlesController(this).refreshArticles();
        }
    }

    /**
     * Each time the screen becomes visible, the transparent toolbar and the header image are
     * restored, because other sections may have changed them. The two receivers paired with onStop
     * are created and registered here.
     */
    @Override
    public void onStart() {
        super.onStart();
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        mBackgroundImage = (ImageView) findViewById(R.id.home_background_image);
        mBackgroundImage.setVisibility(View.VISIBLE);

        LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(this);
        receiverDialogGetMore = new DialogGetMoreReceiver();
        broadcasterInstance.registerReceiver(receiverDialogGetMore, new IntentFilter(Utils.getIntentString(this,
                "DialogGetMore")));

        LocalBroadcastManager broadcasterInstancedisable = LocalBroadcastManager.getInstance(this);
        showJournalDisable = new ShowJournalDisable();
        broadcasterInstancedisable.registerReceiver(showJournalDisable, new IntentFilter(Utils.getIntentString(this,
                SHOW_DISABLE)));
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    /**
     * Header look used over the home and category tabs: transparent toolbar with the background
     * image visible.
     */
    private static void BackgroundChangeTransparent(Context mContext) {
        mToolbar.setBackgroundColor(ContextCompat.getColor(mContext, android.R.color.transparent));
        mBackgroundImage.setVisibility(View.VISIBLE);
    }

    /**
     * Opposite state: the toolbar takes the journal's primary colour, with the resource as
     * fallback, and the header image is removed from layout with GONE.
     */
    private static void BackgroundChangeRed(Context mContext) {
        mToolbar.setBackgroundColor(Utils.getColorForJournal(mContext, "primary", R.color.primary));
        mBackgroundImage.setVisibility(View.GONE);
    }

    /**
     * Refreshes the portrait flag. While preferences mark an upgrade as required, the update
     * dialog is shown on every resume; if createUpdateDialog returns null, nothing is shown.
     */
    @Override
    protected void onResume() {
        super.onResume();

        this.mIsPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        AppPreferences prefs = new AppPreferences(mContext);
        boolean needsToUpgrade = prefs.isRequiredUpgrade();
        if (needsToUpgrade) {
            CustomDialogFragment updateDialog = CustomDialogFragment.createUpdateDialog(this);
            if (updateDialog != null) {
                updateDialog.show(getFragmentManager(), DIALOG);
            }
        }
    }

    /**
     * Only one flag is updated per change. While mIsPortrait is true it is recomputed; once it is
     * false, only mIsLandscape is recomputed until onResume sets mIsPortrait again.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.mIsPortrait) {
            this.mIsPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        } else {
            this.mIsLandscape = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    /**
     * The session's article counter is logged before unregistering. If the first unregister throws
     * IllegalArgumentException, the second is skipped and the exception is logged.
     */
    @Override
    public void onStop() {
        this.logArticleCounter();
        try {
            LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(this);
            broadcasterInstance.unregisterReceiver(receiverDialogGetMore);

            LocalBroadcastManager broadcasterInstancedisable = LocalBroadcastManager.getInstance(this);
            broadcasterInstancedisable.unregisterReceiver(showJournalDisable);
        } catch (IllegalArgumentException e) {
            MCALogger.logException(e);
        }

        // Spinner selection actions are switched off while the activity is stopped.
        JournalController.setEnableSpinnerSelectedActions(false);
        super.onStop();
    }

    /**
     * Removes the receivers registered in onCreate. The journal receiver is unregistered only in
     * hybrid mode, the same condition under which it was registered.
     */
    @Override
    protected void onDestroy() {
        try {
            final LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(this);
            broadcasterInstance.unregisterReceiver(receiverConnectionChanges);
            broadcasterInstance.unregisterReceiver(receiverConfigurationChanges);

            if (getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
                broadcasterInstance.unregisterReceiver(receiverJournalsChanged);
            }
        } catch (IllegalArgumentException e) {
            MCALogger.logException(e);

        }
        super.onDestroy();
    }

    /**
     * The background bitmap comes from the current journal's home_background drawable, with
     * R.drawable.home_background as default. The home tabs replace the container's content without
     * a back-stack entry, so a back press from here reaches onBackPressed's exit-confirmation
     * branch.
     */
    private void setHomeTabsAndBackground() {
        Bitmap imageBitmap = BitmapFactory.decodeResource(this.getResources(),
                JournalController.getResourceIdByCurrentJournal("home_background", "drawable", R.drawable.home_background));
        mBackgroundImage.setImageBitmap(imageBitmap);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        // The explicit argument bundle set next replaces whatever arguments newInstance stored,
        // keeping section 0.
        this.mSlidingTabsHomeFragment = SlidingTabsHomeFragment.newInstance(0);

        Bundle args = new Bundle();
        args.putInt(HomeActivity.ARG_SECTION_NUMBER, 0);
        mSlidingTabsHomeFragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.container, mSlidingTabsHomeFragment).commit();

        this.configureSearchDrawerColors();
    }

    /**
     * Sorts the preference counter into buckets for analytics. For example, 13 views fall in the
     * 11-15 bucket and 21 or more share one bucket; 0 or a negative count leaves the string empty,
     * so no event is sent.
     */
    public void logArticleCounter() {
        String counterString = "";
        AppPreferences msp = new AppPreferences(this);

        int counter = msp.getArticleViewsCounter();
        if (counter >= 21) {
            counterString = "21+ Articles Viewed";
        } else if (counter >= 16) {
            counterString = "16-20 Articles Viewed";
        } else if (counter >= 11) {
            counterString = "11-15 Articles Viewed";
        } else if (counter >= 6) {
            counterString = "6-10 Articles Viewed";
        } else if (counter >= 1) {
            counterString = "1-5 Articles Viewed";
        }

        if (!counterString.equals("")) {
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this),
                    counterString, "Number of Articles Viewed per Session");
        }
    }

    /**
     * Both drawer states are read before anything changes. Scrolling is switched back on and the
     * app bar expanded on every back press, even when the press only closes a drawer.
     */
    @Override
    public void onBackPressed() {

        boolean isDrawerOpen = this.mDrawerContainer.isDrawerOpen(this.mSearchDrawer);
        boolean isNavigationDrawerOpen = this.mNavigationDrawerFragment.isDrawerOpen();

        turnOnToolbarScrolling();
        resetToolBar();

        // An open drawer consumes the press and leaves the fragment stack alone.
        if (isDrawerOpen || isNavigationDrawerOpen) {
            this.mDrawerContainer.closeDrawers();

        } else {
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            int stackCounter = fragmentManager.getBackStackEntryCount();
            // With no back-stack entries, the container fragment decides. A search result shows
            // the tagged search list again if one exists, the home tabs ask before exiting, and
            // any other section returns to the home tabs and opens the navigation drawer instead
            // of leaving.
            if (stackCounter == 0 && !this.isFinishing()) {
                Fragment mfragment = this.getSupportFragmentManager().findFragmentById(R.id.container);
                if (mfragment instanceof SearchResultFragment) {
                    FragmentManager manager = this.getSupportFragmentManager();
                    manager.findFragmentByTag(SEARCH_NAME_FRAGMENT_STACK);
                    FragmentTransaction mfragmenttransaction = manager.beginTransaction();
                    if ((manager.findFragmentByTag(SEARCH_NAME_FRAGMENT_STACK) != null)) {
                        mfragmenttransaction.show(manager.findFragmentByTag(SEARCH_NAME_FRAGMENT_STACK)).commit();
                    }
                } else if (mfragment instanceof SlidingTabsHomeFragment) {

                    // Ask for confirmation before leaving the app
                    int title = R.string.exit_dialog_title;
                    int message = R.string.exit_dialog_message;
                    boolean cancelable = false;
                    boolean showCheckBox = false;
                    int requestCode = 557;
                    CustomDialogFragment.newInstance(this, title, message, requestCode,
                            cancelable, showCheckBox).show(getFragmentManager(), DIALOG);

                } else {
                    // mType is reset to the journal type so the next options menu is the main one.
                    mType = Constants.NAV_DRAWER_JOURNAL_TYPE;
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, new SlidingTabsHomeFragment()).commit();
                    this.mNavigationDrawerFragment.openDrawer();

                }

            } else if (stackCounter > 0) {

                // Restore the transparent toolbar over the background image
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                // The default back handling, which pops one entry, runs only when the stack has
                // entries. With an empty stack while the activity is already finishing, nothing
                // happens.
                mBackgroundImage = (ImageView) findViewById(R.id.home_background_image);
                mBackgroundImage.setVisibility(View.VISIBLE);
                super.onBackPressed();
            }
        }
    }

    /**
     * A large negative pre-scroll (-1000) is fed to the app bar behaviour, which pulls the bar
     * back to fully expanded. After turnOffToolbarScrolling the behaviour is null, so the call
     * throws, and the empty catch lets that case pass.
     */
    public static void resetToolBar() {
        // Expands the app bar; any failure is ignored
        try {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appbar
                    .getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
            // Receives the consumed x and y distances; the values are not read.
            int[] consumed = new int[2];
            behavior.onNestedPreScroll(coordinator, appbar, null, 0, -1000, consumed);
        } catch (Exception e) {
        }
    }

    /**
     * Besides repeating the action bar setup, it assigns mContext. initUI, setTabIndication,
     * setSearchElements and the receivers all read mContext, so this must run before them.
     */
    public void setViewResources() {

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.mContext = this;
    }

    /**
     * Every result goes to FacebookManager first and to the LinkedIn session and deep-link helpers
     * last. A result code of ARTICLES_TO_TAP_RESULT must carry extras with a tocId (default -1),
     * which selects a category when the article tabs are shown. Any result for
     * PDF_ON_FEEDS_REQUEST_CODE runs the back logic, whatever its result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        FacebookManager.onActivityResult(this, requestCode, resultCode, data);

        if (resultCode == ARTICLES_TO_TAP_RESULT) {
            if (mFragment instanceof SlidingTabsArticlesFragment) {

                Bundle extras = data.getExtras();
                int tocId = extras.getInt("tocId", -1);
                ((SlidingTabsArticlesFragment) mFragment).selectedCategoryId(tocId);
            }
        }

        if (requestCode == PDF_ON_FEEDS_REQUEST_CODE) {
            this.onBackPressed();
        }

        // LinkedIn session and deep link results
        LISessionManager.getInstance(this.getApplicationContext()).onActivityResult(this, requestCode, resultCode, data);
        DeepLinkHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Initial UI settings.
     */
    private void initUI() {
        this.mMsp.setSpinnerFirstTime(true);
        this.mHomeSpinner = (Spinner) this.findViewById(R.id.toolbar_spinner);
        // The adapter gets the spinner itself and a flag that is true outside hybrid multi-journal
        // mode.
        this.mJournalsAdapter = new JournalsAdapter(this.mContext, this.mHomeSpinner, !getResources().getBoolean(R.bool.hybrid_multi_journal_mode));
        this.mHomeSpinner.setAdapter(this.mJournalsAdapter);

        // Touch and selection listeners come from mJournalController, which is why onCreate
        // creates the controller first.
        this.mHomeSpinner.setOnTouchListener(this.mJournalController.getJournalsTouchListener());
        this.mHomeSpinner.setOnItemSelectedListener(this.mJournalController.getJournalsSelectedListener());

        // Flags for Flurry analytics
        Analytics mAnalytics = Analytics.getAnalytics(this.getApplicationContext());
        // Analytics is started with the application context, and the spinner's appearance is
        // logged under the app version name.
        mAnalytics.startFlurry(this.getApplicationContext());
        String message = "Spinner - Journal Selector";
        mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this.getApplicationContext()), message, null);
    }

    /**
     * Two resource booleans and, in hybrid mode, the current journal id choose among six branches.
     * Hybrid themed picks journal1Theme or journal2Theme, hybrid unthemed picks BloodAdvanceTheme
     * or AppTheme, and the non-hybrid build picks journalTheme or AppTheme.
     */
    private void setActivityStyle() {
        if (this.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
            AppPreferences msp = new AppPreferences(this);
            // Themed
            if (this.getResources().getBoolean(R.bool.style_by_theme)) {
                if (msp.getCurrentJID().equalsIgnoreCase("gsaapgbull")) {
                    // Gsa Journal Style
                    this.setTheme(R.style.journal1Theme);
                } else {
                    this.setTheme(R.style.journal2Theme);
                }
            } else {
                if (msp.getCurrentJID().equalsIgnoreCase("bloodoa")) {
                    // BloodAdvance Journal Style
                    this.setTheme(R.style.BloodAdvanceTheme);
                } else {
                    this.setTheme(R.style.AppTheme);
                }
            }
        } else {
            // Themed
            if (this.getResources().getBoolean(R.bool.style_by_theme)) {
                this.setTheme(R.style.journalTheme);
            } else {
                this.setTheme(R.style.AppTheme);
            }
        }
    }

    /**
     * Follows the same decision tree as setActivityStyle, so the tab indicator matches the chosen
     * theme and replaces the default colour set in onCreate. It reads mContext, so
     * setViewResources must run first.
     */
    private void setTabIndication() {
        if (this.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
            AppPreferences msp = new AppPreferences(mContext);
            if (this.getResources().getBoolean(R.bool.style_by_theme)) {
                if (msp.getCurrentJID().equalsIgnoreCase("gsaapgbull")) {
                    tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.journal1_accent_1));
                } else {
                    this.tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.journal2_accent_1));
                }
            } else {
                if (msp.getCurrentJID().equalsIgnoreCase("bloodoa")) {
                    tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.primary));

                } else {
                    tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.category_tab_indicator_color));
                }
            }
        } else {
            // Themed
            if (this.getResources().getBoolean(R.bool.style_by_theme)) {
                tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.accent_1));
            } else {
                tabLayout.setSelectedTabIndicatorColor(this.getResources().getColor(R.color.category_tab_indicator_color));
            }
        }
    }

    // Search related code
    public void setSearchElements() {

        // The search type spinner is initialised here, before its selection is read below and
        // again in searchAction.
        SearchController searchController = new SearchController(this);
        searchController.initSpinner(this);

        mSearchDrawerTitle = (TextView) this.findViewById(R.id.search_drawer_title);

        // The drawer title uses the medium font, and the fields and button the regular one, both
        // obtained through mContext.
        mSearchDrawerTitle.setTypeface(Utils.getFontRobotoMedium(this.mContext));

        this.mKeywordsTextEdit = (TextView) this.findViewById(R.id.keywords_editText);
        this.mKeywordsTextEdit.setTypeface(Utils.getFontRobotoRegular(this.mContext));

        this.mAuthorsTextEdit = (TextView) this.findViewById(R.id.author_editText);
        this.mAuthorsTextEdit.setTypeface(Utils.getFontRobotoRegular(this.mContext));

        this.mTitleTextEdit = (TextView) this.findViewById(R.id.title_editText);
        this.mTitleTextEdit.setTypeface(Utils.getFontRobotoRegular(this.mContext));

        this.mSearchType = (Spinner) this.findViewById(R.id.search_type_spinner);
        this.mSearchType.getSelectedItem().toString();

        this.mSearchButton = (Button) this.findViewById(R.id.button_search_drawer);
        this.mSearchButton.setTypeface(Utils.getFontRobotoRegular(this.mContext));
        // The listener calls searchAction, which reads the three fields and the type spinner at
        // click time.
        this.mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                searchAction();

            }
        });
        // Needs mSearchDrawer and mSearchButton, which are both set by this point.
        this.configureSearchDrawerColors();
    }

    /**
     * Called from setSearchElements and again from setHomeTabsAndBackground. Themed builds use
     * accent_1 for both the bar and the button; otherwise the bar and the button take separate
     * named colours.
     */
    private void configureSearchDrawerColors() {

        // Themed
        LinearLayout layout = (LinearLayout) this.mSearchDrawer.findViewById(R.id.search_drawer_bar);

        if (this.getResources().getBoolean(R.bool.style_by_theme)) {
            layout.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
            this.mSearchButton.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color
                    .accent_1));
        } else {
            layout.setBackgroundColor(Utils.getColorForJournal(this, "search_drawer_banner_color",
                    R.color.search_drawer_banner_color));
            this.mSearchButton.setBackgroundColor(Utils.getColorForJournal(this, "article_card_toc_background_color",
                    R.color
                            .article_card_toc_background_color));
        }
    }

    /**
     * Only SELECTED_JOURNALS_LOADER_ID yields a loader; any other id returns null. The throttle
     * limits how often fresh cursors are delivered when the data changes repeatedly.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == SELECTED_JOURNALS_LOADER_ID) {
            loader = this.mJournalController.createSubscribedJournalsLoader();
        }
        if (loader != null) {
            loader.setUpdateThrottle(Constants.LOADER_THROTTLE);
        }
        return loader;
    }

    /**
     * The cursor goes into the spinner adapter through setUpJournalsCursor; other loader ids are
     * ignored.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (loader.getId() == SELECTED_JOURNALS_LOADER_ID) {
            this.setUpJournalsCursor((Cursor) data);
        }
    }

    /**
     * Swapping in null makes the adapter drop its cursor before the loader releases it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        if (this.mJournalsAdapter != null) {
            this.mJournalsAdapter.swapCursor(null);
        }
    }

    /**
     * Normal path: the adapter built by initUI receives the new cursor. If the adapter is missing,
     * the else branch builds it, attaches it and its listeners, and logs analytics, in the same
     * steps as initUI.
     */
    private void setUpJournalsCursor(Cursor cursor) {
        if (this.mJournalsAdapter != null) {
            this.mJournalsAdapter.swapCursor(cursor);
        } else {
            this.mJournalsAdapter = new JournalsAdapter(this.mContext, this.mHomeSpinner, !getResources().getBoolean(R.bool.hybrid_multi_journal_mode));
            this.mHomeSpinner.setAdapter(this.mJournalsAdapter);
            this.mHomeSpinner.setOnTouchListener(this.mJournalController.getJournalsTouchListener());
            this.mHomeSpinner.setOnItemSelectedListener(this.mJournalController.getJournalsSelectedListener());
            this.mJournalsAdapter.swapCursor(cursor);
            // Flags for Flurry analytics
            Analytics mAnalytics = Analytics.getAnalytics(this.getApplicationContext());
            mAnalytics.startFlurry(this.getApplicationContext());
            String message = "Spinner - Journal Selector";
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this.getApplicationContext()), message, null);
        }
    }

    /**
     * The banner shows only when the configured ads manager enables ads; otherwise showAd actively
     * hides it. The connection and configuration receivers call this.
     */
    @Override
    public void showAd() {
        if (AppConfiguration.adsManager.isEnableAds()) {
            super.showAd();
        } else {
            super.hideAd();
        }
    }

    /**
     * Only delegates; onNavigationDrawerItemSelected calls it after every selection.
     */
    @Override
    public void hideAd() {
        super.hideAd();
    }

    /**
     * Action that performs search and displays it results
     */
    public void searchAction() {

        // All four inputs are read at click time; the search type is the text of the spinner's
        // selected item.
        String keyWords = this.mKeywordsTextEdit.getText().toString();
        String searchType = this.mSearchType.getSelectedItem().toString();
        String authors = this.mAuthorsTextEdit.getText().toString();
        String searchTitle = this.mTitleTextEdit.getText().toString();
        SearchController mSearchController = new SearchController(this);
        // If the search fields are not valid, do not search.
        if (mSearchController.isValidSearch(keyWords, authors, searchTitle)) {

            // Dismiss the keyboard
            View view = this.getCurrentFocus();
            // If nothing holds focus the keyboard is left alone; otherwise it is hidden through
            // the focused view's window token.
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // mFragment points at the new results so showDialogGetMore can later re-enable its
            // button.
            this.mFragment = SearchResultFragment.newInstance(keyWords, searchType, authors, searchTitle);
            FragmentManager fragmentManager = this.getSupportFragmentManager();

            this.mDrawerContainer.closeDrawer(this.mSearchDrawer);
            int stackCounter = this.getSupportFragmentManager().getBackStackEntryCount();
            // A previous search on top of the stack is popped first, so searches replace each
            // other. After three searches in a row, one back press leaves search entirely instead
            // of stepping through old results.
            if ((stackCounter > 0)
                    && (this.getSupportFragmentManager().getBackStackEntryAt(stackCounter - 1).getName()
                    .equals(SEARCH_NAME_FRAGMENT_STACK))) {

                // The pop completes immediately, so the replace below starts from the content that
                // was shown before the search.
                fragmentManager.popBackStackImmediate();
            }
            ((FragmentActivity) this.mContext).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, this.mFragment).addToBackStack(SEARCH_NAME_FRAGMENT_STACK)
                    .commit();
            // Flags for Flurry analytics
            this.mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this),
                    "Search view - User searches for an article", null);
        } else {
            // Invalid input shows an error dialog instead of searching, and the drawer stays open.
            int title = R.string.search_error_title;
            int message = R.string.search_error_message;
            int requestCode = 550;
            boolean cancelable = false;
            boolean showCheckBox = false;
            CustomDialogFragment.newInstance(this.mContext, title, message, requestCode, cancelable,
                    showCheckBox).show(getFragmentManager(), DIALOG);
        }
    }

    /**
     * Mode 1 selects the no-more-search texts and re-enables the get-more button of the search
     * results, which requires mFragment to be a SearchResultFragment. Any other mode, including
     * the receiver's default 0, shows the get-older-articles texts. The dialog is shown only when
     * newInstance returns one.
     */
    public void showDialogGetMore(int articlesMode) {

        int title;
        int text;

        if (articlesMode == 1) {
            title = R.string.articles_activity_dialog_title_no_more_search;
            text = R.string.articles_activity_dialog_text_no_more_search;

            ((SearchResultFragment) mFragment).enableGetMoreButton(true);
        } else {
            title = R.string.articles_activity_dialog_title_get_older_articles;
            text = R.string.articles_activity_dialog_text_get_older_articles;
        }

        CustomDialogFragment syncInProcessDialog = CustomDialogFragment.newInstance(this,
                title, text, 550, false, false);

        if (syncInProcessDialog != null) {
            syncInProcessDialog.show(this.getFragmentManager(), DIALOG);
        }

    }

    /**
     * Each selection first empties the back stack, then sets the title and spinner visibility from
     * the item type before building the fragment. A web view item whose URL should open in a
     * native social app yields no fragment, so the container keeps its content and mType ends as
     * the journal type, while the spinner stays hidden. The banner is hidden after every
     * selection, whether or not a fragment changed.
     */
    @Override
    public void onNavigationDrawerItemSelected(final NavigationDrawerFragment.NavigationDrawerItem item) {
        // update the main content by replacing fragments
        FragmentManager fragmentManager = this.getSupportFragmentManager();

        this.mFragment = null;
        ActionBar actionBar = this.getSupportActionBar();
        this.mType = item.itemType;

        // Clear the back stack
        int count = fragmentManager.getBackStackEntryCount();
        // count is read once, and each popBackStackImmediate removes one entry, so 3 entries take
        // 3 pops.
        for (int i = 0; i < count; ++i) {
            fragmentManager.popBackStackImmediate();
        }

        String strMsgAnalytics = "";

        // Only the home journal section keeps the spinner, and there the title shows only for a
        // single journal.
        if (this.mType == Constants.NAV_DRAWER_JOURNAL_TYPE) {
            actionBar.setDisplayShowTitleEnabled(mMsp.isSingleJournal());
            this.mHomeSpinner.setVisibility(View.VISIBLE);
        } else {
            actionBar.setDisplayShowTitleEnabled(true);
            this.mHomeSpinner.setVisibility(View.GONE);
        }

        switch (this.mType) {
            case Constants.NAV_DRAWER_FEEDS_TYPE:
                this.mFragment = this.changeFeedsFragment(item);
                strMsgAnalytics = "Navigation Drawer option selected - Feeds.";
                break;
            case Constants.NAV_DRAWER_BOOKMARKS_TYPE:
                // Bookmarks are synced before the list fragment is created.
                BookmarkController bookmarkController = new BookmarkController(mContext);
                bookmarkController.syncBookmarks();
                this.mFragment = new BookMarksFragment();
                strMsgAnalytics = "Navigation Drawer option selected - Bookmarks";
                break;
            case Constants.NAV_DRAWER_JOURNAL_TYPE:
                this.mFragment = new SlidingTabsHomeFragment();
                strMsgAnalytics = String.format(
                        "Navigation Drawer option selected - Home", item.title);
                break;
            case Constants.NAV_DRAWER_WEB_VIEW_TYPE:
                this.mFragment = this.changeWebViewFragment(item);
                strMsgAnalytics = "Navigation Drawer option selected - WebView.";
                break;
            case Constants.NAV_DRAWER_CATEGORY_TYPE:
                // Category tabs reuse the transparent toolbar over the header image, like the home
                // tabs.
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
                mBackgroundImage = (ImageView) findViewById(R.id.home_background_image);
                mBackgroundImage.setVisibility(View.VISIBLE);
                strMsgAnalytics = "Navigation - Category Navigation";
                this.mFragment = SlidingTabsArticlesFragment
                        .newInstance(2, item.categoryId, item.journalId);

                break;
            default:
                break;
        }

        if (!strMsgAnalytics.equals("")) {
            this.mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), strMsgAnalytics, null);
        }

        // In hybrid mode every navigation clears the disableAlert preference, which
        // ShowJournalDisable also clears before showing its dialog.
        if (this.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
            AppPreferences appPreferences = new AppPreferences(mContext);
            appPreferences.savePreference("disableAlert", false);
        }

        // The title change, app bar expansion and container replacement happen only when a
        // fragment was built; the replace adds no back-stack entry.
        if (this.mFragment != null) {

            this.mToolbar.setTitle(item.title);
            resetToolBar();
            fragmentManager.beginTransaction().replace(R.id.container, this.mFragment).commit();
        }
        // The banner is hidden after every navigation option
        this.hideAd();

    }

    /**
     * Lets other code report which fragment sits in the container, keeping the receivers and
     * showDialogGetMore consistent with it.
     */
    public void setCurrentFragment(final Fragment fragment) {
        this.mFragment = fragment;
    }

    /**
     * A custom title replaces the journal selector, so the spinner is hidden.
     */
    public void setActionBarTitle(final String title) {
        this.mToolbar.setTitle(title);
        this.mHomeSpinner.setVisibility(View.GONE);
    }

    public String getActionBarTitle() {
        return this.getSupportActionBar().getTitle().toString();
    }

    /**
     * Packs the item into six strings in this order: feed type, title, URL, sort flag, flag text
     * and DOI-link setting. The sort flag is "0" when sortByXml is false and "1" otherwise, so a
     * feed with sortByXml true sends "1" at index 3.
     */
    public Fragment changeFeedsFragment(NavigationDrawerFragment.NavigationDrawerItem item) {
        int i = Boolean.toString(item.sortByXml).equals("false") ? 0 : 1;
        String[] mFeedArray = new String[]{item.feedType, item.title, item.url,
                Integer.toString(i), item.flagText, item.useDoiLink,};

        return FeedTabFragment.newInstance(mFeedArray, 1);
    }

    /**
     * Records the item for openWebView, then builds a web view fragment without committing it,
     * leaving the commit to the drawer handler. When NativeAppsManager says the URL should open in
     * a native social app, it returns null and switches mType to the journal type instead.
     */
    public Fragment changeWebViewFragment(NavigationDrawerFragment.NavigationDrawerItem item) {

        Fragment fragment = null;
        // If the webview is for social purposes, check if the social app is
        // installed.
        NativeAppsManager nativeAppsManager = new NativeAppsManager(this);
        Boolean shouldLaunchNativeSocialApp = nativeAppsManager.shouldLaunchNativeSocialApp(item.url);

        this.mLastWebViewItemPressed = item;

        if (!shouldLaunchNativeSocialApp) {
            fragment = this.openWebView(false);
        } else {
            this.mType = Constants.NAV_DRAWER_JOURNAL_TYPE;
        }
        return fragment;
    }

    /**
     * Instantiates a {@link WebViewFragment} which loads the URL of the last
     * pressed web view item.
     */

    public Fragment openWebView(Boolean shouldReplace) {
        // Needs mLastWebViewItemPressed, which changeWebViewFragment sets. EXTERNAL is always
        // false here, and the item title also serves as the web view type.
        Bundle bundleWeb = new Bundle();
        bundleWeb.putString(URL_BUNDLE, this.mLastWebViewItemPressed.url);
        bundleWeb.putBoolean(EXTERNAL_SEARCH, false);
        bundleWeb.putString(WEB_VIEW_TYPE, this.mLastWebViewItemPressed.title);

        Fragment fragment = new WebViewFragment();
        fragment.setArguments(bundleWeb);
        // With shouldReplace true, the fragment is committed here with the item title in the
        // toolbar and no back-stack entry; with false, the caller commits it.
        if (shouldReplace && (fragment != null)) {
            this.mToolbar.setTitle(this.mLastWebViewItemPressed.title);

            this.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        return fragment;
    }

    /**
     * Returns the toolbar to its home state. A single journal shows the app title and hides the
     * spinner; several journals clear the title and show the spinner.
     */
    public void restoreActionBar() {
        // Show the app title if it's only one Journal, if not, hide it.
        ActionBar actionBar = this.getSupportActionBar();
        boolean isSingleJournal = this.mMsp.isSingleJournal();
        actionBar.setDisplayShowTitleEnabled(isSingleJournal);
        if (isSingleJournal) {
            this.setDefaultToolbarTitle();
            this.mHomeSpinner.setVisibility(View.GONE);
        } else {
            this.mToolbar.setTitle("");
            this.mHomeSpinner.setVisibility(View.VISIBLE);
        }
    }

    public void hideHomeSpinner() {
        this.mHomeSpinner.setVisibility(View.GONE);
    }

    /**
     * For a single journal the app name is both shown and saved as the journalSelectorTitle
     * preference; otherwise the title is cleared.
     */
    public void setDefaultToolbarTitle() {
        // Show the app title if it's only one Journal, if not, hide it.
        if (this.mMsp.isSingleJournal()) {
            this.mToolbar.setTitle(this.getString(R.string.app_name));
            String mjournaltitle = this.getResources().getString(R.string.app_name);
            mMsp.savePreference("journalSelectorTitle", mjournaltitle);
        } else {
            this.mToolbar.setTitle("");
        }
    }

    /**
     * mType decides which menu is inflated, and both menus pass through setMainMenuItems. Any help
     * or disclaimer item hidden by resource flags must exist in that menu, because findItem
     * returns null for an absent id.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Web view section
        if (this.mType == Constants.NAV_DRAWER_WEB_VIEW_TYPE) {
            this.getMenuInflater().inflate(R.menu.web_view_action_bar, menu);
        } else {
            this.getMenuInflater().inflate(R.menu.main, menu);
        }
        this.setMainMenuItems(menu);
        return true;
    }

    /**
     * Handled ids return true; any other id falls through to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        boolean retValue = true;

        if (id == R.id.action_settings_menu) {
            Intent intent = new Intent(this, SettingsActivity.class);
            String title = "Settings option selected";
            this.mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), title, null);
            // Started for a result, so the settings screen's outcome comes back through
            // onActivityResult.
            startActivityForResult(intent, SettingsActivity.REQUEST_CODE);

        } else if (id == R.id.action_refresh_menu) {
            this.refreshArticles();
        } else if (id == R.id.action_about_menu) {
            this.showMscDialog(ABOUT_DIALOG);
        } else if (id == R.id.action_help_menu) {
            this.showMscDialog(HELP_DIALOG);

        } else if (id == R.id.action_disclaimer_menu) {
            this.showMscDialog(DISCLAIMER_DIALOG);
        } else if (id == R.id.action_search) {
            // The search action opens the side search drawer rather than a new screen.
            this.mDrawerContainer.openDrawer(this.mSearchDrawer);
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    /**
     * Tablets get a dialog fragment on the support fragment manager. Phones get the
     * InformationDialogs activity, with the type in the DIALOG_TYPE extra. The menu passes
     * ABOUT_DIALOG, HELP_DIALOG or DISCLAIMER_DIALOG.
     */
    public void showMscDialog(final int DialogType) {
        if (Utils.isTablet(this.mContext)) {
            DialogFragmentMessage shareDialog = DialogFragmentMessage
                    .newInstance(DialogType);
            shareDialog.show(this.getSupportFragmentManager(), DIALOG);

        } else {
            // Start a new Activity and show the corresponding dialog
            // (Disclaimer, Help or About).
            Intent intent = new Intent(this, InformationDialogs.class);
            intent.putExtra(DIALOG_TYPE, DialogType);
            startActivityForResult(intent, InformationDialogs.REQUEST_CODE);
        }
    }

    /**
     * Starts downloading the async task to refresh the articles.
     */
    public void refreshArticles() {
        // A false result shows the update dialog, when one is created, followed by a refresh
        // message toast; a true result shows only the in-progress toast.
        GetArticlesController refresh = new GetArticlesController(this);
        boolean refreshStatus = refresh.refreshArticles();

        if (!refreshStatus) {
            CustomDialogFragment updateDialog = CustomDialogFragment.createUpdateDialog(this);
            if (updateDialog != null) {
                updateDialog.show(this.getFragmentManager(), DIALOG);
            }
            Toast.makeText(this, this.getResources().getString(R.string.action_refresh_message),
                    Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(this,
                    this.getResources().getString(R.string.action_refresh_in_progress_message),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Hides the help and disclaimer entries when their resource flags are false; otherwise the
     * items stay as inflated.
     */
    public void setMainMenuItems(Menu menu) {
        boolean showHelp = this.getResources().getBoolean(R.bool.ShowHelp);
        boolean showDisclaimer = this.getResources().getBoolean(R.bool.ShowDisclaimer);

        MenuItem MainMenuItem;

        if (!showHelp) {

            MainMenuItem = menu.findItem(R.id.action_help_menu);
            MainMenuItem.setVisible(false);
        }

        if (!showDisclaimer) {

            MainMenuItem = menu.findItem(R.id.action_disclaimer_menu);
            MainMenuItem.setVisible(false);
        }
    }

    /**
     * Enables or disables one web view navigation item. FEED_WEB_VIEW picks the feed variants and
     * any other type picks the plain ones; for example, ("back", 2, false) disables
     * web_action_back_feed. An option that is neither back nor forward changes nothing.
     */
    public void setNavigationOptions(Menu menu, String option, int webViewType, boolean status) {
        if (option.equals(BACK_WEB_VIEW)) {
            MenuItem MainMenuItem;

            if (webViewType == FEED_WEB_VIEW) {
                MainMenuItem = menu.findItem(R.id.web_action_back_feed);
            } else {
                MainMenuItem = menu.findItem(R.id.web_action_back);
            }

            MainMenuItem.setEnabled(status);
        }

        if (option.equals(FORWARD_WEB_VIEW)) {
            MenuItem MainMenuItem;

            if (webViewType == FEED_WEB_VIEW) {
                MainMenuItem = menu.findItem(R.id.web_action_forward_feed);
            } else {
                MainMenuItem = menu.findItem(R.id.web_action_forward);
            }

            MainMenuItem.setEnabled(status);
        }
    }

    /**
     * First open with the welcome message enabled shows the welcome dialog and sets
     * flagWelcomeMessage, leaving flagFirstTimeOpen unchanged. First open without it clears both
     * flags and shows the authenticate dialog, and later opens go straight to authentication. If
     * showWelcomeDialog returns null, nothing is shown and no flag changes.
     */
    public void showWelcomeOrAuthenticateDialog() {
        AppPreferences appPreferences = new AppPreferences(this);

        if (appPreferences.isFlagFirstTimeOpen()) {
            boolean welcomeEnabled = this.getResources()
                    .getBoolean(R.bool.ShowWelcomeMessage);
            if (welcomeEnabled) {
                CustomDialogFragment welcomeDialog = CustomDialogFragment.showWelcomeDialog(this);
                if (welcomeDialog != null) {
                    welcomeDialog.show(this.getFragmentManager(), DIALOG);
                    appPreferences.savePreference("flagWelcomeMessage", true);
                }
            } else {
                appPreferences.savePreference("flagWelcomeMessage", false);
                appPreferences.savePreference("flagFirstTimeOpen", false);

                CustomDialogFragment.showAuthenticateDialog(this, this.activityMode);

            }
        } else {
            CustomDialogFragment.showAuthenticateDialog(this, this.activityMode);
        }
    }

    public void onGetMoreContentTapped() {
        GetArticlesController getMore = new GetArticlesController(0, 0, this,
                2);
        getMore.getMoreAction();
    }

    /**
     * Replaced with a new instance in each onStart and unregistered in onStop.
     */
    private static DialogGetMoreReceiver receiverDialogGetMore;

    /**
     * Pins the toolbar: scroll flags of 0 stop it scrolling away, and removing the app bar
     * behaviour detaches the bar from coordinated scrolling. While the behaviour is null,
     * resetToolBar cannot expand the bar.
     */
    public static void turnOffToolbarScrolling() {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        lp.setScrollFlags(0);
        mToolbar.setLayoutParams(lp);

        CoordinatorLayout.LayoutParams cllp = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        cllp.setBehavior(null);
        appbar.setLayoutParams(cllp);
    }

    /**
     * Undoes turnOffToolbarScrolling. SCROLL lets the toolbar leave the screen with the content,
     * and ENTER_ALWAYS brings it back on any upward scroll. A fresh Behavior is attached on each
     * call, and onBackPressed calls this on every press.
     */
    public static void turnOnToolbarScrolling() {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
        lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        mToolbar.setLayoutParams(lp);

        CoordinatorLayout.LayoutParams cllp = (CoordinatorLayout.LayoutParams) appbar.getLayoutParams();
        cllp.setBehavior(new AppBarLayout.Behavior());
        appbar.setLayoutParams(cllp);
    }

    /**
     * Live between onStart and onStop; reads getMoreMode, defaulting to 0, and passes it to
     * showDialogGetMore.
     */
    public class DialogGetMoreReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            int articlesMode = intent.getIntExtra("getMoreMode", 0);
            showDialogGetMore(articlesMode);
        }
    }

    /**
     * Does nothing while mFragment is a web view. Otherwise the ad state is refreshed, and the
     * splash interstitial shows only when three things hold: it is not the first run, the
     * broadcast sets needsToShowSplashInterstitial, and the configuration enables it. An absent
     * extra counts as false.
     */
    public class ConfigurationChangesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(mFragment instanceof WebViewFragment)) {
                HomeActivity.this.showAd();
                boolean shouldShowInterstitial = !HomeActivity.this.mMsp.isFlagFirstRun()
                        && intent.getBooleanExtra("needsToShowSplashInterstitial", false);
                if (shouldShowInterstitial && AppConfiguration.adsManager.isEnableSplashInterstitial()) {
                    AdsManager.getInstance().showSplashInterstitial(mContext);
                }
            }
        }
    }

    /**
     * On connectivity changes the banner is re-evaluated, except over a web view.
     */
    public class ConnectionChangesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!(mFragment instanceof WebViewFragment)) {
                HomeActivity.this.showAd();
            }
        }
    }

    /**
     * Registered only in hybrid mode, and it checks that mode again before recreating. recreate
     * builds a new instance with saved state, so onCreate skips the full sync.
     */
    public class JournalChangesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A change on the user's journals list occurred, so the activity is
            // recreated.
            if (HomeActivity.this.mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
                HomeActivity.this.recreate();
            }
        }
    }

    /**
     * doRedirect may return null, in which case nothing happens. Otherwise disableAlert is cleared
     * and the dialog is shown on the platform fragment manager of mContext, which setViewResources
     * set to this activity.
     */
    public class ShowJournalDisable extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent arg1) {
            CustomDialogFragment journalDisable = CustomDialogFragment.doRedirect(mContext, false);
            AppPreferences appPreferences = new AppPreferences(mContext);

            if (journalDisable != null) {
                appPreferences.savePreference("disableAlert", false);
                journalDisable.show(((Activity) mContext).getFragmentManager(), DIALOG);
            }
        }
    }

}
