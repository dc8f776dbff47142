/*
 * Draws, beneath its tab children, a coloured indicator under the selected tab, a border along the
 * bottom and a vertical divider between neighbouring tabs. The owning layout calls
 * onViewPagerPageChanged with a position and a fraction toward the next tab, and each redraw
 * places and colours the indicator from those two values. Colours come from the custom colorizer
 * when one is set, else from the defaults.
 */
package com.evrinia.view.SlidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    private static final int BORDER_THICKNESS_DIPS = 1;
    private static final int INDICATOR_THICKNESS_DIPS = 3;
    private static final int DIVIDER_THICKNESS_DIPS = 1;
    private static final float DIVIDER_HEIGHT = 0.5f;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
    private static final int DEFAULT_DIVIDER_COLOR = 0x20000000;

    private final int mBorderThickness;
    private final int mIndicatorThickness;
    private final Paint mPaint = new Paint();
    private final Paint mDividerPaint = new Paint();
    private SlidingTabLayout.TabColorizer mCustomTabColorizer;
    private int mSelectedPosition;
    private float mSelectionOffset;

    SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mBorderThickness = (int) (BORDER_THICKNESS_DIPS * density);
        mIndicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
        mDividerPaint.setStrokeWidth((int) (DIVIDER_THICKNESS_DIPS * density));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        mCustomTabColorizer = customTabColorizer;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    private int indicatorColor(int position) {
        return mCustomTabColorizer != null ? mCustomTabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR;
    }

    private int dividerColor(int position) {
        return mCustomTabColorizer != null ? mCustomTabColorizer.getDividerColor(position) : DEFAULT_DIVIDER_COLOR;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int childCount = getChildCount();
        // No indicator is drawn when there are no tabs or the stored position is past the last
        // one; the border and dividers are still drawn.
        if (childCount > 0 && mSelectedPosition < childCount) {
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = indicatorColor(mSelectedPosition);
            // Between tabs, the indicator's edges move linearly toward the next tab: with offset
            // 0.25, current left 0 and next left 200, left becomes 50.
            if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
                int nextColor = indicatorColor(mSelectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, mSelectionOffset);
                }
                View nextTitle = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1f - mSelectionOffset) * right);
            }
            mPaint.setColor(color);
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mPaint);
        }
        // The border takes the divider colour of position 0.
        mPaint.setColor(dividerColor(0));
        canvas.drawRect(0, height - mBorderThickness, getWidth(), height, mPaint);
        // Dividers span the middle half of the height: at height 48 they run from 12 to 36.
        int separatorTop = (int) (height * (1f - DIVIDER_HEIGHT) / 2f);
        // One divider sits at the right edge of each tab but the last, so none is drawn with fewer
        // than two tabs.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            mDividerPaint.setColor(dividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + height * DIVIDER_HEIGHT, mDividerPaint);
        }
    }

    /**
     * Mixes each RGB channel with weight ratio on color1, e.g. ratio 0.25 with reds 200 and 0
     * gives 50; alpha is not carried over, and Color.rgb returns an opaque colour.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        float inverse = 1f - ratio;
        return Color.rgb((int) (Color.red(color1) * ratio + Color.red(color2) * inverse),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverse),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverse));
    }
}
