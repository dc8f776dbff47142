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
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.adapters.recyclerAdapters.SearchRecyclerAdapter;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.GetArticlesController;
import com.evrinia.controllers.ProgressIndicatorController;
import com.evrinia.controllers.SearchController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.utils.InputFormatManager;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** This fragment represents the layout for
 * the search results.*/
public class SearchResultFragment extends ProgressIndicatorFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    //Bundles passed to this fragment
    private static final String KEYWORDS_BUNDLE = "KEYWORDS_BUNDLE";
    private static final String SEARCH_TYPE_BUNDLE = "SEARCH_TYPE_BUNDLE";
    private static final String AUTHOR_BUNDLE = "AUTHOR_BUNDLE";
    private static final String TITLE_BUNDLE = "TITLE_BUNDLE";
    private static final String WEB_TYPE = "search web view";
    private static final String SEARCH_RESULT = "Search Result";
    private static final String ACTION_BAR_SEARCH_TITLE = "Search Results";

    // Term search types
    private static final String EXACT_PHRASE = "Exact Phrase";
    private static final String ALL_TERMS = "All Terms" ;
    private static final String ANY_TERMS = "Any Terms";

    private RecyclerView mRecyclerView;
    private SearchRecyclerAdapter mSearchRecyclerAdapter;

    private String mPreviousActionBarTitle;
    private Analytics mAnalytics;
    private static final String SHARE_DIALOG = "Dialog";
    private transient ArticleController mArticleController;
    public Cursor mCursor;

    private BroadcastReceiver receiverFillListView;

    ArrayList<String> SearchParams = new ArrayList<String>();

    //The search parameters for the search query.
    public String mKeyWordsInput;
    public int mSearchType;
    public String mAuthor;
    public String mTitle;
    private String mFormattedSearch;
    public boolean mFromHome = true;

    private boolean mIsPortrait;
    private Context mContext;

    private RelativeLayout mRecyclerContainer;
    private TextView mNoResultText;

    //Constants

    /** Final variables for recycler and layout*/
    //Recycler
    private static final int SCROLL_INITIAL_POSITION = 0;

    //Layout
    private static final int TABLET_COLUMN_NUMBER = 2;
    private static final int PHONE_COLUMN_NUMBER = 1;
    private static final int PHONE_LANDSCAPE_COLUMN_NUMBER = 2;
    private static final int CARD_MARGIN = 0;

    // Final variables for loader
    private static final int LOADER_ID = 1234;

    private static String[] mArticlesIds;
    private static final int ARTICLE_ID = -1;
    private static final String WEB_VIEW_TYPE = "webViewType";
    private static final int ARTICLE_CATEGORY = -1;
    Fragment mFragment;

    // External search
    private static final String EXTERNAL_SEARCH = "EXTERNAL";
    private int mColumnNumber;

    /**
     * Create a new instance of SearchResultFragment
     * with the given search parameters.
     */
    public static SearchResultFragment newInstance(String keyWords, String searchType,
                                                   String author, String title) {
        SearchResultFragment frag = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putString(KEYWORDS_BUNDLE, keyWords);
        args.putString(SEARCH_TYPE_BUNDLE, searchType);
        args.putString(AUTHOR_BUNDLE, author);
        args.putString(TITLE_BUNDLE, title);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get analytics singleton instance
        mAnalytics = Analytics.getAnalytics(getActivity());
        //start Flurry
        mAnalytics.startFlurry(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        receiverFillListView = new FillListViewReceiver();
        LocalBroadcastManager broadcasterliststart = LocalBroadcastManager.getInstance(getActivity());
        broadcasterliststart.registerReceiver(receiverFillListView, new IntentFilter(
                Utils.getIntentString(getActivity(), "FillListView")));
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that was never registered throws IllegalArgumentException. That
        // exception is only logged here.
        try {
            LocalBroadcastManager broadcasterListStop = LocalBroadcastManager.getInstance(getActivity());
            broadcasterListStop.unregisterReceiver(receiverFillListView);
        } catch (IllegalArgumentException e) {
            MCALogger.logException(e);
        }
    }

    /** This is called when the fragment is destroyed*/
    @Override
    public void onDestroy() {
        /* Restore action bar title and visibility when fragment is
         * destroyed
         */
        if(mFromHome){
            ((HomeActivity) getActivity()).setActionBarTitle(mPreviousActionBarTitle);

            /* Restore background image visibility to original state
            * from the HomeScreenFragment
            * */
            HomeActivity.mBackgroundImage.setVisibility(View.GONE);

            /* Restore background color and transparency to original state
             * */

            if(mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1));
            }else{
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
            }
        }

        super.onDestroy();
    }

    /** This is called when the fragment is resumed*/
    @Override
    public void onResume() {
        super.onResume();

        //Only posterize on home screen.
        if(mFromHome){
            /* make background image invisible in HomeScreenFragment
            * when it is resumed
            * */
            HomeActivity.mBackgroundImage.setVisibility(View.GONE);

            /* Restore background color and transparency to original state
              * */
            if(mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1));
            }else{
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
            }
        }
    }

    /** This is called when the fragment is paused */
    @Override
    public void onPause(){
        super.onPause();

        if(mFromHome){
            /* make background image invisible in HomeScreenFragment
            * when it is paused
            * */
            HomeActivity.mBackgroundImage.setVisibility(View.GONE);

            /* Restore background color and transparency to original state
              * */
            if(mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1));
            }else{
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = null;
        mArticleController = new ArticleController(getActivity());


        //set if layout is portrait
        mIsPortrait = getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;

        // mContext must be set before setGeneralArticlesLayout and the lifecycle callbacks,
        // because they read resources through it.
        mContext = getActivity();

        //Create search parameters
        createSearchFilter();


        //This is called to create a cursor for the search results.
        createGeneralArticleLoader();

        //Inflate the layout
        rootView = setGeneralArticlesLayout(inflater, container);




        //Set layout manager
        if(Utils.isTablet(getActivity())){
            mColumnNumber =TABLET_COLUMN_NUMBER;
        }
        else {
            if (Utils.isPortrait(getActivity())){
                mColumnNumber = PHONE_COLUMN_NUMBER;
            }
            else {
                mColumnNumber = PHONE_LANDSCAPE_COLUMN_NUMBER;
            }
        }
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(mColumnNumber,
                StaggeredGridLayoutManager.VERTICAL));


        //Scroll to top
        mRecyclerView.scrollToPosition(SCROLL_INITIAL_POSITION);
        //Make sure that the loader manager set the offset to 0
        Constants.mOffset = 0;

        //Set recycler view adapter
        mSearchRecyclerAdapter = new SearchRecyclerAdapter(getActivity(),
                this, null, SearchParams, mArticlesIds );
        mRecyclerView.setAdapter(mSearchRecyclerAdapter);


        //Save the last action bar title and show the search title
        if(mFromHome){
            // The current title is saved before it is replaced, so that onDestroy can restore it.
            mPreviousActionBarTitle = ((HomeActivity) getActivity()).getActionBarTitle();
            ((HomeActivity)getActivity()).setActionBarTitle(ACTION_BAR_SEARCH_TITLE);
        }


        enableGetMoreButton(false);


        // Create a progress indicator
        mProgressIndicatorController = new ProgressIndicatorController(rootView.findViewById(R.id.snackbar_layout), 1);

        // Return the layout view
        return rootView;
    }

    /**
     * restartLoader is used when a loader with this id already exists, so a new search discards
     * the old results. initLoader would reuse the cached cursor.
     */
    private void createGeneralArticleLoader() {
        //Create a general article loader
        Bundle b = new Bundle();
        //Decide what loader to use
        Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(LOADER_ID);
        // Restart or create a loader
        if (loader != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, b, this);
        } else {
            getActivity().getSupportLoaderManager().initLoader(LOADER_ID, b, this);
        }
    }

    /** This method set the general articles layout*/
    private View setGeneralArticlesLayout(LayoutInflater inflater, ViewGroup container) {

        //Inflate layout and get recycler view
        View rootView = inflater.inflate(R.layout.fragment_general_article_list, container, false);

        // Modify the toolbar color and posterize the background image either at HomeScreen or
        // App starts by a notification

        if(mFromHome){
            //Make background image invisible
            HomeActivity.mBackgroundImage.setVisibility(View.GONE);

            //Restore background color and transparency to original state
            if(mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1));
            }else{
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
            }

        }else{

            if(mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1));
            }else{
                Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
                toolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
            }
        }

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.article_list_recycler_view);
        mRecyclerContainer = (RelativeLayout) rootView.findViewById(R.id.articles_general_recycler_container);
        mNoResultText = (TextView) rootView.findViewById(R.id.no_result_found_text);

        //set the recycler margins
        setLayoutMargins(mRecyclerContainer);

        return rootView;
    }


    /**
     * Only phones change their column count on rotation: one column in portrait and two in
     * landscape. Tablets keep two columns. The margins are updated on both.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsPortrait = (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT);

        //set the recycler margins
        setLayoutMargins(mRecyclerContainer);

        //Set layout manager
        if(!Utils.isTablet(getActivity())) {
            mColumnNumber = (Utils.isPortrait(getActivity())) ? PHONE_COLUMN_NUMBER
                    : PHONE_LANDSCAPE_COLUMN_NUMBER;
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(mColumnNumber,
                    StaggeredGridLayoutManager.VERTICAL));

            //Scroll to top
            mRecyclerView.scrollToPosition(0);
        }

    }
    /**
     * Set the recycler view margins
     *
     * @param view the view whose side margins are set
     */
    public void setLayoutMargins(View view) {
        // Only the left and right margins change with orientation. The top and bottom margins stay
        // at CARD_MARGIN.
        if (mIsPortrait) {
            int margin=(int) getResources().getDimension(R.dimen.
                    search_result_portait_margin);
            Utils.setMargins(view, margin, CARD_MARGIN, margin, CARD_MARGIN);

        } else {
            int margin = (int) getResources().getDimension(R.dimen.
                    search_result_landscape_margin);
            Utils.setMargins(view, margin, CARD_MARGIN, margin, CARD_MARGIN);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        CursorLoader cursorLoader = null;
        //Identify if you use a TOC
        if(getActivity().getResources().getBoolean(R.bool.pageTOC)) {
            //Use a table of content
            cursorLoader = mArticleController.createCursorLoaderArticles(ARTICLE_ID,
                    0, ARTICLE_CATEGORY, mArticlesIds, false);
        }
        else {
            //Use a list of articles
            cursorLoader = mArticleController.createCursorLoaderArticles(ARTICLE_ID,
                    0, ARTICLE_CATEGORY, mArticlesIds, true);
        }

        if (cursorLoader != null) {
            // Content changes are delivered at most once every 500 ms, to limit re-sorting while
            // the table is being filled.
            cursorLoader.setUpdateThrottle(500L);
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Each entry has the form "count:aId". The count runs across all terms for one title and
        // is not reset per term, so each matching term adds another entry with the running total.
        // For example, "heart failure" against a title with one "heart" and two "failure" gives
        // "1:aId" and then "3:aId".
        ArrayList<String> countId = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String keyWordsInputdata;
            String inputlower;
            int count = 0;



            String string = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            // mKeyWordsInput and mTitle are joined into one term list. Blank fields add only
            // whitespace, which the \\s+ split absorbs.
            String key = mKeyWordsInput.trim().toLowerCase();
            String key1 = mTitle.trim().toLowerCase();

            // processFullText inserts " AND " or " OR " between words, or wraps exact phrases in
            // quotes. The quotes are stripped below, and "and", the "OR" connector and empty terms
            // are skipped in the loop, so only the words remain as terms.
            keyWordsInputdata=processFullText(key);
            inputlower=processFullText(key1);

            String totalkey=keyWordsInputdata.trim().replaceAll(" +", " ").replaceAll("\"","")+ " "
            + inputlower.trim().replaceAll(" +", " ").replaceAll("\"","");
            String[] split = totalkey.trim().split("\\s+");

            int lastIndex = 0;
            count = 0;
            for (int i=0; i< split.length; i++) {
                if (!split[i].isEmpty() && !split[i].equalsIgnoreCase("and")
                        && !split[i].equals("OR")) {


                    String findStr = split[i];
                    // Count literal occurrences of the term in the title
                    Pattern p = Pattern.compile(Pattern.quote(findStr.toLowerCase()));
                    Matcher m = p.matcher(string.toLowerCase());
                    while (m.find()) {
                        count++;
                    }
                    lastIndex += findStr.length();
                    System.out.println(count);

                    if (count > 0) {

                        String testable = count + ":" +
                                cursor.getString(cursor.getColumnIndexOrThrow
                                        ("aId"));
                        countId.add(testable);
                    }
                }
            }

            cursor.moveToNext();

        }

        Collections.sort(countId);

        IgnoreCaseComparator icc = new IgnoreCaseComparator();

        Collections.sort(countId, icc);

        Collections.sort(countId);

        ArrayList<String> alist=new ArrayList<>();



        // The final order is reverse lexicographic on the whole "count:aId" string, not numeric.
        // For example, "9:12" sorts before "10:3". The three sorts above it are overwritten by
        // this one.
        Collections.sort(countId, Collections.reverseOrder());
        alist.addAll(countId);

        ArrayList<String> spliting = new ArrayList<>();
        String s = Arrays.toString(countId.toArray());
        spliting.add(s);

        ArrayList<String> finasplit = new ArrayList<>();

        for (int m=0;m< alist.size() ; m++){
            // This keeps only the aId part. The same aId can appear several times, and in the CASE
            // expression the first WHEN that matches gives the rank, so its earliest entry wins.
            String max = alist.get(m).split(":")[1];
            finasplit.add(max);
        }
        // Build an ORDER BY clause that ranks the articles by match count
        StringBuilder orderbyCase = new StringBuilder();
        // This builds the SQL sort key. For ids [42, 7] it gives " case aId WHEN '42' THEN 1 WHEN
        // '7' THEN 2  ELSE 3 END, aId". Unmatched articles fall to the last rank and are then
        // ordered by aId.
        orderbyCase.append(" case aId ");
        for (int n = 0; n < finasplit.size(); n++) {
            orderbyCase.append("WHEN '" + finasplit.get(n) + "' THEN " + (n+1) + " ");
        }
        orderbyCase.append(" ELSE " + (finasplit.size() + 1) + " END, aId");

        AppPreferences appPreferences = new AppPreferences(mContext);

        // The clause is saved even when no title matched. In that case it is just "ELSE 1 END,
        // aId".
        appPreferences.savePreference("search_sort_order", orderbyCase.toString());
        if(finasplit!=null && finasplit.size()>0){
            if(mContext.getResources().getBoolean(R.bool.pageTOC)) {
                //Use a table of content
                cursor = mArticleController.createCursorLoaderArticlesCursor
                        (ARTICLE_ID, 0, ARTICLE_CATEGORY, mArticlesIds, false,orderbyCase.toString());
            }
            else {
                //Use a list of articles
                cursor = mArticleController.createCursorLoaderArticlesCursor
                        (ARTICLE_ID, 0, ARTICLE_CATEGORY, mArticlesIds, true,orderbyCase.toString());
            }
        }



        // Check loader id
        if (loader.getId() == LOADER_ID) {
            if (mSearchRecyclerAdapter != null) {
                SearchController searchController = new SearchController(mContext);
                List<String> articlesId = searchController.searchAticlesId(mAuthor, mTitle,
                        mFormattedSearch, mSearchType);
                mArticlesIds = articlesId.toArray(new String[articlesId.size()]);
                mSearchRecyclerAdapter.setListOfArticleIds(mArticlesIds);
                //Check cursor size
                if (cursor.getCount() > 0) {
                    if (mFromHome) {
                        HomeActivity.turnOnToolbarScrolling();
                    }

                    //Set layout params
                    android.view.ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mRecyclerView.setLayoutParams(params);

                    //Make no result text invisible
                    mNoResultText.setVisibility(View.GONE);

                } else {
                    if (mFromHome) {
                        HomeActivity.turnOffToolbarScrolling();
                    }


                    //Put the informative text
                    mNoResultText.setText("No results found for: "
                            + mKeyWordsInput + " " + mAuthor + " " + mTitle);
                    //Make this text visible
                    mNoResultText.setVisibility(View.VISIBLE);

                    //Set layout params
                    android.view.ViewGroup.LayoutParams params = mRecyclerView.getLayoutParams();
                    // When there are no results, the list shrinks to 300 px and is pinned to the
                    // bottom of the container, leaving room for the message above it.
                    int intialHeight = 300;
                    params.height = intialHeight;
                    mRecyclerView.setLayoutParams(params);
                    // With an empty cursor this scrolls to position -1.
                    mRecyclerView.scrollToPosition(cursor.getCount() - 1);
                    //Align it at the bottom of the relative layout
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                            mRecyclerView.getLayoutParams();
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                }

                // The cursor handed to the adapter is the re-sorted one when at least one title
                // matched, and the loader's own cursor otherwise. In both cases the article id
                // list is re-queried first, so the adapter's ids and rows come from the same
                // search.
                mSearchRecyclerAdapter.swapCursor(cursor);

            } else {
                //Set recycler view adapter
                mSearchRecyclerAdapter = new SearchRecyclerAdapter(getActivity(),
                        this, cursor, SearchParams, mArticlesIds);
                mRecyclerView.setAdapter(mSearchRecyclerAdapter);
                mSearchRecyclerAdapter.swapCursor(cursor);
            }

        }

    }
    /**
     * This joins space-separated tokens by search type. With type 0, "a b" becomes "a AND b". With
     * type 1 it becomes "a OR b". With type 2 it becomes "\"a b\"". Any other type behaves like 0.
     * Empty input returns "", or "\"\"" for type 2.
     */
    protected String processFullText(String fullTextTerms) {
        String terms = "";
        StringTokenizer tokenizer = new StringTokenizer(fullTextTerms," ");

        while (tokenizer.hasMoreTokens()) {
            terms += tokenizer.nextToken();

            if (tokenizer.hasMoreTokens()) {
                switch (mSearchType) {
                    case 0:
                        terms += " AND ";
                        break;
                    case 1:
                        terms += " OR ";
                        break;
                    case 2:
                        terms += " ";
                        break;
                    default:
                        terms += " AND ";
                        break;
                }
            }
        }

        if (mSearchType ==  2) {
            terms = "\"" + terms + "\"";
        }

        return terms;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mSearchRecyclerAdapter != null) {
            mSearchRecyclerAdapter.swapCursor(null);
        }
    }


    /**
     * Bookmarks or unbookmarks the article.
     *
     * @param isBookmarked    Whether the article is bookmarked or not.
     * @param articleIdViewed the id of the article
     */
    public boolean markAsBookmarked(boolean isBookmarked, int articleIdViewed) {

        Context context = getActivity();
        BookmarkController bookmarkController = new BookmarkController(context);
        boolean changed = false;

        // Check if bookmark limit has been reached.
        Resources resources = getResources();
        // The limit applies only when adding a bookmark, and only when the count equals the limit
        // exactly. Removing a bookmark is always allowed.
        if (isBookmarked && resources.getInteger(R.integer.BookmarkLimit) == bookmarkController
                .countBookmarks()) {
            // Show a message about bookmark limit being reached.
            changed = false;
            // The dialog is skipped while the activity is finishing, to avoid showing it on a
            // closing window.
            if (!((Activity) context).isFinishing()) {
                //Dialog Message
                CustomDialogFragment.newInstance(context, R.string.bookmark_limit_title,
                        R.string.bookmark_limit_message, 550, false, false).show(getActivity().getFragmentManager(), "Dialog");
            }

            //Analytics
            String actionHitMax = "Bookmarks View- Hit max of Bookmarks";
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(context), actionHitMax, null);
        } else {
            bookmarkController.markAsBookmarked(String.valueOf(articleIdViewed), isBookmarked,
                    true);
            changed = true;
            //Flurry
            String msg = "Bookmark - Article bookmarked";
            mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), msg, null);
        }
        return changed;
    }
    /**
     * The share dialog needs network access. When offline, the no-internet dialog is shown
     * instead.
     */
    public void showShareDialog(int articleIdViewed) {
        Context context = getActivity();
        ArticleController articleController = new ArticleController(context);
        articleController.getArticleById(String.valueOf(articleIdViewed));
        //check if there are internet access
        boolean online = Utils.isOnline((ConnectivityManager) context.getSystemService
                (Context.CONNECTIVITY_SERVICE));
        //if yes, show Dialog Fragment, else, show the no internet access message
        if (online) {
            // Dialog fragment
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(articleIdViewed,
                    "share", true, true, false, null, null, SEARCH_RESULT, false);
            shareDialog.show(getFragmentManager(), SHARE_DIALOG);

        } else {
            // No Internet connection available
            CustomDialogFragment.noInternetAccess(context).show(getActivity().getFragmentManager(), "Dialog");
        }
    }

    /**
     * The keyword, author and title arguments must be non-null, because each one is trimmed
     * directly. The search type must be set before the keywords are formatted, because
     * exact-phrase keywords are left unformatted.
     */
    public void createSearchFilter(){
        Bundle bundle = getArguments();

        //Get the keywords to search
        mKeyWordsInput = bundle.getString(KEYWORDS_BUNDLE).trim();

        //Get the search string type
        String searchType = bundle.getString(SEARCH_TYPE_BUNDLE);

        //Get the author and title
        mAuthor = bundle.getString(AUTHOR_BUNDLE).trim();
        mTitle = bundle.getString(TITLE_BUNDLE).trim();

        // Define the search type and the formatted search string
        setSearchType(searchType);
        InputFormatManager inputFormatManager = new
                InputFormatManager(getActivity());
        // Exact phrases keep their raw input so that the quoted phrase reaches the search
        // unchanged.
        if (mSearchType != 2) {
            mKeyWordsInput =
                    inputFormatManager.getFormattedInputString(mKeyWordsInput);
        }

        // Process author and title strings
        mAuthor =
                inputFormatManager.getFormattedInputString(mAuthor);

        mTitle = inputFormatManager.getFormattedInputString(mTitle);

        SearchController searchController = new SearchController(getActivity());
        mFormattedSearch = searchController.formatAnnualMeetingSearch
                (mKeyWordsInput, mSearchType);



        // Save search terms for displaying them at the search results
        if(mAuthor!=null && mAuthor.length()>0){
            SearchParams.add(mAuthor);
        }
        if(mTitle!=null && mTitle.length()>0){
            SearchParams.add(mTitle);
        }
        if(mFormattedSearch!=null && mFormattedSearch.length()>0){
            SearchParams.add(mFormattedSearch);
        }

        saveSearchStrings();

        //Find the ids of the articles that match with the search string
        List<String> articlesId = searchController.searchAticlesId(mAuthor, mTitle,
                mFormattedSearch,mSearchType);
        // mArticlesIds is static, so every instance of this fragment shares the most recent id
        // list. It must be filled before the loader is created in onCreateView, because
        // onCreateLoader reads it.
        mArticlesIds = articlesId.toArray(new String[articlesId.size()]);

    }

    /**
     * Keywords, title and author are joined with newlines in that order. The split flag is false
     * only for exact phrases, so the phrase is shown as one entry. Nothing is saved when all three
     * fields are empty.
     */
    public void saveSearchStrings() {
        boolean split = true;

        if (mSearchType == 2) {
            split = false;
        }

        // Save search string for displaying it at search activity
        StringBuilder searchStrings = new StringBuilder();
        if (mKeyWordsInput != null && mKeyWordsInput.length() > 0) {
            searchStrings.append(mKeyWordsInput);
        }

        if (mTitle != null && mTitle.length() > 0) {
            if (searchStrings.length() > 0) {
                searchStrings.append("\n");
            }
            searchStrings.append(mTitle);
        }

        if (mAuthor != null && mAuthor.length() > 0) {
            if (searchStrings.length() > 0) {
                searchStrings.append("\n");
            }
            searchStrings.append(mAuthor);
        }

        AppPreferences msp = new AppPreferences(getActivity());
        if (searchStrings != null && searchStrings.length() > 0) {
            msp.savePreference("search_string", searchStrings.toString().
                    trim());
            msp.savePreference("search_string_split", split);
        }
    }

    /**
     * This maps the radio label to the type code used everywhere here: 0 means all terms, 1 means
     * any terms, 2 means exact phrase. Unknown labels fall back to 0.
     */
    public void setSearchType(String checkedId) {
        switch (checkedId) {
            case ALL_TERMS:
                mSearchType = 0;
                break;
            case ANY_TERMS:
                mSearchType = 1;
                break;
            case EXACT_PHRASE:
                mSearchType = 2;
                break;
            default:
                mSearchType = 0;
                break;
        }
    }
    /**
     * The Get More button is disabled before the request starts, so it cannot be tapped again
     * while more results are loading.
     */
    public void onGetMoreContentForSearch() {
        GetArticlesController getMore = new GetArticlesController
                (1,
                        mSearchType, getActivity(),
                        1);

        getMore.setSearchValues(mKeyWordsInput, mAuthor, mTitle);
        //Don't show more contents
        enableGetMoreButton( false);
        getMore.getMoreAction();
    }

    public void indexSearhResult(){
        Bundle b = new Bundle();
        //Decide what loader to use
        Loader<Cursor> loader = getActivity().getSupportLoaderManager().getLoader(LOADER_ID);

        // Restart or create a loader
        if (loader != null) {
            getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, b, this);
        } else {

            getActivity().getSupportLoaderManager().initLoader(LOADER_ID, b, this);
        }

    }

    /**
     * This reacts to the "FillListView" broadcast. It re-runs the id search with the current
     * filter and then restarts the loader, so newly stored articles appear in the results.
     */
    public class FillListViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SearchController searchController = new SearchController(getActivity());
            List<String> articlesId = searchController.searchAticlesId(mAuthor, mTitle,
                    mFormattedSearch,mSearchType);
            mArticlesIds = articlesId.toArray(new String[articlesId.size()]);
            indexSearhResult();
        }
    }
    class IgnoreCaseComparator implements Comparator<String> {

        @Override
        public int compare(String strA, String strB) {
            return strA.compareToIgnoreCase(strB);
        }
    }

    /**
     * Enables or disables the get more button
     * @param enabled {@code true} to enable, {@code false} to disable
     */
    public void enableGetMoreButton(boolean enabled) {

        mSearchRecyclerAdapter.enableGetMoreButton(enabled);
        mSearchRecyclerAdapter.notifyDataSetChanged();

    }

    public void setmFromHome(boolean fromHome) {
        this.mFromHome = fromHome;
    }
}
