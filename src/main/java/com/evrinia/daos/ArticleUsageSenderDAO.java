/*
 * Defines a table of start and end values stored as INTEGER, with its content URI and a builder
 * that copies both values from an ArticleUsageSenderEntity.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.ArticleUsageSenderEntity;
import com.evrinia.utils.Utils;

public class ArticleUsageSenderDAO {
	
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.articleusagesender";

	public static final String TABLE_NAME = "ArticleUsageSender";
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ Utils.getProviderAuthority() + "/" + TABLE_NAME);
	

	public static final String COL_ID = "_id";
	public static final String COL_START_DATE = "startDate";
	public static final String COL_END_DATE = "endDate";


	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ COL_ID
			+ " INTEGER PRIMARY KEY,"
			+ COL_START_DATE + " INTEGER, "
			+ COL_END_DATE + " INTEGER)";


	/**
	 * _id is not set and the table has no other unique column, so each insert with these values
	 * adds a new row instead of replacing an existing one.
	 */
	public static ContentValues contentValuesToInsert(ArticleUsageSenderEntity aus) {
		ContentValues newValues = new ContentValues();

		newValues.put(ArticleUsageSenderDAO.COL_START_DATE, aus.getStartDate());
		newValues.put(ArticleUsageSenderDAO.COL_END_DATE, aus.getEndDate());

		return newValues;
	}
}
