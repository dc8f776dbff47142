/*
 * Shows the entries of one feed in a staggered grid, loaded through a cursor loader that is chosen
 * from the feed type in the argument array. newInstance packs that array and an instance-source
 * code into the arguments. onCreate parses the array into the type, feed id, sort flag, flag title
 * and DOI-link flag, and picks a loader id. onCreateView then builds the grid and an adapter with
 * no cursor and starts the loader; the loader callbacks swap each new cursor into the adapter.
 * onResume and onConfigurationChanged restyle HomeActivity's static toolbar and header image,
 * reset margins and column counts, and ask the host to show an ad, so the host must be a
 * HomeActivity.
 */
package com.evrinia.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.adapters.recyclerAdapters.FeedsAdapter;
import com.evrinia.controllers.FeedController;
import com.evrinia.fragmentInterfaces.FragmentTabInterface;
import com.evrinia.utils.Utils;

public class FeedTabFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, FragmentTabInterface {

    /**
     * DOWN and UP are the direction arguments given to canScrollVertically; the rest are grid
     * column counts.
     */
    private static final int DOWN = 1,
            UP = 0,
            PHONE_LANDSCAPE_COLUMNS = 2,
            PHONE_PORTRAIT_COLUMNS = 1,
            TABLET_COLUMNS = 2;

    /**
     * Value of feedDetails[3] that turns on ordering entries by their position in the source XML;
     * any other value leaves it off.
     */
    private static final String SORT_BY_XML = "1";

    private static final int MARGIN_ZERO = 0;

    public static Toolbar mToolbar;
    public static final int INSTANCE_FROM_NAV_DRAWER = 1;
    public static ImageView mBackgroundImage;

    /**
     * Loader ids handled by onCreateLoader; an id outside these three makes it return null.
     */
    private final int RSS_RDF_LOADER_ID = 1,
            ATOM_LOADER_ID = 2,
            ITUNES_LOADER_ID = 3;
    private LinearLayout mFeedContainer;

    private RecyclerView mRecyclerView;

    private FeedController mFeedController;

    private boolean mCurrentFragment;

    private int mCardsColumns;

    private FeedsAdapter mAdapter;

    /**
     * Argument key for the instance-source code, which is later compared with
     * INSTANCE_FROM_NAV_DRAWER.
     */
    private static String INSTANCE = "instance";

    public static final String FEED_DETAIL_ARRAY_BUNDLE = "feedArray";

    private String mFlagTitle;

    private int mEntryId;
    private int mInstanceSource;
    private int mPauseBarsHeight = 0;

    private String mType = "rdf";
    private boolean mSortByXmlPosition = false;
    /**
     * Stays -1 unless setFeedArguments recognises the type as "1" to "4".
     */
    private int mLoaderId = -1;
    private boolean mUseDoiLink = false;


