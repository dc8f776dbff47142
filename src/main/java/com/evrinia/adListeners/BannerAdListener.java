/*
 * Relays banner ad load outcomes to the hosting activity: a successful load asks it to show the
 * banner, while a failure makes it show its offline ad and logs the failure text and error code
 * under the "Ads" tag.
 */
package com.evrinia.adListeners;

import com.google.android.gms.ads.AdListener;
import com.evrinia.activities.BaseAdsActionBarActivity;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.utils.MCALogger;

public class BannerAdListener extends AdListener {

    private final BaseAdsActionBarActivity adActivity;

    public BannerAdListener(BaseAdsActionBarActivity activity) {
        adActivity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        adActivity.showOfflineAd();
        String error = AppConfiguration.adsManager.getAdErrorText(errorCode);
        MCALogger.logWithTag("Ads", "Failed to receive ad with error: " + error+" with code: "+errorCode );
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        adActivity.showBannerAd();
    }
}
