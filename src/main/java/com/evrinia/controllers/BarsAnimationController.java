/*
 * Moves the toolbar, sliding tabs, tab background strip, articles header, search bar and home
 * background image in step with the vertical scrolling of a RecyclerView or an ExtendedWebView.
 * Each constructor picks which of these views take part and installs one scroll hook: a
 * RecyclerView scroll listener or the web view's scroll callback. Both hooks measure the bars into
 * barsHeight and toolbarAnimationLimit and track the running scroll in overallYScroll. They turn
 * each scroll step into an offset between 0 and barsHeight, applied at once by moveBars or over a
 * short animation by moveBarsAnimated. An item decoration pads the first row of the list by
 * barsHeight so the content starts below the bars.
 */
package com.evrinia.controllers;

import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.evrinia.R;
import com.evrinia.utils.Utils;
import com.evrinia.view.ExtendedWebView;
import com.evrinia.view.SearchBarView;
import com.evrinia.view.SlidingTab.SlidingTabLayout;

/**
 * BarsAnimation Controller is a class for main bar with sliding tabs animation on scrolling or
 * swiping.
 */

public class BarsAnimationController {

    /**
     * Share of the movable range (barsHeight minus toolbarAnimationLimit) used for the idle snap:
     * a smaller offset past the limit snaps the bars back, a larger one hides them.
     */
    private static float BARS_LIMIT_FOR_BARS_ADJUSTMENT = 0.45F;

    /**
     * Null in the web view constructor, which has no list to pad.
     */
    private final TopSpaceItemDecoration mTopSpaceItemDecoration;

    /**
     * Durations in milliseconds passed to the view property animations.
     */
    public static final int BARS_ANIMATION_LAPSE_SHORT = 50;
    public static final int BARS_ANIMATION_LAPSE_LONG = 200;

    private final Toolbar mToolbarContainer;
    private final ImageView mBackgroundImageView;
    private final View mSlidingBackgroundColorView;

    private final RecyclerView mRecyclerView;
    private final SearchBarView mSearchBar;
    private final ExtendedWebView mWebView;
    private final View mHeaderArticles;

    private final SlidingTabLayout mSlidingTab;
    private RecyclerView.OnScrollListener mScrollListener;

    /**
     * Number of leading adapter positions, counted from 0, that TopSpaceItemDecoration pads by
     * barsHeight.
     */
    private int numberOfColumnsWithPadding = 1;
    /**
     * When true, the web view callback always moves the bars directly, and scrollToInitialState
     * leaves the toolbar shown.
     */
    private boolean isArticleWebView = false;
    /**
     * Gates every alpha change of the tab background strip; when false, the strip keeps whatever
     * alpha it was given.
     */
    private boolean isBackgroundColorAnimated = true;
    /**
     * When true, the item decoration skips the last adapter position unless it is position 0.
     */
    private boolean mHasRefresh = true;

    /**
     * Full distance the bars can move. 0 means not yet measured, and the measuring methods then
     * accept the next reading.
     */
    private int barsHeight = 0;
    /**
     * Offset the sliding tabs move before the toolbar starts to move; 0 without sliding tabs and
     * for web views.
     */
    private int toolbarAnimationLimit = 0;
    /**
     * Scratch values for the list listener: the current bars offset as a positive number, and the
     * new clamped offset.
     */
    private int toolbarTranslationY = 0;
    private int newTranslationYValue = 0;
    /**
     * Running vertical scroll position, summed from list scroll steps or taken as the last web
     * view top offset clamped at 0.
     */
    private int overallYScroll = 0;

