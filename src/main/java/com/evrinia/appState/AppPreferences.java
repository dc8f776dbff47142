/*
 * Wraps one private SharedPreferences file, named by the pref_file string resource, and exposes
 * typed getters and setters keyed by the public string constants below. Most writes go through
 * savePreference, which picks the editor method from the value's boxed type and commits on the
 * calling thread; the device UUID, its reset and the single-journal trio use their own editors
 * instead. Many getters fall back to defaults read from app resources through mContext. The
 * environment getters write the server, S3 folder and API assets values from a resource array
 * before reading them. getDeviceUUID creates and stores a random UUID on first use and hands it to
 * WebServiceConsumerBO.
 */
package com.evrinia.appState;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.evrinia.R;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.utils.Utils;

import java.util.UUID;

/**
 * Class which methods that control the App preferences and the files
 * used
 */

public class AppPreferences {

    /**
     * Used for resource lookups that supply getter defaults and for the memory-full handler when a
     * save throws; it is public and not final, so callers can replace it after construction.
     */
    public transient Context mContext;
    /**
     * Opened once in the constructor; every read and write in this class goes through it.
     */
    public final transient SharedPreferences mSettings;

    // Environment settings
    public static final String PRODUCTION_ENVIRONMENT = "production_environment";
    /**
     * Any stored CURRENT_ENVIRONMENT value other than empty or PRODUCTION_ENVIRONMENT makes
     * getEnvironmentServer load the staging resource array.
     */
    public static final String STAGING_ENVIRONMENT = "staging_environment";
    public static final String DEFAULT_SERVER_CHANGED = "default_server_changed";
    public static final String ENVIRONMENT_SERVER = "environment_server";
    public static final String CURRENT_ENVIRONMENT = "current_selected_environment";
    public static final String ENVIRONMENT_API_ASSETS_SERVER = "environment_api_assets_server";
    public static final String ENVIRONMENT_S3_FOLDER = "environment_S3_folder";
    public static final String SPINNER_FIRST_TIME = "SpinnerFirstTime";
    public static final String SINGLE_JOURNAL = "singleJournal";
    public static final String SINGLE_JOURNAL_ID = "singleJournalID";
    public static final String SINGLE_JOURNAL_TITLE = "singleJournalTitle";
    public static final String JOURNAL_SELECTOR_TITLE = "journalSelectorTitle";
    /**
     * Stored as a long; getLastSyncDate returns -1 when it has never been written.
     */
    public static final String LAST_SYNC_DATE = "lastSyncDate";
    public static final String FIRST_SYNC_AFTER_UPGRADE = "firstSyncAfterUpgrade";

    /**
     * When unset, getClientID derives a value from the server URL instead.
     */
    public static final String CLIENT_ID = "ClientID";
    public static final String DEVICE_TYPE = "DeviceType";
    public static final String DEVICE_DENSITY = "DeviceDensity";
    public static final String CONFIG_RET_PERIOD = "retention_period";
    // Configuration values
    public static final String CONFIG_FONT_SIZE = "font_size";
    public static final String CONFIG_CHECKFAT = "checkFAT";
    public static final String CONFIG_CHECKFAL = "checkFAL";
    public static final String CONFIG_CACHE_LEVEL = "cache_level";
    public static final String CONFIG_CHECKSI = "checkSI";
    public static final String CONFIG_EMAIL = "email";
    public static final String CONFIG_SERVER = "server";
    /**
     * An empty string under this key means no UUID exists yet, so getDeviceUUID generates one.
     */
    public static final String DEVICE_UUID = "DeviceUUID";

    public static final String FLAG_FIRST_TIME_OPEN = "flagFirstTimeOpen";
    public static final String FLAG_FIRST_TIME_OPEN_EVENTS = "flagFirstTimeOpenEvents";
    public static final String CURRENT_JOURNAL = "CurrentSelectedJournal";
    public static final String CURRENT_JOURNAL_POS = "CurrentSelectedJournalPosition";
    public static final String CURRENT_JID = "CurrentSelectedJID";

    public static final String REGISTERED_DEVICE = "registeredDevice";

