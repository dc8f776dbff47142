/*
 * Decides whether a social network URL should open in that network's installed native app, and
 * starts the app if so. shouldLaunchNativeSocialApp maps the URL to a network by substring and
 * checks that the app's package can be launched. It then either starts a LinkedIn SDK session,
 * when resource flags allow it, or builds a custom-scheme URI from a key in two parallel
 * string-array resources and starts an ACTION_VIEW intent. On LinkedIn sign-in or deep-link
 * failure, a HomeActivity host is told to open its web view instead.
 */
package com.evrinia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.linkedin.platform.DeepLinkHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.errors.LIDeepLinkError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.listeners.DeepLinkListener;
import com.linkedin.platform.utils.Scope;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;

import java.util.List;

public class NativeAppsManager {

    /**
     * Holds the Activity passed to the constructor; the LinkedIn path casts it back to Activity,
     * so this must stay an Activity.
     */
    private Context mContext;

    //////////////////////////////////////////////////////////////////////////////////////////////////
    //Social Network constants
    private enum SocialNetworkApp { SOCIALNETWORKAPPFACEBOOK, SOCIALNETWORKAPPTWITTER, SOCIALNETWORKAPPYOUTUBE, SOCIALNETWORKAPPLINKEDIN}
    /**
     * Matched as plain substrings, in the order Facebook, Twitter, YouTube, LinkedIn; the first
     * match wins, so a URL containing both "facebook.com" and "twitter.com" is treated as
     * Facebook.
     */
    private static final String FACEBOOKURL = "facebook.com";
    private static final String TWITTERURL = "twitter.com";
    private static final String YOUTUBEURL = "youtube.com";
    private static final String LINKEDINURL = "linkedin.com";

    /**
     * An app counts as installed only if one of these packages has a launchable activity.
     */
    private static final String FACEBOOKPACKAGENAME = "com.facebook.katana";
    private static final String TWITTERPACKAGENAME = "com.twitter.android";
    private static final String YOUTUBEPACKAGENAME = "com.google.android.youtube";
    private static final String LINKEDINPACKAGENAME = "com.linkedin.android";

    /**
     * The %1$s placeholder receives the key from social_apps_keyPages. LinkedIn has no format
     * here, so it can only launch through the SDK path.
     */
    private static final String FACEBOOKURI = "fb://page/%1$s";
    private static final String TWITTERURI = "twitter://user?screen_name=%1$s";
    private static final String YOUTUBEURI = "vnd.youtube://%1$s";


    /**
     * Logged when the two string arrays differ in length; no key is returned in that case.
     */
    private static final String INCONSISTENCY_SOCIAL_ARRAYS_LOGS = "social_links_with_native_app_support and social_apps_keyPages arrays should have same size and related elements";

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // LinkedIn Constants
    private static final String LINKEDIN_TAG = "LINKEDIN";

    public NativeAppsManager (Activity activity) {
        mContext = activity;
    }

    /**
     * Returns true only when an app launch or LinkedIn session was started; false leaves the URL
     * for the caller to handle. For example, a twitter.com URL with no Twitter app installed
     * returns false without building a URI.
     */
    public Boolean shouldLaunchNativeSocialApp(String URL) {
        Boolean willLaunch = false;
        SocialNetworkApp socialNetworkApp = null;
        //check for app url and package name
        if (URL.contains(FACEBOOKURL)) {
            socialNetworkApp = SocialNetworkApp.SOCIALNETWORKAPPFACEBOOK;
        }
        else if (URL.contains(TWITTERURL)) {
                socialNetworkApp = SocialNetworkApp.SOCIALNETWORKAPPTWITTER;
        }
        else if (URL.contains(YOUTUBEURL)) {
            socialNetworkApp = SocialNetworkApp.SOCIALNETWORKAPPYOUTUBE;
        }
        else if (URL.contains(LINKEDINURL)) {
            socialNetworkApp = SocialNetworkApp.SOCIALNETWORKAPPLINKEDIN;
        }

        //verify if social network app is installed and launch it
        if (socialNetworkApp != null && this.isSocialAppInstalled(socialNetworkApp)) {
            willLaunch = this.willLaunchSocialNetworkApp(socialNetworkApp, URL);
        }

        return willLaunch;
    }