    public BarsAnimationController(FragmentActivity activity,
                                   RecyclerView recycleView) {

        // The tabs, strip and background image are looked up by id and may be null; the code skips
        // them wherever it checks for null, but the toolbar is used without checks.
        mToolbarContainer = (Toolbar) activity.findViewById(R.id.toolbar);
        mSlidingTab = (SlidingTabLayout) activity.findViewById(R.id.sliding_tabs);
        mSlidingBackgroundColorView = activity.findViewById(R.id.sliding_tabs_background_view);
        if (mSlidingBackgroundColorView != null) {
            // Check different styles by theme
            if (activity.getResources().getBoolean(R.bool.style_by_theme)) {
                mSlidingBackgroundColorView.setBackgroundColor(
                        Utils.getColorForJournal(activity, "accent_1", R.color.accent_1));
            } else {
                mSlidingBackgroundColorView.setBackgroundColor(
                        Utils.getColorForJournal(activity, "primary", R.color.primary));
            }
        }
        mBackgroundImageView = (ImageView) activity.findViewById(R.id.home_background_image);

        mRecyclerView = recycleView;
        mTopSpaceItemDecoration = new TopSpaceItemDecoration();
        // The decoration reads barsHeight through this controller, so the first-row padding
        // follows the measured bars.
        mRecyclerView.addItemDecoration(mTopSpaceItemDecoration);

        // These are not used in this constructor
        mHeaderArticles = null;
        mWebView = null;
        mSearchBar = null;

        if (mRecyclerView != null) {
            configureRecyclerViewListener();
        }
    }

    /**
     * Articles list setup. The strip is always made visible, and with no background it is painted
     * opaque in the global background color, because isBackgroundColorAnimated is then false and
     * its alpha never changes.
     */
    public BarsAnimationController(FragmentActivity activity,
                                   RecyclerView recycleView,
                                   View headerArticles,
                                   boolean needsToShowBackground) {

        mToolbarContainer = (Toolbar) activity.findViewById(R.id.toolbar);
        mSlidingTab = (SlidingTabLayout) activity.findViewById(R.id.article_sliding_tabs);
        this.isBackgroundColorAnimated = needsToShowBackground;
        mSlidingBackgroundColorView = activity.findViewById(R.id.sliding_tabs_background_view);
        mSlidingBackgroundColorView.setVisibility(View.VISIBLE);
        if (!needsToShowBackground) {
            mSlidingBackgroundColorView.setBackgroundColor(
                    Utils.getColorForJournal(activity, "global_background_color", R.color.global_background_color));
            mSlidingBackgroundColorView.setAlpha(1.0f);
        }

        mBackgroundImageView = (ImageView) activity.findViewById(R.id.home_background_image);

        mRecyclerView = recycleView;
        mTopSpaceItemDecoration = new TopSpaceItemDecoration();
        mRecyclerView.addItemDecoration(mTopSpaceItemDecoration);

        // The articles header only moves with the bars when no background is shown
        mHeaderArticles = needsToShowBackground ? null : headerArticles;
        mWebView = null;
        mSearchBar = null;

        if (mRecyclerView != null) {
            configureRecyclerViewListener();
        }
    }

    /**
     * Web view setup: only the toolbar and search bar move, so toolbarAnimationLimit stays 0 and
     * moveBars shifts both by the full offset.
     */
    public BarsAnimationController(FragmentActivity activity,
                                   ExtendedWebView webView,
                                   boolean isArticleWebView) {

        mToolbarContainer = (Toolbar) activity.findViewById(R.id.toolbar);
        mSearchBar = (SearchBarView) activity.findViewById(R.id.searchBarView);

        mSlidingTab = null;
        mSlidingBackgroundColorView = null;
        mBackgroundImageView = null;
        mRecyclerView = null;
        mTopSpaceItemDecoration = null;
        mHeaderArticles = null;

        mWebView = webView;
        this.isArticleWebView = isArticleWebView;

        if (mWebView != null) {
            configureWebViewListener();
        }
    }

