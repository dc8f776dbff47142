/*
 * Shows the saved bookmarks as a staggered grid of cards fed by a single cursor loader, built by
 * ArticleController's alphabetic bookmarks loader. onCreateView sets up the grid and adapter,
 * starts the loader, sets margins and asks HomeActivity for an ad; the loader callbacks swap
 * cursors into the adapter. onResume and onConfigurationChanged restyle the host's static views,
 * reset margins and rebuild the phone grid. Share and bookmark actions check connectivity and the
 * bookmark limit before acting.
 */
package com.evrinia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.adapters.recyclerAdapters.BookmarkAdapter;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.utils.Utils;

/**
 * Fragment which represent the bookmark list screen.
 */
public class BookMarksFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The only loader id this fragment uses.
     */
    private static final int LOADER_ALPHABETICAL_ID = 1;
    private static final String BOOKMARKS = "BooksMarks";

    /**
     * Starts at -1 and is set to LOADER_ALPHABETICAL_ID in onCreateView.
     */
    private int mloaderId = -1;
    private BookmarkAdapter mAdapter;

    /**
     * Column counts: tablets get 2, phones 1 in portrait and 2 in landscape.
     */
    private static final int PHONE_PORTRAIT_COLUMNS = 1;
    private static final int PHONE_LANDSCAPE_COLUMNS = 2;
    private static final int TABLET_COLUMNS = 2;
    private int mCardsColumns;
    private static final int MARGIN_ZERO = 0;
    private RecyclerView mRecyclerView;
    private RelativeLayout mBookmarksContainer;

    public BookMarksFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance
     * of this fragment.
     *
     * @return A new instance of fragment BookMarksFragment.
     */
    public static BookMarksFragment newInstance() {
        BookMarksFragment fragment = new BookMarksFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.bookmarks_recycler_view);
        mBookmarksContainer = (RelativeLayout) rootView.findViewById(R.id.bookmarks_container);

        // Example: a phone in portrait gets 1 column, the same phone in landscape 2.
        mCardsColumns = Utils.isTablet(getActivity()) ? TABLET_COLUMNS : Utils.isPortrait(getActivity()) ? PHONE_PORTRAIT_COLUMNS :PHONE_LANDSCAPE_COLUMNS;
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(mCardsColumns, StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.scrollToPosition(0);

        // The adapter starts with no cursor; onLoadFinished supplies one.
        mAdapter = new BookmarkAdapter(getActivity(), this,null);
        mRecyclerView.setAdapter(mAdapter);

        mloaderId = LOADER_ALPHABETICAL_ID;
        // An existing loader is restarted only when it has been reset; otherwise initLoader reuses
        // a live loader and its last result, or creates one through onCreateLoader.
        Loader<Cursor> mLoader = getLoaderManager().getLoader(mloaderId);
        if(mLoader != null && mLoader.isReset()){
            getLoaderManager().restartLoader(mloaderId, null, this);
        }else{
            getLoaderManager().initLoader(mloaderId, null, this);
        }

        setLayoutMargins();
        showAd();

        return rootView;
    }

    /**
     * All the logic once the fragment is visible goes on the onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each resume hides the background image and recolours the toolbar, accent_1 when
        // style_by_theme is set and primary otherwise.
        HomeActivity.mBackgroundImage.setVisibility(View.GONE);
        if(getResources().getBoolean(R.bool.style_by_theme)){
            HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1));
        }else{
            HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(getContext(), "primary", R.color.primary));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLayoutMargins();

        // Only phones rebuild the grid; tablets keep their two-column manager.
        if(!Utils.isTablet(getActivity())) {
            mCardsColumns = Utils.isPortrait(getActivity()) ? PHONE_PORTRAIT_COLUMNS : PHONE_LANDSCAPE_COLUMNS ;
            mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(mCardsColumns, StaggeredGridLayoutManager.VERTICAL));
            mRecyclerView.scrollToPosition(0);
        }

        showAd(); //Hook to update the Ad when the orientation changes

    }

    /**
     * Reads the orientation from Utils.isPortrait on each call; left and right get the dimension
     * margin, top and bottom MARGIN_ZERO.
     */
    public void setLayoutMargins() {
        if(Utils.isPortrait(getActivity())) {
            int portraitMargin = (int) getResources().getDimension(R.dimen.bookmarks_margin_portrait);
            Utils.setMargins(mBookmarksContainer, portraitMargin, MARGIN_ZERO, portraitMargin, MARGIN_ZERO);
        }else{
            int landscapeMargin = (int) getResources().getDimension(R.dimen.bookmarks_margin_landscape);
            Utils.setMargins(mBookmarksContainer, landscapeMargin, MARGIN_ZERO, landscapeMargin, MARGIN_ZERO);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A new controller on each call; id and args are not used, since this fragment has one
        // loader.
        ArticleController artController = new ArticleController(getActivity());
        return artController.createAlphabeticBookmarksLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter != null) {
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    /**
     * The article is fetched before the connectivity check; online opens the share dialog tagged
     * BOOKMARKS, offline opens the no-internet dialog.
     */
    public void showShareDialog(int articleIdViewed) {
        Context context = getActivity();
        ArticleController articleController = new ArticleController(context);
        /*
        Each time that the user opens the Share menu, the latest version of the article is
        retrieved.
         */
        articleController.getArticleById(String.valueOf(articleIdViewed));
        boolean online = Utils.isOnline((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (online) {
            ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(articleIdViewed,
                    "share",
                    !Utils.isTablet(getActivity()), true, false, null, null, BOOKMARKS, false);
            shareDialog.show(getFragmentManager(), "Dialog");

        } else {
            CustomDialogFragment.noInternetAccess(context).show(getActivity().getFragmentManager(), "Dialog");
        }
    }

    /**
     * Returns true only when a change is written. Adding is refused when the count equals
     * BookmarkLimit: with a limit of 50 and 50 saved, the limit dialog is shown and false
     * returned. Removing a bookmark the controller reports as authenticated as individual passes
     * false as the third argument; every other change passes true.
     */
    public boolean markAsBookmarked(boolean isBookmarked , int articleIdViewed) {
        Context context = getActivity();
        BookmarkController bookmarkController = new BookmarkController(context);
        boolean changed = false;
        Resources resources = getResources();
        if (isBookmarked && resources.getInteger(R.integer.BookmarkLimit) == bookmarkController.countBookmarks()) {

            /**
             * This is showed when the user exceeds the limit of bookmarked articles
             */
            if(!((Activity)context).isFinishing()) {
                CustomDialogFragment.newInstance(
                        context,
                        R.string.bookmark_limit_title,
                        R.string.bookmark_limit_message,
                        550,
                        false,
                        false).show(getActivity().getFragmentManager(), "Dialog");
            }
        } else {
            if(!isBookmarked && bookmarkController.isAuthenticatedAsIndividual(String.valueOf(articleIdViewed))) {
                bookmarkController.markAsBookmarked(String.valueOf(articleIdViewed), isBookmarked, false);
            }else{
                bookmarkController.markAsBookmarked(String.valueOf(articleIdViewed), isBookmarked, true);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Casts the host to HomeActivity, so this fragment must be hosted by that activity.
     */
    private void showAd(){
        HomeActivity mHomeActivity = (HomeActivity) getActivity();
        mHomeActivity.showAd();
    }


}
