/*
 * Counts live activities and records interstitial flags to tell whether the app is coming back
 * from background. isBackFromBackground answers true only when the count is zero and no
 * interstitial was marked as shown. In that case it also clears the first-run flag in the app
 * preferences. Each method that changes state holds the instance lock.
 */
package com.evrinia.controllers;

import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.utils.MCALogger;

/**
 * BackgroundController is a Singleton class for app state control when back from background.
 */
public class BackgroundController {

    private final String BACKGROUND_CONTROLLER_TAG = "BackgroundControllerTag";

    /**
     * Built when the class loads, so the constructor reads the context from AppState at that
     * moment.
     */
    private static BackgroundController instance = new BackgroundController();

    /**
     * Callers raise and lower this as activities come and go. No bound is kept, so the calls must
     * be paired for zero to mean that no activity is present.
     */
    private int activitiesCount = 0;
    private boolean wasInterstitialShown = false;
    private boolean isInterstitialCurrentlyShown;

    private AppPreferences mAppPreferences;

    private BackgroundController() {
        mAppPreferences = new AppPreferences(AppState.getContext());
    }

    public static synchronized BackgroundController getInstance() {
        if (instance == null)
            instance = new BackgroundController();

        return instance;
    }

    public synchronized void increaseActivityCount() {
        activitiesCount += 1;
    }

    public synchronized void decreaseActivityCount() {
        activitiesCount -= 1;
    }

    public synchronized void setWasInterstitialShown(boolean wasInterstitialShown) {
        this.wasInterstitialShown = wasInterstitialShown;
    }

    public synchronized void setIsInterstitialCurrentlyShown(boolean isInterstitialCurrentlyShown) {
        this.isInterstitialCurrentlyShown = isInterstitialCurrentlyShown;
    }

    public boolean getIsInterstitialCurrentlyShown() {
        return isInterstitialCurrentlyShown;
    }

    public synchronized boolean isBackFromBackground() {
        boolean isBackFromBackground = false;

        if (activitiesCount == 0 && !wasInterstitialShown) {
            isBackFromBackground = true;
            mAppPreferences.setFlagFirstRun(false);
        }

        MCALogger.logWithTag(BACKGROUND_CONTROLLER_TAG,
                "Comes from background (" + activitiesCount + "): " + (isBackFromBackground ? "true" : "false"));

        return isBackFromBackground;
    }
}
