/*
 * Shows one category of articles as a staggered grid of cards fed by a cursor loader, in either an
 * issue mode (categories type 1) or a general mode (type 2) chosen from the arguments that
 * newInstance packs into a Bundle. onCreateView inflates the layout for the mode, builds the
 * ArticleController, starts the loader, then sets up the grid and the adapter. onLoadFinished and
 * onLoaderReset swap cursors into that adapter. Several fields are static and so shared by every
 * instance, including the layout manager, the current-fragment flag and the last visible position.
 * Bookmark, share, ad and toolbar-scrolling helpers act on HomeActivity and its static views.
 */
package com.evrinia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.adapters.recyclerAdapters.ArticleRecyclerAdapter;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.ProgressIndicatorController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.fragmentInterfaces.FragmentTabInterface;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

/**
 * Represent an article list fragment.
 */
public class ArticleListFragment
        extends ProgressIndicatorFragment
        implements LoaderManager.LoaderCallbacks<Cursor>,
        FragmentTabInterface{

    /**
     * Argument keys under which newInstance stores values and onCreateView and setUpLoaderManager
     * read them back; both sides must use the same strings.
     */
    private static final String CATEGORY_ID = "id";
    private static final String CATEGORIES_TYPE = "categories type";
    private static final String SELECTED_CATEGORY ="selected category";
    private boolean scrollableRecyclerView = false;
    private static final String ARTICLE_LIST = "Article List";

    /**
     * Grid column counts: tablets get 2, phones get 1 in portrait and 2 in landscape.
     */
    private static final int TABLET_COLUMNS = 2;
    private static final int PHONE_PORTRAIT_COLUMNS = 1;
    private static final int PHONE_LANDSCAPE_COLUMNS = 2;

    private ArticleRecyclerAdapter mArticleRecyclerAdapter;
    private int mCardsColumns;
    private RecyclerView mRecyclerView;
    private RelativeLayout mRecyclerContainer;
    private boolean mIsPortrait;
    /**
     * Static, so the last instance to run onCreateView overwrites it for all instances;
     * getLastVisibleItemPosition reads its spans from whichever manager is stored here.
     */
    private static StaggeredGridLayoutManager layoutManager;
    private static int [] lastScrollPositions;
    private int count;
    private boolean mContentsTab;
    private static final String CONTENTS_TAB = "contents tab";
    private static final String ISSUE_ID = "issue id";
    private int mIssueId;
    private static final String JOURNAL_CURRENT = "journal current";
    private static final String ACTIVITY_MODE = "activity mode";
    /**
     * Multiplied by the activity mode and subtracted in createIssueArticleLoader, so issue loader
     * ids for different modes fall in separate ranges.
     */
    public static final int LOADER_OFFSET = 10000;

    private int mJournalIdCurrent;
    private int mCategoryId;
    private int mCategoriesType;
    private int mActivityMode;//Used to track the activity mode (if this is articleList or articles scrolable
    private transient ArticleController mArticleController;
    private static final String DIALOG = "Dialog";

    /**
     * Static flag set by setAsCurrentFragment; every instance reads the same value, and it gates
     * the work in onResume, onConfigurationChanged, the layout listener and updateScrollBehavior.
     */
    private static  boolean  mCurrentFragment;
    private static final int UP = -1;
    private static final int DOWN = 1;
    /**
     * Highest last-visible adapter position across all spans, written by
     * getLastVisibleItemPosition.
     */
    private static int lastVisibleItemPosition;

    public ArticleListFragment(){}

    /**
     * SELECTED_CATEGORY is not stored here, so onCreateView reads it as 0 and shows the ad only
     * when the category id is also 0.
     */
    public static ArticleListFragment newInstance(int mCategoryId, int categoriesType, boolean contentsTab, int issueId, int journalCurrent, int activityMode){
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, mCategoryId);
        bundle.putInt(CATEGORIES_TYPE, categoriesType);
        bundle.putBoolean(CONTENTS_TAB, contentsTab);
        bundle.putInt(ISSUE_ID, issueId);
        bundle.putInt(JOURNAL_CURRENT, journalCurrent);
        bundle.putInt(ACTIVITY_MODE, activityMode);

        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Stores no issue id, activity mode or contents-tab flag; these read back as 0 and false. The
     * ad is shown when selectedTabCategory equals the category id.
     */
    public static ArticleListFragment newInstance(int mCategoryId, int categoriesType, int selectedTabCategory, int journalId){
        Bundle bundle = new Bundle();
        bundle.putInt(CATEGORY_ID, mCategoryId);
        bundle.putInt(CATEGORIES_TYPE, categoriesType);
        bundle.putInt(SELECTED_CATEGORY,selectedTabCategory);
        bundle.putInt(JOURNAL_CURRENT, journalId);

        ArticleListFragment fragment = new ArticleListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Must be set before either layout helper runs, because both call setLayoutMargins, which
        // reads this flag.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mCategoriesType = getArguments().getInt(CATEGORIES_TYPE);
        /* This will check the type of categories for the inflated view*/
        if(isIssueCategoriesType()){
            rootView = setIssuesArticlesLayout(inflater, container);
        }else{//general article list type view
            rootView =setGeneralArticlesLayout(inflater, container);
        }

        setLayoutMargins(mRecyclerContainer);

        //This will extract the values passed as arguments
        Bundle args = getArguments();
        mContentsTab = args.getBoolean(CONTENTS_TAB, false);
        final int categoryId = args.getInt(CATEGORY_ID);
        final int selectedTabCategory = args.getInt(SELECTED_CATEGORY);

        if(mContentsTab){
            MCALogger.logWithTag("Contents", "This is a Contents Tab");
        }

        // Created before setUpLoaderManager because initLoader can call onCreateLoader at once,
        // and onCreateLoader uses this controller.
        mArticleController = new ArticleController(getActivity());

        /*Loader Manger*/

        setUpLoaderManager();

        // Example: a phone in landscape gets PHONE_LANDSCAPE_COLUMNS, so 2 columns; the same phone
        // in portrait gets 1; a tablet gets 2 in either orientation.
        mCardsColumns = Utils.isTablet(getActivity()) ? TABLET_COLUMNS : Utils.isPortrait(getActivity()) ? PHONE_PORTRAIT_COLUMNS : PHONE_LANDSCAPE_COLUMNS;
        layoutManager = new StaggeredGridLayoutManager(mCardsColumns, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // mIssueId and mJournalIdCurrent are filled by setUpLoaderManager above, so this step must
        // stay after that call; issue mode passes the issue id, general mode the journal id.
        if(isIssueCategoriesType()){
            mArticleRecyclerAdapter = new ArticleRecyclerAdapter(getActivity(),this, null, mIssueId);
        }else{// for general articles
            mArticleRecyclerAdapter = new ArticleRecyclerAdapter(getActivity(), this, mJournalIdCurrent, null);
        }
        mRecyclerView.setAdapter(mArticleRecyclerAdapter);
        mRecyclerView.scrollToPosition(0);
        mProgressIndicatorController = new ProgressIndicatorController(HomeActivity.snackBar, 0);

        // Only the instance whose category matches the selected tab asks the activity to show an
        // ad.
        if(selectedTabCategory == categoryId){
            showAd();
        }
        ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
        // Runs on every layout pass of the tree; it acts only while the static current flag is set
        // and the fragment is attached to an activity that is not finishing, and then hides the
        // background image and recolours the toolbar for issue mode.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(mCurrentFragment && !isDetached() && getActivity()!= null && !getActivity().isFinishing()) {
                    if (isIssueCategoriesType()) {
                        HomeActivity.mBackgroundImage.setVisibility(View.GONE);

                        // style_by_theme picks the accent_1 colour for the toolbar; otherwise the
                        // primary colour is used.
                        if (getResources().getBoolean(R.bool.style_by_theme)) {
                            HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1));
                        } else {
                            HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
                        }
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();

        // Same issue-mode styling as the layout listener, applied on each resume.
        if(isIssueCategoriesType()){
            HomeActivity.mBackgroundImage.setVisibility(View.GONE);
            if(getResources().getBoolean(R.bool.style_by_theme)){
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1));
            }else{
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
            }
        }

        // Each resume returns the list to its first item.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }

        if(ArticleListFragment.mCurrentFragment){
            scrollToInitialState();
        }

    }

    /**
     * Returns nothing: after a 1.5 s delay it reads the last visible position of each span from
     * the static layout manager and stores the largest in lastVisibleItemPosition. Example: spans
     * reporting 7 and 9 store 9.
     */
    public void getLastVisibleItemPosition(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StaggeredGridLayoutManager staggeredGridLayoutManager = layoutManager;
                // One slot per span, since findLastVisibleItemPositions fills an array sized to
                // the span count.
                lastScrollPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastScrollPositions);
                lastVisibleItemPosition = findMax(lastScrollPositions);
            }
        }, 1500);

    }

    //When the fragment is forced to show on the screen already created, their UI shows on the first
    // child no matter what the last position scrolled state was.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser  && mRecyclerView != null){
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Rereads type, category and journal from the arguments, then starts the loader for the mode;
     * type 1 also reads issue id and activity mode, type 2 uses neither, and any other type starts
     * no loader.
     */
    private void setUpLoaderManager() {
        Bundle args = getArguments();
        mCategoriesType = args.getInt(CATEGORIES_TYPE);
        mCategoryId = args.getInt(CATEGORY_ID);
        mJournalIdCurrent = args.getInt(JOURNAL_CURRENT);

        /* This logic identifies whether the current fragment Instance if from IssueArticleList or the GeneralArticleList
         * and then initializes the cursor loader using the Loader Id.
         */
        if(mCategoriesType == 1){
            mIssueId     = args.getInt(ISSUE_ID);
            mActivityMode = args.getInt(ACTIVITY_MODE);

            createIssueArticleLoader();

        } else if (mCategoriesType == 2){

            createGeneralArticleLoader();

        }
    }

    /**
     * Loader id is the negated category id minus activityMode times LOADER_OFFSET. Example:
     * category 3 in mode 1 gives -3 - 10000 = -10003. An existing loader with that id is restarted
     * so onCreateLoader runs again with the current fields; otherwise a new one is initialised.
     */
    private void createIssueArticleLoader(){
        Bundle loaderParams = getArguments();
        /*A negative number will be used to identify the IssueArticleLoader Id. The mCategoryId will be used to identify the loaderId*/
        int mLoaderId = (mCategoryId * -1)- (mActivityMode*LOADER_OFFSET);
        //The loader Id should be negative to set it apart from the other Loader
        Loader<Cursor> mLoader =
                getLoaderManager().getLoader(mLoaderId);
        if(mLoader != null){
            getLoaderManager().restartLoader(mLoaderId,loaderParams,this);
        }else{
            getLoaderManager().initLoader(mLoaderId, loaderParams, this);
        }

    }


    /**
     * General mode always uses loader id 0 within this fragment's LoaderManager, with the same
     * restart-or-init choice as the issue loader.
     */
    private void createGeneralArticleLoader(){
        Bundle loaderParams = getArguments();
        int mLoaderId = 0;
        Loader<Cursor> mLoader =
                getLoaderManager().getLoader(mLoaderId);
        if(mLoader != null){
            getLoaderManager().restartLoader(mLoaderId,loaderParams,this);
        }else{
            getLoaderManager().initLoader(mLoaderId, loaderParams, this);
        }

    }


    /**
     * Binds mRecyclerView and mRecyclerContainer from the issue layout; onCreateView uses both
     * right after this returns.
     */
    private View setIssuesArticlesLayout(LayoutInflater inflater, ViewGroup container){

        View rootView = inflater.inflate(R.layout.fragment_issues_article_list, container,false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.issue_article_list_recycler_view);
        mRecyclerContainer = (RelativeLayout) rootView.findViewById(R.id.issues_article_recycler_container);
        setLayoutMargins(mRecyclerContainer);

        return rootView;
    }

    private View setGeneralArticlesLayout(LayoutInflater inflater, ViewGroup container){

        View rootView = inflater.inflate(R.layout.fragment_general_article_list, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.article_list_recycler_view);
        mRecyclerContainer =(RelativeLayout) rootView.findViewById(R.id.articles_general_recycler_container);
        setLayoutMargins(mRecyclerContainer);

        return rootView;
    }

    /**
     * Only phones rebuild the grid, switching between 1 and 2 columns; tablets keep their current
     * manager. The new manager is not written to the static layoutManager field.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setLayoutMargins(mRecyclerContainer);
        if(!Utils.isTablet(getActivity())) {
            mCardsColumns = Utils.isPortrait(getActivity()) ? PHONE_PORTRAIT_COLUMNS : PHONE_LANDSCAPE_COLUMNS;
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(mCardsColumns, StaggeredGridLayoutManager.VERTICAL));
            mRecyclerView.scrollToPosition(0);
        }
        if(ArticleListFragment.mCurrentFragment){
            scrollToInitialState();
        }

        showAd();//Use this hook to update the Ad when the orientation changes

    }


    /**
     * Applies equal left and right margins from dimension resources and zero top and bottom,
     * choosing the size from mIsPortrait, so that flag must be current before calling.
     */
    public void setLayoutMargins(View view) {
        if(mIsPortrait) {
            int portraitMargin = (int) getResources().getDimension(R.dimen.article_issues_portait_margin);
            Utils.setMargins(view, portraitMargin, 0, portraitMargin, 0);
        }else{
            int landscapeMargin = (int) getResources().getDimension(R.dimen.article_issues_landscape_margin);
            Utils.setMargins(view, landscapeMargin, 0, landscapeMargin, 0);
        }
    }
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null when no args are given; both create methods pass the fragment arguments, so
        // a loader is built in normal use.
        CursorLoader loader = null;
        if(args != null) {
            if(isIssueCategoriesType()){
                // pageTOC selects the sequence loader keyed by the issue id; otherwise articles
                // are filtered by issue, journal and category.
                if(getResources().getBoolean(R.bool.pageTOC)) {
                    loader = mArticleController.createCursorLoaderArticlesSequence(
                            2,
                            null,
                            false,
                            "",
                            mIssueId,
                            false);
                }else{
                    loader = mArticleController.createCursorLoaderArticles(
                            mIssueId,
                            mJournalIdCurrent,
                            mCategoryId,
                            null,
                            true);

                }
            }else{
                loader = mArticleController.createCursorLoaderArticles(
                        -1,
                        0,
                        mCategoryId,
                        null,
                        true);

            }
        }

        if(loader != null){
            // Limits reloads after content changes to at most one every 500 ms.
            loader.setUpdateThrottle(500);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mArticleRecyclerAdapter != null) {
            // onLoaderReset below hands the adapter null in place of the cursor.
            mArticleRecyclerAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mArticleRecyclerAdapter != null) {
            mArticleRecyclerAdapter.swapCursor(null);
        }
    }

    /**
     * Returns true only when a bookmark change is written, and starts Flurry on every call. Adding
     * is refused when the count already equals the BookmarkLimit resource: with a limit of 50 and
     * 50 saved, a limit dialog is shown unless the activity is finishing, an analytics event is
     * logged and false is returned. Removing skips the limit check.
     */
    public boolean markAsBookmarked(boolean isBookmarked , int articleIdViewed) {
        final Context context = getActivity();
        BookmarkController bookmarkController = new BookmarkController(context);
        boolean changed = false;
        Resources resources = getResources();
        Analytics mAnalytics = Analytics.getAnalytics(context);
        mAnalytics.startFlurry(context);

        if (isBookmarked && resources.getInteger(R.integer.BookmarkLimit) == bookmarkController.countBookmarks()) {

            if(!((Activity)context).isFinishing()) {
                CustomDialogFragment.newInstance(
                        context,
                        R.string.bookmark_limit_title,
                        R.string.bookmark_limit_message,
                        550,
                        false,
                        false).show(getActivity().getFragmentManager(), DIALOG);
            }
                mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(context), "Bookmarks View- Hit max of Bookmarks", null);


        } else {
            bookmarkController.markAsBookmarked(String.valueOf(articleIdViewed), isBookmarked, true);
            changed = true;


            String msg = "Bookmark - Article bookmarked";

            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(context), msg, null);
        }
        return changed;
    }



    /**
     * Online, the share dialog opens, with the third argument true on phones; offline, the
     * no-internet dialog opens instead.
     */
    public void showShareDialog(int articleIdViewed) {
        Context context = getActivity();

        boolean online = Utils.isOnline((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (online) {
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(articleIdViewed,
                    "share",
                    !Utils.isTablet(getActivity()), true, false, null, null, ARTICLE_LIST, false);
            shareDialog.show(getFragmentManager(), DIALOG);

        } else {
            CustomDialogFragment.noInternetAccess(context).show(getActivity().getFragmentManager(), DIALOG);
        }
    }


    /**
     * Type 1 means issue mode; any other value takes the general branch in layout, adapter and
     * loader choices.
     */
    private boolean isIssueCategoriesType(){
        return mCategoriesType == 1;
    }

    @Override
    public void scrollToInitialState() {
    }

    @Override
    public void scrollContentToInitialPosition() {

    }

    @Override
    public void setAsCurrentFragment(boolean currentFragment) {
        // Writes the static flag, so it changes the value seen by every instance.
        this.mCurrentFragment = currentFragment;
    }

    /**
     * Casts the host to HomeActivity, so this fragment must be hosted by that activity.
     */
    protected void showAd(){
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.showAd();
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array. Example: {4, 12, 7} gives 12.
     */
    public static int findMax(int[] lastPositions){
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if(value > max){
                max = value;
            }
        }
        return max;
    }
    /**
     * After 1.5 s, and only for the current fragment, turns toolbar scrolling off when the list
     * cannot scroll up (-1) or down (1), meaning all content fits, and on otherwise.
     */
    public void updateScrollBehavior(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ArticleListFragment.mCurrentFragment){
                    if(!mRecyclerView.canScrollVertically(DOWN) && !mRecyclerView.canScrollVertically(UP)){
                        HomeActivity.turnOffToolbarScrolling();
                    }else{

                        HomeActivity.turnOnToolbarScrolling();
                    }
                }
            }
        }, 1500);

    }
    /**
     * Scrolls to the top at once, then after 300 ms repeats the toolbar check from
     * updateScrollBehavior without the current-fragment condition; a NullPointerException during
     * the check is caught and ignored.
     */
    public void updateScrollToIntialPosition(){
        if(this.mRecyclerView != null)
            mRecyclerView.scrollToPosition(0);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!mRecyclerView.canScrollVertically(DOWN) && !mRecyclerView.canScrollVertically(UP)){
                        HomeActivity.turnOffToolbarScrolling();
                    }else{

                        HomeActivity.turnOnToolbarScrolling();
                    }
                }catch (NullPointerException ex){

                }
            }
        }, 300);

    }
}
