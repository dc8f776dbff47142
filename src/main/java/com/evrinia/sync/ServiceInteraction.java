/*
 * Turns sync requests into local broadcasts and keeps shared per-mode sync state. Each request is
 * an intent with the "CreateTask" action string, a task id under ID_TASK and extras such as mode,
 * immediate and priority. fullSyncArticles queues the metadata tasks and then calls getArticles,
 * which resets that mode's counters, sends one count request covering all journals and one fill
 * request per journal, and queues the post-sync tasks itself only when the journal list is empty.
 * The stop methods broadcast a stop intent, then reset the counters and flags of the modes
 * involved and send a progress-bar update so the bar reads from the cleared values.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.app_configurator.AdsManager;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.controllers.JournalController;
import com.evrinia.entities.JournalEntity;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class ServiceInteraction {
    /**
     * Extra key under which every queued task intent carries its task id; both createIntentForTask
     * and getArticles write it.
     */
    public static final String ID_TASK = "idTask";
    /**
     * Slot indices into the String array built by createParametersArray. PARAMETERS_LENGTH (20)
     * has to stay one past the highest index, USER_ID (19), or writing that slot would fail.
     */
    public static final int CUSTOMER = 0;
    public static final int JOURNAL_JID = 1;
    public static final int ISSUE = 2;
    public static final int DEVICE_UUID = 3;
    public static final int AUTH_UUID = 4;
    public static final int DATESTART = 5;
    public static final int DATEEND = 6;
    public static final int SEARCH = 7;
    public static final int DEVICE_TYPE = 8;
    public static final int ORDER = 9;
    public static final int ISSUEMODE = 10;
    public static final int LIMIT = 11;
    public static final int OFFSET = 12;
    public static final int AUTHOR = 13;
    public static final int CLIENT_IDS = 14;
    public static final int TITLE = 15;
    public static final int INCLUDE_DELETED_ARTICLES = 16;
    public static final int ORDER_FIELDS = 17;
    public static final int JOURNAL_ID = 18;
    public static final int USER_ID = 19;
    public static final int PARAMETERS_LENGTH = 20;
    /**
     * Default value placed at ISSUEMODE in every parameter array.
     */
    private static final String LABEL_TRUE = "TRUE";
    /**
     * Shared instance, set on the first getInstance call and kept from then on.
     */
    private static ServiceInteraction instance;
    /**
     * Each per-mode array has five slots indexed by mode. Slot 0 is the one cleared by stopTasks
     * and read by isPerformingASyncOrDeleting; slots 1 and 2 are cleared by the immediate stop
     * paths. The arrays are static, so every caller sees the same values. The setters ignore modes
     * outside 0..4, but the getters and resetArticleCountDownload index directly, so callers must
     * pass 0..4.
     */
    private static boolean[] isPerformingMetadataTasks = new boolean[5];
    private static boolean[] isSyncingContent = new boolean[5];
    private static int[] articleCountToDownload = new int[5];
    private static int[] articleCountDownloaded = new int[5];
    private static boolean[] isDownloadingArticles = new boolean[5];
    /**
     * Only read and written through getIsPendingSync and setIsPendingSync in this class.
     */
    private static boolean isPendingSync = false;
    private final Context mContext;
    /**
     * Read once at construction and copied into the DEVICE_TYPE slot of every parameter array.
     */
    private final String deviceType;

    /**
     * Private constructor; instances come only from getInstance.
     */
    private ServiceInteraction(Context context) {
        mContext = context;

        AppPreferences msp = new AppPreferences(mContext);
        deviceType = msp.getDeviceType();
    }

    /** Retrieves the reference of the ServiceInteraction object stored. If none, creates a new one.
     *
     * When creating new ServiceInteraction object, ApplicationContext is used to get application context
     * to avoid activity leaks.
     *
     * @param context Context to get ApplicationContext and initialize the objects
     * @return ServiceInteraction Reference to this object
     */
    public static ServiceInteraction getInstance(Context context) {
        // Only the first caller's context matters; its application context is kept and later
        // arguments are ignored, so holding an activity here cannot happen.
        if (instance == null) {
            instance = new ServiceInteraction(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Starts or stops the sync service through an explicit intent to its class.
     */
    public void startService() {
        mContext.startService(new Intent(mContext, SyncService.class));
    }

    public void stopService() {
        mContext.stopService(new Intent(mContext, SyncService.class));
    }

    /**
     * Stop all tasks; requireSync asks for a full sync once they are stopped.
     */
    public void stopTasks(boolean requireSync) {
        // The stop broadcast goes first so listeners halt work, and startFullSync tells them
        // whether to begin a full sync afterwards. Only mode 0 state is then cleared; the
        // immediate modes are left running.
        Intent intent = new Intent(Utils.getIntentString(mContext, "StopTasks"));
        intent.putExtra("startFullSync", requireSync);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        resetArticleCountDownload(0);

        // Progress update with no extras; sent after the reset so the bar reads zero counts for
        // mode 0.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Utils.getIntentString(mContext, "ProgressBarUpdate")));

        // Relies on the application object being an AppState; the loading indicator is hidden only
        // while the normal articles screen is active.
        AppState appState = (AppState) mContext.getApplicationContext();
        if (appState.isArticlesNormalActivity()) {
            UIUtils.showLoadingIndicator(mContext, false);
        }

        // Clearing both mode-0 flags makes isPerformingASyncOrDeleting report false unless
        // DeleteTask is still running.
        setIsSyncingContent(0, false);
        setIsPerformingMetadataTasks(0, false);
    }

    /**
     * Stop immediate tasks (modes 2 and 1)
     */
    public void stopImmediateTasks() {
        // Mirrors stopTasks for modes 2 and 1, with no full-sync request, and hides the indicator
        // only when the search screen is active.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Utils.getIntentString(mContext, "stopImmediateTasks")));

        resetArticleCountDownload(2);
        resetArticleCountDownload(1);

        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Utils.getIntentString(mContext, "ProgressBarUpdate")));

        AppState appState = (AppState) mContext.getApplicationContext();
        if (appState.isSearchActivity()) {
            UIUtils.showLoadingIndicator(mContext, false);
        }

        setIsSyncingContent(2, false);
        setIsSyncingContent(1, false);
        setIsPerformingMetadataTasks(2, false);
        setIsPerformingMetadataTasks(1, false);
    }

    /** Stops background content tasks.
     *  Should be called with true when stopping immediate tasks.
     *
     * @param isImmediate Whether or not to stop only immediate tasks. Should be called
     *                    with true when stopping immediate tasks.
     */
    public void stopContentTasks(boolean isImmediate) {
        // One action covers both cases; the immediate extra tells receivers which group to stop,
        // and the matching modes are cleared below (2 and 1 when true, 0 when false).
        Intent intent = new Intent(Utils.getIntentString(mContext, "stopContentTasks"));
        intent.putExtra("immediate", isImmediate);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

        if (isImmediate) {
            resetArticleCountDownload(2);
            resetArticleCountDownload(1);

            setIsSyncingContent(2, false);
            setIsSyncingContent(1, false);
            setIsPerformingMetadataTasks(2, false);
            setIsPerformingMetadataTasks(1, false);
        } else {
            resetArticleCountDownload(0);

            setIsSyncingContent(0, false);
            setIsPerformingMetadataTasks(0, false);
        }

        // Set the progress bar to 0.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Utils.getIntentString(mContext, "ProgressBarUpdate")));
    }

    public boolean createFillEventsTask() {
        // The running flag is set before the broadcast, so a second call made before the task
        // finishes takes the else branch. Returns true only when this call queued the task.
        boolean isRunning = FillEventTask.isRunning();
        boolean result = false;
        if (!isRunning) {
            FillEventTask.setIsRunning(true);
            MCALogger.logWithTag("EVENT", "FillEventTask is running");
            // Queued with the priority extra.
            Intent intent = createIntentForTask(SyncService.ID_FILL_EVENTS_TASK);
            intent.putExtra("priority", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            result = true;
        } else {
            MCALogger.logWithTag("EVENT", "There is already a FillEventsTask being executed");
        }

        return result;
    }

    /**
     * Queues the article image task for the given mode; createPostSyncTasks calls this after every
     * sync.
     */
    public void createSaveArtImagesTask(int mode, boolean isImmediate) {
        Intent intent = createIntentForTask(SyncService.ID_IMAGES_TASK);
        intent.putExtra("immediate", isImmediate);
        intent.putExtra("mode", mode);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * signalUponCompletion is passed through unchanged; createPostSyncTasks sets it only for
     * get-more requests in mode 1.
     */
    public void createIndexingTask(boolean isImmediate, int mode, boolean signalUponCompletion) {
        Intent intent = createIntentForTask(SyncService.ID_INDEX_TASK);
        intent.putExtra("immediate", isImmediate);
        intent.putExtra("mode", mode);
        intent.putExtra("signalUponCompletion", signalUponCompletion);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Issue image requests are always sent as immediate and name one journal and one issue.
     */
    public void createSaveIssueImagesTask(int journalID, int issueID) {
        Intent intent = createIntentForTask(SyncService.ID_ISIMAGES_TASK);
        intent.putExtra("immediate", true);
        intent.putExtra("journalID", journalID);
        intent.putExtra("issueID", issueID);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     *  This task sends the given bookmarks to the remote service
     */
    public void bookmarkSyncTask(boolean isImmediate, String bookmarkJson) {
        // The bookmark JSON is passed as an extra without changes.
        Intent intent = createIntentForTask(SyncService.ID_BOOKMARK_SYNC_TASK);
        intent.putExtra("immediate", isImmediate);
        intent.putExtra("bookmarkJson", bookmarkJson);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void createFeedsTask() {
        // Same guard as createFillEventsTask: the flag is set before queueing and a duplicate
        // request is only logged, but nothing is returned.
        boolean isRunning = FillNewsTask.isRunning();
        if (!isRunning) {
            FillNewsTask.setIsRunning(true);
            MCALogger.logWithTag("FEED", "FillNewsTask is running");
            Intent intent = createIntentForTask(SyncService.ID_FEEDS_TASK);
            intent.putExtra("priority", true);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            MCALogger.logWithTag("FEED", "There is already a FillNewsTask being executed");
        }
    }

    /**
     * Initial data requests are always immediate.
     */
    public void createInitialDataTask() {
        Intent intent = createIntentForTask(SyncService.ID_FILL_INITIAL_DATA_TASK);
        intent.putExtra("immediate", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void createJournalIssuesTask(boolean isAnnualMeeting) {
        // Only annual-meeting requests get the priority extra; the journal issue sync in
        // fullSyncArticles passes false.
        Intent intent = createIntentForTask(SyncService.ID_FILL_JISSUE_DATA_TASK);
        intent.putExtra("isAnnualMeeting", isAnnualMeeting);
        if (isAnnualMeeting)
            intent.putExtra("priority", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    public void createDeleteTask(boolean type) {
        // deleteType is a boolean; createPostSyncTasks queues one task for each value.
        Intent intent = createIntentForTask(SyncService.ID_DELETE_TASK);
        intent.putExtra("deleteType", type);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Create a new intent that contains the flag of @idTask.
     * @param idTask ID of the task to be executed.
     * @return A generic intent.
     */
    private Intent createIntentForTask (int idTask) {
        // All queued tasks share the "CreateTask" action, and receivers tell them apart by the
        // ID_TASK extra.
        Intent intent = new Intent(Utils.getIntentString(mContext, "CreateTask"));
        intent.putExtra(ID_TASK, idTask);
        return intent;
    }

    /**
     * fullSyncArticles will do a full sync of articles unless an upgrade is required.
     *
     * @param checkAppConfiguration If set, an AppConfiguratorTask is started first when neither
     *                              RegisterDeviceTask nor AppConfiguratorTask is running.
     * @return true if the sync was started
     */
    public boolean fullSyncArticles (int mode, boolean checkAppConfiguration) {
        // Returns true once no upgrade is required, even if queueing the articles later hits a
        // disk error.
        AppPreferences appPreferences = new AppPreferences(mContext);
        boolean performInitialSync = false;

        // AppConfiguratorTask runs asynchronously through execute, so the sync below is queued
        // without waiting for it. It is skipped while registration or configuration is already
        // running.
        if (checkAppConfiguration && !RegisterDeviceTask.isRunning() && !AppConfiguratorTask.isRunning()) {
            AppConfiguratorTask task = new AppConfiguratorTask(mContext, false);
            task.execute();
        }

        // When an upgrade is required nothing is queued and the method returns false.
        if (!appPreferences.isRequiredUpgrade()) {
            performInitialSync = true;
            // A stored last-sync date above zero shows a previous sync, so the older-clicks
            // counters of both the article and search views are reset to 0.
            if (appPreferences.getLastSyncDate() > 0) {
                ((AppState) mContext.getApplicationContext()).setArticleViewOlderClicks(0);
                ((AppState) mContext.getApplicationContext()).setSearchViewOlderClicks(0);
            }

            // Sync Journal Issues
            createJournalIssuesTask(false);

            //This task will let to check last versions of the JS/CSS files
            createJSCSSTask();

            // This will download the offline ad image
            AppConfiguration.adsManager.getOfflineAdImage(mContext);

            // This task will download the offline poster image
            createOfflinePosterImageTask(mContext);

            // This task will let to check last journal changes
            createUpdateJournalsTask();

            //------------Initial sync-------------------

            String startDate = String.valueOf(getLimitContentRetention());
            // Window in epoch seconds. With a retention of 7 days, startDate is 7 calendar days
            // before endDate, about 604800 seconds earlier (daylight-saving shifts aside).
            String endDate = String.valueOf(getToday());

            // A disk I/O error raised while queueing is handled by Utils.cancelTasksOnMemoryFull,
            // and the method still returns true.
            try {
                // An empty journal argument means every selected journal; all filters, limits and
                // ordering are left empty.
                getArticles(mode, false, false, false, "", startDate, endDate, "", "", "", "", "", "", "", "");
            } catch (SQLiteDiskIOException e) {
                Utils.cancelTasksOnMemoryFull(mContext);
            }
        }

        return performInitialSync;
    }

    /**
     * [SYNC] Create a DeleteTask for both types, save article images,
     *  and create index all task after a sync.
     *
     * @param isTemporal        When false, delete tasks are queued
     * @param isImmediate       Whether the tasks are immediate
     * @param mode              The current search mode
     * @param isGetMore         Whether more articles were requested
     */
    public void createPostSyncTasks(boolean isTemporal, boolean isImmediate, int mode, boolean isGetMore) {
        // Create deletions task
        if (!isTemporal) {
            // Temporal syncs skip deletion. Indexing signals completion only when isGetMore is set
            // and mode is 1; for example mode 1 with get-more gives true, and mode 0 with get-more
            // gives false.
            createDeleteTask(true);
            createDeleteTask(false);
        }

        // Create save article images task
        createSaveArtImagesTask(mode, isImmediate);

        // Create indexing all task
        createIndexingTask(isImmediate, mode, (isGetMore && mode == 1));
    }

    /**
     * Queues the article download tasks for the selected journals, or only for the given journal.
     *
     * @param journal JID of a single journal, or "" to use the selected journals
     * @param isGetMore Set to true if more articles were requested
     */
    public void getArticles(int mode, boolean isTemporal, boolean isGetMore, boolean isImmediate, String journal, String startDate, String endDate, String search, String author, String title, String issue, String limit, String offset, String order_form, String order_fields) {
        // Controllers are created per call with the instance context.
        JournalController journalController = new JournalController(mContext);
        AuthenticationController authController = new AuthenticationController(mContext);
        BookmarkController bController = new BookmarkController(mContext);
        JournalEntity[] jArray;

        // An empty string selects all selected journals; any other value is looked up by JID and
        // wrapped in a one-element array.
        if ("".equals(journal)) {
            jArray = journalController.getSelectedJournals();
        } else {
            JournalEntity tempJournal = journalController.getJournalByJId(journal);
            jArray = new JournalEntity[1];
            jArray[0] = tempJournal;
        }

        // Counters for this mode start from zero before any request is queued, so progress
        // reflects only this run.
        resetArticleCountDownload(mode);

        if (jArray != null && jArray.length > 0) {
            // The metadata flag is set only when there is at least one journal to fetch.
            setIsPerformingMetadataTasks(mode, true);
        }

        // One request covering all journals, used for the progress indicator
        if (jArray != null && jArray.length > 0
                && mContext.getResources().getBoolean(R.bool.SyncIndicatorShowProgressIndicator)) {
            // Count request used by the progress indicator, sent only when the sync indicator
            // resource enables it. Its JOURNAL_JID slot starts as "", which lets the join below
            // append without null checks.
            String[] parameters = createParametersArray();
            parameters[DATESTART] = startDate;
            parameters[DATEEND] = endDate;
            parameters[SEARCH] = search;
            parameters[AUTHOR] = author;
            parameters[TITLE] = title;
            parameters[ISSUE] = issue;
            parameters[OFFSET] = offset;
            parameters[LIMIT] = limit;
            parameters[ORDER] = order_form;
            parameters[ORDER_FIELDS] = order_fields;

            // Comma separated list of the journal JIDs
            for (int i = 0; i < jArray.length; i++) {
                // Builds the comma-separated JID list. For JIDs "a1", "b2", "a1" the result is
                // "a1,b2" and the repeat is only logged.
                if (!parameters[JOURNAL_JID].contains(jArray[i].getJid())) {
                    if (!parameters[JOURNAL_JID].isEmpty()) {
                        parameters[JOURNAL_JID] = parameters[JOURNAL_JID] + ",";
                    }
                    parameters[JOURNAL_JID] = parameters[JOURNAL_JID] + jArray[i].getJid();
                } else {
                    MCALogger.logHelp("Duplicated JID was omitted");
                }
            }

            // The username list is attached only for individual or email authentication and never
            // on get-more requests.
            if (bController.isAuthenticatedUsingIndividualOrEmail() && !isGetMore) {
                parameters[USER_ID] = authController.getListOfAuthenticatedUsername();
            }

            Intent intent = new Intent(Utils.getIntentString(mContext, "CreateTask"));
            intent.putExtra("urlParameters", parameters);
            intent.putExtra("mode", mode);
            intent.putExtra("immediate", isImmediate);
            // Same task id mechanism as createIntentForTask, with the parameter array and mode
            // attached.
            intent.putExtra(ServiceInteraction.ID_TASK, SyncService.ID_COUNT_ARTICLES_TASK);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }

        // Automatic re-athentication
        authController.checkForAutomaticReathenticationAndQueueTask(isImmediate);

        // One fill request per journal, in array order; a null array queues nothing.
        if (jArray != null) {
            for (int i = 0; i < jArray.length; i++) {

                // Only the final index is marked last. With three journals, indexes 0 and 1 send
                // false and index 2 sends true.
                boolean isLast = i == jArray.length - 1;
                // A fresh array per journal, so no two intents share the same parameter array.
                String[] parameters = createParametersArray();
                parameters[DATESTART] = startDate;
                parameters[DATEEND] = endDate;
                parameters[SEARCH] = search;
                parameters[AUTHOR] = author;
                parameters[TITLE] = title;
                parameters[ISSUE] = issue;
                parameters[OFFSET] = offset;
                parameters[LIMIT] = limit;
                parameters[ORDER] = order_form;
                parameters[ORDER_FIELDS] = order_fields;

                if (bController.isAuthenticatedUsingIndividualOrEmail() && !isGetMore) {
                    parameters[USER_ID] = authController.getListOfAuthenticatedUsername();
                }
                // Each request carries exactly one JID and its numeric journal id, unlike the
                // joined list in the count request.
                parameters[JOURNAL_JID] = jArray[i].getJid();
                parameters[JOURNAL_ID] = String.valueOf(jArray[i].getJournalId());

                Intent intent = new Intent(Utils.getIntentString(mContext, "CreateTask"));
                intent.putExtra("urlParameters", parameters);
                intent.putExtra("isTemporal", isTemporal);
                intent.putExtra("mode", mode);
                intent.putExtra("immediate", isImmediate);
                intent.putExtra("isGetMore", isGetMore);
                //Listener identify when the task is really the last one
                intent.putExtra("isLast", isLast);
                intent.putExtra(ServiceInteraction.ID_TASK, SyncService.ID_FILL_ARTICLES_SYNC_TASK);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }

        // With no journals, no fill request is queued, so the post-sync tasks are queued here
        // right away. A null array skips them as well.
        if (jArray != null && jArray.length <= 0) {
            createPostSyncTasks(isTemporal, isImmediate, mode, isGetMore);
        }
    }

    public long getToday() {

        // Current time in whole epoch seconds; integer division drops the milliseconds.
        Calendar cal = new GregorianCalendar();

        return (cal.getTimeInMillis()/1000);
    }

    /**
     * Get the start of the content retention period.
     *
     * @return UNIX timestamp in seconds, the content retention period in days before now.
     */
    public long getLimitContentRetention() {

        // Moves the calendar back by the retention period in days; a period of 0 gives the current
        // time.
        Calendar cal = new GregorianCalendar();
        AppPreferences msp = new AppPreferences(mContext);
        cal.add(Calendar.DAY_OF_MONTH, - msp.getContRetentionPeriod());

        return (cal.getTimeInMillis()/1000);
    }

    /**
     * Creates a String[] with the valid initial 20-positions array
     * @return String[] initial parameters
     */
    public String[] createParametersArray() {
        // Fixed defaults are the client id, device UUID, device type, " DESC " at ORDER and
        // OFFSET, and TRUE at ISSUEMODE. Every other slot is "" rather than null, which callers
        // depend on when they concatenate or call contains.
        String[] parameters = new String[PARAMETERS_LENGTH];

        AppPreferences msp = new AppPreferences(mContext);

        //Parse parameters
        parameters[0] = msp.getClientID();
        parameters[1] = "";
        parameters[2] = "";
        parameters[3] = msp.getDeviceUUID();
        parameters[4] = "";
        parameters[5] = "";
        parameters[6] = "";
        parameters[7] = "";
        parameters[8] = deviceType;
        parameters[9] = " DESC ";
        parameters[10] = LABEL_TRUE;
        parameters[11] = "";
        parameters[12] = " DESC ";
        parameters[13] = "";
        parameters[14] = "";
        parameters[15] = "";
        parameters[16] = "";
        parameters[17] = "";
        parameters[18] = "";
        parameters[19] = "";

        return parameters;
    }


    /**
     *  Queues the task that checks for the last version of the JS and CSS files
     */
    public void createJSCSSTask() {
        // Queues the JS/CSS version check without priority.
        Intent intent = createIntentForTask(SyncService.ID_JS_CSS_TASK);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     *  This is a method to download the offline ad image to the cache folder
     */
    public void createCacheOfflineAdImageTask() {
        // Queues the offline ad image download with the priority extra.
        Intent intent = createIntentForTask(SyncService.ID_CACHE_OFFLINE_AD_IMAGE);
        intent.putExtra("priority", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     *  Queues the task that checks for journal updates
     */
    public void createUpdateJournalsTask() {
        // Queues the journal update check with the priority extra; fullSyncArticles calls it on
        // every sync that is not blocked by an upgrade.
        Intent intent = createIntentForTask(SyncService.ID_UPDATE_JOURNALS_TASK);
        intent.putExtra("priority", true);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * This is a method to download the offline poster image.
     * The broadcast is sent through the given context.
     */
    public void createOfflinePosterImageTask(Context context) {
        // Sends through the caller's context rather than the stored one.
        Intent intent = createIntentForTask(SyncService.ID_OFFLINE_POSTER_TASK);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static int getArticleCountToDownload(int searchType) {
        // No range check; a mode outside 0..4 throws.
        return articleCountToDownload[searchType];
    }

    public static void setArticleCountToDownload(int searchType, int articleCountToDownload) {
        // Out-of-range modes are silently ignored; the same check guards every setter and adder
        // below.
        if (searchType >= 0 && searchType < 5) {
            ServiceInteraction.articleCountToDownload[searchType] = articleCountToDownload;
        }
    }

    public static void addArticleCountToDownload(int searchType, int articleCountToDownload) {
        if (searchType >= 0 && searchType < 5) {
            // Adds to the running total, so a caller can build up the count in several steps.
            ServiceInteraction.articleCountToDownload[searchType] += articleCountToDownload;
        }
    }


    public static int getArticleCountDownloaded(int searchType) {
        // Reads the downloaded count with no range check.
        return articleCountDownloaded[searchType];
    }

    public static void setArticleCountDownloaded(int searchType, int articleCountDownloaded) {
        if (searchType >= 0 && searchType < 5) {
            ServiceInteraction.articleCountDownloaded[searchType] = articleCountDownloaded;
        }
    }

    public static void addArticleCountDownloaded(int searchType, int articleCountDownloaded) {
        if (searchType >= 0 && searchType < 5) {
            // Adds to the downloaded total instead of replacing it.
            ServiceInteraction.articleCountDownloaded[searchType] += articleCountDownloaded;
        }
    }

    public static void resetArticleCountDownload(int searchType) {
        // Clears both counters and the downloading flag for one mode without a range check;
        // getArticles and the stop methods call it before resetting the other flags.
        articleCountDownloaded[searchType] = 0;
        articleCountToDownload[searchType] = 0;
        isDownloadingArticles[searchType] = false;
    }

    public static boolean getIsDownloadingArticles(int searchType) {
        // Reads the downloading flag with no range check.
        return isDownloadingArticles[searchType];
    }

    public static void setIsDownloadingArticles(int searchType, boolean isDownloadingArticles) {
        if (searchType >= 0 && searchType < 5) {
            ServiceInteraction.isDownloadingArticles[searchType] = isDownloadingArticles;
        }
    }

    public static boolean getIsSyncingContent(int searchType) {
        // Reads the syncing flag with no range check.
        return isSyncingContent[searchType];
    }

    public static void setIsSyncingContent(int searchType, boolean isSyncing) {
        if (searchType >= 0 && searchType < 5) {
            ServiceInteraction.isSyncingContent[searchType] = isSyncing;
        }
    }

    public static boolean getIsPerformingMetadataTasks(int searchType) {
        // Reads the metadata flag with no range check.
        return isPerformingMetadataTasks[searchType];
    }

    public static void setIsPerformingMetadataTasks(int searchType, boolean isPerformingMetadataTasks) {
        if (searchType >= 0 && searchType < 5) {
            ServiceInteraction.isPerformingMetadataTasks[searchType] = isPerformingMetadataTasks;
        }
    }

    public static boolean getIsPendingSync() {
        return isPendingSync;
    }

    public static void setIsPendingSync(boolean isPendingSync) {
        ServiceInteraction.isPendingSync = isPendingSync;
    }

    public static boolean isPerformingASyncOrDeleting() {
        // True while DeleteTask runs or either mode-0 flag is set.
        return DeleteTask.isRunning() || getIsSyncingContent(0) ||
                getIsPerformingMetadataTasks(0);
    }

    public static boolean isPerformingASearchOrDeleting() {
        // Same test as above, but for mode 1.
        return DeleteTask.isRunning() || getIsSyncingContent(1) ||
                getIsPerformingMetadataTasks(1);
    }
}
