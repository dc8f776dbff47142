/*
 * Reads a remote JSON configuration string, stores it through content providers, and pushes it
 * into the ad manager and the universal alert manager; the static loaders do the reverse, reading
 * stored rows back into those managers. parseFromJSON first records the debug flag, then compares
 * the JSON "timestamp" with the stored one and stops unless the JSON is strictly newer. On an
 * update it deletes the stored banner, interstitial, alert, drawer and home tab rows, parses each
 * JSON section into instance fields, saves them with saveAppConfigurationDataIntoDB and sends two
 * local broadcasts. The instance fields are the only state shared between parsing and saving, so a
 * save must follow a parse on the same instance.
 */
package com.evrinia.app_configurator;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.daos.AdvertisingRestrictionsDAO;
import com.evrinia.daos.AdvertisingSettingsDAO;
import com.evrinia.daos.AppConfiguratorDAO;
import com.evrinia.daos.BannerSettingsDAO;
import com.evrinia.daos.HomeTabsSettingsDAO;
import com.evrinia.daos.InterstitialSettingsDAO;
import com.evrinia.daos.NavigationDrawerSettingsDAO;
import com.evrinia.daos.UniversalAlertOptionDAO;
import com.evrinia.daos.UniversalAlertSettingsDAO;
import com.evrinia.entities.AdvertisingRestrictionsEntity;
import com.evrinia.entities.AdvertisingSettingsEntity;
import com.evrinia.entities.AppConfiguratorEntity;
import com.evrinia.entities.BannerSettingsEntity;
import com.evrinia.entities.HomeTabsSettingsEntity;
import com.evrinia.entities.InterstitialSettingsEntity;
import com.evrinia.entities.NavigationDrawerSettingsEntity;
import com.evrinia.entities.UniversalAlertOptionEntity;
import com.evrinia.entities.UniversalAlertSettingsEntity;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances carry parse results between parseFromJSON and saveAppConfigurationDataIntoDB; the
 * static methods work on their own and only touch the content providers, AdsManager and the alert
 * manager.
 */
public class JSONAppConfiguratorParser {

    //JSON MAIN FIELDS
    public static String APP_DETAILS = "app";
    /**
     * Read only inside the "app" object, never at the top level; a missing "app" object or a
     * missing flag both mean debug mode is turned off.
     */
    public static String DEBUG_CONFIGURATION = "debug";

    public static String ADVERTISING_SETTINGS = "advertising";
    /**
     * Although grouped with the advertising keys, this key is read from the root JSON object, not
     * from inside "advertising", and it decides whether the whole document is applied.
     */
    public static String ADVERTISING_TIMESTAMP = "timestamp";
    public static String ADVERTISING_ENABLED = "enabled";
    public static String ADVERTISING_PROVIDER = "provider";
    /**
     * Read as a boolean, like "enabled"; provider is read as a string and frequency as an int.
     */
    public static String ADVERTISING_FORCE_OFFLINE = "force_offline";
    /**
     * Holds an array of strings; each one is matched against the restriction constants in
     * AdsManager, and unmatched strings are ignored.
     */
    public static String ADVERTISING_RESTRICTIONS = "restrictions";
    public static String ADVERTISING_FREQUENCY = "frequency";

    public static String BANNER_SETTINGS = "banners";
    public static String BANNER_TYPE = "type";
    public static String BANNER_POSITION = "position";
    public static String BANNER_OFFLINE_IMAGE = "offline_image";
    public static String BANNER_AD_UNIT = "ad_unit";
    /**
     * Read with getInt, so a fractional or non-numeric value throws and stops the rest of the
     * advertising section.
     */
    public static String BANNER_TIMEOUT = "timeout";

    public static String INTERSTITIAL_SETTINGS = "interstitials";
    public static String INTERSTITIAL_AD_UNIT = "ad_unit";
    public static String INTERSTITIAL_SHOW_ON = "show_on";
    /**
     * Matched exactly, case included, against each entry of an interstitial's "show_on" array;
     * together with the article value below these are the only two entries that set a flag.
     */
    public static String INTERSTITIAL_SHOW_ON_SPLASH = "launch";
    public static String INTERSTITIAL_SHOW_ON_ARTICLES = "article_view";

    public static String ALERT_SETTINGS = "alert";
    public static String ALERT_ENABLED = "enabled";
    public static String ALERT_START_DATE = "start";
    public static String ALERT_END_DATE = "end";
    /**
     * The version bounds and the start and end dates are kept as raw strings; nothing here parses
     * or checks them.
     */
    public static String ALERT_MIN_VERSION = "min_version";
    public static String ALERT_MAX_VERSION = "max_version";
    public static String ALERT_TITLE = "title";
    public static String ALERT_MESSAGE = "message";

    public static String ALERT_OPTIONS = "options";
    /**
     * Each option's "label" becomes its title and "action" becomes its type.
     */
    public static String ALERT_OPTION_TITLE = "label";
    public static String ALERT_OPTION_ACTION = "action";
    public static String ALERT_OPTION_URL = "url";

    public static String NAVIGATION_DRAWER = "nav_drawer";
    /**
     * Sub-object keys under "nav_drawer" and "home_tabs" in multi-journal mode; the key text is
     * also stored as the journal name of the parsed items, except in the branches that use the app
     * name.
     */
    public static String NAVIGATION_BLOOD ="bloodjournal";
    public static String NAVIGATION_BLOOD_ADVANCES = "bloodoa";
    /**
     * Shared by drawer and home tab parsing: in both, the items sit in an array under this key.
     */
    public static String NAVIGATION_MENU = "menu";
    /**
     * Item keys are capitalised, unlike the lower-case section keys above, and must match exactly
     * because JSONObject lookups are case sensitive.
     */
    public static String NAVIGATION_TITLE = "Title";
    public static String NAVIGATION_TYPE = "Type";
    public static String NAVIGATION_ICON = "Icon";
    public static String NAVIGATION_URL = "URL";
    public static String NAVIGATION_ITEM_TYPE = "ItemType";
    public static String NAVIGATION_FEED_TYPE = "FeedType";
    public static String NAVIGATION_FLAG_TEXT = "FlagText";
    public static String NAVIGATION_USE_DOI_LINK = "UseDOILink";
    public static String NAVIGATION_SORT_BY_XML = "SortByXML";
    public static String NAVIGATION_CSS = "CSS";
    public static String NAVIGATION_SECTION_TYPE = "SectionType";

