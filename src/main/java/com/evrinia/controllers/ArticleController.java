/*
 * Builds the queries that list articles, issues, bookmarks and table-of-contents categories for
 * the UI, and stores, updates and deletes article data from the feed, all through the app's
 * ContentResolver and the URI constants of the DAO classes. Listing methods put together a
 * selection string, mostly with getSelectionArticle, and an ORDER BY string, from
 * getSortArticleSequence or inline text. They hand both to a CursorLoader or to a direct query.
 * For syncing, createArticlesXML fetches feed text, createArticleList parses it into entities, and
 * insertArticleList stores each one through insertArticle and ends with a pass of
 * updateArticleTOCName. Article deletions first collect ids, then remove PDFs, rows, full-text
 * entries, relations and images in fixed batches, and they stop between batches when the thread is
 * interrupted or the executor is shut down.
 */
package com.evrinia.controllers;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.communication.RequestHttp;
import com.evrinia.daos.ArticleContentsDAO;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.ArticleTocRelationDAO;
import com.evrinia.daos.FullTextSearchDAO;
import com.evrinia.daos.GraphicalContentDAO;
import com.evrinia.daos.IssueDAO;
import com.evrinia.daos.RelatedArticleDAO;
import com.evrinia.daos.TocDAO;
import com.evrinia.entities.ArticleContentsEntity;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.ArticleTocEntity;
import com.evrinia.entities.AuthorEntity;
import com.evrinia.entities.FeedArticle;
import com.evrinia.entities.JournalEntity;
import com.evrinia.entities.RelatedArticleEntity;
import com.evrinia.entities.TocListEntity;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Holds only a Context and a lazily built SearchController, so instances are cheap; most methods
 * create the helpers they need (JournalController, AppPreferences, TocController) anew on each
 * call.
 */
public class ArticleController {
    /**
     * Passed as the journal argument of getSelectionArticle to keep only open issues. Being a
     * non-positive Integer, it also adds the excludedJournalFromAll filter: with no issue id it
     * yields "Journal.excludedJournalFromAll = 0 AND Issue.isOpen = 1".
     */
    private static final Integer PARAM_OPEN_ISSUE = -2;
    private final transient Context mContext;
    /**
     * A journal id equal to this value means no journal filter: the selection builders and
     * saveIssueImages skip their Article.rJournal or rJournal condition for it.
     */
    private final static int FIRST_EDITION_ID = 0;

    /**
     * Created on first use by getSearchController, which insertArticle calls only when it writes a
     * full-text search entry.
     */
    private SearchController mSearchController;
    /**
     * Number of article ids removed per delete round in deleteContentByArticleCursor; cancellation
     * is checked only between rounds, so a round once begun finishes.
     */
    private static final int DELETE_BATCH_SIZE = 30;

    public ArticleController(Context context) {
        mContext = context;
        mSearchController = null;
    }

    private SearchController getSearchController() {
        if (mSearchController == null)
            mSearchController = new SearchController(mContext);
        return mSearchController;
    }

    /**
     * Sets hasBeenRead through the mark-as-read URI for the row whose _id equals aid; no other
     * column is put into the values.
     */
    public void markArticleAsRead(String aid) {
        ContentValues values = new ContentValues();
        values.put("hasBeenRead", true);
        String where = "_id = ? ";
        String[] selectionArgs = {aid};

        ContentResolver cr = mContext.getContentResolver();
        cr.update(ArticleDAO.CONTENT_URI_MARK_AS_READ, values, where, selectionArgs);
    }

    /**
     * Lists bookmarks grouped by journal category, then by title with letter case ignored. The
     * selection is empty, so which rows appear is decided by the query behind
     * CONTENT_URI_BOOKMARKS_CATEGORICAL.
     */
    public CursorLoader createCategoricalBookmarksLoader() {

        String selection = "";
        String[] whereArgs = null;

        //region=== ORDER BY ===
        StringBuilder sortOrder = new StringBuilder();

        sortOrder.append("journalCategory").append(
                " ASC ");

        sortOrder.append(",").append("UPPER( ");

        sortOrder.append("Article" + ".");
        // The useAltTile resource picks which title column the sort uses; the other two bookmark
        // loaders read the same flag, so all bookmark tabs sort on the same column.
        if (mContext.getResources().getBoolean(R.bool.useAltTile)) {
             sortOrder.append("alternateTitle");
        } else {
             sortOrder.append("title");
        }
        sortOrder.append(")").append(" ASC ");

            //endregion

        //region===INITIALIZE CURSOR LOADER===
        CursorLoader cursorLoader = new CursorLoader(mContext, ArticleDAO.CONTENT_URI_BOOKMARKS_CATEGORICAL, null,
                selection, whereArgs, sortOrder.toString());
        //endregion
        return cursorLoader;
    }

    /**
     * Bookmarked articles of journals not flagged for deletion, sorted by upper-cased title so
     * that letter case does not split the order.
     */
    public CursorLoader createAlphabeticBookmarksLoader() {

        String selection = "bookmarked = 1 AND journalDelete = 0";
        String[] whereArgs = null;

        //region=== ORDER BY ALPHABETICALLY ===
        StringBuilder sortOrder = new StringBuilder();

            sortOrder.append("UPPER( ");
            sortOrder.append("Article" + ".");
            if (mContext.getResources().getBoolean(R.bool.useAltTile)) {
                sortOrder.append("alternateTitle");
            } else {
                sortOrder.append("title");
            }
            sortOrder.append(")").append(" ASC ");
        //endregion

        //region===INITIALIZE CURSOR LOADER===
        CursorLoader cursorLoader = new CursorLoader(mContext, ArticleDAO.CONTENT_URI_BOOKMARKS_ALPHABETICAL, null,
                selection, whereArgs, sortOrder.toString());
        //endregion
        return cursorLoader;
    }

    /**
     * Newest bookmarks first; articles with the same pubDate fall back to case-insensitive title
     * order.
     */
    public CursorLoader createChronologicalBookmarksLoader() {

        //region=== ORDER BY ===
        StringBuilder sortOrder = new StringBuilder();

        sortOrder.append("Article" + "." + "pubDate")
                .append(" DESC ");

        sortOrder.append(",")
                .append(" UPPER( ")
                .append("Article" + ".");
        if (mContext.getResources().getBoolean(R.bool.useAltTile)) {
            sortOrder.append("alternateTitle");
        } else {
            sortOrder.append("title");
        }
        sortOrder.append(")").append(" ASC ");
        //endregion

        String selection = "Article.bookmarked =  1";

		Uri uri;
        // The pageTOC resource chooses between the by-page list URI and the one that admits
        // articles with no TOC entry; the same switch appears in several loaders below.
        if(mContext.getResources().getBoolean(R.bool.pageTOC))
            uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE_BY_PAGE;
        else
            uri = ArticleDAO.CONTENT_URI_BY_DATE_ALLOWS_NULL_TOCS;

		return new CursorLoader(mContext, uri
				, null
				, selection
				, null
				, sortOrder.toString());
	}


    /**
     * Creates a Cursor based on the "Issue" Tab
     * @param param
     * @param issueId
     * @return
     */
    public CursorLoader createCursorLoaderSpecificIssueArticles(Object param, int issueId) {
        //region Declaration and initialization of Query Related variables
        // Define the columns to return, passing null will return all columns, which
        // is inefficient
        String[] projection = null;

        // param goes straight to getSelectionArticle. An Integer filters by journal, a String[] of
        // article ids becomes an id list, and anything else falls to the annual-meeting bookmark
        // filter. An issueId of 0 or more also adds "Article.rIssue = issueId".
        String selection = getSelectionArticle(param, issueId);

        String[] selectionArgs = null;

        // Date order for this issue. Under pageTOC an issueId of 0 gives "pubDate DESC, rJournal
        // ASC, authorsFamilyName ASC"; any other id gives the order that includes
        // isPublishedAheadOfPrint and tocOrder.
        String sortOrder = getSortArticleSequence(1, issueId);
        //endregion

        Uri uri;

        if (mContext.getResources().getBoolean(R.bool.pageTOC))
            uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE_BY_PAGE;
        else
           uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE;

        // Provider and pass it all the variables that were
        // initialized
        CursorLoader cursorLoader = new CursorLoader(mContext, uri, projection,
                selection, selectionArgs, sortOrder.toString());

        return cursorLoader;
    }
    /**
     * Builds the loader for one of three list views: 0 groups by TOC category, 1 lists by date,
     * and 2 lists issues. Any other value leaves uri null and both strings empty.
     */
    public CursorLoader createCursorLoaderArticlesList(int iSortType, Object journal, String annualJournalID, boolean isArticlesOpenIssue) {

        // Define the columns to return, passing null will return all columns, which
        // is inefficient
        String[] projection = null;

        String selection = "";

        String[] selectionArgs = null;
        String sortOrder = "";

        Uri uri = null;


        switch (iSortType) {
            case 0:
                uri = ArticleDAO.CONTENT_URI_LIST_BY_CATEGORY;
                sortOrder = getSortArticleSequence(0, -1);
                selection = getSelectionArticle(journal, -1);
                break;
            case 1:
                if(mContext.getResources().getBoolean(R.bool.pageTOC))
                    uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE_BY_PAGE;
                else
                    uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE;

                // For the open-issue list the journal argument is replaced by PARAM_OPEN_ISSUE.
                // The result then covers every journal not excluded from the combined view and
                // keeps only open issues.
                if (isArticlesOpenIssue)
                    selection = getSelectionArticle(PARAM_OPEN_ISSUE, -1);
                else
                    selection = getSelectionArticle(journal, -1);

                sortOrder = getSortArticleSequence(1, -1);

                break;
            case 2:
                // The resource is looked up per current journal, so each journal can switch the
                // open-issue feature on or off; getSelectionArticle reads the same flag again.
                boolean enableOpenIssue = mContext.getResources().getBoolean(
                        JournalController.getResourceIdByCurrentJournal("issues_list_enable_open_issue", "bool",
                                R.bool.issues_list_enable_open_issue)
                );

                // With the feature on, a leading key is added so that, under DESC, rows without a
                // volume and open issues come before closed ones.
                String openIssueSort = enableOpenIssue ? "(CASE WHEN Issue.volume IS NULL THEN '1' ELSE Issue.isOpen END) DESC ," : "" ;

                // Rows with no volume get the largest release-date and volume substitutes, so they
                // lead the descending order. All other issues go by release date, then volume,
                // then issue number, each newest first.
                sortOrder = openIssueSort  +
                        "(CASE WHEN Issue.volume IS NULL THEN '\uFFFF' ELSE Issue.releasedOn END) DESC , "  +
                        "(CASE WHEN Issue.volume IS NULL THEN 2147483647 ELSE Issue.volume END) DESC ," +
                        "Issue.issueNumber DESC ";
                uri = ArticleDAO.CONTENT_URI_ISSUES;
                // issuesList and isOpen are both true. When the journal disables the open-issue
                // feature, the selection gains "Issue.isOpen = 0" and open issues are left out of
                // the list.
                selection = getSelectionArticle(journal, -1, true, true);
                break;
            default: break;
        }

        // Provider and pass it all the variables that were
        // initialized
        CursorLoader cursorLoader = new CursorLoader(mContext, uri, projection,
                selection, selectionArgs, sortOrder.toString());

        return cursorLoader;
    }

