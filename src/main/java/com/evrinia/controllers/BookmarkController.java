/*
 * Keeps the bookmark flag of article rows in the content provider and reports the local bookmark
 * state to the server. A local change that needs no confirmation runs markAsBookmarked, then
 * confirmMarkAsBookmarked, then syncBookmarks, which sends the JSON built by
 * getBookmarkedSyncStatusJSON. markAsBookmarkedFromServer, and confirmMarkAsBookmarked with
 * fromServer set, write without starting a sync. DOIs of removed bookmarks go into the static
 * doiList of JSONBookmarkSyncParser, so that state is shared beyond this instance. The
 * subscription checks count authentication rows that hold a non-empty token.
 */
package com.evrinia.controllers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.evrinia.BackupUserData.JSONBookmarkSyncParser;
import com.evrinia.appState.AppPreferences;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.AuthenticationDAO;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks articles as bookmarked and keeps the bookmarks in sync with the server.
 */
public class BookmarkController {
    public static final String BOOKMARK_DOI = "doi";
    private static final String BOOKMARK_SYNC_STATUS = "syncStatus";
    private static final String BY_ID = ArticleDAO.COL_ID + " = ?";
    /**
     * Starts with AND, so it can only be appended after another condition; rows with a null or
     * empty token never match.
     */
    private static final String WITH_TOKEN = " AND " + AuthenticationDAO.COL_TOKEN + " IS NOT NULL AND "
            + AuthenticationDAO.COL_TOKEN + " != ''";
    private final Context mContext;

    public BookmarkController(Context context) {
        mContext = context;
    }

