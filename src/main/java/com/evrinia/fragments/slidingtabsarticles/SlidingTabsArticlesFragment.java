/*
 * Shows a fragment of article lists as swipeable tabs, one tab per category row from a cursor,
 * with an optional "contents" tab first. Issue lists use tabs type 1 and general lists use type 2.
 * onCreate starts a loader whose cursor reaches onLoadFinished, which hands it to the pager
 * adapter. The adapter turns new rows into TabPagerItem entries in mTabs and adds matching tabs to
 * the SlidingTabLayout. Each item builds an ArticleListFragment. onPause records the visible tab
 * and onResume restores it, either by category id or back to the contents tab. The fragment also
 * drives header, toolbar and background views it reads from HomeActivity statics.
 */
package com.evrinia.fragments.slidingtabsarticles;

import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleController;
import com.evrinia.controllers.JournalController;
import com.evrinia.controllers.TocController;
import com.evrinia.fragmentInterfaces.FragmentTabInterface;
import com.evrinia.fragments.ArticleListFragment;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.Utils;
import com.evrinia.view.SlidingTab.SlidingTabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SlidingTabsArticlesFragment extends Fragment implements
		LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Loader id for general lists. Issue loaders are offset by LOADER_OFFSET times the activity
	 * mode, so the two kinds of list do not share a loader id.
	 */
	private static final int ADVANCED_RELEASE_ID = 0;
	private static final int LOADER_ID_GROUP_CURSOR = 13;
	/**
	 * Marks "no category" and is the same value as the contents tab's category id, so selecting it
	 * means the contents tab.
	 */
	private static final int GET_ALL_TOCS_ID = -1;
	private static final int LOADER_OFFSET = 10000;
	private static final int TABLET_10_INCH_FACTOR = 3;
	private static final int TABLET_7_INCH_FACTOR = 2;
	private static final int SMARTPHONE_FACTOR = 1;
	private static final String SELECTED_CATEGORY_ID = "category id";
	private static final String TABS_TYPE = "tabs type";
	private static final String ISSUE_DTO = "issueDTO";
	private static final String JOURNAL_ID = "journal Id";

	/** 1 = issue articles list, 2 = general articles list */
	private int mTabsType;

    /** issue cover or date-volume header */
	private CardView mIssueHeaderCard;
	FrameLayout frameLayout;
	FrameLayout.LayoutParams params;
	/** List of tabs to show */
	private List<TabPagerItem> mTabs = new ArrayList<>();
	/** SlidingTabLayout layout **/
	private SlidingTabLayout mSlidingTabLayout;
	/** view pager holding the tab pages **/
	private ViewPager mViewPager;
	/** whether the current tab has already been selected after loading */
	private boolean mIsCurrentTabSelected = false;
	/** whether the contents tab is shown as first tab */
	private boolean mContentsTabEnabled = false;
	/** categories cursor **/
	private Cursor mCursor;
	/** current article selected category id **/
	private int mSelectedCategoryId;
	/** issue whose articles are listed **/
	private IssueDTO mIssueDTO;
	/** article controller **/
	private transient ArticleController mArticleController;
	/** pager adapter **/
	private ArticleFragmentPagerAdapter mPagerAdapter;
	/** current in screen tab **/
	private int mCurrentTab;
	/** current selected article index **/
	private int mCurrentSelectedTabIndex;
	/** to bring back to contents does not matter where you came from **/
	private boolean mReturnToContents = false;
    /** boolean to check if the device is in portrait orientation **/
    private boolean mIsPortrait;

    /** util class **/
    private Utils mUtil;
    private IOUtils mUtils;

    private AppPreferences mAppPreferences;
    private int mJournalId =-1;

    /**
     * Builds an issue-list instance whose tabs type comes from the issue itself. The issue is
     * stored as a Serializable argument so onCreate can read it back.
     */
    public static SlidingTabsArticlesFragment newInstance(IssueDTO pIssueDTO)
	{
		Bundle args = new Bundle();
		args.putInt(TABS_TYPE, pIssueDTO.getTabsType());
		args.putSerializable(ISSUE_DTO, pIssueDTO);
		SlidingTabsArticlesFragment fragment = new SlidingTabsArticlesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds a general (category) list instance. The journal id is stored but only read in
	 * multi-journal mode.
	 */
	public static SlidingTabsArticlesFragment newInstance(int pTabsType,
			int pCategoryId, int pJournalId)
	{
		Bundle args = new Bundle();
		args.putInt(TABS_TYPE, pTabsType);
		args.putInt(SELECTED_CATEGORY_ID, pCategoryId);
		args.putInt(JOURNAL_ID, pJournalId);
		SlidingTabsArticlesFragment fragment = new SlidingTabsArticlesFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		HomeActivity.turnOnToolbarScrolling();
		HomeActivity.resetToolBar();
		mArticleController = new ArticleController(getActivity());
		mUtils = IOUtils.getInstance(getActivity());
		mAppPreferences =new AppPreferences(getActivity());
		mIsPortrait = ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? true
				: false);
        mCurrentSelectedTabIndex = 0;
		final Bundle args = getArguments();
		mTabsType = args.getInt(TABS_TYPE);


        // The contents tab exists only for issue lists, and only when either the all-articles tab
        // flag or the page TOC flag is set.
        mContentsTabEnabled = isIssueArticleList() &&
                (getActivity().getResources().getBoolean(R.bool.isIssueAllArticlesTabEnabled) || getActivity().getResources().getBoolean(R.bool.pageTOC));

		// Only types 1 and 2 start a loader. Any other value leaves the fragment with no cursor,
		// and the adapter then reports no pages.
		if (mTabsType == 1)
		{
			mIssueDTO = (IssueDTO) args.getSerializable(ISSUE_DTO);
			createIssueArticleLoader();
		} else if (mTabsType == 2)
		{
			mSelectedCategoryId = args.getInt(SELECTED_CATEGORY_ID);
			// In single-journal mode mJournalId stays at -1, which later makes the general loader
			// and createFragment fall back to their single-journal paths.
			if(!mAppPreferences.isSingleJournal()){
				mJournalId=args.getInt(JOURNAL_ID,-1);
			}
			createGeneralArticleLoader();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mIsPortrait = ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? true
				: false);
		// Orientation must be recomputed first because the tab margins are chosen from
		// mIsPortrait.
		setSlidingTabLayoutMargins();
	}

	private void createIssueArticleLoader()
	{
		// The loader id combines the activity mode and the fixed group id, e.g. activity mode 2
		// gives 2 * 10000 + 13 = 20013.
		final int loaderId = (mIssueDTO.getActivityMode() * LOADER_OFFSET)
				+ LOADER_ID_GROUP_CURSOR;
        final Bundle pArgs = getArguments();
		Loader<Cursor> loader = getLoaderManager().getLoader(loaderId);
		// A loader that exists but has been reset is restarted so it queries again. Otherwise
		// initLoader reuses any live loader and its last result, or creates one.
		if (loader != null && loader.isReset())
		{
			getLoaderManager().restartLoader(loaderId, pArgs, this);
		} else
		{
			getLoaderManager().initLoader(loaderId, pArgs, this);
		}

	}

	private void createGeneralArticleLoader()
	{
		final int loaderId = ADVANCED_RELEASE_ID;
		final Bundle pArgs = getArguments();
		// Same reuse-or-restart rule as the issue loader, under the fixed id 0.
		Loader<Cursor> loader = getLoaderManager().getLoader(loaderId);
		if (loader != null && loader.isReset())
		{
			getLoaderManager().restartLoader(loaderId, pArgs, this);
		} else
		{
			getLoaderManager().initLoader(loaderId, pArgs, this);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		final View rootView = inflater.inflate(
				R.layout.fragment_article_tabs, container, false);
		// The header card lives in the activity's shared header layout, not in this fragment's
		// view, so it outlives this view. onDestroyView hides that layout again.
		mIssueHeaderCard = (CardView) HomeActivity.mArticleHeaderLayout
				.findViewById(R.id.issue_header_card);
		return rootView;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState)
	{

		mViewPager = (ViewPager) view.findViewById(R.id.article_viewpager);

		// The adapter's tab item type (3 for issue, 4 for general) later picks which
		// ArticleListFragment variant each tab builds.
		if (isIssueArticleList())
		{
			 mPagerAdapter = new ArticleFragmentPagerAdapter(getChildFragmentManager(),3);
            
		} else
		{
			// General lists make the toolbar transparent and show the home background image.
			// onResume undoes this for issue lists.
			HomeActivity.mToolbar.setBackgroundColor(ContextCompat.getColor(
				getActivity(), android.R.color.transparent));
			HomeActivity.mBackgroundImage = (ImageView) getActivity()
				.findViewById(R.id.home_background_image);
	 		HomeActivity.mBackgroundImage.setVisibility(View.VISIBLE);
			 mPagerAdapter = new ArticleFragmentPagerAdapter(
			 	getChildFragmentManager(),4);

		}
		mSlidingTabLayout = (SlidingTabLayout)view.findViewById(R.id.article_sliding_tabs);

		// set layout header info
		setLayoutHeader(view);

		// set toolbar title
		if (isIssueArticleList())
		{
			setIssueArticleToolbarTitle();
		} else
		{
			setGeneralArticleToolbarTitle();
		}
		
		// This must run after mSlidingTabLayout and mPagerAdapter are assigned, because it binds
		// them to the pager.
		configuresSlidingTabLayout();

		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Restores the opaque journal-colored toolbar and hides the background image for issue
		// lists, reversing what a general list may have set.
		if (mTabsType == 1)
		{
			HomeActivity.mBackgroundImage.setVisibility(View.GONE);
			HomeActivity.mToolbar.setBackgroundColor(Utils.getColorForJournal(
				getContext(), "primary", R.color.primary));
		}

		mIsPortrait = ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? true
				: false);

		if (isIssueArticleList())
		{
			setHeaderLayoutMargins();
		}

		setSlidingTabLayoutMargins();
		// First restores the tab index saved in onPause. The branches below may then move the
		// pager to a different tab.
		mViewPager.setCurrentItem(mCurrentTab);
		// Unless the contents tab was showing, the tab whose category id matches
		// mSelectedCategoryId wins. If no tab matches, the index restored above stays.
		if (!mReturnToContents)
		{
			// search current category in previous return
			for (int counter = 0; counter < mTabs.size(); counter++)
			{
				if (mTabs.get(counter).getmCategoryId() == mSelectedCategoryId)
				{
					mViewPager.setCurrentItem(counter);
                    mCurrentSelectedTabIndex = counter;
                    mSlidingTabLayout.scrollToPosition(counter);
                    break;
				}
			}
		} else
		{
			// return to contents if it was the contents tab
			mReturnToContents = false;
			mViewPager.setCurrentItem(0);
            mCurrentSelectedTabIndex = 0;
            mSlidingTabLayout.scrollToPosition(0);
		}

        // With page TOC on, an issue list has only the contents page, so the tab strip is hidden.
        if (isIssueArticleList() && getResources().getBoolean(R.bool.pageTOC)){
            mSlidingTabLayout.setTabStripVisibility(View.GONE);
        }else{
            mSlidingTabLayout.setTabStripVisibility(View.VISIBLE);
        }


		// Hide spinner
		((HomeActivity) getActivity()).hideHomeSpinner();

	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		HomeActivity.mArticleHeaderLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The current tab is saved so onResume can reselect it. On a contents-enabled list, index
		// 0 is the contents tab.
		mCurrentTab = mViewPager.getCurrentItem();
		if (mContentsTabEnabled && mCurrentTab == 0)
		{
			mReturnToContents = true;
		}
	}

	/**
	 * A value of -1 ("all TOCs") is ignored, so the last real category stays remembered for
	 * reselection in onResume.
	 */
	public void selectedCategoryId(int pCategoryId)
	{
		if (pCategoryId != GET_ALL_TOCS_ID)
		{
			mSelectedCategoryId = pCategoryId;
		}
	}

	private void setLayoutHeader(View view)
	{
		// The date and volume header with the cover is shown only for issue lists on tablets.
		// Phones never make the shared header visible here.
		if (isIssueArticleList())
		{
			if (Utils.isTablet(getActivity()))
			{
				HomeActivity.mArticleHeaderLayout.setVisibility(View.VISIBLE);
				TextView twIssueDate = (TextView) HomeActivity.mArticleHeaderLayout
						.findViewById(R.id.issue_header_date);
				TextView twIssueVolume = (TextView) HomeActivity.mArticleHeaderLayout
						.findViewById(R.id.issue_header_volume);
				twIssueDate.setTypeface(Utils.getFontRobotoRegular(getActivity()));
				twIssueVolume.setTypeface(Utils.getFontRobotoMedium(getActivity()));
				// When there is no issue date, the volume text is shown in the date field instead
				// and the volume field is left untouched.
				if (mIssueDTO.getIssueDate().length() > 0)
				{
					twIssueDate.setText(mIssueDTO.getIssueDate());
					twIssueVolume.setText(mIssueDTO.getIssueVolume());
				} else
				{
					twIssueDate.setText(mIssueDTO.getIssueVolume());
				}
				setIssueCoverImage(HomeActivity.mArticleHeaderLayout);
				setHeaderLayoutMargins();
			}
		}
	}

	private void setIssueArticleToolbarTitle()
	{
		HomeActivity.mToolbar.setTitle(mIssueDTO.getIssueTitle());
	}

	private void setGeneralArticleToolbarTitle()
	{
		String toolbarTitle = "";
		// A single journal uses a fixed title. Otherwise the journal name, looked up by
		// mJournalId, is put into a format string.
		if(JournalController.shouldShowSingleJournalTextsAndViews(getActivity())) {
			toolbarTitle = getString(R.string.navigation_drawer_categories_title);
		} else {
			final JournalController journalController = new JournalController(getActivity());
			final String formattedTitle = getString(R.string.navigation_drawer_categories_multi_title);
			final String journalName = journalController.getJournalNameById(mJournalId);
			toolbarTitle = String.format(formattedTitle, journalName);
		}
		HomeActivity.mToolbar.setTitle(toolbarTitle);
	}

	/**
	 * Places the issue header card. Only the left margin differs between portrait and landscape,
	 * and the bottom margin is always 0.
	 */
	public void setHeaderLayoutMargins()
	{
		int currentMarginLeft = 0, currentMarginTop = 0, currentMarginRight = 0;

		if (mIsPortrait)
		{
			currentMarginLeft = (int) getResources().getDimension(
					R.dimen.article_issue_header_image_left_portrait_margin);
			currentMarginTop = (int) getResources().getDimension(
					R.dimen.article_issue_header_image_top_margin);
			currentMarginRight = (int) getResources().getDimension(
					R.dimen.article_issue_header_image_right_margin);
			Utils.setMargins(mIssueHeaderCard, currentMarginLeft, currentMarginTop,
					currentMarginRight, 0);

		} else
		{
			currentMarginLeft = (int) getResources()
                    .getDimension(R.dimen.article_issue_header_image_left_landscape_margin);
			currentMarginTop = (int) getResources().getDimension(
					R.dimen.article_issue_header_image_top_margin);
			currentMarginRight = (int) getResources().getDimension(
					R.dimen.article_issue_header_image_right_margin);
			Utils.setMargins(mIssueHeaderCard, currentMarginLeft, currentMarginTop,
					currentMarginRight, 0);
		}
	}
	
	/**
	 * Fills the cover image in the shared header card and hides the card's description and cover
	 * sub-layouts.
	 */
	private void setIssueCoverImage(View view) 
	{
		CardView issueCard = (CardView) view.findViewById(R.id.issue_header_card);
		ImageView cardImageView = (ImageView) issueCard.findViewById(R.id.issue_image_cover);
		RelativeLayout issueDescription = (RelativeLayout) issueCard.findViewById(R.id.issue_description_layout);
		LinearLayout coverLayout = (LinearLayout) issueCard.findViewById(R.id.cover_layout);
		issueDescription.setVisibility(View.GONE);
		String coverImagePath = mIssueDTO.getIssueCoverImgPath();
		ViewGroup.LayoutParams params = cardImageView.getLayoutParams();
		params.height = (int) getResources().getDimension(R.dimen.article_issue_header_image_height);
		coverLayout.setVisibility(View.GONE);
		Uri coverUri = null;
		// Picks the cover source in order: the downloaded file path if there is one, then a
		// bundled first-edition cover for issue id 0, otherwise a placeholder drawable.
		if (coverImagePath != null) {
			final String imageKey = coverImagePath;
			coverUri = Uri.fromFile(new File(imageKey));

		}  else if(mIssueDTO.getIssueId()==0) {
			coverUri= Utils.getUriToDrawable(getActivity(),R.drawable.first_edition_cover);
		} else {
			coverUri= Utils.getUriToDrawable(getActivity(),R.drawable.cover_placeholder);
		}

		final int currentHeight = (int) getResources().getDimension(R.dimen.current_issue_card_image_height);
		final int currentWidth = (int) getResources().getDimension(R.dimen.current_issue_card_image_width);
		// These overwrite the header height set a few lines above, so the image uses the
		// current-issue card size. The wrapping layout is given the same height.
		params.height = currentHeight;
		params.width = currentWidth;

		LinearLayout mImageLayout = (LinearLayout) issueCard.findViewById(R.id.issue_image_cover_layout);
		ViewGroup.LayoutParams coverLayoutParams = mImageLayout.getLayoutParams();
		coverLayoutParams.height = params.height;

		if (coverUri != null) {
			// Glide loads the image resized to the card dimensions, shows a half-size thumbnail
			// first and keeps both the source and the resized image in the disk cache.
			Glide.with(getActivity())
					.load(coverUri)
					.thumbnail(0.5f)
					.crossFade()
					.override(params.width, params.height)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(cardImageView);
			cardImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both loader kinds pass getArguments() as the bundle. A null bundle gives a null loader. The
	 * type 1 branch queries the issue's TOC categories, and the other branch queries all
	 * categories for mJournalId.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
	{
	    CursorLoader cursorLoader = null;

	    if (mTabsType == 1)
        {
			if (bundle!=null)
			{
				cursorLoader = mArticleController.createCursorLoaderTocCategoriesList(
                        mIssueDTO.getIssueId(),
                        mIssueDTO.getJournalIdCurrent(), null);
			}

		}else if(bundle!=null)
		{
			cursorLoader = mArticleController.createCursorLoaderTocAllCategoriesList(mJournalId, false);
		}

        // The throttle limits how often content changes can trigger reloads to at most one every
        // 500 ms.
        if (cursorLoader != null) cursorLoader.setUpdateThrottle(500);
        return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
	{
		// Only the first non-null cursor selects a tab and marks a fragment as current. Later
		// cursors just update the adapter and its tabs.
		if (cursor != null)
		{
			mPagerAdapter.swapCursor(cursor);
			if (!mIsCurrentTabSelected)
			{
                mViewPager.setCurrentItem(mCurrentSelectedTabIndex);
				mIsCurrentTabSelected = true;
				FragmentStatePagerAdapter adapter =
						(FragmentStatePagerAdapter) mViewPager.getAdapter();
				if (mViewPager.getAdapter().getCount()>0)
				{
					// The page at mCurrentTab is obtained, created if needed, through the adapter
					// and flagged as current. Every page fragment is therefore expected to
					// implement FragmentTabInterface.
					FragmentTabInterface fragment =
							(FragmentTabInterface) adapter.instantiateItem(mViewPager,
                                    mCurrentTab);
					fragment.setAsCurrentFragment(true);
				}
			}
		}
	}
	@Override
	public void onLoaderReset(Loader<Cursor> arg0)
	{
		
	}

	/**
	 * Non-static inner adapter: it reads and writes the fragment's mCursor, mTabs and
	 * mContentsTabEnabled instead of keeping its own copies. FragmentStatePagerAdapter keeps only
	 * nearby page fragments alive and saves the state of the others.
	 */
	public class ArticleFragmentPagerAdapter extends
			FragmentStatePagerAdapter
	{
		/** type of tab item: 3 for issue articles, 4 for general articles */
		private int mTabItemType;
       
        /**
         * Create an ArticleFragmentPagerAdapter and specify type of tab
         * (issue articles or general articles)
         * @param pFragmentManager the fragment manager
         * @param pTabItemType the type of tab item
         */
        ArticleFragmentPagerAdapter(FragmentManager pFragmentManager,
									int pTabItemType)
		{
			super(pFragmentManager);
			mTabItemType=pTabItemType;
        }

		/**
		 * Tabs are topped up before indexing, so a position reported by getCount has a matching
		 * TabPagerItem even when the cursor grew after the last swap.
		 */
		@Override
		public Fragment getItem(int pPosition)
		{
			// create new tabs if they haven't been created
			addNewTabs();
			return mTabs.get(pPosition).createFragment();
		}

		/**
		 * Counts cursor rows unless page TOC is on, then adds one for the contents tab when
		 * enabled. Examples: 5 rows with contents gives 6; page TOC with contents gives 1 whatever
		 * the cursor holds; 0 rows without page TOC gives 0 even with contents enabled.
		 */
		@Override
		public int getCount()
		{
			int fragmentsToDisplay = 0;

			if (!getResources().getBoolean(R.bool.pageTOC) && mCursor != null && mCursor.getCount()>0){
				fragmentsToDisplay =  mCursor.getCount();
			}

			if (mContentsTabEnabled
					&& (getResources().getBoolean(R.bool.pageTOC) || fragmentsToDisplay != 0)){
				fragmentsToDisplay += 1;
			}

			return fragmentsToDisplay;
		}

		@Override
		public CharSequence getPageTitle(int pCategoryPosition)
		{
            String pageTitle;
            // Cursor rows are shifted by one when the contents tab occupies position 0, so page 3
            // reads row 2.
            if (mContentsTabEnabled && pCategoryPosition == 0)
            {
                pageTitle = getActivity().getString(R.string.issue_contents_tab);
            }else{
                int categoryPos = pCategoryPosition;

                if(mContentsTabEnabled)categoryPos--;

                mCursor.moveToPosition(categoryPos);
                int orderNum = mCursor.getInt(mCursor.getColumnIndexOrThrow("orderNum"));
                int journalid = mCursor.getInt(mCursor.getColumnIndexOrThrow("journalId"));

                TocController tocController  = new TocController(getActivity());
                // A second query counts the articles of this category within its journal. Exactly
                // one result row gives the singular "name" column, and any other count gives
                // "pluralName". That cursor is closed before returning.
                Cursor mArticleTypeCursor = tocController.getArticleCountInTocByOrderNum(orderNum, journalid);

                if(mArticleTypeCursor.getCount() == 1)
                    pageTitle =  mCursor.getString(mCursor.getColumnIndexOrThrow("name"));
                else
                    pageTitle = mCursor.getString(mCursor.getColumnIndexOrThrow("pluralName"));

                mArticleTypeCursor.close();
            }


            // Titles are uppercased here only when tab-wide all caps is off but category all caps
            // is on.
            return (!getActivity().getResources().getBoolean(R.bool.tabs_enable_all_caps)
                    && getActivity().getResources().getBoolean(R.bool.tabs_categories_text_to_all_caps)

                    ? pageTitle.toUpperCase() : pageTitle);


		}

		/**
		 * Swapping in the same cursor does nothing. A new cursor refreshes the page count first,
		 * then adds tabs for rows not seen yet. Old cursors are not closed here.
		 */
		public void swapCursor(Cursor c)
		{
			if (mCursor != c)
			{
				mCursor = c;
				this.notifyDataSetChanged();
				addNewTabs();
			}
		}

        /**
         * Gets the static cursor for this pager
         * @return cursor all pages
         */
        public Cursor getCursor()
		{
			return mCursor;
		}

		/**
		 * Walks the cursor once. Step 0 adds the contents tab when enabled, and each later step
		 * reads the current row and then advances. The loop ends when moveToNext fails or, after
		 * the contents step, when the cursor is empty.
		 */
		private void addNewTabs()
		{
			if (areThereNewCategoriesAvailable())
			{
				if(mCursor!=null) {
					mCursor.moveToFirst();
				}
				for (int counter = 0, isCursorEmpty = 0;
					 isCursorEmpty == 0 || (counter == 0 && mContentsTabEnabled);
					 counter++)
				{
					if (mContentsTabEnabled && counter == 0)
					{
						addContentsTab();
						// With page TOC, only the contents tab is built and cursor rows never
						// become tabs, which matches getCount.
						if (getResources().getBoolean(R.bool.pageTOC))
							return;
						if (mCursor == null || mCursor.getCount() == 0){
							isCursorEmpty = 1;
						} else {
							isCursorEmpty = 0;
						}
					} else
					{
						int categoryId = mCursor.getInt(mCursor
								.getColumnIndexOrThrow("_id"));
						// Category ids already present are skipped, so delivering an overlapping
						// cursor does not create duplicate tabs.
						if (isNewCategory(categoryId))
						{
							addTab(counter);
						}
						if (!mCursor.moveToNext())
						{
							isCursorEmpty = 1;
						} else
						{
							isCursorEmpty = 0;
						}
					}
				}
			}
		}

		/**
		 * New tabs are needed when the cursor has more rows than there are tabs, or when the
		 * contents tab is enabled and nothing has been added yet. The contents tab is counted on
		 * both sides.
		 */
		private boolean areThereNewCategoriesAvailable()
		{
			return (mCursor != null && mCursor.getCount() + (mContentsTabEnabled ? 1 : 0) > mTabs.size())
					|| (mContentsTabEnabled && mTabs.size() == 0);
		}

		/**
		 * Linear scan of mTabs by category id. Returns true only when no existing tab has this id.
		 */
		private boolean isNewCategory(int pCategoryId)
        {
            boolean isNew = true;
            for (int counter = 0; counter < mTabs.size(); counter++)
            {
                if (mTabs.get(counter).getmCategoryId() == pCategoryId)
                {
                    isNew = false;
                    break;
                }
            }
            return isNew;
        }
		
		private void addContentsTab()
		{
			final String contents = getActivity().getString(R.string.issue_contents_tab);
			int tab_indicator;

			// The contents tab's indicator color follows the theme accent when style_by_theme is
			// set, and the journal's category indicator color otherwise.
			if(getResources().getBoolean(R.bool.style_by_theme)){
				tab_indicator =  Utils.getColorForJournal(
						getContext(), "accent_1", R.color.accent_1);
			}else{
				tab_indicator = Utils.getColorForJournal(
						getContext(), "category_tab_indicator_color", R.color.category_tab_indicator_color);
			}

			// add tab only if it is not already there
			if (mTabs.size() == 0 || mTabs.get(0).getmCategoryId() != -1)
			{
				mTabs.add(new TabPagerItem( -1, contents,tab_indicator,
                        ContextCompat.getColor(getActivity(),R.color.sliding_tab_bar_divider_line_color),
						mTabItemType));
				mSlidingTabLayout.addNewTab(0, true);
				//no category cursor is selected then select contents.
				if (GET_ALL_TOCS_ID == mSelectedCategoryId)
				{
					mCurrentSelectedTabIndex = 0;
				}
			}
		}

		/**
		 * The argument is the tab position. With a contents tab it is one more than the cursor
		 * row, e.g. tab 3 reads row 2.
		 */
		private void addTab(int pCursorIndexPosition)
		{
            int cursorPos = pCursorIndexPosition;
            if (mContentsTabEnabled)
			{
                cursorPos = pCursorIndexPosition - 1;
			}
            mCursor.moveToPosition(cursorPos);

                String title = mCursor.getString(mCursor
					.getColumnIndexOrThrow("name"));

			int categoryId = mCursor.getInt(mCursor
					.getColumnIndexOrThrow("_id"));

			mTabs.add(new TabPagerItem( categoryId, title,
							ContextCompat.getColor(getActivity(),R.color.category_tab_indicator_color),
                            ContextCompat.getColor(getActivity(),R.color.sliding_tab_bar_divider_line_color),
							 mTabItemType));

			mSlidingTabLayout.addNewTab(pCursorIndexPosition, false);

			// If this is the remembered category, its tab position becomes the index
			// onLoadFinished selects first.
			if (categoryId == mSelectedCategoryId)
			{
                mCurrentSelectedTabIndex = pCursorIndexPosition;
			}
		}
	}


	/**
	 * Non-static inner class, so createFragment can read the fragment's issue, journal and
	 * selected category at the moment a page is built.
	 */
	public class TabPagerItem
	{
		/** identifier for each tab **/
		private final int mCategoryId;
		/** tab title **/
		private final CharSequence mTitle;
		/** tab indicator color **/
		private final int mIndicatorColor;
		/** tab divider color **/
		private final int mDividerColor;
		/** indicate if tab is for issue articles **/
		private final int mTabType;
		

		TabPagerItem(int pCategoryId, CharSequence pTitle,
					 int pIndicatorColor, int pDividerColor, int pTabType)
		{
			this.mCategoryId = pCategoryId;
			this.mTitle = pTitle;
			this.mIndicatorColor = pIndicatorColor;
			this.mDividerColor = pDividerColor;
			this.mTabType = pTabType;

		}

		Fragment createFragment()
		{
			Fragment articleFragment ;
			// Type 3 builds an issue list for this category. The boolean passed is true only for
			// the contents tab (id -1), together with the issue, journal and activity mode.
			if (mTabType == 3)
			{

				articleFragment = ArticleListFragment.newInstance(mCategoryId,
						1,
						(getmCategoryId() == -1) ? true : false,
						mIssueDTO.getIssueId(), mIssueDTO.getJournalIdCurrent(),
						mIssueDTO.getActivityMode());
			} else
			{
				// General lists pass journal id 0 in single-journal mode or when no positive
				// journal id was given, otherwise they pass the real journal id.
				if(mAppPreferences.isSingleJournal() || mJournalId<=0)
				{
					articleFragment = ArticleListFragment.newInstance(mCategoryId,
							2, mSelectedCategoryId,0);
				}else {
					articleFragment = ArticleListFragment.newInstance(mCategoryId,
							2, mSelectedCategoryId,mJournalId);
				}
			}
			return articleFragment;
		}

		public int getmCategoryId()
		{
			return mCategoryId;
		}

		CharSequence getTitle()
		{
			return mTitle;
		}

		int getIndicatorColor()
		{
			return mIndicatorColor;
		}

		int getDividerColor()
		{
			return mDividerColor;
		}

		int getTabType()
		{
			return mTabType;
		}
		
		
	}

	public void setSlidingTabLayoutMargins()
	{
        // With page TOC the tab margins are left unchanged. Otherwise the margin size depends on
        // orientation.
        if (!getResources().getBoolean(R.bool.pageTOC)){
            if (mIsPortrait)
            {
                int tabMargin = (int) getResources().getDimension(
                        R.dimen.article_issues_tab_portait_margin);
                setMargins(tabMargin);
            } else
            {
                int tabMargin = (int) getResources().getDimension(
                        R.dimen.article_issues_tab_landscape_margin);
                setMargins(tabMargin);
            }
        }
    }

	private void setMargins(int pTabMargin)
	{

		if (isIssueArticleList())
		{
			setIssueArticleListMargins(pTabMargin);
		}
	}

	/**
	 * Only tablets showing issue lists get the symmetric left and right tab margins. Phones and
	 * general lists keep the layout's own margins.
	 */
	private void setIssueArticleListMargins(int pTabMargin)
	{
		if (Utils.isTablet(getActivity()))
		{
			Utils.setMargins(mSlidingTabLayout, pTabMargin, 0, pTabMargin,
					0);
		}
	}



	/**
	 * Binds the adapter to the pager, then ties the tab layout to the pager with a text color
	 * chosen by list type, sets tab colors and adds the page-change handling.
	 */
	private void configuresSlidingTabLayout()
	{
		// set pager adapter
		mViewPager.setAdapter(mPagerAdapter);
		if (isIssueArticleList()){
			mSlidingTabLayout.setViewPager(mViewPager,ContextCompat.getColor(getActivity(),R.color.tab_issues_text_color));
        } else{
			mSlidingTabLayout.setViewPager(mViewPager,ContextCompat.getColor(getActivity(),R.color.tab_text_color));
		}

		//Creating a custom tab color class
		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer()
		{

			// Every tab uses the same indicator color, so the position is ignored.
			@Override

			public int getIndicatorColor(int position)
			{
				// When in Theme mode, use the accent color instead of the per journal indicator color
				return (getResources().getBoolean(R.bool.style_by_theme))? Utils.getColorForJournal(
						getContext(), "accent_1", R.color.accent_1)
						: Utils.getColorForJournal(
						getContext(), "category_tab_indicator_color", R.color.category_tab_indicator_color);

			}

			@Override
			public int getDividerColor(int position)
			{
				return ContextCompat.getColor(getActivity(),R.color.sliding_tab_bar_divider_line_color);
			}
		});

		final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int pState)
			{

			}

			@Override
			public void onPageScrolled(int pPosition,
									   float pPositionOffsets,
									   int pPositionOffsetPixels)
			{

			}

			// Both cases reset the chosen page's list scroll position. Only pages other than the
			// first also turn toolbar scrolling on and reset the toolbar. Each page is assumed to
			// be an ArticleListFragment.
			@Override
			public void onPageSelected(final int pPosition)
			{

				ArticleListFragment mArticleFragment;

				switch (pPosition)
				{
					case 0:
						mArticleFragment = (ArticleListFragment) mPagerAdapter
								.instantiateItem(mViewPager, pPosition);
                        if (mArticleFragment != null){
                            mArticleFragment.updateScrollToIntialPosition();
                        }
                        break;
					default:
						HomeActivity.turnOnToolbarScrolling();
						HomeActivity.resetToolBar();
						mArticleFragment = (ArticleListFragment) mPagerAdapter
								.instantiateItem(mViewPager, pPosition);
                        if (mArticleFragment != null){
                            mArticleFragment.updateScrollToIntialPosition();
                        }
                        break;
				}

			}
		};

		mViewPager.setOnPageChangeListener(pageChangeListener);
		
		// After 300 ms the first page gets the same handling as a selected page, but only if the
		// adapter has pages by then.
		mViewPager.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if (mPagerAdapter.getCount() > 0)
				{
					pageChangeListener.onPageSelected(0);
				}
			}
		}, 300);

		setSlidingTabLayoutMargins();
	}
	
	
	/**
	 * True only for tabs type 1. Any other type is treated as a general list.
	 */
	private boolean isIssueArticleList()
	{
		return (mTabsType == 1) ? true
				: false;
	}
}
