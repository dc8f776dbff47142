/*
 * Decides whether the user may read a journal's restricted content, and keeps the per-journal
 * tokens that prove it. Tokens live in a content-provider table that readRows reads in journal-id
 * order, and only the first row of a journal is consulted. The open-access period lives in
 * AppPreferences. Sign-in methods call the web services, parse their XML with Simple XML and store
 * each accepted token with a usage-authentication record. Re-authentication collects journals
 * whose rows are stale and hands them to background tasks, started here or queued through a local
 * broadcast.
 */
package com.evrinia.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.authentication.AuthenticationWebServiceFactory;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.communication.RequestHttp;
import com.evrinia.daos.ArticleUsageAuthenticationDAO;
import com.evrinia.daos.AuthenticationDAO;
import com.evrinia.entities.AppDetails;
import com.evrinia.entities.ArticleUsageAuthenticationEntity;
import com.evrinia.entities.JournalEntity;
import com.evrinia.entities.SuccessJournalToken;
import com.evrinia.entities.SuccessJournalTokenList;
import com.evrinia.entities.SuccessToken;
import com.evrinia.sync.AutomaticInstitutionalAuthenticateTask;
import com.evrinia.sync.AutomaticReauthenticateTask;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.sync.SyncService;
import com.evrinia.utils.AuthenticationUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.core.Persister;

/**
 * Sign-in for subscriptions (individual, e-mail, institutional IP), the stored tokens and their
 * expiry, the open-access period granted at device registration and the app version check.
 * Authentication types: 0 individual, 3 e-mail pending, 4 e-mail confirmed, 5 institutional IP.
 */
public class AuthenticationController {

    /**
     * Values of the table's authentication-type column.
     */
    private static final int TYPE_INDIVIDUAL = 0;
    private static final int TYPE_EMAIL = 3;
    private static final int TYPE_EMAIL_CONFIRMED = 4;
    private static final int TYPE_IP = 5;
    /**
     * Result codes carried by AuthenticationResultObject.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_FAILURE = 1;
    private static final int RESULT_ERROR = 2;
    private static final int RESULT_ALL_AUTHENTICATED = 3;
    private static final int RESULT_MISSING_CREDENTIALS = 6;
    /**
     * Step value stored with a sent e-mail request and returned as the extra info of an e-mail
     * run.
     */
    private static final int EMAIL_STEP_SENT = 1;
    /**
     * A journal is reported for a reminder once its subscription ends within this many days.
     */
    private static final int EXPIRATION_REMINDER_DAYS = 30;

    private final Context mContext;
    /**
     * Holds the open-access period, the device UUID and the e-mail address.
     */
    private final AppPreferences msp;

    public AuthenticationController(Context context) {
        mContext = context;
        msp = new AppPreferences(context);
    }

    /**
     * Outcome of a sign-in run: a result code, how many journals got tokens, how many were tried,
     * and an optional extra (the e-mail step).
     */
    public static class AuthenticationResultObject {
        private final int authenticationResult;
        private final int successCount;
        private final int journalCount;
        private final Object extraInfo;

        AuthenticationResultObject(int authenticationResult, int successCount, int journalCount, Object extraInfo) {
            this.authenticationResult = authenticationResult;
            this.successCount = successCount;
            this.journalCount = journalCount;
            this.extraInfo = extraInfo;
        }

        public int getAuthenticationResult() {
            return authenticationResult;
        }

        public int getSuccessCount() {
            return successCount;
        }

        public int getJournalCount() {
            return journalCount;
        }

        public Object getExtraInfo() {
            return extraInfo;
        }
    }

    /**
     * A missing or unparseable date counts as ended.
     */
    public static boolean authenticationEnded(String expirationDate) {
        // Reaching exactly zero milliseconds left also counts as ended.
        return expirationDate == null || AuthenticationUtils.getMilisLeft(expirationDate, false) <= 0;
    }

