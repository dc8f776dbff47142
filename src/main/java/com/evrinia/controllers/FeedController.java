/*
 * Turns configured feeds into rows of the News table, stores their entries in FeedEntry (RSS, RDF,
 * iTunes) or NewsEntry (Atom), and reads those rows back as cursors, loaders and NewsEntity
 * objects. getConfiguredFeeds merges three configuration sources into one title-keyed map;
 * cacheFeed fetches each URL, parses it by type, saves the feed through saveFeed and then each
 * entry through saveEntry. saveFeed flags the feed's existing entries with was_updated 0, and the
 * closing delete removes those still flagged, so the flag, the entry writes and the delete must
 * keep that order.
 */
package com.evrinia.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;
import android.util.Pair;

import com.evrinia.R;
import com.evrinia.communication.RequestHttp;
import com.evrinia.constants.Constants;
import com.evrinia.daos.FeedEntryDAO;
import com.evrinia.daos.HomeTabsSettingsDAO;
import com.evrinia.daos.NavigationDrawerSettingsDAO;
import com.evrinia.daos.NewsDAO;
import com.evrinia.daos.NewsEntryDAO;
import com.evrinia.entities.FeedEntity;
import com.evrinia.entities.FeedEntryEntity;
import com.evrinia.entities.FeedItunesEntity;
import com.evrinia.entities.FeedRDF;
import com.evrinia.entities.ItunesItemEntity;
import com.evrinia.entities.NewsEntity;
import com.evrinia.entities.NewsEntryEntity;
import com.evrinia.entities.RDFEntryEntity;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.ItunesFeedParser;
import com.evrinia.utils.MCALogger;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Fetches the configured RSS, RDF, Atom and iTunes feeds, stores them and reads their entries back.
 * Feed types: "1" RSS, "2" RDF, "3" Atom, "4" iTunes.
 */
public class FeedController {
    // Columns of FeedEntryDAO.FEED_ENTRY_BY_ID_COLUMNS and NewsEntryDAO.FEED_ENTRY_BY_ID_COLUMNS
    public static final int CURSOR_LINK_INDEX = 1;
    public static final int CURSOR_DOI_INDEX = 3;
    public static final int CURSOR_ATOM_LINK_INDEX = 6;
    public static final int CURSOR_ATOM_DOI_INDEX = 7;