    /**
     * Read with a "" default by getRegistrationKey but with a null default in
     * getConfigurationPreferences.
     */
    public static final String C2DM_REGISTRATION = "registrationKey";
    public static final String FLAG_GCM_MIGRATED = "flagGCMMigrated";
    public static final String FILE_CSSCaption = "FilenameCssCaption";
    public static final String MEMORY_DIRECTORY = "MemoryDirectory";
    public static final String CSS_CAPTION_LINK_BASE = "cssCaptionLink_Base";
    public static final String CSS_CAPTION_LINK_CUSTOMER = "cssCaptionLink_Customer";

    // Default Offline Resources
    public static final String OFFLINE_AD_LOCATION = "OfflineAdLocation";
    public static final String OFFLINE_POSTER_LOCATION = "OfflinePosterLocation";

    public static final String FLAG_CHECK_VERSION = "checkVersion";
    /**
     * Private, so it is reachable only through isFirstLaunching and setIsFirstLaunching.
     */
    private static final String APP_IS_LAUNCHING = "appIsLaunching";
    public static final String LAST_VERSION_CODE = "lastVersionCode";
    public static final String LAST_VERSION_NAME = "lastVersionName";
    public static final String OFFLINE_MESSAGE = "offline_message";
    public static final String MISSED_ARTICLE_DOI_LIST = "missed_article_doi_list";
    public static final String OA_DESCRIPTION = "oa_description";
    public static final String OA_AUTHENTICATED = "oa_authenticated";

    public static final String FLAG_FILL_DB = "flagFillDb";
    public static final String FLAG_FILL_NEWS_NAME = "flagFillNewsName";
    public static final String FLAG_NEW_JOURNAL_ADDED = "newJournalAdded";
    public static final String HYBRID_MODE_JOURNAL_SELECTED = "flagHybridModeJournalSelected";
    public static final String FLAG_IS_FIRST_RUN = "flagAppsFirstRun";

    // Shared Preference for get & save the status of show or hide the first dialog welcome
    public static final String FLAG_SHOW_FIRST_DIALOG = "flagFirstDialog";
    public static final String FLAG_SHOWING_WELCOME_MESSAGE = "flagWelcomeMessage";

    // Image carousel flag
    public static final String FLAG_SHOWING_IMAGE_CAROUSEL = "flagImageCarousel";

    public static final String OA_EXPIRATION = "oa_expiration";
    public static final String OA_TOKEN_VAL = "oa_token_val";

    /**
     * Used as a prefix: the caller's id is appended, so id 7 reads and writes the key
     * "is_authenticating7", one flag per id.
     */
    public static final String NORMAL_AUTHENTICATION_IS_AUTHENTICATING = "is_authenticating";
    public static final String NORMAL_AUTHENTICATION_EMAIL = "authentication_email";

    public static final String REMOVE_BOOKMARK_DONT_ASK_AGAIN = "remove_bookmark_dont_ask_again";

    // App updates
    public static final String UPDATE_REQUIRED = "update_required";
    public static final String UPDATE_MESSAGE = "update_message";
    public static final String UPDATE_URL = "update_url";

    public static final String SEARCH_STRINGS = "search_string";
    public static final String SEARCH_STRINGS_SPLIT = "search_string_split";
    public static final String SEARCH_SORT_ORDER = "search_sort_order";

    public static final String DISABLE_ALERT = "disableAlert";

    /**
     * Positions inside the production and staging environment string arrays; setEnvironment needs
     * at least three entries, in this order.
     */
    public static final int ENVIRONMENT_SERVER_INDEX = 0;
    public static final int ENVIRONMENT_S3_FOLDER_INDEX = 1;
    public static final int ENVIRONMENT_API_ASSETS_SERVER_INDEX = 2;
    public static final String DEBUG_MODE = "debug_mode";

    // Article views counter
    public static final String ARTICLES_VIEWS_COUNTER = "ArticlesViewsCounter";
    public static final String SORT_ARTICLES_BY_DATE = "sortTypeArticles";


    /**
     * Gets access to shared preferences for storing persistent values
     *
     * @param mContext context used to open the preferences file
     */
    public AppPreferences(Context mContext) {
        // Getters need mContext for resource defaults, so it must be set before any other method
        // runs.
        this.mContext = mContext;
        // The file name comes from a resource, so every instance opens the same file and sees the
        // same values.
        mSettings = mContext.getSharedPreferences(mContext.getResources().getString(R.string.pref_file),
                Context.MODE_PRIVATE);

    }