    /**
     * A token gives access until its own expiration and, when a subscription end is given, until
     * that end plus the grace period (days).
     */
    static boolean isTokenValid(String token, String tokenExpiration, String subscriptionExpiration, int gracePeriod) {
        // Example: a token valid until tomorrow, a subscription that ended 3 days ago and a grace
        // of 5 days gives -3 + 5 days > 0, so it is valid; with a grace of 2 it is not. An empty
        // subscription date skips this check.
        return !TextUtils.isEmpty(token) && !authenticationEnded(tokenExpiration)
                && (TextUtils.isEmpty(subscriptionExpiration) || AuthenticationUtils.millisecondsFromToday(subscriptionExpiration)
                + AuthenticationUtils.millisecondsOfDays(gracePeriod) > 0);
    }

    private static boolean isTokenValid(ContentValues row) {
        return isTokenValid(row.getAsString(AuthenticationDAO.COL_TOKEN), row.getAsString(AuthenticationDAO.COL_TOKEN_EXPIRATION),
                row.getAsString(AuthenticationDAO.COL_SUBSCRIPTION_EXPIRATION), intOf(row, AuthenticationDAO.COL_GRACE_PERIOD));
    }

    private static boolean isTokenValid(SuccessJournalToken token) {
        return isTokenValid(token.getToken(), token.getTokenExpiration(), token.getSubscriptionExpiration(), token.getGracePeriod());
    }

    private static int intOf(ContentValues row, String column) {
        Integer value = row.getAsInteger(column);
        // A null column reads as 0, which for the type column is also TYPE_INDIVIDUAL.
        return value != null ? value : 0;
    }

    private static <T> T read(Class<T> type, String xml) {
        try {
            // Any parse failure, including malformed XML, gives null, so callers treat a bad
            // answer like an empty one.
            return new Persister().read(type, xml);
        } catch (Exception e) {
            return null;
        }
    }

    private List<ContentValues> readRows(String selection, String... selectionArgs) {
        List<ContentValues> rows = new ArrayList<>();
        // A null selection reads every row. A null cursor leaves the list empty.
        Cursor c = mContext.getContentResolver().query(AuthenticationDAO.CONTENT_URI, null, selection, selectionArgs,
                AuthenticationDAO.COL_JOURNAL_ID + " ASC");
        if (c != null) {
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so nothing is
            // added.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
            c.close();
        }
        return rows;
    }

    private List<ContentValues> readRows(int journalId) {
        return readRows(AuthenticationDAO.COL_JOURNAL_ID + " = ?", String.valueOf(journalId));
    }

    private ContentValues firstValidRow() {
        // Rows arrive in journal-id order, so this is the valid row with the lowest journal id.
        // getAuthType, getUsername and the expiration date all read this same row.
        for (ContentValues row : readRows(null)) {
            if (isTokenValid(row)) {
                return row;
            }
        }
        return null;
    }

    private boolean isOAActive() {
        // Open access needs both the stored flag and an unexpired stored date.
        return msp.isOAAuthenticated() && !authenticationEnded(msp.getOAExpiration());
    }

    public boolean isNormalAuthenticated(int journalId) {
        // Only the journal's first row counts, even if several exist.
        List<ContentValues> rows = readRows(journalId);
        return !rows.isEmpty() && isTokenValid(rows.get(0));
    }

    /**
     * Access to the journal's restricted content: an active open-access period, a valid token or a
     * free-access journal.
     */
    public boolean isAuthenticated(int journalId) {
        // The cheaper checks come first; the journal lookup runs only when neither open access nor
        // a token grants access.
        if (isOAActive() || isNormalAuthenticated(journalId)) {
            return true;
        }
        JournalEntity journal = new JournalController(mContext).getJournalById(String.valueOf(journalId));
        return journal != null && journal.isFreeAccess();
    }

    public boolean isNormalAuthenticatedInAtLeastOneJournal() {
        return firstValidRow() != null;
    }

