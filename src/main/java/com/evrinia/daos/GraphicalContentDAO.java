/*
 * Holds the schema, URIs, projection and where clauses for images linked to articles, plus
 * builders for full insert rows and for path-only updates. Each row records a content id, an image
 * type (the constants given are full and scaled), a local path, a URL and the owning article id.
 * The unique key (contentId, rArticle, typeImage) with REPLACE lets one article keep both a full
 * and a scaled copy of the same content. Inserting the same triple again replaces the earlier row.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.GraphicalContentEntity;
import com.evrinia.utils.Utils;

public final class GraphicalContentDAO {

	private GraphicalContentDAO() {
	}

	public static final String TABLE_NAME  = "GraphicalContent";

	// Columns of table
	public static final String COL_ID         = "_id";
	public static final String COL_CONTENT_ID = "contentId";
	public static final String COL_TYPE_IMAGE = "typeImage";
	public static final String COL_PATH       = "localPath";
	public static final String COL_URL        = "url";
	public static final String COL_REL_ARTICLE   = "rArticle";

	/**
	 * For example, content c1 in article 7 can have one full and one scaled row at the same time.
	 * A second full row for c1 and 7 deletes the first one and is stored under a new _id.
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
					COL_ID         + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					COL_CONTENT_ID + " TEXT, " +
					COL_TYPE_IMAGE  + " TEXT, " +
					COL_PATH + " TEXT, " +
					COL_URL + " TEXT, " +
					COL_REL_ARTICLE + " INTEGER, " +
					"UNIQUE (" + COL_CONTENT_ID+"," + COL_REL_ARTICLE + "," + COL_TYPE_IMAGE + ") ON CONFLICT REPLACE )";

	public static final String   CONTENT_TYPE  = "vnd.android.cursor.dir/vnd.sheridan.images";

	// URI and authority
	public static final Uri CONTENT_URI = Uri.parse("content://"+ Utils.getProviderAuthority() +"/" + TABLE_NAME);
	
	public static final Uri CONTENT_URI_FETCH_BY_ARTICLES_ID = Uri.parse("content://"+  Utils.getProviderAuthority() +"/" + TABLE_NAME + "FetchByArticlesId");
	public static final Uri CONTENT_URI_DELETE_BY_ARTICLES_ID = Uri.parse("content://"+  Utils.getProviderAuthority() +"/" + TABLE_NAME + "DeleteByArticlesId");
	public static final Uri CONTENT_URI_FETCH_LOCAL_PATH = Uri.parse("content://"+  Utils.getProviderAuthority() +"/" + TABLE_NAME + "FetchLocalPath");
	
	public static final String[] SAVE_ARTICLE_IMAGES_COLUMNS = new String[] {
			COL_ID, COL_PATH, COL_CONTENT_ID, COL_TYPE_IMAGE, COL_URL, COL_REL_ARTICLE
	};
	
	public static final String TYPE_IMAGE_FULL = "full";
	public static final String TYPE_IMAGE_SCALED = "scaled";
	/**
	 * Takes one argument, the article id stored in rArticle.
	 */
	public static final String FETCH_ARTICLE_IMAGES_WHERE = COL_REL_ARTICLE + " = ?";
	/**
	 * Takes one argument, the image row's _id.
	 */
	public static final String SAVE_ARTICLE_IMAGES_UPDATE_WHERE = COL_ID + " = ?";


	/**
	 * _id is left out so AUTOINCREMENT assigns it.
	 */
	public static ContentValues contentValuesToInsert(final GraphicalContentEntity gce){
		ContentValues values = new ContentValues();
		values.put(GraphicalContentDAO.COL_CONTENT_ID, gce.getContentId());
		values.put(GraphicalContentDAO.COL_TYPE_IMAGE, gce.getImageType());
		values.put(GraphicalContentDAO.COL_PATH, gce.getPath());
		values.put(GraphicalContentDAO.COL_URL, gce.getUrl());
		values.put(GraphicalContentDAO.COL_REL_ARTICLE, gce.getArticleId());

		return values;
	}

	/**
	 * Carries only localPath, so an update with these values leaves every other column unchanged.
	 * It can be paired with SAVE_ARTICLE_IMAGES_UPDATE_WHERE and the row's _id.
	 */
	public static ContentValues contentValuesToUpdate(final String path){
		ContentValues values = new ContentValues();
		values.put(GraphicalContentDAO.COL_PATH, path);
		
		return values;
	}
}