    /**
     * Sends the bookmarks to the server when online; the answer is merged by JSONBookmarkSyncParser.
     */
    public void syncBookmarks() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, nothing is sent; the JSON is rebuilt from the database on each call, so a later
        // online call still sends the current state.
        if (Utils.isOnline(connManager)) {
            ServiceInteraction.getInstance(mContext).bookmarkSyncTask(true, getBookmarkedSyncStatusJSON());
        }
    }

    /**
     * @param askBeforeRemoving an individually signed-in user confirms a removal first, unless
     *                          they asked not to be asked again
     */
    public void markAsBookmarked(String articleId, boolean bookmark, boolean askBeforeRemoving) {
        // Short-circuit order runs the database query in isAuthenticatedAsIndividual last, only
        // for a removal that would need confirming; on this path nothing is written or synced, and
        // mContext must be an Activity for the cast below.
        if (!bookmark && askBeforeRemoving && !new AppPreferences(mContext).getDontShowAgainStatus()
                && isAuthenticatedAsIndividual(articleId)) {
            CustomDialogFragment dialog = CustomDialogFragment.showRemoveBookmarkDialog(mContext, articleId);
            // A null dialog means nothing is shown, and the method still returns without changing
            // the row.
            if (dialog != null) {
                dialog.show(((Activity) mContext).getFragmentManager(), "Dialog");
            }
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ArticleDAO.COL_BOOKMARKED, bookmark);
        // Bookmarking resets the sync status to 0; un-bookmarking records the article's DOI before
        // the row is written.
        if (bookmark) {
            values.put(ArticleDAO.COL_BOOKMARK_SYNC_STATUS, 0);
        } else {
            listOfUnBookmarkedDOIs(articleId);
        }
        // sync is true and fromServer false, so every local change that reaches this line is
        // followed by syncBookmarks.
        confirmMarkAsBookmarked(articleId, values, true, false);
    }

    /**
     * The values are applied as given to the row with this _id; the caller chooses the columns, as
     * markAsBookmarked does with the flag and, when bookmarking, the sync status.
     */
    public void confirmMarkAsBookmarked(String articleId, ContentValues values, boolean sync, boolean fromServer) {
        mContext.getContentResolver().update(ArticleDAO.CONTENT_URI_MARK_AS_BOOKMARKED, values, BY_ID,
                new String[]{articleId});
        if (sync && !fromServer) {
            syncBookmarks();
        }
    }

    public int countBookmarks() {
        return count(ArticleDAO.CONTENT_URI, ArticleDAO.COL_BOOKMARKED + " = 1", null);
    }

    /**
     * Whether the article's journal is signed in with an individual subscription.
     */
    public boolean isAuthenticatedAsIndividual(String articleId) {
        // Example: for article id 42 the subquery yields the rJournal of Article row 42, and the
        // result is true when any authentication row for that journal has type 0 and a non-empty
        // token.
        return count(AuthenticationDAO.CONTENT_URI, AuthenticationDAO.COL_AUTHENTICATION_TYPE + " = 0" + WITH_TOKEN
                + " AND " + AuthenticationDAO.COL_JOURNAL_ID + " IN (SELECT rJournal FROM Article WHERE _id = ?)",
                new String[]{articleId}) > 0;
    }

    public boolean isAuthenticatedUsingIndividualOrEmail() {
        // Unlike the check above, any journal counts, and types 0 and 3 both qualify.
        return count(AuthenticationDAO.CONTENT_URI, AuthenticationDAO.COL_AUTHENTICATION_TYPE + " IN (0, 3)" + WITH_TOKEN,
                null) > 0;
    }

    /**
     * Remembers the DOI of an article being un-bookmarked until the server no longer lists it.
     */
    public void listOfUnBookmarkedDOIs(String articleId) {
        Cursor cursor = mContext.getContentResolver().query(ArticleDAO.CONTENT_URI,
                new String[]{ArticleDAO.COL_IDENTIFIER}, BY_ID, new String[]{articleId}, null);
        if (cursor != null) {
            // No row or a null identifier adds nothing, and a DOI already in the list is not added
            // twice.
            if (cursor.moveToFirst() && cursor.getString(0) != null
                    && !JSONBookmarkSyncParser.doiList.contains(cursor.getString(0))) {
                JSONBookmarkSyncParser.doiList.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    /**
     * The bookmarked articles as a JSON array of their DOI and sync status.
     */
    public String getBookmarkedSyncStatusJSON() {
        JSONArray bookmarks = new JSONArray();
        // Rows without an identifier are excluded, so every object carries a DOI; a row with DOI
        // d1 and status 0 becomes {"doi":"d1","syncStatus":0}, and with no bookmarks the result is
        // "[]".
        Cursor cursor = mContext.getContentResolver().query(ArticleDAO.CONTENT_URI_FETCH_FOR_BOOKMARK_SYNC_STATUS,
                new String[]{ArticleDAO.COL_IDENTIFIER, ArticleDAO.COL_BOOKMARK_SYNC_STATUS},
                ArticleDAO.COL_BOOKMARKED + " = 1 AND " + ArticleDAO.COL_IDENTIFIER + " IS NOT NULL", null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        JSONObject bookmark = new JSONObject();
                        bookmark.put(BOOKMARK_DOI, cursor.getString(0));
                        bookmark.put(BOOKMARK_SYNC_STATUS, cursor.getInt(1));
                        bookmarks.put(bookmark);
                    } while (cursor.moveToNext());
                }
            } catch (JSONException e) {
                // A JSON error stops the loop, but the objects added before it are still returned
                // and the cursor is still closed.
                MCALogger.logException(e);
            }
            cursor.close();
        }
        return bookmarks.toString();
    }

    /**
     * Sets the sync status of the article with this DOI, bookmarking it when asked.
     *
     * @return the number of articles changed
     */
    public int markAsBookmarkedFromServer(String doi, boolean bookmark, int syncStatus) {
        ContentValues values = new ContentValues();
        // The sync status is always written, but this method only ever sets bookmarked to true,
        // never clears it; the DOI matches case-insensitively, and 0 is returned when no local
        // article has it.
        values.put(ArticleDAO.COL_BOOKMARK_SYNC_STATUS, syncStatus);
        if (bookmark) {
            values.put(ArticleDAO.COL_BOOKMARKED, true);
        }
        return mContext.getContentResolver().update(ArticleDAO.CONTENT_URI_MARK_AS_BOOKMARKED, values,
                ArticleDAO.COL_IDENTIFIER + " = ? COLLATE NOCASE", new String[]{doi});
    }

    private int count(Uri uri, String selection, String[] args) {
        int count = 0;
        // Projecting the constant 1 keeps the query minimal, since only the row count is used; a
        // null cursor counts as 0.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"1"}, selection, args, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
}
