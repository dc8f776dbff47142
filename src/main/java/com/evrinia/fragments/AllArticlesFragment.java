/*
 * Shows article cards in a staggered grid, fed by cursor loaders that are told apart by integer
 * ids. The articles-type argument decides which loaders start. onCreateView builds the grid and
 * adapter, then setUpContentLoaders starts the loaders, and onLoadFinished routes each cursor into
 * the adapter by loader id. The issues result records the current issue id and then starts the
 * categories loader, which createAllArticlesLoaders builds from that id. A local broadcast sent
 * when the journal selection changes clears the issue cursors and restarts the loaders for the new
 * journal, while the open-issues type reads its cursor directly rather than through a loader.
 */
package com.evrinia.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.adapters.recyclerAdapters.AllArticlesRecyclerAdapter;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.ProgressIndicatorController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.fragmentInterfaces.FragmentTabInterface;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

/**
 * Acts as the callback for every loader it starts through resetLoader, and as a tab whose current
 * state the host sets through setAsCurrentFragment.
 */
public class AllArticlesFragment extends ProgressIndicatorFragment implements LoaderManager.LoaderCallbacks<Cursor>, FragmentTabInterface {
    /**
     * ARTICLES_TYPE is the bundle key and the next three strings are its values. Each value is
     * tested with equals, so any other string takes the general all-articles branch in
     * setUpContentLoaders and onCreateLoader.
     */
    public static final String ARTICLES_TYPE = "articles type";
    public static final String ALL_ARTICLES = "All Articles";
    public static final String ALL_ARTICLES_OPEN_ISSUES = "All Articles open issues";
    public static final String FIRST_EDITION_ARTICLES = "first edition articles";
    //Constant marker for Dialog Fragment
    private static final String DIALOG = "Dialog";
    /**
     * Passed as the third argument of the all-articles list query; the issues and open-issues
     * queries pass null there instead.
     */
    private static final String ANUAL_MEETINGS_PARAM = "0";
    //Scroll directions
    private static final int UP = 0;
    private static final int DOWN = 1;
    //If the current issue was not yet available
    private static final int CURRENT_ISSUE_NOT_CREATED = 1;
    /**
     * An issue id passed to the first-edition query, not a loader id; FIRST_EDITION_ARTICLES_ID
     * below is the loader that runs it.
     */
    private static final int FIRST_EDITION_ID = 0;
    private static final int FIRST_EDITION_ARTICLES_ID = 96;
    /**
     * Loader id of the main article list; scrollToPosition also uses it as adapter position 0, the
     * top of the grid.
     */
    private static final int ARTICLES_ID = 0;
    /**
     * Only needs to differ from the other loader ids, because createAllArticlesLoaders and
     * onLoadFinished treat any unmatched id as the categories loader.
     */
    private static final int CATEGORIES_ID = 9999;
    private static final int ISSUES_ID = 13;
    private static final int OPEN_ISSUES_ID = 14;
    /**
     * Set once the categories loader has been started, so that later issue reloads do not restart
     * it; the journal receiver clears it.
     */
    private boolean mIsCategoriesLoaderStarted = false;

    private AllArticlesRecyclerAdapter mAdapter;
    private String mArticlesType;
    private RecyclerView mRecyclerView;
    private RelativeLayout mRecyclerContainer;
    /**
     * Id of the issue whose categories are loaded; it starts as CURRENT_ISSUE_NOT_CREATED on each
     * onCreate.
     */
    private int mCurrentIssueId;
    /**
     * Column count of the grid: 1 or 2, set in onCreateView and recomputed for phones in
     * onConfigurationChanged.
     */
    private int mCardsColumns;
    private static final int TABLET_COLUMNS = 2;
    private static final int PHONE_LANDSCAPE_COLUMNS = 2;
    private static final int PHONE_PORTRAIT_COLUMNS = 1;
    private BroadcastReceiver journalsChangedReceiver;
    private boolean isPortrait;
    /**
     * Read by the global layout listener, so the toolbar is only made transparent while the host
     * has marked this tab current.
     */
    private boolean mCurrentFragment;