    /**
     * Saves a preference
     *
     * @param preferenceName: String
     * @param preferenceValue: Object
     **/
    public void savePreference(String preferenceName, Object preferenceValue) {
        // Only String, Boolean, Integer and Long values are written; a null or any other type
        // reaches commit with an empty edit and changes nothing.
        try {
            SharedPreferences.Editor editor = mSettings.edit();

            if (preferenceValue instanceof String) {
                editor.putString(preferenceName, (String) preferenceValue);
            } else if (preferenceValue instanceof Boolean) {
                editor.putBoolean(preferenceName, (Boolean) preferenceValue);
            } else if (preferenceValue instanceof Integer) {
                editor.putInt(preferenceName, (Integer) preferenceValue);
            } else if (preferenceValue instanceof Long) {
                editor.putLong(preferenceName, (Long) preferenceValue);
            }

            // commit writes synchronously on the calling thread; its boolean result is ignored, so
            // a failed write goes unnoticed by the caller.
            editor.commit();
        } catch (Exception e) {
            // Any exception from editing or committing is swallowed and handled as a full-memory
            // condition; the caller gets no signal.
            Utils.cancelTasksOnMemoryFull(mContext);
        }
    }

    public String getJournalTitle() {
        // Falls back to the app_name string when no journal title has been saved.
        return mSettings.getString(JOURNAL_SELECTOR_TITLE, mContext.getString(R.string.app_name));
    }

    public void setCurrentEnvironment(String environment) {
        savePreference(CURRENT_ENVIRONMENT, environment);
    }

    public String getCurrentEnvironment() {
        // Defaults to PRODUCTION_ENVIRONMENT when nothing has been stored.
        return mSettings.getString(CURRENT_ENVIRONMENT, PRODUCTION_ENVIRONMENT);
    }

    public void setDebugMode(boolean debug) {
        savePreference(DEBUG_MODE, debug);
    }

    public boolean getDebugMode() {
        return mSettings.getBoolean(DEBUG_MODE, false);
    }

    public void setDefaultServerChanged(boolean defaultServerChanged) {
        savePreference(DEFAULT_SERVER_CHANGED, defaultServerChanged);
    }

    public boolean getDefaultServerChanged() {
        return mSettings.getBoolean(DEFAULT_SERVER_CHANGED, false);
    }

    /**
     * Each setter below commits separately, so the three values are written in three commits
     * rather than one; an array shorter than three throws ArrayIndexOutOfBoundsException.
     */
    public void setEnvironment(String[] environment) {
        setEnvironmentServer(environment[ENVIRONMENT_SERVER_INDEX]);
        setEnvironmentS3Folder(environment[ENVIRONMENT_S3_FOLDER_INDEX]);
        setEnvironmentApiAssetsServer(environment[ENVIRONMENT_API_ASSETS_SERVER_INDEX]);
    }

    public void setEnvironmentServer(String environmentServer) {
        savePreference(ENVIRONMENT_SERVER, environmentServer);
    }

    public void setEnvironmentApiAssetsServer(String environmentApiAssetsServer) {
        savePreference(ENVIRONMENT_API_ASSETS_SERVER, environmentApiAssetsServer);
    }

    private void setEnvironmentS3Folder(String enviromentS3Folder) {
        savePreference(ENVIRONMENT_S3_FOLDER, enviromentS3Folder);
    }

    public String getEnvironmentServer() {
        // Every call rewrites all three environment keys from resources, so a server value saved
        // earlier with setEnvironmentServer is replaced on the next read. An empty stored name
        // counts as production.
        if (getCurrentEnvironment().isEmpty() || getCurrentEnvironment().equals(PRODUCTION_ENVIRONMENT)) {
            setEnvironment(mContext.getResources().getStringArray(R.array.production_environment));
        } else {
            setEnvironment(mContext.getResources().getStringArray(R.array.staging_environment));
        }

        // Read back after the rewrite above, so the result matches the server entry of whichever
        // array was chosen.
        return mSettings.getString(ENVIRONMENT_SERVER, "");
    }

