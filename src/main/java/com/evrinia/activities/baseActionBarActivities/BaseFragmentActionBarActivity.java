/*
 * Connects local broadcasts to app-level work and dialogs: authentication checks, app
 * configuration and version tasks, feed refresh, debug messages and a universal alert. The
 * universal alert receiver lives from onCreate to onDestroy. The other six receivers are
 * registered in onStart and removed in onStop, so their broadcasts reach only a started activity.
 * onResume calls onResumeMiscellaneousTasks on first launch or when the inherited
 * isBackFromBackground flag is set; that method registers the device, checks the app version and
 * checks Play services. A flag behind synchronized accessors lets a failed universal alert be
 * retried on the next resume.
 */
package com.evrinia.activities.baseActionBarActivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evrinia.R;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.app_configurator.JSONAppConfiguratorParser;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.BackgroundController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.social.FacebookManager;
import com.evrinia.sync.AppConfiguratorTask;
import com.evrinia.sync.AppVersionTask;
import com.evrinia.sync.RegisterDeviceTask;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.AuthenticationUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.UIUtils;
import com.evrinia.utils.Utils;

import java.util.List;

public class BaseFragmentActionBarActivity extends BaseForegroundActionBarActivity {

	/**
	 * Fragment tag for every dialog shown here except the universal alert, which uses
	 * DEBUG_DIALOG.
	 */
	private static final String DIALOG = "Dialog";
	private static final String DEBUG_DIALOG = "debugDialog";
	/**
	 * Public so that launching activities can put this key in the intent; onCreate reads it into
	 * isComingFromSplashActivity.
	 */
	public static final String IS_COMING_FROM_SPLASH_ACTIVITY = "isComingFromSplashActivity";
	/**
	 * Appended to the grace-period text when zero days are left.
	 */
	private static final String PERIOD = ".";
	
	/**
	 * Set to true only when showUniversalAlertDialog throws, and cleared by onResume just before
	 * it retries.
	 */
	private boolean shouldTryUniversalAlertOnResume = false;
	
	private AppPreferences msp;
	private Analytics mAnalytics;

	/**
	 * While true, onResumeMiscellaneousTasks skips device registration once. It is then reset, so
	 * later returns from background register again.
	 */
	private boolean isComingFromSplashActivity = false;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msp = new AppPreferences(this);
		mAnalytics = Analytics.getAnalytics(this);
		
		
		// the extras may carry a flag telling whether the activity was
				// launched from the splash activity
				Bundle extras = getIntent().getExtras();

				// register receiver for UniversalAlert dialog
				LocalBroadcastManager lbm = LocalBroadcastManager
						.getInstance(BaseFragmentActionBarActivity.this);
				// Removes whatever receiver the field already holds before a new instance replaces
				// it, so this activity keeps a single universal alert registration.
				lbm.unregisterReceiver(receiverCallUniversalAlertTask);
				receiverCallUniversalAlertTask = new CallUniversalAlert();
				lbm.registerReceiver(receiverCallUniversalAlertTask, new IntentFilter(
						Utils.getIntentString(this, "UniversalAlertReceiver")));