    public static String HOME_TABS = "home_tabs";
    /**
     * Read as an int, like "Type" for home tabs, while "FeedTitle" is read as a string.
     */
    public static String HOME_TABS_ARTICLE_TYPES = "ArticleType";
    public static String HOME_TABS_FEED_TITLES = "FeedTitle";

    //AUX
    private AdvertisingSettingsEntity adsSettings;
    /**
     * Together with adsSettings above, these fields are rebuilt on each update pass of
     * parseFromJSON and read by saveAppConfigurationDataIntoDB; before any update pass the banner
     * and interstitial lists are null.
     */
    private AdvertisingRestrictionsEntity adsRestrictions;
    private ArrayList<InterstitialSettingsEntity> adsInterstitials;
    private ArrayList<BannerSettingsEntity> adsBanners;
    private AppConfiguratorEntity configurator;
    private UniversalAlertSettingsEntity universalAlertSettings;
    private ArrayList<UniversalAlertOptionEntity> universalAlertOptions;
    private ArrayList<NavigationDrawerSettingsEntity> navigationDrawerSettingsEntities;
    private ArrayList<HomeTabsSettingsEntity> homeTabsSettingsEntities;

    //LoadData
    public static void loadAppConfigurationDataFromDB(Context context){
        // Advertising is loaded before the alert; the two loaders share no state, so the order
        // only affects which manager is updated first.
        loadAdvertisingDataFromDB(context);
        loadUniversalAlertFromDB(context);
    }

    public static void loadAdvertisingDataFromDB(Context context){
        // Returns null unless exactly one settings row is stored, in which case the manager keeps
        // its current settings.
        AdvertisingSettingsEntity adsSettings = getAdvertisingConfiguration(context);
        if (adsSettings != null){
            AdsManager.updateAdvertisingSettings(adsSettings);
        }
        // Cleared before the stored banners and interstitials are pushed, so the manager ends up
        // with only the rows read here, even when the lists are empty.
        AdsManager.cleanAds();
        // The cast holds because getBanners builds and returns an ArrayList, and the list is empty
        // rather than null when nothing is stored or the query fails.
        ArrayList<BannerSettingsEntity> adsBanners = (ArrayList<BannerSettingsEntity>) getBanners(context);
        AdsManager.updateBannerSettings(adsBanners);
        ArrayList<InterstitialSettingsEntity> adsInterstitials = (ArrayList<InterstitialSettingsEntity>) getInterstitials(context);
        AdsManager.updateInterstitialSettings(adsInterstitials);
    }

    public static void loadUniversalAlertFromDB(Context context){
        UniversalAlertSettingsEntity universalAlert = getUniversalAlertConfiguration(context);
        // May be null when no option rows exist or the query fails; the manager receives that null
        // as is.
        ArrayList<UniversalAlertOptionEntity> alertOptions = (ArrayList<UniversalAlertOptionEntity>) getUniversalAlertOptions(context);
        // With no single stored alert row, a fresh entity with enabled set to false is sent, so
        // the manager is always updated and never shows a stale alert.
        if(universalAlert == null){
            universalAlert = new UniversalAlertSettingsEntity();
            universalAlert.setEnabled(false);
        }
        AppConfiguration.universalAlertManager.updateUniversalAlertSettings(universalAlert, alertOptions);
    }

