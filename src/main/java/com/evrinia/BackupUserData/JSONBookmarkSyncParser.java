package com.evrinia.BackupUserData;

import android.content.Context;

import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.BookmarkController;
import com.evrinia.utils.MCALogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBookmarkSyncParser {

	JSONArray mBookmarkedListJsonFromServer ;
	Context mContext;

	JSONArray mBookmarkJson;
	/**
	 * Static, so the pending DOI list is shared by every parser instance and outlives it.
	 */
	public static ArrayList<String> doiList = new ArrayList<String>();
	BookmarkController bookmarkController;
	public static boolean isUpdate = true;

	public void parseFromJSON(String json, Context context) {
		mContext = context;
		try {
		if (json != null) {

			// Throws JSONException for text that is not an array; that is logged and nothing is
			// updated.
			mBookmarkedListJsonFromServer = new JSONArray(json);
			updateBookmarkSyncStatus();
		}

		} catch (JSONException e) {
			MCALogger.logException(e);
		}
	}

	/**
	 * Clears the server sync mark on local bookmarks, drops pending DOIs
	 * that the server no longer lists and then applies the server list.
	 */
	private void updateBookmarkSyncStatus() {
		try {
			boolean isExists = false;
			bookmarkController = new BookmarkController(mContext);

			String jsonAsString = bookmarkController.getBookmarkedSyncStatusJSON();
			mBookmarkJson = new JSONArray(jsonAsString);

			// mark local bookmarked records as not synced
			for (int i = 0; i < mBookmarkJson.length(); i++) {
				JSONObject mDoiObject = mBookmarkJson.getJSONObject(i);
				// Every local bookmark is first reset to not-from-server with status 0, so only
				// DOIs in the server list end up marked again.
				bookmarkController.markAsBookmarkedFromServer(
												mDoiObject.getString(
												BookmarkController.BOOKMARK_DOI),false,0);
			}
			
			// Prunes doiList in place, keeping only DOIs the server still lists; matching ignores
			// case.
			for (int i = 0; i < doiList.size(); i++) {
				isExists = false;
				for (int j = 0; j < mBookmarkedListJsonFromServer.length(); j++) {

					if (doiList.get(i).toString()
							.equalsIgnoreCase(mBookmarkedListJsonFromServer.get(j).toString())) {
						isExists = true;
						break;
					}
				}
				if (!isExists) {
					// Removing shifts later entries down one slot, so i is stepped back to recheck
					// this index.
					doiList.remove(i);
					i--;
				}
			}

			// The server list is applied only if the pruning above left doiList empty.
			updateBookmarkSyncStatusFromServer();

		} catch (JSONException e) {
			MCALogger.logException(e);
		}
	}
	
	/**
	 * Updated local DB make sync status to `1` for
	 * the articles which are missed `favorite` flag on
	 * Bookmark table but included on server. DOIs that match
	 * no local row are saved to the preferences.
	 */
	private void updateBookmarkSyncStatusFromServer() {
		try {
			// Any DOI still pending means the server list is skipped this pass; isUpdate is still
			// set to true below.
			if (doiList != null && doiList.size() == 0) {

				doiList = new ArrayList<String>();
				JSONArray mMissedArticleDOIList = new JSONArray();
				int bookmarkUpdateStatus =0;

				for (int i = 0; i < mBookmarkedListJsonFromServer.length(); i++) {
					bookmarkUpdateStatus = bookmarkController.markAsBookmarkedFromServer(mBookmarkedListJsonFromServer.get(i).toString(),true,1);
					// A return of 0 is taken to mean no local row matched this DOI.
					if (bookmarkUpdateStatus == 0) {
						mMissedArticleDOIList.put(mBookmarkedListJsonFromServer.get(i).toString());
					}
				}

				AppPreferences msp = new AppPreferences(mContext);
				// Overwrites any earlier saved list; an empty server list saves "[]".
				msp.savePreference("missed_article_doi_list", mMissedArticleDOIList.toString());
			}
			isUpdate = true;

		} catch (JSONException e) {
			MCALogger.logException(e);
		}
	}

}