    public String getEnvironmentApiAssetsServer() {
        // Unlike getEnvironmentServer, a stored non-empty value is kept as is; the resource array
        // is only loaded when the key is empty.
        String assetsServer = mSettings.getString(ENVIRONMENT_API_ASSETS_SERVER, "");

        if (assetsServer.isEmpty()) {
            // Always fills from the production array, even if staging is the current environment,
            // and overwrites the server and S3 folder keys too.
            setEnvironment(mContext.getResources().getStringArray(R.array.production_environment));

            assetsServer = mSettings.getString(ENVIRONMENT_API_ASSETS_SERVER, "");
        }

        return assetsServer;
    }

    public String getEnvironmentS3Folder() {
        String S3Folder = mSettings.getString(ENVIRONMENT_S3_FOLDER, "");

        if (S3Folder.isEmpty()) {
            // Same lazy fill as the assets server: production values are written for all three
            // keys only when this one is empty.
            setEnvironment(mContext.getResources().getStringArray(R.array.production_environment));

            S3Folder = mSettings.getString(ENVIRONMENT_S3_FOLDER, "");
        }

        return S3Folder;
    }

    // Get the update message
    public String getUpdateMessage() {
        return mSettings.getString(UPDATE_MESSAGE, "");
    }

    // Get the update URL
    public String getUpdateURL() {
        String updateURL = mSettings.getString(UPDATE_URL, "");

        if (updateURL != null && !updateURL.isEmpty() && !updateURL.startsWith("https://")
                && !updateURL.startsWith("http://")) {
            updateURL = "http://" + updateURL;
        }

        return updateURL;
    }

    public boolean isFlagCheckVersion() {
        return mSettings.getBoolean(FLAG_CHECK_VERSION, false);
    }

    public String getOfflineAdLocation() {
        return mSettings.getString(OFFLINE_AD_LOCATION, "");
    }

    public String getOfflinePosterLocation() {
        return mSettings.getString(OFFLINE_POSTER_LOCATION, "");
    }

    public boolean isFlagFillDb() {
        return mSettings.getBoolean(FLAG_FILL_DB, false);
    }

    public boolean isFlagFillNewsName() {
        return mSettings.getBoolean(FLAG_FILL_NEWS_NAME, false);
    }

    public boolean isFlagNewJournalAdded() {
        return mSettings.getBoolean(FLAG_NEW_JOURNAL_ADDED, false);
    }

    public boolean isFlagShowFirstDialog() {
        // The show-first-dialog, welcome-message and first-time-open flags default to true, so
        // they read as set until false is saved explicitly.
        return mSettings.getBoolean(FLAG_SHOW_FIRST_DIALOG, true);
    }

    public boolean isFlagShowingWelcomeMessage() {
        return mSettings.getBoolean(FLAG_SHOWING_WELCOME_MESSAGE, true);
    }

    public boolean isFlagFirstTimeOpen() {
        return mSettings.getBoolean(FLAG_FIRST_TIME_OPEN, true);
    }

    public boolean isFlagFirstTimeOpenEvents() {
        return mSettings.getBoolean(FLAG_FIRST_TIME_OPEN_EVENTS, true);
    }

    public boolean isFlagShowingImageCarousel() {
        return mSettings.getBoolean(FLAG_SHOWING_IMAGE_CAROUSEL, false);
    }

    // OpenAccess related items

    public boolean isOAAuthenticated() {
        return mSettings.getBoolean(OA_AUTHENTICATED, false);
    }

    public String getOAExpiration() {
        return mSettings.getString(OA_EXPIRATION, "");
    }

    public String getOATokenVal() {
        return mSettings.getString(OA_TOKEN_VAL, "");
    }

    public boolean isAuthenticating(int id) {
        // Each id has its own flag; an id never saved reads as false.
        return mSettings.getBoolean(NORMAL_AUTHENTICATION_IS_AUTHENTICATING + id, false);
    }

    public void setIsAuthenticating(int id, boolean isAuthenticating) {
        savePreference(NORMAL_AUTHENTICATION_IS_AUTHENTICATING + id, isAuthenticating);
    }

    public String getAuthEmail() {
        return mSettings.getString(NORMAL_AUTHENTICATION_EMAIL, "");
    }

