/*
 * Drives article pages shown in an MCAWebView. It shows a loading view during each load and, based
 * on the URL, sets the view's swipe and last-page flags and hides or shows the navigation
 * controls. Link clicks are blocked while offline, and PDF links are sent to an external viewer.
 * Load events go to a LoadWebpageListener, and every callback casts the WebView to MCAWebView, so
 * this client must only be set on that type.
 */
package com.evrinia.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrinia.R;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.utils.Utils;

public final class ArticleWebViewClient extends WebViewClient {

	/**
	 * Context of the app
	 */
	private Context mContext;

	/**
	 * The progress bar while the webview is loading
	 */
	private View mLoadingDial;

	/**
	 * Navigation controls (prev, next)
	 */
	private View mNavigationControls;

	private LoadWebpageListener mListener;

	public ArticleWebViewClient(Context context, WebView webview, LoadWebpageListener listener, View loadingDial, View navigationControls) {
		mContext = context;
		mListener = listener;
		mLoadingDial = loadingDial;
		mNavigationControls = navigationControls;


	}



	/**
	 * Shows or hides a view according to a boolean
	 * 
	 * @param show
	 *            a boolean that handles whether it will be shown or not
	 */
	private void showView(View view, boolean show) {
		if (view != null) {
			if (show)
				view.setVisibility(View.VISIBLE);
			else
				view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// show loading

		showView(mLoadingDial, true);
		if(mListener != null){
			mListener.onPageStarted(url, view);
		}

		if (url.equals("file:///")) {


			((MCAWebView)view).setIsLastWebPage(true);
			((MCAWebView)view).setCanSwipe(true);
			showView(mNavigationControls, false);

		}else if(url.equals("about:blank")){
			if(mListener != null)
				mListener.onArticleLoaded(view);
			((MCAWebView)view).setCanSwipe(true);
			showView(mNavigationControls, false);
		}else{
			((MCAWebView)view).setIsLastWebPage(false);
			((MCAWebView)view).setCanSwipe(false);
		}


		super.onPageStarted(view, url, favicon);
	}

	/**
	 * Returns true to stop the WebView loading the URL. Offline, a no-connection dialog is shown
	 * through the context cast to Activity. A URL ending in ".pdf" is wrapped in an online viewer
	 * address and opened in an external app. Anything else loads normally.
	 */
	private boolean handleShouldOverrideUrl(WebView view, String url) {
		boolean override = false;
		
		if (!Utils.isOnline( (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)))
		{
			CustomDialogFragment.noInternetAccess(mContext).show(((Activity) mContext).getFragmentManager(), "Dialog");
			override = true;
		}else if (url.endsWith(".pdf")) { // if pdf file, open it
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?&url=" + url), "text/html");
				view.getContext().startActivity(intent);
				
			} catch (ActivityNotFoundException | NullPointerException | IllegalArgumentException e) { // if no external app exists
				Toast.makeText(mContext, mContext.getString(R.string.pdf_error_webview_external_app), Toast.LENGTH_LONG).show();
			}

			override = true;
		}
		return override;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleShouldOverrideUrl(view, url);
	}

	@TargetApi(21)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		Uri uri = request.getUrl();
		// The request-based overload on API 21+ takes the same path through the URL string.
		return handleShouldOverrideUrl(view, uri.toString());
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (url.substring(0, Math.min(url.length(), "file:///".length())).equals("file:///") || url.equals("about:blank")) {
			showView(mNavigationControls, false);
		} else {
			showView(mNavigationControls, true);
		}
		showView(mLoadingDial, false);
		// An articleSeen of -1 means the listener is given "about:blank" in place of the real URL.
		if(((MCAWebView)view).articleSeen!=-1) {
			mListener.onPageFinished(url, view);
		}
		else
			mListener.onPageFinished("about:blank", view);
		// The cache is cleared, including disk files, after each page load.
		view.clearCache(true);
		super.onPageFinished(view, url);

		


	}

	public static abstract class LoadWebpageListener{
		public abstract void onPageFinished(String url, WebView webView);
		public abstract void onPageStarted(String url, WebView webView);
		public abstract void onArticleLoaded(WebView webView);
	}

}
