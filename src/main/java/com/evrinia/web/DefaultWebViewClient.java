/*
 * A general-purpose WebViewClient that shows a loading view while a page loads and reports start
 * and finish to an optional listener. Links ending in audio, video or PDF extensions are handed to
 * external apps, and all other links load in the WebView.
 */
package com.evrinia.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evrinia.R;

public final class DefaultWebViewClient extends WebViewClient {

	/**
	 * Context of the app
	 */
	private Context mContext;

	/**
	 * The progress bar while the webview is loading
	 */
	private View mLoadingDial;

	private LoadWebpageListener mListener;
	
	
	/**
	 * Builds the client with no listener, so page events are only shown through the loading view.
	 */
	public DefaultWebViewClient(	WebView webview, Context context, View loadingDial) {
		mContext = context;
		mLoadingDial = loadingDial;
		mListener = null;
	}
	
	public DefaultWebViewClient(	WebView webview, final Context context, View loadingDial, final LoadWebpageListener listener) {
		mContext = context;
		mLoadingDial = loadingDial;
		mListener = listener;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// show loading
		if (mLoadingDial != null)
			mLoadingDial.setVisibility(View.VISIBLE);
		if(mListener != null){
			mListener.onPageStarted(url);
		}

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mLoadingDial != null)
			mLoadingDial.setVisibility(View.GONE);
		if(mListener != null){
			mListener.onPageFinished(url);
		}
		super.onPageFinished(view, url);
	}

	/**
	 * Matching uses endsWith on the whole URL, so "a.mp3?x=1" fails every test and loads in the
	 * WebView. Once an intent has been built the URL is always consumed, and if starting the app
	 * fails, the message matching its type is shown as a toast.
	 */
	private boolean handleShouldOverrideUrl(WebView view, String url) {

		boolean override = false;
		Intent intent = null;
		String warningMessage = null;

		if (url.endsWith(".mp3")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "audio/*");
			warningMessage = mContext.getString(R.string.audio_error);
		} else if (url.endsWith(".mp4") || url.endsWith(".3gp") || url.endsWith(".m4a")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/*");
			warningMessage = mContext.getString(R.string.video_error);
		} else if (url.endsWith(".pdf")) { // if pdf file, open it
			intent = new Intent(Intent.ACTION_VIEW);

			String api="http://docs.google.com/viewer?&url=";
			// A URL that is already a viewer link is not wrapped a second time.
			if(url.contains("docs.google.com/viewer?&url=")){
				api="";
			}
			intent.setDataAndType(Uri.parse(api + url), "text/html");
			warningMessage = mContext.getString(R.string.pdf_error_webview_external_app);
			
		}
		

		// open the intent related to the URL (audio, video or pdf), else display a toast error message
		if (intent != null) {
			override = true;
			try {
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException | NullPointerException | IllegalArgumentException e) { 
				Toast.makeText(mContext, warningMessage, Toast.LENGTH_LONG).show();
			}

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
		return handleShouldOverrideUrl(view, uri.toString());
	}
	
	public static abstract class LoadWebpageListener{
		public abstract void onPageFinished(String url);
		public abstract void onPageStarted(String url);
	}

}
