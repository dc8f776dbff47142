/*
 * Defines the ArticleType table and its content URI, plus a builder that turns an
 * ArticleTypeEntity and a journal id into one row of ContentValues.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.ArticleTypeEntity;
import com.evrinia.utils.Utils;

public final class ArticleTypeDAO {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.articletype";
	
	public static final String TABLE_NAME = "ArticleType";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	
	public static final String COL_ID = "_id";
	public static final String COL_JOURNAL_ID = "journalId";
	public static final String COL_NAME = "name";
	public static final String COL_ORDER_NUM = "orderNum";
	
	
	/**
	 * These are table-qualified column names, so a WHERE clause still resolves when a joined table
	 * has a column with the same name.
	 */
	public static final String LEFT_JOIN_BY_JOURNAL_ID_WHERE_VALUE = TABLE_NAME + "." + COL_JOURNAL_ID;
	public static final String LEFT_JOIN_BY_NAME_WHERE_VALUE = TABLE_NAME + "." + COL_NAME;

	
	/**
	 * The key is journalId plus _id, so the same type id may exist once in each journal.
	 */
	public static final String CREATE_TABLE=
		"CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
		+COL_JOURNAL_ID+" INTEGER,"
		+COL_ID+" INTEGER,"
		+COL_NAME+" TEXT,"
		+COL_ORDER_NUM+" INTEGER"
		+", PRIMARY KEY ("+COL_JOURNAL_ID+", "+COL_ID+" ))";

	private ArticleTypeDAO() {
		super();
	}
	
	/**
	 * The journal id comes from the caller, not the entity.
	 */
	public static ContentValues contentValuesToInsert(ArticleTypeEntity article, int jid) {
		ContentValues newValues = new ContentValues();
		newValues.put(ArticleTypeDAO.COL_JOURNAL_ID,	jid);			
		newValues.put(ArticleTypeDAO.COL_ID, 			article.getId());
		newValues.put(ArticleTypeDAO.COL_NAME,			article.getName());	
		newValues.put(ArticleTypeDAO.COL_ORDER_NUM,		article.getOrderNum());	
			 
		return newValues;
	}

}
