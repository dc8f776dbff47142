/*
 * Holds the process-wide advertising configuration in static fields and decides when to request
 * AdMob interstitials and tablet leaderboard banners. Settings arrive through
 * updateAdvertisingSettings, updateBannerSettings and updateInterstitialSettings, which fill a map
 * keyed by ad type, and every feature check reads that map. increaseArticlesViewed counts article
 * views and, once the count reaches the trigger frequency, schedules showAd, which prefers a
 * landscape tablet leaderboard over an interstitial. A shown leaderboard can hide itself after its
 * configured timeout through a posted Handler callback. Nearly all state is static, so the
 * singleton instance mainly carries the last requested interstitial.
 */
package com.evrinia.app_configurator;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.evrinia.R;
import com.evrinia.activities.BaseAdsActionBarActivity;
import com.evrinia.adListeners.InterstitialAdListener;
import com.evrinia.adListeners.LeaderboardAdListener;
import com.evrinia.controllers.BackgroundController;
import com.evrinia.entities.AdvertisingSettingsEntity;
import com.evrinia.entities.BannerSettingsEntity;
import com.evrinia.entities.InterstitialSettingsEntity;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsManager {

    public static String RESTRICTION_ARTICLES = "articles";
    public static String RESTRICTION_EVENTS = "events";
    public static String RESTRICTION_FEEDS = "feeds";

    /**
     * Keys of the ads map; a banner entry is stored under its own getType(), so these must match
     * the type strings in the banner settings.
     */
    public static String BANNER_TYPE_SMALL = "small";
    public static String BANNER_TYPE_MIDRECTANGLE = "medium_rectangle";
    public static String BANNER_TYPE_LEADERBOARD = "leaderboard";

    public static String INTERSTITIAL_TYPE = "interstitial";

    /**
     * Labels that getAdvertingAdsString prints before each configured ad unit id.
     */
    public static String SMALL_SETTINGS_NAME = "Banner Ad Unit ID";
    public static String LEADERBOARD_SETTINGS_NAME = "Leaderboard Ad Unit ID";
    public static String MIDRECTANGLE_SETTINGS_NAME = "Medium Ad Unit ID";
    public static String INTERSTITIAL_SETTINGS_NAME = "Interstitial Ad Unit ID";

    private static AdsManager instance;
    /**
     * While true, isEnableAds reports false whatever enableAds holds, so no ad is requested during
     * a settings update.
     */
    private static boolean updateInProgress = false;
    private static boolean enableAds = true;
    /**
     * Starts true, so showAd and showSplashInterstitial request nothing until
     * updateAdvertisingSettings turns offline mode off.
     */
    private static boolean forceOfflineMode = true;
    private static boolean shouldShowLaunchInterstitial = true;
    private static String provider;
    /**
     * Stays -1 until settings arrive; increaseArticlesViewed only counts when this is above zero,
     * so 0 or -1 turns the article trigger off.
     */
    private static int adTriggerFrequency = -1;

    /**
     * Presence of a type key is what enables that ad type; a later entry of the same type replaces
     * the earlier one.
     */
    private static HashMap<String, AdsSettingsInterface> ads = new HashMap<String, AdsSettingsInterface>();

    /**
     * Kept static so the static disableLeaderboard can hide the view and cancel its pending
     * auto-close.
     */
    private static View leaderboardAdView;
    private static boolean showingLeaderboard = false;
    private static Handler leaderboardAutoCloseHandler;
    private static Runnable leaderboardAutoCloseRunnable;

    /**
     * Views since the last ad; reset by the constructor, by showAd when an ad is requested, and by
     * disableLeaderboard.
     */
    private static int articlesViewed;

    public boolean isInterstitialEnabled;
    /**
     * Wait of 1.5 seconds between reaching the view threshold and running showAd.
     */
    private static final long MILLS_DELAY = 1500L;
    /**
     * Last interstitial built by enableInterstitial, read by showInterstitial.
     */
    private InterstitialAd interstitialAd;

    protected AdsManager() {
        resetArticlesViewed();
    }

    public static synchronized AdsManager getInstance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * Ads count as enabled only when the server flag allows them and no settings update is under
     * way.
     */
    public synchronized static boolean isEnableAds() {
        return enableAds && !isUpdateInProgress();
    }

    public static synchronized void setEnableAds(boolean enableAds) {
        AdsManager.enableAds = enableAds;
    }

    public static synchronized boolean isForceOfflineMode() {
        return forceOfflineMode;
    }

    public static synchronized void setForceOfflineMode(boolean forceOfflineMode) {
        AdsManager.forceOfflineMode = forceOfflineMode;
    }

    public static synchronized boolean isEnableBanner() {
        return ads.containsKey(BANNER_TYPE_SMALL);
    }

    public static synchronized boolean isEnableLeaderboard() {
        return ads.containsKey(BANNER_TYPE_LEADERBOARD);
    }

    /**
     * Timeout is in seconds (setAutoCloseHandler multiplies by 1000); -1 when no leaderboard is
     * configured, which leaves auto-close off.
     */
    public static synchronized int getLeaderboardTimeout(){
        int timeout = -1;
        if(ads.containsKey(BANNER_TYPE_LEADERBOARD)){
            BannerSettings leaderboardBanner = (BannerSettings) ads.get(BANNER_TYPE_LEADERBOARD);
            timeout = leaderboardBanner.getTimeOut();
        }
        return timeout;
    }

    /**
     * False when no interstitial entry exists; otherwise the entry's splash flag.
     */
    public static synchronized boolean isEnableSplashInterstitial() {
        boolean needsToShow = false;
        if (ads.containsKey(INTERSTITIAL_TYPE)) {
            InterstitialSettings interstitial = (InterstitialSettings) ads.get(INTERSTITIAL_TYPE);
            needsToShow = interstitial.needsToShowOnSplash();
        }

        return needsToShow;
    }

    public static synchronized boolean isEnableSwipeInterstitial() {
        boolean needsToShow = false;
        if (ads.containsKey(INTERSTITIAL_TYPE)) {
            InterstitialSettings interstitial = (InterstitialSettings) ads.get(INTERSTITIAL_TYPE);
            needsToShow = interstitial.needsToShowOnArticles();
        }

        return needsToShow;
    }

    /**
     * Empty string when no small banner is configured.
     */
    public static synchronized String getOfflineAdLocation() {
        String location = "";
        if(ads.containsKey(BANNER_TYPE_SMALL)){
            BannerSettings banner = (BannerSettings) ads.get(BANNER_TYPE_SMALL);
            location = banner.getOfflineImage();
        }
        return location;
    }

    public static synchronized String getProvider() {
        return provider;
    }

    public static synchronized void setProvider(String provider) {
        AdsManager.provider = provider;
    }

    public static synchronized boolean isUpdateInProgress() {
        return updateInProgress;
    }

    public static synchronized void setUpdateInProgress(boolean updateInProgress) {
        AdsManager.updateInProgress = updateInProgress;
    }

    /**
     * Returns "" for an unconfigured type; callers pass the result straight to setAdUnitId.
     */
    public static synchronized String getAd_UnitID_Key(String requestedAdType) {
        String unitId = "";
        if (ads.containsKey(requestedAdType)) {
            AdsSettingsInterface ad = ads.get(requestedAdType);
            unitId = ad.getAdUnitId();
        }
        return unitId;
    }

    public static synchronized int getAdTriggerFrequency() {
        return adTriggerFrequency;
    }

    public static synchronized void setAdTriggerFrequency(int adTriggerFrequency) {
        AdsManager.adTriggerFrequency = adTriggerFrequency;
    }

    public static boolean isShowingLeaderboard() {
        return showingLeaderboard;
    }

    /**
     * On a landscape tablet with a leaderboard configured, the leaderboard wins and the
     * interstitial is suppressed; otherwise an interstitial loads if swipe interstitials are on.
     * Example: tablet in portrait with both configured gives an interstitial. When neither loads,
     * the count is not reset, so the next counted view schedules showAd again.
     */
    protected void showAd(Activity activity) {
        if (isEnableAds()) {
            if (!isForceOfflineMode()) {
                boolean showInterstitial = isEnableSwipeInterstitial();
                if (isEnableLeaderboard() && Utils.isTablet(activity)) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        enableLeaderboard(activity);
                        showInterstitial = false;
                        resetArticlesViewed();
                    }
                }
                if (showInterstitial) {
                    enableInterstitial(activity);
                    resetArticlesViewed();
                }
            }
        }
    }

    /* Method for showing interstitial upon launch
    * */
    public void showSplashInterstitial(Context context){
        // Needs ads on, offline mode off, no interstitial currently shown per
        // BackgroundController, and the launch flag set; the context is cast, so it must be an
        // Activity.
        if (isEnableAds()) {
            if (!isForceOfflineMode()) {
                if (!BackgroundController.getInstance().getIsInterstitialCurrentlyShown()) {
                    if(isShouldShowLaunchInterstitial()){
                        enableInterstitial((Activity) context);
                    }
                }
            }
        }
    }

    /**
     * Each call builds a fresh interstitial and starts loading it; InterstitialAdListener gets the
     * ad and activity for the load callbacks.
     */
    private void enableInterstitial(Activity activity){
        InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(getAd_UnitID_Key(INTERSTITIAL_TYPE));

        AdRequest adRequest = new AdRequest.Builder().build();

        interstitial.setAdListener(new InterstitialAdListener(interstitial, activity));
        interstitial.loadAd(adRequest);
        interstitialAd = interstitial;
    }

    private void enableLeaderboard(Activity activity) {
        if (isEnableLeaderboard()){
            // Outer container whose visibility is toggled; the AdView itself goes in the inner
            // layout below.
            leaderboardAdView = activity.findViewById(R.id.advertisement_leaderboard);

            LinearLayout layoutView = (LinearLayout)activity.findViewById(R.id.advertisement_leaderboard_inner_layout);

            // Make sure to remove previous Ad enters
            layoutView.removeAllViews();

            // A new AdView is built on every call; clearing the inner layout first keeps just one
            // there.
            AdView leaderboardAd = new AdView(activity);
            leaderboardAd.setAdUnitId(getAd_UnitID_Key(BANNER_TYPE_LEADERBOARD));
            leaderboardAd.setAdSize(AdSize.LEADERBOARD);

            leaderboardAd.setId(R.id.advertisement_leaderboard_inner);
            layoutView.addView(leaderboardAd);

            AdRequest adRequest = new AdRequest.Builder().build();

            // The cast requires the activity to be a BaseAdsActionBarActivity.
            leaderboardAd.setAdListener(new LeaderboardAdListener((BaseAdsActionBarActivity) activity));
            leaderboardAd.loadAd(adRequest);

            // Flagged as showing before the ad finishes loading, which stops
            // increaseArticlesViewed from counting until disableLeaderboard clears the flag.
            leaderboardAdView.setVisibility(View.VISIBLE);
            showingLeaderboard = true;
            setAutoCloseHandler();
        }
    }

    /**
     * Posts disableLeaderboard after the timeout when it is positive. Example: a timeout of 30
     * posts it 30000 ms later. The Handler binds to the calling thread's looper.
     */
    private void setAutoCloseHandler(){
        final int timeout = getLeaderboardTimeout();

        if(timeout > 0){
            leaderboardAutoCloseHandler = new Handler();
            leaderboardAutoCloseRunnable = new Runnable() {
                public void run() {
                    disableLeaderboard();
                }
            };

            // 1000 milisec = 1 sec
            leaderboardAutoCloseHandler.postDelayed(leaderboardAutoCloseRunnable, timeout * 1000);
        }
    }

    /**
     * Does nothing unless a leaderboard is showing; otherwise hides it, restarts the view count
     * and cancels any pending auto-close.
     */
    public static void disableLeaderboard() {
        if (showingLeaderboard) {
            if (leaderboardAdView != null)
                leaderboardAdView.setVisibility(View.GONE);
            showingLeaderboard = false;
            resetArticlesViewed();
            // Destroy handler if such was created
            if(leaderboardAutoCloseHandler != null && leaderboardAutoCloseRunnable != null){
                leaderboardAutoCloseHandler.removeCallbacks(leaderboardAutoCloseRunnable);
            }
        }
    }

    public static void resetArticlesViewed () {
        articlesViewed = 0;
    }

    /**
     * Counts a view only when ads are on, no leaderboard is showing, a swipe interstitial or
     * leaderboard is configured and the frequency is positive. Example: with frequency 3, the
     * third view posts showAd 1.5 s later; the count is reset in showAd, not here.
     */
    public void increaseArticlesViewed(final Activity activity) {
        if (isEnableAds()) {
            if (!showingLeaderboard) {
                if (isEnableSwipeInterstitial() || isEnableLeaderboard()) {
                    final int adsFrequency = getAdTriggerFrequency();
                    if (adsFrequency > 0) {
                        articlesViewed++;
                        if (articlesViewed >= adsFrequency) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showAd(activity);
                                }
                            }, MILLS_DELAY);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts caching the offline banner image through ServiceInteraction, only when ads and the
     * small banner are enabled.
     */
    public static void getOfflineAdImage(Context context) {
        if (isEnableAds() && isEnableBanner()) {
            ServiceInteraction serviceInteraction = ServiceInteraction.getInstance(context);
            serviceInteraction.createCacheOfflineAdImageTask();
        }
    }

    /**
     * The frequency goes straight into the view threshold used by increaseArticlesViewed.
     */
    public static void updateAdvertisingSettings(AdvertisingSettingsEntity ad) {
        setEnableAds(ad.isEnabled());
        setProvider(ad.getProvider());
        setForceOfflineMode(ad.isForceOffline());
        setAdTriggerFrequency(ad.getFrequency());
    }

    /**
     * Adds or replaces one entry per banner; types absent from the list stay in the map, so
     * cleanAds must run first to drop them.
     */
    public static void updateBannerSettings(ArrayList<BannerSettingsEntity> bannerSettings) {
        for (int i = 0; i < bannerSettings.size(); i++) {
            BannerSettings banner = new BannerSettings();
            BannerSettingsEntity bannerEntity = bannerSettings.get(i);
            banner.setAdUnitId(bannerEntity.getAdUnitId());
            banner.setType(bannerEntity.getType());
            banner.setPosition(bannerEntity.getPosition());
            banner.setOfflineImage(bannerEntity.getOfflineImageUrl());
            banner.setTimeOut(bannerEntity.getTimeOut());
            ads.put(banner.getType(), banner);
        }
    }

    /* Method for updating Interstitial settings on service interaction.
    * */
    public static void updateInterstitialSettings(ArrayList<InterstitialSettingsEntity> interstitialSettings) {
        // Every entry is stored under the fixed INTERSTITIAL_TYPE key, so with several entries the
        // last one in the list is kept.
        for (int i = 0; i < interstitialSettings.size(); i++) {
            InterstitialSettings interstitialAd = new InterstitialSettings();
            InterstitialSettingsEntity interstitialEntity = interstitialSettings.get(i);
            interstitialAd.setType(INTERSTITIAL_TYPE);
            interstitialAd.setAdUnitId(interstitialEntity.getAdUnitId());
            interstitialAd.setShowOnSplash(interstitialEntity.getShowOnSplash());
            interstitialAd.setShowOnArticles(interstitialEntity.getShowOnArticles());
            ads.put(interstitialAd.getType(), interstitialAd);
        }
    }

    /**
     * Turns every ad type off until settings are loaded again; the flags set by
     * updateAdvertisingSettings are left as they are.
     */
    public static void cleanAds(){
        ads.clear();
    }

    /**
     * Builds "label: \n id" for each configured unit, separated by blank lines, or the
     * ads_disabled string when ads are off. Order follows HashMap iteration. A key without a known
     * label gets only ": ". Example: only a small banner gives "Banner Ad Unit ID: \n" followed by
     * its id.
     */
    public static String getAdvertingAdsString(Context context) {
        StringBuilder adsString = new StringBuilder();
        String adsText = "";
        boolean needsSpaces = false;
        if (!isEnableAds()) {
            adsText = context.getResources().getString(R.string.ads_disabled);
        } else {
            for (String key : ads.keySet()) {
                if (needsSpaces) {
                    adsString.append("\n\n");
                } else {
                    needsSpaces = true;
                }
                if (BANNER_TYPE_SMALL.equals(key)) {
                    adsString.append(SMALL_SETTINGS_NAME);
                } else if (BANNER_TYPE_MIDRECTANGLE.equals(key)) {
                    adsString.append(MIDRECTANGLE_SETTINGS_NAME);
                } else if (BANNER_TYPE_LEADERBOARD.equals(key)) {
                    adsString.append(LEADERBOARD_SETTINGS_NAME);
                } else if (INTERSTITIAL_TYPE.equals(key)) {
                    adsString.append(INTERSTITIAL_SETTINGS_NAME);
                }
                adsString.append(": \n");
                adsString.append(ads.get(key).getAdUnitId());
            }
            adsText = adsString.toString();
        }
        return adsText;
    }

    private static String ADS_ERROR_INTERNAL_ERROR = "internal error";
    private static String ADS_ERROR_INVALID_REQUEST = "invalid request";
    private static String ADS_ERROR_NETWORK_ERROR = "network error";
    private static String ADS_ERROR_CODE_NO_FILL = "code no fill";
    private static String ADS_ERROR_OTHER_ERROR = "other error";

    /**
     * Any code outside the four AdRequest error codes maps to "other error".
     */
    public String getAdErrorText(int errorCode) {
        String error = "";
        switch(errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                error = ADS_ERROR_INTERNAL_ERROR;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                error = ADS_ERROR_INVALID_REQUEST;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                error = ADS_ERROR_NETWORK_ERROR;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                error = ADS_ERROR_CODE_NO_FILL;
                break;
            default:
                error = ADS_ERROR_OTHER_ERROR;
        }

        return error;
    }

    /**
     * Starts true; checked by showSplashInterstitial before loading a launch interstitial.
     */
    public static synchronized boolean isShouldShowLaunchInterstitial() {
        return shouldShowLaunchInterstitial;
    }

    public static synchronized void setShouldShowLaunchInterstitial(boolean shouldShowLaunchInterstitial) {
        AdsManager.shouldShowLaunchInterstitial = shouldShowLaunchInterstitial;
    }

    /**
     * Shows only a fully loaded ad; requires enableInterstitial to have run so interstitialAd is
     * set.
     */
    public void showInterstitial(){
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