    /**
     * A stored token that is no longer valid, or an e-mail authentication waiting for its final
     * step.
     */
    private static boolean needsReauthentication(ContentValues row) {
        String token = row.getAsString(AuthenticationDAO.COL_TOKEN);
        // A tokenless row needs the final step only when it is a pending e-mail request (type 3)
        // with its request UUID. Other tokenless rows are left alone.
        if (TextUtils.isEmpty(token)) {
            return intOf(row, AuthenticationDAO.COL_AUTHENTICATION_TYPE) == TYPE_EMAIL
                    && !TextUtils.isEmpty(row.getAsString(AuthenticationDAO.COL_UUID));
        }
        return !isTokenValid(row);
    }

    public boolean isNormalAuthenticationTokenExpired(int journalId) {
        List<ContentValues> rows = readRows(journalId);
        return !rows.isEmpty() && needsReauthentication(rows.get(0));
    }

    private ArrayList<Integer> getJournalsToReauthenticate() {
        ArrayList<Integer> journalIds = new ArrayList<>();
        for (ContentValues row : readRows(null)) {
            if (needsReauthentication(row)) {
                journalIds.add(intOf(row, AuthenticationDAO.COL_JOURNAL_ID));
            }
        }
        return journalIds;
    }

    public void checkForAutomaticReauthenticationAndExecuteTask() {
        List<Integer> journalIds = getJournalsToReauthenticate();
        if (!journalIds.isEmpty()) {
            // Runs on a plain new thread, not through the sync service.
            new Thread(new AutomaticReauthenticateTask(mContext, journalIds)).start();
        }
    }