    //PARSE
    public void parseFromJSON(String jsonArrayString, Context context){
        // A null string skips all parsing and only clears the update flag at the end.
        if(jsonArrayString != null){
            try{
                JSONObject json = new JSONObject(jsonArrayString);

                // Runs before the timestamp check, so the debug preference is rewritten on every
                // parse, even when the rest of the document is found up to date; a malformed
                // "debug" value throws here and aborts the whole parse.
                debugModeConfiguration(context, json);

                // A missing "timestamp" throws JSONException, which is logged below and leaves
                // every stored table unchanged.
                String jsonTimeStamp = json.getString(ADVERTISING_TIMESTAMP);
                Date jsonDate = getParsedDate(jsonTimeStamp);

                // Null on the first run, or when the configurator table does not hold exactly one
                // row; either way the document is then applied if its timestamp parses.
                configurator = getAppConfigurator(context);
                String currentTimeStamp = null;
                if (configurator != null){
                    currentTimeStamp = configurator.getUpdatedDate();
                }

                    // An unparseable JSON timestamp always skips the update; otherwise the update
                    // is skipped only when a stored timestamp exists and the JSON one is equal or
                    // older, so the same timestamp twice applies just once.
                    if(jsonDate == null || currentTimeStamp != null && jsonDate.compareTo(getParsedDate(currentTimeStamp)) <= 0){
                        //AD IS UP TO DATE, NO NEED
                        return;
                    } else {
                        // Set only on this branch; the early return above never set it, so
                        // skipping the reset at the method end on that path leaves the flag as it
                        // was.
                        AdsManager.setUpdateInProgress(true);
                        if(configurator == null){
                            configurator = new AppConfiguratorEntity();
                        }
                        // The new timestamp is put on the entity now but only written when the
                        // save step runs at the end of this branch.
                        configurator.setUpdatedDate(jsonTimeStamp);
                        // Old list rows are removed before parsing so the inserts in the save step
                        // do not add to previous rows; the advertising settings, restrictions and
                        // configurator rows are not deleted but are updated in place on save.
                        deleteOldConfiguration(context);
                        // Fresh entities are created on every update so a section missing from the
                        // JSON is saved with default values rather than values from an earlier
                        // parse.
                        adsSettings = new AdvertisingSettingsEntity();
                        adsRestrictions = new AdvertisingRestrictionsEntity();
                        adsBanners = new ArrayList<>();
                        adsInterstitials = new ArrayList<>();
                        // isNull is true both for a missing key and for an explicit JSON null, so
                        // either leaves the defaults from the lines above.
                        if (!json.isNull(ADVERTISING_SETTINGS)) {
                            JSONObject advertisingObject = json.getJSONObject(ADVERTISING_SETTINGS);
                            parseAdvertisingSettings(advertisingObject);
                        }

                        // Created before the "alert" check because createUniversalAlert always
                        // inserts this entity, even when the JSON has no alert section.
                        universalAlertSettings = new UniversalAlertSettingsEntity();
                        universalAlertOptions = new ArrayList<>();
                        if(!json.isNull(ALERT_SETTINGS)){
                            JSONObject alertObject = json.getJSONObject(ALERT_SETTINGS);
                            parseUniversalAlertSettings(alertObject);
                        }

                        navigationDrawerSettingsEntities = new ArrayList<>();
                        // In multi-journal mode the drawer object holds one sub-object per journal
                        // key, each parsed with its own journal name; otherwise the whole drawer
                        // object is one menu tagged with the app name.
                        if(context.getResources().getBoolean(R.bool.hybrid_multi_journal_mode) || "com.evrinia.rsna.radiographics".equalsIgnoreCase("com.evrinia")){
                            if(!json.isNull(NAVIGATION_DRAWER)){
                                JSONObject navigationObject = json.getJSONObject(NAVIGATION_DRAWER);
                                if(!navigationObject.isNull(NAVIGATION_BLOOD)){
                                    JSONObject navigationObjects = navigationObject.getJSONObject(NAVIGATION_BLOOD);
                                    if("com.evrinia.rsna.radiographics".equalsIgnoreCase("com.evrinia")){
                                        // Blood journal specific configuration menu
                                        parseNavigationDrawerSettings(navigationObjects, context.getResources().getString(R.string.app_name), context);
                                    }else{
                                        //All journal configuration name is blood
                                        parseNavigationDrawerSettings(navigationObjects, NAVIGATION_BLOOD, context);
                                    }
                                }
                                // Parsed after the first journal, and because
                                // parseNavigationDrawerSettings inserts by loop index into the
                                // shared list, these items end up ahead of it: drawer items B0,B1
                                // then A0,A1 give A0,A1,B0,B1.
                                if(!navigationObject.isNull(NAVIGATION_BLOOD_ADVANCES)){
                                    JSONObject navigationObjects = navigationObject.getJSONObject(NAVIGATION_BLOOD_ADVANCES);
                                    parseNavigationDrawerSettings(navigationObjects, NAVIGATION_BLOOD_ADVANCES, context);
                                }
                            }
                        } else {
                            // The single-journal path expects "menu" directly inside "nav_drawer",
                            // not under a journal key.
                            if(!json.isNull(NAVIGATION_DRAWER)){
                                JSONObject navigationObject = json.getJSONObject(NAVIGATION_DRAWER);
                                parseNavigationDrawerSettings(navigationObject, context.getResources().getString(R.string.app_name), context);
                            }
                        }

                        // Built the same way as the drawer list above, with the same index-insert
                        // ordering when both journal keys are present.
                        homeTabsSettingsEntities = new ArrayList<>();
                        if(context.getResources().getBoolean(R.bool.hybrid_multi_journal_mode) || "com.evrinia.rsna.radiographics".equalsIgnoreCase("com.evrinia")){
                            if(!json.isNull(HOME_TABS)){
                                JSONObject homeMenuObject = json.getJSONObject(HOME_TABS);
                                if(!homeMenuObject.isNull(NAVIGATION_BLOOD)){
                                    JSONObject menuObjects = homeMenuObject.getJSONObject(NAVIGATION_BLOOD);
                                    if("com.evrinia.rsna.radiographics".equalsIgnoreCase("com.evrinia")) {
                                        // Blood journal specific configuration menu
                                        parseHomeTabsSettings(menuObjects,context.getResources().getString(R.string.app_name), context);
                                    }else{
                                        //All journal configuration name is blood
                                        parseHomeTabsSettings(menuObjects, NAVIGATION_BLOOD, context);
                                    }
                                }
                                if(!homeMenuObject.isNull(NAVIGATION_BLOOD_ADVANCES)){
                                    JSONObject menuObjects = homeMenuObject.getJSONObject(NAVIGATION_BLOOD_ADVANCES);
                                    parseHomeTabsSettings(menuObjects, NAVIGATION_BLOOD_ADVANCES, context);
                                }
                            }
                        } else {
                            if(!json.isNull(HOME_TABS)){
                                JSONObject menuObjects = json.getJSONObject(HOME_TABS);
                                parseHomeTabsSettings(menuObjects, context.getResources().getString(R.string.app_name), context);
                            }
                        }

                        // Writes every field built above; it needs the banner and interstitial
                        // lists created on this branch, which is why it runs only here.
                        saveAppConfigurationDataIntoDB(context);
                        // Sent after the rows are written so receivers reading the providers see
                        // the new configuration; the action strings come from
                        // Utils.getIntentString for this context.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Utils.getIntentString(context,"Needs to update TOCs")));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Utils.getIntentString(context,"Needs to update tabs")));
                    }
            } catch (JSONException je){
                // A JSON error can come after some sections were parsed and rows deleted; then
                // nothing is saved and no broadcast is sent, and the flag is still cleared below.
                MCALogger.logError("Unable to parse JSON string: " + jsonArrayString);
            }
        }
        // Reached after a completed update, after a logged JSON error and for null input, but not
        // after the up-to-date early return.
        AdsManager.setUpdateInProgress(false);
    }

    /**
     * Throws JSONException only when "app" is not an object or "debug" is not a boolean, and that
     * aborts parseFromJSON before the timestamp is read.
     */
    private void debugModeConfiguration(Context context, JSONObject json) throws JSONException {
        AppPreferences appPreferences = new AppPreferences(context);
        boolean debugMode = false;
        if (!json.isNull(APP_DETAILS)) {
            JSONObject appDetails = json.getJSONObject(APP_DETAILS);
            if (!appDetails.isNull(DEBUG_CONFIGURATION)) {
                debugMode = appDetails.getBoolean(DEBUG_CONFIGURATION);
            }
        }
        appPreferences.setDebugMode(debugMode);
    }

