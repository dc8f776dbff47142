/*
 * Shows a grid of issues (the articles list cursor for the chosen journal) in a RecyclerView fed
 * by a CursorLoader, and keeps the grid's column count and side margins in step with device size
 * and orientation. onCreate reads the current journal and screen traits from preferences and
 * resources, and these must be set before onCreateView builds the adapter and starts the loader.
 * Each loader result is swapped into the adapter. A local broadcast of a new journal selection
 * replaces param and restarts the loader. The hosting HomeActivity is used directly for ads, the
 * snackbar, the background image and toolbar scrolling.
 */
package com.evrinia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.adapters.recyclerAdapters.IssuesRecyclerAdapter;
import com.evrinia.appState.AppPreferences;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.ProgressIndicatorController;
import com.evrinia.fragmentInterfaces.FragmentTabInterface;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

public class IssuesRecyclerListFragment extends ProgressIndicatorFragment
    implements
    LoaderManager.LoaderCallbacks<Cursor>, FragmentTabInterface
{
    /**
     * Loader id used for both initLoader and restartLoader, so resetLoader can find a loader
     * created earlier under the same id.
     */
    private static final int ISSUES_ID = 13;
    /**
     * Grid column counts picked by getColumnNumber; both landscape cases use 4 columns.
     */
    private static final int PHONE_PORTRAIT_COLUMNS = 2;
    private static final int PHONE_LANDSCAPE_COLUMNS = 4;
    private static final int TABLET_PORTRAIT_COLUMNS = 3;
    private static final int TABLET_LANDSCAPE_COLUMNS = 4;
    /**
     * Passed as the direction argument to canScrollVertically in updateScrollToIntialPosition.
     */
    private static final int UP = 0;
    private static final int DOWN = 1;

    private RecyclerView mRecyclerView;
    private boolean mIsTablet;
    /**
     * Journal selection handed to the adapter and to the loader query; set to the stored journal
     * id in onCreate and replaced by JournalsChangesReceiver.
     */
    public Object param;

    private transient int mJournalIdCurrent;
    private int mActivityMode = 0;
    private boolean mIsPortrait;
    /**
     * Sort mode for createCursorLoaderArticlesList; set to 2 in onCreate.
     */
    public transient int sortType;
    private AppPreferences msp;
    private IssuesRecyclerAdapter mIssueRecyclerAdapter;

    // The receiver to get journals selection changes
    private BroadcastReceiver journalsChangedReceiver;
    private RelativeLayout mRecyclerContainer;
    /**
     * Set through setAsCurrentFragment; the global layout listener changes the activity background
     * only while it is true.
     */
    private boolean mCurrentFragment;

    /**
     * @return a new instance of IssuesRecyclerListFragment.
     */
    public static IssuesRecyclerListFragment newInstance()
    {
        // Takes no arguments; the journal and sort state come from preferences in onCreate.
        IssuesRecyclerListFragment fragment = new IssuesRecyclerListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Get the preferences
        msp = new AppPreferences(getActivity());
        // onCreate must run before onCreateView, because the adapter constructor receives
        // mJournalIdCurrent and param set here.
        mJournalIdCurrent = msp.getCurrentJournal();
        mActivityMode = 0;
        param = mJournalIdCurrent;
        sortType = 2;
        mIsPortrait =
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // A screen size bucket of large or above counts as a tablet, which selects the tablet
        // column counts.
        mIsTablet =
            (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        // Register a receiver to listen for changes in the journals selection.
        LocalBroadcastManager broadcasterInstance =
            LocalBroadcastManager.getInstance(getActivity());
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // fragment instance, not just while its view exists.
        journalsChangedReceiver = new JournalsChangesReceiver();
        broadcasterInstance.registerReceiver(journalsChangedReceiver,
            new IntentFilter(Utils.getIntentString(getActivity(),
                "Journals selection changed")));
        // synch articles bookmarked
        BookmarkController bookmarkController = new BookmarkController(getActivity());
        // Bookmarks are synced each time the fragment is created.
        bookmarkController.syncBookmarks();
    }
    
    @Override
    public void scrollToInitialState()
    {    
    
    }

    @Override
    public void scrollContentToInitialPosition()
    {
    
    }

    @Override
    public void setAsCurrentFragment(boolean currentFragment)
    {
        mCurrentFragment = currentFragment;
    }

    @Override
    public void onDestroy()
    {
        // The exception is logged so that super.onDestroy still runs if unregistering fails.
        try
        {
            final LocalBroadcastManager broadcasterInstance =
                LocalBroadcastManager.getInstance(getActivity());
            broadcasterInstance.unregisterReceiver(journalsChangedReceiver);
        }
        catch (IllegalArgumentException e)
        {
            MCALogger.logException(e);
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_issues_recycler_list, container,
            false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.issues_list_recycler_view);
        mRecyclerContainer = (RelativeLayout) rootView.findViewById(R.id.issues_recycler_container);
     // Set the margings
        setLayoutMargins();
        // For example, a phone in portrait gets 2 columns and a tablet in portrait gets 3.
        final int columNumber = getColumnNumber();
       
        // Starts with no cursor; rows appear once onLoadFinished swaps in the loader's cursor.
        mIssueRecyclerAdapter = new IssuesRecyclerAdapter(getActivity(), null, 
            mJournalIdCurrent, mActivityMode, param);
        
      
        // Set the number of cards and the view lateral margin
        mIssueRecyclerAdapter.setNumberOfCards(columNumber);
        mIssueRecyclerAdapter.setViewLateralMargin(getViewMargin());
      
        final GridLayoutManager layoutManager =
            new GridLayoutManager(getActivity().getApplicationContext(), columNumber);
        // Items of view type 2 span all columns, the others span one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                // With 3 columns, an item of view type 2 takes all 3 cells of its row, while every
                // other item takes 1 cell.
                int viewType = mIssueRecyclerAdapter.getItemViewType(position);
                int viewClose = 2;
                return (viewType == viewClose) ? columNumber : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.scrollToPosition(0);
     
        mRecyclerView.setAdapter(mIssueRecyclerAdapter);
        // Runs after the adapter is set, since the loader may deliver an existing result right
        // away.
        resetLoader(ISSUES_ID);
        mProgressIndicatorController = new ProgressIndicatorController(HomeActivity.snackBar,
            0);
      
        // Casts the host to HomeActivity, so this fragment only works inside that activity.
        showAd();
        ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
        // The listener stays attached and fires on every layout pass of the list.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout()
            {
                // Only set the background image, if this is the current fragment, the fragment is
                // still attached to the activity, the activity is not null and the activity is not
                // finishing.
                if (mCurrentFragment && !isDetached() && (getActivity() != null) &&
                    !getActivity().isFinishing())
                {
                    HomeActivity.mBackgroundImage
                    .setVisibility(View.VISIBLE);
                    HomeActivity.mToolbar
                        .setBackgroundColor(ContextCompat.getColor(
                            getActivity(),
                            android.R.color.transparent));
                }
            }
        });
        return rootView;
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Screen traits are read again because the configuration may have changed while the
        // fragment was paused; the grid is then rebuilt with the new column count.
        mIsPortrait =
            getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        mIsTablet =
            (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        final int columNumber = getColumnNumber();
        mIssueRecyclerAdapter.setNumberOfCards(columNumber);
        mIssueRecyclerAdapter.setViewLateralMargin(getViewMargin());
        setLayoutMargins();
        // Create a grid layout manager. The second parameter is the span count.
        final GridLayoutManager layoutManager =
            new GridLayoutManager(getActivity().getApplicationContext(), columNumber);
        // Items of view type 2 span all columns, the others span one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                int viewType = mIssueRecyclerAdapter.getItemViewType(position);
                int viewClose = 2;
                return (viewType == viewClose) ? columNumber : 1;
            }
        });
        // Set the layout manager for the recycler view.
        mRecyclerView.setLayoutManager(layoutManager);
        // Scroll home.
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Update the variables for the new configuration.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        final int columNumber = getColumnNumber();
        mIssueRecyclerAdapter.setNumberOfCards(columNumber);
        mIssueRecyclerAdapter.setViewLateralMargin(getViewMargin());
        // Update the margins for the new configuration.
        setLayoutMargins();
        
        // Create a grid layout manager. The second parameter is the span count.
        final GridLayoutManager layoutManager =
            new GridLayoutManager(getActivity().getApplicationContext(), columNumber);
        // Items of view type 2 span all columns, the others span one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
        {
            @Override
            public int getSpanSize(int position)
            {
                int viewType = mIssueRecyclerAdapter.getItemViewType(position);
                int viewClose = 2;
                return (viewType == viewClose) ? columNumber : 1;
            }
        });

        // Set the layout manager for the recycler view.
        mRecyclerView.setLayoutManager(layoutManager);
        // Scroll home.
        mRecyclerView.scrollToPosition(0);
        // The ad banner is refreshed for the new configuration too.
        showAd();
    }

    /**
     * Reads the mIsTablet and mIsPortrait fields, so callers refresh them first; for example, a
     * tablet in landscape gives TABLET_LANDSCAPE_COLUMNS, which is 4.
     */
    private int getColumnNumber()
    {
        int columns;

        if ( mIsTablet )
        {
            if ( mIsPortrait )
            {
                columns = TABLET_PORTRAIT_COLUMNS;
            }
            else
            {
                columns = TABLET_LANDSCAPE_COLUMNS;
            }
        }
        else
        {
            if ( mIsPortrait )
            {
                columns = PHONE_PORTRAIT_COLUMNS;
            }
            else
            {
                columns = PHONE_LANDSCAPE_COLUMNS;
            }
        }

        return columns;

    }
    
    /**
     * The dimension is cast to int, which drops any fraction, so 16.5 px becomes 16.
     */
    public int getViewMargin()
    {
        int margin;
        if (mIsPortrait)
        {
            margin =
                (int) getResources().getDimension(R.dimen.issues_portait_margin);
        }
        else
        {
            margin =
                (int) getResources().getDimension(R.dimen.issues_landscape_margin);
        }
        return margin;
    }
    
    public void setLayoutMargins()
    {
        int margin = getViewMargin();
        // Uses the same orientation margin that the adapter receives as its lateral margin.
        Utils.setMargins(mRecyclerContainer, margin, 0, margin, 0);
        
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    // ===============================================================================
    // LOADER MANAGER
    // ===============================================================================

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The id and args are ignored; the query always uses the current sortType and param.
        final ArticleController artController = new ArticleController(getActivity());
        final CursorLoader loader = artController.createCursorLoaderArticlesList(sortType, param, null,
            false);
        // Set update throttle to avoid loader to execute more than twice per second.
        if ( loader != null )
        {
            // Content changes reload the cursor at most once every 500 ms.
            loader.setUpdateThrottle(500L);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Swap in the new data
        if ( mIssueRecyclerAdapter != null )
        {
            // The adapter shows whatever cursor the loader delivers last.
            mIssueRecyclerAdapter.swapCursor(data);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Data is not available anymore, delete the reference.
        if ( mIssueRecyclerAdapter != null )
        {
            // Drops the adapter's reference to the cursor the loader is releasing.
            mIssueRecyclerAdapter.swapCursor(null);
        }
    }

    /**
     * Non-static inner class, so it can write the fragment's param and call resetLoader.
     */
    public class JournalsChangesReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Get the selected journal Id
            int selectedJournalId = intent.getIntExtra("Selected journal Id", 0);
            // Update the params
            param = selectedJournalId;
            // Restart the loader to reflect the correct data for the selected journal.
            resetLoader(ISSUES_ID);
        }

    }

    private void showAd()
    {
        // Update ad banner for the selected journal.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        homeActivity.showAd();
    }

    /**
     * restartLoader discards the old loader and calls onCreateLoader again, so a changed param
     * takes effect; initLoader is used only the first time, when no loader exists under that id.
     */
    public void resetLoader(int loaderId)
    {
        // Reset the loader
        if ( getLoaderManager().getLoader(loaderId) != null )
        {
            getLoaderManager().restartLoader(loaderId, null, this);
        }
        else
        {
            getLoaderManager().initLoader(loaderId, null, this);
        }

    };
    
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Jumps to the top whenever the tab becomes visible; mRecyclerView is still null when this
        // is called before onCreateView.
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            if(mRecyclerView != null)
            {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }
    

    public void updateScrollToIntialPosition()
    {
        // Scroll to the first position of the recyclerview, and power off the
        // scrolling behaviour
        if ( mRecyclerView != null )
        {
            mRecyclerView.scrollToPosition(0);
        }
        // Delay this request, so it gets executed after the scrolling setup is done.
        Handler handler = new Handler();
        // The check runs 300 ms later so that the list has finished its layout and
        // canScrollVertically reflects the new content.
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // A list that cannot scroll either way turns toolbar scrolling off. On a tablet,
                // it turns on only when the adapter count exceeds ARTICLE_LIST_COUNT_TABLET. On a
                // phone, a scrollable list always turns it on.
                if ( !mRecyclerView.canScrollVertically(DOWN) &&
                    !mRecyclerView.canScrollVertically(UP) )
                {
                    HomeActivity.turnOffToolbarScrolling();
                }
                else if ( Utils.isTablet(getActivity()) )
                {
                    if ( mIssueRecyclerAdapter.getCount() > Constants.ARTICLE_LIST_COUNT_TABLET )
                    {
                        HomeActivity.turnOnToolbarScrolling();
                    }
                    else
                    {
                        HomeActivity.turnOffToolbarScrolling();
                    }
                }
                else
                {
                    HomeActivity.turnOnToolbarScrolling();
                }
            }
        }, 300);

    }

}
