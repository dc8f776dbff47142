/*
 * Holds one process-wide copy of the server's Universal Alert settings and decides when to ask the
 * app to show that alert. updateUniversalAlertSettings copies enablement, a UTC date window, text,
 * version bounds and options from the server entities. showUniversalAlertIfNeeded later checks
 * those values, plus the shouldShowAlert and alreadyShowingAlert flags set by other code, and
 * sends a local broadcast when every check passes. Dates and version bounds start out null, so the
 * show check cannot pass before an update has stored them.
 */
package com.evrinia.app_configurator;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.entities.UniversalAlertOptionEntity;
import com.evrinia.entities.UniversalAlertSettingsEntity;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class UniversalAlertManager {


    private boolean enabled = false; // whether or not Universal Alert Settings response EnabledServerField is true or false
    private boolean shouldShowAlert = false; // whether we should show Universal Alerts or not.
    private boolean alreadyShowingAlert = false; // whether or not an Universal AppConfigurationAlert is already being displayed to user.
    /**
     * Start and end of the alert window. They are null until set, and both go back to null when
     * either string fails to parse.
     */
    private Date startDate = null;
    private Date endDate = null;
    private String title;
    private String message;
    private List<UniversalAlertOptionEntity> alertOptionsSettings;
    private String minVersion;
    private String maxVersion;



    public static UniversalAlertManager getInstance() {
        return ourInstance;
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static UniversalAlertManager ourInstance = new UniversalAlertManager();

    private UniversalAlertManager() {
    }

    /**
     *
     * @param alertSettings settings from server
     * @param alertOptions options from server
     */
    public void updateUniversalAlertSettings(UniversalAlertSettingsEntity alertSettings, List<UniversalAlertOptionEntity> alertOptions){
        this.setEnabled(alertSettings.isEnabled());

        // A new formatter is made on each call because SimpleDateFormat keeps mutable state. The
        // pattern has no zone field, so the text is read as UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            String newStartDate = alertSettings.getStartDate();
            String newEndDate = alertSettings.getEndDate();

            // A null string leaves the previously stored date in place rather than clearing it.
            if (newStartDate != null){
                this.setStartDate(format.parse(newStartDate));
            }

            if (newEndDate != null){
                this.setEndDate(format.parse(newEndDate));
            }
        } catch (ParseException e){
            // One bad string clears both dates, even one that already parsed, so no alert is
            // requested until a later update parses cleanly.
            this.setStartDate(null);
            this.setEndDate(null);
            MCALogger.logError(e.getMessage());
        }

        // These are copied even when date parsing failed or the alert is disabled.
        this.setTitle(alertSettings.getTitle());
        this.setMessage(alertSettings.getMessage());
        this.setMinVersion(alertSettings.getMinVersion());
        this.setMaxVersion(alertSettings.getMaxVersion());
        this.setAlertOptionsSettings(alertOptions);
    }

    /**
     * Broadcasts a request to show the Universal Alert when it is enabled, the app version is in range
     * and the current date is inside the alert period.
     */
    public void showUniversalAlertIfNeeded(Context context){
        // Calendar.getTime returns an absolute instant, so the UTC zone has no effect on the
        // comparisons below.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date currentDate = calendar.getTime();
        final String currentVersion = context.getString(R.string.InternalBuildVersion);

        // The checks stop at the first false, so the version helpers only see non-null bounds.
        // after and before are strict, so at exactly the start or end instant nothing is sent.
        // Nothing here sets alreadyShowingAlert, so every call that passes broadcasts again until
        // a flag is changed elsewhere.
        if (    this.isEnabled() && this.isShouldShowAlert() && !this.isAlreadyShowingAlert() &&
                this.getMinVersion() != null && this.getMaxVersion() != null &&
                Utils.checkIfVersionIsGreater(currentVersion, this.getMinVersion(), true) &&
                Utils.checkIfVersionIsGreater(this.getMaxVersion(), currentVersion, true) &&
                this.getStartDate() != null && this.getEndDate() != null &&
                currentDate.after(this.getStartDate()) && currentDate.before(this.getEndDate())){

            Intent appConfigurationIntent = new Intent(Utils.getIntentString(context, "UniversalAlertReceiver"));
            // LocalBroadcastManager delivers only to receivers registered in this app's process.
            // The intent carries no extras.
            LocalBroadcastManager.getInstance(context).sendBroadcast(appConfigurationIntent);
        }
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The two alert flags and the version bounds use this instance's lock; the enabled flag,
     * dates, text and options do not.
     */
    synchronized public boolean isAlreadyShowingAlert() {
        return alreadyShowingAlert;
    }

    synchronized public void setAlreadyShowingAlert(boolean alreadyShowingAlert) {
        this.alreadyShowingAlert = alreadyShowingAlert;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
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

    public List<UniversalAlertOptionEntity> getAlertOptionsSettings() {
        return alertOptionsSettings;
    }

    public void setAlertOptionsSettings(List<UniversalAlertOptionEntity> alertOptionsSettings) {
        this.alertOptionsSettings = alertOptionsSettings;
    }

    synchronized public boolean isShouldShowAlert() {
        return shouldShowAlert;
    }

    synchronized public void setShouldShowAlert(boolean shouldShowAlert) {
        this.shouldShowAlert = shouldShowAlert;
    }

    synchronized public String getMinVersion() {
        return minVersion;
    }

    synchronized public void setMinVersion(String minVersion) {
        this.minVersion = minVersion;
    }

    synchronized public String getMaxVersion() {
        return maxVersion;
    }

    synchronized public void setMaxVersion(String maxVersion) {
        this.maxVersion = maxVersion;
    }
}