    // Layout of the string arrays R.array.feeds refers to
    private static final String[] FEED_ARRAY_KEYS = {"type", "title", "url", "css", "sortByXml", "icon", "flagText", "useDoiLink"};
    /**
     * toSortDate tries these in order and the first that parses wins; parsing accepts a matching
     * prefix, so trailing text such as a zone offset after an ISO time is ignored.
     */
    private static final String[] DATE_FORMATS = {"EEE, dd MMM yyyy HH:mm:ss z", "dd MMM yyyy HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};
    private static final String BY_TITLE = NewsDAO.COL_TITLE + " = ?";
    private static final String BY_ID = "_id = ?";
    /**
     * Entries of one feed whose was_updated is still 0 since saveFeed reset it at the start of the
     * refresh.
     */
    private static final String STALE_ENTRIES = "rFeed = ? AND was_updated = 0";

    private final Context mContext;
    private final ContentResolver mResolver;

    public FeedController(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    /**
     * Feeds are fetched one after another on the calling thread; a non-200 answer or a parse error
     * skips only that feed.
     */
    public void cacheFeedData() {
        for (String[] feed : getConfiguredFeeds().values()) {
            cacheFeed(feed);
        }
    }

    public void cacheSingleFeedData(String feedName) {
        // The name is the feed title used as the map key; an unknown title does nothing.
        String[] feed = getConfiguredFeeds().get(feedName);
        if (feed != null) {
            cacheFeed(feed);
        }
    }

    /**
     * The feed's entries of the string array, keyed by name; "css" holds the feed's style sheet URL.
     */
    public HashMap<String, String> getFeedDataWithCSS(int feedArrayResId) {
        String[] feedData = mContext.getResources().getStringArray(feedArrayResId);
        HashMap<String, String> feedMap = new HashMap<>();
        // Entries are paired by position with FEED_ARRAY_KEYS; extra entries are ignored, and a
        // three-entry array yields only type, title and url.
        for (int i = 0; i < feedData.length && i < FEED_ARRAY_KEYS.length; i++) {
            feedMap.put(FEED_ARRAY_KEYS[i], feedData[i]);
        }
        return feedMap;
    }

    /**
     * The stored feed's id. A feed not fetched yet is registered under its title and fetched, so
     * its entries arrive under that id.
     */
    public int getFeedId(String feedTitle) {
        int feedId = findFeedId(feedTitle);
        // 0 means no row has this title; the placeholder row holds only the title, and saveFeed
        // later fills it because it also matches by title.
        if (feedId == 0) {
            ContentValues values = new ContentValues();
            values.put(NewsDAO.COL_TITLE, feedTitle);
            mResolver.insert(NewsDAO.CONTENT_URI, values);
            feedId = findFeedId(feedTitle);
            ServiceInteraction.getInstance(mContext).createFeedsTask();
        }
        return feedId;
    }

    public Cursor fetchRssEntry(String entryId) {
        // Callers own the returned cursor and must close it; fetchItunesEntry differs only in
        // using the by-feed projection.
        return mResolver.query(FeedEntryDAO.CONTENT_URI_FEED_ENTRY_BY_ID, FeedEntryDAO.FEED_ENTRY_BY_ID_COLUMNS,
                FeedEntryDAO.FEED_ENTRY_BY_ID_SELECT, new String[]{entryId}, null);
    }

    public Cursor fetchItunesEntry(String entryId) {
        return mResolver.query(FeedEntryDAO.CONTENT_URI_FEED_ENTRY_BY_ID, FeedEntryDAO.FEED_ENTRY_BY_FEED_COLUMNS,
                FeedEntryDAO.FEED_ENTRY_BY_ID_SELECT, new String[]{entryId}, null);
    }

    public Cursor fetchAtomEntry(String entryId) {
        // Atom entries are stored in NewsEntry, so they are looked up there by plain _id.
        return mResolver.query(NewsEntryDAO.CONTENT_URI, NewsEntryDAO.FEED_ENTRY_BY_ID_COLUMNS, BY_ID,
                new String[]{entryId}, null);
    }

    public NewsEntity getAtomEntryById(String entryId) {
        // toNewsEntity reads column 0 as title and column 1 as link, so the projection must keep
        // that order; an unknown id gives an empty NewsEntity.
        return toNewsEntity(mResolver.query(NewsEntryDAO.CONTENT_URI, NewsEntryDAO.NEWS_ENTRY_BY_ID_COLUMNS, BY_ID,
                new String[]{entryId}, null));
    }

    public NewsEntity getFeedById(String entryId) {
        return toNewsEntity(fetchRssEntry(entryId));
    }

    /**
     * The entry's link, or its DOI link when the feed asks for DOI links and the entry has a DOI.
     */
    public String getLink(HashMap<String, Object> feedData) {
        // feedData must hold the cursor positioned on a row, Integer column indexes under doiIndex
        // and linkIndex, and useDoiLink as a Boolean, since a String "true" does not count.
        // Example: useDoiLink true and DOI d1 give DOI_PREFIX_URL + "d1", while an empty DOI falls
        // back to the link column.
        Cursor cursor = (Cursor) feedData.get("cursor");
        String doi = cursor.getString((Integer) feedData.get("doiIndex"));
        if (Boolean.TRUE.equals(feedData.get("useDoiLink")) && doi != null && !doi.isEmpty()) {
            return Constants.DOI_PREFIX_URL + doi;
        }
        return cursor.getString((Integer) feedData.get("linkIndex"));
    }

    public Cursor fetchRssRdfEntries(int feedId, boolean sortByXml) {
        // The loader only carries the query's arguments; it is not started, and the query runs
        // synchronously on the calling thread.
        return query(createRssRdfEntriesLoader(feedId, sortByXml));
    }

    public Cursor fetchAtomEntries(int feedId, boolean sortByXml) {
        return query(createAtomEntriesLoader(feedId, sortByXml));
    }

    public Cursor fetchItunesEntries(int feedId, boolean sortByXml) {
        return query(createItunesEntriesLoader(feedId, sortByXml));
    }

    public CursorLoader createRssRdfEntriesLoader(int feedId, boolean sortByXml) {
        // sortByXml chooses document order, stored as each entry's XML position, over
        // publication-date order.
        return new CursorLoader(mContext, FeedEntryDAO.CONTENT_URI_FEED_ENTRY_BY_FEED, FeedEntryDAO.FEED_ENTRY_BY_FEED_COLUMNS,
                FeedEntryDAO.FEED_ENTRY_BY_FEED_SELECT, new String[]{String.valueOf(feedId)},
                sortByXml ? FeedEntryDAO.FEED_SORT_BY_XML_POSITION : FeedEntryDAO.FEED_SORT_BY_PUB_DATE);
    }

    public CursorLoader createAtomEntriesLoader(int feedId, boolean sortByXml) {
        return new CursorLoader(mContext, NewsEntryDAO.CONTENT_URI, NewsEntryDAO.FEED_ENTRY_BY_FEED_COLUMNS,
                NewsDAO.FEED_ENTRY_BY_FEED_SELECT, new String[]{String.valueOf(feedId)},
                sortByXml ? NewsEntryDAO.FEED_SORT_BY_XML_POSITION : NewsEntryDAO.FEED_SORT_BY_PUB_DATE);
    }

    public CursorLoader createItunesEntriesLoader(int feedId, boolean sortByXml) {
        // cacheFeed stores iTunes entries in FeedEntry like RSS and RDF ones, so they share the
        // same query.
        return createRssRdfEntriesLoader(feedId, sortByXml);
    }

    private Cursor query(CursorLoader loader) {
        return mResolver.query(loader.getUri(), loader.getProjection(), loader.getSelection(),
                loader.getSelectionArgs(), loader.getSortOrder());
    }

    private int findFeedId(String feedTitle) {
        // Returns 0 when no feed has this title, which getFeedId reads as not yet stored; with
        // several matches the first row wins.
        int feedId = 0;
        Cursor cursor = mResolver.query(NewsDAO.CONTENT_URI, new String[]{NewsDAO.COL_ID}, BY_TITLE,
                new String[]{feedTitle}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                feedId = cursor.getInt(0);
            }
            cursor.close();
        }
        return feedId;
    }

    // Title and link of the entry row (title first, link second)
    private NewsEntity toNewsEntity(Cursor cursor) {
        NewsEntity entry = new NewsEntity();
        // A null cursor or no row yields an empty NewsEntity; the cursor is closed either way.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entry.setTitle(cursor.getString(0));
                entry.setLinkAlt(cursor.getString(1));
            }
            cursor.close();
        }
        return entry;
    }

    /**
     * Feeds named by the drawer items and home tabs of the app configuration and by R.array.feeds,
     * keyed by title: {type, title, url, sortByXml, useDoiLink}.
     */
    private Map<String, String[]> getConfiguredFeeds() {
        // Insertion order is kept and addFeed keeps the first entry for a title, so drawer items
        // win over home tabs, which win over the resource arrays.
        Map<String, String[]> feeds = new LinkedHashMap<>();
        addFeeds(feeds, mResolver.query(NavigationDrawerSettingsDAO.CONTENT_URI_FEED_LIST,
                new String[]{"FeedType", "Title", "URL", "SortByXML", "UseDOILink"},
                "CAST(ItemType AS INTEGER) BETWEEN 1 AND 9", null, null));
        addFeeds(feeds, mResolver.query(HomeTabsSettingsDAO.CONTENT_URI,
                new String[]{"FeedType", "FeedTitle", "URL", "SortByXML", "UseDOILink"}, "Type = 2", null, null));
        // Each item of this typed array is itself the id of a string array laid out as
        // FEED_ARRAY_KEYS describes.
        TypedArray feedArrays = mContext.getResources().obtainTypedArray(
                JournalController.getResourceIdByCurrentJournal("feeds", "array", R.array.feeds));
        for (int i = 0; i < feedArrays.length(); i++) {
            String[] feed = mContext.getResources().getStringArray(feedArrays.getResourceId(i, 0));
            // At least five entries are needed because sortByXml sits at index 4; css at index 3
            // is dropped, and useDoiLink comes from index 7 or is "". Example:
            // {"1","News","u","c","true"} becomes {"1","News","u","true",""}.
            if (feed.length > 4) {
                addFeed(feeds, new String[]{feed[0], feed[1], feed[2], feed[4], feed.length > 7 ? feed[7] : ""});
            }
        }
        // The typed array is recycled once read, before the method returns.
        feedArrays.recycle();
        return feeds;
    }

    private void addFeeds(Map<String, String[]> feeds, Cursor cursor) {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are copied by position, so both queries list feed type, title, URL,
                    // SortByXML and UseDOILink in this order.
                    String[] feed = new String[5];
                    for (int i = 0; i < feed.length; i++) {
                        feed[i] = cursor.getString(i);
                    }
                    addFeed(feeds, feed);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    private void addFeed(Map<String, String[]> feeds, String[] feed) {
        // A feed needs a title and a URL; a duplicate title keeps the first entry, and useDoiLink
        // "TRUE" becomes "1" while "false", "0" or null pass through unchanged.
        if (feed[1] != null && feed[2] != null && !feeds.containsKey(feed[1])) {
            // The News table reads "1" as true
            feed[4] = "true".equalsIgnoreCase(feed[4]) ? "1" : feed[4];
            feeds.put(feed[1], feed);
        }
    }

    private void cacheFeed(String[] feed) {
        String type = feed[0], title = feed[1], sortByXml = feed[3], useDoiLink = feed[4];
        // feed[2] is the URL; the pair's first value is compared with the HTTP status and its
        // second is parsed as the document.
        Pair<Integer, String> response = RequestHttp.httpResponseStatusAndString(feed[2], "GET", null);
        // Any status other than 200 leaves the stored feed and its entries untouched.
        if (response.first != HttpURLConnection.HTTP_OK) {
            return;
        }
        try {
            // From here any exception is logged and skips the stale-entry delete, so an error
            // after saveFeed leaves the feed's entries flagged 0 but not deleted.
            Serializer serializer = new Persister();
            ContentValues values = new ContentValues();
            // entryValues is reused for every entry of the feed.
            ContentValues entryValues = new ContentValues();
            int feedId;
            if ("1".equals(type)) {
                FeedEntity rss = serializer.read(FeedEntity.class, response.second);
                // The configured title and settings are merged with details parsed from the
                // response, and the details win on any shared key.
                feedId = saveFeed(title, NewsDAO.rssToInsert(title, sortByXml, values, useDoiLink),
                        NewsDAO.rssToUpdate(rss, sortByXml, new ContentValues(), useDoiLink), FeedEntryDAO.CONTENT_URI);
                // A missing entry list counts as empty, so the feed row is saved and the delete
                // below then removes all of its old entries.
                List<FeedEntryEntity> items = rss.getEntryList() == null ? new ArrayList<FeedEntryEntity>() : rss.getEntryList();
                for (int i = 0; i < items.size(); i++) {
                    // The index records document order for the sort-by-XML order, and toSortDate
                    // gives the value used for date order.
                    items.get(i).setXmlPosition(i);
                    items.get(i).setPubDateToSort(toSortDate(items.get(i).getPubDate()));
                    saveEntry(FeedEntryDAO.CONTENT_URI, FeedEntryDAO.COL_LINK,
                            FeedEntryDAO.valuesToInsert(items.get(i), feedId, entryValues));
                }
            } else if ("2".equals(type)) {
                FeedRDF rdf = serializer.read(FeedRDF.class, response.second);
                // Details are added only when getFeed returned a feed; otherwise the row keeps
                // just the configured title and settings.
                ContentValues details = rdf.getFeed() == null ? new ContentValues()
                        : NewsDAO.rdfToUpdate(rdf.getFeed(), sortByXml, new ContentValues(), useDoiLink);
                feedId = saveFeed(title, NewsDAO.rdfToInsert(title, sortByXml, values, useDoiLink), details, FeedEntryDAO.CONTENT_URI);
                List<RDFEntryEntity> items = rdf.getRdfItems();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setXmlPosition(i);
                    items.get(i).setPubDateToSort(toSortDate(items.get(i).getPublicationDate()));
                    saveEntry(FeedEntryDAO.CONTENT_URI, FeedEntryDAO.COL_LINK,
                            FeedEntryDAO.valuesToInsert(items.get(i), feedId, entryValues));
                }
            } else if ("3".equals(type)) {
                NewsEntity atom = serializer.read(NewsEntity.class, response.second);
                // Atom adds no details from the parsed document, only the configured title and
                // settings, and its entries are matched by their alternate link.
                feedId = saveFeed(title, NewsDAO.atomToInsert(title, sortByXml, values, useDoiLink), new ContentValues(),
                        NewsEntryDAO.CONTENT_URI);
                List<NewsEntryEntity> items = atom.getEntryList() == null ? new ArrayList<NewsEntryEntity>() : atom.getEntryList();
                for (int i = 0; i < items.size(); i++) {
                    NewsEntryEntity item = items.get(i);
                    item.setXmlPosition(i);
                    // published is preferred, and updated is the fallback when it is missing.
                    item.setPubDateToSort(toSortDate(item.getPublished() != null ? item.getPublished() : item.getUpdated()));
                    saveEntry(NewsEntryDAO.CONTENT_URI, NewsEntryDAO.COL_LINK_ALT,
                            NewsEntryDAO.valuesToInsert(item, entryValues, feedId, new StringBuffer()));
                }
            } else if ("4".equals(type)) {
                ItunesFeedParser parser = new ItunesFeedParser(response.second);
                parser.parse();
                // Without a parsed feed the method returns before saveFeed, so nothing stored
                // changes.
                if (parser.getFeed() == null) {
                    return;
                }
                parser.fixDates();
                FeedItunesEntity itunes = parser.getFeed();
                feedId = saveFeed(title, NewsDAO.itunesToInsert(title, sortByXml, values, useDoiLink),
                        NewsDAO.itunesToUpdate(itunes, sortByXml, new ContentValues(), useDoiLink), FeedEntryDAO.CONTENT_URI);
                List<ItunesItemEntity> items = itunes.getList();
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setXmlPosition(i);
                    items.get(i).setPubDateToSort(toSortDate(items.get(i).getPubdate()));
                    saveEntry(FeedEntryDAO.CONTENT_URI, FeedEntryDAO.COL_LINK,
                            FeedEntryDAO.valuesToInsert(items.get(i), feedId, entryValues));
                }
            } else {
                // An unknown type discards the downloaded body without storing anything.
                return;
            }
            // Atom entries sit in NewsEntry and the other types in FeedEntry, matching the URI
            // that saveFeed flagged.
            Uri entriesUri = "3".equals(type) ? NewsEntryDAO.CONTENT_URI : FeedEntryDAO.CONTENT_URI;
            // Removes this feed's entries whose was_updated is still 0 since saveFeed reset them.
            mResolver.delete(entriesUri, STALE_ENTRIES, new String[]{String.valueOf(feedId)});
            // Entry lists watch this URI, which inserts into FeedEntry do not notify
            mResolver.notifyChange(FeedEntryDAO.CONTENT_URI_FEED_ENTRY_BY_FEED, null);
        } catch (Exception e) {
            MCALogger.logException(e);
        }
    }

    /**
     * Stores the feed row under its configured title and marks its entries as not updated, so the
     * entries the feed no longer lists can be removed afterwards.
     */
    private int saveFeed(String title, ContentValues values, ContentValues details, Uri entriesUri) {
        // Keys in details overwrite the same keys in values.
        values.putAll(details);
        // Matching by title lets this fill the placeholder row that getFeedId may have inserted.
        if (mResolver.update(NewsDAO.CONTENT_URI, values, BY_TITLE, new String[]{title}) == 0) {
            mResolver.insert(NewsDAO.CONTENT_URI, values);
        }
        // The id is re-read by title because the insert's returned Uri is not used.
        int feedId = findFeedId(title);
        ContentValues notUpdated = new ContentValues();
        notUpdated.put(FeedEntryDAO.COL_WAS_UPDATED, 0);
        // Every existing entry of this feed is flagged 0 in the table given by entriesUri before
        // any entry is saved.
        mResolver.update(entriesUri, notUpdated, "rFeed = ?", new String[]{String.valueOf(feedId)});
        return feedId;
    }

    // Updates the entry with the same link in the feed, or inserts it
    private void saveEntry(Uri uri, String linkColumn, ContentValues values) {
        String link = values.getAsString(linkColumn);
        // An entry without a link is inserted each time with no match attempted; otherwise it is
        // matched by link within the same feed only, so one link in two feeds gives two rows.
        if (link == null || mResolver.update(uri, values, linkColumn + " = ? AND rFeed = ?",
                new String[]{link, values.getAsString(FeedEntryDAO.COL_REL_FEED)}) == 0) {
            mResolver.insert(uri, values);
        }
    }

    // A sortable form of a feed date; "" when the date has none of the known formats
    private static String toSortDate(String date) {
        if (date != null) {
            for (String format : DATE_FORMATS) {
                try {
                    // Locale.US lets English day and month names parse whatever the device locale;
                    // the output pattern puts the year first at fixed width, so it sorts correctly
                    // as text, and it is written in the device's default time zone, so a GMT date
                    // is shifted and a date-only value becomes midnight.
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                            .format(new SimpleDateFormat(format, Locale.US).parse(date.trim()));
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }
        // Null or unparseable dates give "", which sorts before every formatted date.
        return "";
    }
}
