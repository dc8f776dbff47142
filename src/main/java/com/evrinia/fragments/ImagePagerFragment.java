/*
 * Shows one image, from a URL passed in the arguments, as a page in a zoomable WebView for
 * ImageCarouselActivity. onCreateView wraps the URL in HTML from WebViewImageHelper and loads it;
 * once the page finishes, it runs a resize script sized to 95% of the view. Touches go to the
 * activity's single-tap detector and then on to the WebView.
 */
package com.evrinia.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrinia.activities.ImageCarouselActivity.ImageCarouselActivity;
import com.evrinia.constants.Constants;
import com.evrinia.image_gallery.WebViewImageHelper;
import com.evrinia.view.ExtendedWebView;

public class ImagePagerFragment extends Fragment {

    public static final String EXTRA_IMAGE_URL = "extraUrl";

    public static ImagePagerFragment newInstance(String imageUrl) {
        final ImagePagerFragment fragment = new ImagePagerFragment();

        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_URL, imageUrl);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Works only on instances built by newInstance, which stores the URL argument.
     */
    public String getUrl() {
        return getArguments().getString(EXTRA_IMAGE_URL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With no container the fragment has no place on screen, so no WebView is built.
        if (container == null) {
            return null;
        }

        WebView webview = new ExtendedWebView(getActivity());
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);

        // setDisplayZoomControls exists only from Honeycomb on; it hides the on-screen zoom
        // buttons while pinch zoom stays enabled.
        if (Constants.HAS_HONEYCOMB) {
            webview.getSettings().setDisplayZoomControls(false);
        }

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Scale the image to fit the current view size
                int imageHeight = (int) (view.getHeight() * 0.95);
                // For a view 1000 px wide and 800 px high this gives 950 by 760, which leaves a
                // small border around the image.
                int imageWidth = (int) (view.getWidth() * 0.95);

                // Set the JavaScript Method for resizing
                view.loadUrl(WebViewImageHelper
                        .getResizeMethodString(imageWidth, imageHeight));
            }
        });

        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Forward the touch to the activity's single tap detector
                ((ImageCarouselActivity) getActivity())
                        .getSingleTapGestureDetector().onTouchEvent(
                        event);
                // Returning false lets the WebView still handle the same event for zooming and
                // panning.
                return false; // allow normal event
            }
        });

        // Get Image URL (HTML) and Load data into WebView and the rest of the
        // properties
        String imageUrl = WebViewImageHelper.getImageHtml(getUrl());
        webview.loadDataWithBaseURL("file:///", imageUrl, "text/html",
                "utf-8", "");

        return webview;
    }

}
