/*
 * Describes a table that holds content text per article and type, with a composite primary key on
 * (aId, type) and an extra index on aId. It also provides a builder for new rows. Besides the
 * plain content URI, it exposes a second URI whose path is "ArticleContentsDeleteByArticlesId".
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.utils.Utils;

public final class ArticleContentsDAO {

    // Table name

    public static final String TABLE_NAME = "ArticleContents";

    // Content URIs and Types
    public static final Uri CONTENT_URI_DELETE_BY_ART_ID =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "DeleteByArticlesId");

    public static final Uri CONTENT_URI =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);

    /**
     * This MIME type is a fixed literal rather than one derived from TABLE_NAME.
     */
    public static final String CONTENT_TYPE =
        "vnd.android.cursor.dir/vnd.sheridan.articlecontent";

    // Columns

    public static final String COL_AID = "aId";
    public static final String COL_CONTENT = "content";
    public static final String COL_TYPE = "type";
    public static final String COL_INDEXED = "indexed";
    
    // Create table statement
    public static final String CREATE_TABLE = 

    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + 
        " (" + COL_AID + " INTEGER, " + 
        COL_CONTENT + " TEXT, " + 
        COL_TYPE + " BOOLEAN, " + 
        COL_INDEXED + " BOOLEAN default 0 , " +
        " PRIMARY KEY( " + COL_AID + " , " + COL_TYPE + " )" + ")";

    // Index on article content by aId

    protected static final String CREATE_ARTICLE_CONTENT_INDEX =
        "CREATE INDEX IF NOT EXISTS ARTICLE_CONTENT_AID_INDEX ON " + TABLE_NAME + " (" + COL_AID + "); ";

    // Methods

    public static ContentValues contentValuesToInsert(int aId, String content,
        int type) {

        ContentValues values = new ContentValues();
        values.put(COL_AID, aId);
        values.put(COL_CONTENT, content);
        values.put(COL_TYPE, type);
        // The primary key allows one row per aId and type pair, so a second insert with the same
        // pair conflicts. indexed is set to 0 here, which matches the column default.
        values.put(COL_INDEXED, 0);
        
        return values;
    }

}
