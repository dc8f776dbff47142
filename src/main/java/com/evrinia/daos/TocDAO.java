/*
 * Describes the table-of-contents table: its name, columns and CREATE statement, the content URIs
 * that address it, and a helper that turns a TocEntity and a journal id into a ContentValues row.
 * Rows are keyed by journal id and id together, so the same entry id can exist once under each
 * journal. The class holds no state and cannot be instantiated; callers read its constants to
 * build queries, joins and URIs.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.TocEntity;
import com.evrinia.utils.Utils;

public class TocDAO {

	// -------------------------------------
	// Constants
	// -------------------------------------

	public static final String TABLE_NAME = "Toc";

	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.toc";

	/**
	 * Uses the path TocByIssue rather than the table name, so it addresses a different route than
	 * CONTENT_URI under the same authority.
	 */
	public static final Uri CONTENT_URI_FETCH_CATEGORY_BY_ISSUE = Uri.parse("content://" + Utils.getProviderAuthority()
			+ "/" + "TocByIssue");

	public static final Uri CONTENT_URI_FETCH_TOC_ORDER_NUM = Uri.parse("content://" + Utils.getProviderAuthority()
			+ "/" + "TocfetchTocOrderNum");

	public static final String COL_ID = "_id";

	public static final String COL_NAME = "name";

	public static final String COL_PLURAL_NAME = "pluralName";

	public static final String COL_FORMATTED_NAME = "formattedName";

	public static final String COL_FORMATTED_PLURAL_NAME = "formattedPluralName";

	public static final String COL_ORDER_NUM = "orderNum";

	public static final String COL_JOURNAL_ID = "journalId";

	public static final String AS_COL_TOC_NAME = "tocName";

	/**
	 * Format template whose %s the caller fills with comma-separated ids, e.g.
	 * String.format(WHEREIN, "3,7") gives "Toc._Id IN (3,7)"; the table prefix keeps it
	 * unambiguous inside joins.
	 */
	public static final String WHEREIN = TABLE_NAME + "._Id IN (%s)";

	/**
	 * The column is qualified as Toc.journalId so it can be compared with another table's column
	 * in a join without ambiguity.
	 */
	public static final String LEFT_JOIN_BY_JOURNAL_ID_WHERE_VALUE = TABLE_NAME + "." + COL_JOURNAL_ID;

	/**
	 * The composite key (journalId, _id) lets the same _id appear under different journals;
	 * inserting an existing pair again is a key conflict, handled by whatever conflict rule the
	 * insert uses.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (" + COL_JOURNAL_ID + " INTEGER"
			+ "," + COL_ID + " INTEGER"
			+ "," + COL_NAME + " TEXT"
			+ "," + COL_PLURAL_NAME + " TEXT"
			+ "," + COL_ORDER_NUM + " INTEGER"
			+ ", " + COL_FORMATTED_NAME + " TEXT"
			+ "," + COL_FORMATTED_PLURAL_NAME + " TEXT"
			+ ", PRIMARY KEY (" + COL_JOURNAL_ID + ", " + COL_ID + " )"
			+ ")";

	// -------------------------------------
	// Constructor
	// -------------------------------------

	private TocDAO() {
		// Empty...
	}

	// -------------------------------------
	// Public
	// -------------------------------------

	public static ContentValues contentValuesToInsert(TocEntity toc, int jid) {
		// The journal id comes from the parameter rather than the entity, and all seven columns
		// are set, so each call yields a complete row for the composite key.
		ContentValues values = new ContentValues();
		values.put(TocDAO.COL_JOURNAL_ID, jid);
		values.put(TocDAO.COL_ID, toc.getId());
		values.put(TocDAO.COL_NAME, toc.getName());
		values.put(TocDAO.COL_ORDER_NUM, toc.getOrderNum());
		values.put(TocDAO.COL_PLURAL_NAME, toc.getPluralName());
		values.put(TocDAO.COL_FORMATTED_NAME, toc.getFormattedName());
		values.put(TocDAO.COL_FORMATTED_PLURAL_NAME, toc.getFormattedPluralName());
		return values;
	}
}
