/*
 * Builds the home screen's tabs from rows returned by NavigationDrawerController.getTabList(). For
 * each row whose Type is 0, 1 or 2 it creates a child fragment and adds it, with the row's Title,
 * to the inner FragmentStatePagerAdapter. The ViewPager is bound to the activity's shared static
 * tabLayout, which is shown in onResume and hidden in onDestroyView. A page-change listener
 * records the selected position and asks the selected child to reset its scroll. A local broadcast
 * receiver is registered in onStart and unregistered in onStop; it rebuilds the tabs by calling
 * loadHomeTabs again with the view stored in onViewCreated.
 */
package com.evrinia.fragments.slidingtabscolors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.controllers.NavigationDrawerController;
import com.evrinia.fragments.AllArticlesFragment;
import com.evrinia.fragments.FeedTabFragment;
import com.evrinia.fragments.IssuesRecyclerListFragment;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/*
 * This Home fragment used for loading the tablayout for creating the tabs with various types of fragments
 * Note : Here the tablayout have been made dynamic according to the sqlite db table initialize for the drawer listview
 */

public class SlidingTabsHomeFragment extends Fragment {
    /**
     * Passed through Utils.getIntentString in onStart to form the action the receiver listens for,
     * so a sender must build its intent action from the same derived string.
     */
    public static final String NEEDS_TO_UPDATE_HOME_TABS = "Needs to update tabs";
    /**
     * Tab strip padding in pixels for phones; onViewCreated applies it as 10 * SMARTPHONE_FACTOR
     * (1), giving 10 on the left and right and 0 at the top and bottom.
     */
    private static final int SMARTPHONE_LEFT_PADDING = 10;
    private static final int SMARTPHONE_RIGHT_PADDING = 10;
    private static final int SMARTPONE_TOP_PADDING = 0;
    private static final int SMARTPONE_BOTTOM_PADDING = 0;
    /**
     * Tablet padding, applied unscaled as 24 pixels left and right for both seven-inch and other
     * tablets.
     */
    private static final int TABLET_LEFT_PADDING = 24;
    private static final int TABLET_RIGHT_PADDING = 24;
    private static final int TABLET_TOP_PADDING = 0;
    private static final int TABLET_BOTTOM_PADDING = 0;
    private static final int TABLET_10_INCH_FACTOR= 3;
    private static final int TABLET_7_INCH_FACTOR= 2;
    private static final int SMARTPHONE_FACTOR= 1;
    private static final int TAB_ITEM_FEED_TITLE=1;
    private static final int TAB_ITEM_FEED_TYPE=0;
    private static final int TAB_ITEM_FEED_FLAG_TEXT = 6;
    private static final int TAB_ITEM_FEED_ICON = 5;
    private static final int TAB_ITEM_FEED_SORT_BY_XML = 4;
    private static final int TAB_ITEM_FEED_CSS = 3;
    private static final int TAB_ITEM_FEED_URL = 2;
    /**
     * Key under which newInstance stores the type in the fragment's argument bundle.
     */
    public static final String TYPE_OF_TABS="typeOfTabs";
    /**
     * ArticleType values that pick the AllArticlesFragment label in loadHomeTabs; any other value
     * falls back to "All Articles".
     */
    private static final int ARTICLES_TYPE_FIRST_EDITION=2;
    private static final int ARTICLES_TYPE_OPEN_ISSUES=3;
    public static TabLayout tabLayout;
    public static ImageView mBackgroundImage;
    /**
     * Holds the details of the most recently read feed row; each Type 2 row overwrites it.
     */
    private String[] feedsArrayDetails = null;
    /**
     * Created anew in every onStart and unregistered in onStop, so at most one instance is
     * registered at a time.
     */
    private HomeMenuUpdateReceiver mReceiverHomeMenuChanges;
    ViewPager viewPager;
    View view;
    /**
     * Position of the last page selected; onConfigurationChanged reselects this tab after a
     * rotation.
     */
    private int mTabnumber = 0;
    public static Toolbar mToolbar;
    /**
     * Replaced with a fresh adapter on every loadHomeTabs call, including rebuilds triggered by
     * the broadcast.
     */
    Adapter adapter;
    private boolean mIsPortrait;
    private boolean mFirstLoad;