    /**
     * Fills adsSettings, adsRestrictions, adsBanners and adsInterstitials and pushes each part
     * into AdsManager as soon as it is parsed, so the manager is updated even before anything is
     * saved.
     */
    private void parseAdvertisingSettings(JSONObject advertisingObject){
        try {
            // "enabled" is required: if it is missing getBoolean throws, the catch logs it, and
            // the provider, restrictions, banners and interstitials are all skipped, leaving empty
            // lists to be saved.
            adsSettings.setEnabled(advertisingObject.getBoolean(ADVERTISING_ENABLED));
            // A disabled section stops here after pushing the settings, so restrictions stay at
            // their defaults, the banner and interstitial lists stay empty and AdsManager.cleanAds
            // is not called on this path.
            if (!adsSettings.isEnabled()) {
                AdsManager.updateAdvertisingSettings(adsSettings);
                return;
            }
            if(!advertisingObject.isNull(ADVERTISING_PROVIDER)){
                adsSettings.setProvider(advertisingObject.getString(ADVERTISING_PROVIDER));
            }
            if(!advertisingObject.isNull(ADVERTISING_FORCE_OFFLINE)){
                adsSettings.setForceOffline(advertisingObject.getBoolean(ADVERTISING_FORCE_OFFLINE));
            }
            if(!advertisingObject.isNull(ADVERTISING_FREQUENCY)){
                adsSettings.setFrequency(advertisingObject.getInt(ADVERTISING_FREQUENCY));
            }
            // Settings are pushed before restrictions and ads are parsed, so a JSON error further
            // down still leaves the manager with these settings.
            AdsManager.updateAdvertisingSettings(adsSettings);

            if(!advertisingObject.isNull(ADVERTISING_RESTRICTIONS)){
                JSONArray jsonRestrictions = advertisingObject.getJSONArray(ADVERTISING_RESTRICTIONS);
                String restriction;
                // Each listed string turns on at most one flag and nothing turns a flag off, so
                // duplicates are harmless and a flag is only on when its string appears.
                for (int i = 0; i < jsonRestrictions.length(); i++) {
                    restriction = jsonRestrictions.getString(i);
                    if (AdsManager.RESTRICTION_ARTICLES.equals(restriction)) {
                        adsRestrictions.setArticlesRestricted(true);
                    } else if (AdsManager.RESTRICTION_FEEDS.equals(restriction)) {
                        adsRestrictions.setFeedsRestricted(true);
                    } else if (AdsManager.RESTRICTION_EVENTS.equals(restriction)) {
                        adsRestrictions.setEventsRestricted(true);
                    }
                }
            }
            // Clears the manager's ads before new banners and interstitials are pushed, so
            // sections missing from this JSON do not leave earlier ads active in the manager.
            AdsManager.cleanAds();
            if(!advertisingObject.isNull(BANNER_SETTINGS)) {
                JSONArray bannerArray = advertisingObject.getJSONArray(BANNER_SETTINGS);
                BannerSettingsEntity bannerSettings;
                JSONObject bannerObject;

                // Each array element becomes one entity, with missing fields left at entity
                // defaults; a non-object element throws, so banners already added stay in the list
                // for saving but are not pushed to AdsManager.
                for (int i = 0; i < bannerArray.length(); i++) {
                    bannerSettings = new BannerSettingsEntity();
                    bannerObject = bannerArray.getJSONObject(i);
                    if(!bannerObject.isNull(BANNER_AD_UNIT)){
                        bannerSettings.setAdUnitId(bannerObject.getString(BANNER_AD_UNIT));
                    }
                    if(!bannerObject.isNull(BANNER_TYPE)){
                        bannerSettings.setType(bannerObject.getString(BANNER_TYPE));
                    }
                    if(!bannerObject.isNull(BANNER_POSITION)){
                        bannerSettings.setPosition(bannerObject.getString(BANNER_POSITION));
                    }
                    if(!bannerObject.isNull(BANNER_OFFLINE_IMAGE)){
                        bannerSettings.setOfflineImageUrl(bannerObject.getString(BANNER_OFFLINE_IMAGE));
                    }
                    if(!bannerObject.isNull(BANNER_TIMEOUT)){
                        bannerSettings.setTimeOut(bannerObject.getInt(BANNER_TIMEOUT));
                    }
                    // Banners are saved later keyed by their type, and the table is cleared first,
                    // so each banner is inserted; two with the same type are both kept.
                    adsBanners.add(bannerSettings);
                }
                // Called only when the "banners" key is present; without it the manager keeps the
                // state left by cleanAds above.
                AdsManager.updateBannerSettings(adsBanners);
            }

            if(!advertisingObject.isNull(INTERSTITIAL_SETTINGS)){
                JSONArray interstitialArray = advertisingObject.getJSONArray(INTERSTITIAL_SETTINGS);
                JSONObject interstitialObject;
                InterstitialSettingsEntity interstitialSettings;
                JSONArray jsonShowOn;
                String showOnOption;

                for (int i = 0; i < interstitialArray.length(); i++) {
                    interstitialObject = interstitialArray.getJSONObject(i);
                    interstitialSettings = new InterstitialSettingsEntity();
                    if(!interstitialObject.isNull(INTERSTITIAL_AD_UNIT)){
                        interstitialSettings.setAdUnitId(interstitialObject.getString(INTERSTITIAL_AD_UNIT));
                    }
                    if(!interstitialObject.isNull(INTERSTITIAL_SHOW_ON)){
                        jsonShowOn = interstitialObject.getJSONArray(INTERSTITIAL_SHOW_ON);

                        // For "show_on" ["launch","article_view"] both flags are set;
                        // ["launch","unknown"] sets only the splash flag, and an empty array sets
                        // neither.
                        for (int j = 0; j < jsonShowOn.length(); j++) {
                            showOnOption = jsonShowOn.getString(j);
                            if (INTERSTITIAL_SHOW_ON_SPLASH.equals(showOnOption)) {
                                interstitialSettings.setShowOnSplash(true);
                            } else if (INTERSTITIAL_SHOW_ON_ARTICLES.equals(showOnOption)) {
                                interstitialSettings.setShowOnArticles(true);
                            }
                        }
                    }
                    // Added even without an ad unit; such an entry is saved with a null ad unit.
                    adsInterstitials.add(interstitialSettings);
                }
                AdsManager.updateInterstitialSettings(adsInterstitials);
            }
        } catch (JSONException je){
            MCALogger.logError("Unable to parse Advertising JSON string: " + advertisingObject);
        }
    }

