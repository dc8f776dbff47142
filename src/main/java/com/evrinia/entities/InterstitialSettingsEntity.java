/*
 * Holds an ad unit id and two flags that choose whether the interstitial shows on articles and on
 * the splash screen.
 */
package com.evrinia.entities;

public class InterstitialSettingsEntity{
	
	private String adUnitId;
	/**
	 * Both flags start false until set, and adUnitId starts null.
	 */
	private boolean showOnArticles;
	private boolean showOnSplash;
	
	public String getAdUnitId() {
		return this.adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public boolean getShowOnSplash() {
		return this.showOnSplash;
	}

	public void setShowOnSplash(boolean showOnSplash) {
		this.showOnSplash = showOnSplash;
	}
	
	public boolean getShowOnArticles() {
		return this.showOnArticles;
	}

	public void setShowOnArticles(boolean showOnArticles) {
		this.showOnArticles = showOnArticles;
	}

}