    /**
     * Places the views at once for a bars offset dy (0 fully shown, barsHeight fully hidden) and a
     * scroll position yScroll. Past the limit the tabs stay at least limit up; without a header
     * the toolbar takes only the part of dy above the limit. Example: limit 8, dy 50 and yScroll
     * 200 put the tabs and strip at -50, the toolbar and search bar at -42, and the background
     * image at -100.
     */
    private void moveBars(int dy, int yScroll) {
        int slidingTabDeltaY = (yScroll > toolbarAnimationLimit) ? Math.max(toolbarAnimationLimit, dy) : dy;
        // Move the sliding tabs and the articles header with the scroll
        if (mSlidingTab != null) {
            mSlidingTab.setTranslationY(-slidingTabDeltaY);
        }
        if (mHeaderArticles != null) {
            // With a header, the toolbar moves together with the header and tabs by the same
            // offset.
            mHeaderArticles.setTranslationY(-slidingTabDeltaY);
            mToolbarContainer.setTranslationY(-slidingTabDeltaY);
        }
        else {
            // Without the articles header, the toolbar only moves past the animation limit
            final int toolbarDeltaY = dy >= toolbarAnimationLimit ? (dy - toolbarAnimationLimit) : 0;
            mToolbarContainer.setTranslationY(-toolbarDeltaY);
            if (mSearchBar != null) {
                mSearchBar.setTranslationY(-toolbarDeltaY);
            }
        }

        // Clamped at 0 so that the strip never shifts below its resting place.
        final int backgroundColorViewDeltaY = Math.max(0, slidingTabDeltaY);
        if (mSlidingBackgroundColorView != null) {
            mSlidingBackgroundColorView.setTranslationY(-backgroundColorViewDeltaY);
        }

        // Half the scroll, so the image moves more slowly than the content; clamped at 0 for
        // negative scroll sums.
        final int backgroundImageViewDeltaY = Math.max(0, yScroll / 2);
        if (mBackgroundImageView != null) {
            mBackgroundImageView.setTranslationY(-backgroundImageViewDeltaY);
        }
    }

    /**
     * Animated counterpart of moveBars that ignores the scroll position. The tabs, header and
     * strip all go to -dy, while the toolbar and search bar go to minus the part of dy above the
     * limit.
     */
    private void moveBarsAnimated(int dy) {
        int toolbarDY =
                (dy <= toolbarAnimationLimit) ? 0 : (dy - toolbarAnimationLimit);
        mToolbarContainer.animate().translationY(-toolbarDY).setDuration(BARS_ANIMATION_LAPSE_SHORT);
        if (mSearchBar != null) {
            mSearchBar.animate().translationY(-toolbarDY).setDuration(BARS_ANIMATION_LAPSE_SHORT);
        }
        if (mSlidingTab != null) {
            mSlidingTab.animate().translationY(-dy).setDuration(BARS_ANIMATION_LAPSE_SHORT);
        }
        if (mHeaderArticles != null) {
            mHeaderArticles.animate().translationY(-dy).setDuration(BARS_ANIMATION_LAPSE_SHORT);
        }
        if (mSlidingBackgroundColorView != null) {
            mSlidingBackgroundColorView.animate().translationY(-dy).setDuration(BARS_ANIMATION_LAPSE_SHORT);
        }
    }

    public void showBarsAnimated() {
        moveBarsAnimated(0);
    }

    /**
     * Puts the tabs and strip limit up and, when no header is tracked, the toolbar at 0. The
     * current scroll only affects the background image.
     */
    public void showBars() {
        moveBars(toolbarAnimationLimit, overallYScroll);
    }

    /**
     * Moves the bars by the last measured barsHeight, which has no effect before the first
     * measurement.
     */
    public void hideBars(boolean animated) {
        if (animated) {
            moveBarsAnimated(barsHeight);
        } else {
            moveBars(barsHeight, overallYScroll);
        }
    }