    /**
     * The array must have at least six entries: index 0 is the type, 1 the feed name resolved to
     * an id, 3 the sort flag, 4 the flag title and 5 the DOI-link flag.
     */
    public static FeedTabFragment newInstance(String[] mFeedArray,
                                              int instance) {
        FeedTabFragment f = new FeedTabFragment();

        // Supply the feed details and instance source as arguments.
        Bundle bundleFeeds = new Bundle();
        bundleFeeds.putStringArray(FEED_DETAIL_ARRAY_BUNDLE, mFeedArray);
        bundleFeeds.putInt(INSTANCE, instance);
        f.setArguments(bundleFeeds);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve feed details.
        String[] feedDetails = getArguments().getStringArray(FEED_DETAIL_ARRAY_BUNDLE);

        // Parsing happens here, before onCreateView, because the adapter and the loader read the
        // fields it sets.
        setFeedArguments(feedDetails);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set toolbar background color and image. Only show the background image if
        // the fragment was not opened from the navigation drawer
        if (mInstanceSource == INSTANCE_FROM_NAV_DRAWER) {
            // Opened from the drawer: the header image is hidden and the toolbar gets a solid
            // journal colour.
            HomeActivity.mBackgroundImage.setVisibility(View.GONE);
            // style_by_theme picks between the "accent_1" and "primary" journal colours; each call
            // also passes the matching colour resource as the fallback.
            if (getResources().getBoolean(R.bool.style_by_theme)) {
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(
                        getContext(), "accent_1", R.color.accent_1));
            } else {
                HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(
                        getContext(), "primary", R.color.primary));
            }
        } else {
            // Opened any other way, the header image shows through a transparent toolbar.
            HomeActivity.mBackgroundImage.setVisibility(View.VISIBLE);
            HomeActivity.mToolbar.setBackgroundColor(
                    ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }

        // Scroll tab back to top if a scroll has been occurred.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }

        // Set margins
        setFeedContainerMargins();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_feed_tab,
                container, false);

        mRecyclerView = (RecyclerView) rootView
                .findViewById(R.id.feedsRecyclerView);

        mFeedContainer = (LinearLayout) rootView.findViewById(R.id.feed_container);

        int scrollPostion = 0;

        // A tablet gets 2 columns, a phone in portrait 1 and a phone in landscape 2.
        if (Utils.isTablet(getActivity())) {
            mCardsColumns = TABLET_COLUMNS;
        } else if (Utils.isPortrait(getActivity())) {
            mCardsColumns = PHONE_PORTRAIT_COLUMNS;
        } else {
            mCardsColumns = PHONE_LANDSCAPE_COLUMNS;
        }

        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(mCardsColumns,
                StaggeredGridLayoutManager.VERTICAL));
        mRecyclerView.scrollToPosition(scrollPostion);

        // Initialize the adapter
        mAdapter = new FeedsAdapter(getActivity(), null, mType, mEntryId, mSortByXmlPosition,
                mFlagTitle, mUseDoiLink);

        mAdapter.setFeedType(mType);

        // The adapter starts with a null cursor; rows appear only once onLoadFinished swaps in the
        // loader's result.
        mRecyclerView.setAdapter(mAdapter);

        // Initialize Loader
        getLoaderManager().initLoader(mLoaderId, null, this);

        Bundle feedBundle = getArguments();
        // Read here so that it is already set when onResume, which runs after view creation,
        // checks it.
        mInstanceSource = feedBundle.getInt(INSTANCE);

        // Retrieve toolbar from activit
        mToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // Show ad
        showAd();

        return rootView;
    }

    @Override
    public void scrollToInitialState() {
    }

    @Override
    public void scrollContentToInitialPosition() {
    }

    @Override
    public void setAsCurrentFragment(boolean current) {
        mCurrentFragment = current;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Set left and right margins
        setFeedContainerMargins();

        // Determine whether the device is a tablet
        int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // Tests for the LARGE screen-size bucket or bigger; such devices keep the column count
        // they got in onCreateView.
        boolean isTablet = (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);

        // Reset recycler view to reflect changes only if the device is not a tablet.
        if (!isTablet) {
            if (Utils.isPortrait(getActivity())) {
                mCardsColumns = 1;
            } else {
                mCardsColumns = 2;
            }

            StaggeredGridLayoutManager mStaggedLayout = new StaggeredGridLayoutManager(mCardsColumns,
                    StaggeredGridLayoutManager.VERTICAL);
            // A new layout manager is set because the span count may have changed; the list then
            // jumps to the top.
            mRecyclerView.setLayoutManager(mStaggedLayout);
            mRecyclerView.scrollToPosition(0);
        }

        // Show ad
        showAd();
    }

    /**
     * Only the left and right margins vary with orientation; top and bottom stay zero.
     */
    public void setFeedContainerMargins() {
        if (Utils.isPortrait(getActivity())) {
            setPortraitMargins();
        } else {
            setLandscapeMargins();
        }
    }

    private void setPortraitMargins() {
        // getDimension returns pixels as a float, and the cast drops the fraction.
        int portraitMargin = (int) getResources().getDimension(R.dimen.feeds_portait_margin);
        Utils.setMargins(mFeedContainer, portraitMargin, MARGIN_ZERO,
                portraitMargin, MARGIN_ZERO);
    }

    private void setLandscapeMargins() {
        int landscapeMargin = (int) getResources().getDimension(R.dimen.feeds_landscape_margin);
        Utils.setMargins(mFeedContainer, landscapeMargin, MARGIN_ZERO,
                landscapeMargin, MARGIN_ZERO);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loadFeeds = null;
        switch (id) {
            case RSS_RDF_LOADER_ID:
                loadFeeds = mFeedController.createRssRdfEntriesLoader(mEntryId, mSortByXmlPosition);
                break;
            case ATOM_LOADER_ID:
                loadFeeds = mFeedController.createAtomEntriesLoader(mEntryId, mSortByXmlPosition);
                break;
            case ITUNES_LOADER_ID:
                loadFeeds = mFeedController.createItunesEntriesLoader(mEntryId, mSortByXmlPosition);
                break;
            default:
                break;
        }
        if (loadFeeds != null) {
            // Content changes reload the cursor at most once every 500 ms.
            loadFeeds.setUpdateThrottle(500l);
        }
        return loadFeeds;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The usual path swaps the cursor into the existing adapter; otherwise a new adapter is
        // built around the cursor and attached.
        if (mAdapter != null) {
            mAdapter.swapCursor(data);
        } else {
            mAdapter = new FeedsAdapter(getActivity(), data, mType, mEntryId, mSortByXmlPosition,
                    mFlagTitle, mUseDoiLink);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null) {
            // Drops the adapter's reference when the loader resets, so the adapter no longer reads
            // a cursor the loader is about to release.
            mAdapter.swapCursor(null);
        }
    }

    /**
     * Maps the type to a loader id. For example, "1" or "2" gives RSS_RDF_LOADER_ID, "3" gives
     * ATOM_LOADER_ID and "4" gives ITUNES_LOADER_ID; equalsIgnoreCase is used for the comparison.
     */
    private void setFeedArguments(String[] feedDetails) {
        mType = feedDetails[0];
        mSortByXmlPosition = feedDetails[3].equals(SORT_BY_XML);
        mFlagTitle = feedDetails[4];
        // The controller kept here also builds the loaders in onCreateLoader.
        mFeedController = new FeedController(getActivity());
        mEntryId = mFeedController.getFeedId(feedDetails[1]);
        // The DOI-link flag is on only for the exact string "1"; a null entry leaves it off.
        mUseDoiLink = "1".equals(feedDetails[5]);

        if (mType.equalsIgnoreCase("1") || mType.equalsIgnoreCase("2")) {
            mLoaderId = RSS_RDF_LOADER_ID;
        }

        if (mType.equalsIgnoreCase("3")) {
            mLoaderId = ATOM_LOADER_ID;
        }

        if (mType.equalsIgnoreCase("4")) {
            mLoaderId = ITUNES_LOADER_ID;
        }
    }

    private void showAd() {
        // The cast throws if the fragment is hosted by any activity other than HomeActivity.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.showAd();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when mRecyclerView is still null.
        if (isVisibleToUser && mRecyclerView != null) {
            // If scrolling occurred on last fragment, when user views the fragment again, it will
            // inherentaly hide the top content sections.
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Scrolls to the top, then after 300 ms turns toolbar scrolling on if the list can scroll in
     * either direction and off otherwise. The Handler posts to the looper of the thread that calls
     * this method.
     */
    public void updateScrollToIntialPosition() {
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }

        // Give scrollToPosition time to switch between hidden and non hidden toolbar.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // Throws NullPointerException if mRecyclerView is null by then; the catch
                    // below swallows it.
                    if (mRecyclerView.canScrollVertically(DOWN) ||
                            mRecyclerView.canScrollVertically(UP)) {
                        HomeActivity.turnOnToolbarScrolling();
                    } else {
                        HomeActivity.turnOffToolbarScrolling();
                    }
                } catch (NullPointerException ex) {
                    // Do nothing, if user is in the middle of a fragment transaction, this could throw
                    // an exception
                }
            }
        }, 300);
    }
}
