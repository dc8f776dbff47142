package com.evrinia.controllers;

import android.content.Context;
import android.database.Cursor;

import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.TocDAO;

/**
 * Queries on the table of contents heads and the articles filed under them.
 */
public class TocController {
    /**
     * Table-qualified, as the selection on this URI also names ArticleTocRelationship columns.
     */
    private static final String[] ARTICLE_ID_COLUMNS = {"Article._id"};
    private final Context mContext;

    public TocController(Context context) {
        mContext = context;
    }

    /**
     * One row per article filed under the given TOC head.
     */
    public Cursor getArticleCountInTocByTocId(int tocId) {
        // Callers count the rows and must close the cursor; the resolver may return null.
        return mContext.getContentResolver().query(ArticleDAO.CONTENT_URI_TOC, ARTICLE_ID_COLUMNS,
                "ArticleTocRelationship.tocId = ?", new String[]{String.valueOf(tocId)}, null);
    }

    /**
     * The formatted singular and plural names of a TOC head.
     */
    public Cursor getTocFormattedNameByTocId(int tocId) {
        // The cursor is empty for an unknown id; the caller closes it.
        return mContext.getContentResolver().query(TocDAO.CONTENT_URI,
                new String[]{TocDAO.COL_FORMATTED_NAME, TocDAO.COL_FORMATTED_PLURAL_NAME},
                TocDAO.COL_ID + " = ?", new String[]{String.valueOf(tocId)}, null);
    }

    /**
     * One row per article filed under the journal's TOC heads with this order number.
     */
    public Cursor getArticleCountInTocByOrderNum(int orderNum, int journalId) {
        // Several heads of one journal can share an order number. The subquery collects all of
        // them, so articles under any of them are included.
        return mContext.getContentResolver().query(ArticleDAO.CONTENT_URI_TOC, ARTICLE_ID_COLUMNS,
                "ArticleTocRelationship.tocId IN (SELECT _id FROM Toc WHERE orderNum = ? AND journalId = ?)",
                new String[]{String.valueOf(orderNum), String.valueOf(journalId)}, null);
    }
}