    /**
     * The type is kept in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static SlidingTabsHomeFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt(TYPE_OF_TABS, type);
        SlidingTabsHomeFragment fragment = new SlidingTabsHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_sliding_tabs_home_fragment_new, container, false);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The activity owns a single tab strip; it is shown on each resume, and onDestroyView
        // hides it so other screens do not display these tabs.
        HomeActivity.tabLayout.setVisibility(View.VISIBLE);
        mToolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
        mBackgroundImage = (ImageView)getActivity().findViewById(R.id.home_background_image);
        // On each resume the toolbar is made transparent and the home background image is made
        // visible.
        mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        ((HomeActivity) getActivity()).restoreActionBar();
        HomeActivity.mBackgroundImage.setVisibility(View.VISIBLE);
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        HomeActivity.tabLayout.setVisibility(View.GONE);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // getTabAt returns null when the index is out of range, for example after a rebuild with
        // fewer tabs, so the null check guards the reselect.
        TabLayout.Tab tab = HomeActivity.tabLayout.getTabAt(mTabnumber);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.view = view;
        // The view is kept so the broadcast receiver can rebuild the tabs later without a view
        // argument of its own.
        loadHomeTabs(view);
    }

    /*
    This method basically loads you the tabs based on db entry
     */
    private void loadHomeTabs(View view) {
        NavigationDrawerController mNavigationDrawerController = new NavigationDrawerController(getActivity());
        Cursor mList = mNavigationDrawerController.getTabList();
        // Declared outside the loop and only reassigned for Type 0 rows, so it defaults to 1,
        // which yields "All Articles".
        int articleType = 1;
        adapter = new Adapter(getChildFragmentManager());

        if (mList.moveToFirst()) {
            do {
                // Type selects the tab's content: 0 gives an articles list, 1 an issues list and 2
                // a feed; rows with any other value produce no fragment.
                int type = mList.getInt(mList.getColumnIndex("Type"));
                if (type == 0) {
                    articleType = mList.getInt(mList.getColumnIndex("ArticleType"));
            }
            Fragment fragment = null;
            if (type == 0) {
                    // Example: a Type 0 row with ArticleType 2 gives "first edition articles", 3
                    // gives "All Articles open issues", and 1 falls through to "All Articles".
                    if(articleType==ARTICLES_TYPE_FIRST_EDITION){
                        fragment = AllArticlesFragment.newInstance("first edition articles");
                    }else if(articleType==ARTICLES_TYPE_OPEN_ISSUES){
                        fragment = AllArticlesFragment.newInstance("All Articles open issues");
                    }else{
                        fragment = AllArticlesFragment.newInstance("All Articles");

                    }
                }else if (type == 1) {
                fragment = new IssuesRecyclerListFragment();
            }else if (type == 2) {
                // Six column values in this order: feed type, feed title, URL, sort-by-XML, flag
                // text and DOI-link flag; FeedTabFragment receives them together with 0.
                String arrayDetails[] = {mList.getString(mList.getColumnIndex("FeedType")),
                        mList.getString(mList.getColumnIndex("FeedTitle")),
                        mList.getString(mList.getColumnIndex("URL")),
                        mList.getString(mList.getColumnIndex("SortByXML")),
                        mList.getString(mList.getColumnIndex("FlagText")),
                        mList.getString(mList.getColumnIndex("UseDOILink"))
                };
                feedsArrayDetails = arrayDetails;
                fragment = FeedTabFragment.newInstance(feedsArrayDetails,0);

            }
            // Only rows that produced a fragment add a tab, so the adapter count can be lower than
            // the row count.
            if (fragment != null)
                adapter.addFragment(fragment, mList.getString(mList.getColumnIndex("Title")));
        } while (mList.moveToNext()) ;
        }
        if (!mList.isClosed()) {
            mList.close();
        }

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(mList.getCount());

        if (null != viewPager) {
            setupViewPager(viewPager, adapter);
            final ViewPager.OnPageChangeListener pageChangeListener1 = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    mTabnumber = position;
                    // Page 0 only resets the child's scroll; any other page also turns on toolbar
                    // scrolling and resets the toolbar first.
                    switch (position) {
                        case 0:
                            // instantiateItem returns the fragment already attached for this
                            // position, or creates one through getItem if none exists yet.
                            Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
                            if (fragment instanceof IssuesRecyclerListFragment) {
                                IssuesRecyclerListFragment recylerLayoutFragment = (IssuesRecyclerListFragment) fragment;
                                recylerLayoutFragment.updateScrollToIntialPosition();
                            }else if (fragment instanceof FeedTabFragment) {
                                FeedTabFragment feedFragment = (FeedTabFragment) fragment;
                                feedFragment.updateScrollToIntialPosition();
                            }else if (fragment instanceof AllArticlesFragment) {
                                AllArticlesFragment articlesFragment = (AllArticlesFragment) fragment;
                                articlesFragment.updateScrollToIntialPosition();
                            }

                            break;
                        default:
                            // For Toolbar scrolling behavior and animation
                            HomeActivity.turnOnToolbarScrolling();
                            HomeActivity.resetToolBar();
                            Fragment fragment1 = (Fragment) adapter.instantiateItem(viewPager, position);
                            if (fragment1 instanceof IssuesRecyclerListFragment) {
                                IssuesRecyclerListFragment recylerLayoutFragmentOne = (IssuesRecyclerListFragment) fragment1;
                                recylerLayoutFragmentOne.updateScrollToIntialPosition();
                            }else if (fragment1 instanceof FeedTabFragment) {
                                FeedTabFragment feedFragment = (FeedTabFragment) fragment1;
                                feedFragment.updateScrollToIntialPosition();
                            }else if (fragment1 instanceof AllArticlesFragment) {
                                AllArticlesFragment articlesFragment = (AllArticlesFragment) fragment1;
                                articlesFragment.updateScrollToIntialPosition();
                            }
                            break;

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            };
            if (mList.getCount() > 0) {
                viewPager.setOnPageChangeListener(pageChangeListener1);
                    // A newly attached listener is not called for the page already showing, so
                    // after 200 ms page 0's handling is run directly to reset its scroll.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTabnumber = 0;
                            pageChangeListener1.onPageSelected(0);
                        }
                    }, 200);
            }
        }

        // TabLayout builds one tab per adapter page, labelled by getPageTitle.
        HomeActivity.tabLayout.setupWithViewPager(viewPager);

        // Analytics logging for navigating to the tabs
            Analytics mAnalytics = Analytics.getAnalytics(getActivity());
            mAnalytics.startFlurry(getActivity());
            String category = "Navigation- Navigated to tab";
			mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getActivity()), category, null);

        // Seven-inch and other tablets both get 24-pixel side padding; phones get 10. Each branch
        // binds the pager to the tab strip again after the padding changes.
        if (Utils.isSevenInchTablet(getActivity())) {
            HomeActivity.tabLayout.setPadding(TABLET_LEFT_PADDING, TABLET_TOP_PADDING, TABLET_RIGHT_PADDING, TABLET_BOTTOM_PADDING);
            HomeActivity.tabLayout.setupWithViewPager(viewPager);
        }else if (!Utils.isTablet(getActivity())) {
            HomeActivity.tabLayout.setPadding(SMARTPHONE_LEFT_PADDING*SMARTPHONE_FACTOR, SMARTPONE_TOP_PADDING, SMARTPHONE_RIGHT_PADDING*SMARTPHONE_FACTOR, SMARTPONE_BOTTOM_PADDING);
            HomeActivity.tabLayout.setupWithViewPager(viewPager);
        } else {
            HomeActivity.tabLayout.setPadding(TABLET_LEFT_PADDING, TABLET_TOP_PADDING, TABLET_RIGHT_PADDING, TABLET_BOTTOM_PADDING);
            HomeActivity.tabLayout.setupWithViewPager(viewPager);

        }

    }
