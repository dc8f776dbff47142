/*
 * Routes content URIs to SQLite tables or join expressions and runs queries, inserts, updates and
 * deletes on them. onCreate creates the database helper and registers each fixed path with the
 * shared static UriMatcher. Each data method then switches on the matched code to pick a table;
 * for queries it also picks a join, a projection map, extra WHERE terms and grouping. The
 * connection is opened lazily through prepareDatabaseConnection, and after a write a content URI
 * is notified so that cursors registered on it reload. Out-of-memory and disk I/O failures are
 * caught in query, insert, update and delete, which then return null, a /0 URI or a count of 0 and
 * call Utils.cancelTasksOnMemoryFull.
 */
package com.evrinia.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evrinia.BackupUserData.JSONBookmarkSyncParser;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.ArticleTocRelationDAO;
import com.evrinia.daos.ArticleTypeDAO;
import com.evrinia.daos.DatabaseHelper;
import com.evrinia.daos.EventDAO;
import com.evrinia.daos.FeedEntryDAO;
import com.evrinia.daos.FullTextSearchDAO;
import com.evrinia.daos.GraphicalContentDAO;
import com.evrinia.daos.HomeTabsSettingsDAO;
import com.evrinia.daos.JournalDAO;
import com.evrinia.daos.NavigationDrawerSettingsDAO;
import com.evrinia.daos.NewsDAO;
import com.evrinia.daos.NewsEntryDAO;
import com.evrinia.daos.RelatedArticleDAO;
import com.evrinia.daos.TocDAO;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.HashMap;

/**
 * This class provides the content access to SQLite database. This provider maps
 * the URI to database tables and views. It also provides the insert, update,
 * delete and query methods to access the data in SQLite database.
 */
public class SheridanProvider extends ContentProvider {
    /**
     * Cached database handle shared by query, insert, update and delete. It is null until the
     * first call to prepareDatabaseConnection, which reopens it whenever it is found closed.
     */
    private SQLiteDatabase sqlDb;
    /**
     * Created in onCreate and asked for a database only inside prepareDatabaseConnection, so
     * opening the file waits until the first query or write.
     */
    private DatabaseHelper dbHelper;

    /**
     * Projection maps turn the column names a caller asks for into qualified or aliased SQL
     * expressions. This matters because the join strings below share names such as _id and name
     * across tables. The maps are static and filled once in the static initializer, so every
     * provider instance and every query reads the same maps.
     */
    private static final HashMap<String, String> ARTICLES_BY_DATE_PROJECTION;
    private static final HashMap<String, String> ARTICLES_BY_CATEGORY_PROJECTION;
    private static final HashMap<String, String> ARTICLES_BY_ISSUE_PROJECTION;
    private static final HashMap<String, String> ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION;
    private static final HashMap<String, String> ARTICLES_FETCH_BY_ID_PROJECTION;
    private static final HashMap<String, String> BOOKMARKS_ALPHABETICAL_PROJECTION;
    private static final HashMap<String, String> BOOKMARKS_CATEGORICAL_PROJECTION;
    private static final HashMap<String, String> ARTICLES_FETCH_JOURNAL_ID_PROJECTION;
    private static final HashMap<String, String> ARTICLES_FETCH_FOR_DELETE_PROJECTION;
    private static final HashMap<String, String> ARTICLE_CONTENT_PROJECTION;
    private static final HashMap<String, String> ISSUES_PROJECTION;
    private static final HashMap<String, String> RELATED_ARTICLES_PROJECTION;
    private static final HashMap<String, String> JOURNAL_PROJECTION;
    private static final HashMap<String, String> TOC_PROJECTION;
    private static final HashMap<String, String> TOC_PROJECTION_BY_ID;
    private static final HashMap<String, String> TOC_WITH_ARTICLES_PROJECTION;

    /**
     * Static, so all instances share one matcher. NO_MATCH is the code for the root URI and for
     * any path that onCreate did not register, and every switch below sends that code to its
     * default branch.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Codes that uriMatcher.match returns for each registered path. The numbers mean nothing
     * beyond being distinct, including 9999 below. A new code must not reuse any value in this
     * list, or two paths would land in the same switch case.
     */
    private static final int NEWS = 8;
    private static final int NEWS_ENTRY = 9;

    private static final int ARTICLES = 10;
    private static final int ARTICLES_BY_DATE = 11;
    private static final int ARTICLES_BY_CATEGORY = 12;
    private static final int ARTICLES_FETCH_BY_ID = 13;
    private static final int ARTICLES_MARK_AS_READ = 16;
    private static final int ARTICLES_MARK_AS_BOOKMARED = 17;
    private static final int ARTICLES_BY_DATE_BY_PAGE = 112;
    private static final int ARTICLES_BY_DATE_ALLOWS_NULL_TOCS = 113;
    private static final int ARTICLES_SEQUENCE_BY_DATE = 131;
    private static final int ARTICLES_SEQUENCE_BY_DATE_BY_PAGE = 132;
    private static final int ARTICLES_SEQUENCE_ALLOWS_NULL_TOCS = 133;
    private static final int FETCH_BOOKMARKS_ALPHABETICAL = 141;
    private static final int FETCH_BOOKMARKS_CATEGORICAL = 142;
    private static final int ARTICLES_BY_PAGE_BY_ISSUE = 171;
    private static final int ARTICLES_MARK_FORCED_UPDATED = 172;
    private static final int ARTICLES_FETCH_FOR_DELETE = 182;
    private static final int ARTICLES_FETCH_BY_RETENTION_POLICY = 181;

    private static final int ARTICLES_FETCH_JOURNAL_ID = 15;

    private static final int ARTICLE_TOC_RELATION = 103;
    private static final int ARTICLE_TOC_RELATION_FETCH_BY_ARTICLE_ID = 107;
    private static final int ARTICLE_TOC_RELATION_DELETE_BY_ARTICLE_ID = 197;

    private static final int GRAPHICAL_CONTENT_FETCH_BY_ARTICLES_ID = 194;
    private static final int ARTICLE_CONTENT = 193;

    private static final int ARTICLES_ISSUES = 19;

    private static final int TOC_BY_ISSUE = 105;
    private static final int ARTICLES_BY_TOC_BY_ISSUE = 18;
    private static final int TOC_ORDER_BY_ID = 106;

    private static final int JOURNALS = 20;
    private static final int JOURNALS_WITH_AUTHENTICATION = 23;
    private static final int ARTICLES_FETCH_FOR_DELETE_TEMPORAL = 188;

    private static final int EVENTS = 30;
    private static final int EVENT_CATEGORY = 31;
    private static final int EVENT_CATEGORIES = 32;
    private static final int EVENTS_BY_DATE = 33;
    private static final int EVENTS_BY_CAT = 34;

    private static final int FTS = 40;
    private static final int ISSUES = 41;

    private static final int FEEDS_ENTRY = 44;
    private static final int FEEDS_ENTRY_BY_ID = 45;
    private static final int FEEDS_ENTRY_BY_FEED = 46;

    /**
     * Codes that only delete handles; each names one table whose rows are chosen by the caller's
     * selection, and their delete cases notify ArticleDAO.CONTENT_URI instead of the request URI.
     */
    private static final int ARTICLES_DELETE_BY_ARTICLES_ID = 184;
    private static final int ARTICLES_CONTENTS_DELETE_BY_ART_ID = 185;
    private static final int GRAPHICAL_CONTENT_DELETE_BY_ARTICLES_ID = 195;
    private static final int FULL_TEXT_SEARCH_DELETE_BY_ARTICLES_ID = 186;

    private static final int GRAPHICAL_CONTENT = 196;

    private static final int ARTICLE_TYPE = 101;
    private static final int TOC = 102;
    private static final int RELATED_ARTICLES = 104;
    private static final int RELATED_ARTICLES_DELETE = 198;
    private static final int RELATED_ARTICLES_FETCH = 199;

    private static final int ARTICLES_BOOKMARK_SYNC = 211;
    private static final int ARTICLE_BY_TOC = 210;

    private static final int AUTHENTICATION = 53;

    private static final int ARTICLE_USAGE = 200;
    private static final int ARTICLE_USAGE_SENDER = 201;
    private static final int ARTICLE_USAGE_AUTHENTICATION = 202;
    private static final int APP_CONFIGURATOR = 203;
    private static final int ALL_TOC_RELATED_WITH_ARTICLES = 9999;
    private static final int ADVERTISING_SETTINGS = 204;
    private static final int ADVERTISING_RESTRICTIONS = 205;
    private static final int BANNER_SETTINGS = 206;
    private static final int INTERSTITIAL_SETTINGS = 207;
    private static final int UNIVERSAL_ALERT_SETTINGS = 208;
    private static final int UNIVERSAL_ALERT_OPTION = 209;
    private static final int VISUAL_ABSTRACT_LOCAL_PATH = 212;
    private static final int NAVIGATION_DRAWER_SETTINGS = 213;
    private static final int SECTION_TYPE = 214;
    private static final int NAVIGATION_MENU = 215;
    private static final int NAVIGATION_FEED_MENU = 216;
    private static final int HOME_TABS = 217;
    private static final int TABS_LIST = 218;
    private static final int LIST_OF_BOOKMARK_BY_ISSUEID = 219;

