/*
 * Asks the server in the background for the latest published app details and compares that version
 * with the build's internal version. If the server version is greater, it stores the update
 * message, the URL and a required flag in preferences. It shows the update dialog only when the
 * context is an Activity that is not finishing. If the server version is not greater, those three
 * preferences are cleared. A static flag reports a run as active from onPreExecute until the end
 * of onPostExecute.
 */
package com.evrinia.sync;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.entities.AppDetails;
import com.evrinia.utils.Utils;

public class AppVersionTask extends AsyncTask<Object, Boolean, Boolean>
{
    private static final String DIALOG = "Dialog";
	private final transient Context mContext;
	private AuthenticationController authenticationController;
	private AppDetails appDetails;
	
	private static boolean mIsRunning = false;
	
	public AppVersionTask(Context context)
	{
		mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		
		mIsRunning = true;
		
		// The controller is created here, on the UI thread, so it exists before doInBackground
		// calls it.
		authenticationController = new AuthenticationController(mContext);
	}
	
	@Override
	protected Boolean doInBackground(Object... params) 
	{
		if(!isCancelled())
		{
			appDetails = authenticationController.validateVersion();
		}
		
		// The result is false when no details came back or the task was cancelled before the
		// request; in both cases onPostExecute leaves the stored update preferences unchanged.
		return appDetails != null ? true : false;
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		
		CustomDialogFragment dialog;
		
		AppPreferences appPreferences = new AppPreferences (mContext);		
		
		if (result)
		{
			String buildVersion = mContext.getString(R.string.InternalBuildVersion);
			
			if (Utils.checkIfVersionIsGreater(appDetails.getAppVersion(), buildVersion, false))
			{
				appPreferences.savePreference("update_message", appDetails.getMessage());
				appPreferences.savePreference("update_url", appDetails.getUpdateUrl());
				// Stored as true only when the app type string is exactly "Required", with
				// matching case.
				appPreferences.savePreference("update_required", appDetails.getAppType().equals("Required"));
				if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
					//Only show the dialog on an activity that is not finishing
					dialog = CustomDialogFragment.createUpdateDialog(mContext);
					dialog.show(((Activity)mContext).getFragmentManager(), "Dialog");
				}
			}
			else
			{
				//resets the preferences
				appPreferences.savePreference("update_message", "");
				appPreferences.savePreference("update_url", "");
				appPreferences.savePreference("update_required", false);
			}
		}
		
		mIsRunning = false;
		
	}

	public static boolean isRunning() {

		return mIsRunning;
	}
	
}
