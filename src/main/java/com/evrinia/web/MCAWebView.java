/*
 * A WebView for article pages placed inside a RealViewSwitcher pager. It caches the horizontal
 * scroll offset and range whenever the framework computes them, and sends each touch-down position
 * to the pager. The pager can then ask whether the page sits at an edge and may hand a swipe over.
 * ArticleWebViewClient sets the swipe and last-page flags, and the last-page flag hides back
 * history. Search highlighting works by calling page-side JavaScript functions through javascript:
 * URLs.
 */
package com.evrinia.web;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrinia.R;
import com.evrinia.activities.ArticleViewActivity.ArticleViewActivity;
import com.evrinia.constants.Constants;
import com.evrinia.utils.UIUtils;
import com.evrinia.view.ExtendedWebView;
import com.evrinia.view.RealViewSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.TreeSet;

public class MCAWebView extends ExtendedWebView {

	/**
	 * Fed every touch event; its long-press handler has an empty body.
	 */
	private class LongPressDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public void onLongPress(MotionEvent ev) {


		}

	}

	/**
	 * These values are refreshed only when the framework calls the compute methods below, so they
	 * hold the most recent computed values.
	 */
	public transient int scrollOffset;
	public transient int naturalOffset = 10;
	public transient int scrollMax;
	/**
	 * Stays -1 until the first touch-down seen while a parent pager is set.
	 */
	public transient long timeStart = -1;
	public transient RealViewSwitcher parentPager;
	/**
	 * ArticleWebViewClient checks this; -1 makes it report "about:blank" when a page finishes.
	 */
	public int articleSeen = -1;
	ArticleViewActivity.ArticleFragment articleFragment;
	private  boolean activity = false;
	private boolean canSwipe = true;
	private int spaceForList = 0;
	private boolean isLastWebPage = false;
	private GestureDetector mGestureDetector;

	public MCAWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new LongPressDetector());
	}

	public MCAWebView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, new LongPressDetector());
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		this.scrollOffset = super.computeHorizontalScrollOffset();
		return scrollOffset;
	}

	@Override
	protected int computeHorizontalScrollRange() {
		this.scrollMax = super.computeHorizontalScrollRange();
		return scrollMax;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touch-down events record the gesture start, and only when a pager is attached.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.parentPager != null) {
				this.parentPager.setStartX(event.getX());
				this.parentPager.setStartY(event.getY());
				timeStart = GregorianCalendar.getInstance().getTimeInMillis();
			}
		}
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * True when the right edge is within naturalOffset of view and the finger moved left. Example:
	 * range 2000, offset 990, width 1000 gives 2000-990-10=1000, which is at most 1000, so the
	 * pager may take the swipe.
	 */
	public boolean canBeUsedByPagerRight(float startX, float xNow) {
		if (scrollMax - scrollOffset - naturalOffset <= getWidth()) {
			if (xNow < startX) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only at the leftmost scroll position, with the finger moving right.
	 */
	public boolean canBeUsedByPagerLeft(float startX, float xNow) {
		if (scrollOffset == 0) {
			if (xNow > startX) {
				return true;
			}
		}
		return false;
	}

	public RealViewSwitcher getParentPager() {
		return parentPager;
	}

	public void setParentPager(RealViewSwitcher parentPager) {
		this.parentPager = parentPager;
	}

	/**
	 * Animates the pager back to a whole-screen position after a width change. Example: window
	 * 800, pager 1280, screen 2, scrollX 2600 gives 2600-2560=40 and start=1640, end=1600, so it
	 * moves -40 px over 80 ms. spaceForList, which starts at 0, is subtracted only when the pager
	 * already fills the window.
	 */
	public void scrollArticleToAvoidDesfaz(boolean isArticleActivity, boolean isArticleIssueActivity, boolean isArticleIssueActivityPage) {
		Point size = UIUtils.getWindowDimensions(parentPager.getContext());
		int using = size.x;
		int old = parentPager.getWidth();
		if (old == size.x)
			using = old - spaceForList;
		int current = parentPager.getCurrentScreen();
		int landscapeScroll = parentPager.getScrollX();
		int portraitScroll = landscapeScroll - current * old;
		int start = portraitScroll + current * using;
		int end = current * using;
		int dif = end - start;
		parentPager.getmScroller().startScroll(start, 0, dif, 0, 2 * Math.abs(dif));
		parentPager.invalidate();
	}

	/**
	 * While on the last page, back history is reported as empty; normalCanGoBack bypasses this
	 * check.
	 */
	public boolean canGoBack() {
		if (isLastWebPage) {
			return false;
		}
		return super.canGoBack();
	}
	
	public boolean normalCanGoBack() {
		return super.canGoBack();
	}
	
	public void goBackPage(){
		super.goBack();
	}
	
	public void setIsLastWebPage(boolean isLast){
		isLastWebPage = isLast;
	}

	@Override
	public void goBack() {
		super.goBack();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// Filtering applies only on large-screen builds flagged by GT_7INCH_22 and when the
		// activity flag is set. A skipped resize never reaches WebView, so it keeps its old size.
		if (Constants.GT_7INCH_22) {
			if (activity) {
				// ignore resizes into these two size ranges
				if ((w < 595 || w > 605 || h < 520 || h > 530) && (w < 255 || w > 305 || h < 595 || h > 605)) {
					super.onSizeChanged(w, h, ow, oh);
				}
			} else {
				super.onSizeChanged(w, h, ow, oh);
			}
		}else
			super.onSizeChanged(w, h, ow, oh);

	}

	public boolean isActivity() {
		return activity;
	}

	public void setActivity(boolean activity) {
		this.activity = activity;
	}

	public void setFragment(ArticleViewActivity.ArticleFragment articleFragment, int pageCount) {
		this.articleFragment = articleFragment;
	}



	public boolean canSwipe() {
		return canSwipe;
	}

	public void setCanSwipe(boolean b) {
		canSwipe = b;
	}

	// escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the added escape characters are
		// not doubled again; for example, it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	public void highlightAllOccurencesOfString(String search)
	{

		// The two javascript: loads are issued in order: highlight first, then scroll to element
		// position 0.
		String performSearch="mobileContentApp_HighlightAllOccurencesOfString('"+escapeJsString(search)+"')";
		loadUrl("javascript:"+performSearch);
		loadUrl("javascript:scrollToElementPosition(0, false)");
	}
	public void highlightAllOccurencesOfStrings(ArrayList<String> searchList)
	{
		// Builds a JavaScript array of quoted terms. A single entry with several words is kept as
		// one phrase; otherwise each entry is split on spaces and stop words from both resource
		// arrays are left out. Example: ["red fox"] gives 'red fox', and ["red fox","owl"] gives
		// 'red','fox','owl'.
		if(searchList!=null && searchList.size()>0) {
			String searchString = "";
			TreeSet<String> stopWordsSet = new TreeSet<>();
			stopWordsSet.addAll(Arrays.asList(getResources().getStringArray(R.array.stopwords_block_one)));
			stopWordsSet.addAll(Arrays.asList(getResources().getStringArray(R.array.stopwords_block_two)));
			for (int i = 0; i < searchList.size(); i++) {
				String[] terms = searchList.get(i).split(" ");
				if (searchList.size() == 1 && terms.length>1) {
					searchString += "'" + escapeJsString(searchList.get(i)) + "'";
				} else {
					for (int j = 0; j < terms.length; j++) {
						if (!stopWordsSet.contains(terms[j])) {
							searchString += "'" + escapeJsString(terms[j]) + "'";
						}
						if (j < terms.length - 1)
							searchString += ",";
					}
				}
				if (i < searchList.size() - 1)
					searchString += ",";
			}
			String performSearch = "mobileContentApp_HighlightAllOccurencesOfStrings([" + searchString + "])";
			loadUrl("javascript:" + performSearch);
		}
	}

	public void removeAllHighlights()
	{
		loadUrl("javascript:mobileContentApp_RemoveAllHighlights()");
	}
}