    /**
     * Runs the date-sorted article query at once instead of through a loader; the caller owns the
     * returned Cursor and must close it. Only sort type 1 builds a query.
     */
    public Cursor createCursorArticlesList(int iSortType, Object journal, String annualJournalID, boolean isArticlesOpenIssue) {

        // Define the columns to return, passing null will return all columns, which
        // is inefficient
        String[] projection = null;

        String selection = "";

        String[] selectionArgs = null;
        String sortOrder = "";

        Uri uri = null;


        switch (iSortType) {
            case 1:
                // A null journal is neither an Integer nor a String[], so getSelectionArticle
                // takes the annual-meeting branch and selects bookmarked articles of that journal.
                // A non-empty annualJournalID must parse as an int and becomes the issue filter:
                // "15" adds "Article.rIssue = 15".
                if(journal == null) {
                    uri = ArticleDAO.CONTENT_URI_BY_DATE_ALLOWS_NULL_TOCS;
                    if (annualJournalID != null && !annualJournalID.isEmpty())
                        selection = getSelectionArticle(journal, Integer.parseInt(annualJournalID));
                    else
                        selection = getSelectionArticle(journal, -1);

                } else {
                    if(mContext.getResources().getBoolean(R.bool.pageTOC))
                        uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE_BY_PAGE;
                    else
                        uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE;

                    if (isArticlesOpenIssue)
                        selection = getSelectionArticle(PARAM_OPEN_ISSUE, -1);
                    else
                        selection = getSelectionArticle(journal, -1);
                }
                sortOrder = getSortArticleSequence(1, -1);

                break;
            default: break;
        }

        // Provider and pass it all the variables that were
        // initialized
        Cursor cursor = mContext.getContentResolver().query(uri, projection,
                selection, selectionArgs, sortOrder.toString());


        return cursor;
    }

    /**
     * The TOC categories present in one issue, in TOC order. The ids are written straight into the
     * SQL text. journalId 0 leaves the journal unfiltered, and a non-null searchSelection narrows
     * the result to those article ids within the selected journals.
     */
    public CursorLoader createCursorLoaderTocCategoriesList(int issueId, int journalId, String[] searchSelection){
        String[] projection = null;
        String selection;
        String[] selectionArgs = null;
        String sortOrder = "Toc.orderNum ASC ";

        selection = "Article.rIssue = " + issueId;

        if(journalId != FIRST_EDITION_ID)
            selection += " AND Article.rJournal = " + journalId;

        Uri uri = TocDAO.CONTENT_URI_FETCH_CATEGORY_BY_ISSUE;

        if(searchSelection != null) {
            JournalController journalController = new JournalController(mContext);
            selection += " AND " + listSearchSelection(searchSelection, journalController.getSelectedJournalsString());
        }

        CursorLoader cursorLoader = new CursorLoader(mContext, uri, projection, selection,
                selectionArgs, sortOrder);

        return cursorLoader;
    }

    /**
     * All TOC categories, ordered by journal position and then TOC order. A journalId above 0 is
     * bound through '?': 7 with excludeJournals gives "Journal.excludedJournalFromAll = 0 AND
     * Journal.journalId = ?" with {"7"}. A journalId of 0 or less with excludeJournals false gives
     * an empty selection.
     */
    public CursorLoader createCursorLoaderTocAllCategoriesList(int journalId, boolean excludeJournals){
        String[] projection = null;
        String selection;
        String[] selectionArgs = null;
        String sortOrder = "Journal.journalPos ASC , Toc.orderNum ASC ";

        selection = excludeJournals ? "Journal.excludedJournalFromAll = 0 " : "";

        if(journalId > 0){
            selection += (selection.length() > 0 ? "AND " : "") + "Journal.journalId = ?";
            selectionArgs = new String[]{String.valueOf(journalId)};
        }

        Uri uri = ArticleTocRelationDAO.CONTENT_URI_FETCH_ALL_CATEGORIES;

        CursorLoader cursorLoader = new CursorLoader(mContext, uri, projection, selection,
                selectionArgs, sortOrder);

        return cursorLoader;
    }

    /**
     * Lists articles either inside TOC categories (byToc) or as a flat date list. With byToc, an
     * issueId of -1 means all issues and any other value means that one issue. Without byToc,
     * searchSelection goes to getSelectionArticle, so null selects annual-meeting bookmarks and an
     * array selects those article ids.
     */
    public CursorLoader createCursorLoaderArticles(int issueId, int journalId, int tocCategoryId, String[] searchSelection,
                                                   boolean byToc) {

        // Define the columns to return, passing null will return all columns, which
        // is inefficient
        String[] projection = null;
        String selection;
        String[] selectionArgs = null;

        Uri uri = ArticleDAO.CONTENT_URI_ARTICLES_BY_TOC_BY_ISSUE;

        if(byToc) {
            if (issueId != -1)
                selection = setArticlesByTocCategorySelection(issueId, tocCategoryId, journalId, searchSelection);
            else
                selection = setAllArticlesByTocCategorySelection(tocCategoryId, journalId, searchSelection);
        } else
            selection = getSelectionArticle(searchSelection, -1);

        String sortOrder = "";

        // get sortOrder based on setting
        String[] ordering = mContext.getResources().getStringArray(R.array.toc_article_sort_ordering);
        // The two resource arrays are read in parallel: entry j of toc_article_sort_ordering names
        // the column and entry j of toc_article_sort gives its direction, so the second array
        // needs at least as many entries as the first.
        String[] ordertype = mContext.getResources().getStringArray(R.array.toc_article_sort);

        if(byToc) {
            // Search results ignore TOC order and go newest first, with aId breaking ties between
            // articles of the same date.
            if(searchSelection != null && searchSelection.length > 0){
                sortOrder += "Article.pubDate DESC ,Article.aId DESC ";
            }else {
                // A negative tocCategoryId means all categories, so the category's own orderNum
                // leads. In this branch the null check only leaves out an empty array.
                if (tocCategoryId < 0 && searchSelection == null) {
                    sortOrder = "Toc.orderNum ASC ,";
                }
                // Inside an issue, the stored position within each category decides. Across issues
                // the order comes from the resource arrays: {"pubDate","authorsFamilyName"} with
                // {"DESC","ASC"} gives "Article.pubDate DESC,Article.authorsFamilyName ASC".
                if (issueId > 0) {
                    sortOrder += "ArticleTocRelationship.orderNum ASC ";
                } else {
                    for (int j = 0; j < ordering.length; j++) {
                        if (j > 0)
                            sortOrder += ",";
                        if (ordering[j].equals("pubDate")) {
                            sortOrder += "Article.pubDate " + ordertype[j];
                        } else if (ordering[j].equals("authorsFamilyName")) {
                            sortOrder += "Article.authorsFamilyName " + ordertype[j];
                        } else if(ordering[j].equals("orderNum")) {
                            sortOrder += "Article.orderNum " + ordertype[j];
                        }
                    }
                }
            }
        } else {
            // if no filter is used, sort by latest first
            if(searchSelection != null && searchSelection.length > 0){
                sortOrder += "Article.pubDate DESC ,Article.aId DESC ";
            }else
                sortOrder = getSortArticleSequence(1, -1);

            // Initialize uri
            uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE_BY_PAGE;
        }

        // Provider and pass it all the variables that were
        // initialized
        CursorLoader cursorLoader = new CursorLoader(mContext, uri, projection,
                selection, selectionArgs, sortOrder);

        return cursorLoader;
    }

    /**
     * Makes the same selection and URI choices as createCursorLoaderArticles, but returns a
     * queried Cursor that the caller must close, ordered by the sortOrders argument.
     */
    public Cursor createCursorLoaderArticlesCursor(int issueId, int journalId, int tocCategoryId, String[] searchSelection,
                                                   boolean byToc, String sortOrders) {

        // Define the columns to return, passing null will return all columns, which
        // is inefficient
        String[] projection = null;
        String selection;
        String[] selectionArgs = null;

        Uri uri = ArticleDAO.CONTENT_URI_ARTICLES_BY_TOC_BY_ISSUE;

        if(byToc) {
            if (issueId != -1)
                selection = setArticlesByTocCategorySelection(issueId, tocCategoryId, journalId, searchSelection);
            else
                selection = setAllArticlesByTocCategorySelection(tocCategoryId, journalId, searchSelection);
        } else
            selection = getSelectionArticle(searchSelection, -1);

        String sortOrder = "";
        if(byToc) {
            if(searchSelection != null && searchSelection.length > 0){
                sortOrder += "Article.pubDate DESC ,Article.aId DESC ";
            }else {
                if (tocCategoryId < 0 && searchSelection == null) {
                    sortOrder = "Toc.orderNum ASC ,";
                }
                if (issueId > 0) {
                    sortOrder += "ArticleTocRelationship.orderNum ASC ";
                } else {
                    sortOrder += "Article.pubDate DESC ," +
                            "Article.authorsFamilyName ASC ";
                }
            }
        } else {
            // if no filter is used, sort by latest first
            if(searchSelection != null && searchSelection.length > 0){
                sortOrder += "Article.pubDate DESC ,Article.aId DESC ";
            }else
                sortOrder = getSortArticleSequence(1, -1);

            // Initialize uri
            uri = ArticleDAO.CONTENT_URI_LIST_BY_DATE_BY_PAGE;
        }

        // The query is ordered by the caller's sortOrders
        Cursor cursor = mContext.getContentResolver().query(uri, projection,
                selection, selectionArgs, sortOrders);

        return cursor;
    }

