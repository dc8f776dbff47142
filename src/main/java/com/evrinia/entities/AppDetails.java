/*
 * Plain holder of four strings with no parsing or comparison. Each value is null until set and is
 * returned exactly as stored.
 */
package com.evrinia.entities;

// Latest app version info from the server
public class AppDetails {

    private String appVersion;
    private String message;
    /**
     * Stored without any check, so it may be null or empty.
     */
    private String updateUrl;
    private String appType;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }
}
