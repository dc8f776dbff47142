/*
 * Names the feed-entry content table and its columns and gives its creation SQL, where each row
 * holds a content text tied to an entry through the integer entryId column.
 */
package com.evrinia.daos;

public class NewsContentDAO {

	private NewsContentDAO() {	}

	public static final String TABLE_NAME = "FeedEntryContents";
	public static final String COL_ID = "_id";
	public static final String COL_CONTENT = "content";
	public static final String COL_REL_ENTRY = "entryId";


	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("								
													+COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
													+COL_CONTENT+" TEXT, " 
													+COL_REL_ENTRY+" INTEGER "
													+")";
}