    /**
     * Always starts with the issue filter, so every later clause can be prefixed with " AND ".
     * Issue 4, category 9 and journal 2 give "Article.rIssue = 4 AND ArticleTocRelationship.tocId
     * = 9 AND Article.rJournal = 2"; a tocCategoryId of 0 or less keeps every category.
     */
    private String setArticlesByTocCategorySelection(
            int issueId, int tocCategoryId, int journalId, String[] searchSelection) {

        String selection = "Article.rIssue = " +
                issueId;

        if (tocCategoryId > 0) {
            selection += " AND ArticleTocRelationship.tocId = " + tocCategoryId;
        }

        if(journalId != FIRST_EDITION_ID)
            selection += " AND Article.rJournal = " + journalId;

        if(searchSelection != null) {
            JournalController journalController = new JournalController(mContext);
            if(!selection.equals(""))
                selection += " AND ";
            selection += listSearchSelection(searchSelection, journalController.getSelectedJournalsString());
        }

        return selection;

    }

    /**
     * The same clauses without the issue filter, so the string may start empty and each addition
     * checks whether it needs a leading " AND ". With no category, journal 0 and no search, it
     * returns "", meaning no filter at all.
     */
    private String setAllArticlesByTocCategorySelection(int tocCategoryId, int journalId, String[] searchSelection) {

        String selection = "";

        if (tocCategoryId > 0) {
            selection += "ArticleTocRelationship.tocId = " + tocCategoryId;
        }

        if(journalId != FIRST_EDITION_ID)
            selection += (selection.length() > 0 ? " AND " : "") + "Article.rJournal = " + journalId;

        if(searchSelection != null) {
            JournalController journalController = new JournalController(mContext);
            if(!selection.equals(""))
                selection += " AND ";
            selection += listSearchSelection(searchSelection, journalController.getSelectedJournalsString());
            // one result per article, under one of its contents heads
            selection += " AND ArticleTocRelationship.tocId = (SELECT MIN(t.tocId) FROM ArticleTocRelationship t WHERE t.articleId = Article._id)";
        }

        return selection;

    }

    /**
     * Creates a CursorLoader for Articles Tab from Sequence class.
     *
     * @param iSortType the sort type
     * @param issueId   the issue id
     * @return the cursor loader
     */
    public CursorLoader createCursorLoaderArticlesSequence(int iSortType, Object journal, boolean isBookmark ,
                                                           String typeOrder, int issueId, boolean isAllArticlesOpenIssue) {


        // Stays null when isBookmark is set and typeOrder matches none of the three tab labels, or
        // when iSortType is none of 0, 1 or 2.
        CursorLoader cursorResults = null;

        if(isBookmark) {

            // The labels come from string resources and are compared ignoring case, so typeOrder
            // must equal one of those label texts as the resources define them.
            if(typeOrder.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_label_alphabetical)))
                cursorResults = createAlphabeticBookmarksLoader();