    /**
     * Resets the scroll sum along with the list so that later scroll steps are summed from the top
     * again.
     */
    public void scrollRecyclerToInitialPosition() {
        if (mRecyclerView != null) {
            overallYScroll = 0;
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Returns every view to its resting offset, except that a non-article web view has its toolbar
     * and search bar moved out by barsHeight.
     */
    public void scrollToInitialState() {
        scrollRecyclerToInitialPosition();

        if (mBackgroundImageView != null) {
            mBackgroundImageView.setTranslationY(0);
        }

        if (mSlidingBackgroundColorView != null) {
            mSlidingBackgroundColorView.animate().translationY(0);
        }

        if (mSlidingTab != null) {
            mSlidingTab.animate().translationY(0);
        }

        if (mHeaderArticles != null) {
            mHeaderArticles.animate().translationY(0);
        }

        int deltaY = (isArticleWebView || mWebView == null) ? 0 : barsHeight;
        if (mSearchBar != null) {
            mSearchBar.animate().translationY(-deltaY);
        }

        mToolbarContainer.animate().translationY(-deltaY);
    }

    /**
     * The strip is fully opaque once the content has scrolled at all, and transparent at the top.
     */
    public void validateTabsBackgroundColor() {
        /*
         * Only must be sure the alpha value is correct with the overall scroll, when the regular
         * horizontal news tabs are being shown
         */
        if (mSlidingTab != null && mSlidingBackgroundColorView != null && isBackgroundColorAnimated) {
            if (overallYScroll > 0) {
                mSlidingBackgroundColorView.animate().alpha(1.0f);
            }
            else {
                mSlidingBackgroundColorView.animate().alpha(0.0f);
            }
        }
    }

    /**
     * The listener is created once and reused. clearOnScrollListeners removes every listener added
     * earlier to this RecyclerView before this one is attached.
     */
    private void configureRecyclerViewListener() {

        if (mScrollListener == null) {

            mScrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // refresh the bars height and the animation limit
                        getUpdatedAnimationBarsHeightForRecyclerView();

                        // How far the tabs sit past the limit; 0 without tabs, which skips the
                        // snap.
                        int deltaYNotExceedingLimit = (mSlidingTab == null) ? 0 : ((int) Math.abs(mSlidingTab.getTranslationY()) - toolbarAnimationLimit);

                        // The snap runs only when scrolled beyond barsHeight, so near the top the
                        // bars stay where the scrolling left them.
                        if (deltaYNotExceedingLimit > 0 && overallYScroll > barsHeight) {
                            // Example: barsHeight 112 and limit 8 give 104 * 0.45 = 46 after
                            // truncation. Tabs at -40 give 32 and snap back to the limit; tabs at
                            // -80 give 72 and hide fully.
                            int deltaLimitForBarsAdjustment = (int) ((barsHeight - toolbarAnimationLimit) * BARS_LIMIT_FOR_BARS_ADJUSTMENT);

                            if (deltaYNotExceedingLimit <= deltaLimitForBarsAdjustment) {
                                moveBarsAnimated(toolbarAnimationLimit);
                            } else {
                                moveBarsAnimated(barsHeight);
                            }
                        }

                        // Make sure the sliding tab background view has the proper alpha value
                        if (overallYScroll <= toolbarAnimationLimit && mSlidingBackgroundColorView != null && isBackgroundColorAnimated) {
                            mSlidingBackgroundColorView.animate().alpha(0.0f).start();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // refresh the bars height and the animation limit
                    getUpdatedAnimationBarsHeightForRecyclerView();

                    //obtain the translation sliding tab y value
                    toolbarTranslationY = (mSlidingTab != null) ? Math.abs((int) mSlidingTab.getTranslationY()) : Math.abs((int) mToolbarContainer.getTranslationY());

                    //keep overall sum of y data
                    overallYScroll += dy;

                    //set our content overall y scroll value
                    if(dy >= 0) {
                        newTranslationYValue = Math.min(barsHeight, toolbarTranslationY + dy);
                        moveBars(newTranslationYValue, overallYScroll);

                        // Make sure the sliding tab background view has the proper alpha value
                        if (newTranslationYValue >= barsHeight && mSlidingBackgroundColorView != null && isBackgroundColorAnimated) {
                            mSlidingBackgroundColorView.setAlpha(1.0f);
                        }
                    } else if (dy < 0) {
                        newTranslationYValue = Math.max(toolbarTranslationY + dy, 0);
                        moveBars(newTranslationYValue, overallYScroll);
                    }
                }
            };
        }

        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    /**
     * The callback is registered only when the toolbar was found.
     */
    private void configureWebViewListener() {

        if (mToolbarContainer != null) {
            mWebView.setOnScrollChangedCallback(new ExtendedWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int l, int t) {
                    // refresh the bars height and the animation limit
                    getUpdatedAnimationBarsHeightForWebView();

                    //set our content overall y scroll value
                    t = Math.max(t, 0);
                    // Step since the last callback, turned below into a bars offset clamped to
                    // 0..barsHeight from the toolbar's current offset; for example, the toolbar at
                    // -20 and a step of 40 give 60.
                    int yScroll = t - overallYScroll;
                    overallYScroll = t;

                    if (yScroll > 0) {
                        yScroll = (int) Math.min(barsHeight, Math.abs(mToolbarContainer.getTranslationY()) + yScroll);
                    } else if (yScroll < 0) {
                        yScroll = (int) Math.max(Math.abs(mToolbarContainer.getTranslationY()) + yScroll, 0);
                    }

                    if (overallYScroll == 0 && !isArticleWebView) {  //should animate as defaults for overall scroll and top position
                        moveBarsAnimated(0);
                    } else if (overallYScroll < barsHeight && !isArticleWebView) { //should animate out of sight
                        moveBarsAnimated(barsHeight);
                    } else {
                        // Article pages, and other pages scrolled at least barsHeight, follow the
                        // scroll directly.
                        moveBars(yScroll, overallYScroll);
                    }
                }
            });
        }
    }

