/*
 * Caches feed data through FeedController while marking content slot 3 as syncing in
 * ServiceInteraction. It toggles the feed loading indicator by broadcast only when the feed screen
 * is the current activity type. A static volatile flag, which other code can also set, reports
 * whether a run is in progress.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.appState.AppState;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.FeedController;
import com.evrinia.utils.Utils;

public class FillNewsTask implements Runnable{
	
	private final Context mContext;
	private static volatile boolean isRunning = false;
	private FeedController feedController;
	private final AppState appState;
	
	public FillNewsTask(Context context) {
		mContext = context;
		appState = (AppState) mContext.getApplicationContext();
	}
	
	/**
	 * There is no interruption check, so once started, the cache step always runs.
	 */
	public void run() {
		isRunning = true;
		feedController = new FeedController(mContext);
		
		ServiceInteraction.setIsSyncingContent(3, true);
		
		if(checkMode()){
			showLoadingIndicator(true);
		}
		
		feedController.cacheFeedData();
		ServiceInteraction.setIsSyncingContent(3, false);
		
		// The screen is checked again here, so the indicator is hidden only if the feed screen is
		// active when caching ends.
		if(checkMode()){
			showLoadingIndicator(false);
		}
		
		isRunning = false;
	}
	
	private boolean checkMode(){
		boolean correctMode = false;
		if(appState.getActivityType() == Constants.FEED_ACTIVITY) {
			correctMode = true;
		}
		return correctMode;
	}
	
	private void showLoadingIndicator(boolean isEnabled){
		//Showing the loading indicator
		Intent showLoadingIndicator = new Intent(Utils.getIntentString(mContext, "LoadingIndicatorFeed"));
		showLoadingIndicator.putExtra("Enable", isEnabled);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(showLoadingIndicator);
	}
	
	public static boolean isRunning() {
		return isRunning;
	}

	/**
	 * Overwrites the shared flag without running the task.
	 */
	public static void setIsRunning(boolean running) {
		isRunning = running;
	}
}
