/*
 * WebView that reports each scroll position change to one optional listener and can push the
 * loaded page's body down by the action bar height through injected JavaScript.
 */
package com.evrinia.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.evrinia.utils.Utils;

public class ExtendedWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs after the superclass has scrolled; only the new left and top offsets are passed on.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    // pushes the page body below the toolbar that overlays the web view
    public void addBodyTopMargin(FragmentActivity activity) {
        // Runs through a javascript: URL, so it affects only the page loaded at that moment.
        loadUrl("javascript:document.body.style.marginTop='" + Utils.getActionBarSizeInPixels(activity) + "px';");
    }
}
