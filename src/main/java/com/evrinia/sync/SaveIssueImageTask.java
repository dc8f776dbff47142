/*
 * Saves the images of one journal issue through ArticleController on whatever thread runs it, and
 * skips the work if that thread is already interrupted. Disk I/O and out-of-memory failures go to
 * Utils.cancelTasksOnMemoryFull, while other IOExceptions are only logged. Afterwards a set memory
 * flag is cleared, and an out-of-memory dialog is shown when the context is a live Activity.
 */
package com.evrinia.sync;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import com.evrinia.R;
import com.evrinia.controllers.ArticleController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.io.IOException;

public class SaveIssueImageTask implements Runnable {
	
	private final Context mContext;
	private final int mJournalID;
	private final int mIssueID;
	private ArticleController mArticleController;
	
	public SaveIssueImageTask(Context context, int journalID, int issueID){
		mContext = context;
		mJournalID = journalID;
		mIssueID = issueID;
		mArticleController = new ArticleController(mContext);
	}

	@Override
	public void run() {
		try{
			if (!Thread.currentThread().isInterrupted()) {
				mArticleController.saveIssueImages(mJournalID, mIssueID);
			}
		}catch (SQLiteDiskIOException e) {
			Utils.cancelTasksOnMemoryFull(mContext);
		} catch (OutOfMemoryError err) {
			Utils.cancelTasksOnMemoryFull(mContext);
		} catch(IOException ex){
			MCALogger.logException(ex);
		}

		//Warn the user we ran out of memory
		if(Utils.isMemoryFlag()){
			// Clearing the flag first means it is consumed even when no dialog can be shown
			// because the context is not a live Activity.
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
	}
}
