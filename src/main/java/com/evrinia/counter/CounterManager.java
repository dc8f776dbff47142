/*
 * Counts article usage in the ArticleUsage tables and groups it into reporting periods for
 * sending. Each public increase method passes a material code to increase. increase resolves the
 * journal, works out the event and the granted or denied status, and gets an open authentication
 * record through getAuthenticationId and findId, creating one if needed. It then adds one to the
 * matching open usage row or inserts a new row. sendUsageDataIfRequired starts a period at the
 * oldest open lastCountDate, stores it as an ArticleUsageSender row, marks the usage rows up to
 * its end as not open, and then starts SendCounterStatsService once for each stored period. All
 * state lives in the content provider; the singleton holds no fields.
 */
package com.evrinia.counter;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.JournalController;
import com.evrinia.daos.ArticleUsageAuthenticationDAO;
import com.evrinia.daos.ArticleUsageDAO;
import com.evrinia.daos.ArticleUsageSenderDAO;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.ArticleUsageAuthenticationEntity;
import com.evrinia.entities.ArticleUsageEntity;
import com.evrinia.entities.ArticleUsageSenderEntity;
import com.evrinia.entities.JournalEntity;
import com.evrinia.utils.MCALogger;

/**
 * Records COUNTER usage events per article in the ArticleUsage tables and hands closed reporting
 * periods to SendCounterStatsService. Dates are unix seconds.
 */
public class CounterManager {

    /**
     * One day in seconds: 24 × 60 × 60 = 86400.
     */
    private static final long REPORT_PERIOD_SECONDS = 24 * 60 * 60;
    /**
     * Values stored in the materialCode column, one per kind of counted content.
     */
    private static final String MATERIAL_ARTICLE = "article";
    private static final String MATERIAL_PDF = "pdf";
    private static final String MATERIAL_IMAGE = "image";
    private static final String MATERIAL_VIDEO = "video";
    private static final String MATERIAL_SUPPLEMENTARY_DATA = "supplementary_data";
    private static final String MATERIAL_REFERENCE = "reference";
    /**
     * Subscription types for authentication records not tied to a signed-in subscription. They are
     * excluded from the signed-in lookup in getAuthenticationId.
     */
    private static final String TYPE_OPEN_ACCESS_PERIOD = "OAP";
    private static final String TYPE_FREE = "Free";
    private static final String TYPE_NONE = "None";

    /**
     * Only increaseImageCount is an instance method, so this instance is needed only to call it.
     */
    private static CounterManager instance;

    private CounterManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized CounterManager getInstance() {
        if (instance == null) {
            instance = new CounterManager();
        }
        return instance;
    }

    /**
     * The two placeholders take the start and then the end of a period, both inclusive, in the
     * order selectionArgsForArticleUsagesToSend returns them. Only rows already marked not open
     * match.
     */
    public static String selectionClauseForArticleUsagesToSend() {
        return ArticleUsageDAO.COL_IS_OPEN + " = 0 AND " + ArticleUsageDAO.COL_LAST_COUNT_DATE + " >= ? AND "
                + ArticleUsageDAO.COL_LAST_COUNT_DATE + " <= ?";
    }

    public static String[] selectionArgsForArticleUsagesToSend(long startDate, long endDate) {
        return new String[]{String.valueOf(startDate), String.valueOf(endDate)};
    }

    public static void increaseArticleCount(Context context, ArticleEntity article, boolean isSearch) {
        increase(context, article, isSearch, MATERIAL_ARTICLE);
    }

    public static void increaseFullTextPDFCount(Context context, ArticleEntity article, boolean isSearch) {
        increase(context, article, isSearch, MATERIAL_PDF);
    }

    public static void increaseSupplementaryDatasetCount(Context context, ArticleEntity article, boolean isSearch) {
        increase(context, article, isSearch, MATERIAL_SUPPLEMENTARY_DATA);
    }

    public static void increaseReferenceCount(Context context, ArticleEntity article, boolean isSearch) {
        increase(context, article, isSearch, MATERIAL_REFERENCE);
    }

    public static void increaseVideoCount(Context context, ArticleEntity article, boolean isSearch) {
        increase(context, article, isSearch, MATERIAL_VIDEO);
    }

    public void increaseImageCount(Context context, ArticleEntity article, boolean isSearch) {
        increase(context, article, isSearch, MATERIAL_IMAGE);
    }

