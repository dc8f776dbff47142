/*
 * Describes the table of app-wide alert settings: an enabled flag, a date window, a title and
 * message, and a version range, along with the CREATE statement and builders that copy an entity
 * into ContentValues for insert and update. The option table refers to this table's _id with a
 * cascading foreign key, so its rows act as parents. The class is stateless and only exposes
 * constants and static builders.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.UniversalAlertSettingsEntity;
import com.evrinia.utils.Utils;

public class UniversalAlertSettingsDAO {

	// -------------------------------------
	// Constants
	// -------------------------------------

	public static final String TABLE_NAME = "UniversalAlertSettings";

	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.universalAlertSettings";

	public static final String COL_ID = "_id";

	public static final String COL_ENABLED = "enabled";

	public static final String COL_START_DATE = "startDate";

	public static final String COL_END_DATE = "endDate";

	public static final String COL_TITLE = "title";

	public static final String COL_MESSAGE = "message";

	public static final String COL_MIN_VERSION = "minVersion";

	public static final String COL_MAX_VERSION = "maxVersion";

	/**
	 * BOOLEAN has numeric affinity in SQLite, so the flag is stored as 1 or 0. Dates and versions
	 * are TEXT, so comparing them in SQL is string comparison: "9" sorts after "10".
	 */
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (" + COL_ID + " INTEGER PRIMARY KEY"
			+ "," + COL_ENABLED + " BOOLEAN" + ", " + COL_START_DATE + " TEXT"
			+ ", " + COL_END_DATE + " TEXT" + ", " + COL_TITLE + " TEXT"
			+ ", " + COL_MESSAGE + " TEXT" + ", " + COL_MIN_VERSION + " TEXT"
			+ ", " + COL_MAX_VERSION + " TEXT"
			+ ");";

	/**
	 * isEnabled is put as a Boolean, which ContentValues stores as 1 or 0. _id is omitted so the
	 * INTEGER PRIMARY KEY gets a new rowid.
	 */
	public static ContentValues contentValuesToInsert(UniversalAlertSettingsEntity universalAlert) {
		ContentValues values = new ContentValues();
		values.put(UniversalAlertSettingsDAO.COL_ENABLED, universalAlert.isEnabled());
		values.put(UniversalAlertSettingsDAO.COL_START_DATE, universalAlert.getStartDate());
		values.put(UniversalAlertSettingsDAO.COL_END_DATE, universalAlert.getEndDate());
		values.put(UniversalAlertSettingsDAO.COL_TITLE, universalAlert.getTitle());
		values.put(UniversalAlertSettingsDAO.COL_MESSAGE, universalAlert.getMessage());
		values.put(UniversalAlertSettingsDAO.COL_MIN_VERSION, universalAlert.getMinVersion());
		values.put(UniversalAlertSettingsDAO.COL_MAX_VERSION, universalAlert.getMaxVersion());
		return values;
	}

	/**
	 * Writes the same seven columns as the insert values and never _id, so the row keeps its
	 * identity and is chosen by the caller's selection.
	 */
	public static ContentValues contentValuesToUpdate(UniversalAlertSettingsEntity universalAlert) {
		ContentValues values = new ContentValues();
		values.put(UniversalAlertSettingsDAO.COL_ENABLED, universalAlert.isEnabled());
		values.put(UniversalAlertSettingsDAO.COL_START_DATE, universalAlert.getStartDate());
		values.put(UniversalAlertSettingsDAO.COL_END_DATE, universalAlert.getEndDate());
		values.put(UniversalAlertSettingsDAO.COL_TITLE, universalAlert.getTitle());
		values.put(UniversalAlertSettingsDAO.COL_MESSAGE, universalAlert.getMessage());
		values.put(UniversalAlertSettingsDAO.COL_MIN_VERSION, universalAlert.getMinVersion());
		values.put(UniversalAlertSettingsDAO.COL_MAX_VERSION, universalAlert.getMaxVersion());
		return values;
	}
}
