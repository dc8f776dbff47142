/*
 * Declares the News table, where each row describes one feed, and provides builders that turn feed
 * data into ContentValues. Every builder clears and refills the ContentValues the caller passes in
 * and returns that same object, so one instance can be reused across rows but must be consumed
 * before the next call. The four title-based insert builders differ only in the type tag they
 * store, the three update builders write the description and the two flags but never title or
 * type, and all of them turn flag strings into booleans through getBooleanValueFromString.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.FeedEntity;
import com.evrinia.entities.FeedItunesEntity;
import com.evrinia.entities.FeedRDFEntity;
import com.evrinia.entities.NewsEntity;
import com.evrinia.utils.Utils;

public class NewsDAO {

	public static final String TABLE_NAME = "News";
	public static final String COL_ID = "_id";
	public static final String COL_FEED_ID = "feedId";
	public static final String COL_TITLE = "title";
	public static final String COL_UPDATED = "updated";
	public static final String COL_LINK_SELF = "linkSelf";
	public static final String COL_LINK_HUB = "linkHub";
	public static final String COL_LINK_ALT = "linkAlternate";
	public static final String COL_DESCRIPTION = "descript";
	public static final String COL_TYPE = "type";
	public static final String COL_SORT_BY_XML = "sortByXml";
	public static final String COL_USE_DOI_LINK = "useDOILink";
	/**
	 * "rFeed" is not created by this table's CREATE_TABLE; it matches the column of the same name
	 * in the NewsEntry table.
	 */
	public static final String COL_REL_FEED = "rFeed";

	/**
	 * The title is UNIQUE with the default conflict handling, so inserting a second feed with an
	 * existing title fails instead of replacing the row. Both flags default to 0 when an insert
	 * omits them.
	 */
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("								
													+COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
													+COL_FEED_ID+" TEXT, " 
													+COL_TITLE+" TEXT UNIQUE, " 
													+COL_UPDATED+" TEXT, " 
													+COL_LINK_SELF+" TEXT, "  
													+COL_LINK_HUB+" TEXT, "
													+COL_LINK_ALT+" TEXT, " 
													+COL_DESCRIPTION+" TEXT, "
													+COL_TYPE+" TEXT, "
													+COL_SORT_BY_XML+" INTEGER default 0, "
													+COL_USE_DOI_LINK+" INTEGER default 0 "
													+")";

	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.news";
	
	/**
	 * Takes one bind argument, for example selectionArgs {"5"} selects rows with rFeed = 5.
	 */
	public static final String FEED_ENTRY_BY_FEED_SELECT = COL_REL_FEED+" = ?";
	
	/**
	 * The projection order fixes the cursor indexes: 0 _id, 1 title, 2 type, 3 sortByXml.
	 */
	public static final String[] FEEDS_COLUMNS = new String[] {COL_ID, 
														COL_TITLE,
														COL_TYPE,
														COL_SORT_BY_XML};
	
	/**
	 * Type tags stored in the type column; the insert builders below each write one of these four.
	 */
	public static final String FEED_TYPE_ONE = "rss";
	public static final String FEED_TYPE_TWO = "atom";
	public static final String FEED_TYPE_THREE = "rdf";
	public static final String FEED_TYPE_FOUR = "itunes";
	
	/**
	 * Writes only title, type and the two flags, so the other columns stay NULL until an update
	 * fills them.
	 */
	public static ContentValues atomToInsert(String title, String sortByXML, ContentValues values, String useDOILink){
		values.clear();
		values.put(NewsDAO.COL_TITLE, title);		
		values.put(NewsDAO.COL_TYPE, NewsDAO.FEED_TYPE_TWO);
		values.put(NewsDAO.COL_SORT_BY_XML, getBooleanValueFromString(sortByXML));
		values.put(NewsDAO.COL_USE_DOI_LINK, getBooleanValueFromString(useDOILink));
		
		return values;
	}

	public static ContentValues rssToInsert(String title, String sortByXML, ContentValues values, String useDOILink){
		values.clear();
		values.put(NewsDAO.COL_TITLE, title);
		values.put(NewsDAO.COL_TYPE, NewsDAO.FEED_TYPE_ONE);
		values.put(NewsDAO.COL_SORT_BY_XML, getBooleanValueFromString(sortByXML));
		values.put(NewsDAO.COL_USE_DOI_LINK, getBooleanValueFromString(useDOILink));
		
		return values;
	}
		
	public static ContentValues rdfToInsert(String title, String sortByXML, ContentValues values, String useDOILink){
		values.clear();
		values.put(NewsDAO.COL_TITLE, title);
		values.put(NewsDAO.COL_TYPE, NewsDAO.FEED_TYPE_THREE);
		values.put(NewsDAO.COL_SORT_BY_XML, getBooleanValueFromString(sortByXML));
		values.put(NewsDAO.COL_USE_DOI_LINK, getBooleanValueFromString(useDOILink));
		
		return values;
	}
	
	public static ContentValues itunesToInsert(String title, String sortByXML, ContentValues values, String useDOILink){
		values.clear();
		values.put(NewsDAO.COL_TITLE, title);
		values.put(NewsDAO.COL_TYPE, NewsDAO.FEED_TYPE_FOUR);
		values.put(NewsDAO.COL_SORT_BY_XML, getBooleanValueFromString(sortByXML));
		values.put(NewsDAO.COL_USE_DOI_LINK, getBooleanValueFromString(useDOILink));
		
		return values;
	}
	
	/**
	 * Writes no title or type, so it changes only the description and flags of the row the
	 * caller's selection matches.
	 */
	public static ContentValues itunesToUpdate(FeedItunesEntity feed, String sortByXML, ContentValues values, String useDOILink){	
		values.clear();
		values.put(NewsDAO.COL_DESCRIPTION, feed.getDescription());
		values.put(NewsDAO.COL_SORT_BY_XML, getBooleanValueFromString(sortByXML));
		values.put(NewsDAO.COL_USE_DOI_LINK, getBooleanValueFromString(useDOILink));
		
		return values;
	}
	
	public static ContentValues rssToUpdate(FeedEntity feed, String sortByXML, ContentValues values, String useDOILink){
		values.clear();
		values.put(NewsDAO.COL_DESCRIPTION, feed.getDescription());
		values.put(NewsDAO.COL_SORT_BY_XML, getBooleanValueFromString(sortByXML));
		values.put(NewsDAO.COL_USE_DOI_LINK, getBooleanValueFromString(useDOILink));
		
		return values;
	}
	
	public static ContentValues rdfToUpdate(FeedRDFEntity feed, String sortByXML, ContentValues values, String useDOILink){
		values.clear();
		values.put(NewsDAO.COL_DESCRIPTION, feed.getDescription());
		values.put(NewsDAO.COL_SORT_BY_XML, getBooleanValueFromString(sortByXML));
		values.put(NewsDAO.COL_USE_DOI_LINK, getBooleanValueFromString(useDOILink));
		
		return values;
	}
	
	/**
	 * Reads links by position, taking index 0 as self, 1 as hub and 2 as alternate. The link list
	 * must hold at least three entries, or get throws IndexOutOfBoundsException.
	 */
	public static ContentValues atomToInsert(NewsEntity feed, String sortByXML, ContentValues values, String useDOILink){
		values.clear();
		values.put(NewsDAO.COL_FEED_ID, feed.getFeedId());
		values.put(NewsDAO.COL_TITLE, feed.getTitle());
		values.put(NewsDAO.COL_UPDATED, feed.getUpdated());
		values.put(NewsDAO.COL_LINK_SELF, feed.getLinkList().get(0).getHref());
		values.put(NewsDAO.COL_LINK_HUB, feed.getLinkList().get(1).getHref());
		values.put(NewsDAO.COL_LINK_ALT, feed.getLinkList().get(2).getHref());
		values.put(NewsDAO.COL_TYPE, NewsDAO.FEED_TYPE_TWO);
		values.put(NewsDAO.COL_SORT_BY_XML, getBooleanValueFromString(sortByXML));
		values.put(NewsDAO.COL_USE_DOI_LINK, getBooleanValueFromString(useDOILink));
		
		return values;
	}
	
	/**
	 * Returns true only for the exact text "1". A null, an empty string, "true" or "01" all give
	 * false, so a missing flag is stored as 0.
	 */
	private static boolean getBooleanValueFromString(String stringToConvert){
		boolean result = false;
		
		if(stringToConvert != null && !stringToConvert.isEmpty()){
			if(stringToConvert.equalsIgnoreCase("1")){
				result = true;
			}
		}
		
		return result;
	}
	
}
