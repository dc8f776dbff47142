/*
 * Lists the journals in a RecyclerView and lets the user subscribe or unsubscribe. Two cursor
 * loaders feed the list, and JournalController does the work of creating them and passing their
 * cursors to the adapter. onResume stores the selected journals string. onStop compares it with
 * the current value, and if they differ it stops service tasks and broadcasts that the TOCs need
 * updating. Leaving by the OK button, the up arrow or back is refused with a toast while no
 * journal is subscribed.
 */
package com.evrinia.activities.PhoneDialogs;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrinia.R;
import com.evrinia.activities.baseActionBarActivities.BaseFragmentActionBarActivity;
import com.evrinia.adapters.recyclerAdapters.ManageSubscriptionsRecyclerAdapter;
import com.evrinia.controllers.BarsAnimationController;
import com.evrinia.controllers.JournalController;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.Utils;

/**
 * 
 * This Activity class is responsible for displaying the available Journal list and subscribe/unsubscribe on user demand.
 *
 *
 */
public class ManageSubscriptionsActivity extends BaseFragmentActionBarActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
	public final static int REQUEST_CODE = 9906;
	
	private ManageSubscriptionsRecyclerAdapter msAdapter;
	private BarsAnimationController mBarsAnimationController;
	private JournalController mJournalController;
	private Toolbar mToolbar;
	
	private String mSubscribedJournals;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_manage_subscriptions);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        if(getResources().getBoolean(R.bool.style_by_theme))
        {
            mToolbar.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
        }
        else
        {
            mToolbar.setBackgroundColor(Utils.getColorForJournal(this, "primary", R.color.primary));
        }

		setSupportActionBar(mToolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// The adapter starts with no cursor and gets its data when JournalController handles
		// onLoadFinished.
		msAdapter = new ManageSubscriptionsRecyclerAdapter(this, null);
		RecyclerView mRecycler = (RecyclerView) findViewById(R.id.manage_subscriptions_recycler_view);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(msAdapter);
		
		TextView mTWTitle = (TextView) findViewById(R.id.ms_tw_title);
		mTWTitle.setVisibility(View.GONE);
		
		mBarsAnimationController = new BarsAnimationController(this, mRecycler);
        // One column, matching the single-column LinearLayoutManager set above.
        mBarsAnimationController.setNumberOfColumnsWithPadding(1);
		
		mJournalController = new JournalController(this);

		// Journal loaders handled by the JournalController
		resetLoader(976);
		resetLoader(977);
		
		Button okButton = (Button) findViewById(R.id.ms_ok_button);
		
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();		
		// Taking the snapshot on every resume means onStop only reacts to changes made since the
		// screen last came to the foreground.
		mSubscribedJournals = mJournalController.getSelectedJournalsString();
	}
	
	@Override
	protected void onStop()
	{
		String updatedSubscribedList = mJournalController.getSelectedJournalsString();
		
		// This is a plain string comparison, so any change in the selected journals string counts
		// as a change, even one that is later undone.
		if(!mSubscribedJournals.equals(updatedSubscribedList))
		{
			// Subscriptions changed: stop running tasks and ask for the TOCs to be updated
			ServiceInteraction.getInstance(this).stopTasks(true);
			
			// The broadcast is local, so it reaches only receivers inside this app process; the
			// action string is built by Utils.getIntentString from the given key.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Utils.getIntentString(this, "Needs to update TOCs")));
		}
		
		// The superclass is stopped only after the comparison, so the check still runs while this
		// activity is being stopped.
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		boolean atLeastOne;
		
		// If the cursor has 0 rows, the toast is shown and the activity stays open; with 1 or more
		// rows, normal back navigation runs.
		Cursor subscribedJournals = mJournalController.fetchSubscribedJournals();

        if (subscribedJournals.getCount() > 0)
            atLeastOne = true;
        else
            atLeastOne = false;
        
		if(atLeastOne)
			super.onBackPressed();
		else
			Toast.makeText(this, getString(R.string.settings_manage_subscriptions_at_least_one_journal), Toast.LENGTH_SHORT).show();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every menu item goes through the same at-least-one-journal check in onBackPressed.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// This activity is passed along so the loader JournalController builds for the given id
		// reports back to these callbacks.
		return mJournalController.onCreateLoader(id, args, this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// The adapter is handed over so that JournalController decides how each loader's cursor is
		// applied to the list.
		mJournalController.onLoadFinished(loader, data, msAdapter);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		mJournalController.onLoaderReset(loader, msAdapter);
	}
	
	public void resetLoader(int loaderId)
	{
		// If a loader with this id already exists, restartLoader drops its old data and queries
		// again; otherwise initLoader creates it.
		Loader mJournalLoader = getSupportLoaderManager().getLoader(loaderId);
		
		if(mJournalLoader != null)
			getSupportLoaderManager().restartLoader(loaderId, null, this);
		else
			getSupportLoaderManager().initLoader(loaderId, null, this);
	}	
}
