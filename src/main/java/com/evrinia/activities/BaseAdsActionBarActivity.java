package com.evrinia.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evrinia.R;
import com.evrinia.activities.baseActionBarActivities.BaseFragmentActionBarActivity;
import com.evrinia.adListeners.BannerAdListener;
import com.evrinia.adListeners.LeaderboardAdListener;
import com.evrinia.appState.AppPreferences;
import com.evrinia.app_configurator.AdsManager;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

public abstract class BaseAdsActionBarActivity extends BaseFragmentActionBarActivity {
    /*
     * Dipoffset value
     */
    public static final float DIPOFFSET_VALUE = 0.5f;
    /*
     * Receivers for ads
     */
    private BroadcastReceiver receiverOfflineAdDownloaded;
    private InterstitialChangesReceiver receiverInterstitialChanges;
    private ShowOfflineMessageReceiver receiverOfflineMcdsMessage;
    /*
     * AdView object
     */
    private AdView adView;

    /*
     * Bottom ad modified height
     */
    private int bannerScaledHeight;
    /*
     * Bottom ad modified width
     */
    private int bannerScaledWidth;
    /*
     * Leaderboard ad modified height
     */
    private int leaderboardScaledHeight;
    /*
     * Leaderboard ad modified width
     */
    private int leaderboardScaledWidth;


    protected void showAd() {
        boolean bannerEnabled = AppConfiguration.adsManager.isEnableBanner();
        boolean isPortrait = Utils.isPortrait(this);
        boolean isLargeDevice = "large".equals(Utils.getDeviceSize(this));
        // tablets show the leaderboard, except large devices in portrait
        if (Utils.isTablet(this) && (!isPortrait || !isLargeDevice)) {
            if (AppConfiguration.adsManager.isEnableLeaderboard()) {
                if (isLargeDevice) {
                    hideBanner();
                }
                showLeaderboard();
            }
        } else if (AppConfiguration.adsManager.isForceOfflineMode()) {
            if (bannerEnabled) {
                //Show offline image
                showBanner(false);
            }
        }
        // if Bottom banner is enable
        else if (bannerEnabled) {
            //Force hide leaderboard ads
            if (isPortrait && isLargeDevice) {
                hideLeaderboard();
            }
            showBanner(true);
        } else if (isPortrait && isLargeDevice) {
            forceHideOfAds();
        }
    }

    protected void hideAd() {
        // Mirrors showAd: tablets with the leaderboard enabled hide it, not the banner.
        if (AppConfiguration.adsManager.isEnableLeaderboard() && Utils.isTablet(this)) {
            hideLeaderboard();
        } else if (AppConfiguration.adsManager.isEnableBanner()) {
            hideBanner();
        }
    }

    private void forceHideOfAds() {
        hideBanner();
        hideLeaderboard();
    }

    /*
     * Currently shown view
     */
    protected View currentBannerView = null;
    protected View currentLeaderboardView = null;

    /**
     * Shows the online banner ad and hides the offline image.
     */
    public void showBannerAd() {

        if (currentBannerView != null) {
            // Get a reference to the AdView from mine ad container
            AdView adv = (AdView) currentBannerView.findViewById(R.id.advertisement_banner_inner);
            // Get a reference to the offline AdView from mine ad container
            ImageView offlineAd = (ImageView) currentBannerView.findViewById(R.id.advertisement_banner_offline_inner);

            // The container is assumed to always hold the offline image; only the AdView lookup is
            // null-checked.
            offlineAd.setVisibility(View.GONE);

            if (adv != null) {
                adv.setVisibility(View.VISIBLE);
            }
            generateBannerDimensions();
        }
    }