    /**
     * Article rows joined to their issue, article type, toc relationship, toc and journal. The toc
     * relationship and Toc are inner joins, so an article with no toc row is dropped, and an
     * article filed under two tocs yields two rows. The cases that use this join call setDistinct
     * so that identical projected rows collapse.
     */
    private static final String ARTICLE_TABLES_ARTICLES = "Article LEFT OUTER JOIN Issue ON Article.rIssue = Issue.issueId LEFT OUTER JOIN ArticleType ON Article.rJournal = ArticleType.journalId AND ArticleType.name = Article.articleType JOIN ArticleTocRelationship ON Article._id = ArticleTocRelationship.articleId JOIN Toc ON ArticleTocRelationship.tocId = Toc._id LEFT OUTER JOIN Journal ON Article.rJournal = Journal.journalId";
    /**
     * Same as ARTICLE_TABLES_ARTICLES but without the Issue join and with outer joins to the toc
     * relationship and Toc, so articles that have no toc row still appear, with NULL toc columns.
     */
    private static final String ARTICLE_TABLES_ARTICLES_ALLOWS_NULL_TOCS = "Article LEFT OUTER JOIN ArticleType ON Article.rJournal = ArticleType.journalId AND ArticleType.name = Article.articleType LEFT OUTER JOIN ArticleTocRelationship ON Article._id = ArticleTocRelationship.articleId LEFT OUTER JOIN Toc ON ArticleTocRelationship.tocId = Toc._id LEFT OUTER JOIN Journal ON Article.rJournal = Journal.journalId";
    /**
     * Article with its issue, type and journal only. No toc tables are joined, so the row count no
     * longer multiplies by the number of tocs an article belongs to, and no toc column can be
     * projected.
     */
    private static final String ARTICLE_TABLES_ARTICLES_PAGES = "Article LEFT OUTER JOIN Issue ON Article.rIssue = Issue.issueId LEFT OUTER JOIN ArticleType ON Article.rJournal = ArticleType.journalId AND ArticleType.name = Article.articleType LEFT OUTER JOIN Journal ON Article.rJournal = Journal.journalId";
    /**
     * Inner joins to the toc relationship and Journal, so only articles with both a toc row and a
     * journal row are returned. ARTICLE_BY_TOC uses it with no projection map, so the caller's
     * column names go to SQL as given.
     */
    private static final String ARTICLES_BY_TOC = "Article JOIN ArticleTocRelationship ON Article._id = ArticleTocRelationship.articleId JOIN Journal ON Journal.journalId = Article.rJournal";
    /**
     * Like ARTICLE_TABLES_ARTICLES except that Journal is also an inner join, so articles whose
     * journal row is missing are dropped as well; used for the per-toc listing of an issue.
     */
    private static final String ARTICLE_TABLES_TOC = "Article LEFT JOIN Issue ON Article.rIssue = Issue.issueId LEFT OUTER JOIN ArticleType ON Article.rJournal = ArticleType.journalId AND ArticleType.name = Article.articleType JOIN ArticleTocRelationship ON Article._id = ArticleTocRelationship.articleId JOIN Toc ON ArticleTocRelationship.tocId = Toc._id JOIN Journal ON Journal.journalId = Article.rJournal";
    /**
     * Page variant of the issue listing: issue, type and journal are outer joins and no toc tables
     * appear, so every article row survives the join.
     */
    private static final String ARTICLE_TABLES_PAGE = "Article LEFT JOIN Issue ON Article.rIssue = Issue.issueId LEFT OUTER JOIN ArticleType ON Article.rJournal = ArticleType.journalId AND ArticleType.name = Article.articleType LEFT OUTER JOIN Journal ON Journal.journalId = Article.rJournal";
    /**
     * Inner join, so only articles whose rJournal finds a journal row produce output; the
     * projection for this case reads only Journal columns.
     */
    private static final String ARTICLE_TABLES_FETCH_JOURNAL_ID = "Article INNER JOIN Journal ON Article.rJournal = Journal.journalId";
    /**
     * Both bookmark listings use this same outer join to Journal, so a bookmarked article is kept
     * even when its journal row is missing, with NULL journal columns.
     */
    private static final String BOOKMARKS_ALPHABETICAL_TABLES = "Article LEFT OUTER JOIN Journal ON Article.rJournal = Journal.journalId";
    private static final String BOOKMARKS_CATEGORICAL_TABLES = "Article LEFT OUTER JOIN Journal ON Article.rJournal = Journal.journalId";
    /**
     * Journal rows with any authentication rows for the same journalId. A journal with none is
     * kept with NULL authentication columns, and one with several is repeated once per
     * authentication row.
     */
    private static final String JOURNALS_AUTHENTICATION_TABLES = "Journal LEFT OUTER JOIN Authentication ON Journal.journalId = Authentication.journalId";
    /**
     * Every join is inner, so a toc appears only if at least one article is filed under it and the
     * toc's journal exists. The journal is reached through Toc.journalId, not through the article.
     */
    private static final String TOC_WITH_ARTICLES = "Article INNER JOIN ArticleTocRelationship ON Article._id = ArticleTocRelationship.articleId INNER JOIN Toc ON Toc._id = ArticleTocRelationship.tocId INNER JOIN Journal ON Journal.journalId = Toc.journalId";
    /**
     * The toc relationship is an outer join but the following Toc join is inner and tests
     * ArticleTocRelationship.tocId, so only articles that have a toc row reach the result.
     */
    private static final String ARTICLES_CATEGORICAL_TABLES = "Article LEFT OUTER JOIN ArticleTocRelationship ON Article._id = ArticleTocRelationship.articleId JOIN Toc ON ArticleTocRelationship.tocId = Toc._id";
    /**
     * Articles joined through the toc relationship to their tocs, with an outer join to Journal;
     * TOC_BY_ISSUE groups it by Toc._id so each toc becomes one row.
     */
    private static final String TOC_LIST_FETCH_TABLES = "Article JOIN ArticleTocRelationship ON Article._id = ArticleTocRelationship.articleId JOIN Toc ON tocId = Toc._id LEFT OUTER JOIN Journal ON Article.rJournal = Journal.journalId";
    /**
     * Article with outer joins to Issue and Journal; ARTICLES_ISSUES groups it by Article.rIssue
     * so each issue with a qualifying article becomes one row.
     */
    private static final String ISSUE_TABLES = "Article LEFT JOIN Issue ON Article.rIssue = Issue.issueId LEFT OUTER JOIN Journal ON Article.rJournal = Journal.journalId";
    /**
     * Inner join to Journal for the temporal delete lookup, so only articles with an existing
     * journal row are candidates.
     */
    private static final String ISSUE_TABLES_DELETE_TEMPORAL = "Article JOIN Journal ON Article.rJournal = Journal.journalId";
    /**
     * Outer join to Issue for the retention delete lookup, so articles with no issue row are still
     * candidates, with NULL Issue columns.
     */
    private static final String ISSUE_TABLES_DELETE_CONTENT_RETENTION = "Article LEFT JOIN Issue ON Article.rIssue = Issue.issueId";

