/*
 * Collects the schema and query vocabulary for the Article table: content URIs whose paths are the
 * table name plus a suffix, column names, and the CREATE TABLE and aId index statements. It also
 * holds ORDER BY fragments, table-qualified column names for joins and IN clauses, and builders
 * that turn an ArticleEntity into ContentValues. The insert builder writes the ids and the read
 * and bookmark flags. The update builder leaves those out, so an update keeps their stored values.
 * A third builder writes only categories. In both entity builders, the caller's bolTemp flag, not
 * the entity, sets the temporal column.
 */
package com.evrinia.daos;

import android.content.ContentValues;
import android.net.Uri;

import com.evrinia.entities.ArticleEntity;
import com.evrinia.utils.Utils;

public class ArticleDAO {
    
    // Table name
    
    public static final String TABLE_NAME = "Article";
    
    // Content URI and Type
    
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME);
    /**
     * Every URI here shares the same authority and differs only in the suffix after "Article";
     * this one's path is "ArticleIssues". Each constant therefore names a distinct resource under
     * one authority.
     */
    public static final Uri CONTENT_URI_ISSUES =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "Issues");
    
    /**
     * A fixed literal, not derived from TABLE_NAME.
     */
    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/vnd.sheridan.articles";
    
    public static final Uri CONTENT_URI_LIST_BY_DATE =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "ByDate");
    public static final Uri CONTENT_URI_BY_DATE_ALLOWS_NULL_TOCS =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "ByDateAllowsNullTocs");
    public static final Uri CONTENT_URI_LIST_BY_DATE_BY_PAGE =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "ByDateByPage");


    public static final Uri CONTENT_URI_LIST_BY_CATEGORY =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "ByCategory");

    public static final Uri CONTENT_URI_ARTICLES_BY_TOC_BY_ISSUE =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "ByTocByIssue");
    public static final Uri CONTENT_URI_ARTICLES_BY_PAGE_BY_ISSUE =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "ByPageByIssue");
    
    public static final Uri CONTENT_URI_SEQUENCE_BY_DATE =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "DetailsByDate");

    
    public static final Uri CONTENT_URI_SEQUENCE_BY_DATE_BY_PAGE =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "DetailsByDateByPage");
    
    public static final Uri CONTENT_URI_SEQUENCE_ALLOWS_NULL_TOCS =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "DetailsByDateAllowsNullTocs");
    
    public static final Uri CONTENT_URI_FETCH_BY_ID =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "FetchById");
    
    public static final Uri CONTENT_URI_TOC =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "Toc");
    
    public static final Uri CONTENT_URI_ISSUEBOOKMARK =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "ListofBookmarkByIssueID");
    
    public static final Uri CONTENT_URI_BOOKMARKS_ALPHABETICAL =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "FetchByBookmarksAlphabetical");
    public static final Uri CONTENT_URI_BOOKMARKS_CATEGORICAL =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "FetchByBookmarksCategorical");
    
    public static final Uri CONTENT_URI_FETCH_JOURNAL_ID =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "FetchJournalId");
    
    public static final Uri CONTENT_URI_MARK_AS_READ =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "MarkAsRead");
    
    public static final Uri CONTENT_URI_MARK_AS_BOOKMARKED =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "MarkAsBookmarked");
    
    public static final Uri CONTENT_URI_MARK_FORCE_UPDATE =
        Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "MarkForced");
    
    public static final Uri CONTENT_URI_FETCH_FOR_DELETE =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "FetchForDelete");
    
    public static final Uri CONTENT_URI_FETCH_FOR_DELETE_TEMPORAL =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "FetchForDeleteTemporal");
    
    /**
     * The path "ArticleDeleteByArticlesId" differs from the article-contents path
     * "ArticleContentsDeleteByArticlesId", so the two tables get separate URIs.
     */
    public static final Uri CONTENT_URI_DELETE_BY_ARTICLES_ID =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "DeleteByArticlesId");
    public static final Uri CONTENT_URI_FETCH_FOR_BOOKMARK_SYNC_STATUS =
            Uri.parse("content://" + Utils.getProviderAuthority() + "/" + TABLE_NAME + "FetchByBookmarkSyncStatus");

    // Columns
    
    public static final String COL_ID = "_id";
    /**
     * aId is a separate INTEGER from the _id primary key. The schema does not make it unique, and
     * ARTICLE_AID_INDEX serves lookups by it.
     */
    public static final String COL_AID = "aId";
    public static final String COL_TITLE = "title";
    public static final String COL_ALT_TITLE = "alternateTitle";
    public static final String COL_SUBCATEGORY = "subcategory";
    public static final String COL_IDENTIFIER = "dcIdentifier";
    public static final String COL_ABS_URL = "abstractUrl";
    public static final String COL_FTEXT_URL = "fulltextUrl";
    /**
     * The column name is "temporal". Both entity builders fill it from their bolTemp argument
     * rather than from the entity.
     */
    public static final String COL_ATEMP = "temporal";
    public static final String COL_LINK = "link";
    public static final String COL_SHORT_LINK = "shortLink";
    public static final String COL_NUMBER = "number";
    public static final String COL_AUTHORS = "authors";
    public static final String COL_SH_AUTHORS = "shortAuthors";
    public static final String COL_AUTHORS_FAMILY_NAME = "authorsFamilyName";
    public static final String COL_EMB_DATE = "embargoDate";
    public static final String COL_PUB_DATE = "pubDate";
    public static final String COL_UPDATED = "updated";
    public static final String COL_UP_DATE = "updateDate";
    public static final String COL_REL_ISSUE = "rIssue";
    public static final String COL_REL_JOURNAL = "rJournal";
    public static final String COL_SUPPLEMENTAL_DATA = "supplementalData";
    public static final String COL_PUBLIC_ACCESS = "publicAccess";
    public static final String COL_PDF = "pdf";
    public static final String COL_HAS_VIDEO = "hasVideo";
    public static final String COL_PAP = "isPublishedAheadOfPrint";
    public static final String COL_HAS_AUDIO = "hasAudio";
    public static final String COL_HAS_CME = "hasAdditionalData";
    public static final String COL_CATEGORIES = "categories";
    public static final String COL_TOC_ORDER = "tocOrder";
    /**
     * orderNum is filled from the entity's page value, while tocOrder takes the entity's TOC order
     * number.
     */
    public static final String COL_ORDER_NUM = "orderNum";
    public static final String COL_CME_URL = "cmeUrl";
    public static final String COL_HAS_READ = "hasBeenRead";
    public static final String COL_BOOKMARKED = "bookmarked";
    public static final String COL_HAS_FTEXT = "hasFullText";
    public static final String COL_FTEXT_DOWNLOADED = "fulltextDownloaded";
    public static final String COL_ABS_DOWNLOADED = "abstractTextDownloaded";
    public static final String COL_FORCE_FTEXT_UPDATE = "forceFtextUpdate";
    public static final String COL_FORCE_ABS_UPDATE = "forceAbsUpdate";
    public static final String COL_ANNUAL_MEETING = "isAnnualMeetingResult";
    /**
     * Not declared in CREATE_TABLE, so this names no stored column of the Article table.
     */
    public static final String GEN_COL_ARTICLE_COUNT = "articleCount";
    public static final String COL_BOOKMARK_SYNC_STATUS = "bookmarkSyncStatus";
    public static final String COL_ARTICLE_TYPE = "articleType";
    public static final String COL_VISUAL_ABSTRACT_IMAGE_URL = "visualAbstractImageURL";
    public static final String COL_RIGHTS_LINK="rightslink";
    
    // Create table statement
    
    protected static final String CREATE_TABLE =
        "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
        " (" +
        COL_ID + " INTEGER PRIMARY KEY," +
        COL_AID + " INTEGER, " +
        COL_TITLE + " TEXT, " +
        COL_ALT_TITLE + " TEXT, " +
        COL_SUBCATEGORY + " TEXT, " +
        COL_IDENTIFIER + " TEXT, " +
        COL_ABS_URL + " TEXT, " +
        COL_ABS_DOWNLOADED + " BOOLEAN, " +
        COL_HAS_FTEXT + " BOOLEAN, " +  
        COL_FTEXT_URL + " TEXT, " +
        COL_FTEXT_DOWNLOADED + " BOOLEAN, " +
        COL_HAS_READ + " BOOLEAN, " +
        COL_BOOKMARKED + " BOOLEAN, " +
        COL_ATEMP + " BOOLEAN, " +
        COL_LINK + " TEXT, " +
        COL_SHORT_LINK + " TEXT, " +
        COL_NUMBER + " TEXT, " + 
        COL_PUBLIC_ACCESS + " BOOLEAN, " +
        COL_ARTICLE_TYPE + " TEXT, " +
        COL_SUPPLEMENTAL_DATA + " TEXT, " +
        COL_AUTHORS + " TEXT, " +
        COL_SH_AUTHORS + " TEXT, " +
        COL_AUTHORS_FAMILY_NAME + " TEXT," +
        COL_EMB_DATE + " TEXT, " +
        COL_PUB_DATE + " TEXT, " +
        COL_UPDATED + " TEXT, " +
        COL_UP_DATE + " TEXT, " +
        COL_REL_ISSUE + " INTEGER," +
        COL_ANNUAL_MEETING + " BOOLEAN," +
        COL_REL_JOURNAL + " INTEGER," +
        COL_PDF + " TEXT," +
        COL_PAP + " BOOLEAN," +
        COL_HAS_AUDIO + " BOOLEAN," +
        COL_HAS_VIDEO + " BOOLEAN, " +
        COL_HAS_CME + " BOOLEAN, " +
        COL_CATEGORIES + " TEXT," +
        COL_TOC_ORDER + " INTEGER," +
        COL_ORDER_NUM + " INTEGER," +
        COL_CME_URL + " TEXT, " +
        COL_FORCE_FTEXT_UPDATE + " BOOLEAN, " +
        COL_FORCE_ABS_UPDATE + " BOOLEAN, " +   
        COL_BOOKMARK_SYNC_STATUS + " INTEGER, " +
        COL_VISUAL_ABSTRACT_IMAGE_URL+" TEXT, " +
        COL_RIGHTS_LINK+" TEXT"+
        ")";
  
  //Index on article id
    
    protected static final String CREATE_ARTICLE_INDEX =
        "CREATE INDEX IF NOT EXISTS ARTICLE_AID_INDEX ON "+ TABLE_NAME +" (" + COL_AID + ");";
    
    // Sorting values
    
    public static final String NO = "0";
    /**
     * NO and YES are the text forms of the 0 and 1 that Android stores for Boolean values, so they
     * can be compared against the BOOLEAN columns.
     */
    public static final String YES = "1";
    
    // first level sorting set
    
    public static final String FIRST_LEVEL_CHRONOLOGICAL = "Article.pubDate DESC ";
    /**
     * Toc.orderNum and Toc.name belong to another table, so a query using these fragments must
     * include Toc. With ASC, lower order numbers, or names earlier in text order, come first.
     */
    public static final String FIRST_LEVEL_CATEGORICAL_SINGLE_JOURNAL = "Toc.orderNum ASC";
    public static final String FIRST_LEVEL_CATEGORICAL_MULTI_JOURNAL = "Toc.name ASC";
    
    // Second level sorting set
    
    public static final String SECOND_LEVEL_CHRONOLOGICAL = "Article.isPublishedAheadOfPrint DESC, Article.tocOrder ASC ";
    /**
     * Both second-level fragments start with isPublishedAheadOfPrint DESC, so rows where it is 1
     * precede rows where it is 0. SQLite sorts NULL lowest, so NULL comes last under DESC. The
     * chronological fragment then orders by tocOrder, and the categorical one by newest pubDate.
     */
    public static final String SECOND_LEVEL_CATEGORICAL = "Article.isPublishedAheadOfPrint DESC, Article.pubDate DESC ";
    
    // Third level sorting set
    
    public static final String THIRD_LEVEL_CHRONOLOGICAL = "Article.authorsFamilyName ASC ";
    /**
     * Both third-level fragments break any remaining ties by family name in ascending text order,
     * the same for chronological and categorical.
     */
    public static final String THIRD_LEVEL_CATEGORICAL = "Article.authorsFamilyName ASC ";
    
    // Where clause values for joins

    public static final String LEFT_JOIN_BY_JOURNAL_ID_WHERE_VALUE = TABLE_NAME + "." + COL_REL_JOURNAL;
    /**
     * Table-qualified names such as "Article.rIssue" keep a column reference unambiguous when a
     * joined table has a column with the same name.
     */
    public static final String LEFT_JOIN_BY_ISSUE_ID_WHERE_VALUE = TABLE_NAME + "." + COL_REL_ISSUE;
    public static final String LEFT_JOIN_BY_ARTICLE_TYPE_WHERE_VALUE = TABLE_NAME + "." + COL_ARTICLE_TYPE;
    
    /**
     * Same text as the journal left-join value, "Article.rJournal", kept under its own name for
     * the inner-join case.
     */
    public static final String INNER_JOIN_FETCH_JOURNAL_ID_WHERE_VALUE = TABLE_NAME + "." + COL_REL_JOURNAL;
    
    /**
     * A String.format template: formatting it with "3,7" yields "Article.rJournal IN (3,7)". The
     * %s is inserted as SQL text, not bound as an argument.
     */
    public static final String WHEREINJOURNAL = TABLE_NAME + "." + COL_REL_JOURNAL + " IN (%s)";
    /**
     * Same pattern on aId: "12,15" gives "Article.aId IN (12,15)".
     */
    public static final String WHEREIN2 = TABLE_NAME + "." + COL_AID + " IN (%s)";
    /**
     * Newest pubDate first, with ties broken by higher aId first. pubDate is TEXT, so the
     * comparison is on the stored strings, not parsed dates.
     */
    public static final String ARTICLE_SEARCH_SORT_ORDER = TABLE_NAME + "." + COL_PUB_DATE + " DESC ,"
    + TABLE_NAME + "." + COL_AID + " DESC ";
    
    // Methods
    
    public static ContentValues contentValuesToInsert(ArticleEntity e, boolean bolTemp) {
        
        // Some columns are left out here: shortAuthors, abstractTextDownloaded,
        // fulltextDownloaded, the two force-update flags, isAnnualMeetingResult,
        // bookmarkSyncStatus and articleType. They have no default in CREATE_TABLE, so a row
        // created from these values alone holds NULL in them.
        ContentValues values = new ContentValues();
        // _id is written from the entity, so the row takes the entity's id. An insert whose _id
        // already exists conflicts on the primary key.
        values.put(COL_ID, e.getId());
        values.put(COL_AID, e.getAid());
        values.put(COL_TITLE, e.getTitle());
        values.put(COL_ALT_TITLE, e.getAlternateTitle());
        values.put(COL_SUBCATEGORY, e.getSubcategory());
        values.put(COL_IDENTIFIER, e.getDcIdentifier());
        values.put(COL_ABS_URL, e.getAbstractUrl());
        values.put(COL_HAS_FTEXT, e.isHasFullText());
        values.put(COL_FTEXT_URL, e.getFulltextUrl());
        // hasBeenRead and bookmarked come from the entity only on insert; the update builder omits
        // them.
        values.put(COL_HAS_READ, e.isHasBeenRead());
        values.put(COL_BOOKMARKED, e.isBookmarked());
        // temporal takes the caller's flag, so the same entity can be stored either as temporal or
        // not.
        values.put(COL_ATEMP, bolTemp);
        values.put(COL_LINK, e.getLink());
        values.put(COL_SHORT_LINK, e.getShortLink());
        values.put(COL_NUMBER, e.getNumber());
        values.put(COL_AUTHORS, e.getAuthors());
        values.put(COL_AUTHORS_FAMILY_NAME, e.getAuthorsFamilyName());
        values.put(COL_EMB_DATE, e.getEmbargoDate());
        values.put(COL_PUB_DATE, e.getPubDate());
        values.put(COL_UPDATED, e.getUpdated());
        values.put(COL_UP_DATE, e.getUpdatedDate());
        values.put(COL_REL_ISSUE, e.getRelIssue());
        values.put(COL_REL_JOURNAL, e.getRelJournal());
        values.put(COL_SUPPLEMENTAL_DATA, e.getSupplementalData());
        values.put(COL_PUBLIC_ACCESS, e.isHasPublicAccess());
        values.put(COL_PDF, e.getPdf());
        values.put(COL_PAP, e.isPublishedAheadOfPrint());
        values.put(COL_HAS_VIDEO, e.isHasVideo());
        values.put(COL_HAS_AUDIO, e.isHasAudio());
        values.put(COL_HAS_CME, e.isHasCME());
        values.put(COL_CATEGORIES, e.getCategories());
        values.put(COL_TOC_ORDER, e.getTocOrderNum());
        values.put(COL_ORDER_NUM, e.getPage());
        values.put(COL_CME_URL, e.getCMEUrl());
        values.put(COL_VISUAL_ABSTRACT_IMAGE_URL,e.getVisualAbstractImageURL());
        values.put(COL_RIGHTS_LINK,e.getRightLinks());
        return values;
    }
    
    
  /**
   * Builds the values for refreshing an existing row. It matches the insert builder minus _id,
   * aId, hasBeenRead and bookmarked, so the row's identity and its read and bookmark flags stay as
   * stored. All other listed fields are overwritten, including with null where the entity returns
   * null.
   */
  public static ContentValues contentValuesToUpdate(ArticleEntity e,
        boolean bolTemp) {
        
        ContentValues aValues = new ContentValues();
        aValues.put(COL_TITLE, e.getTitle());
        aValues.put(COL_ALT_TITLE, e.getAlternateTitle());
        aValues.put(COL_SUBCATEGORY, e.getSubcategory());
        aValues.put(COL_IDENTIFIER, e.getDcIdentifier());
        aValues.put(COL_ABS_URL, e.getAbstractUrl());
        aValues.put(COL_HAS_FTEXT, e.isHasFullText());
        aValues.put(COL_FTEXT_URL, e.getFulltextUrl());
        // temporal is rewritten on every update from bolTemp, so passing false turns a row stored
        // with 1 back to 0.
        aValues.put(COL_ATEMP, bolTemp);
        aValues.put(COL_LINK, e.getLink());
        aValues.put(COL_SHORT_LINK, e.getShortLink());
        aValues.put(COL_NUMBER, e.getNumber());
        aValues.put(COL_AUTHORS, e.getAuthors());
        aValues.put(COL_AUTHORS_FAMILY_NAME, e.getAuthorsFamilyName());
        aValues.put(COL_EMB_DATE, e.getEmbargoDate());
        aValues.put(COL_PUB_DATE, e.getPubDate());
        aValues.put(COL_UPDATED, e.getUpdated());
        aValues.put(COL_UP_DATE, e.getUpdatedDate());
        aValues.put(COL_REL_ISSUE, e.getRelIssue());
        aValues.put(COL_REL_JOURNAL, e.getRelJournal());
        aValues.put(COL_SUPPLEMENTAL_DATA, e.getSupplementalData());
        aValues.put(COL_PUBLIC_ACCESS, e.isHasPublicAccess());
        aValues.put(COL_PDF, e.getPdf());
        aValues.put(COL_PAP, e.isPublishedAheadOfPrint());
        aValues.put(COL_HAS_VIDEO, e.isHasVideo());
        aValues.put(COL_HAS_AUDIO, e.isHasAudio());
        aValues.put(COL_HAS_CME, e.isHasCME());
        aValues.put(COL_CATEGORIES, e.getCategories());
        aValues.put(COL_TOC_ORDER, e.getTocOrderNum());
        aValues.put(COL_ORDER_NUM, e.getPage());
        aValues.put(COL_CME_URL, e.getCMEUrl());
        aValues.put(COL_VISUAL_ABSTRACT_IMAGE_URL,e.getVisualAbstractImageURL());
        aValues.put(COL_RIGHTS_LINK,e.getRightLinks());
        
        return aValues;
    }

  /**
   * Overload that builds a one-column update. Only categories is put, so every other column keeps
   * its value, and a null argument stores NULL.
   */
  public static ContentValues contentValuesToUpdate(String categories) {
      
      ContentValues aValues = new ContentValues();
      aValues.put(COL_CATEGORIES, categories);
      
      return aValues;
  }
 
}
