/*
 * Defines the SQLite schema, content URIs, projections, selections and sort orders for stored feed
 * entries, and builds the ContentValues rows that write them. Three valuesToInsert overloads map a
 * plain feed entity, an RDF entry and an iTunes item onto the same columns, each clearing and
 * refilling a ContentValues the caller passes in. Every row is tied to its feed through rFeed and
 * is built with was_updated set to 1. Because the table declares UNIQUE(link, rFeed) ON CONFLICT
 * REPLACE, inserting an entry whose link already exists for that feed replaces the earlier row
 * instead of adding a second one.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.FeedEntryEntity;
import com.evrinia.entities.ItunesItemEntity;
import com.evrinia.entities.RDFEntryEntity;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

public final class FeedEntryDAO {

	public static final String TABLE_NAME  = "FeedEntry";

	// Content of columns
	public static final String COL_ID   = "_id";
	public static final String COL_ENTRY_ID = "entryId";
	public static final String COL_TITLE = "title";
	public static final String COL_LINK = "link";
	public static final String COL_DESCRIPT = "descript";
	public static final String COL_CATEGORY = "category";
	public static final String COL_PUB_DATE = "pubDate";
	public static final String COL_REL_FEED = "rFeed";
	public static final String COL_WAS_UPDATED = "was_updated";
	public static final String COL_XML_POSITION = "xml_position";
	public static final String COL_PUB_DATE_TO_SORT = "pubDate_toSort";
	public static final String COL_DOI = "doi";
	
	/**
	 * The UNIQUE clause spells out link and rFeed literally rather than using COL_LINK and
	 * COL_REL_FEED, so renaming those constants means editing this string as well. On a conflict
	 * SQLite deletes the old row and inserts the new one, so the re-inserted entry gets a fresh
	 * _id from AUTOINCREMENT. Rows that omit was_updated or xml_position get 0.
	 */
	public static final String CREATE_TABLE =
			"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
					COL_ID         + " INTEGER PRIMARY KEY AUTOINCREMENT," +
					COL_ENTRY_ID   + " TEXT, " +
					COL_TITLE       + " TEXT, " +
					COL_LINK     + " TEXT, " +
					COL_DESCRIPT     + " TEXT, " +
					COL_CATEGORY     + " TEXT, " +
					COL_PUB_DATE     + " TEXT, " +
					COL_REL_FEED     + " INTEGER, " +
					COL_WAS_UPDATED     + " INTEGER default 0, " +	
					COL_XML_POSITION     + " INTEGER default 0, " +
					COL_PUB_DATE_TO_SORT     + " TEXT, " +	
					COL_DOI + " TEXT, " +
					"UNIQUE (link,rFeed) ON CONFLICT REPLACE" +
					 ")";

	public static final String   CONTENT_TYPE  = "vnd.android.cursor.dir/vnd.sheridan.FeedEntry";

	// URI and authority
	public static final Uri CONTENT_URI = Uri.parse("content://"+ Utils.getProviderAuthority() +"/" + TABLE_NAME);
	public static final Uri CONTENT_URI_FEED_ENTRY_BY_ID = Uri.parse("content://"+ Utils.getProviderAuthority() +"/FeedEntryByID");
	public static final Uri CONTENT_URI_FEED_ENTRY_BY_FEED = Uri.parse("content://"+ Utils.getProviderAuthority() +"/FeedEntryByFeed");

	// Columns returned when querying an entry by id
	public static final String[] FEED_ENTRY_BY_ID_COLUMNS = new String[] {
		COL_TITLE, COL_LINK, COL_ID, COL_DOI
	};

	// Columns returned when querying entries by feed
	public static final String[] FEED_ENTRY_BY_FEED_COLUMNS = new String[] {
		COL_ID, COL_TITLE, COL_PUB_DATE, COL_DESCRIPT, COL_LINK 
	};

	/**
	 * Takes exactly one selection argument, the entry's _id.
	 */
	public static final String FEED_ENTRY_BY_ID_SELECT = COL_ID + " = ?";
	
	/**
	 * Takes one selection argument, the id of the owning feed as stored in rFeed.
	 */
	public static final String FEED_ENTRY_BY_FEED_SELECT = COL_REL_FEED + " = ?";
	
	/**
	 * Prefixed with the table name so the column stays unambiguous if the query joins another
	 * table. pubDate_toSort is TEXT, so DESC compares strings, and the order is chronological only
	 * if the stored strings sort that way.
	 */
	public static final String FEED_SORT_BY_PUB_DATE = TABLE_NAME + "."+COL_PUB_DATE_TO_SORT+" DESC ";
	
	/**
	 * Ascending by xml_position; rows that were inserted without that column hold the default 0
	 * and sort first.
	 */
	public static final String FEED_SORT_BY_XML_POSITION = TABLE_NAME +"."+COL_XML_POSITION+" ASC ";

	private FeedEntryDAO() {

	}

	/**
	 * Clears pValues and returns that same instance, so one object can be reused across many
	 * entries, but anything the caller put in it beforehand is lost. Title, link and description
	 * pass through UIUtils.formatHtmlToString, while the dates and DOI are stored as given. _id,
	 * entryId and category are not set, so _id comes from AUTOINCREMENT and the other two stay
	 * null.
	 */
	public static ContentValues valuesToInsert(final FeedEntryEntity entity, final int feedIdArg, ContentValues pValues) {
		ContentValues values = pValues;
		values.clear();
		values.put(COL_TITLE, UIUtils.formatHtmlToString(entity.getTitle()));
		values.put(COL_LINK, UIUtils.formatHtmlToString(entity.getLink()));
		values.put(COL_DESCRIPT, UIUtils.formatHtmlToString(entity.getDescription()));
		values.put(COL_PUB_DATE, entity.getPubDate());
		values.put(COL_REL_FEED, feedIdArg);
		values.put(COL_WAS_UPDATED, 1);
		values.put(COL_XML_POSITION, entity.getXmlPosition());
		values.put(COL_PUB_DATE_TO_SORT, entity.getPubDateToSort());
		values.put(COL_DOI, entity.getDoi());
		
		return values;
	}
	
	public static ContentValues valuesToInsert(final RDFEntryEntity rDFeedEntryEntity, final int feedIdArg, ContentValues pValues) {
		ContentValues values = pValues;
		values.clear();
		// Only the first title is kept, and an empty titles list makes get(0) throw
		// IndexOutOfBoundsException.
		values.put(COL_TITLE, UIUtils.formatHtmlToString(rDFeedEntryEntity.getTitles().get(0).getMessage()));
		values.put(COL_LINK, UIUtils.formatHtmlToString(rDFeedEntryEntity.getLink()));
		values.put(COL_DESCRIPT, UIUtils.formatHtmlToString(rDFeedEntryEntity.getDescription()));
		values.put(COL_PUB_DATE, rDFeedEntryEntity.getPublicationDate());
		values.put(COL_REL_FEED, feedIdArg);
		values.put(COL_WAS_UPDATED, 1);
		values.put(COL_XML_POSITION, rDFeedEntryEntity.getXmlPosition());	
		values.put(COL_PUB_DATE_TO_SORT, rDFeedEntryEntity.getPubDateToSort());	
		// The RDF identifier is what fills the doi column.
		values.put(COL_DOI, rDFeedEntryEntity.getIdentifier());

		return values;
	}
	
/**
 * Unlike the other two overloads, this one stores title and summary without HTML formatting and
 * uses the guid as the link, so for these rows the (link, rFeed) uniqueness is keyed by guid.
 */
public static ContentValues valuesToInsert(final ItunesItemEntity itunesEntryEntity, final int feedIdArg, ContentValues pValues) {
		
		ContentValues values = pValues;
		values.clear();
		values.put(COL_TITLE, itunesEntryEntity.getTitle());
		values.put(COL_LINK, itunesEntryEntity.getGuid());
		values.put(COL_DESCRIPT, itunesEntryEntity.getiTunesSummary());
		values.put(COL_PUB_DATE, itunesEntryEntity.getPubdate());
		values.put(COL_REL_FEED, feedIdArg);
		values.put(COL_WAS_UPDATED, 1);	
		values.put(COL_XML_POSITION, itunesEntryEntity.getXmlPosition());
		values.put(COL_PUB_DATE_TO_SORT, itunesEntryEntity.getPubDateToSort());
		values.put(COL_DOI, itunesEntryEntity.getIdentifier());

		return values;
	}
}
