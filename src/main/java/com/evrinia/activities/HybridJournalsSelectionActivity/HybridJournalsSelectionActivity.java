/*
 * Shows a one-column list of journal choices with a search drawer, an options menu, an ad banner
 * and a background that follows the screen orientation. onCreate sets the theme before inflating
 * the layout. In multi-journal mode it may pick a fixed journal, save it to preferences and go
 * straight to HomeActivity. onPause saves the bar height and scroll offset from
 * BarsAnimationController and onResume puts them back. A local broadcast receiver is registered in
 * onResume and removed in onPause, and it refreshes the ad and may show a splash interstitial.
 * mIsPortrait is shared by setBackground and getViewMargin.
 */
package com.evrinia.activities.HybridJournalsSelectionActivity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.R;
import com.evrinia.activities.BaseAdsActionBarActivity;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.PhoneDialogs.InformationDialogs;
import com.evrinia.activities.SearchActivity.SearchActivity;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.adapters.recyclerAdapters.HybridJournalsSelectionRecyclerAdapter;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.app_configurator.JSONAppConfiguratorParser;
import com.evrinia.controllers.BarsAnimationController;
import com.evrinia.controllers.GetArticlesController;
import com.evrinia.controllers.JournalController;
import com.evrinia.controllers.SearchController;
import com.evrinia.daos.JournalDAO;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.DialogFragmentMessage;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

/**
 * Activity that shows all journals selections.
 */
public class HybridJournalsSelectionActivity extends BaseAdsActionBarActivity {

    /**
     * Every dialog fragment shown from this activity uses this one tag, whichever fragment manager
     * shows it.
     */
    private static final String DIALOG = "Dialog";
    /**
     * The initializer already points this at the activity, which matters because setActivityStyle
     * reads it in onCreate before the reassignment below.
     */
    private Context mContext = this;
    private BarsAnimationController mBarsAnimationController;
    private HybridJournalsSelectionRecyclerAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private Analytics mAnalytics;
    /**
     * Together with mPauseBarsHeight, this holds what onPause captured; a value of zero means
     * nothing to restore, and onResume then skips the setter.
     */
    private int mScrollInY = 0;
    private int mPauseBarsHeight = 0;
    /**
     * Read by setBackground and getViewMargin; it is recomputed in onCreate, onResume and
     * onConfigurationChanged, so those readers see the current orientation.
     */
    private boolean mIsPortrait = false;

    /**
     * A new receiver is created on each onResume and unregistered in onPause, so it only receives
     * broadcasts while the activity is resumed.
     */
    private BroadcastReceiver mChangesReceiver;
    /**
     * The same count goes to the adapter, the bars controller and the GridLayoutManager; change
     * all three together by editing this constant.
     */
    private final int NUMBER_OF_COLUMNS = 1;

    private DrawerLayout mDrawerContainer;
    private ScrollView mSearchDrawer;
    private Button mSearchButton;

    private TextView mKeywordsTextEdit;
    private TextView mAuthorsTextEdit;
    private TextView mTitleTextEdit;
    private Spinner mSearchType;
    private TextView mSearchDrawerTitle;
    /**
     * Drawable names resolved at runtime with getIdentifier; an image background is used only when
     * both this one and the landscape one resolve.
     */
    private final String HYBRID_BACKGROUND_IMAGE_PORTRAIT = "hybrid_journal_bg";
    private final String HYBRID_BACKGROUND_IMAGE_LANDSCAPE = "hybrid_journal_bg_hor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be applied before setContentView, or the inflated views would not pick it
        // up.
        setActivityStyle();
        setContentView(R.layout.activity_hybrid_journals_selection);
        // Computed before setBackground, which reads it to choose the portrait or landscape
        // drawable.
        this.mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setBackground();
        mContext = this;