    /**
     * Bars height for lists is the toolbar height plus the tab top, and the limit is derived from
     * it. Example: toolbar 56, tab top 56 and tab height 48 give barsHeight 112 and limit 8.
     */
    public int getUpdatedAnimationBarsHeightForRecyclerView() {
        int actualValue;
        if (mSlidingTab == null) {
            actualValue = mToolbarContainer.getHeight();
        } else {
            actualValue = mToolbarContainer.getHeight() + mSlidingTab.getTop();
        }

        //avoid old values
        if (barsHeight == 0 || (actualValue > 0 && barsHeight != actualValue)) {
            barsHeight = actualValue;

            if (mSlidingTab == null) {
                toolbarAnimationLimit = 0;
            } else {
                toolbarAnimationLimit = barsHeight - mToolbarContainer.getHeight() - mSlidingTab.getHeight();
            }
        }

        return barsHeight;
    }

    /**
     * Same rule applied to the toolbar alone, with a limit of 0; without a toolbar the stored
     * height is returned unchanged.
     */
    public int getUpdatedAnimationBarsHeightForWebView() {
        int actualValue = (mToolbarContainer != null) ? mToolbarContainer.getHeight() : 0;

        //avoid old values
        if (mToolbarContainer != null && (barsHeight == 0 || (actualValue > 0 && barsHeight != actualValue))) {
            barsHeight = mToolbarContainer.getHeight();
            toolbarAnimationLimit = 0;
        }

        return barsHeight;
    }

    /**
     * A later measuring call replaces this value when its reading is positive and differs, or when
     * the value was set to 0.
     */
    public void setBarsHeight(int barsHeight) {
        this.barsHeight = barsHeight;
    }

    public int getNumberOfColumnsWithPadding() {
        return numberOfColumnsWithPadding;
    }

    public void setNumberOfColumnsWithPadding(int numberOfColumnsWithPadding) {
        this.numberOfColumnsWithPadding = numberOfColumnsWithPadding;
    }

    public int getOverallYScroll() {
        return overallYScroll;
    }

    public void setOverallYScroll(int overallYScroll) {
        this.overallYScroll = overallYScroll;
    }

    public void setmHasRefresh(boolean mHasRefresh) {
        this.mHasRefresh = mHasRefresh;
    }

    /**
     * Measures barsHeight again on each call, so the top padding follows the current bars.
     */
    public class TopSpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position < getNumberOfColumnsWithPadding()) {
                if (!mHasRefresh || (mHasRefresh && (position == 0 || position != (parent.getAdapter().getItemCount() - 1)))) {
                    // Add top margin to the items of the first row; with refresh, the last item is
                    // skipped unless it is the first one
                    outRect.top = getUpdatedAnimationBarsHeightForRecyclerView();
                }
            }
        }
    }
}
