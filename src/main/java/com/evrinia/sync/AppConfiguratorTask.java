/*
 * Fetches the settings configuration from a web service on a background thread and passes any
 * non-empty response to the configuration parser. Then, on the UI thread, it shows the universal
 * alert if needed, sends a local "AppConfigurationChanged" broadcast carrying the interstitial
 * flag, and requests the offline ad image. A static flag lets other code ask whether a run is in
 * progress. The flag is raised when the task is constructed and lowered at the end of the
 * background work, before onPostExecute runs.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.app_configurator.AdsManager;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.app_configurator.JSONAppConfiguratorParser;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.utils.Utils;

public class AppConfiguratorTask extends AsyncTask<Object, Void, Boolean> {

	private Context mContext;
	private boolean mNeedsToShowInterstitial;
	
	public final static String NEEDS_TO_SHOW_INTERSTITIAL = "needsToShowSplashInterstitial";

	/**
	 * Marked volatile because it is written on the constructing thread and the background thread
	 * and read from any thread through isRunning().
	 */
	private static volatile boolean isRunning;	
	
	public AppConfiguratorTask(Context context, boolean needsToShowInterstitial) {
		mContext = context;
		mNeedsToShowInterstitial = needsToShowInterstitial;
		isRunning = true;
	}

	@Override
	protected Boolean doInBackground(Object... args) {

		WebServiceConsumerBO wsConsumerBO = WebServiceConsumerBO
				.getInstance(mContext);
		String webServiceResult = wsConsumerBO.consumeSettingsConfiguration();

		// An empty response skips parsing, but onPostExecute still shows the alert and sends the
		// broadcast.
		if (!webServiceResult.equals("")) {
			JSONAppConfiguratorParser configuratorParser = new JSONAppConfiguratorParser();
			configuratorParser.parseFromJSON(webServiceResult, mContext);
		}
		
		isRunning = false;
		// The result is always true, and onPostExecute never reads it.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean finished) {
		
		//universal alert management
		AppConfiguration.universalAlertManager.showUniversalAlertIfNeeded(mContext);
		
		Intent intent = new Intent (Utils.getIntentString(mContext, "AppConfigurationChanged"));
		intent.putExtra(NEEDS_TO_SHOW_INTERSTITIAL, mNeedsToShowInterstitial);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		//ask for the offline ad image
		AdsManager.getOfflineAdImage(mContext);
	}

	public static boolean isRunning() {
		
		return isRunning;
		
	}
}
