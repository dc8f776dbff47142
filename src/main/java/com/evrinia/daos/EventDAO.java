/*
 * Defines the Event table and three content URIs: the table itself and the by-date and by-category
 * listings. It also holds the projections and sort orders those listings use, and a builder that
 * maps an EventEntity onto a row. The builder refills a ContentValues supplied by the caller, so
 * one object can be reused across many events. The private constructor means the class is used
 * only through its static members.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.EventEntity;
import com.evrinia.utils.Utils;

/**
 * Esta clase se usa para crear la tabla en la bd con respecto al entity Event.
 * 
 */
public final class EventDAO {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.event";

	public static final String TABLE_NAME = "Event";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	public static final Uri CONTENT_URI_LIST_BY_DATE = Uri.parse("content://" + Utils.getProviderAuthority() + "/EventByDate");
	public static final Uri CONTENT_URI_LIST_BY_CAT = Uri.parse("content://" + Utils.getProviderAuthority() + "/EventByCat");

	public static final String COL_ID = "_id";
	public static final String COL_EVENT_ID = "eventId";
	public static final String COL_TITLE = "title";
	public static final String COL_SUMMARY = "summary";
	public static final String COL_LINK = "link";
	public static final String COL_LOCATION = "location";
	public static final String COL_START_DATE = "startDate";
	public static final String COL_END_DATE = "endDate";
	public static final String COL_UPDATED = "updated";
	public static final String COL_UPDATE_DATE = "updateDate";
	public static final String COL_AUTHORS = "authors";
	public static final String COL_SHORT_AUTHORS = "shortAuthors";
	public static final String COL_REL_CATEGORY = "rEventCategories";

	// -----------------------------------------------------------------
	// QUERIES
	// PROYECCION DE COLUMNAS
	public static final String[] LIST_BY_DATE_COLUMNS = { 
		COL_ID,
		COL_TITLE,
		"substr("+COL_START_DATE+", 0, 11) as " + COL_START_DATE,
		"substr("+COL_END_DATE+", 0, 11) as " + COL_END_DATE,
		COL_LOCATION,
		COL_LINK
		};

	/**
	 * SQLite's substr counts from 1, so a start of 0 with length 11 yields the first ten
	 * characters of each date. The alias keeps the original column name in the cursor, exactly as
	 * in LIST_BY_DATE_COLUMNS.
	 */
	public static final String[] LIST_BY_CATEGORY_COLUMNS = { 
		COL_ID,
		COL_TITLE,
		"substr("+COL_START_DATE+", 0, 11) as " + COL_START_DATE,
		"substr("+COL_END_DATE+", 0, 11) as " + COL_END_DATE,
		COL_LOCATION,
		COL_REL_CATEGORY,
		COL_LINK
		};
	// FIN PROYECCION DE COLUMNAS

	public static final String LIST_BY_DATE_ORDER_BY = COL_START_DATE
			+ " ASC";

	/**
	 * Rows are sorted by the category text first and by start date within each category. Both
	 * values are TEXT, so the ordering is a string comparison.
	 */
	public static final String LIST_BY_CATEGORY_ORDER_BY = COL_REL_CATEGORY
			+ " ASC , " + COL_START_DATE + " ASC";
	// QUERIES }

	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" 
			+ COL_ID 		+ " INTEGER PRIMARY KEY," 
			+ COL_EVENT_ID 	+ " INTEGER UNIQUE, " 
			+ COL_TITLE 	+ " TEXT, " 
			+ COL_SUMMARY 	+ " TEXT, " 
			+ COL_LINK 		+ " TEXT, " 
			+ COL_LOCATION 	+ " TEXT, " 
			+ COL_START_DATE 	+ " TEXT, " 
			+ COL_END_DATE 		+ " TEXT, " 
			+ COL_UPDATED 		+ " TEXT, " 
			+ COL_UPDATE_DATE 	+ " TEXT, " 
			+ COL_AUTHORS 		+ " TEXT, " 
			+ COL_SHORT_AUTHORS + " TEXT, " 
			+ COL_REL_CATEGORY 	+ " TEXT " 
			+ ")";
	
	
	
	
	/**
	 * Constructor privado que se asegura el no poder instanciar esta clase basado en la tabla
	 * 
	 *
	 */
	private EventDAO() {
		super();
	}

	/**
	 * Clears the given ContentValues before filling it, so keys left over from a previous event
	 * never reach this row, and returns that same object. eventId is UNIQUE in the table, so a
	 * second event with the same id conflicts on insert.
	 */
	public static ContentValues valuesToInsert(EventEntity event, ContentValues initialValues) {
		// Delete all previous data
		initialValues.clear();

		// Populate the ContentValues object
		initialValues.put(EventDAO.COL_EVENT_ID, event.getEventId());

		initialValues.put(EventDAO.COL_TITLE, event.getTitle());
		initialValues.put(EventDAO.COL_SUMMARY, event.getSummary());

		// Reading the link goes through getObjLink(), so the entity must carry a non-null link
		// object or this line throws.
		initialValues.put(EventDAO.COL_LINK, event.getObjLink().getHref());
		initialValues.put(EventDAO.COL_LOCATION, event.getLocation());

		initialValues.put(EventDAO.COL_START_DATE, event.getStartDate());
		initialValues.put(EventDAO.COL_END_DATE, event.getEndDate());

		initialValues.put(EventDAO.COL_UPDATED, event.getUpdated());
		
		// Only the first category's term is stored, and an empty category list makes get(0) throw.
		initialValues.put(EventDAO.COL_REL_CATEGORY, event.getCategoryList().get(0).getTerm());

		return initialValues;
	}

}
