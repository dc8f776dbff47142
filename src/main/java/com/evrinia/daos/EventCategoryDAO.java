/*
 * Defines the EventCategory table of id and name, its URI, a projection and selection that look up
 * an id by name, and a builder from EventCategoryEntity.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.EventCategoryEntity;
import com.evrinia.utils.Utils;

public final class EventCategoryDAO {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.EventCategory";
	
	public static final String TABLE_NAME = "EventCategory";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	
	public static final String COL_ID = "_id";
	public static final String COL_NAME = "name";
	
	// SELECTION VARIABLES
	public static final String[] ID_BY_NAME_COLUMNS = {
		COL_ID};
	/**
	 * The single ? is bound to the category name through the selection arguments, and
	 * ID_BY_NAME_COLUMNS makes the query return only _id.
	 */
	public static final String ID_BY_NAME_SELECTION =
		COL_NAME+" = ?";//name

	public static final String CREATE_TABLE=
			"CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
			+COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
			+COL_NAME+" TEXT "
			+")";

	/**
	 * The entity's category id is written into _id explicitly, so the AUTOINCREMENT key takes the
	 * supplied value instead of generating one.
	 */
	public static ContentValues valuesToInsert(EventCategoryEntity eventCat) {

		ContentValues initialValues = new ContentValues();

		// Populate the ContentValues object
		initialValues.put(EventCategoryDAO.COL_ID,
				Integer.valueOf(eventCat.getCategoryId()));
		initialValues.put(EventCategoryDAO.COL_NAME, eventCat.getName());

		return initialValues;
	}
}