        mAnalytics = Analytics.getAnalytics(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.hybrid_journals_selection_activity_title));
        // Utils.getColorForJournal is given a color name plus a fallback color resource; the
        // style_by_theme flag picks which pair is used, and the same pattern repeats for the
        // drawer bar and the search button.
        if(getResources().getBoolean(R.bool.style_by_theme)) {
            toolbar.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
        } else {
            toolbar.setBackgroundColor(Utils.getColorForJournal(this, "primary", R.color.primary));
        }
        setSupportActionBar(toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.hybrid_journals_selection_recycler_view);
        mAdapter = new HybridJournalsSelectionRecyclerAdapter(this, null);
        mAdapter.setNumberOfColumns(this.NUMBER_OF_COLUMNS);
        mRecyclerView.setAdapter(mAdapter);

        // In multi-journal mode, when the controller reports no blood advance or preferences
        // already mark a single journal, the fixed journal is subscribed, stored as the current
        // selection, and HomeActivity is started.
        if (mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
            JournalController journalController = new JournalController(mContext);
            Boolean isHasBloodAdvance = journalController.isHasBloodAdvance();

            AppPreferences msp = new AppPreferences(mContext);

            if (isHasBloodAdvance == false || msp.isSingleJournal()) {
                ContentValues values = new ContentValues();
                values.put("subscribed", 1);
                String where = "jid = ? ";
                String[] selectionArgs = {JSONAppConfiguratorParser.NAVIGATION_BLOOD};
                // Sets subscribed to 1 on the journal rows whose jid equals the navigation
                // constant.
                mContext.getContentResolver().update(JournalDAO.CONTENT_URI, values, where, selectionArgs);

                msp.savePreference("CurrentSelectedJournal", 1);
                msp.savePreference("CurrentSelectedJID", JSONAppConfiguratorParser.NAVIGATION_BLOOD);
                msp.savePreference("singleJournal", true);

                Intent activityIntent = new Intent(mContext, HomeActivity.class);
                mContext.startActivity(activityIntent);
                // finish does not return from onCreate, so the rest of the setup below still runs
                // and the views it looks up must exist.
                finish();
            }
        }

        // Registered before the layout manager is set; the listener fires after the first layout
        // pass.
        configureRecyclerViewTreeObserver();

        mDrawerContainer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mSearchDrawer = (ScrollView) findViewById(R.id.search_drawer_container);
        mSearchDrawer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Consumes clicks on the drawer so they don't reach the views behind it
            }
        });

        LinearLayout layout = (LinearLayout) mSearchDrawer.findViewById(R.id.search_drawer_bar);
        if(getResources().getBoolean(R.bool.style_by_theme)) {
            layout.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
        } else {
            layout.setBackgroundColor(Utils.getColorForJournal(this, "search_drawer_banner_color", R.color.search_drawer_banner_color));
        }

        SearchController searchController = new SearchController(this);
        // The spinner is prepared here because setSearchElements, called next, reads its selected
        // item.
        searchController.initSpinner(this);
        setSearchElements();

        // The controller is tied to the recycler view so it can track scrolling and move the bars;
        // refresh handling is turned off for this screen.
        mBarsAnimationController = new BarsAnimationController(this, mRecyclerView);
        mBarsAnimationController.setNumberOfColumnsWithPadding(this.NUMBER_OF_COLUMNS);
        mBarsAnimationController.setmHasRefresh(false);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), this.NUMBER_OF_COLUMNS, GridLayoutManager.VERTICAL, false));
        // Starts at the top and resets the stored offset to match, so a later onResume does not
        // restore a stale scroll.
        mRecyclerView.scrollToPosition(0);
        mScrollInY = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Save screen orientation
        this.mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // On the first onResume after onCreate both saved values are 0, so neither setter is
        // called; after a pause, for example with 120 pixels scrolled, setOverallYScroll(120)
        // restores it.
        if (mPauseBarsHeight != 0) {
            mBarsAnimationController.setBarsHeight(mPauseBarsHeight);
        }
        if (mScrollInY > 0) {
            mBarsAnimationController.setOverallYScroll(mScrollInY);
        }

        // This call goes to the override further down, which shows or hides the banner according
        // to the ads manager.
        this.showAd();

        mChangesReceiver = new ConfigurationChangesReceiver();
        // Register to receive messages.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The action string comes from Utils.getIntentString for "AppConfigurationChanged";
        // broadcasts sent under that action reach ConfigurationChangesReceiver.
        localBroadcastManager.registerReceiver(mChangesReceiver, new IntentFilter(Utils.getIntentString(this, "AppConfigurationChanged")));

        AppPreferences prefs = new AppPreferences(mContext);
        if (prefs.isRequiredUpgrade()) {
            // createUpdateDialog may return null, so the dialog is shown only when one was built.
            CustomDialogFragment updateDialog = CustomDialogFragment.createUpdateDialog(this);
            if(updateDialog != null) {
                updateDialog.show(getFragmentManager(), DIALOG);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bar height and scroll are read while the controller still reflects the visible list,
        // then handed back in onResume.
        mPauseBarsHeight = mBarsAnimationController.getUpdatedAnimationBarsHeightForRecyclerView();
        mScrollInY = mBarsAnimationController.getOverallYScroll();
        // Any IllegalArgumentException from unregistering is logged instead of crashing the pause.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mChangesReceiver);
        } catch (IllegalArgumentException e) {
            MCALogger.logException(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When rotation changes, save the flag value
        this.mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        setBackground();

        // Scrolls to the top, shows the bars and swaps the adapter onto itself with recycling on,
        // so every item view is rebound for the new orientation.
        mRecyclerView.scrollToPosition(0);
        mBarsAnimationController.showBars();
        mRecyclerView.swapAdapter(mAdapter, true);

        this.showAd();
    }

    /**
     * Swaps the adapter once, after the first layout pass of the recycler view.
     */
    private void configureRecyclerViewTreeObserver() {
        // The listener runs once: after swapping the adapter it removes itself so later layouts do
        // not trigger it again.
        ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // gets called after layout has been done but before display

                mRecyclerView.swapAdapter(mAdapter, true);

                // The observer is fetched again here, because one obtained earlier may no longer
                // be alive once the layout pass has run.
                ViewTreeObserver obs = mRecyclerView.getViewTreeObserver();
                // removeOnGlobalLayoutListener exists from API 16; older devices use the earlier
                // removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open search drawer first; otherwise it asks for confirmation through an
        // exit dialog instead of finishing directly.
        boolean isSearchDrawerOpen = this.mDrawerContainer.isDrawerOpen(this.mSearchDrawer);
        if(isSearchDrawerOpen) {
            this.mDrawerContainer.closeDrawers();
        } else {
            CustomDialogFragment.newInstance(this, R.string.exit_dialog_title, R.string.exit_dialog_message, 557, false, false).show(getFragmentManager(), DIALOG);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Items come from the inflated main menu and are visible unless a flag below turns them
        // off.
        setMainMenuItems(menu);
        return true;
    }

    public void setMainMenuItems(Menu menu){
        boolean showHelp = getResources().getBoolean(R.bool.ShowHelp);
        boolean showDisclaimer = getResources().getBoolean(R.bool.ShowDisclaimer);

        // Only a false flag hides the item; nothing here makes a hidden item visible again.
        if(showHelp == false) //Hides Help menu option
        {
            MenuItem MainMenuItem = menu.findItem(R.id.action_help_menu);
            MainMenuItem.setVisible(false);
        }

        if(showDisclaimer == false) //Hides Disclaimer menu option
        {
            MenuItem MainMenuItem = menu.findItem(R.id.action_disclaimer_menu);
            MainMenuItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item id not matched below falls through to the superclass, and its result is
        // returned.
        boolean isConsumed = false;

        // Handle action bar item clicks here.
        if (item.getItemId() == R.id.action_settings_menu) {
            Intent intent = new Intent(this, SettingsActivity.class);
            // The analytics event is tagged with the app version name before settings opens for a
            // result.
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), "Settings option selected", null);
            startActivityForResult(intent, SettingsActivity.REQUEST_CODE);
            isConsumed = true;
        } else if (item.getItemId() == R.id.action_refresh_menu) {
            refreshArticles();
            isConsumed = true;
        } else if (item.getItemId() == R.id.action_about_menu) {
            showMscDialog(HomeActivity.ABOUT_DIALOG);
            isConsumed = true;
        } else if (item.getItemId() == R.id.action_help_menu) {
            showMscDialog(HomeActivity.HELP_DIALOG);
            isConsumed = true;
        } else if (item.getItemId() == R.id.action_disclaimer_menu) {
            showMscDialog(HomeActivity.DISCLAIMER_DIALOG);
            isConsumed = true;
        } else if (item.getItemId() == R.id.action_search) {
            mDrawerContainer.openDrawer(mSearchDrawer);
            isConsumed = true;
        }

        if (!isConsumed) {
            isConsumed = super.onOptionsItemSelected(item);
        }

        return isConsumed;
    }

    /**
     * Tablets get a DialogFragmentMessage on the support fragment manager; phones open
     * InformationDialogs as an activity, with the type passed under the "Dialog Type" extra.
     */
    public void showMscDialog(int DialogType)
    {
        if(Utils.isTablet(this) == true)
        {
            DialogFragmentMessage shareDialog = DialogFragmentMessage.newInstance(DialogType);
            shareDialog.show(getSupportFragmentManager(), DIALOG);
        }
        else
        {
            Intent intent = new Intent(this, InformationDialogs.class);
            intent.putExtra("Dialog Type", DialogType);
            startActivityForResult(intent, InformationDialogs.REQUEST_CODE);
        }
    }

    /**
     * When refreshArticles returns false, the update dialog is shown if one could be built, along
     * with the refresh message toast; when it returns true, only the in-progress toast appears.
     */
    public void refreshArticles() {
        GetArticlesController refresh = new GetArticlesController(this);

        boolean refreshStatus = refresh.refreshArticles();
        if (!refreshStatus) {
            CustomDialogFragment updateDialog = CustomDialogFragment.createUpdateDialog(this);
            if(updateDialog != null) {
                updateDialog.show(getFragmentManager(), DIALOG);
            }
            Toast.makeText(this, this.getResources().getString(R.string.action_refresh_message), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.action_refresh_in_progress_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the drawer's title, three text fields, spinner and button, sets their fonts and
     * colors, and wires the button to searchAction; it needs the layout inflated and the spinner
     * prepared.
     */
    public void setSearchElements()
    {
        ////// Title /////
        mSearchDrawerTitle = (TextView) findViewById(R.id.search_drawer_title);
        mSearchDrawerTitle.setTypeface(Utils.getFontRobotoMedium(this));
        /////// EDITS /////
        mKeywordsTextEdit = (TextView) this.findViewById(R.id.keywords_editText);
        mKeywordsTextEdit.setTypeface(Utils.getFontRobotoRegular(this));

        mAuthorsTextEdit = (TextView) this.findViewById(R.id.author_editText);
        mAuthorsTextEdit.setTypeface(Utils.getFontRobotoRegular(this));

        mTitleTextEdit = (TextView) this.findViewById(R.id.title_editText);
        mTitleTextEdit.setTypeface(Utils.getFontRobotoRegular(this));

        mSearchType = (Spinner) this.findViewById(R.id.search_type_spinner);
        mSearchType.getSelectedItem().toString();
        ///////BUTTON /////

        mSearchButton = (Button) findViewById(R.id.button_search_drawer);

        if(getResources().getBoolean(R.bool.style_by_theme)) {
            mSearchButton.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
        } else {
            mSearchButton.setBackgroundColor(Utils.getColorForJournal(this, "article_card_toc_background_color", R.color.article_card_toc_background_color));
        }
        mSearchButton.setTypeface(Utils.getFontRobotoRegular(this));
        mSearchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchAction();

            }
        });

    }

    public void searchAction()
    {
        // All four inputs are read as strings, but only keywords, authors and title are checked by
        // isValidSearch; the search type is passed along as is.
        String keyWords =  mKeywordsTextEdit.getText().toString();
        String searchType = mSearchType.getSelectedItem().toString();
        String authors = mAuthorsTextEdit.getText().toString();
        String searchTitle = mTitleTextEdit.getText().toString();

        SearchController searchController = new SearchController(this);
        if(searchController.isValidSearch(keyWords, authors, searchTitle) == true)
        {
            Intent intent = new Intent(this, SearchActivity.class);
            // These extra keys are the contract with SearchActivity; renaming one here breaks the
            // search screen unless the reader changes too.
            intent.putExtra("Intent Keywords Key", keyWords);
            intent.putExtra("Intent Authors Key", authors);
            intent.putExtra("Intent Title Key", searchTitle);
            intent.putExtra("Intent Search Type Key", searchType);

            startActivityForResult(intent, 9908);
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), "Search view - User searches for an article", null);
        } else
            CustomDialogFragment.newInstance(this, R.string.search_error_title, R.string.search_error_message, 550, false, false).show(getFragmentManager(), DIALOG);
    }

    /**
     * A non-static inner class, so it can call the activity's showAd and read its context; it only
     * receives broadcasts between onResume and onPause.
     */
    public class ConfigurationChangesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean needsToShowInterstitial = false;
            // The ad state is refreshed on every broadcast, so a change to the ads setting takes
            // effect without leaving the screen.
            HybridJournalsSelectionActivity.this.showAd();

            AppPreferences appPreferences = new AppPreferences(HybridJournalsSelectionActivity.this.mContext);
            // getBooleanExtra defaults to false, so a broadcast without the extra never triggers
            // the interstitial; it is also skipped while the first-run flag is set.
            if (!appPreferences.isFlagFirstRun() && intent.getBooleanExtra("needsToShowSplashInterstitial", false)) {
                needsToShowInterstitial = true;
            }
            if (needsToShowInterstitial) {
                // Even when requested, the splash interstitial appears only if the ads manager has
                // it enabled.
                if (AppConfiguration.adsManager.isEnableSplashInterstitial()) {
                    AppConfiguration.adsManager.getInstance().showSplashInterstitial(HybridJournalsSelectionActivity.this.mContext);
                }
            }

        }
    }

    /**
     * Gets the view lateral margin that should be apply to each delivered view.
     *
     * @return The view lateral.
     */
    public int getViewMargin() {
        // getDimension returns pixels as a float, and the cast drops the fraction, so 16.5 becomes
        // 16.
        int margin;
        // mIsPortrait is set in onCreate and refreshed in onResume and onConfigurationChanged.
        if (mIsPortrait) {
            margin = (int) getResources().getDimension(R.dimen.hybrid_journals_portrait_margin);
        } else {
            margin = (int) getResources().getDimension(R.dimen.hybrid_journals_landscape_margin);
        }
        return margin;
    }

    @Override
    public void showAd() {
        // Overrides the base behavior so the banner is hidden outright whenever ads are disabled
        // in the configuration.
        if (AppConfiguration.adsManager.isEnableAds()) {
            super.showAd();
        } else {
            super.hideAd();
        }
    }

    /**
     * Sets the background image for the selection journals activity. If the image doesn't exist
     * then set a background color.
     */
    private void setBackground() {
        View view = findViewById(R.id.hybrid_journal_selection_background_image);
        // getIdentifier returns 0 when no drawable has that name; if only the portrait image
        // exists, the plain color is used in both orientations.
        int backgroundIDPortrait = getResources().getIdentifier(HYBRID_BACKGROUND_IMAGE_PORTRAIT, "drawable", getPackageName());
        int backgroundIDLandscape = getResources().getIdentifier(HYBRID_BACKGROUND_IMAGE_LANDSCAPE, "drawable", getPackageName());

        if (backgroundIDPortrait != 0 && backgroundIDLandscape != 0) {
            if (mIsPortrait) {
                view.setBackgroundResource(backgroundIDPortrait);
            } else {
                view.setBackgroundResource(backgroundIDLandscape);
            }
        } else {
            view.setBackgroundColor(ContextCompat.getColor(this, R.color.hybrid_journal_selection_background_color));
        }

    }

    /**
     * Set activity style
     */
    private void setActivityStyle() {
        // Four themes are possible; in multi-journal mode the choice depends on a case-insensitive
        // match of the stored current journal id against a fixed id, and outside it only the
        // style_by_theme flag decides.
        if (mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
            AppPreferences msp = new AppPreferences(mContext);
            if (getResources().getBoolean(R.bool.style_by_theme)) {
                if (msp.getCurrentJID().equalsIgnoreCase("gsaapgbull")) {
                    mContext.setTheme(R.style.journal1Theme);
                } else {
                    mContext.setTheme(R.style.journal2Theme);
                }
            } else {
                if (msp.getCurrentJID().equalsIgnoreCase("bloodoa")) {
                    mContext.setTheme(R.style.BloodAdvanceTheme);
                } else {
                    mContext.setTheme(R.style.AppTheme);
                }
            }
        } else if (getResources().getBoolean(R.bool.style_by_theme)) {
            mContext.setTheme(R.style.journalTheme);
        } else {
            mContext.setTheme(R.style.AppTheme);
        }
    }
}