    private Boolean willLaunchSocialNetworkApp (SocialNetworkApp socialNetworkApp, String url) {
        Boolean willLaunch = false;

        // check if the network is LinkedIn and whether sdk is enabled or no
        // also check for version >= kitkat
        if (mContext.getResources().getBoolean(R.bool.linkedin_enable_sdk)
                && mContext.getResources().getBoolean(R.bool.linkedin_enable_profile)
                && socialNetworkApp == SocialNetworkApp.SOCIALNETWORKAPPLINKEDIN
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This branch needs both resource flags and API 19 or later. It reports true at once,
            // although sign-in finishes later; failures are handled in the listener callbacks.
            initLinkedInSession(url);
            willLaunch = true;
        }
        else {
            // An empty URI means no scheme or no key for this network, so nothing starts and the caller
            // keeps the URL.
            final String URI = this.generateURIForSocialNetwork(socialNetworkApp,url);
            if (URI != null && !URI.equals("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI));
                mContext.startActivity(intent);
                willLaunch = true;
            }
        }
        return willLaunch;
    }

    private String generateURIForSocialNetwork (SocialNetworkApp socialNetworkApp,String url) {
        final String socialKey = this.socialKeyForUrl(url);
        String URI = "";
        if (socialKey == null) {
            return URI;
        }

        switch (socialNetworkApp) {
            case SOCIALNETWORKAPPFACEBOOK:
                URI = String.format(FACEBOOKURI,socialKey);
                break;
            case SOCIALNETWORKAPPTWITTER:
                URI = String.format(TWITTERURI,socialKey);
                break;
            case SOCIALNETWORKAPPYOUTUBE:
                URI = String.format(YOUTUBEURI,socialKey);
                break;
            default:
                break;
        }
        return URI;
    }

    /**
     * Scans the link array in order and returns the key at the same index as the first entry the
     * URL contains. It returns null if nothing matches or if the arrays differ in length.
     */
    private String socialKeyForUrl(String url) {
        String[] socialEnabledLinks = mContext.getResources().getStringArray(R.array.social_links_with_native_app_support);
        String [] socialAppKeys = mContext.getResources().getStringArray(R.array.social_apps_keyPages);
        String socialKey = null;
        // The length check keeps index i valid in both arrays.
        if (socialAppKeys.length == socialEnabledLinks.length) {
            for (int i = 0; i < socialEnabledLinks.length; i++) {
                if (url.contains(socialEnabledLinks[i])) {
                    socialKey = socialAppKeys[i];
                    break;
                }
            }
        }
        else {
            MCALogger.logHelp(INCONSISTENCY_SOCIAL_ARRAYS_LOGS);
        }
        return socialKey;

    }

    /**
     * Returns false for any value not covered by the switch.
     */
    private Boolean isSocialAppInstalled (SocialNetworkApp socialNetworkApp) {
        boolean isSocialAppInstalled = false;

        switch (socialNetworkApp) {
            case SOCIALNETWORKAPPFACEBOOK:
                isSocialAppInstalled = isPackageInstalled(mContext, FACEBOOKPACKAGENAME);
                break;
            case SOCIALNETWORKAPPTWITTER:
                isSocialAppInstalled = isPackageInstalled(mContext, TWITTERPACKAGENAME);
                break;
            case SOCIALNETWORKAPPYOUTUBE:
                isSocialAppInstalled = isPackageInstalled(mContext, YOUTUBEPACKAGENAME);
                break;
            case SOCIALNETWORKAPPLINKEDIN:
                isSocialAppInstalled = isPackageInstalled(mContext, LINKEDINPACKAGENAME);
                break;
        }

        return isSocialAppInstalled;
    }

    private boolean isPackageInstalled(Context context, String packageName)
    {
        boolean isInstalled = false;
        PackageManager pm = context.getPackageManager();
        // A null launch intent means the package is missing or has no launcher activity.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null)
        {

            // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, so the
            // launch intent must resolve to at least one of them.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (activities.size() > 0) {
            isInstalled = true;
            }
        }
        return isInstalled;
    }

    /////////////////
    // LINKEDIN //////
    /////////////////

    private void initLinkedInSession(String url) {
        // Safe only because the constructor accepts an Activity. The URL is captured in a final
        // local for use in the async callback.
        final Activity thisActivity = (Activity)mContext;
        final String linkedInUrl = url;
        // The session is initialised on the application context. The result arrives later through
        // the listener, not as a return value.
        LISessionManager.getInstance(thisActivity.getApplicationContext()).init(thisActivity, buildScope(), new AuthListener() {
            @Override
            public void onAuthSuccess() {
                onLinkedInSuccessAuthentication(thisActivity, linkedInUrl);
            }

            @Override
            public void onAuthError(LIAuthError error) {
                // Only a HomeActivity host gets the web-view fallback; any other host just logs
                // the error.
                if (mContext instanceof HomeActivity) {
                    ((HomeActivity) mContext).openWebView(true);
                }
                Log.e(LINKEDIN_TAG, error.toString());
            }

        }, true);
    }

    private static Scope buildScope() {
        // Requests basic profile read and share write permissions.
        return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE);
    }

    private void onLinkedInSuccessAuthentication (final Activity activity, String url) {
        // The profile ID is the key looked up from the same resource arrays. It is null if no link
        // entry matches the URL.
        final String targetID = this.socialKeyForUrl(url);
        DeepLinkHelper deepLinkHelper = DeepLinkHelper.getInstance();
        // Nothing happens on success, because the LinkedIn app has taken over.
        deepLinkHelper.openOtherProfile(activity, targetID, new DeepLinkListener() {
            @Override
            public void onDeepLinkSuccess()
            {

            }

            @Override
            public void onDeepLinkError(LIDeepLinkError deepLinkError)
            {
                // Same fallback as an auth failure: a HomeActivity reopens the content in its web
                // view.
                if (mContext instanceof HomeActivity) {
                    ((HomeActivity) mContext).openWebView(true);
                }
                Log.e(LINKEDIN_TAG, deepLinkError.toString());
            }
        });
    }
}
