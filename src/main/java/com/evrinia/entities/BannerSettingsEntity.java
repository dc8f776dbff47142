/*
 * Holds the settings for one banner: an ad unit id, an offline image URL, a position, a timeout
 * and a type. Every field is null or 0 until its setter is called, and nothing here validates the
 * values.
 */
package com.evrinia.entities;

public class BannerSettingsEntity {
    private String adUnitId;

    private String offlineImageUrl;

    private String position;

    /**
     * Plain int; the class sets no unit or range for it.
     */
    private int timeOut;

    private String type;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getOfflineImageUrl() {
        return offlineImageUrl;
    }

    public void setOfflineImageUrl(String offlineImageUrl) {
        this.offlineImageUrl = offlineImageUrl;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
