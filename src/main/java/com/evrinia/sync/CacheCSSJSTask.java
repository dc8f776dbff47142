/*
 * Downloads the shared article and caption stylesheets, the article and library scripts, an
 * offline message text and, optionally, per-journal and per-feed stylesheets, and stores them for
 * offline use. The constructor resolves the file helper and the offline message name once. run
 * builds every URL from string resources and preferences, then passes each one to saveContent,
 * which writes the reply body to a local file only on an HTTP 200. The offline message goes into
 * preferences instead of a file, with a default text when the reply is unusable.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.util.Pair;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.communication.RequestHttp;
import com.evrinia.controllers.FeedController;
import com.evrinia.controllers.JournalController;
import com.evrinia.entities.JournalEntity;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;

public class CacheCSSJSTask implements Runnable {
	private final Context mContext;
	private final IOUtils utils;
	/**
	 * Used as the sub-folder segment of every shared-asset URL and as the prefix of their local
	 * file names, so the base stylesheet is saved as default_articleBaseCSS.css.
	 */
	private static final String DEFAULT = "default";
	private final String offlineMessageFileName;
	private final String articleBaseCSSFile = "articleBaseCSS"+".css";
	private final String articleCustomerCSSFile = "articleCustomerCSS"+".css";
	private final String articleJournalCSSFile = "articleJournalCSS"+".css";
	private final String captionBaseCSSFile = "captionBaseCSS"+".css";
	private final String captionCustomerCSSFile = "captionCustomerCSS"+".css";
	/**
	 * Kept without an extension because the same value is the file-name argument of the article
	 * script URL; the extension is added only when the local name is built.
	 */
	private final String articleJSFile = "articleJS";
	private final String jsExtension = ".js";
	private final String libraryJSFile = "libraryJS" + jsExtension;

	public CacheCSSJSTask(Context context) {
		mContext = context;
		utils = IOUtils.getInstance(mContext);
		offlineMessageFileName = mContext.getString(R.string.offline_message_name);
	}

	public void run() {
		final AppPreferences appPreferences = new AppPreferences(mContext);
		final String customerName = mContext.getResources().getString(R.string.css_customer_folder);
		// Device density chooses the article stylesheet and library script variant that are
		// requested; the two caption stylesheets use the separate caption file value read on the
		// next line instead.
		final String captionDeviceType = appPreferences.getDeviceDensity();
		final String captionDeviceTypeVersion = appPreferences.getCssCaptionFile();
		final String rootFolderName = mContext.getResources().getString(R.string.css_js_root_folder_location);
		final String baseName = mContext.getResources().getString(R.string.css_js_base_folder_name);
		final String baseCSSversion = mContext.getResources().getString(R.string.css_version_base);
		final String customerCSSversion = mContext.getResources().getString(R.string.css_version_customer);
		final String jsVersion = mContext.getResources().getString(R.string.js_version);
		final String environmentS3Folder = appPreferences.getEnvironmentS3Folder();
		// Each stylesheet URL fills the css format resource with, in order, the environment
		// folder, root folder, owner folder (base or customer), the default sub-folder, a version
		// and a file name. The script URLs fill the js format resource with the same argument
		// order.
		final String BASE_CSS_URL = String.format(mContext.getResources().getString(R.string.css_url_location), environmentS3Folder,
				rootFolderName, baseName, DEFAULT, baseCSSversion, captionDeviceType);
		final String CUSTOMER_CSS_URL = String.format(mContext.getResources().getString(R.string.css_url_location), environmentS3Folder,
				rootFolderName, customerName, DEFAULT, customerCSSversion, captionDeviceType);
		final String JS_ARTICLE_URL = String.format(mContext.getResources().getString(R.string.js_url_location), environmentS3Folder,
				rootFolderName, baseName, DEFAULT, jsVersion, articleJSFile);
		final String JS_LIBRARY_URL = String.format(mContext.getResources().getString(R.string.js_url_location), environmentS3Folder,
				rootFolderName, baseName, DEFAULT, jsVersion, captionDeviceType);
		final String BASE_CSS_CAPTION_URL = String.format(mContext.getResources().getString(R.string.css_url_location), environmentS3Folder,
				rootFolderName, baseName, DEFAULT, baseCSSversion, captionDeviceTypeVersion);
		final String CUSTOMER_CSS_CAPTION_URL = String.format(mContext.getResources().getString(R.string.css_url_location), environmentS3Folder,
				rootFolderName, customerName, DEFAULT, customerCSSversion, captionDeviceTypeVersion);
		// The offline message URL takes only four arguments and has no version segment.
		final String OFFLINE_MESSAGE_URL = String.format(mContext.getResources().getString(R.string.messages_url_location),environmentS3Folder,rootFolderName,baseName,offlineMessageFileName);
		
		// Downloads run one after another on the calling thread, and each is independent, so a
		// non-200 reply for one asset does not stop the rest.
		saveContent(DEFAULT, articleBaseCSSFile, BASE_CSS_URL);
		saveContent(DEFAULT, articleCustomerCSSFile, CUSTOMER_CSS_URL);
		saveContent(DEFAULT, articleJSFile + jsExtension, JS_ARTICLE_URL);
		saveContent(DEFAULT, libraryJSFile, JS_LIBRARY_URL);
		saveContent(DEFAULT, captionBaseCSSFile, BASE_CSS_CAPTION_URL);
		saveContent(DEFAULT, captionCustomerCSSFile, CUSTOMER_CSS_CAPTION_URL);
		// Handled apart from saveContent because the result is stored in preferences rather than
		// written to a file.
		saveOfflineMessageContent(OFFLINE_MESSAGE_URL);

		// Per-journal stylesheets are fetched only when this boolean resource is set. The journal
		// id replaces the default sub-folder and the file prefix, so journal abc is saved as
		// abc_articleJournalCSS.css.
		if (mContext.getResources().getBoolean(R.bool.css_js_should_download_by_journal)) {
			JournalController jc = new JournalController(mContext);
			JournalEntity[] journals = jc.getSelectedJournals();
			// A null array from the controller skips the per-journal step entirely.
			if (journals != null) {
				for (JournalEntity je : journals) {
					String jid = je.getJid();
					// Once the thread is interrupted, the loop keeps iterating but downloads
					// nothing more.
					if (!Thread.currentThread().isInterrupted()) {
						String CUSTOMER_JOURNAL_CSS_URL = String.format(mContext.getResources().getString(R.string.css_url_location), environmentS3Folder,
								rootFolderName, customerName, jid, customerCSSversion, captionDeviceType);
						saveContent(jid, articleJournalCSSFile, CUSTOMER_JOURNAL_CSS_URL);
					}
				}
			}
		}

		FeedController fcontroller = new FeedController(mContext);
		// The feeds array resource id is resolved through the journal controller lookup, which is
		// also given R.array.feeds.
		final TypedArray feeds = mContext.getResources().obtainTypedArray(JournalController.getResourceIdByCurrentJournal("feeds", "array", R.array.feeds));
		// The interruption check is part of the loop condition, so the loop stops at the first
		// feed seen after an interrupt.
		for (int i = 0; i < feeds.length() && !Thread.currentThread().isInterrupted(); i++) {
			int feedId = feeds.getResourceId(i, 0);
			String[] feedData = mContext.getResources().getStringArray(feedId);
			// Only feeds whose string array has at least five entries are asked for a stylesheet
			// URL.
			if (feedData.length >= 5) {
				HashMap<String, String> feedMap = fcontroller.getFeedDataWithCSS(feedId);
				String url = feedMap.get("css");
				if (url != null && !url.isEmpty()) {
					// The local name is the last path segment of the URL. For example,
					// .../news.css gives news.css, which is saved as _news.css because the journal
					// id passed here is empty.
					String fileName = url.substring(url.lastIndexOf("/") + 1);
					saveContent("", fileName, url);
				}
			}
		}
	}

	/**
	 * Saves the reply under jid + "_" + name. Any status other than 200 writes nothing, so an
	 * earlier copy of the file is not touched by this call.
	 */
	public void saveContent(String jid, String name, String url) {
		Pair<Integer, String> response = RequestHttp.httpResponseStatusAndString(url, "GET", null);
		int responseCode = response.first;
		if (HttpURLConnection.HTTP_OK == responseCode) {
			String fileData = response.second;
			utils.saveFileToMemory(jid + "_" + name, fileData);
		}
	}

	public void saveOfflineMessageContent(String offlineMessageUrl) {

		// When the device is offline, nothing is requested and the stored offline message is left
		// as it is.
		if(Utils.isOnline((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))){
			
			Pair<Integer, String> response = RequestHttp.httpResponseStatusAndString(offlineMessageUrl, "GET", null);
			AppPreferences appPreferences = new AppPreferences(mContext);
			String fileData = response.second;
			int responseCode = response.first;
			// The body is kept only if the status is 200, the body is non-empty and it is no
			// longer than the configured maximum. With a maximum of 500, a 600-character body is
			// rejected, and the default message overwrites the stored one.
			if (HttpURLConnection.HTTP_OK == responseCode && fileData != null && fileData.length() > 0 && fileData.length() <= mContext.getResources().getInteger(R.integer.offline_message_max_length)) {
				appPreferences.setOfflineMessage(fileData);
			} else {
				appPreferences.setOfflineMessage(mContext.getString(R.string.offline_server_default_message));
			}
		}
	}

}