    public void checkForAutomaticReathenticationAndQueueTask(boolean isImmediate) {
        ArrayList<Integer> journalIds = getJournalsToReauthenticate();
        if (!journalIds.isEmpty()) {
            // Passes the journal list to the sync service through a local broadcast, with the
            // immediate flag as an extra.
            Intent intent = new Intent(Utils.getIntentString(mContext, "CreateTask"));
            intent.putExtra(ServiceInteraction.ID_TASK, SyncService.ID_RE_AUTHENTICATE_TASK);
            intent.putIntegerArrayListExtra("journalList", journalIds);
            intent.putExtra("immediate", isImmediate);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }

    public void runAutomaticReauthenticationTask(int journalId) {
        new Thread(new AutomaticReauthenticateTask(mContext, journalId)).start();
    }

    public void runAutomaticInstitutionalAuthenticationTask() {
        new Thread(new AutomaticInstitutionalAuthenticateTask(mContext, this)).start();
    }

    public void deauthenticateOAAuthentication() {
        // Clearing every open-access preference makes isOAActive false and getAuthToken fall back
        // to stored tokens.
        msp.savePreference(AppPreferences.OA_AUTHENTICATED, false);
        msp.savePreference(AppPreferences.OA_EXPIRATION, "");
        msp.savePreference(AppPreferences.OA_TOKEN_VAL, "");
        msp.savePreference(AppPreferences.OA_DESCRIPTION, "");
    }

    public void deauthenticateNormalAuthentication() {
        // null removes every token and closes every usage record before the deauthentication task
        // runs.
        removeAuthentications(null);
        new SettingsActivity.DeauthenticateTask(mContext).execute();
    }

    public void deauthenticateNormalAuthentication(List<String> journalIds, List<String> jids) {
        // A null or empty list does nothing, so this overload never removes all tokens. journalIds
        // are the local ids deleted; jids are joined and given to the deauthentication task.
        if (journalIds == null || journalIds.isEmpty()) {
            return;
        }
        removeAuthentications(journalIds);
        new SettingsActivity.DeauthenticateTask(mContext, TextUtils.join(",", jids)).execute();
    }

    /**
     * Deletes the stored tokens (all when journalIds is null) and closes their COUNTER
     * authentication records.
     */
    private void removeAuthentications(List<String> journalIds) {
        String in = null;
        String[] args = null;
        // One placeholder per id, so three ids give " IN (?,?,?)". The same clause serves the
        // token delete and the usage update.
        if (journalIds != null) {
            in = " IN (" + TextUtils.join(",", Collections.nCopies(journalIds.size(), "?")) + ")";
            args = journalIds.toArray(new String[journalIds.size()]);
        }
        mContext.getContentResolver().delete(AuthenticationDAO.CONTENT_URI, in == null ? null : AuthenticationDAO.COL_JOURNAL_ID + in, args);
        // Matching usage records are closed, not deleted.
        closeUsageAuthentications(in == null ? null : ArticleUsageAuthenticationDAO.COL_REL_JOURNAL + in, args);
    }

    private void closeUsageAuthentications(String selection, String[] selectionArgs) {
        ContentValues values = new ContentValues();
        values.put(ArticleUsageAuthenticationDAO.COL_IS_OPEN, false);
        mContext.getContentResolver().update(ArticleUsageAuthenticationDAO.CONTENT_URI, values, selection, selectionArgs);
    }

    public int getAuthType() {
        ContentValues row = firstValidRow();
        // -1 when no journal has a valid token.
        return row != null ? intOf(row, AuthenticationDAO.COL_AUTHENTICATION_TYPE) : -1;
    }

    public String getUsername() {
        ContentValues row = firstValidRow();
        return row != null ? row.getAsString(AuthenticationDAO.COL_USERNAME) : "";
    }

    public String getNormalSubscriptionExpirationDate() {
        ContentValues row = firstValidRow();
        String date = row != null ? row.getAsString(AuthenticationDAO.COL_SUBSCRIPTION_EXPIRATION) : null;
        return date != null ? date : "";
    }

    public String getAuthToken(int journalId) {
        List<ContentValues> rows = readRows(journalId);
        // A valid journal token wins over the open-access token; with neither, the result is an
        // empty string.
        if (!rows.isEmpty() && isTokenValid(rows.get(0))) {
            return rows.get(0).getAsString(AuthenticationDAO.COL_TOKEN);
        }
        return isOAActive() ? msp.getOATokenVal() : "";
    }

    /**
     * The user names (e-mail for e-mail authentication) behind the valid tokens, comma separated.
     */
    public String getListOfAuthenticatedUsername() {
        Set<String> names = new LinkedHashSet<>();
        for (ContentValues row : readRows(null)) {
            int type = intOf(row, AuthenticationDAO.COL_AUTHENTICATION_TYPE);
            // Only individual and e-mail types yield a name; IP rows give null and are skipped.
            // The LinkedHashSet drops names repeated across journals and keeps journal-id order.
            String name = type == TYPE_INDIVIDUAL ? row.getAsString(AuthenticationDAO.COL_USERNAME)
                    : type == TYPE_EMAIL || type == TYPE_EMAIL_CONFIRMED ? row.getAsString(AuthenticationDAO.COL_EMAIL) : null;
            if (!TextUtils.isEmpty(name) && isTokenValid(row)) {
                names.add(name);
            }
        }
        return TextUtils.join(",", names);
    }

    public List<String> getJournalsInsideExpirationReminderPeriod() {
        List<String> names = new ArrayList<>();
        JournalController journalController = new JournalController(mContext);
        for (ContentValues row : readRows(null)) {
            String expiration = row.getAsString(AuthenticationDAO.COL_SUBSCRIPTION_EXPIRATION);
            if (isTokenValid(row) && !TextUtils.isEmpty(expiration)) {
                long left = AuthenticationUtils.millisecondsFromToday(expiration);
                // Example: 20 days left falls inside the 30-day window. An end already passed
                // (left <= 0) is excluded even while grace keeps the token valid.
                if (left > 0 && left <= AuthenticationUtils.millisecondsOfDays(EXPIRATION_REMINDER_DAYS)) {
                    names.add(journalController.getJournalNameById(intOf(row, AuthenticationDAO.COL_JOURNAL_ID)));
                }
            }
        }
        return names;
    }

    public void saveEmailAuthenticationParameters(String email) {
        msp.savePreference(AppPreferences.NORMAL_AUTHENTICATION_EMAIL, email);
    }

    /**
     * Registers the device; the answer may carry an open-access period, which replaces the stored
     * one.
     *
     * @return true when an open-access period was active before and is not any more
     */
    public boolean registerDevice() {
        boolean wasOA = msp.isOAAuthenticated();
        Pair<Integer, String> response = WebServiceConsumerBO.getInstance(mContext).consumeRegisterDevice();
        // Only an OK answer changes the open-access data. After a failed call the stored values
        // stay and are still checked for expiry below.
        if (response.first == RequestHttp.STATUS_OK) {
            msp.savePreference(AppPreferences.REGISTERED_DEVICE, true);
            SuccessToken token = read(SuccessToken.class, response.second);
            // A missing, empty or already expired open-access token clears the period.
            if (token != null && !TextUtils.isEmpty(token.getAuthToken()) && !authenticationEnded(token.getExpirationDatetime())) {
                msp.savePreference(AppPreferences.OA_AUTHENTICATED, true);
                msp.savePreference(AppPreferences.OA_EXPIRATION, token.getExpirationDatetime());
                msp.savePreference(AppPreferences.OA_TOKEN_VAL, token.getAuthToken());
                msp.savePreference(AppPreferences.OA_DESCRIPTION, token.getOpenAccessPeriodDescription() != null
                        ? token.getOpenAccessPeriodDescription() : "");
            } else {
                deauthenticateOAAuthentication();
            }
        }
        // Drops a stored period that has ended, even when the request failed.
        if (msp.isOAAuthenticated() && authenticationEnded(msp.getOAExpiration())) {
            deauthenticateOAAuthentication();
        }
        return wasOA && !msp.isOAAuthenticated();
    }

    /**
     * @return the Android entry of the published apps, or null
     */
    public AppDetails validateVersion() {
        try {
            JSONArray apps = new JSONArray(WebServiceConsumerBO.getInstance(mContext).consumeAppDetails());
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                // An entry without an os field counts as Android, and the first match wins. A
                // missing app_version makes getString throw, which ends the search with null.
                if ("android".equalsIgnoreCase(app.optString("os", "android"))) {
                    AppDetails details = new AppDetails();
                    details.setAppVersion(app.getString("app_version"));
                    details.setAppType(app.optString("app_type"));
                    details.setMessage(app.optString("message"));
                    details.setUpdateUrl(app.optString("update_url"));
                    return details;
                }
            }
        } catch (JSONException e) {
            MCALogger.logError(e.getMessage());
        }
        return null;
    }

