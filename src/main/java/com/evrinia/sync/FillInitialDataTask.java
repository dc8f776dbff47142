/*
 * Builds the first local data set by caching the journal list and then the issue data through
 * JournalController. Disk I/O failures and out-of-memory errors cancel tasks through Utils and
 * count as failure; other exceptions are logged and also count as failure. If the memory flag is
 * set and the context is an Activity that is not finishing, an out-of-memory dialog is shown.
 * Success saves flagFillDb as true and broadcasts ShowMainActivity; failure broadcasts ShowError
 * and leaves flagFillDb untouched.
 */
package com.evrinia.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.JournalController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

public class FillInitialDataTask implements Runnable{
	private final Context mContext;

	private JournalController journalController;
	
	public FillInitialDataTask(Context context) {
		mContext = context;
	}
	
	public void run() {
		boolean successfulInsertion;
		try {
			journalController = new JournalController(mContext);
			// The result comes from the journal list step. An exception from the issue step on the
			// next line still turns it into a failure through the catch blocks.
			successfulInsertion = journalController.cacheJournalList();
			journalController.cacheJournalIssueData(true);
		} catch (SQLiteDiskIOException e) {
			Utils.cancelTasksOnMemoryFull(mContext);
			successfulInsertion = false;
		} catch(OutOfMemoryError e){
			Utils.cancelTasksOnMemoryFull(mContext);
			successfulInsertion = false;
		} catch (Exception e) {
			successfulInsertion = false;
			MCALogger.logException(e);
		}
		
		// The memory flag is cleared even when no dialog can be shown, so the dialog appears at
		// most once for each time the flag is set.
		if(Utils.isMemoryFlag()){
			Utils.setMemoryFlag(false);
			// The dialog needs an Activity's fragment manager, so any other kind of context skips
			// it.
			if(mContext instanceof Activity && !((Activity) mContext).isFinishing()){
				String Dialog = "Dialog";
				CustomDialogFragment newFragment = CustomDialogFragment.newInstance(mContext.getApplicationContext(), R.string.notificationName, R.string.outOfMemoryDialogText, 550, false, false);
	            newFragment.show(((Activity) mContext).getFragmentManager(), Dialog);
			}
        }
		
		if(successfulInsertion){
			AppPreferences appPrefs = new AppPreferences(mContext);
			appPrefs.savePreference("flagFillDb", true);
			//Sending a broadcast message to let the application know that the database was correctly filled
			Intent i = new Intent(Utils.getIntentString(mContext, "ShowMainActivity"));
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
		} else {
			Intent showErrorMessage = new Intent(Utils.getIntentString(mContext, "ShowError"));
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(showErrorMessage);
			
		}
	}
}