    /**
     * Fills universalAlertSettings and universalAlertOptions, then pushes them to the alert
     * manager; missing keys leave the entity defaults in place.
     */
    private void parseUniversalAlertSettings(JSONObject alertObject){
        try {
            if(!alertObject.isNull(ALERT_ENABLED)){
                universalAlertSettings.setEnabled(alertObject.getBoolean(ALERT_ENABLED));
            }
            if(!alertObject.isNull(ALERT_START_DATE)){
                universalAlertSettings.setStartDate(alertObject.getString(ALERT_START_DATE));
            }
            if(!alertObject.isNull(ALERT_END_DATE)){
                universalAlertSettings.setEndDate(alertObject.getString(ALERT_END_DATE));
            }
            if(!alertObject.isNull(ALERT_TITLE)){
                universalAlertSettings.setTitle(alertObject.getString(ALERT_TITLE));
            }
            if(!alertObject.isNull(ALERT_MESSAGE)){
                universalAlertSettings.setMessage(alertObject.getString(ALERT_MESSAGE));
            }
            if(!alertObject.isNull(ALERT_MIN_VERSION)){
                universalAlertSettings.setMinVersion(alertObject.getString(ALERT_MIN_VERSION));
            }
            if(!alertObject.isNull(ALERT_MAX_VERSION)){
                universalAlertSettings.setMaxVersion(alertObject.getString(ALERT_MAX_VERSION));
            }
            if(!alertObject.isNull(ALERT_OPTIONS)){
                JSONArray optionsArray = alertObject.getJSONArray(ALERT_OPTIONS);
                // Replaces the empty list made in parseFromJSON, so inserting at index i below
                // always matches the current size and never goes out of range.
                universalAlertOptions = new ArrayList<>(optionsArray.length());
                UniversalAlertOptionEntity optionEntity;
                JSONObject optionObject;
                for (int i = 0; i < optionsArray.length(); i++) {
                    optionEntity = new UniversalAlertOptionEntity();
                    optionObject = optionsArray.getJSONObject(i);
                    if(!optionObject.isNull(ALERT_OPTION_TITLE)) {
                        optionEntity.setTitle(optionObject.getString(ALERT_OPTION_TITLE));
                    }
                    if (!optionObject.isNull(ALERT_OPTION_ACTION)) {
                        optionEntity.setType(optionObject.getString(ALERT_OPTION_ACTION));
                    }
                    if (!optionObject.isNull(ALERT_OPTION_URL)) {
                        optionEntity.setUrl(optionObject.getString(ALERT_OPTION_URL));
                    }
                    // The option's position is its index in the JSON array, so for three options
                    // the positions are 0, 1 and 2, in document order.
                    optionEntity.setPosition(i);
                    universalAlertOptions.add(i, optionEntity);
                }
            }
            // Only reached when every key parsed; a JSON error anywhere above skips this push,
            // while the partly filled entity and options are still saved later.
            AppConfiguration.universalAlertManager.updateUniversalAlertSettings(universalAlertSettings, universalAlertOptions);

        } catch (JSONException je){
            MCALogger.logError("Unable to parse Universal Alert JSON string: " + alertObject);
        }
    }

    /**
     * Appends one entity per "menu" element to navigationDrawerSettingsEntities, each tagged with
     * journalName; the context parameter is not used.
     */
    private void parseNavigationDrawerSettings(JSONObject navigationObject, String journalName, Context context){
        try {
            if(!navigationObject.isNull(NAVIGATION_MENU)){
                JSONArray menuArray = navigationObject.getJSONArray(NAVIGATION_MENU);
                NavigationDrawerSettingsEntity navigationDrawerSettingsEntity;
                JSONObject menuObject;
                // A non-object element or a wrongly typed value throws, keeping the items added so
                // far and dropping the rest of this menu.
                for (int i = 0; i < menuArray.length(); i++) {
                    navigationDrawerSettingsEntity = new NavigationDrawerSettingsEntity();
                    menuObject = menuArray.getJSONObject(i);

                    if(!menuObject.isNull(NAVIGATION_TITLE)){
                        navigationDrawerSettingsEntity.setTitle(menuObject.getString(NAVIGATION_TITLE));
                    }
                    if(!menuObject.isNull(NAVIGATION_TYPE)){
                        navigationDrawerSettingsEntity.setType(menuObject.getString(NAVIGATION_TYPE));
                    }
                    if(!menuObject.isNull(NAVIGATION_ICON)){
                        navigationDrawerSettingsEntity.setIcon(menuObject.getString(NAVIGATION_ICON));
                    }
                    if(!menuObject.isNull(NAVIGATION_URL)){
                        navigationDrawerSettingsEntity.setUrl(menuObject.getString(NAVIGATION_URL));
                    }
                    if(!menuObject.isNull(NAVIGATION_ITEM_TYPE)){
                        navigationDrawerSettingsEntity.setItemType(menuObject.getString(NAVIGATION_ITEM_TYPE));
                    }
                    if(!menuObject.isNull(NAVIGATION_FEED_TYPE)){
                        navigationDrawerSettingsEntity.setFeedType(menuObject.getString(NAVIGATION_FEED_TYPE));
                    }
                    if(!menuObject.isNull(NAVIGATION_FLAG_TEXT)){
                        navigationDrawerSettingsEntity.setFlagText(menuObject.getString(NAVIGATION_FLAG_TEXT));
                    }
                    if(!menuObject.isNull(NAVIGATION_USE_DOI_LINK)){
                        // Read as a boolean; every other drawer value here is read as a string,
                        // including "Type".
                        navigationDrawerSettingsEntity.setUseDOILink(menuObject.getBoolean(NAVIGATION_USE_DOI_LINK));
                    }
                    if(!menuObject.isNull(NAVIGATION_SORT_BY_XML)){
                        navigationDrawerSettingsEntity.setSortByXML(menuObject.getString(NAVIGATION_SORT_BY_XML));
                    }
                    if(!menuObject.isNull(NAVIGATION_CSS)){
                        navigationDrawerSettingsEntity.setCSS(menuObject.getString(NAVIGATION_CSS));
                    }
                    if(!menuObject.isNull(NAVIGATION_SECTION_TYPE)){
                        navigationDrawerSettingsEntity.setSectionType(menuObject.getString(NAVIGATION_SECTION_TYPE));
                    }
                    navigationDrawerSettingsEntity.setJournalName(journalName);
                    // Inserts at the loop index, not at the end: correct for the first menu parsed
                    // into an empty list, but a second menu's items are placed ahead of the first
                    // menu's items.
                    navigationDrawerSettingsEntities.add(i, navigationDrawerSettingsEntity);
                }
            }
        } catch (JSONException je){
            MCALogger.logError("Unable to parse Navigation Drawer JSON string: " + navigationObject);
        }
    }

