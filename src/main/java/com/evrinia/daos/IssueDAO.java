/*
 * Holds the schema, URI, projection, selection and join column for journal issues, plus builders
 * for insert and update rows. The insert row uses the issue's own id as both _id and issueId, so
 * the primary key matches the id from the source data. The update row leaves both ids out and
 * rewrites the descriptive fields and the journal link. Neither builder writes pathImg or
 * coverImgCurrentTimeStamp, so those columns are only changed by other code.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.IssueEntity;
import com.evrinia.utils.Utils;

public final class IssueDAO {

	private IssueDAO() {

	};
	
	public static final String TABLE_NAME  = "Issue";

	// Columns of table
	public static final String COL_ID = "_id";
	public static final String COL_ISSUE_ID = "issueId";
	public static final String COL_NUMBER = "issueNumber";
	public static final String COL_VOLUME = "volume";
	public static final String COL_DISPLAY_NAME = "displayName";
	public static final String COL_CAPTION = "caption";
	public static final String COL_COVER_IMG = "coverImg";
	public static final String COL_COVER_IMG_TIMESTAMP_FROM_FEED = "coverImgTimeStampFromFeed";
	public static final String COL_COVER_IMG_CURRENT_TIMESTAMP = "coverImgCurrentTimeStamp";
	public static final String COL_PATH_IMG = "pathImg";
	public static final String COL_RELEASED = "releasedOn";
	public static final String COL_REL_JOURNAL = "rJournal";
	public static final String COL_SUPPLEMENT = "supplement";
	public static final String COL_IS_OPEN = "isOpen";

	/**
	 * _id is INTEGER PRIMARY KEY with no AUTOINCREMENT and no conflict clause. A plain second
	 * insert of the same issue id fails with a constraint error instead of replacing the row.
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
					COL_ID + " INTEGER PRIMARY KEY," +
					COL_ISSUE_ID + " INTEGER, " +
					COL_NUMBER + " INTEGER, " +
					COL_VOLUME + " INTEGER, " +
					COL_DISPLAY_NAME + " TEXT, " +
					COL_CAPTION + " TEXT, " +
					COL_COVER_IMG + " TEXT, " +
					COL_COVER_IMG_TIMESTAMP_FROM_FEED + " TEXT, " +
					COL_COVER_IMG_CURRENT_TIMESTAMP + " TEXT, " +
					COL_PATH_IMG + " TEXT, "+
					COL_RELEASED + " TEXT, " +
					COL_REL_JOURNAL + " INTEGER, " +
					COL_SUPPLEMENT + " BOOLEAN," +
					COL_IS_OPEN + " BOOLEAN)";

	public static final String   CONTENT_TYPE  = "vnd.android.cursor.dir/vnd.sheridan.issues";

	// URI and authority
	public static final Uri CONTENT_URI = Uri.parse("content://"+ Utils.getProviderAuthority() +"/" + TABLE_NAME);

	/**
	 * The projection returns only issueId, to be used together with ISSUES_BY_JOURNALID_SELECTION.
	 */
	public static final String[] ISSUES_BY_JOURNALID_COLUMNS = new String[] {
		COL_ISSUE_ID
	};
	
	/**
	 * The column is table-qualified as Issue.issueId so it stays unambiguous in a joined query.
	 */
	public static final String LEFT_JOIN_BY_ISSUE_ID_WHERE_VALUE = TABLE_NAME + "." + COL_ISSUE_ID;
	
	/**
	 * Takes one argument, the journal id stored in rJournal.
	 */
	public static final String ISSUES_BY_JOURNALID_SELECTION = COL_REL_JOURNAL + " = ?";

	public static ContentValues contentValuesToInsert(final IssueEntity issueEntity,
			final int journalId) {


		ContentValues values = new ContentValues();
		// For example, an issue with id 512 is stored with both _id and issueId set to 512, so a
		// lookup by either column finds the same row.
		values.put(COL_ID, issueEntity.getIssueId());
		values.put(COL_ISSUE_ID, issueEntity.getIssueId());
		values.put(COL_NUMBER, issueEntity.getNumber());
		values.put(COL_VOLUME, issueEntity.getVolume());
		values.put(COL_DISPLAY_NAME, issueEntity.getDisplayName());
		values.put(COL_CAPTION, issueEntity.getCaption());
		values.put(COL_COVER_IMG, issueEntity.getCoverImg());
		// Only the timestamp from the feed is written here; the current timestamp and the image
		// path are left to other code.
		values.put(COL_COVER_IMG_TIMESTAMP_FROM_FEED, issueEntity.getLargeCoverImgTimestampFromFeed());
		values.put(COL_RELEASED, issueEntity.getReleasedOn());
		values.put(COL_REL_JOURNAL, journalId);
		values.put(COL_SUPPLEMENT, issueEntity.isSupplemental());
		values.put(COL_IS_OPEN, issueEntity.isOpen());
		
		return values;
	}
	
	/**
	 * Leaves _id and issueId out so the row keeps its identity. Because rJournal is set from
	 * journalId, an update can move the issue to another journal.
	 */
	public static ContentValues contentValuesToUpdate(final IssueEntity issueEntity
			, final int journalId){
		
		ContentValues values = new ContentValues();
		values.put(COL_NUMBER, issueEntity.getNumber());
		values.put(COL_VOLUME, issueEntity.getVolume());
		values.put(COL_DISPLAY_NAME, issueEntity.getDisplayName());
		values.put(COL_CAPTION, issueEntity.getCaption());
		values.put(COL_COVER_IMG, issueEntity.getCoverImg());
		values.put(COL_COVER_IMG_TIMESTAMP_FROM_FEED, issueEntity.getLargeCoverImgTimestampFromFeed());
		values.put(COL_RELEASED, issueEntity.getReleasedOn());
		values.put(COL_REL_JOURNAL, journalId);
		values.put(COL_SUPPLEMENT, issueEntity.isSupplemental());
		values.put(COL_IS_OPEN, issueEntity.isOpen());
		
		return values;
	}
}
