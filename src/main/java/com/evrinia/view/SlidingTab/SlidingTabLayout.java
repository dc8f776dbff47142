/*
 * Keeps a horizontally scrolling row of tab labels in step with a ViewPager. setViewPager must run
 * first: it stores the pager, hooks a page-change listener and an adapter observer, and builds one
 * TextView per page inside the SlidingTabStrip child. Adapter changes rebuild and relabel the
 * tabs. Page scrolling moves the strip's indicator and scrolls this view so the active tab stays
 * in sight, and a tab click selects its page. The strip holds the drawing state; this class only
 * tells it which position and fraction to draw.
 */
package com.evrinia.view.SlidingTab;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.evrinia.R;

/**
 * Horizontally scrolling row of tabs for a ViewPager, with an indicator under the selected tab
 * that follows the pager's scrolling.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int TITLE_OFFSET_DIPS = 24;

    private final SlidingTabStrip mTabStrip;
    private final int mTitleOffset;
    private ViewPager mViewPager;
    private int mTextColor;
    private int mScrollState;

    /**
     * Fires on the adapter's notifyDataSetChanged, so the tab count and titles follow the adapter
     * without further calls.
     */
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Pixels kept to the left of a scrolled-to tab; at density 2 this is 48 px.
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        // The strip is the scroll view's only child; setFillViewport(true) stretches it to the
        // visible width when the tabs are narrower.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setViewPager(ViewPager viewPager, int textColor) {
        mTextColor = textColor;
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new InternalViewPagerListener());
        viewPager.getAdapter().registerDataSetObserver(mAdapterObserver);
        populateTabStrip();
    }

    /**
     * When the strip has fewer tabs than the adapter, a new tab is inserted at the position and
     * every tab is relabelled by index, since the insert shifts later tabs; otherwise only the tab
     * at the position takes its new title. E.g. with 4 pages, 3 tabs and position 1, a view goes
     * in at index 1 and tabs 0 to 3 are retitled.
     */
    public void addNewTab(int position, boolean isContentsTab) {
        PagerAdapter adapter = mViewPager.getAdapter();
        if (mTabStrip.getChildCount() < adapter.getCount()) {
            mTabStrip.addView(createTabView(), position);
            updateTabs();
        } else {
            ((TextView) mTabStrip.getChildAt(position)).setText(adapter.getPageTitle(position));
        }
    }

    public void scrollToPosition(final int position) {
        // Posted so it runs after pending layout, when the tabs' left edges are known; the count
        // is checked at that point because the tabs may have changed meanwhile.
        post(new Runnable() {
            @Override
            public void run() {
                if (position < mTabStrip.getChildCount()) {
                    mTabStrip.onViewPagerPageChanged(position, 0f);
                    scrollToTab(position, 0);
                }
            }
        });
    }

    public void setTabStripVisibility(int visibility) {
        mTabStrip.setVisibility(visibility);
    }

    private TextView createTabView() {
        TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        tab.setTextColor(mTextColor);
        tab.setAllCaps(getResources().getBoolean(R.bool.tabs_enable_all_caps));
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        tab.setBackgroundResource(outValue.resourceId);
        int padding = (int) (TAB_PADDING_DIPS * getResources().getDisplayMetrics().density);
        tab.setPadding(padding, padding, padding, padding);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time, so tabs inserted before this one still map
                // to the right page.
                int index = mTabStrip.indexOfChild(v);
                if (index >= 0) {
                    mViewPager.setCurrentItem(index);
                }
            }
        });
        return tab;
    }

    private void populateTabStrip() {
        PagerAdapter adapter = mViewPager.getAdapter();
        // Extra tabs are removed from the end and missing ones appended, reusing the existing
        // views; updateTabs then sets all titles and the selected state.
        while (mTabStrip.getChildCount() > adapter.getCount()) {
            mTabStrip.removeViewAt(mTabStrip.getChildCount() - 1);
        }
        while (mTabStrip.getChildCount() < adapter.getCount()) {
            mTabStrip.addView(createTabView());
        }
        updateTabs();
    }

    private void updateTabs() {
        PagerAdapter adapter = mViewPager.getAdapter();
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tab = mTabStrip.getChildAt(i);
            ((TextView) tab).setText(adapter.getPageTitle(i));
            tab.setSelected(i == current);
        }
        mTabStrip.onViewPagerPageChanged(current, 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab's left edge plus the offset sits mTitleOffset from the left, except at
     * the very start, where tab 0 at rest stays flush. E.g. with tab left 300, offset 50 and title
     * offset 48, this calls scrollTo(302).
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Pages beyond the tabs built so far are ignored.
            if (position >= mTabStrip.getChildCount()) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Pixels already scrolled toward the next tab: an offset of 0.25 on a 200 px tab gives
            // 50.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging or settling, onPageScrolled already moves the indicator; only a
            // selection that arrives while idle jumps straight to the page.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }
}