private void setupViewPager(ViewPager viewPager, Adapter adapter) {
    viewPager.setAdapter(adapter);
    // Notifying right after setting the adapter makes the pager read the current page count.
    viewPager.getAdapter().notifyDataSetChanged();
}
    /*
 basically this inner adapter class is useful for getting the tab fragments
  */
class Adapter extends FragmentStatePagerAdapter {
    /**
     * Parallel lists: addFragment appends to both, so a fragment and its title share an index, and
     * getPageTitle depends on that alignment.
     */
    private final List<Fragment> mFragments = new ArrayList<Fragment>();
    private final List<String> mFragmentTitles = new ArrayList<String>();

    public Adapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null only when no fragment was added; the pager requests positions below
        // getCount, so get stays within bounds.
        return mFragments !=null &&  mFragments.size() > 0 ? mFragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }
}
    /*
    Reloads the home tabs when a tab update broadcast is received
     */
    public class HomeMenuUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Rebuilds every tab from the database using the view saved in onViewCreated,
            // replacing the previous adapter.
            loadHomeTabs(view);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        //registers for broadcast messages to the handler
        LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getActivity());
        mReceiverHomeMenuChanges = new HomeMenuUpdateReceiver();
        // The action is derived from NEEDS_TO_UPDATE_HOME_TABS, so only intents carrying that
        // derived action trigger a rebuild.
        mgr.registerReceiver(mReceiverHomeMenuChanges, new IntentFilter(Utils.getIntentString(getActivity(), SlidingTabsHomeFragment.NEEDS_TO_UPDATE_HOME_TABS)));
    }
    @Override
    public void onStop() {
        // An IllegalArgumentException from unregistering is logged instead of interrupting onStop,
        // and super.onStop still runs afterwards.
        try {
            LocalBroadcastManager mgr = LocalBroadcastManager.getInstance(getActivity());
            mgr.unregisterReceiver(mReceiverHomeMenuChanges);
        } catch (IllegalArgumentException e) {
            MCALogger.logException(e);
        }
        super.onStop();
    }
}