    /**
     * Works like parseNavigationDrawerSettings but fills homeTabsSettingsEntities, reads "Type"
     * and "ArticleType" as ints and "FeedTitle" as an extra string.
     */
    private void parseHomeTabsSettings(JSONObject homeTabsObject, String journalName, Context context){
        try {
            if(!homeTabsObject.isNull(NAVIGATION_MENU)){
                JSONArray menuArray = homeTabsObject.getJSONArray(NAVIGATION_MENU);
                HomeTabsSettingsEntity homeTabsSettingsEntity;
                JSONObject menuObject;

                for (int i = 0; i < menuArray.length(); i++) {
                    homeTabsSettingsEntity = new HomeTabsSettingsEntity();
                    menuObject = menuArray.getJSONObject(i);

                    if(!menuObject.isNull(NAVIGATION_TITLE)){
                        homeTabsSettingsEntity.setTitle(menuObject.getString(NAVIGATION_TITLE));
                    }
                    if(!menuObject.isNull(NAVIGATION_TYPE)){
                        // getInt accepts a number or a numeric string; any other value throws and
                        // ends parsing of this menu, keeping the tabs added before it.
                        homeTabsSettingsEntity.setType(menuObject.getInt(NAVIGATION_TYPE));
                    }
                    if(!menuObject.isNull(HOME_TABS_ARTICLE_TYPES)){
                        homeTabsSettingsEntity.setArticleType(menuObject.getInt(HOME_TABS_ARTICLE_TYPES));
                    }
                    if(!menuObject.isNull(NAVIGATION_ICON)){
                        homeTabsSettingsEntity.setIcon(menuObject.getString(NAVIGATION_ICON));
                    }
                    if(!menuObject.isNull(NAVIGATION_URL)){
                        homeTabsSettingsEntity.setUrl(menuObject.getString(NAVIGATION_URL));
                    }
                    if(!menuObject.isNull(NAVIGATION_FEED_TYPE)){
                        homeTabsSettingsEntity.setFeedType(menuObject.getString(NAVIGATION_FEED_TYPE));
                    }
                    if(!menuObject.isNull(NAVIGATION_FLAG_TEXT)){
                        homeTabsSettingsEntity.setFlagText(menuObject.getString(NAVIGATION_FLAG_TEXT));
                    }
                    if(!menuObject.isNull(NAVIGATION_USE_DOI_LINK)){
                        homeTabsSettingsEntity.setUseDOILink(menuObject.getBoolean(NAVIGATION_USE_DOI_LINK));
                    }
                    if(!menuObject.isNull(NAVIGATION_SORT_BY_XML)){
                        homeTabsSettingsEntity.setSortByXML(menuObject.getString(NAVIGATION_SORT_BY_XML));
                    }
                    if(!menuObject.isNull(NAVIGATION_CSS)){
                        homeTabsSettingsEntity.setCSS(menuObject.getString(NAVIGATION_CSS));
                    }
                    if(!menuObject.isNull(HOME_TABS_FEED_TITLES)){
                        homeTabsSettingsEntity.setFeedTitle(menuObject.getString(HOME_TABS_FEED_TITLES));
                    }
                    homeTabsSettingsEntity.setJournalName(journalName);
                    // Same index insert as the drawer list, so with two journals the second
                    // journal's tabs come first in saving order.
                    homeTabsSettingsEntities.add(i, homeTabsSettingsEntity);
                }
            }
        } catch (JSONException je){
            MCALogger.logError("Unable to parse Home tabs JSON string: " + homeTabsObject);
        }
    }

    //INTO DB
    public void saveAppConfigurationDataIntoDB(Context context){
        if(navigationDrawerSettingsEntities != null){
            // Drawer and home tab rows are always inserted, never updated; parseFromJSON deletes
            // those tables first so each save holds only the latest items.
            for (int i = 0; i < navigationDrawerSettingsEntities.size(); i++){
                createOrUpdateNavigationDrawerSettings(context, navigationDrawerSettingsEntities.get(i));
            }
        }
        if(homeTabsSettingsEntities != null){
            for (int i = 0; i < homeTabsSettingsEntities.size(); i++){
                createOrUpdateHomeTabsSettings(context, homeTabsSettingsEntities.get(i));
            }
        }
        // The configurator is saved first among the single-row tables; the timestamp it holds is
        // what later parses compare against.
        createOrUpdateAppConfigurator(context, configurator);
        createOrUpdateAdvertisingConfiguration(context, adsSettings);
        createOrUpdateRestrictionsSettings(context, adsRestrictions);
        for (int i = 0; i < adsBanners.size(); i++){
            createOrUpdateBannerSettings(context, adsBanners.get(i));
        }
        for (int i = 0; i < adsInterstitials.size(); i++){
            createOrUpdateInterstitialSettings(context, adsInterstitials.get(i));
        }
        // The alert is inserted before its options because each option stores the new alert's row
        // id; when the insert fails the id is 0.
        int universalAlertID = createUniversalAlert(context, universalAlertSettings);
        if(universalAlertOptions != null){
            for (int i = 0; i < universalAlertOptions.size(); i++){
                UniversalAlertOptionEntity option = universalAlertOptions.get(i);
                // Sets the foreign id on the list element itself, so the entity passed to
                // createUniversalAlertOption on the next line already carries it.
                option.setUniversalAlert(universalAlertID);
                createUniversalAlertOption(context, universalAlertOptions.get(i));
            }
        }
    }

