/*
 * Wraps the journal table behind the content resolver. Static helpers change the current journal
 * and the subscribed flags, and instance queries map rows into JournalEntity objects through one
 * shared projection and ordering. saveJournalList fetches the journal XML from
 * WebServiceConsumerBO, parses it with Simple XML, upserts each journal and caches its article
 * types and TOC rows, and insertIssuesData upserts issues in the same way. Each subscription
 * change ends in postSelectedJournals, which re-reads the selection on a new thread and posts its
 * JIDs. The static enableSpinnerSelectedActions flag links the touch listener to the item-selected
 * listener, and the loader callbacks route cursors to a RecyclerViewCursorAdapter by loader id.
 */
package com.evrinia.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evrinia.R;
import com.evrinia.adapters.recyclerAdapters.ManageSubscriptionsRecyclerAdapter;
import com.evrinia.adapters.recyclerAdapters.RecyclerViewCursorAdapter;
import com.evrinia.app_configurator.JSONAppConfiguratorParser;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.IssueDAO;
import com.evrinia.daos.JournalDAO;
import com.evrinia.daos.TocDAO;
import com.evrinia.entities.IssueEntity;
import com.evrinia.entities.JournalEntity;
import com.evrinia.entities.ListEntity;
import com.evrinia.entities.TocEntity;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;

/**
 * Journals: caching from the web service, selection, subscription and per-journal lookups.
 */
public class JournalController {

    /**
     * onCreateLoader switches on these loader ids. onLoadFinished treats LOADER_ISSUES on its own
     * and handles any other id by swapping the adapter's main cursor.
     */
    private static final int LOADER_JOURNALS = 976;
    private static final int LOADER_ISSUES = 977;
    private static final int LOADER_AUTHENTICATION = 978;
    /**
     * Subscribed journals that are not annual meetings. It is shared by getSelectedJournals
     * outside hybrid mode, the subscribed fetches and the spinner loader.
     */
    private static final String SUBSCRIBED_SELECTION = "subscribed = 1 AND " + JournalDAO.JOURNALS_NOT_ANNUAL_MEETING_SELECTION;
    /**
     * Every journal query in this class sorts by stored position, which saveJournalList sets to
     * each journal's index in the served list.
     */
    private static final String ORDER = JournalDAO.COL_JOURNAL_POS + " ASC";
    // JOURNAL_PROJECTION lacks the last five columns, so they go through as aliases
    private static final String[] JOURNAL_COLUMNS = {"_id", "journalId", "jid", "name", "subscribed", "journalCategory",
            "isAnnualMeeting", "journalDelete", "abbreviation", "CoverImagePath", "coverImageURL",
            "isFreeAccess AS isFreeAccess", "journalPos AS journalPos", "excludedJournalFromAll AS excludedJournalFromAll",
            "isVisualAbstractEnabled AS isVisualAbstractEnabled", "isRightslinks AS isRightslinks"};

    /**
     * The flag is static, so the listeners of every instance share it. A touch on the spinner or
     * setEnableSpinnerSelectedActions sets it to true, and only that setter can set it back to
     * false.
     */
    private static boolean enableSpinnerSelectedActions = false;

    private final Context mContext;

    public JournalController(Context context) {
        mContext = context;
    }

    /**
     * Resolves a resource for the JID saved as current. It returns defaultResId when the
     * application context is not available yet.
     */
    public static int getResourceIdByCurrentJournal(String resName, String resType, int defaultResId) {
        Context context = AppState.getContext();
        if (context == null) {
            return defaultResId;
        }
        return getResourceIdBySpecificJournal(new AppPreferences(context).getCurrentJID(), resName, resType, defaultResId);
    }

    /**
     * Looks up a resource named jid_resName; for example, jid "j1", resName "logo" and resType
     * "drawable" search for j1_logo. getIdentifier returns 0 when no such resource exists, and 0
     * maps to defaultResId, as does an empty or null jid.
     */
    public static int getResourceIdBySpecificJournal(String jid, String resName, String resType, int defaultResId) {
        Context context = AppState.getContext();
        if (context == null || TextUtils.isEmpty(jid)) {
            return defaultResId;
        }
        int id = context.getResources().getIdentifier(jid + "_" + resName, resType, context.getPackageName());
        return id != 0 ? id : defaultResId;
    }

    public static boolean shouldShowSingleJournalTextsAndViews(Context context) {
        return new AppPreferences(context).isSingleJournal();
    }

