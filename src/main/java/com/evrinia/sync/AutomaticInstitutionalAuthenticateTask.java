/*
 * When the device is online, it asks the web service for the external IP. Unless the user already
 * has open-access authentication or the IP is badly formed, it stores that IP in the application
 * state. It then tries to authenticate every unauthenticated journal with it. A result code of 0
 * is recorded as an analytics event. Offline, or under either excluded condition, it does nothing.
 */
package com.evrinia.sync;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.utils.Utils;

public class AutomaticInstitutionalAuthenticateTask implements Runnable {

	private final Context mContext;
	private final AuthenticationController authenticationController;
	
	public AutomaticInstitutionalAuthenticateTask(Context context, AuthenticationController authController){
		
		mContext = context;
		authenticationController = authController;
	}
	
	@Override
	public void run() {
		
		final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		boolean online = Utils.isOnline(connectivityManager);
		
		if (online){
			
			AppPreferences appPreferences = new AppPreferences(mContext);
			String currentIP;
			AuthenticationController.AuthenticationResultObject authenticationResult;
			
			WebServiceConsumerBO webserviceBo = WebServiceConsumerBO.getInstance(mContext);
			// The trim keeps surrounding whitespace in the response from failing the format check.
			currentIP = webserviceBo.consumeAuthenticationIP().trim();		
			
			boolean openAccess = appPreferences.isOAAuthenticated();
			
			boolean validIP = Utils.hasValidIPFormat(currentIP);
			
			// Both conditions must hold, so an open-access user never triggers IP authentication,
			// even with a valid IP.
			if(!openAccess && validIP)
			{
							
				((AppState)mContext.getApplicationContext()).setExternalIP(currentIP);
												
				authenticationResult = authenticationController.authenticateAllUnauthenticatedJournals(
																		5, 
																		currentIP, null, null, null);
				
				// Only code 0 is logged; any other result is dropped silently here.
				if(authenticationResult.getAuthenticationResult() == 0)
				{
					Analytics.getAnalytics(mContext).logAnalyticsEvent(
							AppInfo.getAppVersionName(mContext),
							"Institutional Authentication", 
							"User Authenticated");
				}
			
			}
		
		}
		
	}
	
	
}
