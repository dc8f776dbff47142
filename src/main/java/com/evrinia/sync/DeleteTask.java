/*
 * Deletes stored article images and then either temporal articles or content past the retention
 * policy, chosen by the boolean passed in. TEMPORAL and CONTENT_RETENTION name the two values.
 * Each step is skipped once the thread is interrupted or the given executor is shut down. A static
 * flag, shared by all instances, is true while run is executing.
 */
package com.evrinia.sync;

import android.content.Context;

import com.evrinia.controllers.ArticleController;

import java.util.concurrent.ExecutorService;

public class DeleteTask implements Runnable {
	
	public static final boolean TEMPORAL = true;
	public static final boolean CONTENT_RETENTION = false;
	
	private final transient Context mContext;
	private final transient boolean type;
	private final ExecutorService mExecutorService;
	/**
	 * Static, so isRunning answers for the class as a whole, not for a single task object.
	 */
	private static boolean mIsRunning = false;
	
	public DeleteTask(Context context, boolean type, ExecutorService executorService) {
		this.mContext = context;
		this.type = type;
		this.mExecutorService = executorService;
	}

	@Override
	public void run() {
		
		mIsRunning = true;
		
		ArticleController articleController = new ArticleController(mContext);
		
		if(!isCancelled()){
			articleController.deleteArticleImages(mExecutorService);

		}

		if(!isCancelled()){
			
			// true (TEMPORAL) deletes temporal articles; false (CONTENT_RETENTION) applies the
			// retention policy.
			if (type) {	
				articleController.deleteTemporalArticles(mExecutorService);
			} else {
				articleController.deleteContentByRetentionPolicy(mExecutorService);
			}
		}
		
		mIsRunning = false;
	}
	
	public static boolean isRunning() {
		return mIsRunning;
	}
	
	private boolean isCancelled(){
		
		// With a null executor, only thread interruption counts as cancellation.
		return Thread.currentThread().isInterrupted()|| (mExecutorService != null && mExecutorService.isShutdown());
	}

}