    //DB
    public static AppConfiguratorEntity getAppConfigurator(Context context) {
        AppConfiguratorEntity appConfigurator = null;
        try {
            Cursor cursor = context.getContentResolver().query(AppConfiguratorDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1){
                    cursor.moveToFirst();

                    appConfigurator = new AppConfiguratorEntity();
                    appConfigurator.setUpdatedDate(cursor.getString(cursor.getColumnIndexOrThrow("updatedDate")));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
        return appConfigurator;
    }

    /**
     * Same single-row rule as getAppConfigurator; the two boolean columns are stored as ints, and
     * any value above 0 reads as true.
     */
    public static AdvertisingSettingsEntity getAdvertisingConfiguration(Context context) {
        AdvertisingSettingsEntity adsSettings = null;
        try {
            Cursor cursor = context.getContentResolver().query(AdvertisingSettingsDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1){
                    cursor.moveToFirst();

                    adsSettings = new AdvertisingSettingsEntity();
                    adsSettings.setForceOffline(cursor.getInt(cursor.getColumnIndexOrThrow("forceOffline")) > 0);
                    adsSettings.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) > 0);
                    adsSettings.setProvider(cursor.getString(cursor.getColumnIndexOrThrow("provider")));
                    adsSettings.setFrequency(cursor.getInt(cursor.getColumnIndexOrThrow("frequency")));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
        return adsSettings;
    }

    /**
     * Reads every row into a new entity; returns an empty list, never null, when the table is
     * empty, the cursor is null or a read throws part way, in which case rows read earlier are
     * kept.
     */
    public static List<BannerSettingsEntity> getBanners(Context context) {
        ArrayList<BannerSettingsEntity> adBanners = new ArrayList<>();
        try {
            Cursor cursor = context.getContentResolver().query(BannerSettingsDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    BannerSettingsEntity banner;
                    do {
                        banner = new BannerSettingsEntity();
                        banner.setAdUnitId(cursor.getString(cursor.getColumnIndexOrThrow("adUnitId")));
                        banner.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                        banner.setOfflineImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("offlineImageUrl")));
                        banner.setPosition(cursor.getString(cursor.getColumnIndexOrThrow("position")));
                        banner.setTimeOut(cursor.getInt(cursor.getColumnIndexOrThrow("timeout")));
                        adBanners.add(banner);
                    } while(cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
        return adBanners;
    }

    /**
     * Same row loop as getBanners; showOnArticles and showOnSplash are stored as ints where any
     * value above 0 is true.
     */
    public static List<InterstitialSettingsEntity> getInterstitials(Context context) {
        ArrayList<InterstitialSettingsEntity> interstitials = new ArrayList<>();
        try {
            Cursor cursor = context.getContentResolver().query(InterstitialSettingsDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    InterstitialSettingsEntity interstitial;
                    do {
                        interstitial = new InterstitialSettingsEntity();
                        interstitial.setAdUnitId(cursor.getString(cursor.getColumnIndexOrThrow("adUnitId")));
                        interstitial.setShowOnArticles(cursor.getInt(cursor.getColumnIndexOrThrow("showOnArticles")) > 0);
                        interstitial.setShowOnSplash(cursor.getInt(cursor.getColumnIndexOrThrow("showOnSplash")) > 0);
                        interstitials.add(interstitial);
                    } while(cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
        return interstitials;
    }

    /**
     * Returns null unless exactly one alert row is stored; loadUniversalAlertFromDB then
     * substitutes a disabled alert.
     */
    public static UniversalAlertSettingsEntity getUniversalAlertConfiguration(Context context) {
        UniversalAlertSettingsEntity universalAlertSettings = null;
        try {
            Cursor cursor = context.getContentResolver().query(UniversalAlertSettingsDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1){
                    cursor.moveToFirst();

                    universalAlertSettings = new UniversalAlertSettingsEntity();
                    universalAlertSettings.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) > 0);
                    universalAlertSettings.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                    universalAlertSettings.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
                    universalAlertSettings.setMinVersion(cursor.getString(cursor.getColumnIndexOrThrow("minVersion")));
                    universalAlertSettings.setMaxVersion(cursor.getString(cursor.getColumnIndexOrThrow("maxVersion")));
                    universalAlertSettings.setStartDate(cursor.getString(cursor.getColumnIndexOrThrow("startDate")));
                    universalAlertSettings.setEndDate(cursor.getString(cursor.getColumnIndexOrThrow("endDate")));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
        return universalAlertSettings;
    }

    /**
     * Returns null, not an empty list, when there are no rows or the cursor is null.
     */
    public static List<UniversalAlertOptionEntity> getUniversalAlertOptions(Context context) {
        ArrayList<UniversalAlertOptionEntity> alertOptions = null;
        try {
            Cursor cursor = context.getContentResolver().query(UniversalAlertOptionDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0){
                    cursor.moveToFirst();
                    UniversalAlertOptionEntity alertOption;
                    alertOptions = new ArrayList<>(cursor.getCount());
                    do {
                        alertOption = new UniversalAlertOptionEntity();
                        alertOption.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
                        alertOption.setType(cursor.getString(cursor.getColumnIndexOrThrow("type")));
                        alertOption.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        alertOption.setPosition(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
                        alertOption.setUniversalAlert(cursor.getInt(cursor.getColumnIndexOrThrow("position")));
                        // Inserting at the stored position needs positions that never exceed the
                        // list size at that point, as with rows arriving 0, 1, 2 in order;
                        // otherwise the add throws, the catch logs it and the options read so far
                        // are returned.
                        alertOptions.add(alertOption.getPosition(), alertOption);
                    } while(cursor.moveToNext());
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
        return alertOptions;
    }

    /**
     * Upserts the single configurator row: with exactly one stored row it updates all rows, and
     * with zero or several it inserts another.
     */
    public static void createOrUpdateAppConfigurator(Context context, AppConfiguratorEntity appConfigurator) {
        try {
            Cursor cursor = context.getContentResolver().query(AppConfiguratorDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1){
                    context.getContentResolver().update(AppConfiguratorDAO.CONTENT_URI, AppConfiguratorDAO.contentValuesToUpdate(appConfigurator), null, null);
                } else {
                    context.getContentResolver().insert(AppConfiguratorDAO.CONTENT_URI,  AppConfiguratorDAO.contentValuesToInsert(appConfigurator));
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }

    /**
     * Same single-row upsert as the configurator; parseFromJSON never deletes this table, so the
     * update path is the usual one after the first save.
     */
    public static void createOrUpdateAdvertisingConfiguration(Context context, AdvertisingSettingsEntity adsSettings) {
        try {
            Cursor cursor = context.getContentResolver().query(AdvertisingSettingsDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1){
                    context.getContentResolver().update(AdvertisingSettingsDAO.CONTENT_URI, AdvertisingSettingsDAO.contentValuesToUpdate(adsSettings), null, null);
                } else {
                    context.getContentResolver().insert(AdvertisingSettingsDAO.CONTENT_URI,  AdvertisingSettingsDAO.contentValuesToInsert(adsSettings));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }

    /**
     * Same single-row upsert; restriction flags are only ever set on the entity during parsing, so
     * a saved row reflects just the latest restrictions array.
     */
    public static void createOrUpdateRestrictionsSettings(Context context, AdvertisingRestrictionsEntity restrictionsSettings) {
        try {
            Cursor cursor = context.getContentResolver().query(AdvertisingRestrictionsDAO.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1){
                    context.getContentResolver().update(AdvertisingRestrictionsDAO.CONTENT_URI, AdvertisingRestrictionsDAO.contentValuesToUpdate(restrictionsSettings), null, null);
                } else {
                    context.getContentResolver().insert(AdvertisingRestrictionsDAO.CONTENT_URI,  AdvertisingRestrictionsDAO.contentValuesToInsert(restrictionsSettings));
                }

                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }

    /**
     * The lookup is by banner type, and the update uses the same selection, so only the banner
     * row of that type is rewritten. This only runs after the table has been cleared, so on a
     * normal save each type is inserted.
     */
    private static void createOrUpdateBannerSettings(Context context, BannerSettingsEntity bannerSettings) {
        // A null banner type yields a null selection argument, so the query may not match any row
        // and the banner is inserted.
        try {
            String whereClause = "type = ?";
            String[] selectionArgs = {bannerSettings.getType()};
            Cursor cursor = context.getContentResolver().query(BannerSettingsDAO.CONTENT_URI, null, whereClause, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() == 1){
                    context.getContentResolver().update(BannerSettingsDAO.CONTENT_URI, BannerSettingsDAO.contentValuesToUpdate(bannerSettings), whereClause, selectionArgs);
                } else {

                    context.getContentResolver().insert(BannerSettingsDAO.CONTENT_URI,  BannerSettingsDAO.contentValuesToInsert(bannerSettings));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }

    /**
     * Always inserts, so calling it twice for the same entity stores two rows; the caller relies
     * on the table having been cleared.
     */
    private void createOrUpdateNavigationDrawerSettings(Context context, NavigationDrawerSettingsEntity navigationDrawerSettingsEntity) {
        try {
            context.getContentResolver().insert(NavigationDrawerSettingsDAO.CONTENT_URI,  NavigationDrawerSettingsDAO.contentValuesToInsert(navigationDrawerSettingsEntity));
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }

    private void createOrUpdateHomeTabsSettings(Context context, HomeTabsSettingsEntity homeTabsSettingsEntity) {
        try {
            context.getContentResolver().insert(HomeTabsSettingsDAO.CONTENT_URI,  HomeTabsSettingsDAO.contentValuesToInsert(homeTabsSettingsEntity));
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }

    private static void createOrUpdateInterstitialSettings(Context context, InterstitialSettingsEntity interstitialSettings) {
        try {
            // The count is taken per ad unit. After the clear, each interstitial with its own ad
            // unit is inserted; only a row with the same ad unit is updated.
            String adUnitId = interstitialSettings.getAdUnitId();
            // SQL "= ?" never matches NULL, so a missing ad unit is looked up with IS NULL and
            // passed no arguments.
            String whereClause = adUnitId == null ? "adUnitId IS NULL" : "adUnitId = ?";
            String[] selectionArgs = adUnitId == null ? null : new String[]{adUnitId};
            Cursor cursor = context.getContentResolver().query(InterstitialSettingsDAO.CONTENT_URI, null, whereClause, selectionArgs, null);
            if (cursor != null) {
                // An update only happens when exactly one row has this ad unit; zero or several
                // matching rows lead to an insert.
                if (cursor.getCount() == 1){
                    context.getContentResolver().update(InterstitialSettingsDAO.CONTENT_URI, InterstitialSettingsDAO.contentValuesToUpdate(interstitialSettings), whereClause, selectionArgs);
                } else {
                    context.getContentResolver().insert(InterstitialSettingsDAO.CONTENT_URI,  InterstitialSettingsDAO.contentValuesToInsert(interstitialSettings));
                }
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }

    /**
     * Returns the row id taken from the Uri the provider returns; if the insert or the id parse
     * throws, the catch leaves the result at 0.
     */
    public static int createUniversalAlert(Context context, UniversalAlertSettingsEntity universalAlert) {
        int idUniversalAlert = 0;
        try {
            Uri resultUri = context.getContentResolver().insert(UniversalAlertSettingsDAO.CONTENT_URI, UniversalAlertSettingsDAO.contentValuesToInsert(universalAlert));
            // The long id is cast to int, so it keeps the low 32 bits of the row id.
            idUniversalAlert = (int) ContentUris.parseId(resultUri);
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
        return idUniversalAlert;
    }

    /**
     * Always inserts; the option must already carry its alert id, which
     * saveAppConfigurationDataIntoDB sets just before this call.
     */
    public static void createUniversalAlertOption(Context context, UniversalAlertOptionEntity universalAlertOption) {
        try {
            context.getContentResolver().insert(UniversalAlertOptionDAO.CONTENT_URI, UniversalAlertOptionDAO.contentValuesToInsert(universalAlertOption));
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }

    //AUX
    public static Date getParsedDate(String date){
        Date parsedDate;
        // Parses in UTC with no offset in the pattern; parse(String) stops after the seconds, so
        // trailing text such as a zone letter or fraction is ignored, but a missing seconds field
        // fails.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // Text that does not match throws ParseException and yields null; a null argument
            // instead throws NullPointerException, which this catch does not handle.
            parsedDate = dateFormat.parse(date);
        } catch (ParseException pe){
            parsedDate = null;
            MCALogger.logError(pe.getMessage());
        }
        return parsedDate;
    }

    /**
     * Clears the five list-style tables in one pass with no selection; a failure in one delete
     * skips the deletes after it and is only logged.
     */
    public static void deleteOldConfiguration(Context context) {
        try {
            //TODO - Why not delete advertisingEntity?
            context.getContentResolver().delete(BannerSettingsDAO.CONTENT_URI, null, null);
            context.getContentResolver().delete(InterstitialSettingsDAO.CONTENT_URI, null, null);
            context.getContentResolver().delete(UniversalAlertSettingsDAO.CONTENT_URI, null, null);
            context.getContentResolver().delete(NavigationDrawerSettingsDAO.CONTENT_URI, null, null);
            context.getContentResolver().delete(HomeTabsSettingsDAO.CONTENT_URI, null, null);
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }
    }
}