    private static List<SuccessJournalToken> readTokens(Pair<Integer, String> response) {
        // A non-OK status or unparseable body gives an empty list, never null.
        SuccessJournalTokenList list = response.first == RequestHttp.STATUS_OK ? read(SuccessJournalTokenList.class, response.second) : null;
        return list != null && list.getTokenList() != null ? list.getTokenList() : Collections.<SuccessJournalToken>emptyList();
    }

    private static SuccessJournalToken tokenFor(List<SuccessJournalToken> tokens, JournalEntity journal) {
        for (SuccessJournalToken token : tokens) {
            // Tokens without a value are skipped. A token matches by local journal id or by jid,
            // so journal.getJid() must not be null.
            if (!TextUtils.isEmpty(token.getToken())
                    && (token.getJournalId() == journal.getJournalId() || journal.getJid().equals(token.getJid()))) {
                return token;
            }
        }
        return null;
    }

    private void storeToken(SuccessJournalToken token, JournalEntity journal, int type, String user, String password, String email, String ip) {
        ContentResolver cr = mContext.getContentResolver();
        // Stored with step 0, unlike the EMAIL_STEP_SENT kept on pending e-mail requests.
        cr.insert(AuthenticationDAO.CONTENT_URI, AuthenticationDAO.contentValuesToInsert(token, journal.getJournalId(), type, user, password, email, 0));
        // Earlier usage records of this journal are closed before the new one is inserted.
        closeUsageAuthentications(ArticleUsageAuthenticationDAO.COL_REL_JOURNAL + " = ?", new String[]{String.valueOf(journal.getJournalId())});
        ArticleUsageAuthenticationEntity usage = new ArticleUsageAuthenticationEntity(token);
        usage.setJid(journal.getJid());
        usage.setRelJournal(journal.getJournalId());
        if (type == TYPE_IP) {
            usage.setIp(ip);
        } else {
            // IP sign-ins record the address. Individual sign-ins record the user name, and the
            // others the e-mail.
            usage.setUsername(type == TYPE_INDIVIDUAL ? user : email);
        }
        cr.insert(ArticleUsageAuthenticationDAO.CONTENT_URI, ArticleUsageAuthenticationDAO.contentValuesToInsert(usage));
    }