    public void showLeaderboardAd() {

        if (currentLeaderboardView != null) {
            // Get a reference to the AdView from mine ad container
            AdView adv = (AdView) currentLeaderboardView.findViewById(R.id.advertisement_leaderboard_inner);
            // Get a reference to the offline AdView from mine ad container
            ImageView offlineAd = (ImageView) currentLeaderboardView.findViewById(R.id.advertisement_banner_offline_inner);

            // Assumes the leaderboard container also holds the offline image id, which would throw
            // if it were missing.
            offlineAd.setVisibility(View.GONE);

            if (adv != null) {
                adv.setVisibility(View.VISIBLE);
            }

            generateLeaderboardDimensions();
        }
    }

    /*
     * Show offline ad if available and ads are enable
     */
    public void showOfflineAd() {
        // Get a reference to the AdView from mine ad container
        if (currentBannerView != null) {
            AdView adv = (AdView) currentBannerView.findViewById(R.id.advertisement_banner_inner);
            // Get a reference to the offline AdView from mine ad container
            ImageView offlineAd = (ImageView) currentBannerView.findViewById(R.id.advertisement_banner_offline_inner);
            AppPreferences configPreferences = new AppPreferences(this);
            String offlineAdPath = configPreferences.getOfflineAdLocation();
            Bitmap dbitmap = BitmapFactory.decodeFile(offlineAdPath);

            // decodeFile returns null when the stored path is missing or cannot be decoded, so the
            // offline image stays hidden.
            if (dbitmap != null) {
                offlineAd.setImageBitmap(dbitmap);
                offlineAd.setVisibility(View.VISIBLE);
                // prepare dynamic dimensions
                generateBannerDimensions();
                // generateBannerDimensions must run first, because these fields stay 0 until it is
                // called.
                offlineAd.setMinimumHeight(bannerScaledHeight);
                offlineAd.setMinimumWidth(bannerScaledWidth);
                offlineAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                offlineAd.setVisibility(View.GONE);
            }
            if (adv != null) {
                adv.setVisibility(View.GONE);
            }

        }
    }

    public class InterstitialChangesReceiver extends BroadcastReceiver {
        private Activity currentActivity;

        public void setCurrentActivity(Activity currentActivity) {
            this.currentActivity = currentActivity;
        }

        public void onReceive(Context context, Intent intent) {
            // setCurrentActivity must be called before registering, because currentActivity is not
            // null-checked here.
            if (!currentActivity.isFinishing()) {
                AdsManager.getInstance().showInterstitial();
            }

        }
    }

    public class ShowOfflineMessageReceiver extends BroadcastReceiver {
        private Activity currentActivity;

        public void setCurrentActivity(Activity currentActivity) {
            this.currentActivity = currentActivity;
        }

        public void onReceive(Context context, Intent intent) {
            if (currentActivity != null && !currentActivity.isFinishing()) {
                CustomDialogFragment offlineMsg = CustomDialogFragment.mcdsOfflineServerMessage(currentActivity, intent.getExtras());
                offlineMsg.show(currentActivity.getFragmentManager(), "Dialog");
            }
        }
    }

