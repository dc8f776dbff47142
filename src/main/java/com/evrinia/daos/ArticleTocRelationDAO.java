/*
 * Holds the SQL and content-provider constants for a link table that pairs an article id with a
 * table-of-contents id and an order number. It also has a helper that packs one such pair into
 * ContentValues. Every URI is built once, when the class loads, from the authority that Utils
 * supplies, so all callers share the same values.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.utils.Utils;

public class ArticleTocRelationDAO {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.articletocrelation";
	
	public static final String TABLE_NAME = "ArticleTocRelationship";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	public static final Uri CONTENT_URI_DELETE_BY_ARTICLES_ID = Uri.parse("content://" + Utils.getProviderAuthority() + "/ArticleTocRelationshipDeleteByArticlesId");
	/**
	 * Each extra URI uses its own path under the provider authority instead of the table name.
	 */
	public static final Uri CONTENT_URI_FETCH_TOC_ID = Uri.parse("content://" + Utils.getProviderAuthority() + "/ArticleTocRelationshipfetchTocId");
	public static final Uri CONTENT_URI_FETCH_ALL_CATEGORIES = Uri.parse("content://" + Utils.getProviderAuthority() + "/ArticleTocRelationshipAllToc");

	public static final String COL_ARTICLE_ID = "articleId";
	public static final String COL_TOC_ID = "tocId";
	public static final String COL_ORDER_NUM = "orderNum";
	
	/**
	 * The composite key lets an article sit under many tocs and a toc hold many articles, but each
	 * pair may appear only once.
	 */
	public static final String CREATE_TABLE=
		"CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
		+COL_ARTICLE_ID+" INTEGER,"
		+COL_TOC_ID+" INTEGER,"
		+COL_ORDER_NUM+" INTEGER"
		+", PRIMARY KEY ("+COL_ARTICLE_ID+", "+COL_TOC_ID+" ))";
	
	private ArticleTocRelationDAO() {
		super();
	}

	/**
	 * The categoryId argument is stored in the tocId column, and order goes to orderNum unchanged.
	 */
	public static ContentValues contentValuesToInsert(int articleId, int categoryId, int order) {
		
		ContentValues newValues = new ContentValues();
		newValues.put(ArticleTocRelationDAO.COL_ARTICLE_ID, articleId);
		newValues.put(ArticleTocRelationDAO.COL_TOC_ID, categoryId);
		newValues.put(ArticleTocRelationDAO.COL_ORDER_NUM, order);
				
		return newValues;
	}


}
