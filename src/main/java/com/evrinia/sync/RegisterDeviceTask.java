package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.utils.Utils;

/**
 * Registers the device with the server and notifies the app of the result.
 */
public class RegisterDeviceTask extends AsyncTask<Object, Void, Boolean> {

	private static volatile boolean isRunning; // used from AppState to know that oa is running
	private boolean runAutomaticInstitutionalAuth = false; // to identify if we should run automatic authentication
															// if a user is clicking from Feed, we don't want to
															// run it.
	private Context mContext;	
	
	public RegisterDeviceTask(Context context) {
		mContext = context;
	}

	

	@Override
	protected Boolean doInBackground(Object... params) {
		isRunning = true;
		
		AuthenticationController authController = new AuthenticationController(
				mContext);
		// true if the request was executed
		// Register device
		boolean oaEnded = authController.registerDevice();

		isRunning = false;
		return oaEnded;
	}

	@Override
	protected void onPostExecute(Boolean oaEnded) {
		// The parent always receives true, whatever the registration result was.
		super.onPostExecute(true);

		AppPreferences appPreferences = new AppPreferences(mContext);

		//Send broadcast to div activity
		Intent authenticationIntent = new Intent(Utils.getIntentString(
				mContext, "AuthenticationCheckReceiver"));
		authenticationIntent.putExtra("oaEnded", oaEnded);
		authenticationIntent
				.putExtra(
						"automaticAuthCheck",
						(runAutomaticInstitutionalAuth && ((AppState)mContext.getApplicationContext()).shouldAutoAuthenticate() //using application data to know if we should automatically authenticate
								? true
								: false));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(authenticationIntent);
		
		// send configuration broadcast to initialize variables in activities that depend on device registration
		Intent appConfigurationIntent = new Intent(Utils.getIntentString(mContext, "AppConfigurationReceiver"));
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(appConfigurationIntent);

		// if app was launched for the first time
		if (shouldInitData) {
			//send broadcast to div activity to configure boxes
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(Utils.getIntentString(mContext, "InitDataTask")));
		} else {
			// otherwise stop the tasks.
			ServiceInteraction worker = ServiceInteraction.getInstance(mContext);
			worker.stopTasks(true);
			//update preference to know that app is not running for the first time
			appPreferences.setIsFirstLaunching(false);
		}
	}
	
	public static boolean isRunning(){
		return isRunning;
	}
	
	/**
	 * 
	 * @param runAutomaticInsAuth whether automatic institutional authentication should run
	 */
	public void setRunAutomaticInstitutionalAuth(boolean runAutomaticInsAuth){
		runAutomaticInstitutionalAuth = runAutomaticInsAuth;
	}
	/**
	 * Must be set before execute, since onPostExecute reads it on completion.
	 */
	public boolean shouldInitData = false;
	
	public void setShouldInitData(boolean shouldInitData){
		this.shouldInitData = shouldInitData;
	}

}
