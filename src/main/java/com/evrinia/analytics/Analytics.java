package com.evrinia.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.utils.MCALogger;

import java.util.HashMap;
import java.util.Map;

/**
 * <h1>Implementation of Analytics</h1>
 * use this class to invoke log ( flurry,gana) events
 * */
public final class Analytics {

	private final Context mContext;
	public static final String ANALYTICS_CATEGORY = "Category";
	public static final String ANALYTICS_ERROR = "Error";
	public static final String ANALYTICS_GENERAL = "General";
	// singleton instance
	private static Analytics objAnalytics = null;
	// prefix for events logged while the network was off.
	public static final String OFFLINE_NETWORK_STATUS = "OFFLINE - ";
	public String journalTitle =" ";
	/**
	 * analytics constructor
	 * @param context application context
	 */
	private Analytics(Context context) {
		this.mContext = context;
	} // end Analytics method.


	/**
	 * flurry analytics(points analytic)
	 *
	 * @param context context:get context from activity( get activity then call getApplication.
	 */
	public void startFlurry(Context context) {
		// Must run before any logEvent call sends to Flurry; the context is passed straight to
		// FlurryAgent.init.
		String flurryID = context.getResources().getString(R.string.production_flurry_id);
		FlurryAgent.init(context, flurryID);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogEvents(true);
	} // end startFlurry method.

	/**
	 * create gana event
	 *
	 *
	 * @param category String: The category of the event.
	 * @param action String: The action of the event.
	 * @param label String: The label of the event.
	 * @param value Long: The value of the event.
	 */
	private void createGanEvent(String category, String action, String label, Long value) {
		Tracker tracker = ((AppState) mContext.getApplicationContext()).getTracker(AppState.TrackerName.APP_TRACKER);
		HitBuilders.EventBuilder eventBuilder;
		eventBuilder = new HitBuilders.EventBuilder();
		if (category != null) { eventBuilder.setCategory(category); }
		if (action != null) { eventBuilder.setAction(action); }
		if (label != null) { eventBuilder.setLabel(label); }
		if (value != null) { eventBuilder.setValue(value); }
		tracker.send(eventBuilder.build());
	} // end createGanEvent method.

	/**
	 * <h1>log an analytics event</h1>
	 *
	 * this method logs the event on flurry and gana
	 *
	 * @param strMsg String:: log message or description of the event .
	 * @param category String:: category of the event, or null for a general event.
	 * @param versionName String::  The label of the event
	 */
	public void logAnalyticsEvent(final String versionName, String strMsg, final String category) {

		AppPreferences mPreferences = new AppPreferences(mContext);
		journalTitle=mPreferences.getJournalTitle();

		// With no title saved, or with "all journals" chosen, events are prefixed with the app
		// name instead of a journal name.
		if( journalTitle.equals("") || journalTitle.equals(mContext.getString(R.string.all_journals_string) )) {
			journalTitle =mContext.getString(R.string.app_name);
		}else{
			journalTitle = mPreferences.getJournalTitle();
		}

		// Offline events get the OFFLINE prefix in place of the journal title, so they never carry
		// both.
		final String message = ((AppState) mContext.getApplicationContext()).isWasInternetOff() ? OFFLINE_NETWORK_STATUS + strMsg : journalTitle+" "+ strMsg;

		// Sending happens on a new thread per event so the caller never waits on the network.
		new Thread(new Runnable() {


			@Override
			public void run() {

				if (category == null) {
					FlurryAgent.logEvent(message);
					createGanEvent(ANALYTICS_GENERAL,message,versionName, null);
				} else {
					// Only the categorized branch catches failures; an exception in the general
					// branch ends that thread uncaught.
					try {
						Map<String, String> logValues = new HashMap<>();
						logValues.put(ANALYTICS_CATEGORY, message);
						FlurryAgent.logEvent(category, logValues);
						createGanEvent(category,message,versionName, null);
					} catch (Exception e) {
						if(message != null){
							MCALogger.logWithTag("GANA ERROR",message);
						}else{
							MCALogger.logWithTag("GANA ERROR", "Event message is null");
						}

					}
				} // end else(category = null).
			} // end overriding run method.
		}).start(); // end new Thread.
	}// end logAnalyticsEvent method.


	public void logOnFlurry(final String versionName, final String msj){
		new Thread(new Runnable() {
			@Override
			public void run() {
				FlurryAgent.logEvent(msj);
			}
		}).start();



	}

	/**
	 * Runs on the calling thread, unlike logAnalyticsEvent.
	 */
	public void logErrors(Exception e ,String versionName){
		createGanEvent(ANALYTICS_ERROR, e.toString(), versionName, null);
		FlurryAgent.logEvent(e.toString());
	}

	/**
	 * Provides instance of this class
	 *
	 * @param context context
	 * @return Analytics instance
	 */
	public static Analytics getAnalytics(Context context){
		if(objAnalytics == null)
			objAnalytics = new Analytics(context.getApplicationContext());

		return objAnalytics;
	}


}
