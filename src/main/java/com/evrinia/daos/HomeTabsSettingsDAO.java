/*
 * Describes the table of settings for each home screen tab (title, type, journal, icon, URL, feed
 * details and CSS), with its URIs and a builder that copies an entity into a row. The class is
 * neither final nor given a private constructor, and CREATE_TABLE is protected, so code outside
 * the package can reach the statement only through a subclass.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.HomeTabsSettingsEntity;
import com.evrinia.utils.Utils;

public class HomeTabsSettingsDAO {
	
	public static final String TABLE_NAME = "HomeTabsSettings";
	
	/* COLUMNS */
	public static final String COL_ID = "_id";
	public static final String COL_HOME_TAB_TITLE = "Title";
	public static final String COL_HOME_TAB_TYPE = "Type";
	public static final String COL_HOME_TAB_ARTICLE_TYPE = "ArticleType";
	public static final String COL_HOME_TABS_JOURNAL_NAME = "JournalName";
	public static final String COL_NAVIGATION_ICON = "Icon";
	public static final String COL_NAVIGATION_URL = "URL";
	public static final String COL_NAVIGATION_FLAG_TEXT = "FlagText";
	public static final String COL_NAVIGATION_USE_DOI_LINK = "UseDOILink";
	public static final String COL_NAVIGATION_FEED_TYPE = "FeedType";
	public static final String COL_NAVIGATION_SORT_BY_XML = "SortByXML";
	public static final String COL_NAVIGATION_CSS = "CSS";
	public static final String COL_NAVIGATION_FEED_TITLE = "FeedTitle";
	

	/**
	 * _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid, and SQLite may
	 * reuse the id of a deleted top row. SQLite has no BOOLEAN storage class; the column takes
	 * numeric affinity. SortByXML is declared TEXT, while Type and ArticleType are INTEGER.
	 */
	protected static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
					COL_ID + " INTEGER PRIMARY KEY," +
					COL_HOME_TAB_TITLE + " TEXT, " +
					COL_HOME_TAB_TYPE + " INTEGER, " +
					COL_HOME_TAB_ARTICLE_TYPE + " INTEGER, " +
					COL_HOME_TABS_JOURNAL_NAME + " TEXT, " +
					COL_NAVIGATION_ICON + " TEXT, " +
					COL_NAVIGATION_URL + " TEXT, " +
					COL_NAVIGATION_FLAG_TEXT + " TEXT, " +
					COL_NAVIGATION_USE_DOI_LINK + " BOOLEAN, " +
					COL_NAVIGATION_FEED_TYPE + " TEXT, " +
					COL_NAVIGATION_SORT_BY_XML + " TEXT, " +
					COL_NAVIGATION_CSS + " TEXT, " +
					COL_NAVIGATION_FEED_TITLE + " TEXT)";

	public static final String   CONTENT_TYPE  = "vnd.android.cursor.dir/vnd.sheridan.homeTabsSettings";
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
	public static final Uri CONTENT_URI_TABS_LIST = Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "TabsList");
	
	/**
	 * No _id is set, so an insert with these values gets the next rowid instead of targeting an
	 * existing tab. All twelve remaining columns are copied from the entity.
	 */
	public static ContentValues contentValuesToInsert(HomeTabsSettingsEntity entity) {
		ContentValues values = new ContentValues();
		values.put(COL_HOME_TAB_TITLE, entity.getTitle());
		values.put(COL_HOME_TAB_TYPE, entity.getType());
		values.put(COL_HOME_TAB_ARTICLE_TYPE, entity.getArticleType());
		values.put(COL_HOME_TABS_JOURNAL_NAME, entity.getJournalName());
		values.put(COL_NAVIGATION_ICON, entity.getIcon());
		values.put(COL_NAVIGATION_URL, entity.getUrl());
		values.put(COL_NAVIGATION_FLAG_TEXT, entity.getFlagText());
		// Android binds a Boolean as 1 or 0, which is how the flag lands in this BOOLEAN column.
		values.put(COL_NAVIGATION_USE_DOI_LINK, entity.isUseDOILink());
		values.put(COL_NAVIGATION_FEED_TYPE, entity.getFeedType());
		values.put(COL_NAVIGATION_SORT_BY_XML, entity.getSortByXML());
		values.put(COL_NAVIGATION_CSS, entity.getCSS());
		values.put(COL_NAVIGATION_FEED_TITLE, entity.getFeedTitle());
		
		return values;
	}
}
