/*
 * Adds stored article contents to the full text search index in batches and marks each row as
 * indexed once it is added. indexContentForSearch repeatedly queries up to ten unindexed rows in
 * ascending aId order, indexes them through SearchController and sets their indexed flag, so each
 * new query returns the next rows. The loop ends when a query returns nothing, when five errors
 * have been counted in total, on an OutOfMemoryError, or when the thread is interrupted.
 */
package com.evrinia.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteMisuseException;

import com.evrinia.daos.ArticleContentsDAO;
import com.evrinia.utils.MCALogger;

public class ArticleContentIndexer {

	private static final int BATCH_SIZE = 10;
	/**
	 * The error count is never reset between batches, so this caps failures over the whole run. A
	 * failed row keeps indexed = 0 and comes back in the next query; without this cap the loop
	 * would keep retrying it.
	 */
	private static final int MAX_ERRORS = 5;

	private Context mContext;
	private SearchController mSearchController;

	public ArticleContentIndexer(Context context) {
		mContext = context;
		mSearchController = new SearchController(mContext);
	}

	public void indexContentForSearch() {

		boolean allArticlesIndexed = false;
		int errorCount = 0;
		while(!allArticlesIndexed && !Thread.currentThread().isInterrupted()) {

			Cursor articlesNotIndexedCursor = getArticlesNotIndexedCursor();

			if(articlesNotIndexedCursor != null && articlesNotIndexedCursor.getCount() > 0 && !Thread.currentThread().isInterrupted()) {

				MCALogger.logWithTag("INDEXING", "Indexing article contents. Batch size: " + articlesNotIndexedCursor.getCount());

				//index article content
				int aId;
				int type;
				String content;
				String whereClause;
				while(!articlesNotIndexedCursor.isAfterLast() && !Thread.currentThread().isInterrupted() && errorCount < MAX_ERRORS) {
					try {
						aId = articlesNotIndexedCursor.getInt(articlesNotIndexedCursor.getColumnIndexOrThrow("aId"));
						type = articlesNotIndexedCursor.getInt(articlesNotIndexedCursor.getColumnIndexOrThrow("type"));
						content = articlesNotIndexedCursor.getString(articlesNotIndexedCursor.getColumnIndexOrThrow("content"));
						// The row key is aId plus type, so the full text and abstract rows of one
						// article are flagged separately.
						whereClause = "aId = " + aId + " AND type = " + type;

						//index article content
						mSearchController.insertArticleFTS(String.valueOf(aId), content, "", "");

						//set indexed flag as true
						ContentValues values = new ContentValues();
						values.put("indexed", true);
						mContext.getContentResolver().update(
								ArticleContentsDAO.CONTENT_URI, values, whereClause, null);

					} catch (IllegalArgumentException ex) {
						errorCount++;
						MCALogger.logException(ex);
					} catch (IllegalStateException ex) {
						errorCount++;
						MCALogger.logException(ex);
					} catch (NullPointerException ex) {
						errorCount++;
						MCALogger.logException(ex);
					} catch (SQLException ex) {
						errorCount++;
						MCALogger.logException(ex);
					} catch (CursorIndexOutOfBoundsException ex) {
						errorCount++;
						MCALogger.logException(ex);
					} catch (OutOfMemoryError ex) {
						// Ends the outer loop after this batch instead of querying again.
						allArticlesIndexed = true;
						errorCount++;
						MCALogger.logError(ex.getMessage());
					}
					articlesNotIndexedCursor.moveToNext();
				}

				if(errorCount >= MAX_ERRORS) {
					allArticlesIndexed = true;
				}
			} else {
				allArticlesIndexed = true;
			}

			// Each batch cursor is closed before the next query.
			if(articlesNotIndexedCursor != null && !articlesNotIndexedCursor.isClosed()) {
				articlesNotIndexedCursor.close();
			}
		}
	}

	private Cursor getArticlesNotIndexedCursor() {

		Cursor articlesNotIndexedCursor;

		String[] projection = {"aId", "content", "type"};
		String selection = "ArticleContents.indexed = ?";
		// The LIMIT is appended to the sort order, so each query returns at most BATCH_SIZE rows.
		String sortOrder = "aId ASC LIMIT " + BATCH_SIZE;
		String[] selectionArgs = new String[]{"0"};
		try {
			articlesNotIndexedCursor = mContext.getContentResolver().query(
					ArticleContentsDAO.CONTENT_URI, projection, selection, selectionArgs, sortOrder);
		} catch(SQLiteMisuseException e) {
			articlesNotIndexedCursor = null;
			MCALogger.logException(e);
		}

		return articlesNotIndexedCursor;
	}
}
