/*
 * Fills the event store in the background. It caches event categories and event data through
 * EventController and marks content slot 4 as syncing in ServiceInteraction while it works. The
 * loading and progress indicators are shown only when the event screen is the current activity
 * type. On success it saves flagFillEvents as true and broadcasts FillEventsListView; otherwise it
 * saves the flag as false. A static volatile flag, which other code can also set, reports whether
 * a fill is in progress.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.constants.Constants;
import com.evrinia.controllers.EventController;
import com.evrinia.utils.Utils;

public class FillEventTask implements Runnable{
	
	private transient final Context mContext;
	private static volatile boolean isRunning = false;
	private final AppState appState;
	private transient EventController eventController;
	private transient AppPreferences appPrefs;
	
	public FillEventTask(Context context) {
		mContext = context;
		appState = (AppState) mContext.getApplicationContext();
	}
	
	public void run() {
		isRunning = true;
		appPrefs = new AppPreferences(mContext);
		eventController = new EventController(mContext);
		boolean successfulInsertion = false;
		
		// If the thread is already interrupted, nothing is cached and success stays false, but the
		// syncing slot is still cleared and flagFillEvents is saved as false.
		if(!Thread.currentThread().isInterrupted()){
			ServiceInteraction.setIsSyncingContent(4, true);
		
			if(checkMode()){
				showLoadingIndicator(true);
			}
			
			eventController.cacheEventCategory();
			// Success is taken from the event data step alone.
			successfulInsertion = eventController.cacheEventData();
		}
		ServiceInteraction.setIsSyncingContent(4, false);
		
		// checkMode reads the current screen again, so the hide broadcast is sent only if the
		// event screen is active at this point.
		if(checkMode()){
			showLoadingIndicator(false);
		}
		
		if(successfulInsertion){
			appPrefs.savePreference("flagFillEvents", true);
			Intent fillEvents = new Intent(Utils.getIntentString(mContext, "FillEventsListView"));
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(fillEvents);
		} else {
			appPrefs.savePreference("flagFillEvents", false);
		}
		isRunning = false;
	}
	
	private boolean checkMode(){
		boolean correctMode = false;
		if(appState.getActivityType() == Constants.EVENT_ACTIVITY) {
			correctMode = true;
		}
		return correctMode;
	}
	
	/**
	 * Sends two broadcasts, GetMoreButtonHandler and ProgressBarHandler, each carrying the same
	 * Enable extra.
	 */
	private void showLoadingIndicator(boolean isEnabled){
		//Showing the loading indicator
		Intent i = new Intent(Utils.getIntentString(mContext, "GetMoreButtonHandler"));
		i.putExtra("Enable", isEnabled);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
		
		//Showing the custom progress bar
		Intent j = new Intent(Utils.getIntentString(mContext, "ProgressBarHandler"));
		j.putExtra("Enable", isEnabled);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(j);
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
