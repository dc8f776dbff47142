package com.evrinia.bo;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Pair;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.communication.RequestHttp;
import com.evrinia.constants.Constants;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Singleton bound to the application context. Server URL, customer and device type are refreshed
 * from preferences on every getInstance call, but mDeviceUUID is only read at construction or set
 * through setmDeviceUUID.
 */
public final class WebServiceConsumerBO {

    private static final String BOOKMARK_SYNC_SENDER_CUSTOMER_PARAM = "customer";
    private static final String BOOKMARK_SYNC_SENDER_BOOKMARK_LIST_PARAM = "bookmarklist";
    private static final String BOOKMARK_SYNC_SENDER_DEVICE_UUID_PARAM = "device_uid";
    private transient String serverURL;
    private transient String customer;
    private transient String deviceType;
    private final Resources resources;
    private final transient Context mContext;
    private static WebServiceConsumerBO instance = null;
    private static String mDeviceUUID;

    public static WebServiceConsumerBO getInstance(Context context) {
        if (instance == null)
            instance = new WebServiceConsumerBO(context.getApplicationContext());

        AppPreferences msp = new AppPreferences(context);
        instance.serverURL = msp.getServerURL();
        instance.customer = msp.getClientID();
        instance.deviceType = msp.getDeviceType();

        return instance;
    }

    private WebServiceConsumerBO(Context context) {
        mContext = context;
        AppPreferences msp = new AppPreferences(mContext);
        this.serverURL = msp.getServerURL();
        this.customer = msp.getClientID();
        this.resources = mContext.getResources();
        if (this.serverURL.length() == 0)
            this.serverURL = msp.getServerURL();
        mDeviceUUID = msp.getDeviceUUID();
        this.deviceType = msp.getDeviceType();
    }

    /**
     * Static, so the change affects every URL built from mDeviceUUID. consumeRegisterDevice and
     * consumeBookmarkSync read the UUID from preferences instead.
     */
    public static void setmDeviceUUID(String deviceUUID) {
        mDeviceUUID = deviceUUID;
    }

    /**
     * Send email for Subscribe request.
     *
     * @param deviceUID   - the device identifier (for MCA is a UUID)
     * @param mail        - email where Subscribe request is sent
     * @param journalList - list of journal ID's to send in Subscribe request
     */

    public Pair<Integer, String> consumeAuthenticateEmail(String deviceUID, String mail, String journalList) {
        String urlToConsume = serverURL + this.resources.getString(R.string.AuthenticateEmail);

        // The deviceUID argument is not used; mDeviceUUID is sent. The argument order must match
        // the AuthenticateEmail placeholders: customer, device UUID, mail, journal list.
        return RequestHttp.httpResponseStatusAndString(String.format(urlToConsume, this.customer, mDeviceUUID, mail, journalList), "GET", null);
    }

    public Pair<Integer, String> consumeAuthenticateEmailFinal(String deviceUID, String uuid) {
        String urlToConsume = serverURL + this.resources.getString(R.string.AuthenticateEmailFinal);

        // The argument order must match the AuthenticateEmailFinal placeholders: customer, device
        // UUID, uuid.
        return RequestHttp.httpResponseStatusAndString(String.format(urlToConsume, this.customer, mDeviceUUID, uuid), "GET", null);
    }

