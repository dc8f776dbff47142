/*
 * Inserts journal issue data through a JournalController created in the constructor, passing along
 * whether the issues are for an annual meeting. It sends no broadcast and returns no result.
 */
package com.evrinia.sync;

import android.content.Context;

import com.evrinia.controllers.JournalController;

public class FillJournalIssueTask implements Runnable{
	
	private final Context mContext;
	private boolean isAnnualMeeting;
	private JournalController journalController;
	
	public FillJournalIssueTask(Context context, boolean isAnnualMeeting) {
		mContext = context;
		// The controller is created on the thread that constructs the task and is then used by
		// whichever thread calls run.
		journalController = new JournalController(mContext);
		this.isAnnualMeeting = isAnnualMeeting;
	}
	
	public void run() {
		journalController.insertIssuesData(isAnnualMeeting);
	}
}
