/*
 * Defines the ArticleUsage table, where each row records a count for one article DOI, metric,
 * material code and event, along with a status and an authentication link. There are two builders:
 * one fills a complete new row, and the other sets only the count and its date. A row is written
 * first with contentValuesToInsert and later changed with contentValuesToUpdate. Because
 * ContentValues for an update carries only the listed columns, the other columns keep what the
 * insert stored.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.ArticleUsageEntity;
import com.evrinia.utils.Utils;

public class ArticleUsageDAO {
	
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.articleusage";

	public static final String TABLE_NAME = "ArticleUsage";
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ Utils.getProviderAuthority() + "/" + TABLE_NAME);
	
	/**
	 * These are text forms of the 1 or 0 that a boolean column holds, for comparisons against
	 * isOpen or isPublicAccess.
	 */
	public static final String ARTICLE_USAGE_YES = "1";
	public static final String ARTICLE_USAGE_NO = "0";

	public static final String COL_ID = "_id";
	public static final String COL_JID = "jid";
	public static final String COL_ARTICLE_DOI = "articleDOI";
	public static final String COL_METRIC_TYPE = "metricType";
	public static final String COL_MATERIAL_CODE = "materialCode";
	public static final String COL_COUNT = "count";
	public static final String COL_EVENT = "event";
	public static final String COL_STATUS = "status";
	public static final String COL_LAST_COUNT_DATE = "lastCountDate";
	public static final String COL_IS_OPEN = "isOpen";
	public static final String COL_REL_AUTHENTICATION = "rAuthentication";
	public static final String COL_IS_PUBLIC_ACCESS = "isPublicAccess";

	/**
	 * _id is left out of both builders, so SQLite assigns it as the rowid. Both boolean columns
	 * use BOOLEAN, which SQLite stores with numeric affinity.
	 */
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " ("
			+ COL_ID
			+ " INTEGER PRIMARY KEY,"
			+ COL_ARTICLE_DOI + " TEXT, "
			+ COL_METRIC_TYPE + " TEXT, "
			+ COL_MATERIAL_CODE + " TEXT, "
			+ COL_COUNT + " INTEGER, "
			+ COL_EVENT + " TEXT, "
			+ COL_STATUS + " TEXT, "
			+ COL_LAST_COUNT_DATE  + " INTEGER, " 
			+ COL_IS_OPEN + " BOOLEAN, " 
			+ COL_REL_AUTHENTICATION + " INTEGER, " 
			+ COL_JID + " TEXT, " 
			+ COL_IS_PUBLIC_ACCESS + " BOOLEAN)";

	/**
	 * The builder copies all eleven non-key columns from the entity. Because _id is absent, the
	 * row's identity depends on where the provider inserts it.
	 */
	public static ContentValues contentValuesToInsert(ArticleUsageEntity au) {
		ContentValues newValues = new ContentValues();

		newValues.put(ArticleUsageDAO.COL_ARTICLE_DOI, au.getArticleDOI());
		newValues.put(ArticleUsageDAO.COL_METRIC_TYPE, au.getMetricType());
		newValues.put(ArticleUsageDAO.COL_MATERIAL_CODE, au.getMaterialCode());
		newValues.put(ArticleUsageDAO.COL_COUNT, au.getCount());
		newValues.put(ArticleUsageDAO.COL_EVENT, au.getEvent());
		newValues.put(ArticleUsageDAO.COL_STATUS, au.getStatus());
		newValues.put(ArticleUsageDAO.COL_LAST_COUNT_DATE, au.getLastCountDate());
		newValues.put(ArticleUsageDAO.COL_IS_OPEN, au.isOpen());
		newValues.put(ArticleUsageDAO.COL_REL_AUTHENTICATION, au.getRelAuthentication());
		newValues.put(ArticleUsageDAO.COL_JID, au.getJid());
		newValues.put(ArticleUsageDAO.COL_IS_PUBLIC_ACCESS, au.isPublicAccess());

		return newValues;
	}

	/**
	 * Only count and lastCountDate are set, so an update with these values leaves the DOI, metric,
	 * status and flags as they were.
	 */
	public static ContentValues contentValuesToUpdate(int count, String countDate) {
		ContentValues newValues = new ContentValues();

		newValues.put(ArticleUsageDAO.COL_COUNT, count);
		newValues.put(ArticleUsageDAO.COL_LAST_COUNT_DATE, countDate);

		return newValues;
	}

}
