/*
 * Runs one batch of an article content sync for a given mode: it caches the batch's HTML through
 * ArticleContentDownloadController and flags the mode as syncing while that runs. It shows the
 * loading indicator only when the article screen on display matches the mode. When the batch is
 * flagged as the last one, it also finishes the sync by starting post-sync tasks, raising the
 * get-more dialog when nothing arrived, clearing the first-sync-after-upgrade preference, asking
 * list screens to refill and resetting progress data. Cancellation is read from the current
 * thread's interrupt flag and from whether the shared executor has been shut down.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.ArticleContentDownloadController;
import com.evrinia.entities.ArticleEntity;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.util.List;
import java.util.concurrent.ExecutorService;

public class InsertArticleContentsTask implements Runnable {

	private List<ArticleEntity> mArticleList;
	private final Context mContext;
	private final int mMode;
	private final boolean mIsImmediate;
	private final boolean mIsLast;
	private final boolean mIsTemporal;
	private final boolean mIsGetMore;
	private final AppState appState;
	private final ExecutorService mExecutorService; // used to indicate if the task should be stopped 

	public InsertArticleContentsTask(Context context,
			List<ArticleEntity> articleList, boolean isLast,
			boolean isTemporal, boolean isGetMore,
			boolean isImmediate, int mode, ExecutorService service) {
		 
		mContext = context;
		mIsLast = isLast;
		mArticleList = articleList;
		mIsImmediate = isImmediate;
		mIsTemporal = isTemporal;
		mIsGetMore = isGetMore;
		mMode = mode;
		// Requires the application object to be an AppState; otherwise the cast throws
		// ClassCastException when the task is built.
		appState = ((AppState)mContext.getApplicationContext());
		mExecutorService = service;
	}

	@Override
	public void run() {
		// Stays 0 when the list is null or empty, and that is the count the FillListView broadcast
		// then carries.
		int articlesDownloaded = 0;
		//Download HTML content
		if (mArticleList != null && mArticleList.size() > 0) {
			ArticleContentDownloadController controller = new ArticleContentDownloadController(
					mContext, mMode, mArticleList, mExecutorService);

			if (checkMode()) {
				// display loading indicator
				UIUtils.showLoadingIndicator(mContext, true);
			}

			ServiceInteraction.setIsSyncingContent(mMode, true);

			// The app-wide downloading flag is raised only when the controller reports articles
			// still to fetch.
			if (controller.numberOfArticlesToDownload() > 0) {
				appState.setDownloadingOrIndexingContent(true);
			}
			//cache html articles
			articlesDownloaded = controller.cacheHTMLArticle();
		}
		if (mIsLast && checkMode() && !isCancelled()) {
			UIUtils.showLoadingIndicator(mContext, false);
			
			
		}
		// Both flags are cleared after every batch, including an empty list or a cancelled run, so
		// the next batch of the same mode has to set them again.
		ServiceInteraction.setIsSyncingContent(mMode, false);
		appState.setDownloadingOrIndexingContent(false);
		
		if(mIsLast){
			if(!isCancelled()){
				ServiceInteraction.getInstance(mContext).createPostSyncTasks(mIsTemporal, mIsImmediate, mMode, mIsGetMore);
				
				// if getMore and 0 items, display dialog
				if (ServiceInteraction.getArticleCountDownloaded(mMode) == 0 && mIsGetMore) {
					// Reached only on a get-more sync whose downloaded count for this mode is
					// still 0; the mode travels in the getMoreMode extra.
					Intent intent = new Intent(Utils.getIntentString(mContext,
							"DialogGetMore"));
					intent.putExtra("getMoreMode", mMode);    
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
				
				// Only the last batch of a sync that is neither get-more, nor temporal, nor mode 2
				// clears the first-sync-after-upgrade preference.
				if(!mIsGetMore && !mIsTemporal && mMode!=2){
					AppPreferences aPreferences = new AppPreferences(mContext);
					if(aPreferences.getFirstSyncAfterUpgrade()){
						aPreferences.savePreference("firstSyncAfterUpgrade", false);
					}
				}
	
			}
			
			// Sent even after a cancel, and the count is that of this batch only.
			if(mIsGetMore || mMode==2){
				Intent intent = new Intent(Utils.getIntentString(mContext,
						"FillListView"));
				intent.putExtra("articlesDownloaded", articlesDownloaded);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
			
			// call progress bar update to reset progress bar data
			if(mContext.getResources().getBoolean(R.bool.SyncIndicatorShowProgressIndicator)){
				// The count is reset before the ProgressBarUpdate broadcast, so receivers read the
				// zeroed data.
				ServiceInteraction.resetArticleCountDownload(mMode);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Utils.getIntentString(mContext,
																			"ProgressBarUpdate")));
			}
		}
	}
	
	/**
	 * Checks if the thread has been cancelled or the executor service was shut down.
	 * @return true if the task should stop
	 */
	private boolean isCancelled(){		
		// && binds tighter than ||, so with a null executor only the interrupt flag decides.
		return Thread.currentThread().isInterrupted() || mExecutorService != null && mExecutorService.isShutdown();
	}
	
	/**
	 * Checks the mode of what's being inserted against the type of article list being displayed
	 * 
	 * @return true if they match, false otherwise
	 */
	private boolean checkMode() {
		// False for any activity other than the article one, and for an article activity that
		// shows another mode.
		boolean correctMode = false;
		if (appState.getActivityType() == Constants.ARTICLE_ACTIVITY) {
			if (mMode == appState.getArticleActivityType()) {
				correctMode = true;
			} else {
				correctMode = false;
			}
		}
		return correctMode;
	}
}