    static {
        //Hash map for projection
        ARTICLES_BY_DATE_PROJECTION = new HashMap<String, String>();
        // Columns for article lists ordered by date. With a projection map set, a null projection
        // selects every value in the map, and a requested name that is not a key makes
        // SQLiteQueryBuilder throw IllegalArgumentException. Here name resolves to Journal.name,
        // while the same key means Toc.name in ARTICLES_BY_CATEGORY_PROJECTION, so code reading
        // name must know which URI it queried. The map has no toc columns.
        ARTICLES_BY_DATE_PROJECTION.put("_id", "Article._id");
        ARTICLES_BY_DATE_PROJECTION.put("hasBeenRead", "Article.hasBeenRead");
        ARTICLES_BY_DATE_PROJECTION.put("alternateTitle", "Article.alternateTitle");
        ARTICLES_BY_DATE_PROJECTION.put("title", "Article.title");
        ARTICLES_BY_DATE_PROJECTION.put("subcategory", "Article.subcategory");
        ARTICLES_BY_DATE_PROJECTION.put("authors", "Article.authors");
        ARTICLES_BY_DATE_PROJECTION.put("pubDate", "Article.pubDate");
        ARTICLES_BY_DATE_PROJECTION.put("bookmarked", "Article.bookmarked");
        ARTICLES_BY_DATE_PROJECTION.put("aId", "Article.aId");
        ARTICLES_BY_DATE_PROJECTION.put("rJournal", "Article.rJournal");
        ARTICLES_BY_DATE_PROJECTION.put("categories", "Article.categories");
        ARTICLES_BY_DATE_PROJECTION.put("pdf", "Article.pdf");
        ARTICLES_BY_DATE_PROJECTION.put("isPublishedAheadOfPrint", "Article.isPublishedAheadOfPrint");
        ARTICLES_BY_DATE_PROJECTION.put("hasAudio", "Article.hasAudio");
        ARTICLES_BY_DATE_PROJECTION.put("hasAdditionalData", "Article.hasAdditionalData");
        ARTICLES_BY_DATE_PROJECTION.put("hasVideo", "Article.hasVideo");
        ARTICLES_BY_DATE_PROJECTION.put("publicAccess", "Article.publicAccess");
        ARTICLES_BY_DATE_PROJECTION.put("supplementalData", "Article.supplementalData");
        ARTICLES_BY_DATE_PROJECTION.put("cmeUrl", "Article.cmeUrl");
        ARTICLES_BY_DATE_PROJECTION.put("authorsFamilyName", "Article.authorsFamilyName");
        ARTICLES_BY_DATE_PROJECTION.put("name", "Journal.name");
        ARTICLES_BY_DATE_PROJECTION.put("dcIdentifier", "Article.dcIdentifier");
        ARTICLES_BY_DATE_PROJECTION.put("visualAbstractImageURL", "Article.visualAbstractImageURL");
        ARTICLES_BY_DATE_PROJECTION.put("isVisualAbstractEnabled", "Journal.isVisualAbstractEnabled");
        ARTICLES_BY_DATE_PROJECTION.put("rightslink", "Article.rightslink");
        ARTICLES_BY_DATE_PROJECTION.put("isRightslinks", "Journal.isRightslinks");

        // Columns for the category list. tocId comes from the relationship row and name from Toc,
        // so each row carries its toc section. The map has no Journal columns because
        // ARTICLES_CATEGORICAL_TABLES does not join Journal.
        ARTICLES_BY_CATEGORY_PROJECTION = new HashMap<String, String>();
        ARTICLES_BY_CATEGORY_PROJECTION.put("_id", "Article._id");
        ARTICLES_BY_CATEGORY_PROJECTION.put("hasBeenRead", "Article.hasBeenRead");
        ARTICLES_BY_CATEGORY_PROJECTION.put("alternateTitle", "Article.alternateTitle");
        ARTICLES_BY_CATEGORY_PROJECTION.put("title", "Article.title");
        ARTICLES_BY_CATEGORY_PROJECTION.put("subcategory", "Article.subcategory");
        ARTICLES_BY_CATEGORY_PROJECTION.put("authors", "Article.authors");
        ARTICLES_BY_CATEGORY_PROJECTION.put("pubDate", "Article.pubDate");
        ARTICLES_BY_CATEGORY_PROJECTION.put("bookmarked", "Article.bookmarked");
        ARTICLES_BY_CATEGORY_PROJECTION.put("aId", "Article.aId");
        ARTICLES_BY_CATEGORY_PROJECTION.put("rJournal", "Article.rJournal");
        ARTICLES_BY_CATEGORY_PROJECTION.put("pdf", "Article.pdf");
        ARTICLES_BY_CATEGORY_PROJECTION.put("isPublishedAheadOfPrint", "Article.isPublishedAheadOfPrint");
        ARTICLES_BY_CATEGORY_PROJECTION.put("hasAudio", "Article.hasAudio");
        ARTICLES_BY_CATEGORY_PROJECTION.put("hasAdditionalData", "Article.hasAdditionalData");
        ARTICLES_BY_CATEGORY_PROJECTION.put("hasVideo", "Article.hasVideo");
        ARTICLES_BY_CATEGORY_PROJECTION.put("publicAccess", "Article.publicAccess");
        ARTICLES_BY_CATEGORY_PROJECTION.put("supplementalData", "Article.supplementalData");
        ARTICLES_BY_CATEGORY_PROJECTION.put("cmeUrl", "Article.cmeUrl");
        ARTICLES_BY_CATEGORY_PROJECTION.put("authorsFamilyName", "Article.authorsFamilyName");
        ARTICLES_BY_CATEGORY_PROJECTION.put("tocId", "ArticleTocRelationship.tocId");
        ARTICLES_BY_CATEGORY_PROJECTION.put("name", "Toc.name");
        ARTICLES_BY_CATEGORY_PROJECTION.put("dcIdentifier", "Article.dcIdentifier");
        ARTICLES_BY_CATEGORY_PROJECTION.put("tocId", "ArticleTocRelationship.tocId");
        ARTICLES_BY_CATEGORY_PROJECTION.put("rightslink", "Article.rightslink");

        // Issue columns plus journal identity for the issue list. Caption, cover image fields and
        // volume come from Issue; name, jid, journalId and abbreviation come from Journal,
        // matching the two tables that ISSUE_TABLES joins.
        ISSUES_PROJECTION = new HashMap<String, String>();
        ISSUES_PROJECTION.put("releasedOn", "Issue.releasedOn");
        ISSUES_PROJECTION.put("caption", "Issue.caption");
        ISSUES_PROJECTION.put("_id", "Issue._id");
        ISSUES_PROJECTION.put("issueId", "Issue.issueId");
        ISSUES_PROJECTION.put("coverImg", "Issue.coverImg");
        ISSUES_PROJECTION.put("coverImgTimeStampFromFeed", "Issue.coverImgTimeStampFromFeed");
        ISSUES_PROJECTION.put("coverImgCurrentTimeStamp", "Issue.coverImgCurrentTimeStamp");
        ISSUES_PROJECTION.put("pathImg", "Issue.pathImg");
        ISSUES_PROJECTION.put("issueNumber", "Issue.issueNumber");
        ISSUES_PROJECTION.put("volume", "Issue.volume");
        ISSUES_PROJECTION.put("displayName", "Issue.displayName");
        ISSUES_PROJECTION.put("jid", "Journal.jid");
        ISSUES_PROJECTION.put("name", "Journal.name");
        ISSUES_PROJECTION.put("journalId", "Journal.journalId");
        ISSUES_PROJECTION.put("abbreviation", "Journal.abbreviation");
        ISSUES_PROJECTION.put("supplement", "Issue.supplement");
        ISSUES_PROJECTION.put("isOpen", "Issue.isOpen");
        ISSUES_PROJECTION.put("issueId", "Issue.issueId");

        // Toc columns for the all-tocs listing. The three Journal entries use the qualified name
        // as their key, so a caller must request them as Journal.journalId and so on, while plain
        // journalId resolves to Toc.journalId.
        TOC_WITH_ARTICLES_PROJECTION = new HashMap<String, String>();
        TOC_WITH_ARTICLES_PROJECTION.put("orderNum", "Toc.orderNum");
        TOC_WITH_ARTICLES_PROJECTION.put("pluralName", "Toc.pluralName");
        TOC_WITH_ARTICLES_PROJECTION.put("journalId", "Toc.journalId");
        TOC_WITH_ARTICLES_PROJECTION.put("formattedName", "Toc.formattedName");
        TOC_WITH_ARTICLES_PROJECTION.put("formattedPluralName", "Toc.formattedPluralName");
        TOC_WITH_ARTICLES_PROJECTION.put("name", "Toc.name");
        TOC_WITH_ARTICLES_PROJECTION.put("_id", "Toc._id");
        TOC_WITH_ARTICLES_PROJECTION.put("Journal.journalId", "Journal.journalId");
        TOC_WITH_ARTICLES_PROJECTION.put("Journal.subscribed", "Journal.subscribed");
        TOC_WITH_ARTICLES_PROJECTION.put("Journal.journalPos", "Journal.journalPos");

        // Article, issue, type and toc columns for an issue's table of contents. orderNum comes
        // from ArticleType, so a sort on orderNum orders by article type rather than by toc.
        ARTICLES_BY_ISSUE_PROJECTION = new HashMap<String, String>();
        ARTICLES_BY_ISSUE_PROJECTION.put("_id", "Article._id");
        ARTICLES_BY_ISSUE_PROJECTION.put("aId", "Article.aId");
        ARTICLES_BY_ISSUE_PROJECTION.put("hasBeenRead", "Article.hasBeenRead");
        ARTICLES_BY_ISSUE_PROJECTION.put("alternateTitle", "Article.alternateTitle");
        ARTICLES_BY_ISSUE_PROJECTION.put("title", "Article.title");
        ARTICLES_BY_ISSUE_PROJECTION.put("subcategory", "Article.subcategory");
        ARTICLES_BY_ISSUE_PROJECTION.put("authors", "Article.authors");
        ARTICLES_BY_ISSUE_PROJECTION.put("bookmarked", "Article.bookmarked");
        ARTICLES_BY_ISSUE_PROJECTION.put("rIssue", "Article.rIssue");
        ARTICLES_BY_ISSUE_PROJECTION.put("rJournal", "Article.rJournal");
        ARTICLES_BY_ISSUE_PROJECTION.put("pdf", "Article.pdf");
        ARTICLES_BY_ISSUE_PROJECTION.put("isPublishedAheadOfPrint", "Article.isPublishedAheadOfPrint");
        ARTICLES_BY_ISSUE_PROJECTION.put("hasAudio", "Article.hasAudio");
        ARTICLES_BY_ISSUE_PROJECTION.put("hasAdditionalData", "Article.hasAdditionalData");
        ARTICLES_BY_ISSUE_PROJECTION.put("hasVideo", "Article.hasVideo");
        ARTICLES_BY_ISSUE_PROJECTION.put("publicAccess", "Article.publicAccess");
        ARTICLES_BY_ISSUE_PROJECTION.put("supplementalData", "Article.supplementalData");
        ARTICLES_BY_ISSUE_PROJECTION.put("cmeUrl", "Article.cmeUrl");
        ARTICLES_BY_ISSUE_PROJECTION.put("pubDate", "Article.pubDate");
        ARTICLES_BY_ISSUE_PROJECTION.put("caption", "Issue.caption");
        ARTICLES_BY_ISSUE_PROJECTION.put("coverImg", "Issue.coverImg");
        ARTICLES_BY_ISSUE_PROJECTION.put("coverImgTimeStampFromFeed", "Issue.coverImgTimeStampFromFeed");
        ARTICLES_BY_ISSUE_PROJECTION.put("coverImgCurrentTimeStamp", "Issue.coverImgCurrentTimeStamp");
        ARTICLES_BY_ISSUE_PROJECTION.put("pathImg", "Issue.pathImg");
        ARTICLES_BY_ISSUE_PROJECTION.put("issueNumber", "Issue.issueNumber");
        ARTICLES_BY_ISSUE_PROJECTION.put("volume", "Issue.volume");
        ARTICLES_BY_ISSUE_PROJECTION.put("orderNum", "ArticleType.orderNum");
        // The alias makes the cursor column tocName, which keeps the toc name apart from name,
        // mapped below to Journal.name.
        ARTICLES_BY_ISSUE_PROJECTION.put("tocName", "Toc.name as tocName");
        ARTICLES_BY_ISSUE_PROJECTION.put("tocId", "ArticleTocRelationship.tocId");
        ARTICLES_BY_ISSUE_PROJECTION.put("dcIdentifier", "Article.dcIdentifier");
        ARTICLES_BY_ISSUE_PROJECTION.put("categories", "Article.categories");
        ARTICLES_BY_ISSUE_PROJECTION.put("name", "Journal.name");
        ARTICLES_BY_ISSUE_PROJECTION.put("visualAbstractImageURL", "Article.visualAbstractImageURL");
        ARTICLES_BY_ISSUE_PROJECTION.put("isVisualAbstractEnabled", "Journal.isVisualAbstractEnabled");
        ARTICLES_BY_ISSUE_PROJECTION.put("rightslink", "Article.rightslink");
        ARTICLES_BY_ISSUE_PROJECTION.put("isRightslinks", "Journal.isRightslinks");


        // Same column set as ARTICLES_BY_ISSUE_PROJECTION minus tocName, tocId, categories and
        // isRightslinks; the toc entries have to go because ARTICLE_TABLES_PAGE joins no toc
        // tables.
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION = new HashMap<String, String>();
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("_id", "Article._id");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("aId", "Article.aId");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("hasBeenRead", "Article.hasBeenRead");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("alternateTitle", "Article.alternateTitle");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("title", "Article.title");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("subcategory", "Article.subcategory");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("authors", "Article.authors");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("bookmarked", "Article.bookmarked");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("rIssue", "Article.rIssue");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("rJournal", "Article.rJournal");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("pdf", "Article.pdf");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("isPublishedAheadOfPrint", "Article.isPublishedAheadOfPrint");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("hasAudio", "Article.hasAudio");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("hasAdditionalData", "Article.hasAdditionalData");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("hasVideo", "Article.hasVideo");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("publicAccess", "Article.publicAccess");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("supplementalData", "Article.supplementalData");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("cmeUrl", "Article.cmeUrl");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("pubDate", "Article.pubDate");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("caption", "Issue.caption");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("coverImg", "Issue.coverImg");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("coverImgTimeStampFromFeed", "Issue.coverImgTimeStampFromFeed");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("coverImgCurrentTimeStamp", "Issue.coverImgCurrentTimeStamp");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("pathImg", "Issue.pathImg");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("issueNumber", "Issue.issueNumber");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("volume", "Issue.volume");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("orderNum", "ArticleType.orderNum");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("name", "Journal.name");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("dcIdentifier", "Article.dcIdentifier");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("rightslink", "Article.rightslink");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("visualAbstractImageURL", "Article.visualAbstractImageURL");
        ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION.put("isVisualAbstractEnabled", "Journal.isVisualAbstractEnabled");

        // Columns for a single article read from the bare Article table, so every value is an
        // Article column. It adds link, full-text, download state and update fields that the list
        // projections leave out.
        ARTICLES_FETCH_BY_ID_PROJECTION = new HashMap<String, String>();
        ARTICLES_FETCH_BY_ID_PROJECTION.put("_id", "Article._id");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("title", "Article.title");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("alternateTitle", "Article.alternateTitle");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("authors", "Article.authors");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("link", "Article.link");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("aId", "Article.aId");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("bookmarked", "Article.bookmarked");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("hasBeenRead", "Article.hasBeenRead");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("hasFullText", "Article.hasFullText");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("abstractUrl", "Article.abstractUrl");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("shortLink", "Article.shortLink");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("fulltextDownloaded", "Article.fulltextDownloaded");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("rJournal", "Article.rJournal");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("pdf", "Article.pdf");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("supplementalData", "Article.supplementalData");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("cmeUrl", "Article.cmeUrl");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("publicAccess", "Article.publicAccess");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("dcIdentifier", "Article.dcIdentifier");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("updated", "Article.updated");
        ARTICLES_FETCH_BY_ID_PROJECTION.put("rightslink", "Article.rightslink");

        // Columns for the alphabetical bookmark list. Only Journal is joined, so issue and toc
        // fields are absent and name is the journal name.
        BOOKMARKS_ALPHABETICAL_PROJECTION = new HashMap<String, String>();
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("_id", "Article._id");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("aId", "Article.aId");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("hasBeenRead", "Article.hasBeenRead");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("alternateTitle", "Article.alternateTitle");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("title", "Article.title");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("subcategory", "Article.subcategory");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("categories", "Article.categories");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("pubDate", "Article.pubDate");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("authors", "Article.authors");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("pubDate", "Article.pubDate");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("bookmarked", "Article.bookmarked");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("rJournal", "Article.rJournal");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("name", "Journal.name");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("isPublishedAheadOfPrint", "Article.isPublishedAheadOfPrint");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("hasAudio", "Article.hasAudio");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("hasAdditionalData", "Article.hasAdditionalData");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("hasVideo", "Article.hasVideo");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("publicAccess", "Article.publicAccess");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("supplementalData", "Article.supplementalData");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("dcIdentifier", "Article.dcIdentifier");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("cmeUrl", "Article.cmeUrl");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("visualAbstractImageURL", "Article.visualAbstractImageURL");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("isVisualAbstractEnabled", "Journal.isVisualAbstractEnabled");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("rightslink", "Article.rightslink");
        BOOKMARKS_ALPHABETICAL_PROJECTION.put("isRightslinks", "Journal.isRightslinks");

        // Columns for the categorical bookmark list; it adds journalCategory from Journal next to
        // the article fields.
        BOOKMARKS_CATEGORICAL_PROJECTION = new HashMap<String, String>();
        BOOKMARKS_CATEGORICAL_PROJECTION.put("_id", "Article._id");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("aId", "Article.aId");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("hasBeenRead", "Article.hasBeenRead");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("alternateTitle", "Article.alternateTitle");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("title", "Article.title");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("subcategory", "Article.subcategory");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("authors", "Article.authors");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("rJournal", "Article.rJournal");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("bookmarked", "Article.bookmarked");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("rJournal", "Article.rJournal");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("journalCategory", "Journal.journalCategory");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("name", "Journal.name");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("isPublishedAheadOfPrint", "Article.isPublishedAheadOfPrint");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("hasAudio", "Article.hasAudio");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("hasAdditionalData", "Article.hasAdditionalData");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("hasVideo", "Article.hasVideo");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("publicAccess", "Article.publicAccess");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("supplementalData", "Article.supplementalData");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("dcIdentifier", "Article.dcIdentifier");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("cmeUrl", "Article.cmeUrl");
        BOOKMARKS_CATEGORICAL_PROJECTION.put("rightslink", "Article.rightslink");

        // Only Journal columns, so ARTICLES_FETCH_JOURNAL_ID returns journal details reached
        // through articles. No DISTINCT is set for that case, so each matching article yields its
        // own copy of the journal row.
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION = new HashMap<String, String>();
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("_id", "Journal._id");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("jid", "Journal.jid");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("isAnnualMeeting", "Journal.isAnnualMeeting");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("journalId", "Journal.journalId");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("journalCategory", "Journal.journalCategory");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("name", "Journal.name");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("subscribed", "Journal.subscribed");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("journalDelete", "Journal.journalDelete");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("abbreviation", "Journal.abbreviation");
        ARTICLES_FETCH_JOURNAL_ID_PROJECTION.put("CoverImagePath", "Journal.CoverImagePath");

        // Both delete lookups return only Article.aId for each row that passes the caller's
        // selection.
        ARTICLES_FETCH_FOR_DELETE_PROJECTION = new HashMap<String, String>();
        ARTICLES_FETCH_FOR_DELETE_PROJECTION.put("aId", "Article.aId");

        // Columns for the plain Journal query; any other Journal column requested through the
        // JOURNALS URI has no key here and is rejected by the builder.
        JOURNAL_PROJECTION = new HashMap<String, String>();
        JOURNAL_PROJECTION.put("subscribed", "Journal.subscribed");
        JOURNAL_PROJECTION.put("journalDelete", "Journal.journalDelete");
        JOURNAL_PROJECTION.put("name", "Journal.name");
        JOURNAL_PROJECTION.put("journalCategory", "Journal.journalCategory");
        JOURNAL_PROJECTION.put("_id", "Journal._id");
        JOURNAL_PROJECTION.put("jid", "Journal.jid");
        JOURNAL_PROJECTION.put("journalId", "Journal.journalId");
        JOURNAL_PROJECTION.put("isAnnualMeeting", "Journal.isAnnualMeeting");
        JOURNAL_PROJECTION.put("abbreviation", "Journal.abbreviation");
        JOURNAL_PROJECTION.put("CoverImagePath", "Journal.CoverImagePath");
        JOURNAL_PROJECTION.put("coverImageURL", "Journal.coverImageURL");


        // Set only when the ARTICLE_CONTENT query passes a null projection, so that case then
        // returns exactly these three columns.
        ARTICLE_CONTENT_PROJECTION = new HashMap<String, String>();
        ARTICLE_CONTENT_PROJECTION.put("aId", "ArticleContents.aId");
        ARTICLE_CONTENT_PROJECTION.put("content", "ArticleContents.content");
        ARTICLE_CONTENT_PROJECTION.put("type", "ArticleContents.type");

        // All from the single RelatedArticle table, which RELATED_ARTICLES_FETCH queries with
        // DISTINCT.
        RELATED_ARTICLES_PROJECTION = new HashMap<String, String>();
        RELATED_ARTICLES_PROJECTION.put("_id", "RelatedArticle._id");
        RELATED_ARTICLES_PROJECTION.put("aId", "RelatedArticle.aId");
        RELATED_ARTICLES_PROJECTION.put("title", "RelatedArticle.title");
        RELATED_ARTICLES_PROJECTION.put("rArticle", "RelatedArticle.rArticle");
        RELATED_ARTICLES_PROJECTION.put("doi", "RelatedArticle.doi");
        RELATED_ARTICLES_PROJECTION.put("abstractUrl", "RelatedArticle.abstractUrl");
        RELATED_ARTICLES_PROJECTION.put("fullTextUrl", "RelatedArticle.fullTextUrl");

        // Toc columns for TOC_BY_ISSUE. That case groups by Toc._id, so articleCount is the number
        // of joined article rows in each toc group after the download filter; for example, a toc
        // with three downloaded articles yields articleCount 3.
        TOC_PROJECTION = new HashMap<String, String>();
        TOC_PROJECTION.put("orderNum", "Toc.orderNum");
        TOC_PROJECTION.put("pluralName", "Toc.pluralName");
        TOC_PROJECTION.put("journalId", "Toc.journalId");
        TOC_PROJECTION.put("formattedName", "Toc.formattedName");
        TOC_PROJECTION.put("formattedPluralName", "Toc.formattedPluralName");
        TOC_PROJECTION.put("_id", "Toc._id");
        TOC_PROJECTION.put("name", "Toc.name");
        TOC_PROJECTION.put("articleCount", "count(*) as articleCount");

        // Only _id and orderNum, read by TOC_ORDER_BY_ID.
        TOC_PROJECTION_BY_ID = new HashMap<String, String>();
        TOC_PROJECTION_BY_ID.put("_id", "Toc._id");
        TOC_PROJECTION_BY_ID.put("orderNum", "Toc.orderNum");
    }

