/*
 * ViewGroup that pages horizontally by scrolling itself, with a Scroller animating the snap after
 * a drag. It takes over a touch only for a mostly horizontal move past the touch slop that the web
 * view permits; otherwise the web view keeps the gesture. When a snap ends, computeScroll commits
 * the new screen, then a posted runnable rearranges the placeholders and notifies the listener.
 * setCount bounds how far paging can go.
 */
package com.evrinia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.evrinia.web.MCAWebView;

/**
 * Horizontal pager over {@code count} virtual screens that share one web view. The web view is
 * kept at child index == current screen (empty placeholders before it), laid out at x = i * width.
 */
public class RealViewSwitcher extends ViewGroup {

    public interface OnScreenSwitchListener {
        void onScreenSwitched(boolean rightOrBelow);
    }

    /**
     * Milliseconds; FLING_SPEED is in pixels per millisecond.
     */
    private static final int SNAP_DURATION = 300;
    private static final float FLING_SPEED = 0.5f;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private MCAWebView mWebView;
    private OnScreenSwitchListener mOnScreenSwitchListener;
    private int mCount;
    private int mCurrentScreen;
    /**
     * -1 means no snap is pending; otherwise the screen being animated to, which computeScroll
     * commits.
     */
    private int mNextScreen = -1;
    private boolean mDragging;
    private float mStartX;
    private float mStartY;
    private long mDownTime;

    public RealViewSwitcher(Context context) {
        this(context, null);
    }

    public RealViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setWebView(MCAWebView webView) {
        mWebView = webView;
        placeWebView();
    }

    public void setCount(int count) {
        mCount = count;
    }

    public void setPosition(int position) {
        // Stopping the snap and clearing the target keeps computeScroll from overwriting the new
        // position; negative positions become 0.
        mScroller.forceFinished(true);
        mNextScreen = -1;
        mCurrentScreen = Math.max(position, 0);
        placeWebView();
        // Width is 0 before the first layout; onLayout scrolls again once it is known.
        scrollTo(mCurrentScreen * getWidth(), 0);
    }

    public int getCurrentScreen() {
        return mCurrentScreen;
    }

    public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
        mOnScreenSwitchListener = listener;
    }

    public void orientationSnapToScreen(Context context) {
        orientationSnapToScreen(context, context.getResources().getConfiguration().orientation);
    }

    public void orientationSnapToScreen(Context context, int orientation) {
        mScroller.forceFinished(true);
        mNextScreen = -1;
        // Deferred with post, so getWidth is read when the runnable runs, not now.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(mCurrentScreen * getWidth(), 0);
            }
        });
    }

    public void setStartX(float startX) {
        mStartX = startX;
    }

    public void setStartY(float startY) {
        mStartY = startY;
    }

    public Scroller getmScroller() {
        return mScroller;
    }

    private void placeWebView() {
        if (mWebView == null) {
            return;
        }
        if (indexOfChild(mWebView) < 0) {
            addView(mWebView);
        }
        // Invisible placeholders inserted at the front push the web view right; moving from index
        // 0 to screen 2 adds two.
        while (indexOfChild(mWebView) < mCurrentScreen) {
            View placeholder = new View(getContext());
            placeholder.setVisibility(GONE);
            addView(placeholder, 0);
        }
        // Moving back removes from the front instead; index 3 to screen 1 removes two.
        while (indexOfChild(mWebView) > mCurrentScreen) {
            removeViewAt(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.layout(i * width, 0, (i + 1) * width, b - t);
            }
        }
        // Re-aligns after size changes, but not while the Scroller is animating.
        if (mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    /**
     * A left swipe pages right only if a later screen exists and the web view agrees; a right
     * swipe needs an earlier screen. With 3 screens, on screen 2 a left swipe never pages.
     */
    private boolean canPage(float x) {
        if (mWebView == null || !mWebView.canSwipe()) {
            return false;
        }
        if (x < mStartX) {
            return mCurrentScreen < mCount - 1 && mWebView.canBeUsedByPagerRight(mStartX, x);
        }
        return mCurrentScreen > 0 && mWebView.canBeUsedByPagerLeft(mStartX, x);
    }

    private void startDragIfPaging(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mStartX);
        // Horizontal travel must beat both the slop and the vertical travel, so vertical or
        // diagonal moves stay with the web view.
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mStartY) && canPage(ev.getX())) {
            mDragging = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                mDownTime = ev.getEventTime();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPaging(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // True takes the gesture from the web view; later events arrive in onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int width = getWidth();
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                mStartY = ev.getY();
                mDownTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPaging(ev);
                if (mDragging) {
                    int max = Math.max(mCount - 1, mCurrentScreen) * width;
                    // Follows the finger: width 1000, screen 1, start 600, finger at 400 gives
                    // 1200, then clamped to [0, max].
                    int scrollX = (int) (mCurrentScreen * width + mStartX - x);
                    scrollTo(Math.max(0, Math.min(max, scrollX)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    float dx = x - mStartX;
                    long time = Math.max(ev.getEventTime() - mDownTime, 1);
                    int target = mCurrentScreen;
                    if (ev.getAction() == MotionEvent.ACTION_UP
                            && (Math.abs(dx) > width / 2 || Math.abs(dx) / time > FLING_SPEED)) {
                        target = dx < 0 ? mCurrentScreen + 1 : mCurrentScreen - 1;
                    }
                    // Clamped to [0, count - 1]; with count 0 this gives screen 0.
                    snapToScreen(Math.max(0, Math.min(Math.max(mCount - 1, 0), target)));
                }
                mDragging = false;
                break;
        }
        return true;
    }

    private void snapToScreen(int screen) {
        mNextScreen = screen;
        int dx = screen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextScreen != -1) {
            // Read before mCurrentScreen is overwritten; a snap back to the same screen calls no
            // listener.
            final boolean next = mNextScreen > mCurrentScreen;
            final boolean switched = mNextScreen != mCurrentScreen;
            mCurrentScreen = mNextScreen;
            mNextScreen = -1;
            // Posted because placeWebView adds and removes children, and computeScroll runs while
            // drawing.
            post(new Runnable() {
                @Override
                public void run() {
                    placeWebView();
                    if (switched && mOnScreenSwitchListener != null) {
                        mOnScreenSwitchListener.onScreenSwitched(next);
                    }
                }
            });
        }
    }
}
