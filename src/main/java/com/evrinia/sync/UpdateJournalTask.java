package com.evrinia.sync;

import android.content.Context;

import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.JournalController;

/**
 * Updates the journals in the local database.
 * 
 */
public class UpdateJournalTask implements Runnable
{
	/**
	 * The application context.
	 */
	private Context mContext;

	/**
	 * The constructor of the class.
	 * 
	 * @param newContext
	 *            The application context.
	 */
	public UpdateJournalTask(final Context newContext)
	{
		mContext = newContext;
	}

	/**
	 * Updates the list of journals.
	 */
	@Override
	public void run()
	{
		// The journal list is updated before the flag check, so the flag reflects journals added
		// by this update.
		final JournalController journalController = new JournalController(mContext);
		journalController.updateJournalList();

		// Send a task to synchronize the recently downloaded journals
		final AppPreferences mps = new AppPreferences(mContext);
		if (mps.isFlagNewJournalAdded())
		{
			// The flag is cleared before stopping tasks so the restarted sync does not trigger
			// another restart on its next journal update.
			mps.savePreference("newJournalAdded", false);

			// Stop every active task and start sync again
			final ServiceInteraction interaction = ServiceInteraction.getInstance(mContext);
			// Passing true stops the article sync tasks and starts a new full sync so newly added
			// journals are included.
			interaction.stopTasks(true);
		}
	}
}
