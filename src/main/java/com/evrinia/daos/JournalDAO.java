/*
 * Defines the SQLite schema, content-provider URIs and selection fragments for the journal table,
 * and copies a JournalEntity into ContentValues for an insert or an update. The class holds only
 * constants and two static builders, and the column-name constants are shared by CREATE_TABLE, the
 * selections and the builders, so renaming one changes all of them together. The two payloads
 * differ on purpose: the insert one sets the subscribed flag but not the delete flag, and the
 * update one sets the delete flag but leaves subscribed alone, so an update keeps the subscription
 * state already stored.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.JournalEntity;
import com.evrinia.utils.Utils;

public final class JournalDAO {

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private JournalDAO(){}
	
	public static final String TABLE_NAME = "Journal";
	public static final String COL_ID = "_id";
	public static final String COL_JOURNAL_ID = "journalId";
	public static final String COL_JID = "jid";
	public static final String COL_NAME = "name";
	public static final String COL_JOURNALCAT = "journalCategory";
	public static final String COL_JOURNAL_POS = "journalPos";
	public static final String COL_TO_DELETE = "journalDelete";
	public static final String COL_SUBSCRIBED = "subscribed";
	public static final String COL_FREE_ACCESS = "isFreeAccess";
	public static final String COL_ANNUALMEETING = "isAnnualMeeting";
	public static final String COL_ABBREVIATION = "abbreviation";
    public static final String COL_COVER_IMAGE_PATH = "CoverImagePath";
    public static final String COL_EXCLUDED_JOURNAL_FROM_ALL_ARTICLES = "excludedJournalFromAll";
    public static final String COL_VISUAL_ABSTRACT_ENABLED = "isVisualAbstractEnabled";
    public static final String COL_RIGHTS_LINK_ENABLED = "isRightslinks";
    public static final String COL_COVER_IMAGE_URL = "coverImageURL";

    //DO NOT CHANGE THE ORDER OF THE COLUMNS...
	public static final String CREATE_TABLE = String.format("CREATE TABLE IF NOT EXISTS "
                                                        +TABLE_NAME+" ("
                                                        +COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                                                        +COL_JOURNAL_ID+" INTEGER, "
                                                        +COL_JID+" TEXT, " 
                                                        +COL_NAME+" TEXT, " 
                                                        +COL_SUBSCRIBED +" BOOLEAN, " 
                                                        +COL_ANNUALMEETING+" BOOLEAN, "
                                                        +COL_JOURNALCAT+" TEXT, "
                                                        +COL_FREE_ACCESS+" BOOLEAN, "
                                                        +COL_JOURNAL_POS+" INTEGER, "
                                                        +COL_TO_DELETE+" BOOLEAN, "
                                                        +COL_ABBREVIATION+" TEXT, "
                                                        +COL_COVER_IMAGE_PATH+" TEXT, "
                                                        +COL_EXCLUDED_JOURNAL_FROM_ALL_ARTICLES+" BOOLEAN, "
                                                        +COL_VISUAL_ABSTRACT_ENABLED+" BOOLEAN "+","
                                                        +COL_RIGHTS_LINK_ENABLED+ " BOOLEAN, "
                                                        +COL_COVER_IMAGE_URL+" TEXT "
														+")");

	/**
	 * Both join constants resolve to the table-qualified "Journal.journalId", so the column stays
	 * unambiguous when the query joins another table that also has a journalId column.
	 */
	public static final String LEFT_JOIN_BY_JOURNAL_ID_WHERE_VALUE = TABLE_NAME+'.'+COL_JOURNAL_ID;
	public static final String INNER_JOIN_FETCH_JOURNAL_ID_WHERE_VALUE = TABLE_NAME+'.'+COL_JOURNAL_ID;
	/**
	 * Format template for an id list; for example String.format(WHEREIN, "3,7") gives
	 * "Journal.journalId IN (3,7)", and the caller must supply the comma-separated ids.
	 */
	public static final String WHEREIN = LEFT_JOIN_BY_JOURNAL_ID_WHERE_VALUE+" IN (%s)";

	/**
	 * Selection clause to identify which journals are considered as Annual Meetings
	 */
	public static final String JOURNAL_IS_ANNUAL_MEETING_SELECTION = COL_ANNUALMEETING + " = 1";
	/**
	 * A row whose annual-meeting flag is NULL matches neither this selection nor the one above,
	 * because NULL compared with 1 yields NULL in SQLite.
	 */
	public static final String JOURNALS_NOT_ANNUAL_MEETING_SELECTION = COL_ANNUALMEETING + " != 1";

	/**
	 * MIME type for a cursor over many journal rows.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.journal";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME);
	/**
	 * Uses the distinct path segment "JournalWithAuthentication", so a provider can tell these
	 * requests apart from ones on CONTENT_URI.
	 */
	public static final Uri CONTENT_URI_FETCH_WITH_AUTHENTICATION = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME+"WithAuthentication");

	/**
	 * Returns a new ContentValues on each call and leaves _id out, so SQLite assigns it through
	 * AUTOINCREMENT. Boolean getters are stored as 1 or 0, which is what the "= 1" selections
	 * above test.
	 */
	public static ContentValues contentValuesToInsert(JournalEntity j){
		ContentValues cv = new ContentValues();
		cv.put(COL_JOURNAL_ID, j.getJournalId());
		cv.put(COL_JID, j.getJid());
		cv.put(COL_NAME, j.getName());
		cv.put(COL_SUBSCRIBED, j.isSubscribed());
		cv.put(COL_JOURNALCAT, j.getJournalCatName());
		cv.put(COL_ANNUALMEETING, j.isIncludesAnnualMeeting());
		cv.put(COL_FREE_ACCESS, j.isFreeAccess());
		cv.put(COL_JOURNAL_POS, j.getJournalPosition());
		cv.put(COL_ABBREVIATION, j.getAbbreviation());
		
		// The cover path is put only when it is non-null, so the column stays NULL on insert, and
		// on an update an existing stored path is kept instead of being cleared.
		if(j.getCoverImagePath() != null){
			cv.put(COL_COVER_IMAGE_PATH, j.getCoverImagePath());
		}
		cv.put(COL_EXCLUDED_JOURNAL_FROM_ALL_ARTICLES, j.isExcludedJournalFromAllArticles());
		cv.put(COL_VISUAL_ABSTRACT_ENABLED, j.getVisualAbstractImagesEnabled());
		// Unlike the cover path, the cover URL is written even when null.
		cv.put(COL_COVER_IMAGE_URL, j.getCoverImageURL());
		return cv;
	}
	
	/**
	 * Builds the update payload with the same columns as the insert one, except that it writes the
	 * delete flag and omits the subscribed flag.
	 */
	public static ContentValues contentValuesToUpdate(JournalEntity j){
		ContentValues cv = new ContentValues();
		cv.put(COL_JOURNAL_ID, j.getJournalId());
		cv.put(COL_JID, j.getJid());
		cv.put(COL_NAME, j.getName());
		cv.put(COL_JOURNALCAT, j.getJournalCatName());
        cv.put(COL_TO_DELETE, j.isToDelete());
		cv.put(COL_ANNUALMEETING, j.isIncludesAnnualMeeting());
		cv.put(COL_FREE_ACCESS, j.isFreeAccess());
		cv.put(COL_JOURNAL_POS, j.getJournalPosition());
		cv.put(COL_ABBREVIATION, j.getAbbreviation());
		
		// The same null check as in the insert builder, so a null path never overwrites one
		// already saved.
		if(j.getCoverImagePath() != null){
			cv.put(COL_COVER_IMAGE_PATH, j.getCoverImagePath());
		}
		
		cv.put(COL_EXCLUDED_JOURNAL_FROM_ALL_ARTICLES, j.isExcludedJournalFromAllArticles());
		cv.put(COL_VISUAL_ABSTRACT_ENABLED, j.getVisualAbstractImagesEnabled());
		cv.put(COL_COVER_IMAGE_URL, j.getCoverImageURL());

		return cv;
	}

}
