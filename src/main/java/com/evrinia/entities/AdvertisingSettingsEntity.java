/*
 * Mutable holder with one getter and setter per field and no logic. Each value stays false, null
 * or 0 until its setter runs.
 */
package com.evrinia.entities;

// Global advertising switches from the app configuration
public class AdvertisingSettingsEntity {

    private boolean enabled;
    private boolean forceOffline;
    private String provider;
    /**
     * No range is enforced, so setFrequency accepts any int, including zero or a negative number.
     */
    private int frequency;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isForceOffline() {
        return forceOffline;
    }

    public void setForceOffline(boolean forceOffline) {
        this.forceOffline = forceOffline;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }
}