				// hasExtra returns true only when extras exist, so extras cannot be null on the
				// next line.
				if (getIntent().hasExtra(IS_COMING_FROM_SPLASH_ACTIVITY)) {
					this.isComingFromSplashActivity  = extras.getBoolean(IS_COMING_FROM_SPLASH_ACTIVITY);
				}
	}
	
	public void onStart() {
		super.onStart();

		mAnalytics.startFlurry(this);

		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(BaseFragmentActionBarActivity.this);
		// A new receiver instance is made on every start, matching the unregister calls in onStop
		// that release the previous instances.
		receiverAuthenticationCheck = new AuthenticationCheckReceiver();
		lbm.registerReceiver(receiverAuthenticationCheck, new IntentFilter(
				Utils.getIntentString(this, "AuthenticationCheckReceiver")));
		
		receiverCallAppConfigurationTask = new CallAppConfigurationTask();
		lbm.registerReceiver(receiverCallAppConfigurationTask, new IntentFilter(
				Utils.getIntentString(this, "AppConfigurationReceiver")));
		
		receiverAutomaticAutentication  = new AutomaticReAuthenticationReceiver();
		lbm.registerReceiver(receiverAutomaticAutentication, new IntentFilter(
				Utils.getIntentString(this, "AutomaticAuthenticationCheckReceiver")));		
		
		receiverCallAppVersionTask = new CallAppVersionTask();
		lbm.registerReceiver(receiverCallAppVersionTask, new IntentFilter(
				Utils.getIntentString(this, "CallAppVersionTask")));		
		
		receiverDebugMessagesTaskFinished = new DebugMessagesTaskFinishedReceiver();
		lbm.registerReceiver(receiverDebugMessagesTaskFinished, new IntentFilter(
				Utils.getIntentString(this, "debugTaskFinished")));
		
		receiverCallFeedTask = new CallFeedSites();
		lbm.registerReceiver(receiverCallFeedTask, new IntentFilter(
				Utils.getIntentString(this, "CallFeedSites")));
	}
	
	protected void onResume() {
		super.onResume();

		// isBackFromBackground is cleared inside onResumeMiscellaneousTasks. A resume caused only
		// by a dialog or another in-app activity therefore skips these tasks and the resume
		// analytics event.
		if ((msp.isFirstLaunching() || isBackFromBackground)) {
			// run only on first launch or when coming back from background
			onResumeMiscellaneousTasks();
			mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName((this)), "Events- Application on Resume", null);

		}
		
		// reset the interstitial flag
		BackgroundController backgroundController = BackgroundController
				.getInstance();
		// Cleared on every resume, so the interstitial state is tracked separately for each
		// visible period of an activity.
		backgroundController.setWasInterstitialShown(false);
		
		Utils.checkForAvailableMemory(this);
			
		// if the showing of universal alert failed last time, try again here
		if (isShouldTryUniversalAlertOnResume()) {
			setShouldTryUniversalAlertOnResume(false);
			AppConfiguration.universalAlertManager.showUniversalAlertIfNeeded(this);
		}
	
	}
	
	protected void onStop() {
		LocalBroadcastManager lbm = LocalBroadcastManager
				.getInstance(BaseFragmentActionBarActivity.this);
		// Each receiver registered in onStart is removed here, before super.onStop. After this
		// point, authentication, configuration, version, debug and feed broadcasts are not handled
		// until the next onStart.
		lbm.unregisterReceiver(receiverAuthenticationCheck);
		lbm.unregisterReceiver(receiverCallAppConfigurationTask);
		lbm.unregisterReceiver(receiverAutomaticAutentication);
		lbm.unregisterReceiver(receiverCallAppVersionTask);
		lbm.unregisterReceiver(receiverDebugMessagesTaskFinished);
		lbm.unregisterReceiver(receiverCallFeedTask);
		
		super.onStop();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(BaseFragmentActionBarActivity.this);
		// The universal alert receiver outlives onStop. An alert sent while the activity is
		// stopped still reaches showUniversalAlertDialog; if showing the fragment then throws, the
		// catch there schedules a retry on resume.
		lbm.unregisterReceiver(receiverCallUniversalAlertTask);
	}
	
	/*
	 * If the app goes from background to foreground we also want these things to
	 * happen.
	 */
	public void onResumeMiscellaneousTasks() {

		// Cleared first so that the same return from background triggers these tasks only once.
		isBackFromBackground = false;

		Utils.checkIfWasUpgraded(this);

		// just run it if it's not coming from app splash activity
		if (!RegisterDeviceTask.isRunning() && !isComingFromSplashActivity) {

			// check if the app is configured to run the automatic institutional authentication at this point, when a
			// device is registering to the notification service 
			boolean isAutoAuth = getResources().getBoolean(R.bool.AutomaticInstitutionalAuthentication);

			// The AutomaticInstitutionalAuthentication boolean resource decides whether
			// registration also starts automatic institutional authentication. Registration is
			// skipped while a registration task is already running, or on the first resume after
			// the splash activity.
			RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(this);
			registerDeviceTask.setRunAutomaticInstitutionalAuth(isAutoAuth);
			registerDeviceTask.execute();
			
		}
		// Reset whether or not registration ran, so only the first resume after the splash skips
		// it.
		isComingFromSplashActivity = false;

		// if it wasn't running (or already finished) the AppVersionTask yet, run
		// it

		if (!msp.isFlagCheckVersion()) {
			// The version task starts only while the stored check-version flag is false.
			// callAppVersionTask also refuses to start a second task while one is running.
			callAppVersionTask();
		}

		validateGoogleServices();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to FacebookManager after the superclass has handled it.
		FacebookManager.onActivityResult(this, requestCode, resultCode, data);
	}
	
	/**
	 * Applies only when free access (OA) is active and no journal has normal authentication.
	 * Example: showOAWarningDialog true, not expired, 2 days left leads to showsOADialog(2,
	 * false), which alerts only if the configured hour limit is at least 48. When the access has
	 * expired, the dialog is shown and then the OA authentication is removed.
	 */
	public void oaAuthenticationCheck(boolean showOAWarningDialog, boolean oaForcedEnded) {
		AuthenticationController authenticationController = new AuthenticationController(
				this);
		if (msp.isOAAuthenticated() && !authenticationController.isNormalAuthenticatedInAtLeastOneJournal()) {
			String expirationDate = msp.getOAExpiration();
			int expirationDaysLeft = AuthenticationUtils.expirationDaysLeft(expirationDate);
			boolean expired = AuthenticationController.authenticationEnded(expirationDate);
			if ((expired || showOAWarningDialog)) {
				showsOADialog(expirationDaysLeft, expired);
			}
			if (expired) {
				authenticationController.deauthenticateOAAuthentication();
			}
		}
		else if (oaForcedEnded) {
			// A forced end with no active OA state is shown as an expired dialog with zero days
			// left.
			showsOADialog(0, true);
		}
	}
	
	
	/**
	 * Shows the subscription reminder message for the journals whose subscription is inside the expiration reminder period.
	 */
	protected void subscriptionReminderCheck() {
	
			// Builds a reminder for journals inside their expiration reminder period. A null or
			// empty list shows nothing.
			AuthenticationController authenticationController = new AuthenticationController(BaseFragmentActionBarActivity.this);
			
			// journals whose subscription is close to expiring
			List<String> journalsToShowSubscriptionExpiration = authenticationController.getJournalsInsideExpirationReminderPeriod();
			if (journalsToShowSubscriptionExpiration != null && journalsToShowSubscriptionExpiration.size() > 0) {
							String title = getString(R.string.expired_subscription_reminder_title);
							String text = "";
							
							if (!msp.isSingleJournal()) {
								String divisor = ", ";
								String lastDivisor = " " + getString(R.string.and) + " ";
								String journalIsOrAre;
								// Chooses the singular or plural word from the list size, so one
								// journal reads differently from several.
								if (journalsToShowSubscriptionExpiration.size() == 1) 
									journalIsOrAre = getString(R.string.journalSingular);
								else
									journalIsOrAre = getString(R.string.journalPlural);
					
								// The journals are joined with ", " and a localized "and" as the
								// last divisor. The format string takes the journal word first and
								// the joined list second.
								String journalList = UIUtils.formatListToString(journalsToShowSubscriptionExpiration, divisor, lastDivisor);
								text = getString(R.string.expired_subscription_reminder_message_title_level);
								text = String.format(text, journalIsOrAre, journalList);
							} else {
								text = getString(R.string.expired_subscription_reminder_message);
							}
							
							// The text is built even when the showSubscriptionReminderMessage
							// resource is false; the dialog is then suppressed, as it is while the
							// activity is finishing.
							if (!isFinishing() && getResources().getBoolean(R.bool.showSubscriptionReminderMessage)) {
								CustomDialogFragment subscriptionReminderDialog = CustomDialogFragment.newInstance(title, text, 550, false, false);
								if(subscriptionReminderDialog != null){
									subscriptionReminderDialog.show(getFragmentManager(),
											DIALOG);
								}
							}
				}
	}
	
	public void showNormalAuthenticationEndedDialog(String message) {
		String title = getString(R.string.authentication_dialog_authentication_ended_title);
		String text = "";
		// With several journals, the broadcast message is inserted into the title-level text; a
		// single journal uses a fixed text.
		if (!msp.isSingleJournal()) {
			text = getString(R.string.authentication_dialog_authentication_ended_text_title_level);
			text = String.format(text, message);
		} else {
			text = getString(R.string.authentication_dialog_authentication_ended_text);
		}
		
		if (!isFinishing()) {
			CustomDialogFragment NormalAuthenticationEndedDialog= CustomDialogFragment.newInstance(title, text, 550, false, false);
			if(NormalAuthenticationEndedDialog != null){
				NormalAuthenticationEndedDialog.show(getFragmentManager(),
			  DIALOG);
			}
		}
	}
	
	private void showAuthenticationInGracePeriodDialog(String message, int daysLeft){
		String title;
		String text = "";

	
		title = getString(R.string.grace_period_notification_title);
			
		if (!msp.isSingleJournal()) {
			text =  getString(R.string.grace_period_notification_message_title_level);
			text =  String.format(text, message);
			
		} else {
			text =  getString(R.string.grace_period_notification_message);
		}
	
	
	// When days remain, the renew sentence is appended and the whole string is formatted with
	// daysLeft, so the day count fills a placeholder in the combined text. With zero days, only a
	// period is appended.
	if (daysLeft != 0){
			text = " " + text + " " + getString(R.string.grace_period_notification_renew_subscription);
			text = String.format(text, daysLeft);
		
	} else {
			text = text + PERIOD;
	}
	

	
		// A negative daysLeft, such as the -1 default used when the broadcast has no
		// authenticationExtra, builds the text but shows no dialog.
		if (!isFinishing() && daysLeft >= 0) {
			CustomDialogFragment AuthenticationInGracePeriodDialog= CustomDialogFragment.newInstance(title, text, 550, false, false);
			if(AuthenticationInGracePeriodDialog != null){
				AuthenticationInGracePeriodDialog.show(getFragmentManager(),
					DIALOG);
			}
		}
	}
	
	private void showAuthenticationSubscriptionExpired(String message){
		String title = getString(R.string.expired_subscription_notification_title);
		String text = "";

		if (!msp.isSingleJournal()) {
			text = getString(R.string.expired_subscription_notification_message_title_level);
			text = String.format(text, message);
			
		} else {
			text = getString(R.string.expired_subscription_notification_message);
			text = String.format(text);
		}
		
		
		if (!isFinishing()) {
			CustomDialogFragment AuthenticationSubscriptionExpiredDialog= CustomDialogFragment.newInstance(title, text, 550, false, false);
			if(AuthenticationSubscriptionExpiredDialog != null){
				AuthenticationSubscriptionExpiredDialog.show(getFragmentManager(),
					DIALOG);
			}
		}
	}
	
	
	//// this is for the Free Access dialogs
	protected void showsOADialog(int expirationDaysLeft, boolean expired) {
		// The AppState flag keeps OA dialogs from stacking. This method sets it before showing a
		// dialog and never clears it.
		if (!((AppState) getApplication()).isShowingOADialog()) {
			// if expired
			if (expired) {
				((AppState) getApplication()).setShowingOADialog(true);
				CustomDialogFragment AuthenticationSubscriptionExpiredDialog= CustomDialogFragment.freeAccessExpired(this);
				if(AuthenticationSubscriptionExpiredDialog != null){
					AuthenticationSubscriptionExpiredDialog.show(getFragmentManager(), DIALOG);
				}
			} else {
				// compare the days left, in hours, with the configured alert limit
					if (expirationDaysLeft * 24 <= getResources().getInteger(R.integer.free_access_alert_hours_limit)) 
						{
							((AppState) getApplication()).setShowingOADialog(true);
							CustomDialogFragment AuthenticationSubscriptionExpiredDialog= CustomDialogFragment.freeAccessAlert(this);
							if(AuthenticationSubscriptionExpiredDialog != null){
								AuthenticationSubscriptionExpiredDialog.show(getFragmentManager(),
							 DIALOG);
							}
						}
			}
		}
	}

	/**
	 * Reads and writes of the retry flag both synchronize on this activity instance.
	 */
	public synchronized boolean isShouldTryUniversalAlertOnResume() {
		return shouldTryUniversalAlertOnResume;
	}

	public synchronized void setShouldTryUniversalAlertOnResume(
			boolean shouldTryUniversalAlertOnResume) {
		this.shouldTryUniversalAlertOnResume = shouldTryUniversalAlertOnResume;
	}
	
	/**
	 * Loads the stored configuration before starting the network task. The isRunning guard
	 * prevents repeated broadcasts from starting a second task.
	 */
	public class CallAppConfigurationTask extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// retrieve saved app configuration from DB (defaults or last
			// configuration)
			// in case it wasn't already retrieved
			JSONAppConfiguratorParser
					.loadAppConfigurationDataFromDB(context);

			if (!AppConfiguratorTask.isRunning()) {
				AppConfiguratorTask appConfiguratorTask = new AppConfiguratorTask(
						context, true);
				appConfiguratorTask.execute();
			}
		}
	}
	
	public class CallAppVersionTask extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			callAppVersionTask();

		}
	}
	
	/**
	 * Only task id 1 maps to a message. Any other id, or the -1 default when taskId is missing, is
	 * ignored.
	 */
	public class DebugMessagesTaskFinishedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
		
			// Intents without extras are ignored before any task id is read.
			if (intent != null && intent.getExtras() != null) {
				// get the id of the task finished
				int taskId = intent.getIntExtra("taskId", -1);
				// according to the task id, get the message to show
				switch (taskId) {
				case 1:
					showSimpleToastAlert(getString(R.string.debugTaskImagesDownloadCompleted));
					break;
			
				}
			}
		}
	}
	
	public class CallFeedSites extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			callFeedSitesTask();
		}
	}
	
	/**
	 * Shared by the broadcast receiver and onResumeMiscellaneousTasks. The isRunning guard keeps a
	 * single version task active.
	 */
	protected void callAppVersionTask() {
		// run the app task version
		if (!AppVersionTask.isRunning()) {
			AppVersionTask appVersionTask = new AppVersionTask(this);
			appVersionTask.execute();
		}
	}
	
	protected void callFeedSitesTask() {
		//Create rss task
		ServiceInteraction sI = ServiceInteraction.getInstance(getApplicationContext());
		sI.createFeedsTask();
	}
	
	
	public class CallUniversalAlert extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// show dialog with the message
			showUniversalAlertDialog();
		}
	}
	
	/**
	 * The subscription reminder runs even when offline, because only authenticationCheck checks
	 * connectivity.
	 */
	public class AuthenticationCheckReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			authenticationCheck(intent);
			subscriptionReminderCheck();
		}
	}
	
	/**
	 * Offline broadcasts are dropped. Result 1 shows normal authentication ended, 5 shows the
	 * grace period and 4 shows subscription expired; any other value, including the -1 default,
	 * shows nothing.
	 */
	public class AutomaticReAuthenticationReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Utils.isOnline((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
			int authResult = intent.getIntExtra("authenticationResult", -1); 
			String message = intent.getStringExtra("autenticationMessage");
			// Defaults to -1 when the extra is absent, which makes the grace-period method skip
			// its dialog.
			int expirationAuthInDays = intent.getIntExtra("authenticationExtra", -1); 
			
			switch(authResult) {
				case 1:
					showNormalAuthenticationEndedDialog(message);
					break;
				case 5:
					showAuthenticationInGracePeriodDialog(message, expirationAuthInDays);
					break;
				case 4:
					showAuthenticationSubscriptionExpired(message);
					break;
				}
			}
		}

	}
	
	/**
	 * Runs only online, so offline devices keep the current free-access state. The automatic
	 * reauthentication check and the OA check always run together; the OA check is told to show
	 * its warning and whether the broadcast forced OA to end.
	 */
	protected void authenticationCheck(Intent intent) {
		if (Utils.isOnline((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))) {
		// do this verification just if the device is online, otherwise we continue showing the current
		// freeAccess state
		AuthenticationController authenticationController = new AuthenticationController(getApplication());
		authenticationController.checkForAutomaticReauthenticationAndExecuteTask();
		boolean oaForcedToEnd = intent.getBooleanExtra("oaEnded", false);
		this.oaAuthenticationCheck(true, oaForcedToEnd);
		
		boolean isAuthCheck = intent.getBooleanExtra("automaticAuthCheck", false);
		
		// The automatic-authentication request in AppState is cleared before the institutional
		// authentication task starts.
		if(isAuthCheck) {
			((AppState)getApplicationContext()).setShouldAutoAuthenticate(false);
			authenticationController.runAutomaticInstitutionalAuthenticationTask();
			}
		}
		}
	
	/**
	 * Shows nothing itself: it sends a ProgressBarUpdate broadcast with SHOW_MESSAGE set, and
	 * whichever receiver handles that intent displays the text.
	 */
	void showSimpleToastAlert(String debugMessage) {
		Intent broadcastIntent = new Intent(Utils.getIntentString(
				this, "ProgressBarUpdate"));
		broadcastIntent.putExtra("SHOW_MESSAGE", true);
		broadcastIntent.putExtra("SHOW_MESSAGE_TEXT", debugMessage);
		LocalBroadcastManager.getInstance(this).sendBroadcast(
				broadcastIntent);
	}
	
	
	
	/**
	 * Errors the user can resolve use the Play services error dialog with request code 0. Other
	 * errors show a custom not-supported dialog, and success shows nothing.
	 */
	private void validateGoogleServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int googleAvailability = googleAPI.isGooglePlayServicesAvailable(this);
		if (googleAvailability != ConnectionResult.SUCCESS) {
		    if (googleAPI.isUserResolvableError(googleAvailability))
		        googleAPI.getErrorDialog(this, googleAvailability, 0).show();
		    else {
		        CustomDialogFragment googleServicesDialog = CustomDialogFragment.showGoogleServicesNotSupportedDialog(this);
		        if(googleServicesDialog != null){
		        	googleServicesDialog.show(getFragmentManager(), DIALOG);
		        }
		    }
		}
	}
	
	/**
	 * The dialog is created with empty title and text and a final true argument. The alert is
	 * marked as showing only after show returns; if anything throws, the mark is never set and the
	 * retry flag makes onResume try again.
	 */
	void showUniversalAlertDialog() {
		

		// show the dialog here
			try {
			CustomDialogFragment universalAlertDialog = CustomDialogFragment.newInstance(
					"", "", 550, false, true);
			if(universalAlertDialog != null){
				universalAlertDialog.show(getFragmentManager(), DEBUG_DIALOG);
			}
			AppConfiguration.universalAlertManager.setAlreadyShowingAlert(true);

		} catch (Exception e) { 
			MCALogger.logError(e.getMessage());
			// if the alert doesn't show, it just won't be marked as already shown
			// so it will try again on the next resume
			setShouldTryUniversalAlertOnResume(true);

		}
		
		
	}
	
	/**
	 * Receiver fields are reassigned in onStart or onCreate and passed to unregister in onStop or
	 * onDestroy.
	 */
	private BroadcastReceiver receiverAuthenticationCheck, receiverAutomaticAutentication;
	private BroadcastReceiver receiverCallAppConfigurationTask, receiverCallUniversalAlertTask, receiverCallAppVersionTask;
	private BroadcastReceiver receiverDebugMessagesTaskFinished, receiverCallFeedTask;
}
