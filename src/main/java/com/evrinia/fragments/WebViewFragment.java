/*
 * Shows a web page inside a fragment: either a URL passed in the arguments, or a search page whose
 * form fields are filled in from the arguments once it loads. onCreate reads the arguments, and
 * onCreateView configures the web view, its two clients and a gesture detector, then starts the
 * load. The load listener then injects the form values, logs analytics and enables or disables the
 * back and forward menu items. Toolbar items lead to navigation, reload, opening the page in
 * another app, or a share dialog. onDestroyView blanks the web view and sets a flag that silences
 * late load callbacks, and the next onCreateView sets up the new view again.
 */
package com.evrinia.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.FrameLayout;

import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.controllers.ArticleWebChromeClient;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.ShareDialogFragment;
import com.evrinia.utils.Utils;
import com.evrinia.view.ExtendedWebView;
import com.evrinia.web.DefaultWebViewClient;
import com.evrinia.web.MCAWebView;

public class WebViewFragment extends Fragment
        implements MenuItem.OnMenuItemClickListener {
    /**
     * Keys for the fragment arguments read in onCreate; BACK_WEB_VIEW and FORWARD_WEB_VIEW instead
     * pick which menu item the three-argument setNavigationOptions changes.
     */
    private final static String WEB_VIEW_TYPE="webViewType";
    private final static String URL_BUNDLE="URL";
    private final static String BACK_WEB_VIEW="back";
    private final static String FORWARD_WEB_VIEW="forward";
    private final static String EXTERNAL_SEARCH="EXTERNAL";
    private static final String DIALOG = "Dialog";
    private static final String WEB_VIEW = "Web View";
    private static final String FACEBOOK = "Facebook";
    private static final String CHROME = "Chrome";
    private static final String JAVASCRIPT = "javascript:";
    private String mUrl;
    private String mWebViewType;
    private ExtendedWebView mWebView;
    private Context mContext;
    private ArticleWebChromeClient mArticleWebViewClient;
    FrameLayout mWebViewContainer;
    private boolean mIsDoiArticle;
    private String mAuthorExtraName;
    private String mFullTextExtraName;
    private String mTitleExtraName;
    /**
     * Set in onDestroyView and cleared in onCreateView, so load callbacks that arrive while no
     * view exists do nothing.
     */
    private boolean mCancelListenerActions = false;
    /**
     * Never set back to true, so the search form is filled only once per fragment instance, even
     * after the view is recreated.
     */
    private boolean mInitialLoad = true;
    /**
     * Held from onCreateOptionsMenu so that load callbacks can later enable or disable the
     * navigation items.
     */
    private Menu mOptionMenu;
    private boolean mIsExternalSearch = false;

    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        return fragment;
    }

    public WebViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle webViewBundle = getArguments();
        // Read before onCreateView so that setLayoutMargins can pick the right margins on the
        // first layout.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        if (webViewBundle != null) {
            mIsDoiArticle = webViewBundle.getBoolean("doi article", false);
            mIsExternalSearch = webViewBundle.getBoolean(EXTERNAL_SEARCH);
            mWebViewType = webViewBundle.getString(WEB_VIEW_TYPE);
            // In external search mode, the URL argument is not read, so onCreateView always loads
            // the search page; the three search values are read under keys that come from string
            // resources.
            if (mIsExternalSearch) {
                mAuthorExtraName = webViewBundle.getString(getActivity().getString(R.string.authorExtraName));
                mFullTextExtraName = webViewBundle.getString(getActivity().getString(R.string.fullTextExtraName));
                mTitleExtraName = webViewBundle.getString(getActivity().getString(R.string.titleExtraName));
            } else {
                mUrl = webViewBundle.getString(URL_BUNDLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        // Cleared here because onDestroyView sets it when a previous view was torn down.
        mCancelListenerActions = false;
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebViewContainer = (FrameLayout) rootView.findViewById(R.id.web_view_container);

        // onDestroyView clears the web view reference, so each newly inflated view is set up here,
        // for example when the fragment returns from the back stack.
        if (mWebView == null) {
            mWebView = (ExtendedWebView) rootView.findViewById(R.id.main_webview_fragment);
            mWebView.setWebViewClient(new DefaultWebViewClient(mWebView, getActivity(), rootView.findViewById(R.id.art_info_loading_dial), webLoadedListener ));
        }

        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        // The chrome client is rebuilt for every view, since setComponents binds it to this view's
        // web view and target frame.
        mArticleWebViewClient = new ArticleWebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        };

        mArticleWebViewClient.setComponents(mContext, mWebView, (FrameLayout) rootView.findViewById(R.id.target_view), null);
        mWebView.setWebChromeClient(mArticleWebViewClient);

        setSettingsWebView();

        // Loads the given URL only when one is present and non-empty and this is not an external
        // search; otherwise it falls back to the search page with a freshly attached client. When
        // offline, nothing is loaded and a dialog is shown instead.
        if (Utils.isOnline(connManager)) {
            if (mUrl != null && mUrl.length() > 0 && !mIsExternalSearch) {
                mWebView.loadUrl(mUrl);
            } else {
                String url = getString(R.string.searchUrl);
                mWebView.setWebViewClient(new DefaultWebViewClient(mWebView, getActivity(), rootView.findViewById(R.id.art_info_loading_dial), webLoadedListener ));
                mWebView.loadUrl(url);
            }
        } else {
            CustomDialogFragment.noInternetAccess(getActivity()).show(getActivity().getFragmentManager(), DIALOG);
        }

        setLayoutMargins();

        GestureDetector gestureDetector = new GestureDetector(mContext, new CustomGestureDetector());
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result is returned as the touch result, so when the gesture
                // listener consumes a scroll, the web view does not handle that event itself.
                return gestureDetector.onTouchEvent(event);
            }
        };

        mWebView.setOnTouchListener(touchListener);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Raised before the reset so that the about:blank load started in resetWebView does not
        // trigger form filling, analytics or menu updates.
        mCancelListenerActions =true;
        resetWebView(mWebView);
        // Nulled so that the next onCreateView binds the web view from the newly inflated layout.
        mWebView = null;
    }

    private void resetWebView(ExtendedWebView webView) {
        webView.stopLoading();
        // API 18 and below blank the page with clearView; newer versions load about:blank instead,
        // which refreshPage later declines to reload.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
    }

    public void logAnalytics( String url ) {
        // Only URLs containing the "fan=" parameter are logged, for example a page ending in
        // "?fan=1".
        if ( url.indexOf( "fan=" ) >= 0 ) {
            Analytics analytics = Analytics.getAnalytics( mContext );
            analytics.logAnalyticsEvent( AppInfo.getAppVersionName( mContext ), "Events- " + FACEBOOK + " liked", "User Authenticated" );
        }
    }

    public void setNavigationOptions( ) {
        // mOptionMenu is null until onCreateOptionsMenu runs. If a page finishes loading before
        // the menu exists, the menu update is skipped.
        if ( !mCancelListenerActions && mOptionMenu != null ) {
            if ( mWebView.canGoBack() ) {
                setNavigationOptions( mOptionMenu, BACK_WEB_VIEW, true );
            } else {
                setNavigationOptions( mOptionMenu, BACK_WEB_VIEW, false );
            }

            if ( mWebView.canGoForward() ){
                setNavigationOptions(mOptionMenu, FORWARD_WEB_VIEW, true);
            } else {
                setNavigationOptions(mOptionMenu, FORWARD_WEB_VIEW, false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The background image and toolbar are static fields on HomeActivity; the toolbar colour
        // is taken from accent_1 when the style_by_theme flag is set, and from primary otherwise.
        if( HomeActivity.mBackgroundImage != null ) {
            HomeActivity.mBackgroundImage.setVisibility( View.GONE );
            if (mContext.getResources().getBoolean(R.bool.style_by_theme)) {
                HomeActivity.mToolbar.setBackgroundColor( Utils.getColorForJournal(getContext(), "accent_1", R.color.accent_1) );
            } else {
                HomeActivity.mToolbar.setBackgroundColor( Utils.getColorForJournal(getContext(), "primary", R.color.primary) );
            }

        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read again so that margins follow a rotation the activity handles without
        // being recreated.
        mIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setLayoutMargins();
    }

    private boolean mIsPortrait;


    public void setLayoutMargins() {
        // The top margin is the same in both orientations; only the side margins switch between
        // the portrait and landscape dimensions, and the container's own margins are reset to
        // zero.
        int marginTop = (int) getResources().getDimension(R.dimen.web_view_margin_top);
        if (mIsPortrait) {
            int margin = (int) getResources().getDimension(R.dimen.web_view_margin_portrait);
            Utils.setMargins(mWebView, margin, marginTop, margin, 0);
        } else {
            int margin = (int) getResources().getDimension(R.dimen.web_view_margin_landscape);
            Utils.setMargins(mWebView, margin, marginTop, margin, 0);
        }
        Utils.setMargins(mWebViewContainer, 0, 0, 0, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so only this fragment's web view
        // action bar items appear.
        menu.clear();
        inflater.inflate(R.menu.web_view_action_bar, menu);
        // Kept so that setNavigationOptions() can update back and forward after each page finishes
        // loading.
        mOptionMenu = menu;
        setMainMenuItems(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    public void setMainMenuItems(Menu menu) {
        // Help and disclaimer stay visible unless their boolean resources turn them off.
        boolean showHelp = getResources().getBoolean(R.bool.ShowHelp);
        boolean showDisclaimer = getResources().getBoolean(R.bool.ShowDisclaimer);

        // Get the item for show Help
        if(!showHelp) {
            MenuItem MainMenuItem = menu.findItem( R.id.action_help_menu);
            MainMenuItem.setVisible(false);
        }

        // Get the item for show Disclaimer
        if( !showDisclaimer) {
            MenuItem MainMenuItem = menu.findItem( R.id.action_disclaimer_menu);
            MainMenuItem.setVisible(false);
        }
    }

    public void setNavigationOptions( Menu menu, String option, boolean status ) {

        // Any option string other than the two constants leaves the menu unchanged.
        if( option.equals( BACK_WEB_VIEW ) ) {
            MenuItem MainMenuItem = menu.findItem(R.id.web_action_back);
            MainMenuItem.setEnabled(status);
        }

        if( option.equals( FORWARD_WEB_VIEW ) ) {
            MenuItem MainMenuItem = menu.findItem(R.id.web_action_forward);
            MainMenuItem.setEnabled(status);
        }
    }

    class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        /*
                        * Consume the scroll only when the web view cannot scroll vertically in either direction
                        */
            return !(mWebView.canScrollVertically(1) || mWebView.canScrollVertically(-1));
        }
    }

    private void setSettingsWebView( ) {
        // DOI articles get a separate settings set without wide viewport or overview mode and with
        // built-in zoom controls off, while normal pages get both and also clear the resource
        // cache.
        if( mIsDoiArticle ) {
            setDoiWebViewSettings( );
        } else {
            setNormalWebViewSettings();
        }
    }

    private void setDoiWebViewSettings( ) {
        mWebView.getSettings().setDomStorageEnabled(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setId(-1);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void setNormalWebViewSettings(){
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        //delete cache webview
        mWebView.clearCache(false);
    }

    public void goBack() {
        // An MCAWebView uses its own history check and back navigation; any other web view falls
        // back to the standard history.
        if( mWebView instanceof MCAWebView ) {
            if( ((MCAWebView) mWebView).normalCanGoBack( ) ) {
                ((MCAWebView) mWebView).goBackPage( );
            }
        } else if( mWebView.canGoBack() ) {
                mWebView.goBack();
        }
    }

    public void goForward() {
        if ( mWebView.canGoForward() ) {
            mWebView.goForward();
        }
    }

    public void refreshPage( ) {
        // The check skips reloading when there is no URL yet, or when the page is the blank page
        // loaded by resetWebView, compared without regard to case.
        if ( mWebView.getUrl() != null &&
                mWebView.getUrl().compareToIgnoreCase( "about:blank" ) != 0 ){
            mWebView.reload();
        }
    }

    public void downloadPage( ) {
        String currentURL = mWebView.getUrl();
        // Hands the current URL to whichever app handles ACTION_VIEW; nothing happens when the URL
        // is null or empty.
        if ( currentURL != null && currentURL.length() > 0 ) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( currentURL ) );
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            getActivity().startActivity(intent);
        }
    }

    public void sharePage( ) {
        Boolean online = Utils.isOnline( (ConnectivityManager) mContext.getSystemService( Context.CONNECTIVITY_SERVICE ) );

        Boolean smartphone = !Utils.isTablet( mContext );
        String title = mWebView.getTitle();
        String url = mWebView.getUrl();

        // A null URL cancels sharing, while a null title is only replaced by an empty string.
        boolean isSafeData = true;
        if (url != null) {
            if ( title == null ) {
                title = "";
            }
        } else {
            isSafeData = false;
        }

        if (isSafeData) {
            if (online) {
                // The dialog is shown only while the context is an Activity that is not finishing;
                // the online flag is passed through so the dialog can react to it.
                if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
                    ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(0, "share", smartphone, online, true, title, url, WEB_VIEW, false);
                    shareDialog.show(getFragmentManager(), DIALOG);
                }

            } else {

                if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
                    ShareDialogFragment shareDialog = ShareDialogFragment.newInstance(0, "share", smartphone, online, true, title, url, WEB_VIEW, false);
                    shareDialog.show(getFragmentManager(), DIALOG);
                }
            }
        }
    }

    DefaultWebViewClient.LoadWebpageListener webLoadedListener = new DefaultWebViewClient.LoadWebpageListener() {

        @Override
        public void onPageStarted( String url ){
            if ( !mCancelListenerActions) {
            }
        }


        @Override
        public void onPageFinished(String url) {
            if (!mCancelListenerActions) {
                // On the first finished load of an external search, a javascript: URL runs the
                // generated script that fills the form fields.
                if (mInitialLoad && mIsExternalSearch ) {
                    mInitialLoad = false;
                    String parameters = getParameters( );
                    mWebView.loadUrl( JAVASCRIPT + parameters );
                }

                // Analytics and menu updates run on every finished page, including redirects and
                // the pages reached later by navigation.
                logAnalytics(url);
                setNavigationOptions( );
            }

        }
    };


    private String getParameters() {
        // Each non-empty search value adds one statement, in author, full-text, title order, and
        // empty values add nothing. For example, an author of Smith with an element id authorField
        // gives document.getElementById('authorField').setAttribute('value', 'Smith'); and if all
        // three values are empty the result is an empty string.
        String parameters = "";
        String addAttributeValue = "document.getElementById('%s').setAttribute('value', '%s'); ";
        String element;

        if ( mAuthorExtraName.length() != 0 ) {
            element = mContext.getResources().getString(R.string.authorTextFieldClassOrId);
            parameters = parameters + String.format( addAttributeValue, element, escapeJsString( mAuthorExtraName ) );
        }

        if ( mFullTextExtraName.length() != 0 ) {
            element = mContext.getResources().getString(R.string.fullTextTextFieldClassOrId);
            parameters = parameters + String.format(addAttributeValue, element, escapeJsString( mFullTextExtraName ));
        }

        if ( mTitleExtraName.length() != 0 ) {
            element = mContext.getResources().getString(R.string.titleTextFieldClassOrId);
            parameters = parameters + String.format(addAttributeValue, element, escapeJsString( mTitleExtraName ));
        }

        return parameters;
    }

    // Makes a value safe to place inside a single-quoted JavaScript string
    private static String escapeJsString( String value ) {
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; for example, O'Brien becomes O\'Brien. A percent sign becomes the
        // JavaScript escape \x25, which still evaluates to a percent sign but leaves no bare % in
        // the javascript: URL.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("%", "\\x25");
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean actionConsumed = false;
        // Only the settings item is handled here, and every other item returns false so that it is
        // not consumed.
        if ( item.getItemId() == R.id.action_settings_menu ) {

            // Start the intent
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivityForResult(intent, 9904);
            actionConsumed = true;
        }
        return actionConsumed;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Assumed consumed, and reset to false only when no web action matches, so unknown items
        // fall through to other handlers.
        boolean actionConsumed = true;

        if (item.getItemId() == R.id.web_action_back ) {
            goBack();
        } else if ( item.getItemId() == R.id.web_action_forward ) {
            goForward();
        } else if ( item.getItemId() == R.id.web_action_refresh ){
            refreshPage();
        } else if ( item.getItemId() == R.id.web_action_open_in_the_browser ){
            downloadPage();
        } else if ( item.getItemId() == R.id.web_action_share ){
            sharePage( );
        } else {
            actionConsumed = false;
        }

        return actionConsumed;
    }
}
