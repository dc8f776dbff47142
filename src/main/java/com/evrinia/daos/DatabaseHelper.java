/*
 * Manages the app's SQLite schema through Android's SQLiteOpenHelper. The constructor picks the
 * database file name and the current version. onCreate builds the whole current schema in one
 * pass, while onUpgrade first lets matchOldAppVersionNumbers remap the stored version and create
 * tables some older releases lacked, then replays each schema step from that version upward.
 * onOpen turns on foreign-key enforcement on writable connections, which the cascading
 * UniversalAlertOption table depends on, and deleteDataFromTables empties a fixed list of tables
 * while keeping their schema.
 */
package com.evrinia.daos;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evrinia.utils.MCALogger;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Schema version thresholds. Each onUpgrade block runs only when the version being migrated
	 * from is below its constant. The constants are declared out of numeric order here, but
	 * onUpgrade tests them in ascending order, 7 through 31.
	 */
	private static final int DATABASE_VERSION_ABBREVIATION = 22;
	private static final int DATABASE_VERSION_IS_OPEN = 25;
	private static final int DATABASE_VERSION_BOOKMARK_SYNC = 26;
	private static final int DATABASE_VERSION_TOC_FORMATTED_NAME = 28;

	private static final int DATABASE_VERSION_VISUAL_ABSTRACT = 29;
	private static final int DATABASE_VERSION_NAVIGATION_DRAWER_SETTINGS = 30;
	private static final int DATABASE_VERSION_COVER_IMAGE_URL = 31;

	private static final int DATABASE_VERSION_SYNC = 7;
	private static final int DATABASE_VERSION_FREE_JOURNAL_ACCESS = 8;
	private static final int DATABASE_VERSION_GRAPHICAL_ABSTRACT_REMOVED = 9;
	private static final int DATABASE_VERSION_COUNTER_COMPLIANCE = 10;
	private static final int DATABASE_VERSION_MULTIMONTH = 11;
	private static final int DATABASE_VERSION_CME_URL = 12;	
	private static final int DATABASE_VERSION_COUNTER_IMPROVEMENT = 13;
	private static final int DATABASE_VERSION_ADVERTISING_CONFIGURATION = 14;
	private static final int DATABASE_VERSION_JOURNAL_SORT_TYPE = 15;
	/**
	 * Three changes share version 16, so a database at 15 receives all of them in one upgrade. The
	 * ADA remap threshold and the forced-HTML-update step likewise share 18.
	 */
	private static final int DATABASE_VERSION_JASN_2_2_MIGRATION_NUMBER = 16;
	private static final int DATABASE_VERSION_CJASN_2_2_MIGRATION_NUMBER = 16;
	private static final int DATABASE_VERSION_DISPLAY_NAME_GENERALIZATION = 16;
	private static final int DATABASE_VERSION_JOURNAL_CATEGORIES_REMOVED = 17;
	private static final int DATABASE_VERSION_ADA_2_2_MIGRATION_NUMBER = 18;
	private static final int DATABASE_VERSION_FORCE_UPDATE_HTMLS = 18;
	private static final int DATABASE_VERSION_CONFIGURE_SORT_FEEDS = 19;
	private static final int DATABASE_VERSION_LARGE_COVER = 20;
	private static final int DATABASE_VERSION_DETECT_JOURNAL_MODE = 21;
	private static final int DATABASE_VERSION_COVER_IMAGE_PATH = 23;
	private static final int DATABASE_VERSION_EXCLUDED_JOURNAL = 24;
	private static final int DATABASE_VERSION_USE_DOI_LINK = 27;


	/**
	 * One of these two file names is passed to SQLiteOpenHelper, chosen by
	 * getCustomerDatabaseName.
	 */
	public static final String DATABASE_NAME = "sheridan.db";
	/**
	 * App identifier strings that matchOldAppVersionNumbers and getCustomerDatabaseName test
	 * against a fixed literal with String.contains.
	 */
	private static final String CJASN_APP     = "asncjasn";
	private static final String ADA_APP     = "adaada";
	public static final String DATABASE_NAME_JASN = "jasn.db";
	private static final String JASN_APP     = "asnjasn";
    /**
     * The current schema version is the highest threshold, 31. A new schema change needs a higher
     * constant assigned here, a matching onUpgrade block, and the new column in createTables, so
     * fresh installs and upgraded databases end up with the same columns.
     */
    private static final int DATABASE_VERSION = DATABASE_VERSION_COVER_IMAGE_URL;

    /**
     * The trailing space lets alterTables append a table name directly, producing for example
     * "DELETE FROM Issue".
     */
    public static final String SQL_DELETE = "DELETE FROM ";

	/**
	 * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file when a
	 * database is first requested. It calls onCreate for a new file and onUpgrade for a lower
	 * stored version. The null argument selects the default cursor factory.
	 */
	public DatabaseHelper(Context context) {
		super(context, getCustomerDatabaseName(), null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only for a database with no stored version. createTables already includes
		// every column the upgrade blocks add, so no upgrade steps are replayed for a fresh
		// install.
		createTables(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// SQLite keeps foreign-key enforcement off by default and the setting applies per
		// connection, so it is set on every open. Without it, deleting a UniversalAlertSettings
		// row would not cascade to its UniversalAlertOption rows. Read-only connections are
		// skipped.
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldDatabaseVersion, int newDatabaseVersion) {
		MCALogger.logWithTag("Upgrading database", "Upgrading from version: " + oldDatabaseVersion + " to version "
				+ newDatabaseVersion);
		// All later checks use the remapped value rather than oldDatabaseVersion. If no remap
		// applies, the two are equal.
		int versionToMigrateFrom = matchOldAppVersionNumbers(oldDatabaseVersion, db);
		// Trace: a database at version 20 skips every block whose threshold is 20 or lower and
		// runs the blocks from 21 through 31. A database at 30 runs only the final coverImageURL
		// block.
		if (versionToMigrateFrom < DATABASE_VERSION_SYNC) {
			// Default 1 marks the content rows already present as indexed, while new rows take
			// whatever the insert supplies.
			String processAttr = "ALTER TABLE ArticleContents ADD COLUMN indexed BOOLEAN default 1";
			db.execSQL(processAttr);


		}

		if (versionToMigrateFrom < DATABASE_VERSION_FREE_JOURNAL_ACCESS) {
			String processAttr = "ALTER TABLE Journal ADD COLUMN isFreeAccess BOOLEAN default 0";
			db.execSQL(processAttr);
		}

		if (versionToMigrateFrom < DATABASE_VERSION_GRAPHICAL_ABSTRACT_REMOVED) {
			// IF EXISTS keeps this from failing on a database where the MediaContent table is
			// absent.
			String deleteGraphicalAbstractTable = "DROP TABLE IF EXISTS MediaContent";
			db.execSQL(deleteGraphicalAbstractTable);
		}

		if (versionToMigrateFrom < DATABASE_VERSION_COUNTER_COMPLIANCE) {
			// The table is created here with the full current column set. That is why the
			// version-13 block below adds columns only to tables created by an older release.
			String fileArticle =
					"CREATE TABLE IF NOT EXISTS ArticleUsage (_id INTEGER PRIMARY KEY,articleDOI TEXT, metricType TEXT, materialCode TEXT, count INTEGER, event TEXT, status TEXT, lastCountDate INTEGER, isOpen BOOLEAN, rAuthentication INTEGER, jid TEXT, isPublicAccess BOOLEAN)";
			String fileArticleSender =
					"CREATE TABLE IF NOT EXISTS ArticleUsageSender (_id INTEGER PRIMARY KEY,startDate INTEGER, endDate INTEGER)";

			db.execSQL(fileArticle);
			db.execSQL(fileArticleSender);
		}

		if (versionToMigrateFrom < DATABASE_VERSION_MULTIMONTH) {
			String ISSUE_NAME = "ALTER TABLE Issue ADD COLUMN displayName TEXT default ''";
			db.execSQL(ISSUE_NAME);
		}

		if (versionToMigrateFrom < DATABASE_VERSION_CME_URL) {
			String ARTICLE_CME_URL = "ALTER TABLE Article ADD COLUMN cmeUrl TEXT default ''";
			db.execSQL(ARTICLE_CME_URL);
		}

		if (versionToMigrateFrom < DATABASE_VERSION_COUNTER_IMPROVEMENT) {
			// ArticleUsage already exists here, but without these columns
			if (versionToMigrateFrom >= DATABASE_VERSION_COUNTER_COMPLIANCE) {
				// From a version below 10, the block above has just created ArticleUsage with
				// these three columns, so adding them again would fail with a duplicate-column
				// error. Example: from 11 the compliance block is skipped and these three ALTERs
				// run; from 5 the table is created complete and these are skipped.
				db.execSQL("ALTER TABLE ArticleUsage ADD COLUMN rAuthentication INTEGER default 0;");
				db.execSQL("ALTER TABLE ArticleUsage ADD COLUMN isPublicAccess BOOLEAN default 0;");
				db.execSQL("ALTER TABLE ArticleUsage ADD COLUMN jid TEXT default '';");
			}

			// IF NOT EXISTS lets this run even when the table was already created by
			// migrationFrom_2_2_ToSortFeedsVersion on another path.
			String tableArticleUsageAuthentication =
					"CREATE TABLE IF NOT EXISTS ArticleUsageAuthentication(_id INTEGER PRIMARY KEY,jid TEXT, rJournal INTEGER,"
							+ " subscriptionType TEXT, subscriberID TEXT, subscriptionExternalID TEXT, subscriberDescription TEXT,"
							+ " subscriptionEndDate TEXT, gracePeriodDuration TEXT, authenticationApi TEXT,"
							+ " authenticationApiVersion TEXT, username TEXT, ip TEXT, isOpen BOOLEAN)";

			db.execSQL(tableArticleUsageAuthentication);
		}

		// UniversalAlertSettings is created before UniversalAlertOption because the latter
		// declares a foreign key referencing it.
		if (versionToMigrateFrom < DATABASE_VERSION_ADVERTISING_CONFIGURATION) {
			String AppConfigurator =
					"CREATE TABLE IF NOT EXISTS AppConfigurator (_id INTEGER PRIMARY KEY,updatedDate TEXT)";
			String AdvertisingSettings =
					"CREATE TABLE IF NOT EXISTS AdvertisingSettings (_id INTEGER PRIMARY KEY,enabled BOOLEAN, forceOffline BOOLEAN, provider TEXT, frequency INTEGER)";
			String AdvertisingRestrictions =
					"CREATE TABLE IF NOT EXISTS AdvertisingRestrictions (_id INTEGER PRIMARY KEY,articlesRestricted BOOLEAN, eventsRestricted BOOLEAN, feedsRestricted BOOLEAN)";
			String BannerSettings =
					"CREATE TABLE IF NOT EXISTS BannerSettings (_id INTEGER PRIMARY KEY,adUnitId TEXT, offlineImageUrl TEXT, position TEXT, timeout INTEGER, type TEXT)";
			String InterstitialSettings =
					"CREATE TABLE IF NOT EXISTS InterstitialSettings (_id INTEGER PRIMARY KEY,adUnitId TEXT, showOnSplash BOOLEAN, showOnArticles BOOLEAN)";
			String UniversalAlertSettings =
					"CREATE TABLE IF NOT EXISTS UniversalAlertSettings (_id INTEGER PRIMARY KEY,enabled BOOLEAN, startDate TEXT, endDate TEXT, title TEXT, message TEXT, minVersion TEXT, maxVersion TEXT);";
			String UniversalAlertOption =
					"CREATE TABLE IF NOT EXISTS UniversalAlertOption (_id INTEGER PRIMARY KEY,type TEXT, title TEXT, url TEXT, position TEXT, rUniversalAlert INTEGER, FOREIGN KEY(rUniversalAlert) REFERENCES UniversalAlertSettings(_id) ON DELETE CASCADE);";

			db.execSQL(AppConfigurator);
			db.execSQL(AdvertisingSettings);
			db.execSQL(AdvertisingRestrictions);
			db.execSQL(BannerSettings);
			db.execSQL(InterstitialSettings);
			db.execSQL(UniversalAlertSettings);
			db.execSQL(UniversalAlertOption);
		}

		if (versionToMigrateFrom < DATABASE_VERSION_JOURNAL_SORT_TYPE) {
			String Journal_TABLE = "ALTER TABLE Journal ADD COLUMN journalPos INTEGER default 0;";
			db.execSQL(Journal_TABLE);
		}

		// Issue.supplement is tied to the shared version-16 threshold, so it is added together
		// with the other version-16 changes.
		if (versionToMigrateFrom < DATABASE_VERSION_DISPLAY_NAME_GENERALIZATION) {
			String ISSUE_NAME = "ALTER TABLE Issue ADD COLUMN supplement BOOLEAN default 0;";
			db.execSQL(ISSUE_NAME);
		}

		// Both drops use IF EXISTS, so the step succeeds whichever of the two tables is present.
		if (versionToMigrateFrom < DATABASE_VERSION_JOURNAL_CATEGORIES_REMOVED) {
			String JOURNAL_CATEGORIES = "DROP TABLE IF EXISTS JournalCategories;";
			String JOURNAL_CATEGORY = "DROP TABLE IF EXISTS JournalCategory;";
			db.execSQL(JOURNAL_CATEGORIES);
			db.execSQL(JOURNAL_CATEGORY);
		}

		// Adds two Article flags defaulting to 0 for existing rows.
		if(versionToMigrateFrom < DATABASE_VERSION_FORCE_UPDATE_HTMLS){

			String ARTICLE_FORCE_UPDATE_FULLTEXT = "ALTER TABLE Article ADD COLUMN forceFtextUpdate BOOLEAN default 0;";
			db.execSQL(ARTICLE_FORCE_UPDATE_FULLTEXT);

			String ARTICLE_FORCE_UPDATE_ABS = "ALTER TABLE Article ADD COLUMN forceAbsUpdate BOOLEAN default 0;";
			db.execSQL(ARTICLE_FORCE_UPDATE_ABS);

		}

		// Adds the sort-by-XML flag on News and the position and sort-date columns on both entry
		// tables in one step. A failure partway through rolls back with the whole upgrade
		// transaction.
		if(versionToMigrateFrom < DATABASE_VERSION_CONFIGURE_SORT_FEEDS){

			String NEWS_FEEDS = "ALTER TABLE News ADD COLUMN sortByXml BOOLEAN default 0;";
			db.execSQL(NEWS_FEEDS);

			String FEED_ENTRIES = "ALTER TABLE FeedEntry ADD COLUMN xml_position INTEGER default 0;";
			db.execSQL(FEED_ENTRIES);

			String FEED_ENTRIES_pubDate_toSort = "ALTER TABLE FeedEntry ADD COLUMN pubDate_toSort TEXT default ''";
			db.execSQL(FEED_ENTRIES_pubDate_toSort);

			String NEWS_ENTRIES = "ALTER TABLE NewsEntry ADD COLUMN xml_position INTEGER default 0;";
			db.execSQL(NEWS_ENTRIES);

			String NEWS_ENTRIES_pubDate_toSort = "ALTER TABLE NewsEntry ADD COLUMN pubDate_toSort TEXT default ''";
			db.execSQL(NEWS_ENTRIES_pubDate_toSort);

		}

		// Both cover timestamps default to an empty string for issues already stored.
		if(versionToMigrateFrom < DATABASE_VERSION_LARGE_COVER){

			String ISSUE_COVER_IMAGE_TIMESTAMP_FROM_FEED = "ALTER TABLE Issue ADD COLUMN coverImgTimeStampFromFeed TEXT default ''";
			db.execSQL(ISSUE_COVER_IMAGE_TIMESTAMP_FROM_FEED);

			String ISSUE_COVER_IMAGE_CURRENT_TIMESTAMP = "ALTER TABLE Issue ADD COLUMN coverImgCurrentTimeStamp TEXT default ''";
			db.execSQL(ISSUE_COVER_IMAGE_CURRENT_TIMESTAMP);


		}

		if(versionToMigrateFrom < DATABASE_VERSION_DETECT_JOURNAL_MODE){

			String JOURNAL_DELETE = "ALTER TABLE Journal ADD COLUMN journalDelete BOOLEAN default 0;";
			db.execSQL(JOURNAL_DELETE);

		}

		if(versionToMigrateFrom < DATABASE_VERSION_ABBREVIATION){
			String JOURNAL_ABBREVIATION = "ALTER TABLE Journal ADD COLUMN abbreviation TEXT default ''";
			db.execSQL(JOURNAL_ABBREVIATION);

		}

		if(versionToMigrateFrom < DATABASE_VERSION_COVER_IMAGE_PATH){
			String JOURNAL_COVER_IMAGE_PATH = "ALTER TABLE Journal ADD COLUMN CoverImagePath TEXT default ''";
			db.execSQL(JOURNAL_COVER_IMAGE_PATH);

		}

		if(versionToMigrateFrom < DATABASE_VERSION_EXCLUDED_JOURNAL){
			String JOURNAL_EXCLUDE_FROM_MY_JOURNALS = "ALTER TABLE Journal ADD COLUMN excludedJournalFromAll BOOLEAN default 0;";
			db.execSQL(JOURNAL_EXCLUDE_FROM_MY_JOURNALS);

		}

		// Each remaining block adds one version's columns; new versions follow the same pattern
		// and go after the last block in ascending order.
		if(versionToMigrateFrom < DATABASE_VERSION_IS_OPEN){
			String ISSUE_IS_OPEN = "ALTER TABLE Issue ADD COLUMN isOpen BOOLEAN default 0;";
			db.execSQL(ISSUE_IS_OPEN);
		}

        if(versionToMigrateFrom < DATABASE_VERSION_BOOKMARK_SYNC){
            String BOOKMARK_SYNC_ARTICLE = "ALTER TABLE Article ADD COLUMN bookmarkSyncStatus BOOLEAN default 0;";
            db.execSQL(BOOKMARK_SYNC_ARTICLE);
        }
		// The doi column is added to both entry tables and the useDOILink flag to News, matching
		// the columns createTables declares for these tables.
		if(versionToMigrateFrom < DATABASE_VERSION_USE_DOI_LINK){
			String FEED_ENTRIES_DOI = "ALTER TABLE FeedEntry ADD COLUMN doi TEXT default ''";
			db.execSQL(FEED_ENTRIES_DOI);

			String NEWS_ENTRIES_DOI = "ALTER TABLE NewsEntry ADD COLUMN doi TEXT default ''";
			db.execSQL(NEWS_ENTRIES_DOI);

			String NEWS_USE_DOI_LINK = "ALTER TABLE News ADD COLUMN useDOILink INTEGER default 0";
			db.execSQL(NEWS_USE_DOI_LINK);
		}

		// Toc rows already stored get empty formatted names until the app writes new values.
		if(versionToMigrateFrom < DATABASE_VERSION_TOC_FORMATTED_NAME){
			String TOC_FORMATTED_NAME = "ALTER TABLE Toc ADD COLUMN formattedName TEXT default ''";
			db.execSQL(TOC_FORMATTED_NAME);

			String TOC_FORMATTED_PLURAL_NAME = "ALTER TABLE Toc ADD COLUMN formattedPluralName TEXT default ''";
			db.execSQL(TOC_FORMATTED_PLURAL_NAME);


		}

		// This block and the next share threshold 29, so any database below 29 runs both, one
		// after the other.
		if(versionToMigrateFrom < DATABASE_VERSION_VISUAL_ABSTRACT){

			String VISUAL_ABSTRACT_ENABLED_FOR_JOURNAL = "ALTER TABLE Journal ADD COLUMN isVisualAbstractEnabled BOOLEAN default 0;";
			db.execSQL(VISUAL_ABSTRACT_ENABLED_FOR_JOURNAL);

			String VISUAL_ABSTRACT_IMAGE_URL = "ALTER TABLE Article ADD COLUMN visualAbstractImageURL TEXT default ''";
			db.execSQL(VISUAL_ABSTRACT_IMAGE_URL);

		}

		if(versionToMigrateFrom < DATABASE_VERSION_VISUAL_ABSTRACT){

			String VISUAL_Rights_ENABLED_FOR_JOURNAL = "ALTER TABLE Journal ADD COLUMN isRightslinks BOOLEAN default 0;";
			db.execSQL(VISUAL_Rights_ENABLED_FOR_JOURNAL);

			String RIGHTSLINK_URL = "ALTER TABLE Article ADD COLUMN rightslink TEXT default ''";
			db.execSQL(RIGHTSLINK_URL);

		}

		// These two tables have no foreign keys, so their creation order does not matter.
		if (versionToMigrateFrom < DATABASE_VERSION_NAVIGATION_DRAWER_SETTINGS) {
			String NAVIGATION_DRAWER_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS NavigationDrawerSettings (_id INTEGER PRIMARY KEY,Title TEXT, Type TEXT, Icon TEXT, URL TEXT, ItemType TEXT, FlagText TEXT, UseDOILink BOOLEAN, FeedType TEXT, SortByXML TEXT, CSS TEXT, JournalName TEXT, SectionType TEXT)";
			String HOME_TABS_SETTINGS_TABLE = "CREATE TABLE IF NOT EXISTS HomeTabsSettings (_id INTEGER PRIMARY KEY,Title TEXT, Type INTEGER, ArticleType INTEGER, JournalName TEXT, Icon TEXT, URL TEXT, FlagText TEXT, UseDOILink BOOLEAN, FeedType TEXT, SortByXML TEXT, CSS TEXT, FeedTitle TEXT)";
			db.execSQL(NAVIGATION_DRAWER_SETTINGS_TABLE);
			db.execSQL(HOME_TABS_SETTINGS_TABLE);
		}

		// The final block, at the current DATABASE_VERSION. A database already at 31 never reaches
		// onUpgrade.
		if (versionToMigrateFrom < DATABASE_VERSION_COVER_IMAGE_URL) {
			String JOURNAL_COVER_IMAGE_URL = "ALTER TABLE Journal ADD COLUMN coverImageURL TEXT default ''";
			db.execSQL(JOURNAL_COVER_IMAGE_URL);
		}

	}

	/**
	 * Builds every table of the current schema, with CREATE TABLE IF NOT EXISTS for ordinary
	 * tables. idEntity makes _id an alias of the SQLite rowid. idAuto adds AUTOINCREMENT, so ids
	 * of deleted rows are never reused.
	 */
	private void createTables(SQLiteDatabase db) {
		try {
			String idEntity = "_id INTEGER PRIMARY KEY";
			String idAuto = "_id INTEGER PRIMARY KEY AUTOINCREMENT";

			String table_schema = "CREATE TABLE IF NOT EXISTS ";
			String index_schema = "CREATE INDEX IF NOT EXISTS ";

			// Issue already carries columns that onUpgrade adds for later versions, such as
			// displayName, supplement, the cover timestamps and isOpen.
			db.execSQL(table_schema + "Issue (" + idEntity + ","
					+ "issueId INTEGER, issueNumber INTEGER, volume INTEGER, displayName TEXT, " + "caption TEXT, coverImg TEXT, coverImgTimeStampFromFeed TEXT, coverImgCurrentTimeStamp TEXT, pathImg TEXT, releasedOn TEXT, "
					+ "rJournal INTEGER, supplement BOOLEAN,isOpen BOOLEAN)");

			db.execSQL(table_schema + "Author (" + idAuto + "," + "email TEXT , name TEXT , rArticle INTEGER )");

			db.execSQL(table_schema + "EventCategory (" + idAuto + "," + "name TEXT )");

			db.execSQL(table_schema + "Event (" + idEntity + "," + "eventId INTEGER UNIQUE, title TEXT, summary TEXT, link TEXT, "
					+ "location TEXT, startDate TEXT, endDate TEXT, updated TEXT, updateDate TEXT, "
					+ "authors TEXT, shortAuthors TEXT, rEventCategories TEXT )");

			// The composite key allows each event and category pair only once.
			db.execSQL(table_schema + "EventCategories (eventId INTEGER ,eventCategoryId INTEGER , PRIMARY KEY (eventId, eventCategoryId ))");

			db.execSQL(table_schema + "Journal (_id INTEGER PRIMARY KEY AUTOINCREMENT,journalId INTEGER, jid TEXT, "
					+ "name TEXT, subscribed BOOLEAN, isAnnualMeeting BOOLEAN, journalCategory TEXT, "
					+ "isFreeAccess BOOLEAN, journalPos INTEGER, journalDelete BOOLEAN, abbreviation TEXT, CoverImagePath TEXT, "
					+ "excludedJournalFromAll BOOLEAN, "
					+ "isVisualAbstractEnabled BOOLEAN ,isRightslinks BOOLEAN, coverImageURL TEXT )");

			// ArticleType and Toc ids are unique only within a journal, so journalId is part of
			// the primary key.
			db.execSQL(table_schema + "ArticleType (journalId INTEGER,_id INTEGER," + "name TEXT,orderNum INTEGER, PRIMARY KEY (journalId, _id ))");

			db.execSQL(table_schema + "Toc (journalId INTEGER,_id INTEGER,name TEXT," + "pluralName TEXT,orderNum INTEGER, formattedName TEXT,formattedPluralName TEXT, PRIMARY KEY (journalId, _id ))");

			db.execSQL(table_schema + "Article (" + idEntity + "," + "aId INTEGER, title TEXT,"
					+ " alternateTitle TEXT, subcategory TEXT, dcIdentifier TEXT," + " abstractUrl TEXT, abstractTextDownloaded BOOLEAN,"
					+ " hasFullText BOOLEAN, fulltextUrl TEXT, fulltextDownloaded BOOLEAN,"
					+ " hasBeenRead BOOLEAN, bookmarked BOOLEAN,"
					+ " temporal BOOLEAN, link TEXT, shortLink TEXT, number TEXT,"
					+ " publicAccess BOOLEAN, articleType TEXT, supplementalData TEXT, authors TEXT, shortAuthors TEXT, authorsFamilyName TEXT,"
					+ "embargoDate TEXT, pubDate TEXT, updated TEXT, updateDate TEXT,"
					+ " rIssue INTEGER,isAnnualMeetingResult BOOLEAN," + "rJournal INTEGER,pdf TEXT,isPublishedAheadOfPrint BOOLEAN,"
					+ "hasAudio BOOLEAN,hasVideo BOOLEAN, hasAdditionalData BOOLEAN, categories TEXT,"
					+ "tocOrder INTEGER,orderNum INTEGER,cmeUrl TEXT, forceFtextUpdate BOOLEAN, forceAbsUpdate BOOLEAN, bookmarkSyncStatus INTEGER, visualAbstractImageURL TEXT, rightslink TEXT)");

			// The index on Article.aId supports lookups by article id rather than by _id.
			String CREATE_INDEX = "ARTICLE_AID_INDEX";
			db.execSQL(index_schema + CREATE_INDEX + " ON Article (aId);");

			// Keyed by aId and type, so an article holds at most one content row per type.
			db.execSQL(table_schema + "ArticleContents (aId INTEGER, content TEXT,"
					+ " type BOOLEAN, indexed BOOLEAN default 0 ,  PRIMARY KEY( aId , type ))");

			CREATE_INDEX = "ARTICLE_CONTENT_AID_INDEX";
			db.execSQL(index_schema + CREATE_INDEX + " ON ArticleContents (aId); ");

			db.execSQL(table_schema + "ArticleTocRelationship (" + "articleId INTEGER," + "tocId INTEGER," + "orderNum INTEGER, PRIMARY KEY (articleId, tocId ))");

			db.execSQL(table_schema + "News (" + idAuto + "," + "feedId TEXT, title TEXT UNIQUE, updated TEXT, linkSelf TEXT,"
					+ " linkHub TEXT, linkAlternate TEXT, descript TEXT, type TEXT, sortByXml INTEGER default 0, useDOILink INTEGER default 0 )");

			// With ON CONFLICT REPLACE, inserting an entry with the same link and rFeed deletes
			// the old row and stores the new one, so a refreshed feed does not duplicate entries.
			// NewsEntry does the same with linkAlternate.
			db.execSQL(table_schema + "FeedEntry (" + idAuto + "," + "entryId TEXT, title TEXT, link TEXT, descript TEXT,"
					+ " category TEXT, pubDate TEXT, rFeed INTEGER, was_updated INTEGER default 0, xml_position INTEGER default 0, pubDate_toSort TEXT, doi TEXT,"
					+ " UNIQUE (link,rFeed) ON CONFLICT REPLACE)");

			db.execSQL(table_schema + "NewsEntry (" + idAuto + "," + "entryId TEXT, title TEXT," + " published TEXT, updated TEXT,"
					+ " summary TEXT, authors TEXT, content TEXT, linkAlternate TEXT, linkReplies TEXT, rFeed INTEGER, was_updated INTEGER default 0, xml_position INTEGER default 0, pubDate_toSort TEXT, doi TEXT, "
					+ "UNIQUE (linkAlternate,rFeed) ON CONFLICT REPLACE)");

			// An FTS3 virtual table for full-text search over article text, authors and title. It
			// has no IF NOT EXISTS, so this statement relies on onCreate running against an empty
			// database.
			db.execSQL("CREATE VIRTUAL TABLE article_fts USING FTS3 (aId INTEGER, all_text TEXT, authors TEXT, title TEXT )");

			// journalId is both the primary key and a REPLACE unique key, so saving credentials
			// for a journal overwrites its previous row.
			db.execSQL(table_schema + "Authentication (journalId INTEGER PRIMARY KEY, tokenId INTEGER DEFAULT NULL, token TEXT DEFAULT NULL, subscriptionExpiration TEXT DEFAULT NULL, tokenExpiration TEXT DEFAULT NULL, authenticationType INTEGER, "
					+ "username TEXT DEFAULT NULL, password TEXT DEFAULT NULL, email TEXT DEFAULT NULL, uuid TEXT DEFAULT NULL, emailStep INTEGER DEFAULT NULL, gracePeriod INTEGER DEFAULT 0 , "
					+ "UNIQUE (journalId) ON CONFLICT REPLACE )");
			db.execSQL(table_schema + "GraphicalContent (_id INTEGER PRIMARY KEY AUTOINCREMENT,contentId TEXT, typeImage TEXT, localPath TEXT, url TEXT, "
					+ "rArticle INTEGER, UNIQUE (contentId,rArticle,typeImage) ON CONFLICT REPLACE )");
			// ON CONFLICT IGNORE keeps the first row stored for a given article and DOI and
			// silently drops later duplicates.
			db.execSQL(table_schema + "RelatedArticle (_id INTEGER PRIMARY KEY,"
					+ "rArticle INTEGER, aId INTEGER, doi TEXT, title TEXT, abstractUrl TEXT, fullTextUrl TEXT, "
					+ "UNIQUE (rArticle,doi) ON CONFLICT IGNORE)");
			db.execSQL(table_schema + "ArticleUsage (_id INTEGER PRIMARY KEY,articleDOI TEXT, metricType TEXT, materialCode TEXT, count INTEGER, event TEXT, status TEXT, lastCountDate INTEGER, isOpen BOOLEAN, rAuthentication INTEGER, jid TEXT, isPublicAccess BOOLEAN)");
			db.execSQL(table_schema + "ArticleUsageSender (_id INTEGER PRIMARY KEY,startDate INTEGER, endDate INTEGER)");
			db.execSQL(table_schema + "ArticleUsageAuthentication(_id INTEGER PRIMARY KEY,jid TEXT, rJournal INTEGER, subscriptionType TEXT, subscriberID TEXT, subscriptionExternalID TEXT, "
					+ "subscriberDescription TEXT, subscriptionEndDate TEXT, gracePeriodDuration TEXT, authenticationApi TEXT, authenticationApiVersion TEXT, username TEXT, ip TEXT, isOpen BOOLEAN)");
			db.execSQL(table_schema + "AppConfigurator (_id INTEGER PRIMARY KEY,updatedDate TEXT)");
			db.execSQL(table_schema + "AdvertisingSettings (_id INTEGER PRIMARY KEY,enabled BOOLEAN, forceOffline BOOLEAN, provider TEXT, frequency INTEGER)");
			db.execSQL(table_schema + "BannerSettings (_id INTEGER PRIMARY KEY,adUnitId TEXT, offlineImageUrl TEXT, position TEXT, timeout INTEGER, type TEXT)");
			db.execSQL(table_schema + "AdvertisingRestrictions (_id INTEGER PRIMARY KEY,articlesRestricted BOOLEAN, eventsRestricted BOOLEAN, feedsRestricted BOOLEAN)");
			db.execSQL(table_schema + "InterstitialSettings (_id INTEGER PRIMARY KEY,adUnitId TEXT, showOnSplash BOOLEAN, showOnArticles BOOLEAN)");
			db.execSQL(table_schema + "UniversalAlertSettings (_id INTEGER PRIMARY KEY,enabled BOOLEAN, startDate TEXT, endDate TEXT, title TEXT, message TEXT, minVersion TEXT, maxVersion TEXT);");
			// The cascade removes options when their UniversalAlertSettings row is deleted, but
			// only when onOpen has enabled foreign keys.
			db.execSQL(table_schema + "UniversalAlertOption (_id INTEGER PRIMARY KEY,type TEXT, title TEXT, url TEXT, position TEXT, rUniversalAlert INTEGER, "
					+ "FOREIGN KEY(rUniversalAlert) REFERENCES UniversalAlertSettings(_id) ON DELETE CASCADE);");
			db.execSQL(table_schema + "NavigationDrawerSettings (_id INTEGER PRIMARY KEY,Title TEXT, Type TEXT, Icon TEXT, URL TEXT, ItemType TEXT, FlagText TEXT, UseDOILink BOOLEAN, FeedType TEXT, "
					+ "SortByXML TEXT, CSS TEXT, JournalName TEXT, SectionType TEXT)");
			db.execSQL(table_schema + "HomeTabsSettings (_id INTEGER PRIMARY KEY,Title TEXT, Type INTEGER, ArticleType INTEGER, JournalName TEXT, Icon TEXT, URL TEXT, FlagText TEXT, UseDOILink BOOLEAN, FeedType TEXT, SortByXML TEXT, CSS TEXT, FeedTitle TEXT)");

        } catch (SQLException sQLException) {
            MCALogger.logException(sQLException);
        }
    }


    /**
     * Appends each table name to sSql and executes it, in a fixed order. A failure on one table is
     * caught and logged, and the tables after it are not processed.
     */
    private void alterTables(SQLiteDatabase db, String sSql) {
        try {
            String mTableName = "Issue";
            db.execSQL(sSql + mTableName);
            mTableName = "Author";
            db.execSQL(sSql + mTableName);
            mTableName = "EventCategory";
            db.execSQL(sSql + mTableName);
            mTableName = "Event";
            db.execSQL(sSql + mTableName);
            mTableName = "EventCategories";
            db.execSQL(sSql + mTableName);
            mTableName = "Journal";
            db.execSQL(sSql + mTableName);
            mTableName = "ArticleType";
            db.execSQL(sSql + mTableName);
            mTableName = "Toc";
            db.execSQL(sSql + mTableName);
            mTableName = "Article";
            db.execSQL(sSql + mTableName);
            mTableName = "ArticleContents";
            db.execSQL(sSql + mTableName);
            mTableName = "ArticleTocRelationship";
            db.execSQL(sSql + mTableName);
            mTableName = "News";
            db.execSQL(sSql + mTableName);
            mTableName = "FeedEntry";
            db.execSQL(sSql + mTableName);
            mTableName = "NewsEntry";
            db.execSQL(sSql + mTableName);
            mTableName = "Authentication";
            db.execSQL(sSql + mTableName);
            mTableName = "GraphicalContent";
            db.execSQL(sSql + mTableName);
            mTableName = "RelatedArticle";
            db.execSQL(sSql + mTableName);
            mTableName = "ArticleUsage";
            db.execSQL(sSql + mTableName);
            mTableName = "ArticleUsageSender";
            db.execSQL(sSql + mTableName);
            mTableName = "ArticleUsageAuthentication";
            db.execSQL(sSql + mTableName);
            mTableName = "AppConfigurator";
            db.execSQL(sSql + mTableName);
            mTableName = "AdvertisingSettings";
            db.execSQL(sSql + mTableName);
            mTableName = "AdvertisingRestrictions";
            db.execSQL(sSql + mTableName);
            mTableName = "BannerSettings";
            db.execSQL(sSql + mTableName);
            mTableName = "InterstitialSettings";
            db.execSQL(sSql + mTableName);
            // Options are cleared before their parent settings, so the cascade delete finds no
            // child rows left to remove.
            mTableName = "UniversalAlertOption";
            db.execSQL(sSql + mTableName);
            mTableName = "UniversalAlertSettings";
            db.execSQL(sSql + mTableName);
        } catch (SQLException e) {
            MCALogger.logException(e);
        }
    }

    /**
     * Delete all data from the tables (keep schema structure and metadata)
     */
    public void deleteDataFromTables() {

        try {
            // getWritableDatabase may itself trigger onCreate or onUpgrade if the database has not
            // been opened yet.
            SQLiteDatabase db = this.getWritableDatabase();
            alterTables(db, SQL_DELETE);
        } catch (SQLException e) {
            MCALogger.logException(e);
        }
    }

	/**
	 * The method is static because the constructor calls it inside the super call, before the
	 * instance exists. It returns jasn.db when the fixed literal contains the JASN identifier and
	 * sheridan.db otherwise. The outcome depends only on constants, so it never changes at
	 * runtime.
	 */
	public static String getCustomerDatabaseName(){
		if("rsnaradiographics".contains(JASN_APP)) return DATABASE_NAME_JASN;
		else return DATABASE_NAME;
	}

	/*
	 * Maps database versions of older app releases onto the current numbering
	 * and creates the tables those releases lack.
	 */
	private int matchOldAppVersionNumbers(int oldDatabaseVersion, SQLiteDatabase db){
		// If none of the three checks below matches, the stored version is returned unchanged.
		int versionToMigrateFrom = oldDatabaseVersion;

		// The three checks are independent, and each sets the same target. If several match, the
		// later ones only repeat the table creation, which IF NOT EXISTS tolerates.
		if(oldDatabaseVersion <= DATABASE_VERSION_CJASN_2_2_MIGRATION_NUMBER && "rsnaradiographics".contains(CJASN_APP)){

			// With 19 returned, onUpgrade runs only blocks whose threshold exceeds 19. For
			// example, an old version 16 skips the steps from 7 through 19, including the
			// sort-feed columns, and resumes at the large-cover step.
			versionToMigrateFrom = DATABASE_VERSION_CONFIGURE_SORT_FEEDS;
			migrationFrom_2_2_ToSortFeedsVersion(db);

		}

		// The ADA check accepts stored versions up to 18 rather than 16.
		if(oldDatabaseVersion <= DATABASE_VERSION_ADA_2_2_MIGRATION_NUMBER && "rsnaradiographics".contains(ADA_APP)){

			versionToMigrateFrom = DATABASE_VERSION_CONFIGURE_SORT_FEEDS;
			migrationFrom_2_2_ToSortFeedsVersion(db);

		}

		if(oldDatabaseVersion <= DATABASE_VERSION_JASN_2_2_MIGRATION_NUMBER && "rsnaradiographics".contains(JASN_APP)){

			versionToMigrateFrom = DATABASE_VERSION_CONFIGURE_SORT_FEEDS;
			// This path goes through the journal-categories helper, which ends by calling the
			// sort-feeds helper as well.
			migrationFrom_2_2_ToJournalCategoriesRemoved(db);

		}

		return versionToMigrateFrom;
	}

	/**
	 * Because onUpgrade skips the version-10, 13 and 14 blocks after a remap to 19, the counter
	 * and advertising tables are created here instead. Every statement uses IF NOT EXISTS, so
	 * tables that already exist are left as they are.
	 */
	private void migrationFrom_2_2_ToSortFeedsVersion(SQLiteDatabase db){

		String ArticleUsage =
				"CREATE TABLE IF NOT EXISTS ArticleUsage (_id INTEGER PRIMARY KEY,articleDOI TEXT, metricType TEXT, materialCode TEXT, count INTEGER, event TEXT, status TEXT, lastCountDate INTEGER, isOpen BOOLEAN, rAuthentication INTEGER, jid TEXT, isPublicAccess BOOLEAN)";
		String ArticleUsageSender =
				"CREATE TABLE IF NOT EXISTS ArticleUsageSender (_id INTEGER PRIMARY KEY,startDate INTEGER, endDate INTEGER)";
		String ArticleUsageAuthentication =
				"CREATE TABLE IF NOT EXISTS ArticleUsageAuthentication(_id INTEGER PRIMARY KEY,jid TEXT, rJournal INTEGER, subscriptionType TEXT, subscriberID TEXT, subscriptionExternalID TEXT, "
						+ "subscriberDescription TEXT, subscriptionEndDate TEXT, gracePeriodDuration TEXT, authenticationApi TEXT, authenticationApiVersion TEXT, username TEXT, ip TEXT, isOpen BOOLEAN)";

		// The counter tables come first. They are independent of the advertising tables created
		// next.
		db.execSQL(ArticleUsage);
		db.execSQL(ArticleUsageSender);
		db.execSQL(ArticleUsageAuthentication);

		String AppConfigurator =
				"CREATE TABLE IF NOT EXISTS AppConfigurator (_id INTEGER PRIMARY KEY,updatedDate TEXT)";
		String AdvertisingSettings =
				"CREATE TABLE IF NOT EXISTS AdvertisingSettings (_id INTEGER PRIMARY KEY,enabled BOOLEAN, forceOffline BOOLEAN, provider TEXT, frequency INTEGER)";
		String AdvertisingRestrictions =
				"CREATE TABLE IF NOT EXISTS AdvertisingRestrictions (_id INTEGER PRIMARY KEY,articlesRestricted BOOLEAN, eventsRestricted BOOLEAN, feedsRestricted BOOLEAN)";
		String BannerSettings =
				"CREATE TABLE IF NOT EXISTS BannerSettings (_id INTEGER PRIMARY KEY,adUnitId TEXT, offlineImageUrl TEXT, position TEXT, timeout INTEGER, type TEXT)";
		String InterstitialSettings =
				"CREATE TABLE IF NOT EXISTS InterstitialSettings (_id INTEGER PRIMARY KEY,adUnitId TEXT, showOnSplash BOOLEAN, showOnArticles BOOLEAN)";
		String UniversalAlertSettings =
				"CREATE TABLE IF NOT EXISTS UniversalAlertSettings (_id INTEGER PRIMARY KEY,enabled BOOLEAN, startDate TEXT, endDate TEXT, title TEXT, message TEXT, minVersion TEXT, maxVersion TEXT);";
		String UniversalAlertOption =
				"CREATE TABLE IF NOT EXISTS UniversalAlertOption (_id INTEGER PRIMARY KEY,type TEXT, title TEXT, url TEXT, position TEXT, rUniversalAlert INTEGER, FOREIGN KEY(rUniversalAlert) REFERENCES UniversalAlertSettings(_id) ON DELETE CASCADE);";

		db.execSQL(AppConfigurator);
		db.execSQL(AdvertisingSettings);
		db.execSQL(AdvertisingRestrictions);
		db.execSQL(BannerSettings);
		db.execSQL(InterstitialSettings);
		// UniversalAlertSettings must exist before UniversalAlertOption, whose foreign key
		// references it.
		db.execSQL(UniversalAlertSettings);
		db.execSQL(UniversalAlertOption);

	}

	private void migrationFrom_2_2_ToJournalCategoriesRemoved(SQLiteDatabase db){

		// When the literal test is false, the force-update flag columns are added to Article
		// before the shared table creation runs.
		if(!"rsnaradiographics".contains(JASN_APP)) {

			String ARTICLE_UPDATE_FULLTEXT = "ALTER TABLE Article ADD COLUMN forceFtextUpdate BOOLEAN default 0;";
			db.execSQL(ARTICLE_UPDATE_FULLTEXT);

			String ARTICLE_UPDATE_ABS = "ALTER TABLE Article ADD COLUMN forceAbsUpdate BOOLEAN default 0;";
			db.execSQL(ARTICLE_UPDATE_ABS);

			String ARTICLE_FORCE_UPDATE_FULLTEXT = "ALTER TABLE Article ADD COLUMN forceFtextUpdate BOOLEAN default 0;";
			db.execSQL(ARTICLE_FORCE_UPDATE_FULLTEXT);

			String ARTICLE_FORCE_UPDATE_ABS = "ALTER TABLE Article ADD COLUMN forceAbsUpdate BOOLEAN default 0;";
			db.execSQL(ARTICLE_FORCE_UPDATE_ABS);

		}

		// This call is made in every case, so this path always creates the same counter and
		// advertising tables as the other remap paths.
		migrationFrom_2_2_ToSortFeedsVersion(db);

	}

}