    /**
     * Consume feed.
     *
     * @param customer       - the customer
     * @param journal        - the journal id
     * @param issue          - the issue id
     * @param deviceUID      - the device identifier (for MCA is a UUID)
     * @param uuid           - UUID
     * @param datestart      - A Unix formatted date that selects documents equal to or more recent than the specified date
     * @param dateend        - A Unix formatted date that selects documents equal to or less than the specified date
     * @param search         - specifies the search term if the query is a search
     * @param device_type    - one of phone, tab
     * @param order          - "date" ordering
     * @param issueMode      - "TRUE if you want to get a file/metadata of issue for the latest journal"
     * @param limit          - limit to number of records
     * @param offset         - offset where it should start looking
     * @param author         - search by author
     * @param title          - search by title
     * @param includeDeleted - include deleted (value can only be 0, it only apply to connect feeds)
     */
    public String consumeFeed(String customer, String journal, String issue, String deviceUID, String uuid,
                              String datestart, String dateend, String search, String device_type, String order,
                              String issueMode, String limit, String offset, String author, String client, String title,
                              String includeDeleted, String orderFields, String userID) {

        /**
         * issueMode, datestart and includeDeleted are applicable only when no search is done.
         */
        if (search.trim().length() > 0 || author.trim().length() > 0 || title.trim().length() > 0) {
            // When any search field is non-blank, the journal filter, deleted items, issue mode
            // and start date are dropped and paging restarts at Constants.mOffset. search, author
            // and title must be non-null or trim throws.
            journal = "";
            includeDeleted = "0";
            issueMode = "FALSE";
            datestart = "";
            offset = String.valueOf(Constants.mOffset);
        }

        try {
            // URLEncoder form-encodes a space as '+', so it is rewritten to %20. For example,
            // "heart failure" becomes "heart%20failure". If encoding throws, the raw values are
            // used.
            search = URLEncoder.encode(search, "UTF-8").replace("+", "%20");
            author = URLEncoder.encode(author, "UTF-8").replace("+", "%20");
            title = URLEncoder.encode(title, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }

        String urlToConsume = this.serverURL + this.resources.getString(R.string.ArticleFeed);
        // These 19 arguments must stay in the order of the ArticleFeed placeholders.
        String newSearch = String.format(urlToConsume, customer, journal, issue, deviceUID, uuid,
                datestart, dateend, search, device_type, order.trim(), issueMode, limit, offset, author, client,
                title, includeDeleted, orderFields, userID);

        // The other arguments are not encoded. Each run of whitespace anywhere in the URL becomes
        // a single %20, so "a  b" becomes "a%20b", and double quotes become %22.
        newSearch = newSearch.replaceAll("\\s+", "%20");
        newSearch = newSearch.replaceAll("\"", "%22");
        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(newSearch, "GET", null);
        // Bodies from both 200 and 404 are returned; any other status yields "".
        if (HttpURLConnection.HTTP_OK == pair.first ||
                HttpURLConnection.HTTP_NOT_FOUND == pair.first)
            response = pair.second;

        return response;
    }

    /**
     * pull api assets images
     *
     * @param json - urls of the assets to pull
     * @return Pair<status,InputStream></>
     */
    public Pair<Integer, InputStream> consumeApiAsset(String json) {
        AppPreferences appPreferences = new AppPreferences(mContext);
        // Assets come from the environment assets server in preferences, not from serverURL.
        String urlToConsume = appPreferences.getEnvironmentApiAssetsServer();

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("urls", json);
        return RequestHttp.httpResponseStatusAndHttpEntity(urlToConsume, "POST", parameters);
    }

    /**
     * Clear tokens list
     *
     * @param journalList - list of journal ID's to clear tokens
     */

    public String consumeClearTokens(String journalList) {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.ClearTokens);
        urlToConsume = String.format(urlToConsume, this.customer, mDeviceUUID, journalList);
        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        // A non-200 status yields "", which callers cannot tell apart from an empty body.
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;
    }

    /**
     * Consume journal.
     */

