/*
 * Eagerly built singleton whose constructor fetches the AdsManager and UniversalAlertManager
 * singletons into public static fields, so those fields are set once the class is first loaded
 * through getInstance or any static member.
 */
package com.evrinia.app_configurator;

/**
 * Singleton for managing the App Configuration Settings
 *
 */
public class AppConfiguration {

    public final static String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public static AdsManager adsManager;
    public static UniversalAlertManager universalAlertManager;

    private static AppConfiguration ourInstance = new AppConfiguration();

    public static AppConfiguration getInstance() {
        return ourInstance;
    }

    private AppConfiguration() {
        adsManager = AdsManager.getInstance();
        universalAlertManager = UniversalAlertManager.getInstance();
    }
}