    /**
     * Broadcast receiver that shows the offline ad once it has been downloaded
     */
    public class OfflineAdDownloadedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (currentBannerView != null) {
                // Get a reference to the AdView from mine ad container
                AdView adv = (AdView) currentBannerView.findViewById(R.id.advertisement_banner_inner);
                if (BaseAdsActionBarActivity.this.shouldShowAd()) {
                    // The offline image is used only while no live banner is on screen, so a
                    // loaded ad is not replaced.
                    if (adv == null || !adv.isShown()) {
                        showOfflineAd();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // register intent and receiver to listen when ad is downloaded
        receiverOfflineAdDownloaded = new OfflineAdDownloadedReceiver();
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(receiverOfflineAdDownloaded, new IntentFilter(Utils.getIntentString(this, "OfflineAdDownloaded")));

        receiverInterstitialChanges = new InterstitialChangesReceiver();
        receiverInterstitialChanges.setCurrentActivity(BaseAdsActionBarActivity.this);
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(receiverInterstitialChanges, new IntentFilter(Utils.getIntentString(this, "InterstitialAdReceived")));

        receiverOfflineMcdsMessage = new ShowOfflineMessageReceiver();
        receiverOfflineMcdsMessage.setCurrentActivity(BaseAdsActionBarActivity.this);
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(receiverOfflineMcdsMessage, new IntentFilter(Utils.getIntentString(this, "OfflineMcdsMessage")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        if (AppConfiguration.adsManager.isShowingLeaderboard()) {
            // Get a reference to the AdView from mine ad container
            AdView adv = (AdView) findViewById(R.id.advertisement_leaderboard_inner);
            if (adv != null) {
                adv.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        // adView holds only the most recently created banner or leaderboard, so only that one is
        // paused here.
        if (adView != null) {
            adView.pause();
        }
        if (AppConfiguration.adsManager.isShowingLeaderboard()) {
            // Get a reference to the AdView from mine ad container
            AdView adv = (AdView) findViewById(R.id.advertisement_leaderboard_inner);
            if (adv != null) {
                adv.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // unregister the ad receivers
        try {
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(receiverOfflineAdDownloaded);
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(receiverInterstitialChanges);
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(receiverOfflineMcdsMessage);

        } catch (IllegalArgumentException exception) {
            MCALogger.logException(exception);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // undo background drawable callback
        FrameLayout layout = (FrameLayout) findViewById(R.id.details);
        if (layout != null && layout.getBackground() != null) {
            // Clearing the background's callback keeps the drawable from holding a reference back
            // to this activity's view.
            layout.getBackground().setCallback(null);
        }
        if (adView != null) {
            adView.destroy();
        }
        if (AppConfiguration.adsManager.isShowingLeaderboard()) {
            // Get a reference to the AdView from mine ad container
            AdView adv = (AdView) findViewById(R.id.advertisement_leaderboard_inner);
            if (adv != null) {
                adv.destroy();
            }
        }
        super.onDestroy();
    }

    protected boolean shouldShowAd() {
        return AppConfiguration.adsManager.isEnableAds();
    }

    /* Show and hide bottom banner ad */
    protected void showBanner(boolean showOnlineAd) {
        // generate banner layout
        View rootLayoutView = findViewById(R.id.advertisement_bottom_banner);
        rootLayoutView.setVisibility(View.VISIBLE);
        currentBannerView = rootLayoutView;
        View bottomLine = rootLayoutView.findViewById(R.id.advertisement_banner_bottom_line);
        bottomLine.setVisibility(View.GONE);
        // check if online is available
        if(Utils.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))&& showOnlineAd) {

            // Get a reference to the offline AdView from mine ad container
            ImageView offlineAd = (ImageView) currentBannerView.findViewById(R.id.advertisement_banner_offline_inner);
            offlineAd.setVisibility(View.GONE);
            // get root layout of inner layout
            LinearLayout layout = (LinearLayout) currentBannerView.findViewById(R.id.advertisement_banner_inner_layout);
            // Clears the previous AdView so repeated calls do not stack banners in the layout.
            layout.removeAllViews();

            // Create the AdView
            adView = new AdView(this);
            // add unit id
            adView.setAdUnitId(AppConfiguration.adsManager.getAd_UnitID_Key(AdsManager.BANNER_TYPE_SMALL));
            // set type of ad
            adView.setAdSize(AdSize.BANNER);
            // set ad id
            adView.setId(R.id.advertisement_banner_inner);
            //add adview;
            layout.addView(adView);
            // Create an ad request.
            AdRequest request = new AdRequest.Builder().build();

            adView.setAdListener(new BannerAdListener(this));
            // prepare dynamic dimensions
            generateBannerDimensions();
            // set minHeight and width
            adView.setMinimumHeight(bannerScaledHeight);
            adView.setMinimumWidth(bannerScaledWidth);
            // Start loading the ad in the background.
            adView.loadAd(request);
        } else {
            showOfflineAd();
        }
    }

    /**
     * Show leader board advertisement
     */
    private void showLeaderboard() {
        // generate banner layout
        View rootLayoutView = findViewById(R.id.advertisement_leaderboard);
        rootLayoutView.setVisibility(View.VISIBLE);
        currentLeaderboardView = rootLayoutView;
        View bottomLine = rootLayoutView.findViewById(R.id.advertisement_banner_bottom_line);
        bottomLine.setVisibility(View.GONE);
        // check if online is available
        if(Utils.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {

            // get root layout of inner layout
            LinearLayout layout = (LinearLayout) currentLeaderboardView.findViewById(R.id.advertisement_banner_inner_layout);
            layout.removeAllViews();

            // Create the AdView
            adView = new AdView(this);
            // add unit id
            adView.setAdUnitId(AppConfiguration.adsManager.getAd_UnitID_Key(AdsManager.BANNER_TYPE_LEADERBOARD));
            // set type of ad
            adView.setAdSize(AdSize.LEADERBOARD);
            // set ad id
            adView.setId(R.id.advertisement_leaderboard_inner);
            //add adview;
            layout.addView(adView);
            // Create an ad request with a registered test device.
            AdRequest request = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

            adView.setAdListener(new LeaderboardAdListener(this));
            // prepare dynamic dimensions
            generateLeaderboardDimensions();
            // set minHeight and width
            adView.setMinimumHeight(leaderboardScaledHeight);
            adView.setMinimumWidth(leaderboardScaledWidth);
            // Start loading the ad in the background.
            adView.loadAd(request);

        } else {
            //Hide leaderboard completely
            hideLeaderboard();
        }
    }

    /**
     * Hide leaderboard advertisement
     */
    public void hideLeaderboard() {
        View rootLayoutView = findViewById(R.id.advertisement_leaderboard);
        if (rootLayoutView != null) {
            rootLayoutView.setVisibility(View.GONE);
        }
    }

    protected void hideBanner() {
        // generate banner layout
        View rootLayoutView = findViewById(R.id.advertisement_bottom_banner);
        if (rootLayoutView != null) {
            rootLayoutView.setVisibility(View.GONE);
        }
    }

    /*
     * Generate dimensions for dynamic ad banner
     */
    private void generateBannerDimensions() {
        // get banner size for dynamic height
        int adWidth = AdSize.BANNER.getWidth();
        int adHeight = AdSize.BANNER.getHeight();
        // Get density of the device screen
        final float scale = getResources().getDisplayMetrics().density;
        // The scale factor converts dp to px, and adding 0.5 before the int cast rounds the
        // height. For example, 50 dp at density 1.5 gives (int)75.5 = 75, while the width is
        // truncated (320 × 1.5 = 480).
        int scaledHeight = (int) (adHeight * scale + DIPOFFSET_VALUE);
        int scaledWidth = (int) (adWidth * scale);
        bannerScaledHeight = scaledHeight;
        bannerScaledWidth = scaledWidth;
    }

    /*
    * Generate dimensions for dynamic ad banner
    */
    protected void generateLeaderboardDimensions() {
        // get banner size for dynamic height
        int adWidth = AdSize.LEADERBOARD.getWidth();
        int adHeight = AdSize.LEADERBOARD.getHeight();
        // Get density of the device screen
        final float scale = getResources().getDisplayMetrics().density;
        // For example, a 90 dp leaderboard at density 2.0 gives (int)180.5 = 180 px in height, and
        // a 728 dp width gives 1456 px.
        int scaledHeight = (int) (adHeight * scale + DIPOFFSET_VALUE);
        int scaledWidth = (int) (adWidth * scale);
        leaderboardScaledHeight = scaledHeight;
        leaderboardScaledWidth = scaledWidth;
    }

    /**
     * Close the leaderboard
     * @param view
     */
    public void closeLeaderboard(View view){
        // Only AdsManager.disableLeaderboard is called here; the visible view is not hidden by
        // this method.
        AdsManager.disableLeaderboard();
    }
}