    public AllArticlesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create instances of a fragment. Uses the given articles type.
     *
     * @param articlesType if for Current Issue section or regular Screen
     * @return AllArticlesFragment instance.
     */
    public static AllArticlesFragment newInstance(String articlesType) {
        // The type is kept in the arguments bundle, so it survives when the framework re-creates
        // the fragment through the empty constructor.
        AllArticlesFragment fragment = new AllArticlesFragment();
        Bundle args = new Bundle();
        args.putString(ARTICLES_TYPE, articlesType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // newInstance always sets this; the code below calls mArticlesType.equals, so it
            // expects the type to be present.
            mArticlesType = getArguments().getString(ARTICLES_TYPE);
        }
        mCurrentIssueId = CURRENT_ISSUE_NOT_CREATED;
        // Orientation is cached here so that setLayoutMargins, which runs from onCreateView, has a
        // value before onResume refreshes it.
        this.isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        //Register a local Broadcaster for when journals are selected by user
        LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(getActivity());
        // Registered in onCreate and unregistered in onDestroy, so the receiver outlives view
        // re-creation and can arrive while mRecyclerView or mAdapter still belongs to an older
        // view.
        journalsChangedReceiver = new JournalsChangesReceiver();
        broadcasterInstance.registerReceiver(journalsChangedReceiver, new IntentFilter(Utils.getIntentString(getActivity(), "Journals selection changed")));
    }

    @Override
    public void onDestroy() {
        // An IllegalArgumentException from unregistering is logged instead of thrown, so
        // super.onDestroy still runs.
        try{
            LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(getActivity());
            broadcasterInstance.unregisterReceiver(journalsChangedReceiver);
        }catch(IllegalArgumentException e){
            MCALogger.logException(e);
        }
        super.onDestroy();
    }

    /**
     *Initialize cards Recycler View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_all_articles, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.all_articles_recycler_view);
        mRecyclerContainer = (RelativeLayout)rootView.findViewById(R.id.articles_recycler_container);
        setLayoutMargins();

        // Tablets always use 2 columns; phones use 1 in portrait and 2 in landscape. For example,
        // a phone in portrait skips the tablet branch and takes PHONE_PORTRAIT_COLUMNS, which is
        // 1.
        mCardsColumns = Utils.isTablet(getActivity()) ? TABLET_COLUMNS : Utils.isPortrait(getActivity()) ? PHONE_PORTRAIT_COLUMNS : PHONE_LANDSCAPE_COLUMNS;
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(mCardsColumns,StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.scrollToPosition(ARTICLES_ID);
        ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
        //Show the background image behind a transparent toolbar while this fragment is current
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mCurrentFragment && !isDetached() && getActivity() != null && !getActivity().isFinishing()) {
                    HomeActivity.mBackgroundImage.setVisibility(View.VISIBLE);
                    HomeActivity.mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
                }
            }
        });
        AppPreferences msp = new AppPreferences(getActivity());

        //Delegate controlling of hide/ show to ProgressIndicatorFragment
        mProgressIndicatorController = new ProgressIndicatorController(HomeActivity.snackBar, ARTICLES_ID);
        //Set up loaders
        setUpContentLoaders();
        setAnimationCardColumns();

        //Cursor for all these Recyclers not yet created, start with null
        mAdapter = new AllArticlesRecyclerAdapter(getActivity(), this, null, mArticlesType, msp.getCurrentJournal(), mArticlesType.equals(ALL_ARTICLES_OPEN_ISSUES));
        mRecyclerView.setAdapter(mAdapter);
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecyclerView.getLayoutManager();
        int[] pos = new int[mCardsColumns];
        int visibleItemPosition = layoutManager.findLastCompletelyVisibleItemPositions(pos)[mCardsColumns-1];

        // showAd casts the host to HomeActivity, so this fragment only works inside that activity.
        showAd();

        return rootView;
    }

    private void setAnimationCardColumns(){
        if (Utils.isCurrentIssueTabEnabled(getActivity()) && mArticlesType.equals(ALL_ARTICLES)) {
        }
    }

    @Override
    public void scrollToInitialState(){
    }

    @Override
    public void scrollContentToInitialPosition(){
    }

    @Override
    public void setAsCurrentFragment(boolean set){
        mCurrentFragment = set;
    }

    /**
     * Set up AsyncTask Loaders
     */
    private void setUpContentLoaders() {
        // Only the general type may also start the issues loader. The categories loader is not
        // started here, but later from setUpCurrentIssueCursor, once an issue id is known.
        if (mArticlesType.equals(FIRST_EDITION_ARTICLES)) {
            startFirstEditionArticlesLoader();
        } else if (mArticlesType.equals(ALL_ARTICLES_OPEN_ISSUES)) {
            // resetLoader skips OPEN_ISSUES_ID, so no loader starts for this type; its data comes
            // from loadOpenIssueArticle in onResume.
            startOpenIssuesLoader();
        } else {
            if (Utils.isCurrentIssueTabEnabled(getActivity())) {
                startCurrentIssueLoader();
            }
            startAllArticlesLoader();
        }

    }