    /**
     * The label is shown only in multi-journal builds while the current journal preference holds
     * 0.
     */
    public static boolean shouldShowJournalLabel(Context context) {
        AppPreferences msp = new AppPreferences(context);
        return !msp.isSingleJournal() && msp.getCurrentJournal() == 0;
    }

    public static void setEnableSpinnerSelectedActions(boolean enable) {
        enableSpinnerSelectedActions = enable;
    }

    /**
     * Both the id and the JID are saved before the broadcast, so receivers already read the new
     * values from preferences; the id also travels as an extra.
     */
    public static void setSelectedJournal(Context context, int journalId, String jid) {
        AppPreferences msp = new AppPreferences(context);
        msp.savePreference(AppPreferences.CURRENT_JOURNAL, journalId);
        msp.savePreference(AppPreferences.CURRENT_JID, jid);
        Intent intent = new Intent(Utils.getIntentString(context, "Journals selection changed"));
        intent.putExtra("Selected journal Id", journalId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns 0 when no journal has this JID or the resolver returns no cursor. With several
     * matches the first row wins, and because no sort order is given, which row is first is not
     * fixed.
     */
    public static int getJournalIdByJID(Context context, String jid) {
        int journalId = 0;
        Cursor c = context.getContentResolver().query(JournalDAO.CONTENT_URI, new String[]{"journalId"}, "jid = ?", new String[]{jid}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                journalId = c.getInt(0);
            }
            c.close();
        }
        return journalId;
    }

    /**
     * Returns every column for journals that are not annual meetings, in position order. The
     * caller owns the cursor and must close it.
     */
    public static Cursor fetchAllJournalsCursor(Context context) {
        return context.getContentResolver().query(JournalDAO.CONTENT_URI, null, JournalDAO.JOURNALS_NOT_ANNUAL_MEETING_SELECTION, null, ORDER);
    }

    /**
     * Sets the subscribed flag on every journal, or only on journals that are not annual meetings,
     * then posts the new selection to the server.
     */
    public static void updateAllJournals(Context context, boolean subscribed, boolean includeAnnualMeetings) {
        ContentValues values = new ContentValues();
        values.put(JournalDAO.COL_SUBSCRIBED, subscribed);
        context.getContentResolver().update(JournalDAO.CONTENT_URI, values,
                includeAnnualMeetings ? null : JournalDAO.JOURNALS_NOT_ANNUAL_MEETING_SELECTION, null);
        postSelectedJournals(context);
    }

    /**
     * The id is bound as a string argument, so the journalId comparison goes through the selection
     * arguments.
     */
    public static void updateJournal(Context context, String journalId, boolean subscribed) {
        ContentValues values = new ContentValues();
        values.put(JournalDAO.COL_SUBSCRIBED, subscribed);
        context.getContentResolver().update(JournalDAO.CONTENT_URI, values, "journalId = ?", new String[]{journalId});
        postSelectedJournals(context);
    }

    /**
     * Sends the subscribed JIDs to the server off the UI thread.
     */
    private static void postSelectedJournals(final Context context) {
        // The background thread keeps only the application context, not the context that was
        // passed in.
        final Context appContext = context.getApplicationContext();
        // Each call starts its own thread for the database read and the network post, so several
        // quick changes run several independent posts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> jids = new ArrayList<>();
                for (JournalEntity journal : new JournalController(appContext).getSelectedJournals()) {
                    jids.add(journal.getJid());
                }
                // The JIDs are joined with commas; when no journal is selected, an empty string is
                // posted.
                WebServiceConsumerBO.getInstance(appContext).consumePostSelectedJournals(TextUtils.join(",", jids));
            }
        }).start();
    }

    /**
     * Reads every column by name, so the cursor must carry each name in JOURNAL_COLUMNS;
     * getColumnIndexOrThrow throws IllegalArgumentException for a missing one. An integer flag
     * maps to true only when it equals exactly 1.
     */
    private JournalEntity mapJournal(Cursor c) {
        JournalEntity j = new JournalEntity();
        j.setJournalId(c.getInt(c.getColumnIndexOrThrow("journalId")));
        j.setJid(c.getString(c.getColumnIndexOrThrow("jid")));
        j.setName(c.getString(c.getColumnIndexOrThrow("name")));
        j.setSubscribed(c.getInt(c.getColumnIndexOrThrow("subscribed")) == 1);
        j.setJournalCatName(c.getString(c.getColumnIndexOrThrow("journalCategory")));
        j.setIncludesAnnualMeeting(c.getInt(c.getColumnIndexOrThrow("isAnnualMeeting")) == 1);
        j.setToDelete(c.getInt(c.getColumnIndexOrThrow("journalDelete")) == 1);
        j.setAbbreviation(c.getString(c.getColumnIndexOrThrow("abbreviation")));
        j.setCoverImagePath(c.getString(c.getColumnIndexOrThrow("CoverImagePath")));
        j.setCoverImageURL(c.getString(c.getColumnIndexOrThrow("coverImageURL")));
        j.setFreeAccess(c.getInt(c.getColumnIndexOrThrow("isFreeAccess")) == 1);
        j.setJournalPosition(c.getInt(c.getColumnIndexOrThrow("journalPos")));
        j.setExcludedJournalFromAllArticles(c.getInt(c.getColumnIndexOrThrow("excludedJournalFromAll")) == 1);
        j.setVisualAbstractImagesEnabled(c.getInt(c.getColumnIndexOrThrow("isVisualAbstractEnabled")) == 1);
        j.setRightlinkenabled(c.getInt(c.getColumnIndexOrThrow("isRightslinks")) == 1);
        return j;
    }

    /**
     * Returns the journals in position order, or an empty list when no rows match or the query
     * gives null. The cursor is closed here, so callers get plain entities.
     */
    private List<JournalEntity> queryJournals(String selection, String[] selectionArgs) {
        List<JournalEntity> journals = new ArrayList<>();
        Cursor c = mContext.getContentResolver().query(JournalDAO.CONTENT_URI, JOURNAL_COLUMNS, selection, selectionArgs, ORDER);
        if (c != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                journals.add(mapJournal(c));
            }
            c.close();
        }
        return journals;
    }

    /**
     * Returns the first match in position order, or null when nothing matches.
     */
    private JournalEntity queryJournal(String selection, String... selectionArgs) {
        List<JournalEntity> journals = queryJournals(selection, selectionArgs);
        return journals.isEmpty() ? null : journals.get(0);
    }

    /**
     * The subscribed journals; in hybrid mode only the journal chosen in the selector.
     */
    public JournalEntity[] getSelectedJournals() {
        List<JournalEntity> journals;
        // In hybrid mode the current JID alone decides the selection, whatever the subscribed flag
        // says. Otherwise the selection is every subscribed journal that is not an annual meeting.
        if (mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
            journals = queryJournals("jid = ?", new String[]{new AppPreferences(mContext).getCurrentJID()});
        } else {
            journals = queryJournals(SUBSCRIBED_SELECTION, null);
        }
        return journals.toArray(new JournalEntity[journals.size()]);
    }

    /**
     * Joins the journal ids with commas; for example, selected ids 3 and 7 give "3,7", and no
     * selection gives an empty string.
     */
    public String getSelectedJournalsString() {
        List<String> ids = new ArrayList<>();
        for (JournalEntity journal : getSelectedJournals()) {
            ids.add(String.valueOf(journal.getJournalId()));
        }
        return TextUtils.join(",", ids);
    }

    public JournalEntity getJournalByJId(String jid) {
        return queryJournal("jid = ?", jid);
    }

    public JournalEntity getJournalById(String journalId) {
        return queryJournal("journalId = ?", journalId);
    }

    /**
     * Returns an empty string, not null, when the id is unknown.
     */
    public String getJournalNameById(int journalId) {
        JournalEntity journal = getJournalById(String.valueOf(journalId));
        return journal != null ? journal.getName() : "";
    }

    public JournalEntity getAnnualMeetingJournal() {
        return queryJournal(JournalDAO.JOURNAL_IS_ANNUAL_MEETING_SELECTION);
    }

    /**
     * Takes two lookups: the article's rJournal column, then the journal row with that id. It
     * returns null when either the article or its journal is missing.
     */
    public JournalEntity getJournalOfArticle(int articleId) {
        String journalId = null;
        Cursor c = mContext.getContentResolver().query(ArticleDAO.CONTENT_URI, new String[]{"rJournal"}, "_id = ?",
                new String[]{String.valueOf(articleId)}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                journalId = c.getString(0);
            }
            c.close();
        }
        return journalId != null ? getJournalById(journalId) : null;
    }

    public void updateJournalData(JournalEntity journal) {
        mContext.getContentResolver().update(JournalDAO.CONTENT_URI, JournalDAO.contentValuesToUpdate(journal),
                "journalId = ?", new String[]{String.valueOf(journal.getJournalId())});
    }

    /**
     * True when no journal that is not an annual meeting has a subscribed value other than 1. It
     * is therefore also true when there are no such journals at all.
     */
    public boolean areAllJournalsChecked() {
        return queryJournals("subscribed != 1 AND " + JournalDAO.JOURNALS_NOT_ANNUAL_MEETING_SELECTION, null).isEmpty();
    }

    public Cursor fetchSubscribedJournals() {
        return mContext.getContentResolver().query(JournalDAO.CONTENT_URI, null, SUBSCRIBED_SELECTION, null, ORDER);
    }

    public Cursor fetchSubscribedJournalsExcludingFromAllArticles() {
        return mContext.getContentResolver().query(JournalDAO.CONTENT_URI, null,
                SUBSCRIBED_SELECTION + " AND excludedJournalFromAll != 1", null, ORDER);
    }

    public Cursor fetchAllJournalsIncludingAnnualMeetings() {
        return mContext.getContentResolver().query(JournalDAO.CONTENT_URI, null, null, null, ORDER);
    }

    /**
     * @return [0] subscribed journals, [1] journals with access (valid token or free access), [2] free-access journals
     */
    public int[] getCountOfAuthenticatedAndFreeAccessJournals() {
        // Index 0 counts each subscribed row that is not an annual meeting, index 2 counts those
        // with isFreeAccess 1, and index 1 counts those that are free or whose token passes
        // AuthenticationController.isTokenValid. For example, three rows with one free and one
        // holding a valid token give {3, 2, 1}.
        int[] counts = new int[3];
        Cursor c = mContext.getContentResolver().query(JournalDAO.CONTENT_URI_FETCH_WITH_AUTHENTICATION,
                new String[]{"Journal.isFreeAccess AS isFreeAccess", "Authentication.token AS token",
                        "Authentication.tokenExpiration AS tokenExpiration", "Authentication.subscriptionExpiration AS subscriptionExpiration",
                        "Authentication.gracePeriod AS gracePeriod"},
                "Journal.subscribed = 1 AND Journal.isAnnualMeeting != 1", null, null);
        if (c != null) {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                counts[0]++;
                boolean free = c.getInt(0) == 1;
                if (free) {
                    counts[2]++;
                }
                // Free journals count as accessible without any token check. The columns are read
                // by their position in the projection above.
                if (free || AuthenticationController.isTokenValid(c.getString(1), c.getString(2), c.getString(3), c.getInt(4))) {
                    counts[1]++;
                }
            }
            c.close();
        }
        return counts;
    }

    /**
     * True when a journal with the NAVIGATION_BLOOD_ADVANCES JID is stored, whether or not it is
     * subscribed.
     */
    public boolean isHasBloodAdvance() {
        return queryJournal("jid = ?", JSONAppConfiguratorParser.NAVIGATION_BLOOD_ADVANCES) != null;
    }

    public CursorLoader createSubscribedJournalsLoader() {
        return new CursorLoader(mContext, JournalDAO.CONTENT_URI, new String[]{"_id", "name", "journalId", "jid"},
                SUBSCRIBED_SELECTION, null, ORDER);
    }

    public View.OnTouchListener getJournalsTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The listener only arms the shared flag and returns false, so the spinner still
                // gets the touch.
                enableSpinnerSelectedActions = true;
                return false;
            }
        };
    }

    /**
     * Acts only on selections the user made (see the touch listener), not on JournalsAdapter's
     * programmatic setSelection.
     */
    public AdapterView.OnItemSelectedListener getJournalsSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections that arrive before any touch are ignored, and so is a null row view.
                if (!enableSpinnerSelectedActions || view == null) {
                    return;
                }
                TextView journalIdView = (TextView) view.findViewById(R.id.journals_spinner_journalId);
                TextView jidView = (TextView) view.findViewById(R.id.journals_spinner_jId);
                // The row's TextView holds the journal id as text; parseInt throws
                // NumberFormatException if that text is not a number.
                int journalId = Integer.parseInt(journalIdView.getText().toString());
                AppPreferences msp = new AppPreferences(mContext);
                // The position is saved on every user selection, but the journal changes only when
                // the id differs, so picking the current journal again sends no broadcast.
                msp.savePreference(AppPreferences.CURRENT_JOURNAL_POS, position);
                if (journalId != msp.getCurrentJournal()) {
                    setSelectedJournal(mContext, journalId, jidView.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    /**
     * An unknown id returns null.
     */
    public Loader<Cursor> onCreateLoader(int id, Bundle args, Context context) {
        switch (id) {
            case LOADER_JOURNALS:
                return new CursorLoader(context, JournalDAO.CONTENT_URI, null, JournalDAO.JOURNALS_NOT_ANNUAL_MEETING_SELECTION, null, ORDER);
            case LOADER_ISSUES:
                // Lists issues newest first by release date, with rJournal aliased to journalId
                // for the adapter.
                return new CursorLoader(context, IssueDAO.CONTENT_URI, new String[]{"_id", "rJournal AS journalId", "issueId", "pathImg"},
                        null, null, IssueDAO.COL_RELEASED + " DESC");
            case LOADER_AUTHENTICATION:
                return new CursorLoader(context, JournalDAO.CONTENT_URI_FETCH_WITH_AUTHENTICATION,
                        new String[]{"Journal._id AS _id", "Journal.name AS name", "Journal.journalId AS journalId", "Journal.jid AS jid",
                                "Journal.isFreeAccess AS isFreeAccess", "Authentication.authenticationType AS authenticationType",
                                "Authentication.token AS token", "Authentication.username AS username", "Authentication.uuid AS uuid"},
                        "Journal.subscribed = 1 AND Journal.isAnnualMeeting != 1", null, "Journal.journalPos ASC");
            default:
                return null;
        }
    }

    /**
     * The issue cursor goes into a separate issues slot, which needs the adapter to be a
     * ManageSubscriptionsRecyclerAdapter or the cast fails. Cursors from other loaders replace the
     * adapter's main cursor.
     */
    public void onLoadFinished(Loader<Cursor> loader, Cursor data, RecyclerViewCursorAdapter<?> adapter) {
        if (loader.getId() == LOADER_ISSUES) {
            ((ManageSubscriptionsRecyclerAdapter) adapter).setmIssuesCursor(data);
        } else {
            adapter.swapCursor(data);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader, RecyclerViewCursorAdapter<?> adapter) {
        // A reset runs the same routing with a null cursor, so the adapter drops the cursor that
        // is being released.
        onLoadFinished(loader, null, adapter);
    }

    public void deleteJournals() {
        // Removes the rows that saveJournalList flagged during an update.
        mContext.getContentResolver().delete(JournalDAO.CONTENT_URI, JournalDAO.COL_TO_DELETE + " = 1", null);
    }

    public void downloadIssuesCoverImage() {
        // Queues the issue cover downloads for the current journal id through ServiceInteraction.
        ServiceInteraction.getInstance(mContext).createSaveIssueImagesTask(new AppPreferences(mContext).getCurrentJournal(), -1);
    }

    private ListEntity readList(String xml) {
        // Empty input returns null without parsing. Any exception from the Persister is logged and
        // also turns into null.
        if ("".equals(xml)) {
            return null;
        }
        try {
            return new Persister().read(ListEntity.class, xml);
        } catch (Exception e) {
            MCALogger.logException(e);
            return null;
        }
    }

    public boolean cacheJournalList() {
        // Used for the first cache; returns false when the service gave no usable journal list.
        return saveJournalList(false);
    }

    public void updateJournalList() {
        // Same as cacheJournalList, but it also flags stale journals and the new-journal
        // preference, and it ignores the result.
        saveJournalList(true);
    }

    /**
     * Upserts the served journals with their article types and TOC heads. On update, journals no
     * longer served are flagged for deletion and a new journal sets newJournalAdded.
     */
    private boolean saveJournalList(boolean isUpdate) {
        ListEntity list = readList(WebServiceConsumerBO.getInstance(mContext).consumeJournal());
        List<JournalEntity> journals = list != null ? list.getJournalList() : null;
        // Returns early when the response is empty, cannot be parsed or lists no journals, which
        // leaves the table unchanged.
        if (journals == null || journals.isEmpty()) {
            return false;
        }
        ContentResolver cr = mContext.getContentResolver();
        ArticleTypeController articleTypeController = new ArticleTypeController(mContext);
        List<String> ids = new ArrayList<>();
        List<String> placeholders = new ArrayList<>();
        JournalEntity single = null;
        int count = 0;
        boolean added = false;
        for (int i = 0; i < journals.size(); i++) {
            JournalEntity journal = journals.get(i);
            // The served order becomes journalPos, which ORDER sorts by.
            journal.setJournalPosition(i);
            if (journal.getJournalCategories() != null && !journal.getJournalCategories().isEmpty()) {
                // Only the first category's term is kept as the category name.
                journal.setJournalCatName(journal.getJournalCategories().get(0).getTerm());
            }
            String id = String.valueOf(journal.getJournalId());
            // Upsert: the row is updated by journalId and inserted only when no row changed; any
            // insert sets added.
            if (cr.update(JournalDAO.CONTENT_URI, JournalDAO.contentValuesToUpdate(journal), "journalId = ?", new String[]{id}) == 0) {
                cr.insert(JournalDAO.CONTENT_URI, JournalDAO.contentValuesToInsert(journal));
                added = true;
            }
            ids.add(id);
            placeholders.add("?");
            articleTypeController.cacheArticleTypeList(journal.getJid(), journal.getJournalId());
            // Makes one TOC request per served journal inside this loop.
            cacheTocList(journal);
            // Counts the journals that are not annual meetings and keeps the last one seen, which
            // is the only one when the count ends at 1.
            if (!journal.isIncludesAnnualMeeting()) {
                count++;
                single = journal;
            }
        }
        if (isUpdate) {
            ContentValues values = new ContentValues();
            values.put(JournalDAO.COL_TO_DELETE, true);
            // Builds one placeholder per served id; for example, ids 4 and 9 give journalId NOT IN
            // (?,?), and every other stored row gets the delete flag.
            cr.update(JournalDAO.CONTENT_URI, values, "journalId NOT IN (" + TextUtils.join(",", placeholders) + ")",
                    ids.toArray(new String[ids.size()]));
            // FLAG_NEW_JOURNAL_ADDED is set only on updates, never on the first cache.
            if (added) {
                new AppPreferences(mContext).savePreference(AppPreferences.FLAG_NEW_JOURNAL_ADDED, true);
            }
        }
        // Single-journal mode holds when exactly one journal that is not an annual meeting is
        // served; one journal plus an annual meeting still counts as single. In any other case the
        // saved id and name are empty strings.
        boolean isSingle = count == 1;
        new AppPreferences(mContext).saveSingleJournalPreferences(isSingle,
                isSingle ? String.valueOf(single.getJournalId()) : "", isSingle ? single.getName() : "");
        return true;
    }

    private void cacheTocList(JournalEntity journal) {
        ListEntity list = readList(WebServiceConsumerBO.getInstance(mContext).consumeToc(journal.getJid()));
        if (list != null && list.getTocList() != null) {
            for (TocEntity toc : list.getTocList()) {
                // TOC rows are inserted without an update check each time this runs.
                mContext.getContentResolver().insert(TocDAO.CONTENT_URI, TocDAO.contentValuesToInsert(toc, journal.getJournalId()));
            }
        }
    }

    /**
     * @param includeAnnualMeeting also caches the annual-meeting journal's issues
     */
    public void cacheJournalIssueData(boolean includeAnnualMeeting) {
        // The regular selected journals come first, then the annual-meeting journal when it is
        // asked for.
        insertIssuesData(false);
        if (includeAnnualMeeting) {
            insertIssuesData(true);
        }
    }

    public void insertIssuesData(boolean isAnnualMeeting) {
        // In the annual-meeting case a lookup that may be null is wrapped in a one-element array;
        // the loop below skips a null entry.
        JournalEntity[] journals = isAnnualMeeting ? new JournalEntity[]{getAnnualMeetingJournal()} : getSelectedJournals();
        ContentResolver cr = mContext.getContentResolver();
        for (JournalEntity journal : journals) {
            ListEntity list = journal != null ? readList(WebServiceConsumerBO.getInstance(mContext).consumeIssue(journal.getJid())) : null;
            if (list == null || list.getIssueList() == null) {
                continue;
            }
            for (IssueEntity issue : list.getIssueList()) {
                // Upserts by issueId in the same way as journals, storing each issue against the
                // journal it was fetched for.
                if (cr.update(IssueDAO.CONTENT_URI, IssueDAO.contentValuesToUpdate(issue, journal.getJournalId()), "issueId = ?",
                        new String[]{String.valueOf(issue.getIssueId())}) == 0) {
                    cr.insert(IssueDAO.CONTENT_URI, IssueDAO.contentValuesToInsert(issue, journal.getJournalId()));
                }
            }
        }
    }
}