    /**
     * Gets the preferences to set the Configuration values
     *
     * @return bundle with the configuration values
     */
    public Bundle getConfigurationPreferences() {
        // Builds a snapshot of the settings; later edits to the Bundle are not written back to
        // preferences.
        Bundle prefs = new Bundle();

        // The retention period, the full-title and full-author flags, the cache level and the font
        // size fall back to resource defaults when unset.
        prefs.putInt(CONFIG_RET_PERIOD, mSettings.getInt(CONFIG_RET_PERIOD,
                mContext.getResources().getInteger(R.integer.DefaultContentRetentionPeriod)));
        prefs.putBoolean(CONFIG_CHECKFAT, mSettings.getBoolean(CONFIG_CHECKFAT,
                mContext.getResources().getBoolean(R.bool.ShowFullArticleTitle)));
        prefs.putBoolean(CONFIG_CHECKFAL, mSettings.getBoolean(CONFIG_CHECKFAL,
                mContext.getResources().getBoolean(R.bool.ShowFullAuthorList)));
        prefs.putInt(CONFIG_CACHE_LEVEL, mSettings.getInt(CONFIG_CACHE_LEVEL,
                mContext.getResources().getInteger(R.integer.caching_default_option)));
        prefs.putInt(CONFIG_FONT_SIZE, mSettings.getInt(CONFIG_FONT_SIZE,
                mContext.getResources().getInteger(R.integer.font_size_default_option)));
        // This default is hard-coded as true rather than read from resources.
        prefs.putBoolean(CONFIG_CHECKSI, mSettings.getBoolean(CONFIG_CHECKSI, true));
        // The email, UUID and registration values may be null in the Bundle when unset, unlike
        // getSharingEmail and getRegistrationKey, which default to "".
        prefs.putString(CONFIG_EMAIL, mSettings.getString(CONFIG_EMAIL, null));
        prefs.putString(DEVICE_UUID, mSettings.getString(DEVICE_UUID, null));
        prefs.putString(C2DM_REGISTRATION, mSettings.getString(C2DM_REGISTRATION, null));
        prefs.putInt(CURRENT_JOURNAL, mSettings.getInt(CURRENT_JOURNAL, 0));
        prefs.putInt(CURRENT_JOURNAL_POS, mSettings.getInt(CURRENT_JOURNAL_POS, 0));

        return prefs;
    }

    /**
     * Gets the article font size
     *
     * @return Font Size value
     */
    public int getArticleFontSize() {
        return mSettings.getInt(CONFIG_FONT_SIZE,
                mContext.getResources().getInteger(R.integer.font_size_default_option));
    }

    /**
     * Get the Content Retention for the application
     *
     * @return the days of retention.
     */
    public int getContRetentionPeriod() {
        return mSettings.getInt(CONFIG_RET_PERIOD, mContext.getResources().getInteger(R.integer.DefaultContentRetentionPeriod));
    }

    /**
     * @return user's selected caching level
     */
    public int getCacheLevel() {
        return mSettings
                .getInt(CONFIG_CACHE_LEVEL, mContext.getResources().getInteger(R.integer.caching_default_option));
    }

    /**
     * @return user's email for sharing news
     */
    public String getSharingEmail() {
        return mSettings.getString(CONFIG_EMAIL, "");
    }

    /**
     * Gets current journal being used
     */
    public int getCurrentJournal() {
        return mSettings.getInt(CURRENT_JOURNAL, 0);
    }

    public String getCurrentJID() {
        // The default JID depends on the hybrid_multi_journal_mode flag: a resource JID in hybrid
        // mode, otherwise "".
        boolean isHybridApp = mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode);