    private void startFirstEditionArticlesLoader() {
        resetLoader(FIRST_EDITION_ARTICLES_ID);
    }

    private void startAllArticlesLoader() {
        resetLoader(ARTICLES_ID);
    }

    private void startCurrentIssueLoader(){
        resetLoader(ISSUES_ID);
    }

    private void startOpenIssuesLoader(){
        resetLoader(OPEN_ISSUES_ID);
    }

    //Set either landscape or portrait margins
    @Override
    public void onResume() {
        super.onResume();
        // Orientation may have changed while paused, so it is read again before the margins are
        // applied.
        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setLayoutMargins();
        // The open-issues cursor is re-queried on every resume, because no loader keeps it
        // current.
        loadOpenIssueArticle();
    }

    private void loadOpenIssueArticle() {
        if(mArticlesType.equals(ALL_ARTICLES_OPEN_ISSUES)) {
            ArticleController artController = new ArticleController(getActivity());
            AppPreferences msp = new AppPreferences(getActivity());
            int journalID = msp.getCurrentJournal();
            // Queries directly instead of through a loader, with the same arguments as the
            // OPEN_ISSUES_ID branch of createAllArticlesLoaders, then swaps the result into the
            // adapter.
            Cursor data = artController.createCursorArticlesList(1, journalID, null, true);
            setUpAllArticlesCursor(data);
        }
    }

    //Set either landscape or portrait margins
    @Override
    public void onPause() {
        super.onPause();
        this.isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setLayoutMargins();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setLayoutMargins();
        //Refresh all items for the new layout
        mAdapter.notifyDataSetChanged();
        // Only phones change column count on rotation, because tablets keep 2 in both
        // orientations. The layout manager is replaced because its span count is fixed when it is
        // constructed here; for example, a phone turning to landscape goes from 1 to 2 columns and
        // is scrolled back to the top.
        if (!Utils.isTablet(getActivity())) {
            mCardsColumns = Utils.isPortrait(getActivity()) ? PHONE_PORTRAIT_COLUMNS : PHONE_LANDSCAPE_COLUMNS;
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(mCardsColumns, StaggeredGridLayoutManager.VERTICAL));
            mRecyclerView.scrollToPosition(ARTICLES_ID);
            setAnimationCardColumns();
        }

