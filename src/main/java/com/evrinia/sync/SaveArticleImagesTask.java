package com.evrinia.sync;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.ArticleImageController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Saves article images in batches of 10, each batch scheduling the next on the same executor until
 * none are left.
 */
public class SaveArticleImagesTask implements Runnable {

	private final Context mContext;
	private ArticleImageController imageController;
	private ExecutorService mExecutorImages;
	private final AppPreferences msp; 
	private final int mMode;
	private final int mOffset;

	public SaveArticleImagesTask(Context context, int mode, ExecutorService executorImages, int offset) {
		mContext = context;
		mMode = mode;
		msp = new AppPreferences(mContext);
		mOffset = offset;
		mExecutorImages = executorImages;
		imageController = new ArticleImageController(mContext);
	}

	@Override
	public void run() {
		// 100 is the stop signal; outside mode 1, any other result, including errors, still chains the next batch.
		int result = 0; // 1 -> error, 2 -> no external storage, 100 -> no images left
		// Mode 1 skips saving and does not chain a next batch.
		if (mMode != 1) {
			try {
				if (!Thread.currentThread().isInterrupted()) { // used to cancel task when it is finished from another
					result = imageController.saveArticleImages(mOffset);
				}
			} catch (SQLiteDiskIOException e) {
				result = 1;
				Utils.cancelTasksOnMemoryFull(mContext);
			} catch (OutOfMemoryError err) {
				result = 1;
				Utils.cancelTasksOnMemoryFull(mContext);
			} catch (IOException ex) {
				result = 1;
				MCALogger.logException(ex);
			}
		}
		
		//Warn the user we ran out of memory
		if(Utils.isMemoryFlag()){
			Utils.setMemoryFlag(false);
			if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
				CustomDialogFragment overMemoryDialog = 
						CustomDialogFragment.newInstance(mContext.getApplicationContext(), 
		    					R.string.notificationName, 
		    					R.string.outOfMemoryDialogText, 
		    					550,
		    					false, false);
		    	overMemoryDialog.show(((Activity)mContext).getFragmentManager(), "Dialog");
			}
		}

		if (result == 2) { // No external storage available
			Utils.exitAppNoExternalStorageAndSendBroadcast(mContext,
					R.string.no_external_storage_title,
					R.string.external_storage_unavailable);
		} 
		
		/*
		 * Execute the next batch of images, unless in mode 1, there are none left, the thread was interrupted or the executor was shut down.
		 */
		if (mMode != 1 && mExecutorImages != null && result != 100	&& !Thread.currentThread().isInterrupted()	&& !mExecutorImages.isShutdown()) {
			executeSaveArticleImagesTask();
		}

		//update debug mode
		if(msp.getDebugMode() && !Thread.currentThread().isInterrupted() && result==100){
			// send broadcast to debug activity
			Intent intentImageActivityFinished = new Intent(Utils.getIntentString(mContext, "debugTaskFinished"));
			intentImageActivityFinished.putExtra("taskId", 1); //image task
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentImageActivityFinished);
		}
	}

	private boolean executeSaveArticleImagesTask() {
		boolean success = true; 
		if (mExecutorImages != null && !mExecutorImages.isShutdown() && !Thread.currentThread().isInterrupted()) {
			try {
				// The offset advances by 10; offsets 0, 10, 20 cover successive batches.
				mExecutorImages.execute(new SaveArticleImagesTask(mContext,mMode, mExecutorImages, mOffset + 10));
			} catch (RejectedExecutionException e) {
				MCALogger.logWithTag(
						"Rejected Exceution",
						"Execution failed. Probably task was executed just after a shutdown",
						e);
				success = false;
			}
		}
		return success;
	}

}
