/*
 * Declares the NewsEntry table, where each row is one entry of a feed linked by rFeed, along with
 * its projections, sort orders and a builder for insert values. Inserts rely on the
 * UNIQUE(linkAlternate, rFeed) ON CONFLICT REPLACE constraint, so re-storing an entry with the
 * same alternate link in the same feed replaces the old row instead of adding a duplicate.
 * valuesToInsert sets was_updated to 1 on every row it builds.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.NewsEntryEntity;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

public class NewsEntryDAO {

	public static final String TABLE_NAME = "NewsEntry"; 
	public static final String COL_ID = "_id";
	public static final String COL_ENTRY_ID = "entryId";
	public static final String COL_TITLE = "title";
	public static final String COL_PUBLISHED = "published";
	public static final String COL_UPDATED = "updated";
	public static final String COL_SUMMARY = "summary";
	public static final String COL_AUTHORS = "authors";
	public static final String COL_CONTENT = "content";

	public static final String COL_LINK_ALT = "linkAlternate";
	public static final String COL_LINK_REPLIES = "linkReplies";
	public static final String COL_REL_FEED = "rFeed"; 
	public static final String COL_WAS_UPDATED = "was_updated";
	public static final String COL_XML_POSITION = "xml_position";
    public static final String COL_PUB_DATE_TO_SORT = "pubDate_toSort";
    public static final String COL_DOI = "doi";
	
	/**
	 * REPLACE deletes the conflicting row and inserts a new one, and because no _id is supplied
	 * the new row gets a fresh _id. Rows with a NULL alternate link never conflict, because SQLite
	 * treats NULLs in a UNIQUE constraint as distinct.
	 */
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("								
													+COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
													+COL_ENTRY_ID+" TEXT, " 
													+COL_TITLE+" TEXT, " 
													+COL_PUBLISHED+" TEXT, " 
													+COL_UPDATED+" TEXT, " 
													+COL_SUMMARY+" TEXT, "  
													+COL_AUTHORS+" TEXT, "
													+COL_CONTENT+" TEXT, " 
													+COL_LINK_ALT+" TEXT, "
													+COL_LINK_REPLIES+" TEXT, " 
													+COL_REL_FEED+" INTEGER, "
													+COL_WAS_UPDATED+" INTEGER default 0, "
													+COL_XML_POSITION+" INTEGER default 0, "
													+COL_PUB_DATE_TO_SORT+" TEXT, "
                                                    +COL_DOI+" TEXT, "
													+"UNIQUE ("+COL_LINK_ALT+","+COL_REL_FEED+") ON CONFLICT REPLACE)";
	
	public static final Uri CONTENT_URI = Uri.parse("content://" + Utils.getProviderAuthority() + '/' + TABLE_NAME);
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sheridan.newsentry";
	
	/**
	 * Projection order sets the cursor indexes: 0 title, 1 linkAlternate, 2 _id.
	 */
	public static final String[] NEWS_ENTRY_BY_ID_COLUMNS = {COL_TITLE,
																	COL_LINK_ALT,
																	COL_ID};
	
	public static final String[] FEED_ENTRY_BY_FEED_COLUMNS = {COL_ID,
																	COL_TITLE,
																	COL_PUBLISHED,
																	COL_SUMMARY};

	/**
	 * Full-detail projection; indexes run from 0 (_id) to 7 (doi) in the order listed.
	 */
	public static final String[] FEED_ENTRY_BY_ID_COLUMNS = {COL_ID,
																	COL_TITLE,
																	COL_PUBLISHED,
																	COL_AUTHORS,
																	COL_SUMMARY,
																	COL_CONTENT,
																	COL_LINK_ALT,
                                                                    COL_DOI};
	
	/**
	 * Both sort clauses are table-qualified for joined queries. The pub-date column is TEXT, so
	 * the descending sort is lexical and matches date order only if the stored strings sort that
	 * way.
	 */
	public static final String FEED_SORT_BY_XML_POSITION = TABLE_NAME+'.'+COL_XML_POSITION+" ASC ";
	public static final String FEED_SORT_BY_PUB_DATE = TABLE_NAME+'.'+COL_PUB_DATE_TO_SORT+" DESC ";
	
	/**
	 * Clears and refills the caller's ContentValues and returns it. Title and summary pass through
	 * UIUtils.formatHtmlToString, while content is stored unchanged. Link index 0 is read as the
	 * alternate link and index 1 as the replies link, so the list needs at least two entries.
	 */
	public static ContentValues valuesToInsert(NewsEntryEntity entry, ContentValues values, long feedID, StringBuffer sAuthorsNames){
		values.clear();
		values.put(NewsEntryDAO.COL_ENTRY_ID, entry.getEntryId());
		values.put(NewsEntryDAO.COL_TITLE, UIUtils.formatHtmlToString(entry.getTitle()));
		values.put(NewsEntryDAO.COL_PUBLISHED, entry.getPublished()); 
		values.put(NewsEntryDAO.COL_UPDATED, entry.getUpdated());
		values.put(NewsEntryDAO.COL_SUMMARY, UIUtils.formatHtmlToString(entry.getSummary()));
		values.put(NewsEntryDAO.COL_AUTHORS, UIUtils.fullAuthors(sAuthorsNames, entry.getAuthorsList()));
		values.put(NewsEntryDAO.COL_CONTENT, entry.getContent());
		values.put(NewsEntryDAO.COL_LINK_ALT, entry.getLinkList().get(0).getHref());
		values.put(NewsEntryDAO.COL_LINK_REPLIES, entry.getLinkList().get(1).getHref());
		values.put(NewsEntryDAO.COL_REL_FEED, feedID);
		// Every row built here is marked 1, whatever the entry contains.
		values.put(NewsEntryDAO.COL_WAS_UPDATED, 1);
		values.put(NewsEntryDAO.COL_XML_POSITION, entry.getXmlPosition());
		values.put(NewsEntryDAO.COL_PUB_DATE_TO_SORT, entry.getPubDateToSort());
        values.put(NewsEntryDAO.COL_DOI, entry.getDoi());
		return values;
	}
	
}