        if (this.mCurrentFragment) {
        }
        showAd();
    }

    /**
     * Uses the cached isPortrait field, so callers refresh it first. Only the left and right
     * margins are set; top and bottom stay 0.
     */
    public void setLayoutMargins(){
        if(isPortrait){
            int portraitMargin = (int) getResources().getDimension(R.dimen.all_articles_portrait_margin);
            Utils.setMargins(mRecyclerContainer, portraitMargin, 0, portraitMargin, 0);
        }else {
            int landscapeMargin = (int) getResources().getDimension(R.dimen.all_articles_landscape_margin);
            Utils.setMargins(mRecyclerContainer, landscapeMargin, 0, landscapeMargin, 0);
        }
    }

    ///////////////////////////
    //////Gestures logic///////
    ///////////////////////////

    /**
     * Mark Article as bookmarked
     * @param isBookmarked If is currently bookmarked
     * @param articleIdViewed article id to update
     * @return true if successfully flipped the article's bookmark value
     */
    public boolean markAsBookmarked(boolean isBookmarked, int articleIdViewed) {
        Context context = getActivity();
        BookmarkController bookmarkController = new BookmarkController(context);
        boolean changed = false;
        Analytics mAnalytics = Analytics.getAnalytics(context);
        mAnalytics.startFlurry(context);

        // The limit blocks only when isBookmarked is true and the stored count equals
        // BookmarkLimit exactly. With a limit of 50 and 50 stored bookmarks, the dialog shows and
        // false is returned; with 49, the bookmark is written and true is returned.
        Resources resources = getResources();
        //Bookmark limit reached
        if (isBookmarked && resources.getInteger(R.integer.BookmarkLimit) == bookmarkController.countBookmarks()) {
            // The dialog is skipped on a finishing activity, but the limit event is still logged.
            if(!((Activity) context).isFinishing()){
                CustomDialogFragment cdf =  CustomDialogFragment.newInstance(context, R.string.bookmark_limit_title, R.string.bookmark_limit_message, 550, false, false);
                cdf.show(getActivity().getFragmentManager(), DIALOG);
            }
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(context), "Bookmarks View- Hit max of Bookmarks", null);
        }else{
            // The id is passed as a String. When isBookmarked is false this path always runs, with
            // no limit check.
            bookmarkController.markAsBookmarked(String.valueOf(articleIdViewed), isBookmarked, true);

            changed = true;
            String msg = "Bookmark - Article bookmarked";
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(context), msg, null);
        }
        return changed;
    }

    /**
     * Show Share Article dialog for user selection
     * @param articleIdViewed
     * Article Id from card
     */
    public void showShareDialog(int articleIdViewed) {
        // Checks connectivity before sharing; offline, a no-internet dialog shows on the
        // activity's fragment manager instead.
        boolean isSmartphone = !Utils.isTablet(getActivity());
        Context context = getActivity();
        //Check for Internet
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean online = Utils.isOnline(connectivityManager);
        if(online) {
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(articleIdViewed, "share", isSmartphone, true, false, null, null, AllArticlesFragment.ALL_ARTICLES, false);
            shareDialog.show(getFragmentManager(), DIALOG);
        }else{
            CustomDialogFragment noInternetDialog = CustomDialogFragment.noInternetAccess(context);
            noInternetDialog.show(getActivity().getFragmentManager(), DIALOG);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    ///////////////////////////////////
    /////CursorLoaders callbacks//////
    //////////////////////////////////
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The open-issues and general types share createAllArticlesLoaders. The result is null
        // when no branch matches the id, and the 500 ms throttle limits how often data changes are
        // delivered again.
        CursorLoader loader = null;
        if (mArticlesType.equals(FIRST_EDITION_ARTICLES)) {
            loader = createFirstEditionArticlesLoaders(id, loader);
        } else if (mArticlesType.equals(ALL_ARTICLES_OPEN_ISSUES)) {
            loader = createAllArticlesLoaders(id, loader);
        } else {
            loader = createAllArticlesLoaders(id, loader);
        }
        if (loader != null) {
            loader.setUpdateThrottle(500);
        }
        return loader;
    }

    private CursorLoader createAllArticlesLoaders(int id, CursorLoader loader) {
        ArticleController artController = new ArticleController(getActivity());
        AppPreferences msp = new AppPreferences(getActivity());
        int journalID = msp.getCurrentJournal();
        // Ids are tested in order. The final branch catches any other id, in practice
        // CATEGORIES_ID, but only once an issue id is known and the current issue tab is enabled;
        // otherwise loader stays null.
        if (id == ARTICLES_ID) {
            // Returns a new CursorLoader
            loader = artController.createCursorLoaderArticlesList(1, journalID, ANUAL_MEETINGS_PARAM, false);
        } else if(id == OPEN_ISSUES_ID){
            loader = artController.createCursorLoaderArticlesList(1, journalID, null, true);
        } else if ((id == ISSUES_ID && Utils.isCurrentIssueTabEnabled(getActivity()))) {
            loader = artController.createCursorLoaderArticlesList(2, journalID, null, false);
        } else if (mCurrentIssueId != CURRENT_ISSUE_NOT_CREATED && Utils.isCurrentIssueTabEnabled(getActivity())) {
            loader = artController.createCursorLoaderTocCategoriesList(mCurrentIssueId, journalID, null);
        }
        return loader;
    }

    private CursorLoader createFirstEditionArticlesLoaders(int id, CursorLoader loader) {
        ArticleController artController = new ArticleController(getActivity());
        AppPreferences msp = new AppPreferences(getActivity());
        int journalID = msp.getCurrentJournal();
        // Only FIRST_EDITION_ARTICLES_ID builds a loader for this type; any other id returns null.
        if (id == FIRST_EDITION_ARTICLES_ID) {
            // Returns a new CursorLoader
            loader = artController.createCursorLoaderSpecificIssueArticles(journalID, FIRST_EDITION_ID);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // For the first-edition type, results from any other id are ignored. Otherwise, article
        // ids go to the main cursor, the issues id to setUpCurrentIssueCursor, and any remaining
        // id is taken as the categories result.
        if (mArticlesType.equals(FIRST_EDITION_ARTICLES)) {
                if(loader.getId() == FIRST_EDITION_ARTICLES_ID) {
                    setUpAllArticlesCursor(data);
                }
        } else {
            if (loader.getId() == ARTICLES_ID || loader.getId() == OPEN_ISSUES_ID) {
                setUpAllArticlesCursor(data);
            } else if ((loader.getId() == ISSUES_ID && Utils.isCurrentIssueTabEnabled(getActivity()))) {
                setUpCurrentIssueCursor(data); //Gets the id of the current issue to start its categories query, and adapter sets the cursor data
            } else if (Utils.isCurrentIssueTabEnabled(getActivity())) {
                mAdapter.setmCurrentIssueCategoriesCursor(data);
            }
        }
    }

    /**
     * Swaps into the existing adapter. With no adapter yet, it builds one from the current journal
     * and attaches it to the grid.
     */
    private void setUpAllArticlesCursor(Cursor data) {
        if (mAdapter != null) {
            mAdapter.swapCursor(data);
        } else {
            AppPreferences msp = new AppPreferences(getActivity());
            mAdapter = new AllArticlesRecyclerAdapter(getActivity(), this, data, mArticlesType, msp.getCurrentJournal(), mArticlesType.equals(ALL_ARTICLES_OPEN_ISSUES));
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.swapCursor(data);
        }
    }

    private void setUpCurrentIssueCursor(Cursor data) {
        //Sometimes prematurely loaded loaders fire off to onLoadFinished but the adapter is not created yet
        if (mAdapter != null) {
            // An empty cursor leaves mCurrentIssueId and the adapter's issue cursor unchanged.
            if (data.getCount() > 0) {
                //Read the first issue
                data.moveToFirst();
                mCurrentIssueId = data.getInt(data.getColumnIndexOrThrow("_id"));
                //If the first one has id 0, read second one
                if (mCurrentIssueId == 0 && data.getCount()>1) {
                    data.moveToNext();
                    mCurrentIssueId = data.getInt(data.getColumnIndexOrThrow("_id"));
                }
                mAdapter.setmCurrentIssueCursor(data);
            }
            // The flag stops every later issues reload from restarting categories; journal changes
            // clear it in the receiver so the new issue id restarts them.
            if (!mIsCategoriesLoaderStarted) {
                //Start the other cursorLoader with the id of the current issue
                startCurrentIssueCategoriesLoader();
                mIsCategoriesLoaderStarted = true;
            }
        }
    }

    private void startCurrentIssueCategoriesLoader() {
        resetLoader(CATEGORIES_ID);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears only the main article cursor, whichever loader was reset.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    //////////////////////////////////////////
    /////Private listeners and centralized functions/////
    /////////////////////////////////////////

    private void showAd(){
        HomeActivity homeActivity = ((HomeActivity)getActivity());
        homeActivity.showAd();
    }

    /**
     * Executes the AsyncTaskLoader to reflect a change in the database
     * @param loaderId loader id to reset
     */
    public void resetLoader(int loaderId) {
        // An existing loader is restarted so it drops its old data and queries again, for example
        // after a journal change; otherwise it is created. OPEN_ISSUES_ID is silently ignored.
        if (OPEN_ISSUES_ID != loaderId) {
            Loader loader = getLoaderManager().getLoader(loaderId);
            if (loader != null) {
                getLoaderManager().restartLoader(loaderId, null, this);
            } else {
                getLoaderManager().initLoader(loaderId, null, this);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, hence the null check.
        if(isVisibleToUser && mRecyclerView != null) {
            mRecyclerView.scrollToPosition(ARTICLES_ID);
        }
    }

    /**
     *Only called when a Journal selection has changed to keep up-to-date
     */
    public void updateScrollToIntialPosition(){
        loadOpenIssueArticle();
        if(mRecyclerView != null) {
            mRecyclerView.scrollToPosition(ARTICLES_ID);
        }
        // The Handler posts to the calling thread's looper. The 300 ms delay lets the grid lay out
        // the new data before checking whether it can scroll, and toolbar scrolling is turned off
        // when the content cannot scroll.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If mRecyclerView is null when the runnable runs, the exception is caught and the
                // toolbar state is left as it was.
                try {
                    if (!mRecyclerView.canScrollVertically(DOWN) &&
                            !mRecyclerView.canScrollVertically(UP)) {
                        HomeActivity.turnOffToolbarScrolling();
                    } else {
                        HomeActivity.turnOnToolbarScrolling();
                    }
                } catch (NullPointerException npe) {
                }
            }
        }, 300);
    }

    ///////////////////////////
    /////Private receivers////
    //////////////////////////

    public class JournalsChangesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Remove the old journal data that's being replaced
            if (AllArticlesFragment.this.mAdapter != null) {
                // The old journal's issue and categories cursors are cleared first, so they are
                // not shown while the new ones load.
                AllArticlesFragment.this.mAdapter.setmCurrentIssueCursor(null);
                AllArticlesFragment.this.mAdapter.setmCurrentIssueCategoriesCursor(null);
            }
            updateScrollToIntialPosition();
            resetLoader(ARTICLES_ID);
            resetLoader(FIRST_EDITION_ARTICLES_ID);
            //Only fire off loaders if current issue is enabled
            if (Utils.isCurrentIssueTabEnabled(getActivity())) {
                updateScrollToIntialPosition();
                // The flag is cleared before restarting the issues loader, so that its result
                // restarts categories with the new journal's issue id.
                mIsCategoriesLoaderStarted = false;
                resetLoader(ISSUES_ID);
            }
        }
    }
}
