/*
 * Declares the related-article table, its URIs and a builder that copies a RelatedArticleEntity
 * into ContentValues under a parent article id stored in rArticle. The UNIQUE(rArticle, doi) ON
 * CONFLICT IGNORE constraint keeps the first row stored for a given article and DOI and silently
 * drops later inserts of the same pair.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.RelatedArticleEntity;
import com.evrinia.utils.Utils;

public class RelatedArticleDAO {

	private RelatedArticleDAO() {}

	public static final String TABLE_NAME = "RelatedArticle";
	public static final String COL_ID = "_id";
	public static final String COL_REL_ARTICLE = "rArticle";
	public static final String COL_AID = "aId";
	public static final String COL_DOI = "doi";
	public static final String COL_TITLE = "title";
	public static final String COL_ABSTRACTURL = "abstractUrl";
	public static final String COL_FULLTEXTURL = "fullTextUrl";

    /**
     * For example, inserting rArticle 10 with the same DOI twice leaves one row, and the second
     * insert keeps none of its values. A NULL DOI never conflicts, because SQLite treats NULLs in
     * a UNIQUE constraint as distinct.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
                                                    +COL_ID+" INTEGER PRIMARY KEY,"
                                                    +COL_REL_ARTICLE+" INTEGER, "
                                                    +COL_AID+" INTEGER, "
                                                    +COL_DOI+" TEXT, "
                                                    +COL_TITLE+" TEXT, "
                                                    +COL_ABSTRACTURL+" TEXT, "
                                                    +COL_FULLTEXTURL+" TEXT, "
                                                    +"UNIQUE ("+COL_REL_ARTICLE+","+COL_DOI+") ON CONFLICT IGNORE)";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME);
    /**
     * These two URIs append fixed suffixes to the table name, giving the delete-by-articles and
     * fetch-by-articles requests paths of their own.
     */
    public static final Uri CONTENT_URI_DELETE_BY_ARTICLES_ID = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME+"DeleteByArticlesId");
    public static final Uri CONTENT_URI_FETCH_RELATED_ARTICLES = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME+"FetchByArticlesId");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.relatedarticle";

	/**
	 * Returns a new ContentValues in which articleID becomes rArticle, the parent article. _id is
	 * left out so SQLite assigns it on insert.
	 */
	public static ContentValues contentValuesToInsert(RelatedArticleEntity relatedArticleEntity, int articleID){
		ContentValues values = new ContentValues();
		values.put(COL_REL_ARTICLE, articleID);
		values.put(COL_AID, relatedArticleEntity.getaId()); 
		values.put(COL_DOI, relatedArticleEntity.getDoi());
		values.put(COL_TITLE, relatedArticleEntity.getTitle());
		values.put(COL_ABSTRACTURL, relatedArticleEntity.getAbstractUrl());
		values.put(COL_FULLTEXTURL, relatedArticleEntity.getFullTextUrl());
		return values;
	}
}