    /**
     * Returns the highest matching id, because of the descending sort, or 0 when no row matches or
     * the cursor is null. Callers read 0 as not found.
     */
    private static int findId(ContentResolver cr, String selection, String... selectionArgs) {
        int id = 0;
        Cursor c = cr.query(ArticleUsageAuthenticationDAO.CONTENT_URI, new String[]{ArticleUsageAuthenticationDAO.COL_ID},
                selection, selectionArgs, ArticleUsageAuthenticationDAO.COL_ID + " DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getInt(0);
            }
            c.close();
        }
        return id;
    }

    /**
     * The open authentication record the usage is reported under: the journal's subscription
     * token when signed in, otherwise a record of type Free, OAP or None.
     */
    private static int getAuthenticationId(Context context, JournalEntity journal, boolean normalAuthenticated) {
        ContentResolver cr = context.getContentResolver();
        String journalId = String.valueOf(journal.getJournalId());
        int id = 0;
        if (normalAuthenticated) {
            // For a signed-in user, any open record for the journal counts as long as its type is
            // none of OAP, Free or None. IFNULL lets a record with a null type count as well.
            id = findId(cr, "rJournal = ? AND isOpen = 1 AND IFNULL(subscriptionType, '') NOT IN (?, ?, ?)",
                    journalId, TYPE_OPEN_ACCESS_PERIOD, TYPE_FREE, TYPE_NONE);
        }
        // Reached when the user is not signed in, or when no subscription record exists for the
        // journal.
        if (id == 0) {
            AppPreferences msp = new AppPreferences(context);
            // A free-access journal always gives Free. Otherwise, an open-access authentication
            // that has not ended gives OAP, and anything else gives None.
            String type = journal.isFreeAccess() ? TYPE_FREE : msp.isOAAuthenticated()
                    && !AuthenticationController.authenticationEnded(msp.getOAExpiration()) ? TYPE_OPEN_ACCESS_PERIOD : TYPE_NONE;
            id = findId(cr, "rJournal = ? AND isOpen = 1 AND subscriptionType = ?", journalId, type);
            if (id == 0) {
                ArticleUsageAuthenticationEntity authentication = new ArticleUsageAuthenticationEntity();
                authentication.setJid(journal.getJid());
                authentication.setRelJournal(journal.getJournalId());
                authentication.setSubscriptionType(type);
                authentication.setOpen(true);
                // When no open record of that type exists, one is inserted. Its id is parsed from
                // the returned URI, so later calls find and reuse it.
                id = (int) ContentUris.parseId(cr.insert(ArticleUsageAuthenticationDAO.CONTENT_URI,
                        ArticleUsageAuthenticationDAO.contentValuesToInsert(authentication)));
            }
        }
        return id;
    }

    /**
     * Adds one to the open usage row of the article for this material, event (search or browse)
     * and status (granted or denied, i.e. shown in full or not).
     */
    private static void increase(Context context, ArticleEntity article, boolean isSearch, String material) {
        JournalEntity journal = new JournalController(context).getJournalById(String.valueOf(article.getRelJournal()));
        // Without a journal or a DOI nothing is counted, since the DOI keys the usage row.
        if (journal == null || article.getDcIdentifier() == null) {
            return;
        }
        ContentResolver cr = context.getContentResolver();
        AuthenticationController authenticationController = new AuthenticationController(context);
        // Unix seconds, the unit of lastCountDate and of the period bounds.
        long now = System.currentTimeMillis() / 1000;
        String event = isSearch ? "search" : "browse";
        // This uses isAuthenticated, while the authentication record uses isNormalAuthenticated.
        // So a usage can be granted yet filed under a Free, OAP or None record.
        String status = article.isHasPublicAccess() || authenticationController.isAuthenticated(journal.getJournalId()) ? "granted" : "denied";
        int authenticationId = getAuthenticationId(context, journal, authenticationController.isNormalAuthenticated(journal.getJournalId()));

        // Only open rows match, so a row closed into a period is never incremented again. The next
        // use inserts a fresh row instead.
        Cursor c = cr.query(ArticleUsageDAO.CONTENT_URI, new String[]{ArticleUsageDAO.COL_ID, ArticleUsageDAO.COL_COUNT},
                "articleDOI = ? AND materialCode = ? AND event = ? AND status = ? AND rAuthentication = ? AND isOpen = 1",
                new String[]{article.getDcIdentifier(), material, event, status, String.valueOf(authenticationId)}, null);
        // When several open rows match, only the first one returned is updated.
        boolean found = c != null && c.moveToFirst();
        if (found) {
            // The id and the count are read before the cursor closes. The count goes up by one,
            // for example 4 to 5, and lastCountDate moves to now.
            cr.update(ArticleUsageDAO.CONTENT_URI, ArticleUsageDAO.contentValuesToUpdate(c.getInt(1) + 1, String.valueOf(now)),
                    ArticleUsageDAO.COL_ID + " = ?", new String[]{c.getString(0)});
        }
        if (c != null) {
            c.close();
        }
        // A new row starts at count 1, open, with lastCountDate set to now.
        if (!found) {
            ArticleUsageEntity usage = new ArticleUsageEntity();
            usage.setArticleDOI(article.getDcIdentifier());
            usage.setMaterialCode(material);
            usage.setEvent(event);
            usage.setStatus(status);
            usage.setCount(1);
            usage.setLastCountDate(now);
            usage.setOpen(true);
            usage.setRelAuthentication(authenticationId);
            usage.setJid(journal.getJid());
            usage.setPublicAccess(article.isHasPublicAccess());
            cr.insert(ArticleUsageDAO.CONTENT_URI, ArticleUsageDAO.contentValuesToInsert(usage));
        }
    }

    /**
     * Closes the current reporting period once it is a day old (or at once when forced) and
     * starts SendCounterStatsService for every closed period not yet delivered.
     *
     * @param now    unix seconds
     * @param logged logs each period handed to the service
     */
    public static void sendUsageDataIfRequired(Context context, long now, boolean force, boolean logged) {
        ContentResolver cr = context.getContentResolver();
        long start = -1;
        // MIN over no open rows returns NULL, so start stays -1 and no period is created.
        Cursor c = cr.query(ArticleUsageDAO.CONTENT_URI, new String[]{"MIN(lastCountDate) AS startDate"}, "isOpen = 1", null, null);
        if (c != null) {
            if (c.moveToFirst() && !c.isNull(0)) {
                start = c.getLong(0);
            }
            c.close();
        }
        // The period ends a second before now, so usage counted from now on falls in the next one.
        long end = now - 1;
        // A period is created only when open rows exist, start is not after end, and either the
        // call is forced or at least 86400 seconds have passed since start. For example, with now
        // = 100000 and start = 10000, the gap is 90000 ≥ 86400, so the period runs from 10000 to
        // 99999.
        if (start >= 0 && start <= end && (force || now - start >= REPORT_PERIOD_SECONDS)) {
            ArticleUsageSenderEntity period = new ArticleUsageSenderEntity();
            period.setStartDate(start);
            period.setEndDate(end);
            cr.insert(ArticleUsageSenderDAO.CONTENT_URI, ArticleUsageSenderDAO.contentValuesToInsert(period));
            ContentValues closed = new ContentValues();
            closed.put(ArticleUsageDAO.COL_IS_OPEN, false);
            // Closes only rows with lastCountDate up to end inclusive, so rows counted at now
            // itself stay open for the next period.
            cr.update(ArticleUsageDAO.CONTENT_URI, closed, "isOpen = 1 AND lastCountDate <= ?", new String[]{String.valueOf(end)});
        }
        // Reads every stored period, oldest first. Nothing is deleted here, so each call starts
        // the service again for every period row still present.
        c = cr.query(ArticleUsageSenderDAO.CONTENT_URI, null, null, null, ArticleUsageSenderDAO.COL_START_DATE + " ASC");
        if (c != null) {
            // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body
            // never runs.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Intent intent = new Intent(context, SendCounterStatsService.class);
                // The null projection returns all columns. getColumnIndexOrThrow throws if a named
                // column is absent.
                intent.putExtra(SendCounterStatsService.ARTICLE_USAGE_SENDER_ID_EXTRA, c.getInt(c.getColumnIndexOrThrow(ArticleUsageSenderDAO.COL_ID)));
                intent.putExtra(SendCounterStatsService.ARTICLE_USAGE_SENDER_START_DATE_EXTRA, c.getLong(c.getColumnIndexOrThrow(ArticleUsageSenderDAO.COL_START_DATE)));
                intent.putExtra(SendCounterStatsService.ARTICLE_USAGE_SENDER_END_DATE_EXTRA, c.getLong(c.getColumnIndexOrThrow(ArticleUsageSenderDAO.COL_END_DATE)));
                context.startService(intent);
                if (logged) {
                    // Logs the bundle of the three extras just put on the intent.
                    MCALogger.logHelp("Usage data queued for " + intent.getExtras());
                }
            }
            c.close();
        }
    }
}
