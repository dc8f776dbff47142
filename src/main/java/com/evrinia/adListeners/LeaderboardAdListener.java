/*
 * Reacts to leaderboard ad load results for either a BaseAdsActionBarActivity or an
 * ArticleViewActivity, dispatching on the runtime type of the stored activity. A load calls
 * showLeaderboardAd on whichever of the two types matches; a failure hides the leaderboard only in
 * the base activity and logs the error text and code under "Ads". Any other activity type gets no
 * UI change.
 */
package com.evrinia.adListeners;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.evrinia.activities.ArticleViewActivity.ArticleViewActivity;
import com.evrinia.activities.BaseAdsActionBarActivity;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.utils.MCALogger;

public class LeaderboardAdListener extends AdListener {

    private final Activity adActivity;

    public LeaderboardAdListener(Activity activity) {
        adActivity = activity;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // The base-activity check comes first, so an activity matching both types would take this
        // branch.
        if (adActivity instanceof BaseAdsActionBarActivity) {
            BaseAdsActionBarActivity baseAdsActionBarActivity = (BaseAdsActionBarActivity) adActivity;
            baseAdsActionBarActivity.hideLeaderboard();
        } else if (adActivity instanceof ArticleViewActivity) {
            ArticleViewActivity adActivity = (ArticleViewActivity) this.adActivity;
        }
        String error = AppConfiguration.adsManager.getAdErrorText(errorCode);
        MCALogger.logWithTag("Ads", "Failed to receive ad with error: " + error+" with code: "+errorCode );
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (adActivity instanceof BaseAdsActionBarActivity) {
            BaseAdsActionBarActivity baseAdsActionBarActivity = (BaseAdsActionBarActivity) adActivity;
            baseAdsActionBarActivity.showLeaderboardAd();
        } else if (adActivity instanceof ArticleViewActivity) {
            ArticleViewActivity adActivity = (ArticleViewActivity) this.adActivity;
            adActivity.showLeaderboardAd();
        }
    }
}
