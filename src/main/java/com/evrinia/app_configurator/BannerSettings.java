/*
 * Plain holder for one banner ad unit, filled by AdsManager.updateBannerSettings from a server
 * entity and read when checking, building and timing banners.
 */
package com.evrinia.app_configurator;

public class BannerSettings implements AdsSettingsInterface {
	private String adUnitId;
	private String type;
    private String position;
    private String offlineImage;
    /**
     * Seconds before AdsManager auto-hides a leaderboard; zero or less leaves it open.
     */
    private int timeOut;
	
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getOfflineImage() {
        return offlineImage;
    }

    public void setOfflineImage(String offlineImage) {
        this.offlineImage = offlineImage;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
