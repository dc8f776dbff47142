/*
 * Re-validates the authentication of a list of journals, or of a single new journal, and then
 * reports the outcome through local broadcasts. An application-wide flag keeps a second run from
 * starting while one is marked in progress. A per-journal preference keeps a journal from being
 * validated twice at once. Validation fills three shared collections: journals that succeeded,
 * grouped by authentication type; journals whose subscription expired; and journals that failed.
 * After the loop, unless the device was offline or a validation threw, these are sent in this
 * order. The successes go out as one broadcast per type with code 5, the expired journals with
 * code 4 and the failures with code 1. A final broadcast with code 0 follows when at least one
 * journal authenticated.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.JournalController;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AutomaticReauthenticateTask implements Runnable {

	private final Context mContext;
	private final AuthenticationController authenticationController;
	/**
	 * The journals to validate; the second constructor uses the caller's list as it is given.
	 */
	private List<Integer> journalIdList;
	/**
	 * Maps each authentication type to the journal names that succeeded with it; it is filled by
	 * validateAuthenticationResult.
	 */
	private HashMap<Integer, List<String>> successJournalMap;
	private List<String> subscriptionExpiredList;
	private List<String> failureJournalList;
	/**
	 * OR-accumulated across all journals, so a single success is enough to trigger the code 0
	 * broadcast.
	 */
	private boolean atLeastOneAuthenticatedJournal = false;
	private final AppPreferences appPreferences;
	
	public AutomaticReauthenticateTask(Context context, int newJournalId) {
		
		mContext = context;
		authenticationController = new AuthenticationController(context);
		appPreferences = new AppPreferences(context);
		journalIdList = new ArrayList<Integer>();
		journalIdList.add(newJournalId);
		
	}
	
	public AutomaticReauthenticateTask(Context context, List<Integer> journalIdList) 
	{
		mContext = context;
		authenticationController = new AuthenticationController(context);
		appPreferences = new AppPreferences(context);
		this.journalIdList = journalIdList;
	}
	
	@Override
	public void run() {
		
		// If another re-authentication is already marked in progress, this run does nothing at
		// all.
		if(!((AppState) mContext.getApplicationContext()).isReAuthenticateInProgress())
		{
			((AppState) mContext.getApplicationContext()).setReAuthenticateInProgress(true);
			
			// This stays 0 unless the device is offline or a journal validation throws; -1
			// suppresses every broadcast.
			int result = 0; 
		
			final ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			boolean online = Utils.isOnline(connectivityManager);
			
			if (online){
				
				WebServiceConsumerBO webserviceBo = WebServiceConsumerBO.getInstance(mContext);
				String currentIP = webserviceBo.consumeAuthenticationIP().trim();
															
				// An invalid IP is not stored, but validation still goes ahead.
				if (Utils.hasValidIPFormat(currentIP))
				{
					((AppState)mContext.getApplicationContext()).setExternalIP(currentIP);	
				}	
												
				// Fresh collections are created on each online run; the process methods return
				// early if these are still null after an offline run.
				successJournalMap = new HashMap<Integer, List<String>>();
				subscriptionExpiredList = new ArrayList<String>();
				failureJournalList = new ArrayList<String>();
				JournalController journalController = new JournalController(mContext);
				
				for(int journalId: journalIdList)
				{
					// A journal already marked as authenticating elsewhere is skipped and not
					// counted as a failure.
					if(!appPreferences.isAuthenticating(journalId)) {
						
						try
						{
							// Once the thread is interrupted, the remaining journals are not
							// validated, but the finally block still clears their flags.
							if(!Thread.currentThread().isInterrupted())
							{
								appPreferences.setIsAuthenticating(journalId, true);
								
								atLeastOneAuthenticatedJournal |= 
										authenticationController.validateAuthenticationResult(journalController, 
											journalId, successJournalMap, subscriptionExpiredList, failureJournalList);
								
							}
						}
						catch(Exception e)
						{
							MCALogger.logWithTag("AUTHENTICATION ERROR", "Error during automatic authentication", e);
							result = -1;
						}
						finally{
							// Runs even after an exception, so a failed journal is never left
							// flagged as authenticating.
							appPreferences.setIsAuthenticating(journalId, false);
						}
					}
				}
				
			}
			else{
				result = -1;
			}
			
			// A single throwing journal cancels all reporting, including for journals that had
			// already succeeded.
			if(result != -1)
			{			
				processSuccessJournalMap();
				processSubscriptionExpiredList();
				processFailureJournalList();
				
				if(atLeastOneAuthenticatedJournal){
					
					//Broadcast a single success result
					Intent intent = new Intent(Utils.getIntentString(mContext, "AutomaticAuthenticationCheckReceiver"));
					intent.putExtra("authenticationResult", 0);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
					
				}

			}
			
			((AppState) mContext.getApplicationContext()).setReAuthenticateInProgress(false);			
			
		}		
		
	}
	
	/**
	 * Sends one broadcast per authentication type. Each lists that type's journal names, joined
	 * with ", " and with the localized "and" word, surrounded by spaces, as the last separator.
	 */
	private void processSuccessJournalMap() {
		
		if(successJournalMap!= null && successJournalMap.size()>0){  
			
			String separator = ", ";
	
			String lastSeparator = " " + mContext.getString(R.string.and) + " ";
			int authenticationType;
			
			Set<Integer> keys = successJournalMap.keySet();
						
			Iterator<Integer> iterator =  keys.iterator();
								
			
			while(iterator.hasNext())
			{
				authenticationType = iterator.next().intValue();
				
				String journalsList = UIUtils.formatListToString(successJournalMap.get(authenticationType), separator, lastSeparator);
				
				Intent intent = new Intent (Utils.getIntentString(mContext, "AutomaticAuthenticationCheckReceiver"));
				intent.putExtra("authenticationExtra", authenticationType);
				intent.putExtra("autenticationMessage", journalsList);
				intent.putExtra("authenticationResult", 5);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
				
			}
		}// end if
		
	}
	
	/**
	 * Sends one broadcast with code 4 that lists every journal whose subscription expired.
	 */
	private void processSubscriptionExpiredList() {

		if(subscriptionExpiredList!= null && subscriptionExpiredList.size()>0)
		{  
			String separator = ", ";
	
			String lastSeparator = " " + mContext.getString(R.string.and) + " ";
							
			String journalsList = UIUtils.formatListToString(subscriptionExpiredList, separator, lastSeparator);
				
			Intent intent = new Intent (Utils.getIntentString(mContext, "AutomaticAuthenticationCheckReceiver"));
			intent.putExtra("autenticationMessage", journalsList);
			intent.putExtra("authenticationResult", 4);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
						
		}// end if
		
	}

	/**
	 * Sends one broadcast with code 1 that lists every journal that failed validation.
	 */
	private void processFailureJournalList() {

		if(failureJournalList!= null && failureJournalList.size()>0)
		{  
			String separator = ", ";
	
			String lastSeparator = " " + mContext.getString(R.string.and) + " ";
							
			String journalsList = UIUtils.formatListToString(failureJournalList, separator, lastSeparator);
				
			Intent intent = new Intent (Utils.getIntentString(mContext, "AutomaticAuthenticationCheckReceiver"));
			intent.putExtra("autenticationMessage", journalsList);
			intent.putExtra("authenticationResult", 1);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);		
						
		}// end if
		
	}
	
}