    public String consumeJournal() {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.JournalsList);
        urlToConsume = String.format(urlToConsume, this.customer, mDeviceUUID);
        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;
    }

    public String consumeEvents() {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.ConferenceEventsFeed);

        Calendar cal = new GregorianCalendar();
        // Steps back PullPeriodEvents days from now to set the start of the events window.
        cal.add(Calendar.DAY_OF_MONTH, -this.resources.getInteger(R.integer.PullPeriodEvents));
        long currentDate;
        if (new AppPreferences(mContext).isFlagFirstTimeOpenEvents()) {
            // On first open, a start of 0 requests the full history. The flag is cleared before
            // the request is made, so a failed first fetch will not be retried from 0.
            currentDate = 0;
            urlToConsume = String.format(urlToConsume, this.customer, String.valueOf(currentDate), mDeviceUUID);
            new AppPreferences(mContext).savePreference("flagFirstTimeOpenEvents", false);
        } else {
            // Milliseconds are divided by 1000 because the feed takes seconds since the epoch.
            currentDate = cal.getTimeInMillis() / 1000L;
            urlToConsume = String.format(urlToConsume, this.customer, String.valueOf(currentDate), mDeviceUUID);
        }

        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;

    }

    public String consumeEventsCategories() {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.ConferenceEventsCategories);


        urlToConsume = String.format(urlToConsume, this.customer, mDeviceUUID);


        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;

    }




    public String consumeIssue(String journal) {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.JournalsIssues);
        // deviceType goes third, so the order must match the JournalsIssues placeholders.
        urlToConsume = String.format(urlToConsume, this.customer, journal, this.deviceType, mDeviceUUID);
        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;
    }

    public String consumeArticleType(String journal) {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.JournalsArticleType);
        urlToConsume = String.format(urlToConsume, this.customer, journal, mDeviceUUID);
        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;
    }

    public String consumeToc(String IdToc) {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.JournalsToc);
        urlToConsume = String.format(urlToConsume, this.customer, IdToc, mDeviceUUID);

        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;
    }


    /**
     * Retrieves all information related to register devices on server.
     */
    public Pair<Integer, String> consumeRegisterDevice() {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.DevicesRegister);
        AppPreferences msp = new AppPreferences(mContext);
        // Token and device UUID are read from preferences, not from the static mDeviceUUID.
        String token = msp.getRegistrationKey();
        String device_uid = msp.getDeviceUUID();
        String password = this.resources.getString(R.string.registerDevicePassword);
        String appVersion = mContext.getString(R.string.InternalBuildVersion);
        String version = Build.VERSION.RELEASE;
        String size = Utils.getDeviceSize(mContext);
        String density = Utils.getDeviceDensity();
        String locale = Locale.getDefault().toString();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        try {
            // Manufacturer and model may contain spaces, so they are encoded. The other values,
            // such as a locale like en_US, are inserted as they are.
            manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
            model = URLEncoder.encode(model, "UTF-8");
        } catch (Exception e) {
            MCALogger.logError(e.getMessage());
        }

        // These 13 arguments must stay in the order of the DevicesRegister placeholders. "android"
        // is sent as the platform.
        String urlToConsumeWithData = String.format(urlToConsume, this.customer, device_uid, token, this.deviceType, password, appVersion, "android", version, size, density, locale, manufacturer, model);
        // POST with every value in the URL and no body parameters.
        return RequestHttp.httpResponseStatusAndString(urlToConsumeWithData, "POST", null);
    }

    /**
     * Consumes SettingsConfig rest call in order to pull Configuration object customized via admin console
     *
     * @return XMLConfiguration or JSONConfiguration
     */
    public String consumeSettingsConfiguration() {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.SettingsConfig);
        urlToConsume = String.format(urlToConsume, this.customer, mDeviceUUID);

        String response = "";
        try {
            // Unlike most calls here, exceptions are caught and logged and "" is returned.
            Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
            if (HttpURLConnection.HTTP_OK == pair.first)
                response = pair.second;
        } catch (Exception e) {
            // an error here can be ignored perfectly, the application can live with an uncustomized appSettings
            MCALogger.logError(e.getMessage());
        }

        return response;
    }

    /**
     * Send post with Journals in order to update subscripcion file
     *
     * @param Journals parametres for post
     * @return Pair<Integer, String>
     */

    public Pair<Integer, String> consumePostSelectedJournals(String Journals) {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.DeviceSubscribeUrl);
        String device_uid = mDeviceUUID;
        return RequestHttp.httpResponseStatusAndString(String.format(urlToConsume, this.customer, device_uid, Journals), "POST", null);
    }

    public String consumeAuthenticationIP() {


        String httpServerUrl = serverURL.replaceFirst("https", "http");
        // getString substitutes mDeviceUUID into the resource's format placeholder.
        String urlToConsume = httpServerUrl + this.resources.getString(R.string.AuthenticationIP, mDeviceUUID);


        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;
    }

    /**
     * Consume AppDetails and get info to improve User experience
     *
     * @return JsonArrays info about apps.
     */
    public String consumeAppDetails() {
        String urlToConsume = this.serverURL + this.resources.getString(R.string.AppDetails);
        urlToConsume = String.format(urlToConsume, this.customer, mDeviceUUID);

        String response = "";
        Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "GET", null);
        if (HttpURLConnection.HTTP_OK == pair.first)
            response = pair.second;

        return response;
    }

    public String consumeBookmarkSync(String json) {
        HashMap<String, String> parameters = new HashMap<>();

        AppPreferences msp = new AppPreferences(mContext);
        // Customer and UUID are read fresh from preferences rather than from the cached fields.
        parameters.put(BOOKMARK_SYNC_SENDER_CUSTOMER_PARAM, msp.getClientID());
        parameters.put(BOOKMARK_SYNC_SENDER_DEVICE_UUID_PARAM, msp.getDeviceUUID());
        parameters.put(BOOKMARK_SYNC_SENDER_BOOKMARK_LIST_PARAM, json);

        String urlToConsume = this.serverURL + this.resources.getString(R.string.BackUpUserDataurl);

        String response = "";
        try {
            Pair<Integer, String> pair = RequestHttp.httpResponseStatusAndString(urlToConsume, "POST", parameters);
            if (HttpURLConnection.HTTP_OK == pair.first)
                response = pair.second;
        } catch (Exception e) {
            // a failed bookmark sync is only logged; an empty response is returned
            MCALogger.logError(e.getMessage());
        }
        return response;
    }
}