    /**
     * Creates the database helper without opening a database, then registers every path under the
     * authority from Utils.getProviderAuthority. All paths are fixed segments with no # or *
     * wildcards, so a URI with an id appended does not match and falls to the default branches;
     * ids must go in the selection instead. Returning true reports a successful start.
     */
    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());

        //Initialization of URI's provider
        String providerAuth = Utils.getProviderAuthority();
        // Registration order does not matter here, since each path is a distinct literal and no
        // patterns compete for the same URI.
        uriMatcher.addURI(providerAuth, "Article", ARTICLES);
        uriMatcher.addURI(providerAuth, "ArticleIssues", ARTICLES_ISSUES);
        uriMatcher.addURI(providerAuth, "ArticleByDate", ARTICLES_BY_DATE);
        uriMatcher.addURI(providerAuth, "ArticleByDateByPage", ARTICLES_BY_DATE_BY_PAGE);
        uriMatcher.addURI(providerAuth, "ArticleByDateAllowsNullTocs", ARTICLES_BY_DATE_ALLOWS_NULL_TOCS);
        uriMatcher.addURI(providerAuth, "ArticleByTocByIssue", ARTICLES_BY_TOC_BY_ISSUE);
        uriMatcher.addURI(providerAuth, "ArticleByPageByIssue", ARTICLES_BY_PAGE_BY_ISSUE);
        uriMatcher.addURI(providerAuth, "ArticleDetailsByDate", ARTICLES_SEQUENCE_BY_DATE);
        uriMatcher.addURI(providerAuth, "ArticleDetailsByDateByPage", ARTICLES_SEQUENCE_BY_DATE_BY_PAGE);
        uriMatcher.addURI(providerAuth, "ArticleDetailsByDateAllowsNullTocs", ARTICLES_SEQUENCE_ALLOWS_NULL_TOCS);
        uriMatcher.addURI(providerAuth, "ArticleByCategory", ARTICLES_BY_CATEGORY);
        uriMatcher.addURI(providerAuth, "ArticleFetchById", ARTICLES_FETCH_BY_ID);
        uriMatcher.addURI(providerAuth, "ArticleFetchByBookmarksAlphabetical", FETCH_BOOKMARKS_ALPHABETICAL);
        uriMatcher.addURI(providerAuth, "ArticleFetchByBookmarksCategorical", FETCH_BOOKMARKS_CATEGORICAL);
        uriMatcher.addURI(providerAuth, "ArticleFetchJournalId", ARTICLES_FETCH_JOURNAL_ID);
        uriMatcher.addURI(providerAuth, "ArticleMarkAsRead", ARTICLES_MARK_AS_READ);
        uriMatcher.addURI(providerAuth, "ArticleMarkAsBookmarked", ARTICLES_MARK_AS_BOOKMARED);
        uriMatcher.addURI(providerAuth, "ArticleMarkForced", ARTICLES_MARK_FORCED_UPDATED);
        uriMatcher.addURI(providerAuth, "ArticleFetchForDelete", ARTICLES_FETCH_FOR_DELETE);
        uriMatcher.addURI(providerAuth, "ArticleFetchForDeleteTemporal", ARTICLES_FETCH_FOR_DELETE_TEMPORAL);
        uriMatcher.addURI(providerAuth, "GraphicalContentFetchByArticlesId", GRAPHICAL_CONTENT_FETCH_BY_ARTICLES_ID);
        uriMatcher.addURI(providerAuth, "ArticleType", ARTICLE_TYPE);
        uriMatcher.addURI(providerAuth, "Toc", TOC);
        uriMatcher.addURI(providerAuth, "ArticleContents", ARTICLE_CONTENT);
        uriMatcher.addURI(providerAuth, "ArticleTocRelationship", ARTICLE_TOC_RELATION);
        uriMatcher.addURI(providerAuth, "ArticleFetchByBookmarkSyncStatus", ARTICLES_BOOKMARK_SYNC);
        uriMatcher.addURI(providerAuth, "ArticleToc", ARTICLE_BY_TOC);
        uriMatcher.addURI(providerAuth, "NavigationDrawerSettingsSectionType", SECTION_TYPE);
        uriMatcher.addURI(providerAuth, "HomeTabsSettingsTabsList", TABS_LIST);
        uriMatcher.addURI(providerAuth, "NavigationDrawerSettingsNavigationMenu", NAVIGATION_MENU);
        uriMatcher.addURI(providerAuth, "NavigationDrawerSettingsFeedList", NAVIGATION_FEED_MENU);
        uriMatcher.addURI(providerAuth, "ArticleListofBookmarkByIssueID", LIST_OF_BOOKMARK_BY_ISSUEID);
        uriMatcher.addURI(providerAuth, "GraphicalContentFetchLocalPath", VISUAL_ABSTRACT_LOCAL_PATH);

        // Delete-only paths: delete handles them, while query, insert, update and getType all send
        // them to their default branches.
        uriMatcher.addURI(providerAuth, "ArticleDeleteByArticlesId", ARTICLES_DELETE_BY_ARTICLES_ID);
        uriMatcher.addURI(providerAuth, "ArticleContentsDeleteByArticlesId", ARTICLES_CONTENTS_DELETE_BY_ART_ID);
        uriMatcher.addURI(providerAuth, "article_ftsDeleteByArticlesId", FULL_TEXT_SEARCH_DELETE_BY_ARTICLES_ID);
        uriMatcher.addURI(providerAuth, "GraphicalContentDeleteByArticlesId", GRAPHICAL_CONTENT_DELETE_BY_ARTICLES_ID);
        uriMatcher.addURI(providerAuth, "ArticleTocRelationshipDeleteByArticlesId", ARTICLE_TOC_RELATION_DELETE_BY_ARTICLE_ID);

        // GraphicalContent is written through insert and update; reads of that table go through
        // GraphicalContentFetchByArticlesId or GraphicalContentFetchLocalPath instead.
        uriMatcher.addURI(providerAuth, "GraphicalContent", GRAPHICAL_CONTENT);
        uriMatcher.addURI(providerAuth, "Event", EVENTS);
        uriMatcher.addURI(providerAuth, "EventCategory", EVENT_CATEGORY);
        uriMatcher.addURI(providerAuth, "EventCategories", EVENT_CATEGORIES);
        uriMatcher.addURI(providerAuth, "EventByDate", EVENTS_BY_DATE);
        uriMatcher.addURI(providerAuth, "EventByCat", EVENTS_BY_CAT);
        uriMatcher.addURI(providerAuth, "News", NEWS);
        uriMatcher.addURI(providerAuth, "NewsEntry", NEWS_ENTRY);
        uriMatcher.addURI(providerAuth, "Journal", JOURNALS);
        uriMatcher.addURI(providerAuth, "JournalWithAuthentication", JOURNALS_WITH_AUTHENTICATION);
        uriMatcher.addURI(providerAuth, "FeedEntry", FEEDS_ENTRY);
        uriMatcher.addURI(providerAuth, "FeedEntryByID", FEEDS_ENTRY_BY_ID);
        uriMatcher.addURI(providerAuth, "FeedEntryByFeed", FEEDS_ENTRY_BY_FEED);
        uriMatcher.addURI(providerAuth, "article_fts", FTS);
        uriMatcher.addURI(providerAuth, "Issue", ISSUES);
        uriMatcher.addURI(providerAuth, "TocByIssue", TOC_BY_ISSUE);
        uriMatcher.addURI(providerAuth, "ArticleTocRelationshipfetchTocId", ARTICLE_TOC_RELATION_FETCH_BY_ARTICLE_ID);
        uriMatcher.addURI(providerAuth, "ArticleTocRelationshipAllToc", ALL_TOC_RELATED_WITH_ARTICLES);
        uriMatcher.addURI(providerAuth, "TocfetchTocOrderNum", TOC_ORDER_BY_ID);
        uriMatcher.addURI(providerAuth, "RelatedArticleDeleteByArticlesId", RELATED_ARTICLES_DELETE);
        uriMatcher.addURI(providerAuth, "RelatedArticleFetchByArticlesId", RELATED_ARTICLES_FETCH);
        uriMatcher.addURI(providerAuth, "RelatedArticle", RELATED_ARTICLES);
        uriMatcher.addURI(providerAuth, "Authentication", AUTHENTICATION);

        // Usage, configuration and UI settings paths; each maps straight to the table of the same
        // name in query, insert, update and delete alike.
        uriMatcher.addURI(providerAuth, "ArticleUsage", ARTICLE_USAGE);
        uriMatcher.addURI(providerAuth, "ArticleUsageSender", ARTICLE_USAGE_SENDER);
        uriMatcher.addURI(providerAuth, "ArticleUsageAuthentication", ARTICLE_USAGE_AUTHENTICATION);
        uriMatcher.addURI(providerAuth, "AppConfigurator", APP_CONFIGURATOR);
        uriMatcher.addURI(providerAuth, "AdvertisingSettings", ADVERTISING_SETTINGS);
        uriMatcher.addURI(providerAuth, "AdvertisingRestrictions", ADVERTISING_RESTRICTIONS);
        uriMatcher.addURI(providerAuth, "BannerSettings", BANNER_SETTINGS);
        uriMatcher.addURI(providerAuth, "InterstitialSettings", INTERSTITIAL_SETTINGS);
        uriMatcher.addURI(providerAuth, "UniversalAlertSettings", UNIVERSAL_ALERT_SETTINGS);
        uriMatcher.addURI(providerAuth, "UniversalAlertOption", UNIVERSAL_ALERT_OPTION);
        uriMatcher.addURI(providerAuth, "NavigationDrawerSettings", NAVIGATION_DRAWER_SETTINGS);
        uriMatcher.addURI(providerAuth, "HomeTabsSettings", HOME_TABS);
        return true;
    }

    /**
     * Every known code answers with a vnd.android.cursor.dir type, so the provider never reports a
     * single-row item type, even for lookups such as ArticleFetchById. Several codes share one
     * type; for instance, all article listings and lookups return the articles type.
     */
    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case NEWS:
                return "vnd.android.cursor.dir/vnd.sheridan.news";

            case NEWS_ENTRY:
                return "vnd.android.cursor.dir/vnd.sheridan.newsentry";

            case ARTICLES:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_BY_DATE:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_BY_DATE_BY_PAGE:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_BY_DATE_ALLOWS_NULL_TOCS:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_SEQUENCE_BY_DATE:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_SEQUENCE_BY_DATE_BY_PAGE:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_SEQUENCE_ALLOWS_NULL_TOCS:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_BY_CATEGORY:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_BY_TOC_BY_ISSUE:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_ISSUES:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_BY_PAGE_BY_ISSUE:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_FETCH_BY_ID:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case FETCH_BOOKMARKS_ALPHABETICAL:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case FETCH_BOOKMARKS_CATEGORICAL:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_FETCH_BY_RETENTION_POLICY:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_FETCH_FOR_DELETE:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLES_FETCH_FOR_DELETE_TEMPORAL:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLE_TYPE:
                return "vnd.android.cursor.dir/vnd.sheridan.articletype";

            case TOC:
                return "vnd.android.cursor.dir/vnd.sheridan.toc";

            case ARTICLES_FETCH_JOURNAL_ID:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case JOURNALS:
                return "vnd.android.cursor.dir/vnd.sheridan.journal";

            case JOURNALS_WITH_AUTHENTICATION:
                return "vnd.android.cursor.dir/vnd.sheridan.journal";

            case FEEDS_ENTRY:
                return "vnd.android.cursor.dir/vnd.sheridan.FeedEntry";

            case FEEDS_ENTRY_BY_ID:
                return "vnd.android.cursor.dir/vnd.sheridan.FeedEntry";

            case FEEDS_ENTRY_BY_FEED:
                return "vnd.android.cursor.dir/vnd.sheridan.FeedEntry";

            case FTS:
                return "vnd.android.cursor.dir/vnd.sheridan.fts";

            case ISSUES:
                return "vnd.android.cursor.dir/vnd.sheridan.issues";

            case TOC_BY_ISSUE:
                return "vnd.android.cursor.dir/vnd.sheridan.toc";

            case ARTICLE_TOC_RELATION_FETCH_BY_ARTICLE_ID:
                return "vnd.android.cursor.dir/vnd.sheridan.articletocrelation";

            case ARTICLE_TOC_RELATION:
                return "vnd.android.cursor.dir/vnd.sheridan.articletocrelation";

            case ALL_TOC_RELATED_WITH_ARTICLES:
                return "vnd.android.cursor.dir/vnd.sheridan.articletocrelation";

            case TOC_ORDER_BY_ID:
                return "vnd.android.cursor.dir/vnd.sheridan.toc";

            case EVENTS:
                return "vnd.android.cursor.dir/vnd.sheridan.event";

            case EVENT_CATEGORY:
                return "vnd.android.cursor.dir/vnd.sheridan.EventCategory";

            case EVENT_CATEGORIES:
                return "vnd.android.cursor.dir/vnd.sheridan.EventCategories";

            case EVENTS_BY_DATE:
                return "vnd.android.cursor.dir/vnd.sheridan.event";

            case EVENTS_BY_CAT:
                return "vnd.android.cursor.dir/vnd.sheridan.event";

            case GRAPHICAL_CONTENT_FETCH_BY_ARTICLES_ID:
                return "vnd.android.cursor.dir/vnd.sheridan.images";

            case GRAPHICAL_CONTENT:
                return "vnd.android.cursor.dir/vnd.sheridan.images";

            case ARTICLE_CONTENT:
                return "vnd.android.cursor.dir/vnd.sheridan.articlecontent";

            case RELATED_ARTICLES_DELETE:
                return "vnd.android.cursor.dir/vnd.sheridan.relatedarticle";

            case RELATED_ARTICLES_FETCH:
                return "vnd.android.cursor.dir/vnd.sheridan.relatedarticle";

            case ARTICLE_USAGE:
                return "vnd.android.cursor.dir/vnd.sheridan.articleusage";

            case ARTICLE_USAGE_SENDER:
                return "vnd.android.cursor.dir/vnd.sheridan.articleusagesender";

            case ARTICLE_USAGE_AUTHENTICATION:
                return "vnd.android.cursor.dir/vnd.sheridan.articleusageauthentication";

            case AUTHENTICATION:
                return "vnd.android.cursor.dir/vnd.sheridan.authentication";

            case APP_CONFIGURATOR:
                return "vnd.android.cursor.dir/vnd.sheridan.appConfigurator";

            case ADVERTISING_SETTINGS:
                return "vnd.android.cursor.dir/vnd.sheridan.advertisingSettings";

            case ADVERTISING_RESTRICTIONS:
                return "vnd.android.cursor.dir/vnd.sheridan.advertisingRestrictions";

            case BANNER_SETTINGS:
                return "vnd.android.cursor.dir/vnd.sheridan.bannerSettings";

            case INTERSTITIAL_SETTINGS:
                return "vnd.android.cursor.dir/vnd.sheridan.interstitialSettings";

            case UNIVERSAL_ALERT_SETTINGS:
                return "vnd.android.cursor.dir/vnd.sheridan.universalAlertSettings";

            case UNIVERSAL_ALERT_OPTION:
                return "vnd.android.cursor.dir/vnd.sheridan.universalAlertOption";

            case ARTICLES_BOOKMARK_SYNC:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case ARTICLE_BY_TOC:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            case VISUAL_ABSTRACT_LOCAL_PATH:
                return "vnd.android.cursor.dir/vnd.sheridan.images";

            case NAVIGATION_DRAWER_SETTINGS:
                return "vnd.android.cursor.dir/vnd.sheridan.navigationDrawerSettings";

            case SECTION_TYPE:
                return "vnd.android.cursor.dir/vnd.sheridan.navigationDrawerSettings";

            case NAVIGATION_MENU:
                return "vnd.android.cursor.dir/vnd.sheridan.navigationDrawerSettings";

            case NAVIGATION_FEED_MENU:
                return "vnd.android.cursor.dir/vnd.sheridan.navigationDrawerSettings";

            case HOME_TABS:
                return "vnd.android.cursor.dir/vnd.sheridan.homeTabsSettings";

            case TABS_LIST:
                return "vnd.android.cursor.dir/vnd.sheridan.homeTabsSettings";

            case LIST_OF_BOOKMARK_BY_ISSUEID:
                return "vnd.android.cursor.dir/vnd.sheridan.articles";

            // Unknown paths, including every delete-only path, throw here just as they do in
            // query.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    /**
     * Builds the SELECT from four parts chosen per URI: the tables or join string, an optional
     * projection map, extra WHERE terms merged into the caller's selection, and an optional GROUP
     * BY. The caller's selectionArgs pass through untouched, so any ? placeholders must sit in the
     * caller's own selection; the added terms are literals and need none. The returned cursor is
     * already on its first row, or is null when memory or disk I/O fails.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // A fresh builder for each call, so the DISTINCT flag, tables and projection map set by
        // one case never carry over to another request.
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        // Stays null unless a case needs grouping. Two cases append LIMIT 1 to it, which places
        // the limit straight after GROUP BY in the generated SQL.
        String groupBy = null;
        // The URI the cursor watches for change notifications. Article views point it at
        // ArticleDAO.CONTENT_URI so that the update and delete cases that notify that URI reach
        // them.
        Uri watchViewUri = uri;
        switch (uriMatcher.match(uri)) {
            // Plain table query with no projection map, so the caller's column names and selection
            // go to SQLite as given.
            case ARTICLES:
                sqlBuilder.setTables("Article");
                watchViewUri = uri;
                break;

            // Journal details reached through articles; the cursor watches
            // ArticleDAO.CONTENT_URI_FETCH_JOURNAL_ID rather than the request URI.
            case ARTICLES_FETCH_JOURNAL_ID:
                watchViewUri = ArticleDAO.CONTENT_URI_FETCH_JOURNAL_ID;
                sqlBuilder.setProjectionMap(ARTICLES_FETCH_JOURNAL_ID_PROJECTION);
                sqlBuilder.setTables(ARTICLE_TABLES_FETCH_JOURNAL_ID);
                break;

            // Date-ordered article list. It requires a non-null selection, since length() is
            // called on it; an empty string takes the else branch and uses only the download
            // filter.
            case ARTICLES_BY_DATE:
                watchViewUri = ArticleDAO.CONTENT_URI;
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }

                // Worked example: a caller selection of Article.rJournal = ? becomes
                // (Article.rJournal = ? AND (Article.fulltextDownloaded = 1 OR
                // Article.abstractTextDownloaded = 1)) AND (Article.rIssue != -1) AND
                // (Journal.subscribed = 1). The outer parentheses keep the bare OR from the
                // empty-selection branch from binding to the later terms.
                selection = "(" + selection + ") AND (Article.rIssue != -1)" + " AND (Journal.subscribed = 1)";
                sqlBuilder.setProjectionMap(ARTICLES_BY_DATE_PROJECTION);
                sqlBuilder.setTables(ARTICLE_TABLES_ARTICLES);
                // DISTINCT collapses the duplicate rows that the inner toc joins produce when one
                // article belongs to several tocs, because this projection has no toc columns to
                // tell them apart.
                sqlBuilder.setDistinct(true);
                break;

            // Category list: the same download and issue filter as the date list but without the
            // subscribed-journal term, and these tables have no Journal join that such a term
            // could test.
            case ARTICLES_BY_CATEGORY:
                watchViewUri = ArticleDAO.CONTENT_URI;
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }
                selection = "(" + selection + ") AND (Article.rIssue != -1)";
                sqlBuilder.setProjectionMap(ARTICLES_BY_CATEGORY_PROJECTION);
                sqlBuilder.setTables(ARTICLES_CATEGORICAL_TABLES);
                sqlBuilder.setDistinct(true);
                break;

            // Per-toc listing of an issue. Nothing wraps the merged selection, so with an empty
            // caller selection the WHERE clause is just the two download terms joined by OR, and
            // no rIssue or subscription term is added.
            case ARTICLES_BY_TOC_BY_ISSUE:
                sqlBuilder.setTables(ARTICLE_TABLES_TOC);
                sqlBuilder.setProjectionMap(ARTICLES_BY_ISSUE_PROJECTION);
                sqlBuilder.setDistinct(true);
                watchViewUri = ArticleDAO.CONTENT_URI;
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }
                break;

            // Single article lookup in the bare Article table; the article to find must be named
            // in the caller's selection.
            case ARTICLES_FETCH_BY_ID:
                watchViewUri = ArticleDAO.CONTENT_URI_FETCH_BY_ID;
                sqlBuilder.setProjectionMap(ARTICLES_FETCH_BY_ID_PROJECTION);
                sqlBuilder.setTables("Article");
                break;

            // The alphabetical bookmark list adds no WHERE terms, so the caller's selection alone
            // decides which rows are returned.
            case FETCH_BOOKMARKS_ALPHABETICAL:
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setProjectionMap(BOOKMARKS_ALPHABETICAL_PROJECTION);
                sqlBuilder.setTables(BOOKMARKS_ALPHABETICAL_TABLES);
                break;

            case FETCH_BOOKMARKS_CATEGORICAL:
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setProjectionMap(BOOKMARKS_CATEGORICAL_PROJECTION);
                sqlBuilder.setTables(BOOKMARKS_CATEGORICAL_TABLES);
                // The bookmark test is appended with no joining word, so the caller must pass
                // either an empty selection or one that ends with its own AND; for example,
                // Article.rJournal = ? AND  yields Article.rJournal = ? AND Article.bookmarked =
                // 1.
                selection = selection + "Article.bookmarked = 1";
                break;

            case ARTICLE_TYPE:
                sqlBuilder.setTables("ArticleType");
                watchViewUri = ArticleTypeDAO.CONTENT_URI;
                break;

            case TOC:
                sqlBuilder.setTables("Toc");
                watchViewUri = TocDAO.CONTENT_URI;
                break;

            // Journal queries go through JOURNAL_PROJECTION, and watchViewUri keeps the request
            // URI.
            case JOURNALS:
                sqlBuilder.setTables("Journal");
                sqlBuilder.setProjectionMap(JOURNAL_PROJECTION);
                break;

            // No projection map, so a column present in both tables, such as journalId, must be
            // qualified by the caller, or SQLite reports an ambiguous column name.
            case JOURNALS_WITH_AUTHENTICATION:
                sqlBuilder.setTables(JOURNALS_AUTHENTICATION_TABLES);
                break;

            case NEWS:
                watchViewUri = NewsDAO.CONTENT_URI;
                sqlBuilder.setTables("News");
                break;

            case NEWS_ENTRY:
                watchViewUri = NewsEntryDAO.CONTENT_URI;
                sqlBuilder.setTables("NewsEntry");
                break;

            case FEEDS_ENTRY:
                watchViewUri = FeedEntryDAO.CONTENT_URI;
                sqlBuilder.setTables("FeedEntry");
                break;

            case FEEDS_ENTRY_BY_ID:
                watchViewUri = FeedEntryDAO.CONTENT_URI_FEED_ENTRY_BY_ID;
                sqlBuilder.setTables("FeedEntry");
                break;

            case FEEDS_ENTRY_BY_FEED:
                watchViewUri = FeedEntryDAO.CONTENT_URI_FEED_ENTRY_BY_FEED;
                sqlBuilder.setTables("FeedEntry");
                break;

            // The article_fts table is queried like any other table; match expressions come in
            // through the caller's selection.
            case FTS:
                watchViewUri = FullTextSearchDAO.CONTENT_URI;
                sqlBuilder.setTables("article_fts");
                break;

            // Returns at most one row: the grouping on tocId is followed by limit 1. The limit
            // sits where the builder writes GROUP BY, so a non-null sortOrder would put ORDER BY
            // after LIMIT and SQLite would reject the statement; this path works only with a null
            // sortOrder.
            case ARTICLE_TOC_RELATION_FETCH_BY_ARTICLE_ID:
                watchViewUri = ArticleTocRelationDAO.CONTENT_URI;
                sqlBuilder.setTables("ArticleTocRelationship");
                groupBy = "ArticleTocRelationship.tocId" + " limit 1";
                break;

            // Date list that keeps articles with no toc. It uses the same filter as
            // ARTICLES_BY_DATE, except that no Journal.subscribed term is added.
            case ARTICLES_BY_DATE_ALLOWS_NULL_TOCS:
                watchViewUri = ArticleDAO.CONTENT_URI;
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }
                selection = "(" + selection + ") AND (Article.rIssue != -1)";
                sqlBuilder.setProjectionMap(ARTICLES_BY_DATE_PROJECTION);
                sqlBuilder.setTables(ARTICLE_TABLES_ARTICLES_ALLOWS_NULL_TOCS);
                sqlBuilder.setDistinct(true);
                break;

            // Date list for paging, joined without toc tables, so each article is no longer
            // repeated once per toc.
            case ARTICLES_BY_DATE_BY_PAGE:
                watchViewUri = ArticleDAO.CONTENT_URI;
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }
                selection = "(" + selection + ") AND (Article.rIssue != -1)";
                // the page tables do not join the toc relationship
                ARTICLES_BY_DATE_PROJECTION.remove("tocId");
                sqlBuilder.setProjectionMap(ARTICLES_BY_DATE_PROJECTION);
                sqlBuilder.setTables(ARTICLE_TABLES_ARTICLES_PAGES);
                sqlBuilder.setDistinct(true);
                break;
            // The sequence variants use the same tables, filters and projection as the matching
            // list cases above. The one exception is the subscribed-journal term, which only
            // ARTICLES_BY_DATE adds.
            case ARTICLES_SEQUENCE_BY_DATE:
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setTables(ARTICLE_TABLES_ARTICLES);
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }
                selection = "(" + selection + ") AND (Article.rIssue != -1)";
                sqlBuilder.setDistinct(true);
                sqlBuilder.setProjectionMap(ARTICLES_BY_DATE_PROJECTION);
                break;

            // Same tables, filter and projection as ARTICLES_BY_DATE_BY_PAGE.
            case ARTICLES_SEQUENCE_BY_DATE_BY_PAGE:
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setTables(ARTICLE_TABLES_ARTICLES_PAGES);
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }

                selection = "(" + selection + ") AND (Article.rIssue != -1)";
                sqlBuilder.setDistinct(true);
                sqlBuilder.setProjectionMap(ARTICLES_BY_DATE_PROJECTION);
                break;
            // Same tables, filter and projection as ARTICLES_BY_DATE_ALLOWS_NULL_TOCS.
            case ARTICLES_SEQUENCE_ALLOWS_NULL_TOCS:
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setTables(ARTICLE_TABLES_ARTICLES_ALLOWS_NULL_TOCS);
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }
                selection = "(" + selection + ") AND (Article.rIssue != -1)";
                sqlBuilder.setDistinct(true);
                sqlBuilder.setProjectionMap(ARTICLES_BY_DATE_PROJECTION);
                break;
            // Plain Issue table. The cursor watches the request URI, and setNotificationUri
            // registers for descendants, so inserts into ISSUES, which notify that URI with a row
            // id appended, reach it.
            case ISSUES:
                watchViewUri = uri;
                sqlBuilder.setTables("Issue");
                break;

            case ARTICLE_USAGE:
                sqlBuilder.setTables("ArticleUsage");
                watchViewUri = uri;
                break;

            case ARTICLE_USAGE_SENDER:
                sqlBuilder.setTables("ArticleUsageSender");
                watchViewUri = uri;
                break;

            case ARTICLE_USAGE_AUTHENTICATION:
                sqlBuilder.setTables("ArticleUsageAuthentication");
                watchViewUri = uri;
                break;

            case AUTHENTICATION:
                sqlBuilder.setTables("Authentication");
                watchViewUri = uri;
                break;

            case APP_CONFIGURATOR:
                sqlBuilder.setTables("AppConfigurator");
                watchViewUri = uri;
                break;

            // Tocs of an issue with a per-toc article count. The download filter is added with a
            // leading AND whatever the caller passed, so the selection must be non-empty. For
            // example, Article.rIssue = ? becomes Article.rIssue = ? AND
            // (Article.fulltextDownloaded = 1 OR Article.abstractTextDownloaded = 1). An empty
            // selection leaves the clause starting with AND, and a null one becomes the text null.
            case TOC_BY_ISSUE:
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setTables(TOC_LIST_FETCH_TABLES);
                sqlBuilder.setProjectionMap(TOC_PROJECTION);
                groupBy = "Toc._id";
                selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                        + "Article.abstractTextDownloaded = 1)";
                break;

            // Articles per toc with no projection map and no added terms; DISTINCT removes rows
            // that the joins repeat when the requested columns are identical.
            case ARTICLE_BY_TOC:
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setTables(ARTICLES_BY_TOC);
                sqlBuilder.setDistinct(true);
                break;

            // A single toc row: grouping by orderNum and then LIMIT 1. As with the relationship
            // lookup above, this forms valid SQL only while sortOrder is null.
            case TOC_ORDER_BY_ID:
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setTables("Toc");
                sqlBuilder.setProjectionMap(TOC_PROJECTION_BY_ID);
                sqlBuilder.setDistinct(true);
                groupBy = "Toc.orderNum" + " LIMIT 1";
                break;

            // Issue list built from the articles. Grouping by Article.rIssue turns all qualifying
            // articles of one issue into one row, so an issue with no downloaded article in a
            // subscribed journal does not appear.
            case ARTICLES_ISSUES:
                sqlBuilder.setTables(ISSUE_TABLES);
                watchViewUri = ArticleDAO.CONTENT_URI;
                sqlBuilder.setProjectionMap(ISSUES_PROJECTION);
                groupBy = "Article.rIssue";
                // Besides passing the download filter, an article must either have an issue row
                // found by the left join or have rIssue 0. Articles with rIssue 0 are therefore
                // listed even without an Issue row, and their issue columns come back NULL.
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)" + " AND " + "(Issue._id"
                            + " IS NOT NULL " + " OR " + "Article.rIssue" + " =  0" + " )";
                } else {
                    selection = "(Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1)"
                            + " AND " + "(Issue._id" + " IS NOT NULL " + " OR " + "Article.rIssue" + " =  0" + " )";
                }
                // Example with an empty caller selection: ( (Article.fulltextDownloaded = 1 OR
                // Article.abstractTextDownloaded = 1) AND (Issue._id IS NOT NULL OR Article.rIssue
                // = 0) ) AND (Journal.subscribed = 1 ).
                selection = "(" + " " + selection + " " + ")" + " AND " + "(Journal.subscribed = 1" + " )";
                break;

            // All tocs that hold at least one article in a subscribed journal. Unlike the other
            // cases that add WHERE terms, this one checks for a null selection; with null or empty
            // input, the WHERE clause is just the subscription test.
            case ALL_TOC_RELATED_WITH_ARTICLES:
                watchViewUri = ArticleTocRelationDAO.CONTENT_URI;
                sqlBuilder.setTables(TOC_WITH_ARTICLES);
                sqlBuilder.setDistinct(true);
                sqlBuilder.setProjectionMap(TOC_WITH_ARTICLES_PROJECTION);
                String journalsSubscribed = "Journal.subscribed = 1";
                if (selection != null && selection.length() > 0) {
                    selection = selection + " AND ( " + journalsSubscribed + " )";
                } else {
                    selection = journalsSubscribed;
                }
                break;

            case EVENTS:
                watchViewUri = uri;
                sqlBuilder.setTables("Event");
                break;

            case EVENT_CATEGORY:
                watchViewUri = uri;
                sqlBuilder.setTables("EventCategory");
                break;

            // The by-date and by-category event paths both read the plain Event table and watch
            // EventDAO.CONTENT_URI. Everything that tells them apart comes from the caller's
            // selection and sortOrder.
            case EVENTS_BY_DATE:
                watchViewUri = EventDAO.CONTENT_URI;
                sqlBuilder.setTables("Event");
                break;

            case EVENTS_BY_CAT:
                watchViewUri = EventDAO.CONTENT_URI;
                sqlBuilder.setTables("Event");
                break;

            case GRAPHICAL_CONTENT_FETCH_BY_ARTICLES_ID:
                watchViewUri = GraphicalContentDAO.CONTENT_URI_FETCH_BY_ARTICLES_ID;
                sqlBuilder.setTables("GraphicalContent");
                break;

            // With a null projection, the map supplies the aId, content and type columns. With an
            // explicit projection no map is set, and the requested names go through unchanged.
            case ARTICLE_CONTENT:
                sqlBuilder.setTables("ArticleContents");
                if (projection == null)
                    sqlBuilder.setProjectionMap(ARTICLE_CONTENT_PROJECTION);
                watchViewUri = ArticleDAO.CONTENT_URI;
                break;

            // Issue page listing. GROUP BY Article.aId yields one row per article identifier, even
            // when the outer joins match several type or journal rows. The download filter is not
            // wrapped here, and no issue or subscription term is added.
            case ARTICLES_BY_PAGE_BY_ISSUE:
                sqlBuilder.setTables(ARTICLE_TABLES_PAGE);
                sqlBuilder.setProjectionMap(ARTICLES_BY_ISSUE_BY_PAGE_PROJECTION);
                watchViewUri = ArticleDAO.CONTENT_URI;
                if (selection.length() > 0) {
                    selection = selection + " AND " + "(Article.fulltextDownloaded = 1" + " OR "
                            + "Article.abstractTextDownloaded = 1)";
                } else {
                    selection = "Article.fulltextDownloaded = 1" + " OR " + "Article.abstractTextDownloaded = 1";
                }
                groupBy = "Article.aId";
                sqlBuilder.setDistinct(true);
                break;

            // Related article rows chosen by the caller's selection, deduplicated with DISTINCT.
            case RELATED_ARTICLES_FETCH:
                watchViewUri = RelatedArticleDAO.CONTENT_URI;
                sqlBuilder.setDistinct(true);

                sqlBuilder.setProjectionMap(RELATED_ARTICLES_PROJECTION);
                sqlBuilder.setTables("RelatedArticle");
                break;

            // Article ids for retention deletes. Like the temporal lookup below, this case adds no
            // terms, so the caller's selection holds the whole rule for which articles qualify.
            case ARTICLES_FETCH_FOR_DELETE:
                watchViewUri = ArticleDAO.CONTENT_URI_FETCH_FOR_DELETE;
                sqlBuilder.setProjectionMap(ARTICLES_FETCH_FOR_DELETE_PROJECTION);
                sqlBuilder.setTables(ISSUE_TABLES_DELETE_CONTENT_RETENTION);
                break;

            case ARTICLES_FETCH_FOR_DELETE_TEMPORAL:
                watchViewUri = ArticleDAO.CONTENT_URI_FETCH_FOR_DELETE_TEMPORAL;
                sqlBuilder.setProjectionMap(ARTICLES_FETCH_FOR_DELETE_PROJECTION);
                sqlBuilder.setTables(ISSUE_TABLES_DELETE_TEMPORAL);
                break;

            case ADVERTISING_SETTINGS:
                sqlBuilder.setTables("AdvertisingSettings");
                watchViewUri = uri;
                break;

            case ADVERTISING_RESTRICTIONS:
                sqlBuilder.setTables("AdvertisingRestrictions");
                watchViewUri = uri;
                break;

            case BANNER_SETTINGS:
                sqlBuilder.setTables("BannerSettings");
                watchViewUri = uri;
                break;

            case INTERSTITIAL_SETTINGS:
                sqlBuilder.setTables("InterstitialSettings");
                watchViewUri = uri;
                break;

            case UNIVERSAL_ALERT_SETTINGS:
                sqlBuilder.setTables("UniversalAlertSettings");
                watchViewUri = uri;
                break;

            case UNIVERSAL_ALERT_OPTION:
                sqlBuilder.setTables("UniversalAlertOption");
                watchViewUri = uri;
                break;

            case NAVIGATION_DRAWER_SETTINGS:
                sqlBuilder.setTables("NavigationDrawerSettings");
                watchViewUri = uri;
                break;

            // Three settings paths read the same NavigationDrawerSettings table and differ only in
            // the caller's selection. All three watch NavigationDrawerSettingsDAO.CONTENT_URI, so
            // one change notified there refreshes each of them.
            case SECTION_TYPE:
                sqlBuilder.setTables("NavigationDrawerSettings");
                watchViewUri = NavigationDrawerSettingsDAO.CONTENT_URI;
                break;

            case NAVIGATION_MENU:
                sqlBuilder.setTables("NavigationDrawerSettings");
                watchViewUri = NavigationDrawerSettingsDAO.CONTENT_URI;
                break;

            case NAVIGATION_FEED_MENU:
                sqlBuilder.setTables("NavigationDrawerSettings");
                watchViewUri = NavigationDrawerSettingsDAO.CONTENT_URI;
                break;

            case HOME_TABS:
                sqlBuilder.setTables("HomeTabsSettings");
                watchViewUri = uri;
                break;

            // Reads HomeTabsSettings like HOME_TABS, but watches HomeTabsSettingsDAO.CONTENT_URI
            // instead of the request URI.
            case TABS_LIST:
                sqlBuilder.setTables("HomeTabsSettings");
                watchViewUri = HomeTabsSettingsDAO.CONTENT_URI;
                break;

            // Bookmark sync and the per-issue bookmark list both read the bare Article table; the
            // caller's selection alone decides which articles they return.
            case ARTICLES_BOOKMARK_SYNC:
                sqlBuilder.setTables("Article");
                watchViewUri = ArticleDAO.CONTENT_URI;
                break;

            case VISUAL_ABSTRACT_LOCAL_PATH:
                sqlBuilder.setTables("GraphicalContent");
                watchViewUri = GraphicalContentDAO.CONTENT_URI;
                break;

            case LIST_OF_BOOKMARK_BY_ISSUEID:
                sqlBuilder.setTables("Article");
                watchViewUri = ArticleDAO.CONTENT_URI;
                break;

            // Unregistered paths, and registered codes that only the write methods handle, fail
            // here before any database work.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Declared outside the try so that the catch can set it to null and the single return
        // below serves both outcomes.
        Cursor c;
        try {
            // Opens the database for reading only when no open handle is cached; an already open
            // handle, even one opened for writing, is reused.
            prepareDatabaseConnection(false);
            // The fifth argument is GROUP BY and the sixth, HAVING, is always null. The builder
            // applies the projection map, DISTINCT flag and tables set above when it writes the
            // SQL.
            c = sqlBuilder.query(sqlDb, projection, selection, selectionArgs, groupBy, null, sortOrder);
            // make sure that potential listeners are getting notified
            c.setNotificationUri(getContext().getContentResolver(), watchViewUri);
            // Moving to the first row runs the query now, inside the try, so a failure while
            // filling the first window is caught here rather than in the caller. The cursor
            // reaches callers already on row 0, not before the first row, and on an empty result
            // it is still returned.
            c.moveToFirst();
        } catch (OutOfMemoryError | SQLiteDiskIOException e) {
            // A null cursor is what callers receive after an out-of-memory or disk I/O failure, so
            // every caller must check for null before using the result.
            c = null;
            Utils.cancelTasksOnMemoryFull(this.getContext());
        }
        return c;
    }

    /**
     * Picks the table and conflict mode for the URI, inserts one row and returns the URI with the
     * new row id appended. When nothing was inserted, or memory or disk I/O failed, the id
     * appended is 0 instead. Callers must therefore tell success from failure by the appended id,
     * not by a null result.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName;
        // 4 is the value of SQLiteDatabase.CONFLICT_IGNORE: a row that breaks a unique or primary
        // key constraint is skipped and the existing row is kept.
        int conflictResolutionAlgorithm = 4; //Resolve conflicts ignoring records conflicting
        switch (uriMatcher.match(uri)) {
            case ARTICLES:
                tableName = "Article";
                break;

            case FTS:
                tableName = "article_fts";
                break;

            case NEWS:
                tableName = "News";
                break;

            case NEWS_ENTRY:
                tableName = "NewsEntry";
                break;

            case FEEDS_ENTRY:
                tableName = "FeedEntry";
                break;

            case JOURNALS:
                tableName = "Journal";
                break;

            case ISSUES:
                tableName = "Issue";
                break;

            // 5 is SQLiteDatabase.CONFLICT_REPLACE. The conflicting row is deleted before the new
            // one is inserted, so any column missing from values takes its default rather than the
            // old row's value; the same holds for ArticleContents, ArticleType and Authentication
            // below.
            case TOC:
                tableName = "Toc";
                conflictResolutionAlgorithm = 5; //Resolve conflicts replacing existing records
                break;

            case ARTICLE_TOC_RELATION:
                tableName = "ArticleTocRelationship";
                break;

            case RELATED_ARTICLES:
                tableName = "RelatedArticle";
                break;

            case EVENTS:
                tableName = "Event";
                break;

            case EVENT_CATEGORY:
                tableName = "EventCategory";
                break;

            case EVENT_CATEGORIES:
                tableName = "EventCategories";
                break;

            case ARTICLE_CONTENT:
                tableName = "ArticleContents";
                conflictResolutionAlgorithm = 5; //Resolve conflicts replacing existing records
                break;

            case GRAPHICAL_CONTENT:
                tableName = "GraphicalContent";
                break;

            case ARTICLE_TYPE:
                tableName = "ArticleType";
                conflictResolutionAlgorithm = 5; //Resolve conflicts replacing existing records
                break;

            case ARTICLE_USAGE:
                tableName = "ArticleUsage";
                break;

            case ARTICLE_USAGE_SENDER:
                tableName = "ArticleUsageSender";
                break;

            case ARTICLE_USAGE_AUTHENTICATION:
                tableName = "ArticleUsageAuthentication";
                break;

            case AUTHENTICATION:
                tableName = "Authentication";
                conflictResolutionAlgorithm = 5; //Resolve conflicts replacing existing records
                break;

            case APP_CONFIGURATOR:
                tableName = "AppConfigurator";
                break;

            case ADVERTISING_SETTINGS:
                tableName = "AdvertisingSettings";
                break;

            case ADVERTISING_RESTRICTIONS:
                tableName = "AdvertisingRestrictions";
                break;

            case BANNER_SETTINGS:
                tableName = "BannerSettings";
                break;

            case INTERSTITIAL_SETTINGS:
                tableName = "InterstitialSettings";
                break;

            case UNIVERSAL_ALERT_SETTINGS:
                tableName = "UniversalAlertSettings";
                break;

            case UNIVERSAL_ALERT_OPTION:
                tableName = "UniversalAlertOption";
                break;

            case NAVIGATION_DRAWER_SETTINGS:
                tableName = "NavigationDrawerSettings";
                break;

            case HOME_TABS:
                tableName = "HomeTabsSettings";
                break;

            // Unmatched URIs are logged and then rejected with SQLException, not with the
            // IllegalArgumentException that query and getType throw.
            default:
                MCALogger.logError("Invalid uri: " + uri);
                throw new SQLException("Invalid uri: " + uri);
        }

        // Default result, kept when insertWithOnConflict reports no new row.
        Uri retUri = ContentUris.withAppendedId(uri, 0);
        try {
            // Opens a writable database only if none is open; an already open handle is reused,
            // even if a read opened it.
            prepareDatabaseConnection(true);
            // insertWithOnConflict returns the new rowid, or -1 when the row could not be
            // inserted.
            long rowID = sqlDb.insertWithOnConflict(tableName, null, values, conflictResolutionAlgorithm);
            // Only a positive id counts as success, and only then is the change announced, on the
            // URI with that id appended. Cursors watching the base URI still hear it, because
            // setNotificationUri registers for descendants.
            if (rowID > 0) {
                retUri = ContentUris.withAppendedId(uri, rowID);
                getContext().getContentResolver().notifyChange(retUri, null);
            }
        } catch (OutOfMemoryError | SQLiteDiskIOException e) {
            retUri = ContentUris.withAppendedId(uri, 0);
            Utils.cancelTasksOnMemoryFull(this.getContext());
        }
        return retUri;
    }

    /**
     * Updates the rows of the table chosen for the URI that match the caller's selection, then
     * notifies watchViewUri when at least one row changed. As with SQLiteDatabase.update, a null
     * selection updates every row of the table. Several article codes write the same Article table
     * and differ only in which URI they notify.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        // Defaults to the request URI; only the three article marks and Journal updates point it
        // elsewhere.
        Uri watchViewUri = uri;
        String tableName;
        switch (uriMatcher.match(uri)) {
            case NEWS:
                watchViewUri = uri;
                tableName = "News";
                break;

            case NEWS_ENTRY:
                watchViewUri = uri;
                tableName = "NewsEntry";
                break;

            case ARTICLES:
                watchViewUri = uri;
                tableName = "Article";
                break;

            // Read and bookmark marks write Article but announce on ArticleDAO.CONTENT_URI, the
            // URI that the article list queries watch, so those lists refresh after a mark.
            case ARTICLES_MARK_AS_READ:
                watchViewUri = ArticleDAO.CONTENT_URI;
                tableName = "Article";
                break;

            case ARTICLES_MARK_AS_BOOKMARED:
                watchViewUri = ArticleDAO.CONTENT_URI;
                tableName = "Article";
                break;

            // Journal updates announce on JournalDAO.CONTENT_URI rather than on the request URI.
            case JOURNALS:
                watchViewUri = JournalDAO.CONTENT_URI;
                tableName = "Journal";
                break;

            case TOC:
                watchViewUri = uri;
                tableName = "Toc";
                break;

            case EVENTS:
                watchViewUri = uri;
                tableName = "Event";
                break;

            case EVENT_CATEGORY:
                watchViewUri = uri;
                tableName = "EventCategory";
                break;

            case EVENT_CATEGORIES:
                watchViewUri = uri;
                tableName = "EventCategories";
                break;

            case FEEDS_ENTRY:
                watchViewUri = uri;
                tableName = "FeedEntry";
                break;

            case GRAPHICAL_CONTENT:
                watchViewUri = uri;
                tableName = "GraphicalContent";
                break;

            case ARTICLE_CONTENT:
                watchViewUri = uri;
                tableName = "ArticleContents";
                break;

            case ARTICLE_TYPE:
                watchViewUri = uri;
                tableName = "ArticleType";
                break;

            case ARTICLE_USAGE:
                watchViewUri = uri;
                tableName = "ArticleUsage";
                break;

            case ARTICLE_USAGE_SENDER:
                watchViewUri = uri;
                tableName = "ArticleUsageSender";
                break;

            case ARTICLE_USAGE_AUTHENTICATION:
                watchViewUri = uri;
                tableName = "ArticleUsageAuthentication";
                break;

            case AUTHENTICATION:
                watchViewUri = uri;
                tableName = "Authentication";
                break;

            case APP_CONFIGURATOR:
                watchViewUri = uri;
                tableName = "AppConfigurator";
                break;

            case ADVERTISING_SETTINGS:
                watchViewUri = uri;
                tableName = "AdvertisingSettings";
                break;

            case ADVERTISING_RESTRICTIONS:
                watchViewUri = uri;
                tableName = "AdvertisingRestrictions";
                break;

            case BANNER_SETTINGS:
                watchViewUri = uri;
                tableName = "BannerSettings";
                break;

            case INTERSTITIAL_SETTINGS:
                watchViewUri = uri;
                tableName = "InterstitialSettings";
                break;

            case UNIVERSAL_ALERT_SETTINGS:
                watchViewUri = uri;
                tableName = "UniversalAlertSettings";
                break;

            case UNIVERSAL_ALERT_OPTION:
                watchViewUri = uri;
                tableName = "UniversalAlertOption";
                break;

            case NAVIGATION_DRAWER_SETTINGS:
                watchViewUri = uri;
                tableName = "NavigationDrawerSettings";
                break;

            case HOME_TABS:
                watchViewUri = uri;
                tableName = "HomeTabsSettings";
                break;

            case ISSUES:
                watchViewUri = uri;
                tableName = "Issue";
                break;

            // Forced-update marks also announce on ArticleDAO.CONTENT_URI, like the read and
            // bookmark marks.
            case ARTICLES_MARK_FORCED_UPDATED:
                watchViewUri = ArticleDAO.CONTENT_URI;
                tableName = "Article";
                break;

            default:
                MCALogger.logError("Invalid uri: " + uri);
                throw new SQLException("Invalid uri: " + uri);
        }
        // Unlike query, writes ask for a writable database, but only when no handle is open yet;
        // prepareDatabaseConnection reuses any open one.
        try {
            prepareDatabaseConnection(true);
            count = sqlDb.update(tableName, values, selection, selectionArgs);
        } catch (OutOfMemoryError | SQLiteDiskIOException e) {
            count = 0;
            Utils.cancelTasksOnMemoryFull(this.getContext());
        }
        // A count of 0 covers both a selection that matched nothing and a caught memory or disk
        // failure; both reach the log call below and send no notification.
        if (count > 0) {
            // bookmark changes notify listeners only while a bookmark sync update is running
            if (ARTICLES_MARK_AS_BOOKMARED == uriMatcher.match(uri)) {
                // JSONBookmarkSyncParser.isUpdate is a static flag read at the moment of this
                // call. When it is false, the bookmark row is still written and counted; only the
                // notification is skipped.
                if (JSONBookmarkSyncParser.isUpdate) {
                    getContext().getContentResolver().notifyChange(watchViewUri, null);
                }
            } else {
                getContext().getContentResolver().notifyChange(watchViewUri, null);
            }
        } else {
            MCALogger.logError("Failed to update row: " + uri);
        }
        return count;
    }

    /**
     * Deletes the rows matching the caller's selection from the table chosen for the URI, and
     * notifies watchViewUri when any row was removed. A null selection removes every row of the
     * table. Most cases notify the request URI itself; the per-article deletes redirect the
     * notification to ArticleDAO.CONTENT_URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName;
        int count = 0;
        // Defaults to the request URI; only the five per-article delete codes change it.
        Uri watchViewUri = uri;
        switch (uriMatcher.match(uri)) {
            case NEWS:
                tableName = "News";
                break;

            case NEWS_ENTRY:
                tableName = "NewsEntry";
                break;

            case JOURNALS:
                tableName = "Journal";
                break;

            // The Article, contents, full-text, toc relation and graphical deletes all announce on
            // ArticleDAO.CONTENT_URI, so removing an article's rows also refreshes the article
            // list cursors.
            case ARTICLES_DELETE_BY_ARTICLES_ID:
                tableName = "Article";
                watchViewUri = ArticleDAO.CONTENT_URI;
                break;

            case FEEDS_ENTRY:
                tableName = "FeedEntry";
                break;

            case TOC:
                tableName = "Toc";
                break;

            case RELATED_ARTICLES_DELETE:
                tableName = "RelatedArticle";
                break;

            case ARTICLES_CONTENTS_DELETE_BY_ART_ID:
                tableName = "ArticleContents";
                watchViewUri = ArticleDAO.CONTENT_URI;
                break;

            case FULL_TEXT_SEARCH_DELETE_BY_ARTICLES_ID:
                tableName = "article_fts";
                watchViewUri = ArticleDAO.CONTENT_URI;
                break;

            case ARTICLE_TOC_RELATION_DELETE_BY_ARTICLE_ID:
                tableName = "ArticleTocRelationship";
                watchViewUri = ArticleDAO.CONTENT_URI;
                break;

            case GRAPHICAL_CONTENT_DELETE_BY_ARTICLES_ID:
                tableName = "GraphicalContent";
                watchViewUri = ArticleDAO.CONTENT_URI;
                break;

            case ARTICLE_USAGE:
                tableName = "ArticleUsage";
                break;

            case ARTICLE_USAGE_SENDER:
                tableName = "ArticleUsageSender";
                break;

            case ARTICLE_USAGE_AUTHENTICATION:
                tableName = "ArticleUsageAuthentication";
                break;

            case AUTHENTICATION:
                tableName = "Authentication";
                break;

            case APP_CONFIGURATOR:
                tableName = "AppConfigurator";
                break;

            case ADVERTISING_SETTINGS:
                tableName = "AdvertisingSettings";
                break;

            case ADVERTISING_RESTRICTIONS:
                tableName = "AdvertisingRestrictions";
                break;

            case BANNER_SETTINGS:
                tableName = "BannerSettings";
                break;

            case INTERSTITIAL_SETTINGS:
                tableName = "InterstitialSettings";
                break;

            case UNIVERSAL_ALERT_SETTINGS:
                tableName = "UniversalAlertSettings";
                break;

            case UNIVERSAL_ALERT_OPTION:
                tableName = "UniversalAlertOption";
                break;

            case NAVIGATION_DRAWER_SETTINGS:
                tableName = "NavigationDrawerSettings";
                break;

            case HOME_TABS:
                tableName = "HomeTabsSettings";
                break;

            // Same failure path as insert and update: log the URI, then throw SQLException.
            default:
                MCALogger.logError("Invalid uri: " + uri);
                throw new SQLException("Invalid uri: " + uri);
        }
        try {
            prepareDatabaseConnection(true);
            // SQLiteDatabase.delete returns the number of rows it removed.
            count = sqlDb.delete(tableName, selection, selectionArgs);
        } catch (OutOfMemoryError | SQLiteDiskIOException e) {
            count = 0;
            Utils.cancelTasksOnMemoryFull(this.getContext());
        }
        // No notification is sent when nothing was deleted or when the delete failed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(watchViewUri, null);
        }
        return count;
    }

    /**
     * Opens the database lazily through dbHelper and caches the handle in sqlDb. The forWriting
     * flag matters only when no open handle exists; once one is open, every later call, read or
     * write, reuses it unchanged. A handle closed elsewhere is caught by the isOpen check and
     * replaced on the next call.
     */
    private void prepareDatabaseConnection(boolean forWriting) {
        if (sqlDb == null || !sqlDb.isOpen()) {
            if (forWriting) {
                sqlDb = dbHelper.getWritableDatabase();
            } else {
                sqlDb = dbHelper.getReadableDatabase();
            }
        }
    }

    /**
     * Closes the cached handle and then the helper when the provider object is collected; in this
     * class it is the only place either one is closed.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        sqlDb.close();
        dbHelper.close();
        super.finalize();
    }

}
