/*
 * Mutable bean describing an alert's on/off switch, display window, title, message and a minimum
 * and maximum version. Dates and versions are plain strings with no parsing or checking here, so
 * whatever code decides whether to show the alert must interpret them.
 */
package com.evrinia.entities;

// Alert shown to every user, from the app configuration
public class UniversalAlertSettingsEntity {

    /**
     * Defaults to false, so an instance that was never filled reports the alert as disabled.
     */
    private boolean enabled;
    private String startDate;
    private String endDate;
    private String title;
    private String message;
    private String minVersion;
    private String maxVersion;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    public String getMaxVersion() {
        return maxVersion;
    }

    public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }
}
