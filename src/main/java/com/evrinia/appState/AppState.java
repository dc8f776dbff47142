package com.evrinia.appState;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evrinia.R;

import java.util.Date;
import java.util.HashMap;

/**
 * Application subclass holding process-wide state; a single instance lives as long as the app
 * process, so fields here survive activity recreation but reset when the process dies.
 */
public class AppState extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    // Stores information as whether we should automatically authenticate a user found
    private boolean shouldAutoAuthenticate;
    private boolean authenticationByIP;
    private boolean wasInternetOff;
    /**
     * Starts at -1 and has no setter, so getActivityType always returns -1.
     */
    private int activityType = -1;
    /**
     * Defaults to 0, which isArticlesNormalActivity treats as the normal articles view; 1 means
     * search.
     */
    private int articleActivityType;
    private Date mcdsOfflineDialogTimestamp;

    /**
     * Static so code without a Context can reach the application; it is null until onCreate has
     * run.
     */
    private static Context mContext;
    /*
     * The amount of days after which the items that are older than the retention date, will have their contents cleared off the disk.
     */
    private int contentRetentionAfter;
    /*
     * 0 is no cache: means we don't  remove anything from the disk after every ISSUE-VIEW LAUNCH
     * 1 is manual cache: meaning that we delete anything that is in the newspaper folder EXCEPT the issues stored inside the MANAGE NEWSPAPERS
     * 2 is full cache: meaning that we delete EVERYTHING from the newspaper folder
     */
    private int cacheLevel;
    // User's external IP
    private String externalIP;
    /**
     * Written through setDownloadingOrIndexingContent but never read.
     */
    private boolean isDownloadingOrIndexingContent;

    private int articleViewOlderClicks;
    private int searchViewOlderClicks;
    private boolean showingOADialog;

    // HashMap to keep already run trackers
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    // Boolean variable to control of re-authenticate request is triggered twice in a row
    // This can be evoked from an async task where UI thread is not guaranteed
    private boolean reAuthenticateInProgress;

    //Video fullscreen
    private boolean currentVideoFullScreen;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come after super.onCreate so getContext returns a fully created application.
        mContext = this;
    }

    /**
     * Returns null if called before the application's onCreate.
     */
    public static Context getContext() {
        return mContext;
    }

    public boolean isWasInternetOff() {
        return wasInternetOff;
    }

    public void setWasInternetOff(boolean wasInternetOff) {
        this.wasInternetOff = wasInternetOff;
    }

    public boolean shouldAutoAuthenticate() {
        return shouldAutoAuthenticate;
    }

    public void setShouldAutoAuthenticate(boolean shouldAutoAuthenticate) {
        this.shouldAutoAuthenticate = shouldAutoAuthenticate;
    }

    public boolean isAuthenticationByIP() {
        return authenticationByIP;
    }

    public void setAuthenticationByIP(boolean authenticationByIP) {
        this.authenticationByIP = authenticationByIP;
    }

    public int getArticleActivityType() {
        return articleActivityType;
    }

    /**
     * Any value other than 0 or 1 makes both this and isArticlesNormalActivity false.
     */
    public boolean isSearchActivity() {
        return articleActivityType == 1;
    }

    public boolean isArticlesNormalActivity() {
        return articleActivityType == 0;
    }

    public int getContentRetentionAfter() {
        return contentRetentionAfter;
    }

    public void setContentRetentionAfter(int contentRetentionAfter) {
        this.contentRetentionAfter = contentRetentionAfter;
    }

    public int getCacheLevel() {
        return cacheLevel;
    }

    public void setCacheLevel(int newCacheLevel) {
        this.cacheLevel = newCacheLevel;
    }

    public Date getMcdsOfflineDialogTimestamp() {
        return mcdsOfflineDialogTimestamp;
    }

    public void setMcdsOfflineDialogTimestamp(Date mcdsOfflineDialogTimestamp) {
        this.mcdsOfflineDialogTimestamp = mcdsOfflineDialogTimestamp;
    }

    public String getExternalIP() {
        return externalIP;
    }

    public void setExternalIP(String externalIP) {
        this.externalIP = externalIP;
    }

    public int getArticleViewOlderClicks() {
        return articleViewOlderClicks;
    }

    public void setArticleViewOlderClicks(int articleViewOlderClicks) {
        this.articleViewOlderClicks = articleViewOlderClicks;
    }

    public void addArticleViewOlderClicks() {
        this.articleViewOlderClicks++;
    }

    public int getSearchViewOlderClicks() {
        return searchViewOlderClicks;
    }

    public void setSearchViewOlderClicks(int searchViewOlderClicks) {
        this.searchViewOlderClicks = searchViewOlderClicks;
    }

    public void addSearchViewOlderClicks() {
        this.searchViewOlderClicks++;
    }

    public boolean isShowingOADialog() {
        return showingOADialog;
    }

    public void setShowingOADialog(boolean showingOADialog) {
        this.showingOADialog = showingOADialog;
    }

    /**
     * Synchronized so a check from a background task sees the value set on the UI thread.
     */
    public synchronized boolean isReAuthenticateInProgress() {
        return reAuthenticateInProgress;
    }

    public synchronized void setReAuthenticateInProgress(boolean reAuthenticateInProgress) {
        this.reAuthenticateInProgress = reAuthenticateInProgress;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setDownloadingOrIndexingContent(boolean isDownloadingOrIndexingContent) {
        this.isDownloadingOrIndexingContent = isDownloadingOrIndexingContent;
    }

    /**
     * Builds each tracker once and caches it by name; synchronized so two threads asking at once
     * do not create two trackers.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Auto activity reports are enabled only when the first tracker is created.
            analytics.enableAutoActivityReports(this);
            Tracker tracker = analytics.newTracker(R.xml.production_analytics);

            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }

    public boolean getCurrentVideoFullScreen() {
        return this.currentVideoFullScreen;
    }

    public void setCurrentVideoFullScreen(boolean currentVideoFullScreen) {
        this.currentVideoFullScreen = currentVideoFullScreen;
    }
}