    private Pair<Integer, String> consumeSupplement(int type, List<String> jids, String user, String password) {
        // TYPE_INDIVIDUAL uses the individual service, and every other type, IP included, uses the
        // institutional one.
        return AuthenticationWebServiceFactory.createAuthenticationWebService(type == TYPE_INDIVIDUAL
                        ? AuthenticationWebServiceFactory.INDIVIDUAL_AUTHENTICATION : AuthenticationWebServiceFactory.INSTITUTIONAL_AUTHENTICATION,
                jids, user, password, null, mContext).consumeWebService();
    }

    /**
     * Signs in every subscribed journal that has no valid token and no free access. E-mail (type 3)
     * only sends the request; its tokens come with the final step in the re-authentication.
     */
    public AuthenticationResultObject authenticateAllUnauthenticatedJournals(int type, String ip, String user, String password, String email) {
        // An individual sign-in needs both user and password before any network call.
        if (type == TYPE_INDIVIDUAL && (TextUtils.isEmpty(user) || TextUtils.isEmpty(password))) {
            return new AuthenticationResultObject(RESULT_MISSING_CREDENTIALS, 0, 0, null);
        }
        List<JournalEntity> journals = new ArrayList<>();
        List<String> jids = new ArrayList<>();
        for (JournalEntity journal : new JournalController(mContext).getSelectedJournals()) {
            // Free journals and those already holding a valid token are skipped. The rest are sent
            // to the server together as one jid list.
            if (!journal.isFreeAccess() && !isNormalAuthenticated(journal.getJournalId())) {
                journals.add(journal);
                jids.add(journal.getJid());
            }
        }
        if (journals.isEmpty()) {
            // Nothing to sign in, so the counts are 0 of 0.
            return new AuthenticationResultObject(RESULT_ALL_AUTHENTICATED, 0, 0, null);
        }
        Pair<Integer, String> response;
        int successCount = 0;
        if (type == TYPE_EMAIL) {
            response = WebServiceConsumerBO.getInstance(mContext).consumeAuthenticateEmail(msp.getDeviceUUID(), email, TextUtils.join(",", jids));
            SuccessToken request = response.first == RequestHttp.STATUS_OK ? read(SuccessToken.class, response.second) : null;
            // A returned request UUID means the mail was sent. Every selected journal then counts
            // as a success and gets a type-3 row with step 1, although no confirmed token exists
            // yet.
            if (request != null && !TextUtils.isEmpty(request.getUuid())) {
                for (JournalEntity journal : journals) {
                    mContext.getContentResolver().insert(AuthenticationDAO.CONTENT_URI,
                            AuthenticationDAO.contentValuesToInsert(request, journal.getJournalId(), TYPE_EMAIL, null, null, email, EMAIL_STEP_SENT));
                }
                successCount = journals.size();
            }
        } else {
            response = consumeSupplement(type, jids, user, password);
            List<SuccessJournalToken> tokens = readTokens(response);
            for (JournalEntity journal : journals) {
                SuccessJournalToken token = tokenFor(tokens, journal);
                // A returned token must still pass isTokenValid; for example, a subscription past
                // its grace period is dropped.
                if (token != null && isTokenValid(token)) {
                    storeToken(token, journal, type, user, password, email, ip);
                    successCount++;
                }
            }
        }
        // Any success wins. Otherwise a failed transport (STATUS_FAILED) is an error and any other
        // answer a refusal. Example: 2 of 5 journals signed in gives RESULT_SUCCESS with counts 2
        // and 5.
        int result = successCount > 0 ? RESULT_SUCCESS : response.first == RequestHttp.STATUS_FAILED ? RESULT_ERROR : RESULT_FAILURE;
        // The extra info is EMAIL_STEP_SENT for every e-mail run, even one whose request failed.
        return new AuthenticationResultObject(result, successCount, journals.size(), type == TYPE_EMAIL ? EMAIL_STEP_SENT : null);
    }

