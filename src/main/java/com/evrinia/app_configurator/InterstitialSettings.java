/*
 * Plain holder for the interstitial ad unit; AdsManager fills it from a server entity and stores
 * it under the interstitial key, then reads its two flags to decide whether an interstitial may
 * show at launch or between articles.
 */
package com.evrinia.app_configurator;

public class InterstitialSettings implements AdsSettingsInterface {
	private String adUnitId;
	private String type;
    private boolean showOnSplash;
    private boolean showOnArticles;

    public InterstitialSettings() {

    }

	@Override
	public String getAdUnitId() {
		return adUnitId;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setType(String type) {
		this.type = type;
	}

    public boolean needsToShowOnSplash() {
        return showOnSplash;
    }

    public void setShowOnSplash(boolean showOnSplash){
        this.showOnSplash = showOnSplash;
    }

    public boolean needsToShowOnArticles() {
        return showOnArticles;
    }

    public void setShowOnArticles(boolean showOnArticles){
        this.showOnArticles = showOnArticles;
    }
}
