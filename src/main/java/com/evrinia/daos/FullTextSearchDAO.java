/*
 * Declares an FTS3 virtual table that indexes article text, authors and title against an article
 * id, together with its URIs, two query forms and a row builder. A search matches words against
 * the indexed text and yields the matching article ids from aId.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.utils.Utils;

public final class FullTextSearchDAO {

	private FullTextSearchDAO() {
	}
	
	public static final String TABLE_NAME  = "article_fts";

	// Columns of table
	public static final String COL_AID   = "aId";
	public static final String COL_ALLTEXT = "all_text";
	public static final String COL_AUTHORS = "authors";
	public static final String COL_TITLE   = "title";

	/**
	 * In an FTS3 table the declared column types are ignored and values are kept as text. There is
	 * no IF NOT EXISTS, so running this when the table exists raises an error.
	 */
	public static final String CREATE_TABLE =
			"CREATE VIRTUAL TABLE " + TABLE_NAME + " USING FTS3 (" +
					COL_AID       + " INTEGER, " +
					COL_ALLTEXT   + " TEXT, " +
					COL_AUTHORS   + " TEXT, " +
					COL_TITLE     + " TEXT )";

	public static final String   CONTENT_TYPE  = "vnd.android.cursor.dir/vnd.sheridan.fts";

	// URI and authority
	public static final Uri CONTENT_URI = Uri.parse("content://" + 
			Utils.getProviderAuthority() +"/" + TABLE_NAME);

	public static final Uri CONTENT_URI_DELETE_BY_ARTICLES_ID = Uri.parse("content://"+
			Utils.getProviderAuthority() +"/" + TABLE_NAME + "DeleteByArticlesId");
	public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
	
	/**
	 * The %s is filled through String.format, and the MATCH is limited to the all_text column.
	 */
	public final static String SELECT_QUERY = "SELECT " + COL_AID + 
			" FROM " + TABLE_NAME + 
			" WHERE " + COL_ALLTEXT + " MATCH " + "'%s'";
	
	/**
	 * DISTINCT sits inside the projection so an article id found in several matching rows comes
	 * back once.
	 */
	public final static String[] ARTICLEID_BY_WORDS_COLUMNS = new String[] {
			"DISTINCT " + COL_AID
	};
	
	/**
	 * With the table name on the left, MATCH searches every column, aId, all_text, authors and
	 * title, and the search expression is the single bound argument.
	 */
	public final static String ARTICLEID_BY_WORDS_SELECTION = TABLE_NAME + " MATCH ?";

	/**
	 * aId is taken as a String even though the column is declared INTEGER.
	 */
	public static ContentValues contentValuesToInsert(String aId, String allText
			, String authors, String title){
		ContentValues values = new ContentValues();
		values.put(FullTextSearchDAO.COL_AID, aId);
		values.put(FullTextSearchDAO.COL_ALLTEXT, allText);
		values.put(FullTextSearchDAO.COL_AUTHORS, authors);
		values.put(FullTextSearchDAO.COL_TITLE, title);

		return values;
	}
}
