/*
 * Describes the table of alert options: name, columns, a CREATE statement tying each option to its
 * parent alert-settings row, and two builders that copy an entity into ContentValues. Neither
 * builder writes _id, so inserts get an id from SQLite and updates must pick their row through a
 * selection. Stateless; other code reads the constants.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.UniversalAlertOptionEntity;
import com.evrinia.utils.Utils;

public class UniversalAlertOptionDAO {

	// -------------------------------------
	// Constants
	// -------------------------------------

	public static final String TABLE_NAME = "UniversalAlertOption";

	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.universalAlertOption";

	public static final String COL_ID = "_id";

	public static final String COL_TYPE = "type";

	public static final String COL_TITLE = "title";

	public static final String COL_URL = "url";

	public static final String COL_POSITION = "position";

	/**
	 * The column name rUniversalAlert differs from the constant name; it holds the _id of the
	 * owning UniversalAlertSettings row.
	 */
	public static final String COL_UNIVERSAL_ALERT_ID = "rUniversalAlert";

	/**
	 * ON DELETE CASCADE removes a settings row's options along with it, but SQLite enforces this
	 * only when foreign keys are switched on for the connection. Position is TEXT, so ordering by
	 * it is lexical: "10" sorts before "2".
	 */
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (" + COL_ID + " INTEGER PRIMARY KEY"
			+ "," + COL_TYPE + " TEXT" + ", " + COL_TITLE + " TEXT"
			+ ", " + COL_URL + " TEXT" + ", " + COL_POSITION + " TEXT"
			+ ", " + COL_UNIVERSAL_ALERT_ID + " INTEGER"
			+ ", FOREIGN KEY(" + COL_UNIVERSAL_ALERT_ID + ") REFERENCES " + UniversalAlertSettingsDAO.TABLE_NAME
			+ "(" + UniversalAlertSettingsDAO.COL_ID + ") ON DELETE CASCADE"
			+ ");";

	/**
	 * _id is left out so its INTEGER PRIMARY KEY column receives a fresh rowid on insert.
	 */
	public static ContentValues contentValuesToInsert(UniversalAlertOptionEntity universalAlertOption) {
		ContentValues values = new ContentValues();
		values.put(UniversalAlertOptionDAO.COL_TYPE, universalAlertOption.getType());
		values.put(UniversalAlertOptionDAO.COL_TITLE, universalAlertOption.getTitle());
		values.put(UniversalAlertOptionDAO.COL_URL, universalAlertOption.getUrl());
		values.put(UniversalAlertOptionDAO.COL_POSITION, universalAlertOption.getPosition());
		values.put(UniversalAlertOptionDAO.COL_UNIVERSAL_ALERT_ID, universalAlertOption.getUniversalAlert());
		return values;
	}

	/**
	 * Holds the same five columns as the insert values; without _id the existing id is never
	 * overwritten, and the caller's where clause chooses which row changes.
	 */
	public static ContentValues contentValuesToUpdate(UniversalAlertOptionEntity universalAlertOption) {
		ContentValues values = new ContentValues();
		values.put(UniversalAlertOptionDAO.COL_TYPE, universalAlertOption.getType());
		values.put(UniversalAlertOptionDAO.COL_TITLE, universalAlertOption.getTitle());
		values.put(UniversalAlertOptionDAO.COL_URL, universalAlertOption.getUrl());
		values.put(UniversalAlertOptionDAO.COL_POSITION, universalAlertOption.getPosition());
		values.put(UniversalAlertOptionDAO.COL_UNIVERSAL_ALERT_ID, universalAlertOption.getUniversalAlert());
		return values;
	}
}
