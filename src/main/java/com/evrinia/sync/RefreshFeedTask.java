package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.appState.AppState;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.FeedController;
import com.evrinia.utils.Utils;

/**
 * Caches one named feed while holding a process-wide running flag.
 */
public class RefreshFeedTask implements Runnable{

	/**
	 * Static, so the flag is shared by every instance, and volatile so other threads see updates.
	 */
	private static volatile boolean isRunning;
	private FeedController feedController;
	private final Context mContext;
	private final AppState appState;
	private String feedName;
	
	public RefreshFeedTask(String feedname, Context context){
		feedName = feedname;
		mContext = context;
		appState = (AppState) mContext.getApplicationContext();
	}
	
	@Override
	public void run() {
		isRunning = true;
		feedController = new FeedController(mContext);
		
		if(!Thread.currentThread().isInterrupted()){
			// Mode 3 is the sync slot used for feeds; it is cleared below even when the thread was
			// interrupted.
			ServiceInteraction.setIsSyncingContent(3, true);
			
			if (checkMode()) {
				//display loading indicator
				showLoadingIndicator(true);
			}
			
			if (feedName!=null){
				feedController.cacheSingleFeedData(feedName);
			}
		}
		
		//stop syncing and hide loading indicator
		ServiceInteraction.setIsSyncingContent(3, false);
		if (checkMode()) {
			showLoadingIndicator(false);
		}
		// Reset at the end of run; setIsRunning allows callers to clear it from outside.
		isRunning = false;
	}
	
	/**
	 * Checks the activity type is Feed
	 * 
	 * @return true if on Feed activity, false otherwise
	 */
	private boolean checkMode() {
		boolean correctMode = false;
		if (appState.getActivityType() == Constants.FEED_ACTIVITY) {
			correctMode = true;
		}
		return correctMode;
	}
	
	/**
	 * Display loading indicator for feed
	 * @param showLoading true to show the indicator, false to hide it
	 */
	private void showLoadingIndicator(boolean showLoading) {
		Intent intentShowLoadingIndicator = new Intent(Utils.getIntentString(mContext,
				"LoadingIndicatorFeed"));
		intentShowLoadingIndicator.putExtra("Enable", showLoading);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentShowLoadingIndicator);
	}
	
	public static boolean isRunning(){
		return isRunning;
	}
	
	public static void setIsRunning(boolean val){
		isRunning = val;
	}

}
