package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.utils.Utils;

/**
 * Esta clase se usa para crear la tabla  de categorias asociadas a un evento
 */
public final class EventCategoriesDAO {
	
	/**
	 * MIME type used by the provider for the event-category link rows.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.EventCategories";
	
	public static final String TABLE_NAME = "EventCategories";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	
	public static final String COL_EVENT_ID = "eventId";
	public static final String COL_ECATEGORY_ID= "eventCategoryId";
    
	public static final String CREATE_TABLE=
			"CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
			+COL_EVENT_ID+" INTEGER ,"
			//FK Que hace referencia al ID de la tabla EVENT
			+COL_ECATEGORY_ID+" INTEGER "
			// FK Que hace referencia al ID de la tabla EventCategory
			+", PRIMARY KEY ("+COL_EVENT_ID+", "+COL_ECATEGORY_ID+" ))";
    

	private EventCategoriesDAO() {
		super();
	}
	
	/**
	 * Reuses the caller's ContentValues: clearing it first stops keys from an earlier call from
	 * leaking in. The object passed in is the one returned.
	 */
	public static ContentValues valuesToInsert(long eventId, long eventCategoryId, ContentValues eventCat) {

		// Delete all previous data
		eventCat.clear();

		// Populate the ContentValues object
		eventCat.put(EventCategoriesDAO.COL_EVENT_ID, Long.valueOf(eventId));

		eventCat.put(
				EventCategoriesDAO.COL_ECATEGORY_ID,
				Long.valueOf(eventCategoryId));

		return eventCat;
	}
 

}
