/*
 * Tracks an interstitial ad's lifecycle in shared state and announces loads to the app. Opening
 * the ad records in the BackgroundController singleton that an interstitial was shown and is on
 * screen, and turns off the launch interstitial flag in AdsManager; closing clears only the
 * on-screen flag. A successful load sends a local broadcast whose action is built from the context
 * and "InterstitialAdReceived", so receivers elsewhere can react; failures are only logged.
 */
package com.evrinia.adListeners;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.evrinia.app_configurator.AdsManager;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.controllers.BackgroundController;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

public class InterstitialAdListener extends AdListener {
    private Context mContext;
    private final InterstitialAd interstitialAd;

    public InterstitialAdListener(InterstitialAd interstitial, Context context) {
        interstitialAd = interstitial;
        mContext = context;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        String error = AppConfiguration.adsManager.getAdErrorText(errorCode);
        MCALogger.logWithTag("Ads", "Failed to receive ad with error: " + error+" with code: "+errorCode );
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        BackgroundController.getInstance().setWasInterstitialShown(true);
        BackgroundController.getInstance().setIsInterstitialCurrentlyShown(true);
        AdsManager.setShouldShowLaunchInterstitial(false);
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // No broadcast is sent when the listener was built with a null ad, so receivers only hear
        // of loads tied to an ad object.
        if(interstitialAd != null){
            Intent intent = new Intent(Utils.getIntentString(mContext, "InterstitialAdReceived"));
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        BackgroundController.getInstance().setIsInterstitialCurrentlyShown(false);
    }
}
