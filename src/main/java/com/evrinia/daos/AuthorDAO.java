/*
 * Declares the Author table, where each row holds an author's email and name and an rArticle link,
 * with an autoincrement _id. The class has no URI or row builder, only the CREATE_TABLE text, and
 * its private constructor keeps it from being instantiated.
 */
package com.evrinia.daos;

public final class AuthorDAO {

	public static final String TABLE_NAME = "Author";
	
	public static final String COL_ID = "_id";
	public static final String COL_EMAIL = "email";
	public static final String COL_NAME = "name";
	public static final String COL_REL_ARTICLE = "rArticle";
	public static final String COL_UNIQUE_ID = "uniqueId";


	protected static final String CREATE_TABLE=
		"CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
		+COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
		+COL_EMAIL+" TEXT , "
		+COL_NAME+" TEXT , "
		+COL_REL_ARTICLE+" INTEGER "
		+")";
	
	
	private AuthorDAO() {
		super();
	}
}
