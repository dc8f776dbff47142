/*
 * Moves a page's fullscreen video view into a separate frame and back, hiding the article content
 * and the bars while the video shows. setComponents must be called before the web view asks for
 * fullscreen, because both callbacks use the context and views it stores. onShowCustomView keeps
 * the view and callback that onHideCustomView later uses to undo the swap. The application-wide
 * fullscreen flag is set in the first step and cleared in the second.
 */
package com.evrinia.controllers;

import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.evrinia.appState.AppState;

/**
 * WebChromeClient for fullscreen mode video in Article
 */
public class ArticleWebChromeClient extends WebChromeClient {

    View mContentView;
    FrameLayout mTargetView;
    CustomViewCallback mCustomViewCallback;
    Context mContext;
    /**
     * Current fullscreen view; null means none is shown, and a hide request then does nothing.
     */
    View mCustomView;
    BarsAnimationController mBarsAnimationController;

    public void setComponents(Context context, View mContentView, FrameLayout mTargetView,
                              BarsAnimationController barsAnimationController) {
        this.mContext = context;
        this.mContentView = mContentView;
        this.mTargetView = mTargetView;
        this.mBarsAnimationController = barsAnimationController;
    }

    public void setmBarsAnimationController(BarsAnimationController mBarsAnimationController) {
        this.mBarsAnimationController = mBarsAnimationController;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        mCustomViewCallback = callback;
        mTargetView.addView(view);
        mCustomView = view;

        mContentView.setVisibility(View.GONE);
        mTargetView.setVisibility(View.VISIBLE);
        mTargetView.bringToFront();

        if (mBarsAnimationController != null) {
            // The bars hide at once, without animation, so the video is not covered while they
            // slide.
            mBarsAnimationController.hideBars(false);
        }

        ((AppState)mContext.getApplicationContext()).setCurrentVideoFullScreen(true);
    }

    @Override
    public void onHideCustomView()
    {
        if (mCustomView == null)
            return;

        ((AppState)mContext.getApplicationContext()).setCurrentVideoFullScreen(false);

        mCustomView.setVisibility(View.GONE);
        mTargetView.removeView(mCustomView);
        // Cleared so that a second hide request stops at the null check above.
        mCustomView = null;
        mTargetView.setVisibility(View.GONE);

        mCustomViewCallback.onCustomViewHidden();

        mContentView.setVisibility(View.VISIBLE);

        if (mBarsAnimationController != null) {
            mBarsAnimationController.showBars();
        }
    }
}
