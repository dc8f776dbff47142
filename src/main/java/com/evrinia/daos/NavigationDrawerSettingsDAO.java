/*
 * Declares the navigation drawer settings table, its creation SQL, four content URIs and a MIME
 * type. It also provides two builders that copy a NavigationDrawerSettingsEntity into
 * ContentValues. Both builders put the same twelve columns from the same getters, so insert and
 * update payloads are identical, and a new column must be added to CREATE_TABLE and to both
 * builders. Neither builder writes _id, so SQLite assigns it on insert.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.NavigationDrawerSettingsEntity;
import com.evrinia.utils.Utils;

public class NavigationDrawerSettingsDAO
{
	public static final String TABLE_NAME = "NavigationDrawerSettings";
	/**
	 * The primary key is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and
	 * SQLite may reuse the id of a deleted highest row.
	 */
	public static final String COL_ID = "_id";
    public static final String COL_NAVIGATION_TITLE = "Title";
    public static final String COL_NAVIGATION_TYPE = "Type";
    public static final String COL_NAVIGATION_ICON = "Icon";
    public static final String COL_NAVIGATION_URL = "URL";
    public static final String COL_NAVIGATION_ITEM_TYPE = "ItemType";
    public static final String COL_NAVIGATION_FLAG_TEXT = "FlagText";
    public static final String COL_NAVIGATION_USE_DOI_LINK = "UseDOILink";
    public static final String COL_NAVIGATION_FEED_TYPE = "FeedType";
    public static final String COL_NAVIGATION_SORT_BY_XML = "SortByXML";
    public static final String COL_NAVIGATION_CSS = "CSS";
    public static final String COL_NAVIGATION_JOURNAL_NAME = "JournalName";
    public static final String COL_NAVIGATION_SECTION_TYPE = "SectionType";


    /**
     * Protected access limits this SQL to the package and to subclasses. Every column except _id
     * is nullable with no default, so a null getter value is stored as NULL.
     */
    protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            +TABLE_NAME+" ("
            +COL_ID+" INTEGER PRIMARY KEY,"
            +COL_NAVIGATION_TITLE+" TEXT, "
            +COL_NAVIGATION_TYPE+" TEXT, "
            +COL_NAVIGATION_ICON+" TEXT, "
            +COL_NAVIGATION_URL+" TEXT, "
            +COL_NAVIGATION_ITEM_TYPE+" TEXT, "
            +COL_NAVIGATION_FLAG_TEXT+" TEXT, "
            +COL_NAVIGATION_USE_DOI_LINK+" BOOLEAN, "
            +COL_NAVIGATION_FEED_TYPE+" TEXT, "
            +COL_NAVIGATION_SORT_BY_XML+" TEXT, "
            +COL_NAVIGATION_CSS+" TEXT, "
            +COL_NAVIGATION_JOURNAL_NAME+" TEXT, "
            +COL_NAVIGATION_SECTION_TYPE+" TEXT"
            +")";

	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME);
    /**
     * The following three URIs append a fixed suffix to the table name, for example
     * ".../NavigationDrawerSettingsSectionType", giving each query a distinct path.
     */
    public static final Uri CONTENT_URI_SECTION_TYPE = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME+"SectionType");
    public static final Uri CONTENT_URI_NAVIGATION_MENU = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME+"NavigationMenu");
    public static final Uri CONTENT_URI_FEED_LIST = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME+"FeedList");

	/**
	 * MIME type for a cursor over many settings rows.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.navigationDrawerSettings";

    /**
     * Returns a new ContentValues holding every settings column, so an update overwrites all
     * twelve columns, including any whose getter returns null.
     */
    public static ContentValues contentValuesToUpdate(NavigationDrawerSettingsEntity n)
    {
        ContentValues values = new ContentValues();
        values.put(COL_NAVIGATION_TITLE, n.getTitle());
        values.put(COL_NAVIGATION_TYPE, n.getType());
        values.put(COL_NAVIGATION_ICON, n.getIcon());
        values.put(COL_NAVIGATION_URL, n.getUrl());
        values.put(COL_NAVIGATION_ITEM_TYPE, n.getItemType());
        values.put(COL_NAVIGATION_FEED_TYPE, n.getFeedType());
        values.put(COL_NAVIGATION_FLAG_TEXT, n.getFlagText());
        // The DOI-link flag is a boolean and is stored as 1 or 0 in the BOOLEAN column.
        values.put(COL_NAVIGATION_USE_DOI_LINK, n.isUseDOILink());
        values.put(COL_NAVIGATION_SORT_BY_XML, n.getSortByXML());
        values.put(COL_NAVIGATION_CSS, n.getCSS());
        values.put(COL_NAVIGATION_JOURNAL_NAME, n.getJournalName());
        values.put(COL_NAVIGATION_SECTION_TYPE, n.getSectionType());
        return values;
    }

	/**
	 * Builds exactly what contentValuesToUpdate builds; the two must be kept in step when columns
	 * change.
	 */
	public static ContentValues contentValuesToInsert(NavigationDrawerSettingsEntity n)
	{
		ContentValues values = new ContentValues();
        values.put(COL_NAVIGATION_TITLE, n.getTitle());
        values.put(COL_NAVIGATION_TYPE, n.getType());
        values.put(COL_NAVIGATION_ICON, n.getIcon());
        values.put(COL_NAVIGATION_URL, n.getUrl());
        values.put(COL_NAVIGATION_ITEM_TYPE, n.getItemType());
        values.put(COL_NAVIGATION_FEED_TYPE, n.getFeedType());
        values.put(COL_NAVIGATION_FLAG_TEXT, n.getFlagText());
        values.put(COL_NAVIGATION_USE_DOI_LINK, n.isUseDOILink());
        values.put(COL_NAVIGATION_SORT_BY_XML, n.getSortByXML());
        values.put(COL_NAVIGATION_CSS, n.getCSS());
        values.put(COL_NAVIGATION_JOURNAL_NAME, n.getJournalName());
        values.put(COL_NAVIGATION_SECTION_TYPE, n.getSectionType());
        return values;
	}
}
