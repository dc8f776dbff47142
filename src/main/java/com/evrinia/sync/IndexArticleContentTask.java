/*
 * Runs the search indexer over stored article content and sets the app-wide
 * downloading-or-indexing flag on AppState while it runs. When asked to at construction, it
 * broadcasts FillListView once indexing returns.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.appState.AppState;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.ArticleContentIndexer;
import com.evrinia.utils.Utils;

public class IndexArticleContentTask implements Runnable{
	ArticleContentIndexer indexer; 
	int mMode;
	/**
	 * When set, run sends FillListView after the indexing flag has been cleared.
	 */
	boolean mSignalOnCompletion;
	AppState appState;
	Context mContext;
	
	public IndexArticleContentTask(Context context, int mode, boolean signalOnCompletion) {
		mContext = context;
		// The indexer is created on the constructing thread, and run then uses it.
		indexer = new ArticleContentIndexer(mContext); 
		mMode = mode;
		appState = (AppState) mContext.getApplicationContext();
		mSignalOnCompletion = signalOnCompletion;
	}


	public void run() {
		// The flag is set before indexing starts and cleared after the indexer returns.
		appState.setDownloadingOrIndexingContent(true);
		indexer.indexContentForSearch();
		appState.setDownloadingOrIndexingContent(false);
		
		if(mSignalOnCompletion){
			//Send notification to the UI thread
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Utils.getIntentString(mContext,"FillListView")));
		}
		
	}
	
	private boolean checkMode(){
		
		boolean correctMode = true;
		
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
