/*
 * Downloads the HTML content of a list of articles and stores it through the content resolver,
 * skipping any article whose full text or abstract is already stored and not flagged for refresh.
 * The constructor reads the stored flags and builds the queue of url entries. cacheHTMLArticle
 * then asks for one zip holding every queued entry, trying twice, and falls back to fetching each
 * url alone. Each saved body has its related article links rewritten and recorded, its image urls
 * passed to the image controller and its article flags updated. Progress is counted per distinct
 * article id and reported through ServiceInteraction and a local broadcast; the loops stop once
 * the thread is interrupted or the executor is shut down.
 */
package com.evrinia.controllers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.evrinia.R;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.communication.RequestHttp;
import com.evrinia.daos.ArticleContentsDAO;
import com.evrinia.daos.ArticleDAO;
import com.evrinia.daos.RelatedArticleDAO;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.entities.RelatedArticleEntity;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArticleContentDownloadController {

	/**
	 * Number of zip requests made before falling back to one request per url; a try counts as
	 * failed when it returns -1.
	 */
	private static final int ZIP_DOWNLOAD_TRYS = 2;
	/**
	 * FULL_KEY and ABS_KEY are the suffixes of the "<id>_<full|abs>" names that tie each url to a
	 * zip entry; getFilename builds these names and getIdAndIsFullFromFilename parses them back.
	 */
	private static final String FULL_KEY = "full";
	private static final String ABS_KEY = "abs";
	private static final String SEPARATOR_KEY = "_";
	//regex to find related article references
	private static final Pattern RELATED_ARTICLE_PATTERN = Pattern.compile("(class=\"related-article\"(?:\\s|\\n)*)href=\"(.*?)\"(>(.*?)</a>)");
	/**
	 * Put in place of the href of each related article link, with %s filled with the link target,
	 * so a click calls clickOnRelatedArticle instead of following the link.
	 */
	private static final String RELATED_ARTICLE_FUNCTION = " onclick='window.multimedia.clickOnRelatedArticle(\"%s\") ' ";

	private Context mContext;
	private LocalBroadcastManager mBroadcastManagerInstance;
	private ArticleImageController imageController;
	/**
	 * Ids of articles already counted as downloaded, created lazily. It keeps
	 * mCurrentArticlesDownloaded counting each article once, even when both its full text and
	 * abstract are saved or a zip retry saves an entry again.
	 */
	private Set<Integer> mDownloadedArticlesIds;

	private int mCurrentArticlesDownloaded;
	private int mMode;
	/**
	 * Size of the given list, not of the url queue; cacheHTMLArticle compares it with the
	 * downloaded count to correct the progress total.
	 */
	private int mTotalArticles;
	private boolean mIsShowProgressIndicator;
	ArticleUrlsEntityList articleUrlsList;

	private final ExecutorService mExecutorService;

	public ArticleContentDownloadController(Context context, int mode, List<ArticleEntity> articleList, ExecutorService executorService) {

		mContext = context;
		imageController = new ArticleImageController(context);
		mMode = mode;
		mIsShowProgressIndicator = mContext.getResources().getBoolean(R.bool.SyncIndicatorShowProgressIndicator);

		// A null list is treated as an empty one, which leaves the total at zero.
		if(articleList != null) {
			mTotalArticles = articleList.size();
		} else {
			articleList = new ArrayList<>();
		}

		//get articles whose content is already downloaded
		Cursor cursor = getArticlesWithContentCursor(articleList);
		//list of articles with their urls
		articleUrlsList = new ArticleUrlsEntityList(articleList, cursor);

		// The cursor is only read while the url list is built, so it can be closed once that is
		// done.
		if(!cursor.isClosed()) {
			cursor.close();
		}

		mExecutorService = executorService;
	}

	/**
	 * Counts url entries, not articles: one article can add two, its full text and its abstract.
	 */
	public int numberOfArticlesToDownload() {
		return articleUrlsList.size();
	}

	private LocalBroadcastManager getBroadcastManagerInstance(){
		if(mBroadcastManagerInstance == null){
			mBroadcastManagerInstance = LocalBroadcastManager.getInstance(mContext);
		}
		return mBroadcastManagerInstance;
	}

	/**
	 * Returns the number of distinct articles saved during this call, as counted by
	 * addArticleDownloaded; the return values of the two download methods only decide whether the
	 * fallback runs.
	 */
	public int cacheHTMLArticle() {

		//try the zip download first, fall back to single urls
		mCurrentArticlesDownloaded = 0;
		if(articleUrlsList.size() > 0) {
			int articlesDownloaded = -1;
			// Runs while the zip result is -1, so at most two tries, and stops early on
			// cancellation; entries saved before a failed try stay saved.
			for(int i = 0; i < ZIP_DOWNLOAD_TRYS && articlesDownloaded < 0 && !isCancelled(); i++) {

				articlesDownloaded = downloadAndSaveZip(articleUrlsList);
			}
			// Also reached when cancelled before any try, in which case downloadAndSaveUrls stops
			// at its first cancellation check.
			if(articlesDownloaded < 0) {
				
				downloadAndSaveUrls(articleUrlsList);
			}
		} else {
			mCurrentArticlesDownloaded = 0;
		}

		if(mIsShowProgressIndicator) {
			// Example: 10 articles given and 7 saved gives -3, which removes the unsaved ones from
			// the expected total so the progress bar can reach its end.
			int articlesNotDownloaded = mTotalArticles - mCurrentArticlesDownloaded;
			if(articlesNotDownloaded > 0) {

				ServiceInteraction.addArticleCountToDownload(mMode, (articlesNotDownloaded)*-1);
				getBroadcastManagerInstance().sendBroadcast(new Intent(Utils.getIntentString(mContext, "ProgressBarUpdate")));
			}
		}

		return mCurrentArticlesDownloaded;
	}

	/**
	 * Returns the number of zip entries saved, or -1 when the status is not OK, the stream is
	 * null, the call is cancelled before reading, or any exception or error occurs while reading
	 * or saving. The request body is the JSON map from ArticleUrlsEntityList.toString, and each
	 * entry name is read as one of its "<id>_<full|abs>" values.
	 */
	private int downloadAndSaveZip(ArticleUrlsEntityList articlesList) {

		int articlesDownloaded = 0;

		WebServiceConsumerBO webserviceConsumer = WebServiceConsumerBO.getInstance(mContext);
		Pair<Integer, InputStream> result = webserviceConsumer.consumeApiAsset(articlesList.toString());

		if(result.first == RequestHttp.STATUS_OK && !isCancelled()) {
			if(result.second != null) {
				int size;
				byte[] buffer = new byte[5*1024];
				try {

					ZipInputStream zipInputStream = new ZipInputStream( new BufferedInputStream(result.second) );
					ZipEntry zipEntry;
					ByteArrayOutputStream articleContentOutputStream;
					
					//read each entry from zip
					while( (zipEntry = zipInputStream.getNextEntry()) != null && !isCancelled() ) {
						articleContentOutputStream = new ByteArrayOutputStream();
						
						//zip entry content
						while ((size = zipInputStream.read(buffer)) != -1) {
							// On interrupt the entry is cut short; the isCancelled check below
							// then skips saving it.
							if(Thread.currentThread().isInterrupted()) {
								break;
							}
							articleContentOutputStream.write(buffer,0,size);
						}

						if(!isCancelled()) {

							//save article content
							String filename = zipEntry.getName();
							MCALogger.logWithTag("DOWNLOADING", "Downloaded article: " + filename);
							String html = articleContentOutputStream.toString();
							articleContentOutputStream.close();

							// A name whose id part is not a number makes Integer.parseInt throw,
							// and the catch below turns that into -1 for the whole zip.
							insertArticleContent(filename, html);

							articlesDownloaded++;
						}
					}
					zipInputStream.close();
					result.second.close();
					
				} catch (Exception e) {
					articlesDownloaded = -1;
					MCALogger.logException(e);
				} catch (OutOfMemoryError e) {
					articlesDownloaded = -1;
					MCALogger.logWithTag("OUT OF MEMORY ERROR", "Out of memory when downloading article zip contents: " + e.getMessage());
				} catch( Error e) {
					articlesDownloaded = -1;
					MCALogger.logError(e.getMessage());
				}
			} else {
				articlesDownloaded = -1;
			}
		} else {
			articlesDownloaded = -1;
		}

		return articlesDownloaded;
	}

	/**
	 * Fetches each queued url in order and saves each non-blank response, returning how many were
	 * saved; it stops as soon as cancellation is seen.
	 */
	private int downloadAndSaveUrls(ArticleUrlsEntityList articlesList) {

		int articlesDownloaded = 0;
		List<ArticleUrlsEntity> urlsEntitysList = articlesList.getUrlsList();

		Pair<Integer, String> requestResult;
		for(ArticleUrlsEntity articleUrlsEntity : urlsEntitysList) {
			if(isCancelled()) {
				break;
			}

			// Entries with a null or empty url are skipped without a request.
			if(articleUrlsEntity.getUrl() != null && articleUrlsEntity.getUrl().length() > 0) {
				requestResult = RequestHttp.httpResponseStatusAndString(articleUrlsEntity.getUrl(), "GET", null);
				if(requestResult.first == RequestHttp.STATUS_OK && requestResult.second != null
						&& requestResult.second.length() > 0 && !isCancelled()) {

					//don't save the file if the response is composed of whitespaces
					if ( requestResult.second.matches("\\s+")) {
						continue;
					}

					//save article content
					insertArticleContent(articleUrlsEntity.getId(), articleUrlsEntity.isFull(), requestResult.second);

					articlesDownloaded++;
				}
			}
		}
		return articlesDownloaded;
	}

	public void insertArticleContent(String filename, String html) {

		// Example: "123_full" gives (123, true) and "45_abs" gives (45, false).
		Pair<Integer, Boolean> idAndIsFull = getIdAndIsFullFromFilename(filename);
		insertArticleContent(idAndIsFull.first, idAndIsFull.second, html);
	}

	/**
	 * Saves one article body only when aId is positive. Related article links are rewritten first
	 * so the stored html has the onclick form; then the row is inserted, and if the insert returns
	 * a positive id the image urls and article flags are updated. The article is counted as
	 * downloaded whenever aId is positive, whatever the insert returned.
	 */
	public void insertArticleContent(int aId, boolean isFull, String html) {

		//parse related articles before saving the content
		if(aId > 0) {
			html = parseAndInsertRelatedArticles(aId, html);

			Uri resultUri = mContext.getContentResolver().insert(
					ArticleContentsDAO.CONTENT_URI,
					ArticleContentsDAO.contentValuesToInsert(aId, html, (isFull ? 1 : 0)));

			//if the article content was saved, then set article fulltextDownloaded, forceFtextUpdate, abstractTextDownloaded, forceAbsUpdate
			int recordsInserted = (html.length() > 0 ? (int)ContentUris.parseId(resultUri) : -1);
			if(recordsInserted > 0) {

				imageController.insertImageUrls(aId, html);

				ContentValues values = new ContentValues();
				// Marking the part downloaded and clearing its force flag lets the next
				// constructor query find it, so it is not queued again.
				if(isFull) {
					values.put("fulltextDownloaded", true);
					values.put("forceFtextUpdate", false);
				} else {
					values.put("abstractTextDownloaded", true);
					values.put("forceAbsUpdate", false);
				}
				String whereClause = "aId = " + aId;

				mContext.getContentResolver().update(
						ArticleDAO.CONTENT_URI, values, whereClause, null);
			}

			addArticleDownloaded(aId);
		}
	}

	/**
	 * Detects inline related article references in the html, saves them as related articles and
	 * points each link to clickOnRelatedArticle
	 * @param aId The article_id for which we are searching for
	 * @param htmlText The html_text to process
	 * @return the html with the links replaced, or the html as given on an error
	 */
	private String parseAndInsertRelatedArticles(int aId, String htmlText) {
		// Group 1 is the class attribute with the whitespace after it, group 2 the href value,
		// group 3 the ">title</a>" tail and group 4 the title.
		Matcher relatedArticleMatcher = RELATED_ARTICLE_PATTERN.matcher(htmlText);
		StringBuffer replacedHtml = new StringBuffer();
		try {
			String relatedArticleReference;
			String title;
			while(relatedArticleMatcher.find()) {
				relatedArticleReference = relatedArticleMatcher.group(2);
				title = relatedArticleMatcher.group(4);

				saveInlineRelatedArticle(aId, title, relatedArticleReference);
				// Example: class="related-article" href="R">T</a> becomes the class attribute,
				// then the onclick text filled with R, then >T</a>, so the href is dropped.
				// quoteReplacement keeps any $ or \ in the text from being read as group
				// references.
				relatedArticleMatcher.appendReplacement(replacedHtml, Matcher.quoteReplacement(relatedArticleMatcher.group(1)
						+ String.format(RELATED_ARTICLE_FUNCTION, relatedArticleReference) + relatedArticleMatcher.group(3)));
			}
			// On an exception the partial buffer is discarded and the html is returned as given;
			// related articles saved before the exception remain.
			relatedArticleMatcher.appendTail(replacedHtml);
			htmlText = replacedHtml.toString();
		} catch (Exception e) {
			MCALogger.logWithTag("RELATED ARTICLES", "Error replacing related articles in article with id: " + aId, e);
		}
		return htmlText;
	}

	/**
	 * Inserts the inline related article as custom entity
	 * @param aId The article_id
	 * @param title The inline related article title
	 * @param doi The inline related article doi
	 */
	private void saveInlineRelatedArticle(int aId, String title, String doi) {

		//insert related article. created from inline references
		RelatedArticleEntity relatedArticleEntity = new RelatedArticleEntity();
		relatedArticleEntity.setrArticle(aId);
		relatedArticleEntity.setDoi(doi);
		relatedArticleEntity.setTitle(title);
		// The referenced article has no local id or urls here, so -1 and empty strings are stored;
		// only the doi and title come from the link.
		relatedArticleEntity.setaId(-1);
		relatedArticleEntity.setAbstractUrl("");
		relatedArticleEntity.setFullTextUrl("");

		mContext.getContentResolver().insert(
				RelatedArticleDAO.CONTENT_URI,
				RelatedArticleDAO.contentValuesToInsert(relatedArticleEntity, aId));
	}

	private void addArticleDownloaded(int id) {

		if(mDownloadedArticlesIds == null) {
			mDownloadedArticlesIds = new HashSet<>();
		}

		if(!mDownloadedArticlesIds.contains(id)) {
			mDownloadedArticlesIds.add(id);
			mCurrentArticlesDownloaded++;

			// Each newly counted article adds one to the shared downloaded count for this mode.
			ServiceInteraction.setIsDownloadingArticles(mMode, true);
			ServiceInteraction.addArticleCountDownloaded(mMode, 1);

			//notify progress bar
			if(mIsShowProgressIndicator) {
				getBroadcastManagerInstance().sendBroadcast(new Intent(Utils.getIntentString(mContext, "ProgressBarUpdate")));
			}
		}
	}

	/**
	 * Returns the rows among the given ids whose full text or abstract is stored and not flagged
	 * for refresh. The ids are joined into the in clause, so ids 1, 2 and 3 give "_id in (1,2,3)".
	 */
	private Cursor getArticlesWithContentCursor(List<ArticleEntity> articleList) {

		String[] projection = {"_id", "aId", "fulltextDownloaded", "abstractTextDownloaded", "forceFtextUpdate", "forceAbsUpdate"};
		String[] selectionArgs = null;
		StringBuilder selection = new StringBuilder();
		selection.append("((Article.fulltextDownloaded = 1 AND Article.forceFtextUpdate = 0) OR (Article.abstractTextDownloaded = 1 AND Article.forceAbsUpdate = 0))");
		//articles
		selection.append(" AND _id in (");
		int size = articleList.size();
		for(int i = 0; i < size; i++) {
			selection.append(articleList.get(i).getId());
			if(i < size - 1) {
				selection.append(",");
			}
		}
		selection.append(")");

		return mContext.getContentResolver().query(
				ArticleDAO.CONTENT_URI,
				projection,
				selection.toString(),
				selectionArgs,
				null
		);
	}

	/**
	 * Splits on "_" and reads the id from the first part and full or abstract from the second. A
	 * name with no "_", such as "7", throws on split[1] after the id is set, so it gives (7,
	 * false). A null or empty name gives (-1, false), which insertArticleContent ignores. A
	 * non-numeric id throws NumberFormatException, which passes to the caller.
	 */
	private Pair<Integer, Boolean> getIdAndIsFullFromFilename(String filename) {
		int id = -1;
		boolean isFull = false;

		if(filename != null && filename.length() > 0) {
			try {
				String[] split = filename.split(SEPARATOR_KEY);
				id = Integer.parseInt(split[0]);
				isFull = split[1].equalsIgnoreCase(FULL_KEY);
			} catch (ArrayIndexOutOfBoundsException ex) {
				MCALogger.logException(ex);
			}
		}

		return new Pair<>(id, isFull);
	}

	/**
	 * True once the current thread is interrupted or the shared executor has been shut down; the
	 * download loops check it so work stops promptly.
	 */
	private boolean isCancelled() {
		return Thread.currentThread().isInterrupted() ||
				(mExecutorService != null && mExecutorService.isShutdown());
	}

	/**
	 * One url to fetch, tagged with its article id and whether it is the full text or the
	 * abstract.
	 */
	private class ArticleUrlsEntity {

		public int mId;
		public boolean mIsFull;
		public String mUrl;

		public ArticleUrlsEntity(int id, boolean isFull, String url) {
			mId = id;
			mIsFull = isFull;
			// The url is stored decoded and is used in that form both for single requests and in
			// the zip request map.
			mUrl = Uri.decode(url);
		}

		public String getFilename() {
			return mId + SEPARATOR_KEY + (mIsFull ? FULL_KEY : ABS_KEY);
		}

		public String getUrl() {
			return mUrl;
		}

		public int getId() {
			return mId;
		}

		public boolean isFull() {
			return mIsFull;
		}

		@Override
		public String toString() {
			// Example: id 12, full text and url U give "U":"12_full", one pair of the JSON map.
			return "\"" + mUrl + "\"" + ":" + "\"" + getFilename() + "\"";
		}
	}

	private class ArticleUrlsEntityList {

		private List<ArticleUrlsEntity> entitys = new ArrayList<>();

		/**
		 * For each article the cursor is scanned from its first row until the matching _id is
		 * found. An article with no row keeps both flags false, so every non-empty url it has is
		 * queued. Each article thus adds zero, one or two entries.
		 */
		public ArticleUrlsEntityList(List<ArticleEntity> articleList, Cursor articlesCursor) {

			for(ArticleEntity articleEntity : articleList) {

				//check if already downloaded
				boolean found = false;
				boolean isFullTextAlreadyDownloaded = false;
				boolean isAbstractAlreadyDownloaded = false;
				articlesCursor.moveToFirst();
				while(!articlesCursor.isAfterLast() && !found) {
					if(articlesCursor.getInt(articlesCursor.getColumnIndexOrThrow("_id")) == articleEntity.getId()) {
						found = true;

						isFullTextAlreadyDownloaded = articlesCursor.getInt(articlesCursor.getColumnIndex("fulltextDownloaded")) == 1 &&
								articlesCursor.getInt(articlesCursor.getColumnIndex("forceFtextUpdate")) == 0;
						isAbstractAlreadyDownloaded = articlesCursor.getInt(articlesCursor.getColumnIndex("abstractTextDownloaded")) == 1 &&
								articlesCursor.getInt(articlesCursor.getColumnIndex("forceAbsUpdate")) == 0;
					}
					articlesCursor.moveToNext();
				}

				//add urls to list of articles
				if(!isFullTextAlreadyDownloaded && articleEntity.getFulltextUrl() != null && articleEntity.getFulltextUrl().length() > 0) {
					entitys.add(new ArticleUrlsEntity(articleEntity.getId(), true, articleEntity.getFulltextUrl()));
				}

				if(!isAbstractAlreadyDownloaded && articleEntity.getAbstractUrl() != null &&articleEntity.getAbstractUrl().length() > 0) {
					entitys.add(new ArticleUrlsEntity(articleEntity.getId(), false, articleEntity.getAbstractUrl()));
				}
			}
		}

		public int size() {
			return (entitys != null ? entitys.size() : 0);
		}

		public List<ArticleUrlsEntity> getUrlsList() {
			return entitys;
		}

		/**
		 * @return Articles json map in the format {"<url>":"<id>_<full|abs>","<url>":"<id>_<full|abs>",...}
		 */
		@Override
		public String toString() {
			// Example: two entries for article 12 give {"U1":"12_full","U2":"12_abs"}, and an
			// empty list gives {}.
			StringBuilder json = new StringBuilder("{");

			int size = entitys.size();
			for(int i = 0; i < size; i++) {
				json.append(entitys.get(i).toString());
				if(i < size - 1) {
					json.append(",");
				}
			}

			json.append("}");

			return json.toString();
		}
	}
}