    /**
     * Signs the journal in again with its stored credentials. A subscription inside its grace
     * period is added to successByGraceDaysLeft, an ended one to subscriptionExpired and a refusal
     * to failure; both of the latter remove the stored token. An unreachable server or an e-mail
     * request not yet confirmed changes nothing.
     *
     * @return true when the journal has a valid token again
     */
    public boolean validateAuthenticationResult(JournalController journalController, int journalId,
                                                HashMap<Integer, List<String>> successByGraceDaysLeft,
                                                List<String> subscriptionExpired, List<String> failure) {
        List<ContentValues> rows = readRows(journalId);
        JournalEntity journal = journalController.getJournalById(String.valueOf(journalId));
        // With no stored row or an unknown journal there is nothing to renew.
        if (rows.isEmpty() || journal == null) {
            return false;
        }
        ContentValues row = rows.get(0);
        int type = intOf(row, AuthenticationDAO.COL_AUTHENTICATION_TYPE);
        String user = row.getAsString(AuthenticationDAO.COL_USERNAME);
        String password = row.getAsString(AuthenticationDAO.COL_PASSWORD);
        String email = row.getAsString(AuthenticationDAO.COL_EMAIL);
        String uuid = row.getAsString(AuthenticationDAO.COL_UUID);
        // Both e-mail types finish through the final e-mail call with the stored request UUID. The
        // other types re-send the stored credentials for this one journal.
        boolean isEmail = type == TYPE_EMAIL || type == TYPE_EMAIL_CONFIRMED;
        Pair<Integer, String> response = isEmail
                ? WebServiceConsumerBO.getInstance(mContext).consumeAuthenticateEmailFinal(msp.getDeviceUUID(), uuid)
                : consumeSupplement(type, Collections.singletonList(journal.getJid()), user, password);
        // A transport failure leaves the stored row untouched, so a later run can retry.
        if (response.first == RequestHttp.STATUS_FAILED) {
            return false;
        }
        SuccessJournalToken token = tokenFor(readTokens(response), journal);
        if (token != null && isTokenValid(token)) {
            // Carries the stored request UUID over when the answer lacks one.
            if (token.getUuid() == null) {
                token.setUuid(uuid);
            }
            // An e-mail sign-in is stored as confirmed (type 4). IP sign-ins take the current
            // external address from the application state.
            storeToken(token, journal, isEmail ? TYPE_EMAIL_CONFIRMED : type, user, password, email,
                    ((AppState) mContext.getApplicationContext()).getExternalIP());
            String expiration = token.getSubscriptionExpiration();
            // An empty subscription date counts as 1 ms left, so it is never in grace.
            long left = TextUtils.isEmpty(expiration) ? 1 : AuthenticationUtils.millisecondsFromToday(expiration);
            if (left <= 0) {
                // Days of grace left: a grace of 10 days with the subscription ended 3 days ago
                // gives 10 - 3 = 7, so the journal name is listed under key 7.
                int daysLeft = token.getGracePeriod() - AuthenticationUtils.daysOfMilliseconds(-left);
                if (!successByGraceDaysLeft.containsKey(daysLeft)) {
                    successByGraceDaysLeft.put(daysLeft, new ArrayList<String>());
                }
                successByGraceDaysLeft.get(daysLeft).add(journal.getName());
            }
            return true;
        }
        // A pending e-mail request (type 3) with no token yet is still awaiting confirmation, so
        // its row is kept.
        if (type == TYPE_EMAIL && token == null) {
            return false;
        }
        // Any other outcome drops the stored token. An invalid returned token goes to
        // subscriptionExpired, and no token at all to failure.
        removeAuthentications(Collections.singletonList(String.valueOf(journalId)));
        (token != null ? subscriptionExpired : failure).add(journal.getName());
        return false;
    }
}