        return mSettings.getString(CURRENT_JID, (isHybridApp ? mContext.getString(R.string.hybrid_default_jid) : ""));
    }

    public int getCurrentJournalPosition() {
        return mSettings.getInt(CURRENT_JOURNAL_POS, 0);
    }

    /**
     * Set the first time spinner preference
     */
    public void setSpinnerFirstTime(boolean value) {
        savePreference(SPINNER_FIRST_TIME, value);
    }

    /**
     * Gets the first time spinner preference
     */
    public boolean getSpinnerFirstTime() {
        return mSettings.getBoolean(SPINNER_FIRST_TIME, true);
    }

    /**
     * @return server URL
     */
    public String getServerURL() {
        // Goes through getEnvironmentServer, so it also rewrites the three environment keys each
        // time.
        return getEnvironmentServer();
    }

    /**
     * @return user's choice for sorting articles
     */
    public boolean isSortedByDate() {
        return mSettings.getBoolean(SORT_ARTICLES_BY_DATE, mContext.getResources().getBoolean(R.bool.sortByDate));
    }

    /**
     * @return device UUID
     */
    public synchronized String getDeviceUUID() {
        // Synchronized on this instance, so two threads sharing one AppPreferences cannot both
        // generate a UUID; separate instances hold separate locks.
        String uuid = mSettings.getString(DEVICE_UUID, "");
        if ("".equals(uuid)) {
            uuid = UUID.randomUUID().toString();
            // Writes with its own editor instead of savePreference, so exceptions here propagate
            // rather than reaching the memory-full handler.
            SharedPreferences.Editor editor = mSettings.edit();
            editor.putString(DEVICE_UUID, uuid);
            editor.commit();

            // WebServiceConsumerBO is updated only when a UUID is generated; later calls return
            // the stored value without notifying it.
            WebServiceConsumerBO.setmDeviceUUID(uuid);
        }
        return uuid;
    }

    /**
     * Resets the device UID to the empty string
     */
    public synchronized void resetDeviceUUID() {
        SharedPreferences.Editor editor = mSettings.edit();
        // Storing "" rather than removing the key still makes the next getDeviceUUID call generate
        // a new UUID.
        editor.putString(DEVICE_UUID, "");
        editor.commit();

        // The returned instance is discarded; the call runs before the UUID in
        // WebServiceConsumerBO is cleared.
        WebServiceConsumerBO.getInstance(mContext);
        WebServiceConsumerBO.setmDeviceUUID("");
    }

    /**
     * Method to save preferences for single journal.
     *
     * @param singleJournal
     * @param singleJournalID
     * @param singleJournalTitle
     */
    public void saveSingleJournalPreferences(boolean singleJournal, String singleJournalID, String singleJournalTitle) {
        // All three values go into one editor and one commit, so they are saved together.
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putBoolean(SINGLE_JOURNAL, singleJournal);
        editor.putString(SINGLE_JOURNAL_ID, singleJournalID);
        editor.putString(SINGLE_JOURNAL_TITLE, singleJournalTitle);
        editor.commit();
    }

    public boolean isSingleJournal() {
        // Defaults to true when no single-journal preferences have been saved.
        return mSettings.getBoolean(SINGLE_JOURNAL, true);
    }


    /**
     * Gets the timestamp for the last sync, or -1 if none is stored.
     */
    public long getLastSyncDate() {
        return mSettings.getLong(LAST_SYNC_DATE, -1);
    }


    public boolean getFirstSyncAfterUpgrade() {
        return mSettings.getBoolean(FIRST_SYNC_AFTER_UPGRADE, false);
    }

    /**
     * Returns if device is registered with app server
     */
    public boolean isRegisteredDevice() {
        return mSettings.getBoolean(REGISTERED_DEVICE, false);
    }

    public String getRegistrationKey() {
        return mSettings.getString(C2DM_REGISTRATION, "");
    }

    public boolean isGCMMigrated() {
        return mSettings.getBoolean(FLAG_GCM_MIGRATED, false);
    }

    /**
     * @return user's Client ID, defaulting to the first host label of the server URL
     */
    public String getClientID() {
        String defaultClientID = getServerURL().replaceAll("^.*//|\\..*$", "");
        return mSettings.getString(CLIENT_ID, defaultClientID);
    }

    /**
     * Device Type
     */
    public String getDeviceType() {
        return mSettings.getString(DEVICE_TYPE, "");
    }

    /**
     * Device Density
     */
    public String getDeviceDensity() {
        return mSettings.getString(DEVICE_DENSITY, "");
    }

    /**
     * Get CSS Caption configuration
     */
    public String getCssCaptionFile() {
        return mSettings.getString(FILE_CSSCaption, "");
    }

    /**
     * Get the memory directory
     */
    public String getMemoryDirectory() {
        return mSettings.getString(MEMORY_DIRECTORY, "");
    }

    /**
     * Get if requires update or not
     */
    public Boolean isRequiredUpgrade() {
        // Returns a boxed Boolean, but it is never null because the default is false.
        return mSettings.getBoolean(UPDATE_REQUIRED, false);
    }

    /**
     * Get the Article Views Counter
     */
    public int getArticleViewsCounter() {
        return mSettings.getInt(ARTICLES_VIEWS_COUNTER, 0);
    }

    /**
     * Get CSS Caption for Base configuration
     */
    public String getCssBaseCaptionLink() {
        return mSettings.getString(CSS_CAPTION_LINK_BASE, "");

    }

    /**
     * Get CSS Caption for Customer configuration
     */
    public String getCssCustomerCaptionLink() {
        return mSettings.getString(CSS_CAPTION_LINK_CUSTOMER, "");

    }

    /**
     * Gets the flag that indicate if the app is launching
     */
    public Boolean isFirstLaunching() {
        return mSettings.getBoolean(APP_IS_LAUNCHING, false);
    }

    /**
     * Sets the flag that indicate if the app is launching
     */
    public void setIsFirstLaunching(boolean isAppLaunching) {
        savePreference(APP_IS_LAUNCHING, isAppLaunching);
    }

    /**
     * @return The app's last stored Version Code
     */
    public int getLastVersionCode() {
        // -1 means no version code has been stored yet.
        return mSettings.getInt(LAST_VERSION_CODE, -1);
    }

    /**
     * @return The app's search criterias string
     */
    public String getSearchStrings() {
        return mSettings.getString(SEARCH_STRINGS, "");
    }

    public boolean shouldSplitSearchStrings() {
        return mSettings.getBoolean(SEARCH_STRINGS_SPLIT, false);
    }

    /**
     * @return The app's last stored Version Name
     */
    public String getLastVersionName() {
        return mSettings.getString(LAST_VERSION_NAME, "");
    }

    /**
     * @return Offline server message.
     */
    public String getOfflineServerMessage() {
        // Falls back to the offline_server_default_message resource when no message has been
        // saved.
        return mSettings.getString(OFFLINE_MESSAGE, mContext.getString(R.string.offline_server_default_message));
    }

    public void setOfflineMessage(String offlineMessage) {
        savePreference(OFFLINE_MESSAGE, offlineMessage);
    }

    /**
     * Check if the current journal was selected from a multi-JID app selector or not.
     *
     * @return True if the current journal was selected from a muti journal app, false if not.
     */
    public boolean journalSelectedFromHybridJournalsMode() {
        return mSettings.getBoolean(HYBRID_MODE_JOURNAL_SELECTED, false);
    }

    /**
     * Goes through savePreference, so a failure is swallowed like any other save.
     */
    public void setJournalSelectedFromHybridJournalsMode(boolean isSelected) {
        savePreference(HYBRID_MODE_JOURNAL_SELECTED, isSelected);
    }

    public boolean isFlagFirstRun() {
        return mSettings.getBoolean(FLAG_IS_FIRST_RUN, false);
    }

    public void setFlagFirstRun(boolean isFirstRun) {
        // Goes through savePreference, so a failure is swallowed like any other save.
        savePreference(FLAG_IS_FIRST_RUN, isFirstRun);
    }

    /**
     * @return The stored list of missed article DOIs.
     */
    public String getMissedArticleDOIList() {
        return mSettings.getString(MISSED_ARTICLE_DOI_LIST, "");
    }

    /**
     * Get the Dont show again status for bookmark delete functionality
     */
    public boolean getDontShowAgainStatus() {
        return mSettings.getBoolean(REMOVE_BOOKMARK_DONT_ASK_AGAIN, false);
    }

    public String getOpenAccessPeriodDescription() {
        return mSettings.getString(AppPreferences.OA_DESCRIPTION, "");
    }

    public boolean isdisableAlert() {
        return mSettings.getBoolean(DISABLE_ALERT, false);
    }


    /**
     * Returns "" when no sort order has been saved; callers must treat that as "no preference".
     */
    public String getSearchSortOrder() {
        return mSettings.getString(SEARCH_SORT_ORDER, "");
    }


}