            else if(typeOrder.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_label_categorical)))
                cursorResults = createCategoricalBookmarksLoader();

            else if(typeOrder.equalsIgnoreCase(mContext.getResources().getString(R.string.tab_label_chronological)))
                cursorResults = createChronologicalBookmarksLoader();

        } else {

            //region Declaration and initialization of Query Related variables
            String[] projection = null;

            String sortOrder = "";
            String selection = "";

            String[] selectionArgs = null;

            Uri uri = null;


            switch (iSortType) {
                case 0:
                    uri = ArticleDAO.CONTENT_URI_LIST_BY_CATEGORY;

                    sortOrder = getSortArticleSequence(0, -1);
                    selection = getSelectionArticle(journal, -1);
                    break;
                case 1:

                    // A null journal uses the URI that admits articles without a TOC. Through
                    // getSelectionArticle it also gets the annual-meeting bookmark filter, plus
                    // the issue filter when issueId is 0 or more.
                    if (journal == null) {
                        uri = ArticleDAO.CONTENT_URI_SEQUENCE_ALLOWS_NULL_TOCS;
                        selection = getSelectionArticle(journal, issueId);
                    } else {
                        if(mContext.getResources().getBoolean(R.bool.pageTOC))
                            uri = ArticleDAO.CONTENT_URI_SEQUENCE_BY_DATE_BY_PAGE;
                        else
                            uri = ArticleDAO.CONTENT_URI_SEQUENCE_BY_DATE;

                        // As in createCursorLoaderArticlesList, the open-issue flag replaces the
                        // journal with PARAM_OPEN_ISSUE and drops the issue filter by passing -1.
                        if (isAllArticlesOpenIssue)
                            selection = getSelectionArticle(PARAM_OPEN_ISSUE, -1);
                        else
                            selection = getSelectionArticle(journal, issueId);
                    }

                    // search results use the stored search sort order
                    if (journal instanceof String[]) {
                        sortOrder = getSortArticleSequence(3, issueId);
                    } else {
                        sortOrder = getSortArticleSequence(1, issueId);
                    }

                    break;
                case 2:
                    if(mContext.getResources().getBoolean(R.bool.pageTOC))
                        uri = ArticleDAO.CONTENT_URI_ARTICLES_BY_PAGE_BY_ISSUE;
                    else
                        uri = ArticleDAO.CONTENT_URI_ARTICLES_BY_TOC_BY_ISSUE;
                    // Issue view: sort type 2 orders by page or TOC position. With issuesList true
                    // and isOpen false, the closed-only clause is added only when issueId is 0 or
                    // more and the journal disables open issues.
                    sortOrder = getSortArticleSequence(2, issueId);
                    selection = getSelectionArticle(journal, issueId, true, false);
                    break;
                default: break;
            }
            //endregion

            //region===INITIALIZE CURSOR LOADER===
            cursorResults = new CursorLoader(mContext, uri, projection,
                    selection, selectionArgs, sortOrder.toString());
            //endregion
        }

        return cursorResults;

    }

    /**
     * Returns an ORDER BY fragment: 0 for the category view, 1 for the date view, 2 for a single
     * issue, 3 for the user's stored search order; other values give "". issueId matters only for
     * types 1 and 2.
     */
    private String getSortArticleSequence(int iSortType, int issueId) {

        String sortOrder = "";

        AppPreferences msp = new AppPreferences(mContext);
        switch (iSortType) {

            case 0:

                // With a single journal the categories keep their configured order; with several
                // journals, categories are ordered by name across all of them.
                sortOrder += msp.isSingleJournal() ? "Toc.orderNum ASC" : "Toc.name ASC" ;
                sortOrder += ",Article.isPublishedAheadOfPrint DESC" +
                        ", Article.pubDate DESC ," +
                        "Article.authorsFamilyName ASC " ;
                break;
            case 1:
                // Only pageTOC with issueId 0 uses the journal column as the second key. In
                // createArticleList an issue id of 0 is what marks an article as published ahead
                // of print.
                if(mContext.getResources().getBoolean(R.bool.pageTOC) && issueId == 0) {

                    sortOrder += "Article.pubDate DESC ," +
                            "Article.rJournal ASC ," +
                            "Article.authorsFamilyName ASC " ;


                } else {

                    sortOrder += "Article.pubDate DESC ," +
                            "Article.isPublishedAheadOfPrint DESC, " +
                            "Article.tocOrder ASC ," +
                            "Article.authorsFamilyName ASC " ;
                }


                break;
            case 2:


                // Page-based TOCs sort a real issue by page order (Article.orderNum); issueId 0
                // falls back to newest first.
                if (mContext.getResources().getBoolean(R.bool.pageTOC))
                    {
                        if (issueId != 0 ) {
                            sortOrder += "Article.orderNum ASC ";
                        } else {
                            sortOrder += "Article.pubDate DESC ," +
                                    "Article.authorsFamilyName ASC ";
                        }
                    } else {
                    // TOC-based lists keep categories in order. Within each category, issueId > 0
                    // uses the stored position; otherwise articles go by date and then author.
                    sortOrder +=  "Toc.orderNum ASC ,";
                    if (issueId > 0) {
                    sortOrder +=  "ArticleTocRelationship.orderNum ASC ";
                    } else {
                     sortOrder +=  "Article.pubDate DESC ," +
                             "Article.authorsFamilyName ASC ";
                    }
                    }
                break;
            case 3:
                AppPreferences appPreferences =
                        new AppPreferences(mContext);

                sortOrder += appPreferences.getSearchSortOrder();
                break;
            default: break;
        }

        return sortOrder;
    }

    /*
        Get selection for query based on Journal ID
     */
    private String getSelectionArticle(Object journal, int issueId) {
        return getSelectionArticle(journal, issueId, false, false);
    }

    /**
     * Builds a WHERE fragment joined with " AND ". An issueId of 0 or more filters one issue.
     * issuesList, when the journal's open-issue feature is off, adds "Issue.isOpen = 0" if an
     * issue is set or isOpen is true. An Integer journal filters by journal id, a String[] becomes
     * an id list, and any other value, null included, gives the annual-meeting bookmark filter.
     * (5, 12, false, false) gives "Article.rIssue = 12 AND Article.rJournal = 5".
     */
    private String getSelectionArticle(Object journal, int issueId, boolean issuesList, boolean isOpen) {
        String selection = "";

        //This define a one to one relation when expecting to have a single issue id
        if(issueId >= 0)
            selection += "Article.rIssue = " +
                    issueId;

        if(issuesList
                && !(mContext.getResources().getBoolean(JournalController.getResourceIdByCurrentJournal("issues_list_enable_open_issue", "bool",
                R.bool.issues_list_enable_open_issue)))
        ) {
            if(issueId >= 0 || isOpen) {
                selection += (selection.length() > 0 ? " AND " : "");

                selection += "Issue.isOpen = 0";
            }
        }

        if(journal  instanceof Integer) {
            if((Integer)journal > 0 ) {
                selection += (selection.length() > 0 ? " AND " : "");
                selection += "Article.rJournal = " + journal;
            }
            // Zero or negative journal ids mean all journals, so only journals not excluded from
            // the combined view are kept; issue lists skip this clause and the next.
            if((Integer)journal <= 0 && !issuesList ) {
                selection += (selection.length() > 0 ? " AND " : "");
                selection += "Journal.excludedJournalFromAll = 0";
            }
            // PARAM_OPEN_ISSUE is -2, so it has already passed the <= 0 test above and gets both
            // clauses.
            if((Integer)journal == PARAM_OPEN_ISSUE && !issuesList) {
                selection += (selection.length() > 0 ? " AND " : "");
                selection += "Issue.isOpen = 1";
            }
        } else {
            JournalController journalController = new JournalController(mContext);
            String searchSelection = "";

            if(journal instanceof String[]){
                searchSelection = listSearchSelection((String[])journal, journalController.getSelectedJournalsString());
            } else {
                // A missing annual-meeting journal raises NullPointerException here. It is logged,
                // searchSelection stays "", and no journal clause is added.
                try {
                    searchSelection = annualMeetingSearchSelection(String.valueOf(
                            journalController.getAnnualMeetingJournal().getJournalId()), issueId);
                } catch (NullPointerException exception){
                    MCALogger.logException(exception);
                }
            }

            if (searchSelection.length() > 0) {
                selection += (selection.length() > 0 ? " AND " : "");
                selection += searchSelection;
            }
        }

        return selection;
    }

    /**
     * Builds "Article.aId IN (...) AND Article.rJournal IN (...)" from the ids and a
     * comma-separated journal list: {"3","7"} with "1,2" gives "Article.aId IN (3,7) AND
     * Article.rJournal IN (1,2)". The ids go in unquoted, so they must be numeric strings.
     */
    public String listSearchSelection(String[] articlesID, String journals){
        StringBuilder stringB = new StringBuilder();
        for (String aID: articlesID) {
            stringB.append(aID);
            stringB.append(",");
        }

        // Drops the trailing comma the loop leaves behind; an empty array leaves "", which gives
        // an empty IN list.
        String idArticles = stringB.length() > 0 ? stringB.toString().substring(0,stringB.toString().length()-1) : "";

        String searchSelection = String.format("Article.aId IN (%s)", idArticles);
        String searchSelectionJournal = String.format("Article.rJournal IN (%s)", journals);

        return  searchSelection + " AND " + searchSelectionJournal;
    }

    /**
     * Selects bookmarked articles whose journal id is in the given text, which may be one id or a
     * comma-separated list.
     */
    public String annualMeetingSearchSelection(String journal, int issueID) {

        String searchSelectionJournal = String.format("Journal.journalId IN (%s)", journal);

       return  "( bookmarked = 1 ) AND "+searchSelectionJournal;
    }

    /**
     * Returns the stored content of an article. When two records exist, one of them
     * is chosen depending on whether the user is authenticated for the journal or the
     * article has public access.
     *
     * @param aId, articleId
     * @return ArticleContentsEntity
     */
    public ArticleContentsEntity getArticleContent(int aId, int journalId, boolean publicAccess) {
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursorResults = cr.query(ArticleContentsDAO.CONTENT_URI, null,
                "aId = ?", new String[]{String.valueOf(aId)}, null);

        ArticleContentsEntity artContent = new ArticleContentsEntity();
        AuthenticationController authenticationController =
                new AuthenticationController(mContext);

        if (cursorResults != null) {
            // With two stored versions, the type flag tells them apart. A reader who is neither
            // authenticated for the journal nor given public access gets the row whose type is
            // false; anyone else gets the row whose type is true. The row under the cursor is
            // mapped and, if its flag is the wrong one, the cursor moves to the next row, so at
            // most two rows are looked at.
            if (cursorResults.getCount() > 1) {

                artContent = mapCursorToArticleContent(cursorResults);

                if(!authenticationController.isAuthenticated(journalId) && !publicAccess){

                    if(artContent.isType()){
                        cursorResults.moveToNext();
                        artContent = mapCursorToArticleContent(cursorResults);
                    }

                }else {
                    if(!artContent.isType()){
                        cursorResults.moveToNext();
                        artContent = mapCursorToArticleContent(cursorResults);
                    }
                }


            } else if (cursorResults.getCount() > 0) {
                // A single row is returned whatever its type; no rows or a null cursor yield an
                // empty ArticleContentsEntity.
                artContent = mapCursorToArticleContent(cursorResults);
            }
            cursorResults.close();
        }

        return artContent;
    }

    /**
     * Resolves the article's journal to get both its numeric id, used for the access check in
     * getArticleContent, and its jid, passed to the HTML renderer; journalEntity must not be null.
     */
    public String getArticleHTMLByID(ArticleEntity article) {
        ArticleDisplayController artdispController = new ArticleDisplayController(mContext);
        JournalController mJournalController = new JournalController(mContext);
        JournalEntity journalEntity = mJournalController.getJournalOfArticle(article.getId());
        ArticleContentsEntity artContent = getArticleContent(article.getId() ,
                journalEntity.getJournalId(), article.isHasPublicAccess());
        return artdispController.getArticleHTML(artContent,
                journalEntity.getJid()).toString();
    }

    /**
     * Map cursor to ArticleContentsEntity.
     *
     * @param cursorResults result of the query
     * @return ArticleContentsEntity mapped.
     */
    private ArticleContentsEntity mapCursorToArticleContent(Cursor cursorResults) {
        // Reads the cursor's current row; any type value above zero becomes true.
        ArticleContentsEntity artContent = new ArticleContentsEntity();
        artContent.setContent(cursorResults.getString(cursorResults
                .getColumnIndex("content")));
        artContent.setType(cursorResults.getInt(cursorResults
                .getColumnIndex("type")) > 0);
        artContent.setAid(cursorResults.getInt(cursorResults
                .getColumnIndex("aId")));
        return artContent;
    }

    /**
     * Removes articles of journals flagged for deletion, plus non-bookmarked articles that are
     * temporary or, outside hybrid multi-journal mode, belong to unsubscribed journals. It then
     * deletes the flagged journals themselves. Articles go first, because the selection matches on
     * Journal.journalDelete and those Journal rows must still exist.
     */
    public void deleteTemporalArticles(ExecutorService executor) {
        boolean hybridMode = mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode);
        String subscribedJournalValidation = hybridMode ?
                "" :
                "OR ( Article.rJournal IN ( SELECT Journal.journalId FROM Journal WHERE Journal.subscribed != ? ) ) ";
        String selection =
                " ( Journal.journalDelete = 1 )  OR "
                        + " ( ( Article.bookmarked != ? ) AND ( Article.temporal ==  ? " +

                        subscribedJournalValidation +
                        " ) )";

        // One "1" per '?': bookmarked != 1, temporal == 1 and, only when the subscription clause
        // is present, subscribed != 1. Hybrid mode has one placeholder fewer.
        String[] selectionArgs = hybridMode ?
                new String[]{"1", "1"} :
                new String[]{"1", "1", "1"};

        Cursor articleIDCursor = mContext.getContentResolver().query(ArticleDAO.CONTENT_URI_FETCH_FOR_DELETE_TEMPORAL,
                null, selection, selectionArgs, "Article._id DESC ");
        // deleteContentByArticleCursor closes the cursor it is given, so it is closed here only
        // when there is nothing to delete.
        if (articleIDCursor != null) {
            if (articleIDCursor.getCount() > 0) {
                deleteContentByArticleCursor(articleIDCursor, executor);
            } else if (!articleIDCursor.isClosed()) {
                articleIDCursor.close();
            }
        }

        JournalController journalController = new JournalController(mContext);
        journalController.deleteJournals();
    }

    /**
     * Deletes non-bookmarked articles whose embargo date is older than the retention period and
     * that either have no issue (rIssue '0') or belong to an issue released before that cutoff.
     */
    public void deleteContentByRetentionPolicy(ExecutorService executor) {
        AppPreferences appPreferences = new AppPreferences(mContext);
        int retentionPolicy = appPreferences.getContRetentionPeriod();

        String selection =
                " ( Article.bookmarked != ? ) "
                        + " AND "
                        + " ( Article.embargoDate <= DATE('now','-%s days')) AND ( Article.rIssue = '0' OR Issue.releasedOn <= DATE('now','-%s days'))";

        // Both %s become the period in days, so 30 gives DATE('now','-30 days') in each place. The
        // period is formatted into the text, while the bookmark flag is bound as an argument.
        selection = String.format(selection, retentionPolicy, retentionPolicy);

        String[] selectionArgs = {"1"};

        Cursor articleIDCursor = mContext.getContentResolver().query(ArticleDAO.CONTENT_URI_FETCH_FOR_DELETE,
                null, selection, selectionArgs, "Article._id DESC ");
        if (articleIDCursor != null) {
            if (articleIDCursor.getCount() > 0) {
                deleteContentByArticleCursor(articleIDCursor, executor);
            } else if (!articleIDCursor.isClosed()) {
                articleIDCursor.close();
            }
        }
    }

    /**
     * Reads every aId and closes the cursor before deleting anything, then deletes in rounds of
     * DELETE_BATCH_SIZE: 75 ids give rounds of 30, 30 and 15. With a null executor, only thread
     * interruption can stop it.
     */
    private void deleteContentByArticleCursor(Cursor articlesCursor, ExecutorService executor) {
        List<String> ids = new ArrayList<>();
        if (articlesCursor.moveToFirst()) {
            while (!articlesCursor.isAfterLast()) {
                String deleteID = articlesCursor.getString(articlesCursor.getColumnIndex(
                        "aId"));
                ids.add(deleteID);
                articlesCursor.moveToNext();
            }
        }

        if (!articlesCursor.isClosed()) {
            articlesCursor.close();
        }

        if (ids.size() > 0) {
            int start = 0;
            while (start < ids.size() && !isCancelled(executor)) {
                int end = Math.min(start + DELETE_BATCH_SIZE, ids.size());
                List<String> currentDeleteList = ids.subList(start, end);
                MCALogger.logWithTag("DELETING", "Deleting articles. Delete batch: " + currentDeleteList.size());
                deleteContentByIdsList(currentDeleteList);
                start = end;
            }
        }
    }

    /**
     * PDFs are removed first because deleteArticlePdf reads the article row to find the PDF URL,
     * and that row is deleted below. Once one call reports missing external storage, the remaining
     * ids skip the PDF step.
     */
    private void deleteContentByIdsList(List<String> ids) {
        boolean mediaMounted = true;
        for(String deleteId : ids) {
            if(mediaMounted) {
                mediaMounted = deleteArticlePdf(deleteId);
            }
        }

        StringBuilder concatenatedId = new StringBuilder();
        StringBuilder concatenatedIdWithQuotes = new StringBuilder();

        for (String deleteId : ids) {
            concatenatedId.append(deleteId);
            concatenatedIdWithQuotes.append("'").append(deleteId).append("'");

            concatenatedId.append(",");
            concatenatedIdWithQuotes.append(",");
        }

        // Removes the final comma so both lists end with an id, giving "12,15" and "'12','15'".
        if (concatenatedId.length() > 0) {
            concatenatedId.setLength(concatenatedId.length() - 1);
            concatenatedIdWithQuotes.setLength(concatenatedIdWithQuotes.length() - 1);
        }

        String selectionId = " in ( " + concatenatedId.toString() + " )";

        String selection;
        String[] selectionArgs = null;

        selection = "Article._id" + selectionId;
        mContext.getContentResolver().delete(ArticleDAO.CONTENT_URI_DELETE_BY_ARTICLES_ID,
                selection, selectionArgs);

        selection = "ArticleContents.aId" + selectionId;
        mContext.getContentResolver().delete(ArticleContentsDAO.CONTENT_URI_DELETE_BY_ART_ID,
                selection, selectionArgs);

        // The full-text table is matched against quoted ids, unlike the other tables.
        selection = "article_fts.aId in ("
                + concatenatedIdWithQuotes.toString() + " )";
        mContext.getContentResolver().delete(FullTextSearchDAO.CONTENT_URI_DELETE_BY_ARTICLES_ID,
                selection, selectionArgs);

        selection = "articleId" + selectionId;
        mContext.getContentResolver().delete(ArticleTocRelationDAO.CONTENT_URI_DELETE_BY_ARTICLES_ID,
                selection, selectionArgs);

        selection = "RelatedArticle.rArticle" + selectionId;
        mContext.getContentResolver().delete(RelatedArticleDAO.CONTENT_URI_DELETE_BY_ARTICLES_ID,
                selection, selectionArgs);

        // Images go last: deleteArticleImages first reads the stored file paths for these ids,
        // then deletes the rows.
        deleteArticleImages(selectionId);
    }

    /**
     * selectionId already holds " in ( ... )", so this targets every image row of the batch. Files
     * are removed from external storage before the rows, because the paths are gone once the rows
     * are.
     */
    private void deleteArticleImages(String selectionId) {
        String selection = "rArticle" + selectionId;

        Cursor graphicalContentPathCursor = mContext.getContentResolver().query(
                GraphicalContentDAO.CONTENT_URI_FETCH_BY_ARTICLES_ID, GraphicalContentDAO.SAVE_ARTICLE_IMAGES_COLUMNS,
                selection, null, null);

        IOUtils utils = IOUtils.getInstance(mContext);
        if (graphicalContentPathCursor.moveToFirst()) {

            do {
                String path = graphicalContentPathCursor.getString(graphicalContentPathCursor
                        .getColumnIndex("localPath"));

                if (path != null && path.length() > 0) {

                    if (utils.fileExistsInExternalStorage(path))
                    {
                        utils.deleteFile(path);
                    }

                }

            } while (graphicalContentPathCursor.moveToNext());

        }
        graphicalContentPathCursor.close();

        selection = "rArticle" + selectionId;
        mContext.getContentResolver().delete(GraphicalContentDAO.CONTENT_URI_DELETE_BY_ARTICLES_ID,
                selection, null);


    }

    /**
     * Frees image files according to the cache level. Level 1 removes only images typed 'full', a
     * level below 1 removes every image, and level 2 or higher removes none. Only files are
     * deleted and the GraphicalContent rows stay; the loop stops early when cancelled.
     */
    public void deleteArticleImages (ExecutorService executor) {
        AppPreferences appPreferences = new AppPreferences(mContext);

        if (appPreferences.getCacheLevel() < 2) {
            String selection = null;

            if (appPreferences.getCacheLevel() == 1)
                selection = "GraphicalContent.typeImage = 'full'";

            Cursor graphicalContentPathCursor = mContext.getContentResolver().query(
                    GraphicalContentDAO.CONTENT_URI_FETCH_BY_ARTICLES_ID, GraphicalContentDAO.SAVE_ARTICLE_IMAGES_COLUMNS,
                    selection, null, null);

            IOUtils utils = IOUtils.getInstance(mContext);
            if (graphicalContentPathCursor.moveToFirst()) {
                do {
                    String path = graphicalContentPathCursor.getString(graphicalContentPathCursor
                            .getColumnIndex("localPath"));

                    if (path != null && path.length() > 0) {

                        if (utils.fileExistsInExternalStorage(path))
                        {
                            utils.deleteFile(path);
                        }
                    }
                } while (graphicalContentPathCursor.moveToNext() && !isCancelled(executor));

            }
            graphicalContentPathCursor.close();
        }
    }

    /**
     * Returns false only when a PDF file name exists but external storage can't be reached, after
     * calling Utils.exitAppNoExternalStorageAndSendBroadcast. A null or empty pdf URL yields a
     * null file name and true.
     */
    private boolean deleteArticlePdf(String deleteID) {
        ArticleEntity entity = getArticleById(deleteID);
        String fileName = getPdfFileName(entity.getPdf());
        boolean mediaMounted = true;

        if (fileName != null) {
            File pdfFile = IOUtils
                    .getExternalStorage(mContext, mContext.getResources()
                                    .getString(R.string.PDFDirectory),
                            fileName);
           if(pdfFile != null) {
                pdfFile.delete();
            } else {
                mediaMounted = false;
                Utils.exitAppNoExternalStorageAndSendBroadcast(mContext, R.string.no_external_storage_title, R.string.pdf_error_delete);
            }
        }
        return mediaMounted;
    }

    /**
     * Deletes all related articles entries by Articles ID
     *
     * @param articleId, articleID in server
     */
    public void deleteRelatedArticlesByArticleId(String articleId) {
        // The aId > 0 condition limits the delete to related rows with a positive aId; the other
        // related rows of the article stay.
        String selection = "RelatedArticle.rArticle = ? "
                + " AND RelatedArticle.aId> 0";
        String[] selectionArgs = {articleId};
        ContentResolver cr = mContext.getContentResolver();
        cr.delete(RelatedArticleDAO.CONTENT_URI_DELETE_BY_ARTICLES_ID,
                selection, selectionArgs);
    }

    /**
     * Deletes all Toc Categories relationships from the DB by Article ID
     *
     * @param articleId, articleID in server
     */
    public void deleteTocCategoryRelationsByArticleId(String articleId) {
        String selection = "articleId = ?";
        String[] selectionArgs = {articleId};
        ContentResolver cr = mContext.getContentResolver();
        cr.delete(ArticleTocRelationDAO.CONTENT_URI_DELETE_BY_ARTICLES_ID,
                selection, selectionArgs);
    }

    /**
     * On a first sync (lastSyncDate 0) the row is always inserted. Later syncs compare the stored
     * updated value with the feed's: a stored value that differs marks the article as updated,
     * while a missing row (null) does not. Updated articles, and every article on the first sync
     * after an upgrade, lose their related-article and TOC links, which are written again at the
     * end. Updated articles also lose their PDF and get force-update flags.
     */
    public void insertArticle(ArticleEntity article, boolean bolTemp,
                              int relJournal, long lastSyncDate, boolean firstSyncAfterUpgrade) {
        boolean inserted = false;
        boolean updated = false;
        if(lastSyncDate > 0) {
            //Fetch Local data base updated date
            String aId = String.valueOf(article.getAid());
            String updatedDate = getUpdatedDateByArticleId(aId);
            //If Local updated date doesn't match Sync updated date, meaning that article has been updated
            if (updatedDate == null || updatedDate.equals(article.getUpdated())) {
                updated = false;
            } else {
                updated = true;
            }

            if (updated || firstSyncAfterUpgrade) {
                deleteRelatedArticlesByArticleId(aId);
                deleteTocCategoryRelationsByArticleId(aId);
                if(updated) {
                    deleteArticlePdf(aId);
                    markForceUpdate(aId, true, article.getFulltextUrl() != null);
                }

            }
            ContentResolver cr = mContext.getContentResolver();
            // Updates first and inserts only when no row matched, so one call handles both new and
            // existing articles.
            int idArticle = cr.update(
                    ArticleDAO.CONTENT_URI,
                    ArticleDAO.contentValuesToUpdate(
                            article, bolTemp),
                    "_id = ?",
                    new String[]{String
                            .valueOf(article.getAid())});

            if (idArticle <= 0) {
                Uri resultUri = cr.insert(
                        ArticleDAO.CONTENT_URI,
                        ArticleDAO.contentValuesToInsert(
                                article, bolTemp));
                idArticle = (int) ContentUris
                        .parseId(resultUri);
                inserted = true;
            }
        } else {
            ContentResolver cr = mContext.getContentResolver();
            Uri resultUri = cr.insert(
                    ArticleDAO.CONTENT_URI,
                    ArticleDAO.contentValuesToInsert(
                            article, bolTemp));
            int idArticle = (int) ContentUris
                    .parseId(resultUri);
            inserted = true;
        }

        // Relations are rewritten for new and changed articles and on the first sync after an
        // upgrade. The full-text entry is written only for new or changed ones, with "" as its
        // second argument plus the authors and title.
        if(inserted || updated || firstSyncAfterUpgrade) {
            insertRelatedArticlesRelations(article);
            insertArticleTocRelations(article);
            if(inserted || updated) {
                getSearchController()
                        .insertArticleFTS(String.valueOf(article.getAid())
                                , ""
                                , article.getAuthors()
                                , article.getTitle());
            }
        }

    }

    /**
     * Stores, on the article's row, the comma-joined TOC names from getCategories.
     */
    public void updateArticleTOCName(ArticleEntity article) {
        ContentResolver cr = mContext.getContentResolver();
        int idArticle = cr.update(ArticleDAO.CONTENT_URI,
                ArticleDAO.contentValuesToUpdate(getCategories(article)),
                "_id = ?", new String[]{String.valueOf(article.getAid())});
    }

    /**
     * One relation row per TOC entry, built from the article id, the TOC id and the entry's order
     * number; with no list, no rows are written.
     */
    private void insertArticleTocRelations(ArticleEntity article) {
        TocListEntity tocListEntity = article.getTocList();
        if(tocListEntity == null || tocListEntity.getTocList() == null)
            return;
        List<ArticleTocEntity> articleTocEntityList = tocListEntity.getTocList();
        for (ArticleTocEntity articleTocEntity : articleTocEntityList) {
            mContext.getContentResolver()
                    .insert(ArticleTocRelationDAO.CONTENT_URI,
                            ArticleTocRelationDAO.contentValuesToInsert(
                                    article.getId(), articleTocEntity.getId(), articleTocEntity.getOrderNum()));
        }
    }

    /**
     * Inserts Related Articles rows in the database using the RelatedArticle Table
     * @param article, A single article entity to be inserted in the database
     */
    private void insertRelatedArticlesRelations(ArticleEntity article) {
        // Each related article is stored against the parent article's aId.
        ArticleEntity.RelatedArticles relatedArticles = article.getRelArticlesList();
        if(relatedArticles != null && relatedArticles.getRelArticleList().size() > 0) {
            for (RelatedArticleEntity relArticle : relatedArticles.getRelArticleList()) {
                mContext.getContentResolver()
                        .insert(RelatedArticleDAO.CONTENT_URI,
                                RelatedArticleDAO.contentValuesToInsert(
                                        relArticle, article.getAid()));
            }
        }
    }

    /**
     * The array needs at least 20 entries, since index 19 is the last one read; the feed text
     * returned is what createArticleList parses.
     */
    public String createArticlesXML(String[] urlParameters) {
        /*
         * consume the web service using WebServiceConsumerBO
		  */
        String artsXML = WebServiceConsumerBO.getInstance(mContext)
                .consumeFeed(urlParameters[0], urlParameters[1],
                        urlParameters[2], urlParameters[3], urlParameters[4],
                        urlParameters[5], urlParameters[6], urlParameters[7],
                        urlParameters[8], urlParameters[9], urlParameters[10],
                        urlParameters[11], urlParameters[12], urlParameters[13],
                        urlParameters[14], urlParameters[15], urlParameters[16],
                        urlParameters[17], urlParameters[19]);
        return artsXML;
    }

    /**
     * Creates a list that contains the data of every article.
     *
     * @param xmlResult to read
     * @param issueIds  ids of the known issues; articles of other issues get the issue id -1
     * @return an array list of articles
     * @throws Exception the exception
     */
    public List<ArticleEntity> createArticleList(String xmlResult, List<Integer> issueIds) throws Exception {
        List<ArticleEntity> articleList = null;
        Serializer serializer = new Persister();

        // Interruption is checked before parsing and before each article; in both cases the method
        // returns null, so callers must read null as cancelled.
        if(Thread.currentThread().isInterrupted())
            return null;

        // Simple XML's Persister maps the feed onto FeedArticle; malformed XML makes read throw,
        // and the exception passes to the caller.
        FeedArticle articleFeed = serializer
                .read(FeedArticle.class, xmlResult);

        if (articleFeed != null) {
            articleList = articleFeed.getArticleList();

            if (null == articleList) return articleList;

            // One buffer is shared by all articles and handed to UIUtils.fullAuthors with each
            // author list.
            final StringBuffer sAuthors = new StringBuffer();

            for (int j = 0; j < articleList.size(); j++) {

                if(Thread.currentThread().isInterrupted())
                    return null;

                // The second entry of the ids list is the numeric id, stored as both id and aId;
                // Integer.valueOf throws if it is not a number.
                String idInt = articleList.get(j).getIds().get(1);
                articleList.get(j).setId(Integer.valueOf(idInt));
                articleList.get(j).setAid(Integer.valueOf(idInt));

                String embDate = articleList.get(j).getEmbargoDate();
                // Keeps the first ten characters of the embargo and updated timestamps as dates; a
                // string shorter than ten characters makes substring throw.
                articleList.get(j).setPubDate(embDate.substring(0, 10));

                String update = articleList.get(j).getUpdated();
                articleList.get(j).setUpdatedDate(update.substring(0, 10));

                List<AuthorEntity> authorsList = articleList.get(j)
                        .getAuthorsList();

                List<ArticleEntity.Link> linkList = articleList.get(j).getObjLink();

                // Each article needs at least two links: the first becomes link and the second
                // shortLink.
                articleList.get(j).setLink(linkList.get(0).getHref());
                articleList.get(j).setShortLink(linkList.get(1).getHref());

                if(authorsList==null) {
                    articleList.get(j).setAuthors("No Author");
                    articleList.get(j).setAuthorsFamilyName("");

                }else {
                    articleList.get(j).setAuthors(UIUtils.fullAuthors(sAuthors, authorsList));
                    articleList.get(j).setAuthorsFamilyName(authorsList.get(0)
                            .getFamilyName());
                }

                int issueId = articleList.get(j).getRelIssue();

                // Issue ids not in issueIds are set to -1, so a null or empty list turns every
                // non-zero issue into -1. An issue id of 0 stays and marks the article as
                // published ahead of print. With {10, 11}, issue 11 stays and 12 becomes -1;
                // neither is ahead of print.
                if (issueId != 0) {
                    boolean existIssue = false;
                    if (issueIds != null && !issueIds.isEmpty()) {
                        existIssue = issueIds.contains(issueId);
                    }

                    if (!existIssue) {
                        issueId = -1;
                        articleList.get(j).setRelIssue(issueId);
                    }
                }

                if (issueId == 0) {
                    articleList.get(j).setPublishedAheadOfPrint(true);
                }else {
                    articleList.get(j).setPublishedAheadOfPrint(false);
                }

                String title = articleList.get(j).getTitle();

                // Null titles and alternate titles become empty strings.
                if(title == null)
                    articleList.get(j).setTitle("");

                String alternateTitle = articleList.get(j).getAlternateTitle();

                if(alternateTitle == null)
                    articleList.get(j).setAlternateTitle("");

            }
        }

        return articleList;
    }

    /**
     * Returns true on every return, including the early ones on interruption. Each article's
     * category term is looked up among the journal jids to find its journal id; a term missing
     * from the map makes the unboxing throw NullPointerException. The last sync date in
     * AppPreferences picks between the update path, which carries state over from historic ids,
     * and the plain insert path.
     */
    public boolean insertArticleList(List<ArticleEntity> articleList, boolean isTemporal, boolean isAnnualMeeting, boolean firstSyncAfterUpgrade) throws Exception {
        HashMap<String, Integer> journalJidMap = createJournalJidMap();
        int journalId;
        AppPreferences mSession = new AppPreferences(mContext);

        //If lastSyncDate is > 0 it means this is an update a not a new local DB
        long lastSyncDate = mSession.getLastSyncDate();

        if(lastSyncDate > 0) {

            for (ArticleEntity article : articleList) {

                if(Thread.currentThread().isInterrupted())
                    return true;

                String term = article.getObjCategory().getTerm();
                journalId = journalJidMap.get(term);
                List<String> hIds = article.getHistoricIds().getHistoricId();
                // Set from the missed-DOI list first; a row found under a historic id below
                // overrides it.
                boolean bookmark = isBookmarkedArticle(article);
                article.setBookmarked(bookmark);

                //region===Copy of bookmarked// hasBeenRead if ArticleAid is in the past===
                if(hIds != null && hIds.size() > 0) {

                    // Each historic id may name an older row of the same article. Its bookmarked
                    // and hasBeenRead flags are copied to the new entity, and if it has a positive
                    // aId its stored content is deleted through deleteContentByArticleCursor,
                    // which also closes the cursor.
                    for (int i = 0; i < hIds.size(); i++) {

                        String[] selectionArgs = { hIds.get(i) };
                        ContentResolver cr = mContext.getContentResolver();

                        Cursor cursor = cr.query(ArticleDAO.CONTENT_URI_FETCH_BY_ID, null,
                                "_id = ?", selectionArgs, null);

                        if (cursor != null && cursor.getCount() > 0) {

                            article.setBookmarked(cursor.getInt(cursor.getColumnIndex("bookmarked")) > 0);

                            article.setHasBeenRead(cursor.getInt(cursor.getColumnIndex
                                    ("hasBeenRead")) > 0);

                            // region=== Delete The Old Article ===
                            int aid = cursor.getInt(cursor.getColumnIndex("aId"));

                            if(aid > 0) {
                                // the article is still stored under its historic id
                                deleteContentByArticleCursor(cursor, null);
                            }
                            //endregion===Delete The Old Article===

                        }
                        cursor.close();
                    }
                }
                //endregion===Copy of bookmarked// hasBeenRead if ArticleAid is in the past===

                article.setRelJournal(journalId);

                // tocOrderNum is set before insertArticle so that it is among the values written.
                int tocOrderNum = getLowestTOCOrderNumFor(article);
                article.setTocOrderNum(tocOrderNum);

                insertArticle(article, isTemporal, journalId, lastSyncDate, firstSyncAfterUpgrade);
            }
        } else {
            for (ArticleEntity article : articleList) {
                if(Thread.currentThread().isInterrupted())
                    return true;

                String term = article.getObjCategory().getTerm();

                journalId = journalJidMap.get(term);
                article.setRelJournal(journalId);

                int tocOrderNum = getLowestTOCOrderNumFor(article);
                article.setTocOrderNum(tocOrderNum);

                boolean bookmark = isBookmarkedArticle(article);
                article.setBookmarked(bookmark);

                insertArticle(article, isTemporal, journalId, lastSyncDate, firstSyncAfterUpgrade);
            }
        }

        // Runs as a second pass after every article is stored, so the TOC queries in getTOCName
        // see the relations of the whole list.
        for (ArticleEntity article : articleList) {
            updateArticleTOCName(article);
        }

        return true;
    }

    /**
     * True when the article's dcIdentifier matches, ignoring case, any DOI in the missed-DOI JSON
     * array kept in AppPreferences. An empty stored string or malformed JSON gives false.
     */
    private boolean isBookmarkedArticle(ArticleEntity article) {
        boolean bookmark = false;
        JSONArray mMissedArticleDOIList = null;
        try{
            AppPreferences msp = new AppPreferences(mContext);
            String doiList = msp.getMissedArticleDOIList();

            if (!doiList.isEmpty())
                mMissedArticleDOIList = new JSONArray(doiList);

            if (mMissedArticleDOIList != null) {
                for(int doi = 0; doi < mMissedArticleDOIList.length(); doi++) {
                    if(mMissedArticleDOIList.get(doi).toString()
                            .equalsIgnoreCase(article.getDcIdentifier())) {
                        bookmark = true;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bookmark;
    }

    /**
     * Maps each journal's jid to its journalId, annual meetings included; if two rows share a jid,
     * the later one wins.
     */
    private HashMap<String, Integer> createJournalJidMap() {
        HashMap<String, Integer> journalJidMap = new HashMap<>();
        JournalController journalController = new JournalController(mContext);
        Cursor cursor = journalController.fetchAllJournalsIncludingAnnualMeetings();

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String jid = cursor.getString(cursor
                        .getColumnIndexOrThrow("jid"));
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow("journalId"));
                journalJidMap.put(jid, id);
                cursor.moveToNext();
            }
            if (!cursor.isClosed())
                cursor.close();
        }

        return journalJidMap;
    }

    /**
     * Generates the name of the image Cover of the Issues
     *
     * @param issueId, the ID of the issue
     * @param url, the URL from the Issue service
     * */
    private String getIssueCoverFilename (int issueId, String url) {
        // Issue 42 gives "cover_42_" followed by the URL's hashCode, so a changed URL yields a new
        // file name; a null or empty URL gives "".
        return (url != null && !url.isEmpty()) ?
                "cover_" + issueId + "_" + String.valueOf(url.hashCode()) : "";
    }

    /**
     * Refreshes stored cover images for one issue (issueID > 0), for one journal (journalID other
     * than FIRST_EDITION_ID), for both, or for every issue. Each row is handled on its own: errors
     * are logged and the loop goes on, and interruption stops it between rows.
     */
    public void saveIssueImages (int journalID, int issueID) throws IOException {
        if (!Thread.currentThread().isInterrupted()) {

            String[] projection = {"_id", "issueId", "coverImg",
                    "pathImg", "coverImgTimeStampFromFeed",
                    "coverImgCurrentTimeStamp"};

            String selection = null;
            String [] selectionArgs = null;

            if (issueID > 0) {
                selection = "issueId = ?";
                selectionArgs = new String[]{String.valueOf(issueID)};
            }

            if(journalID != FIRST_EDITION_ID) {
                // When both filters apply, the argument array is rebuilt in placeholder order:
                // issue 5 and journal 3 give "issueId = ? AND rJournal = ?" with {"5", "3"}.
                if (selection != null) {
                    selection += " AND rJournal = ?";
                    selectionArgs = new String[]{String.valueOf(issueID), String.valueOf(journalID)};
                } else {
                    selection = "rJournal = ?";
                    selectionArgs = new String[]{String.valueOf(journalID)};
                }
            }

            ContentResolver cr = mContext.getContentResolver();

            Cursor cursor = cr.query(
                    IssueDAO.CONTENT_URI, projection, selection, selectionArgs, null);

            if (cursor != null && !Thread.currentThread().isInterrupted()) {

                IOUtils imageHandler = IOUtils.getInstance(mContext);
                // The same ContentValues is reused for every update; each branch puts both keys,
                // so no value from an earlier row carries over to a later one.
                ContentValues values = new ContentValues();

                while (!cursor.isAfterLast() && !Thread.currentThread().isInterrupted()) {

                    try {

                        String path = cursor.getString(cursor
                                .getColumnIndexOrThrow("pathImg"));
                        int _Id = cursor.getInt(cursor
                                .getColumnIndexOrThrow("issueId"));
                        String url = cursor.getString(cursor
                                .getColumnIndexOrThrow("coverImg"));

                        String timestampFromFeed = cursor.getString(cursor
                                .getColumnIndexOrThrow("coverImgTimeStampFromFeed"));

                        String currentTimestamp = cursor.getString(cursor
                                .getColumnIndexOrThrow("coverImgCurrentTimeStamp"));

                        String newCoverFilename = getIssueCoverFilename(_Id, url);

                        if (newCoverFilename != null && !newCoverFilename.isEmpty()) {

                            // A download happens when there is no stored image, no stored
                            // timestamp, or a stored timestamp that differs from the feed's.
                            if (path == null || path.isEmpty() || currentTimestamp == null ||
                                currentTimestamp.isEmpty() || !currentTimestamp.equals(timestampFromFeed)) {

                                if(path != null)
                                    IOUtils.deleteArticleImagesOnMemory(path);

                                String pathDownloaded = null;
                                if(url != null && !url.isEmpty()) {

                                    Bitmap bitmap = RequestHttp.httpResponseBitmap
                                            (url, "GET");

                                    pathDownloaded = imageHandler.saveArticleImagesToMemory(bitmap, newCoverFilename, true);
                                }

                                if (pathDownloaded != null && !pathDownloaded.isEmpty()) {
                                    values.put("pathImg", pathDownloaded);
                                    values.put("coverImgCurrentTimeStamp", timestampFromFeed);

                                    String whereClause = "issueId = "+_Id;

                                    mContext.getContentResolver().update(
                                            IssueDAO.CONTENT_URI, values, whereClause, null);
                                }else {
                                    // If nothing was saved, the placeholder image is stored with a
                                    // fixed timestamp; unless the feed carries that same value,
                                    // the next call tries the download again.
                                    Bitmap coverPlaceholderNoAvailableImage= BitmapFactory.decodeResource(mContext.getResources(),
                                            R.drawable.cover_placeholder_no_available);
                                    String coverImageNoAvailablePath = imageHandler.saveArticleImagesToMemory(
                                            coverPlaceholderNoAvailableImage, "coverImageNoAvailable", true);
                                    values.put("pathImg", coverImageNoAvailablePath);
                                    values.put("coverImgCurrentTimeStamp", "1960-01-01-T01:00:00Z");

                                    String whereClause = "issueId = "+_Id;

                                    mContext.getContentResolver().update(
                                            IssueDAO.CONTENT_URI, values, whereClause, null);
                                }

                            }

                        } else {
                            // An issue whose cover URL is gone loses its image file, and both
                            // columns are cleared.
                            if (path != null && !path.isEmpty()) {
                                IOUtils.deleteArticleImagesOnMemory(path);

                                values.put("pathImg", "");
                                values.put("coverImgCurrentTimeStamp", "");

                                String whereClause = "issueId = " + _Id;

                                mContext.getContentResolver().update(
                                        IssueDAO.CONTENT_URI, values, whereClause, null);
                            }
                        }

                    } catch (IOException e) {
                        MCALogger.logException(e);
                    } catch (IllegalArgumentException e){
                        MCALogger.logException(e);
                    } catch (CursorIndexOutOfBoundsException e) {
                        MCALogger.logException(e);
                    }
                    cursor.moveToNext();
                }

                if (!cursor.isClosed())
                    cursor.close();
            }
        }
    }

    /**
     * Returns an empty ArticleEntity rather than null when no row has this _id, so callers can't
     * detect a missing article by a null check.
     */
    public ArticleEntity getArticleById(String articleId) {
        String[] selectionArgs = { articleId };
        ContentResolver cr = mContext.getContentResolver();

        Cursor cursor = cr.query(ArticleDAO.CONTENT_URI_FETCH_BY_ID, null,
                "_id = ?", selectionArgs, null);

        ArticleEntity article = new ArticleEntity();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            article.setId(cursor.getInt(cursor.getColumnIndex("_id")));
            article.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            article.setAlternateTitle(cursor.getString(
                    cursor.getColumnIndex("alternateTitle")));
            article.setAuthors(cursor.getString(cursor.getColumnIndex("authors")));
            article.setLink(cursor.getString(cursor.getColumnIndex("link")));
            article.setAid(cursor.getInt(cursor.getColumnIndex("aId")));
            article.setBookmarked(cursor.getInt(cursor.getColumnIndex("bookmarked")) > 0);

            article.setHasBeenRead(cursor.getInt(cursor.getColumnIndex
                    ("hasBeenRead")) > 0);
            article.setHasFullText(cursor.getInt(cursor.getColumnIndex
                    ("hasFullText")) > 0);
            article.setAbstractUrl(cursor.getString(cursor.getColumnIndex
                    ("abstractUrl")));
            article.setShortLink(cursor.getString(cursor.getColumnIndex
                    ("shortLink")));
            article.setFulltextTxDownloaded(cursor.getInt(cursor.getColumnIndex
                    ("fulltextDownloaded")) > 0);
            article.setRelJournal(cursor.getInt(cursor.getColumnIndexOrThrow(
                    "rJournal")));
            article.setPdf(cursor.getString(cursor.getColumnIndex
                    ("pdf")));

            article.setSupplementalData(cursor.getString(cursor.getColumnIndex
                    ("supplementalData")));

            article.setHasPublicAccess(cursor.getInt(cursor.getColumnIndexOrThrow(
                    "publicAccess")) > 0);
            article.setDcIdentifier(cursor.getString(cursor.getColumnIndexOrThrow(
                    "dcIdentifier")));
            article.setCMEUrl(cursor.getString(cursor.getColumnIndex
                    ("cmeUrl")));
            article.setRightLinks(cursor.getString(cursor.getColumnIndexOrThrow(
                    "rightslink")));

            cursor.close();
        }

        return article;

    }

    /**
     * Returns Article last update's date in database
     * @param articleId, articleID in server
     * @return return last updated date if found, null if not.
     * */
    public String getUpdatedDateByArticleId(String articleId) {
        // Returns null when no row matches; insertArticle treats null as "not updated".
        String[] projection = {"updated"};
        String[] selectionArgs = { articleId };
        ContentResolver cr = mContext.getContentResolver();

        Cursor cursor = cr.query(ArticleDAO.CONTENT_URI_FETCH_BY_ID, projection,
                "_id = ?", selectionArgs, null);

        String updatedDate = null;

        if(cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                updatedDate = cursor.getString(cursor.getColumnIndex("updated"));
            }

            cursor.close();
        }

        return updatedDate;

    }

    /**
     * Calculates the name of the downloaded PDF using de URL
     * @param url URL used to download PDF file
     * @return file name in storage
     * */
    private String getPdfFileName(String url) {
        // Decodes the URL, cuts it after the last ".pdf" and keeps the part after the last '/': a
        // URL ending in /files/report.pdf?dl=1 gives "report.pdf". Null or empty URLs give null.
        String name = null;

        if (url != null && !url.equals("")) {

            String s = Utils.decodeUrl(url);

            if (s.length() > 0) {

                String s1 = s.substring(0, s.lastIndexOf(".pdf") + 4);
                name = s1.substring(s1.lastIndexOf('/') + 1, s1.lastIndexOf(".pdf") + 4);

            }
        }

        return name;

    }

    /**
     * The cursor is sorted by title and moved to its first row; the caller must close it.
     */
    public Cursor createRelatedArticlesCursor(int articleID) {
        // Initialize variables to filter the query
        String selection = "RelatedArticle.rArticle = " + articleID;

        ContentResolver cr = mContext.getContentResolver();
        Cursor relArticlesCursor = cr.query(RelatedArticleDAO.CONTENT_URI_FETCH_RELATED_ARTICLES
                , null, selection, null, "title");

        if (relArticlesCursor != null)
            relArticlesCursor.moveToFirst();

        return relArticlesCursor;
    }

    /**
     * Returns the first related-article row, by title, with this DOI, or null; a null doi is
     * searched as the text "null".
     */
    public RelatedArticleEntity getRelatedArticleByDoi(String doi) {
        RelatedArticleEntity relatedArticleEntity = null;
        // Initialize variables to filter the query; quotes in the doi are escaped for the SQL literal
        String selection = "RelatedArticle.doi = '" + String.valueOf(doi).replace("'", "''") + "'";

        ContentResolver cr = mContext.getContentResolver();
        Cursor relArticlesCursor = cr.query(RelatedArticleDAO.CONTENT_URI_FETCH_RELATED_ARTICLES
                , null, selection, null, "title");

        if (relArticlesCursor != null && relArticlesCursor.getCount() > 0) {
            relArticlesCursor.moveToFirst();
            relatedArticleEntity = createRelatedArticleEntity(relArticlesCursor);
        }

        if(relArticlesCursor != null && !relArticlesCursor.isClosed())
            relArticlesCursor.close();

        return relatedArticleEntity;
    }

    /**
     * True when at least one ArticleContents row exists for the id, whatever its type.
     */
    public boolean isArticleContentsDownloaded(int articleId) {
        boolean downloaded = false;
        String[] projection = {"ArticleContents.aId"};
        String selection = "aId = ?";
        String[] selectionArgs = { String.valueOf(articleId) };

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursorResults = cr.query(ArticleContentsDAO.CONTENT_URI, projection,
                selection, selectionArgs, null);

        if (cursorResults != null) {

            if(cursorResults.getCount() > 0)
                downloaded = true;

            cursorResults.close();
        }

        return downloaded;
    }

    /**
     * Reads the cursor's current row; a missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public RelatedArticleEntity createRelatedArticleEntity(Cursor relArticlesCursor) {

        RelatedArticleEntity relatedArticleEntity = new RelatedArticleEntity();
        relatedArticleEntity.setaId(relArticlesCursor.getInt(
                relArticlesCursor.getColumnIndexOrThrow("aId")));
        relatedArticleEntity.setAbstractUrl(relArticlesCursor.getString(
                relArticlesCursor.getColumnIndexOrThrow("abstractUrl")));
        relatedArticleEntity.setDoi(relArticlesCursor.getString(
                relArticlesCursor.getColumnIndexOrThrow("doi")));
        relatedArticleEntity.setFullTextUrl(relArticlesCursor.getString(
                relArticlesCursor.getColumnIndexOrThrow("fullTextUrl")));
        relatedArticleEntity.setTitle(relArticlesCursor.getString(
                relArticlesCursor.getColumnIndexOrThrow("title")));
        relatedArticleEntity.setrArticle(relArticlesCursor.getInt(
                relArticlesCursor.getColumnIndexOrThrow("rArticle")));

        return relatedArticleEntity;
    }

    /**
     * Joins the names from getTOCName with ", ", so two TOCs give "Reviews, Letters"; an article
     * without a TOC list gives "".
     */
    public String getCategories(ArticleEntity article) {
        String categories = "";

        TocListEntity tocListEntity = article.getTocList();
        if(tocListEntity == null || tocListEntity.getTocList() == null)
            return categories;

        List<ArticleTocEntity> articleTocEntityList = tocListEntity.getTocList();
        int count = articleTocEntityList.size();
        for (int i=0;i<count;i++) {
            categories += getTOCName(articleTocEntityList.get(i));
            if (i != (count - 1))
                categories += ", ";
        }

        return categories;
    }

    /**
     * Prefers the formatted names from the Toc table over the names sent with the article. The
     * plural form is the default; when the count query for this TOC returns exactly one row, the
     * singular form is used.
     */
    private String getTOCName(ArticleTocEntity articleTocEntity) {

        int tocId = articleTocEntity.getId();
        String singularTocName = articleTocEntity.getName();
        String pluralTocName = articleTocEntity.getPluralName();

        TocController tocController = new TocController(mContext);
        Cursor cursor = tocController.getArticleCountInTocByTocId(tocId);
        Cursor tocCursor = tocController.getTocFormattedNameByTocId(articleTocEntity.getId());

        String singularTocFormattedName = null;
        String pluralTocFormattedName = null;

        if(tocCursor.moveToFirst()){
            singularTocFormattedName = tocCursor.getString(tocCursor.
                    getColumnIndexOrThrow("formattedName"));
            pluralTocFormattedName = tocCursor.getString(tocCursor.
                    getColumnIndexOrThrow("formattedPluralName"));
        }
        tocCursor.close();

        String correctTOCName;

        if(pluralTocFormattedName != null && !pluralTocFormattedName.isEmpty())
            correctTOCName = pluralTocFormattedName;
        else
            correctTOCName = pluralTocName;

        if (cursor.getCount() == 1) {

            if(singularTocFormattedName != null && !singularTocFormattedName.isEmpty())
                correctTOCName = singularTocFormattedName;
            else
                correctTOCName = singularTocName;
        }

        cursor.close();
        return correctTOCName;
    }


    /**
     * Builds a comma list of the article's TOC ids, such as "3,8", and returns the orderNum from
     * the query result, or -1 when the query returns no rows; an article without TOCs gives
     * "Toc._Id IN ()".
     */
    public int getLowestTOCOrderNumFor(ArticleEntity article) {

        // Define a projection that specifies which columns from the database
        // you will actually use after this query.
        String[] projection = null;
        String selection;
        String[] selectionArgs = null;


        TocListEntity tocListEntity = article.getTocList();
        String tocIds = "";
        if(tocListEntity == null || tocListEntity.getTocList() == null) {
            tocIds = "";
        } else {
            List<ArticleTocEntity> articleTocEntityList = tocListEntity.getTocList();
            int count = articleTocEntityList.size();
            for (int i=0;i<count;i++) {
                tocIds += articleTocEntityList.get(i).getId();
                if (i != (count - 1))
                    tocIds += ",";
            }
        }
        ContentResolver cr = mContext.getContentResolver();

        selection = String.format("Toc._Id IN (%s)", tocIds);

        Cursor cursor = cr.query(TocDAO.CONTENT_URI_FETCH_TOC_ORDER_NUM, projection, selection, selectionArgs, null);

        int lowestTocOrderNum = -1;
        // Process the cursor
        if (cursor != null && cursor.getCount() > 0) {
            lowestTocOrderNum = cursor.getInt(cursor.getColumnIndex("orderNum"));
        }

        if (cursor != null) {
            cursor.close();
        }

        return lowestTocOrderNum;
    }

    /**
     * forceAbsUpdate is always written; forceFtextUpdate is written only when isFullText is true,
     * otherwise its stored value is left as it is.
     */
    public void markForceUpdate(String aid, boolean forced, boolean isFullText) {
        ContentValues values = new ContentValues();
        values.put("forceAbsUpdate", forced);
        if(isFullText)
            values.put("forceFtextUpdate", forced);

        String where = "_id = ?";
        String[] selectionArgs = {aid};

        ContentResolver cr = mContext.getContentResolver();
        cr.update(ArticleDAO.CONTENT_URI_MARK_FORCE_UPDATE, values, where, selectionArgs);
    }

    /**
     * Checks if the thread has been requested to cancel.
     * @return Whether it was requested to stop or not.
     */
    private boolean isCancelled(ExecutorService executor) {
        // A null executor is allowed, and then only the interrupt flag counts; isInterrupted reads
        // the flag without clearing it.
        return Thread.currentThread().isInterrupted() || (executor != null && executor.isShutdown());
    }

    /**
     * Issue list as a Cursor the caller must close, with the same sort as case 2 of
     * createCursorLoaderArticlesList. isOpen is false here, so without an issue id no closed-only
     * clause is added, even when the journal disables open issues.
     */
    public Cursor createCursorIssuesList(Object journal) {

        // Define the columns to return, passing null will return all columns, which
        // is inefficient
        String[] projection = null;
        String selection;
        String[] selectionArgs = null;
        String openIssueSort = "";

        boolean enableOpenIssue = mContext.getResources().getBoolean(
                JournalController.getResourceIdByCurrentJournal("issues_list_enable_open_issue", "bool",
                        R.bool.issues_list_enable_open_issue)
        );
        openIssueSort = enableOpenIssue ? "(CASE WHEN Issue.volume IS NULL THEN '1' ELSE Issue.isOpen END) DESC ," : "" ;

        String sortOrder = openIssueSort  +
                "(CASE WHEN Issue.volume IS NULL THEN '\uFFFF' ELSE Issue.releasedOn END) DESC , "  +
                "(CASE WHEN Issue.volume IS NULL THEN 2147483647 ELSE Issue.volume END) DESC ," +
                "Issue.issueNumber DESC ";

        Uri uri = ArticleDAO.CONTENT_URI_ISSUES;
        selection = getSelectionArticle(journal, -1, true, false);

        // Provider and pass it all the variables that were
        // initialized
        Cursor cursorResults = mContext.getContentResolver().query(uri, projection,
                selection, selectionArgs, sortOrder.toString());

        return cursorResults;
    }
}
