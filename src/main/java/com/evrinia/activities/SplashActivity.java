/*
 * Runs the launch screen. On creation it stores the device type, the screen density and version
 * state in preferences, starts the background service and starts GCM registration when needed.
 * From onStart to onStop it listens on four local broadcasts that background tasks send to move
 * the flow forward: check the database, insert initial data, show an error, or open the next
 * screen. The lifecycle callbacks and receivers share boolean flags. These flags decide whether
 * the next screen opens at once or waits for the next onResume, and where the flow picks up again
 * after a pause.
 */
package com.evrinia.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.HybridJournalsSelectionActivity.HybridJournalsSelectionActivity;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.app_configurator.AdsManager;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.constants.Constants;
import com.evrinia.counter.CounterManager;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.sync.RegisterDeviceTask;
import com.evrinia.sync.RegisterForGCMTask;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.Date;

public class SplashActivity extends Activity {

	/**
	 * Tag used for every dialog fragment this activity shows.
	 */
	private static final String DIALOG = "Dialog";

	/**
	 * Set once the next screen has been started, so displayMainActivity never launches it twice.
	 */
	private Boolean mainActivityShown = false;
	/**
	 * True only between onResume and onPause, so the next screen is started only while this
	 * activity is in the foreground.
	 */
	private boolean canShowMainActivity = false;
	/**
	 * A request to show the next screen that could not be honoured yet; the next onResume acts on
	 * it.
	 */
	private boolean shouldShowMainActivity = false;
	/**
	 * Set when a RegisterDeviceTask is launched; onResume uses it to pick the next step, and it is
	 * passed on to the next screen as an extra.
	 */
	private boolean isRegisterStarted = false;
	private boolean isInitialDataStarted = false;
	/**
	 * Cleared by the first onPause, so onResume repeats the database steps only after the activity
	 * has been paused at least once.
	 */
	private boolean isSplashJustCreated = true;

	// Duration of wait
	private static final int SPLASH_TIME = 2500;

	/**
	 * Created in onStart and unregistered in onStop, so broadcasts that arrive while the activity
	 * is stopped are not handled here.
	 */
	private BroadcastReceiver receiverShow;
	private BroadcastReceiver receiverCheck;
	private BroadcastReceiver receiverShowError;
	private BroadcastReceiver receiverInitData;

	private Context mContext;
	private AppPreferences mAppPreferences;


	private Analytics analytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;
		mAppPreferences = new AppPreferences(mContext);

		// Flag for knowing that we should check for synchronization (we should do it only once)
		isSplashJustCreated = true;

		// FEATURE_NO_TITLE has to be requested before setContentView is called further down.
		if (!Constants.HAS_HONEYCOMB) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		/*
		* Finish when launched from the launcher while this is not the task root
		*/
		if (!isTaskRoot()) {
			// A launcher MAIN intent arriving when this is not the task root means the app already
			// has a running task, so this extra splash finishes.
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
					intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
				finish();
			}
		}
		
        // Records whether the device was offline at launch, read later through AppState.
        AppState appState = ((AppState) mContext.getApplicationContext());

        // Check if Connectivity is Off.
        appState.setWasInternetOff(!Utils.isOnline((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE)));

		
		// Get the current android type device for the css files
		mAppPreferences.savePreference("DeviceType", getDeviceType());
		
		// Get the current density for the css files
		mAppPreferences.savePreference("DeviceDensity", getDeviceDensityForCss());
		
		// flag for the actions 'onFirstLaunching' implementation
		mAppPreferences.setIsFirstLaunching(true);

        // The service is started before the layout is set, so background tasks can begin while the
        // splash is drawn.
        ServiceInteraction serviceInteraction = ServiceInteraction.getInstance(getApplicationContext());
        serviceInteraction.startService();

		setContentView(R.layout.activity_splash);
		
		analytics = Analytics.getAnalytics(this);
		
		// The article view counter is reset on every launch.
		mAppPreferences.savePreference("ArticlesViewsCounter", 0);
		mAppPreferences.savePreference("FilenameCssCaption", getResources().getString(R.string.css_caption_file_name));

		// Update new app version in shared preferences
		String lastVersionName = mAppPreferences.getLastVersionName();
		// An empty stored version means a first install. Either that or a newer build clears the
		// environment server, stores the new version and sets flagFillNewsName.
		String buildVersion = getString(R.string.InternalBuildVersion);

		if ("".equals(lastVersionName) || Utils.checkIfVersionIsGreater(buildVersion, lastVersionName, false)) {
			mAppPreferences.setEnvironmentServer("");
			mAppPreferences.savePreference("lastVersionName", buildVersion);
			mAppPreferences.savePreference("flagFillNewsName", true);
		}

		// Registration runs from onCreate only, so it happens once per splash instance.
		checkForGCMCall();
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
        // Start Flurry service
		analytics.startFlurry(this);
		// Logs the app launch tagged with the current version name.
		analytics.logAnalyticsEvent(
				AppInfo.getAppVersionName(this),
				"Events- Application Started/app launched", null);

        // Create the broadcast receivers
        receiverShow = new ShowMainActivity();
        receiverCheck = new CheckDatabase();
        receiverShowError = new ShowError();
        receiverInitData = new InitData();

        // Each filter action comes from Utils.getIntentString with a short name, so senders must
        // build their actions with the same name.
        LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(this);

        // Register our broacast receiver with the manager.
        broadcasterInstance.registerReceiver(
                receiverShow,
                new IntentFilter(Utils.getIntentString(this, "ShowMainActivity")));
        broadcasterInstance.registerReceiver(
                receiverCheck,
                new IntentFilter(Utils.getIntentString(this, "CheckDatabase")));
        broadcasterInstance.registerReceiver(
                receiverShowError,
                new IntentFilter(Utils.getIntentString(this, "ShowError")));
        broadcasterInstance.registerReceiver(
                receiverInitData,
                new IntentFilter(Utils.getIntentString(this, "InitDataTask")));
    }

    @Override
    public void onResume() {
        super.onResume();
		// From here on displayMainActivity may start the next screen.
		canShowMainActivity = true;

        // Universal Alert Manager
		// Allows the universal alert to show
		AppConfiguration.universalAlertManager.setAlreadyShowingAlert(false);
		AppConfiguration.universalAlertManager.setShouldShowAlert(true);
		AdsManager.setShouldShowLaunchInterstitial(true);

		// Honours a request made while the activity was paused.
		if (shouldShowMainActivity) {
			displayMainActivity();
		}
		
		// Checking the Database
		if (! isSplashJustCreated) {
			if (! isRegisterStarted) {
				checkDatabase();
			} else if (! isInitialDataStarted) {
				Boolean isOnLine = Utils.isOnline((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
				insertInitialData(isOnLine);
			}
		}
    }
	
	@Override
	public void onPause() {
		// Blocks starting the next screen while in the background and marks that later resumes
		// should re-run the database steps.
		canShowMainActivity = false;
		isSplashJustCreated  = false;
		super.onPause();
	}

	@Override
	protected void onStop() {
        // Receivers are removed before super.onStop, matching their registration in onStart.
        LocalBroadcastManager broadcasterInstance = LocalBroadcastManager.getInstance(this);
        broadcasterInstance.unregisterReceiver(receiverShow);
        broadcasterInstance.unregisterReceiver(receiverCheck);
		broadcasterInstance.unregisterReceiver(receiverShowError);
		broadcasterInstance.unregisterReceiver(receiverInitData);

		super.onStop();
	}

	/**
	 * Opens the next screen, stops the service's tasks with true and clears the first-launch flag
	 * set in onCreate.
	 */
	public class ShowMainActivity extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			displayMainActivity();
			ServiceInteraction.getInstance(mContext).stopTasks(true);
			mAppPreferences.setIsFirstLaunching(false);
		}
	}

	public class CheckDatabase extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkDatabase();
		}
	}

	public class ShowError extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Skips the dialog while the activity is finishing, because the fragment cannot be
			// shown then.
			if (mContext instanceof Activity && ! ((Activity) mContext).isFinishing()) {
				CustomDialogFragment.newInstance(mContext, R.string.errorTitle, R.string.errorInsertData, 552, false, false).show(getFragmentManager(), DIALOG);
			}
		}
	}

	public class InitData extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connectivity is checked again when the broadcast arrives, not reused from earlier.
			Boolean isOnLine = Utils.isOnline((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
			insertInitialData(isOnLine);
		}
	}

	/**
	 * Show the Main Activity (Journals or Home), if the condition has finally
	 * been verified (canShowMainActivity).
	 * If not, enable the automatic display when onResume will be called.
	 */
	public void displayMainActivity() {
		// Synchronised on the mainActivityShown flag object so concurrent calls cannot both pass
		// the check.
		synchronized(mainActivityShown) {
			if (! mainActivityShown && canShowMainActivity) {
				mainActivityShown = true;
				shouldShowMainActivity = false;
				Intent activityIntent;
				// A resource boolean chooses the journal selection screen or the home screen.
				if (mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode)) {
					activityIntent = new Intent(this, HybridJournalsSelectionActivity.class);
				} else {
					activityIntent = new Intent(this, HomeActivity.class);
				}
				activityIntent.putExtra("isComingFromSplashActivity", isRegisterStarted);
				startActivity(activityIntent);
				// Passes the current time in seconds; for example 12,345 ms divided by 1000 gives
				// 12.
				CounterManager.sendUsageDataIfRequired(mContext, new Date().getTime() / 1000, false, false);
				finish();
			} else {
				// The screen is either already shown or not in the foreground, so the request is
				// stored for onResume.
				shouldShowMainActivity = true;
			}
		}
	}
	
    private void checkForGCMCall() {
		// Registration runs when no key is stored or when the stored key has not been migrated.
		if (mAppPreferences.getRegistrationKey().length() <= 0 || !mAppPreferences.isGCMMigrated()) {
	    	callGCM();
	    }
    }
    
	private void callGCM() {
		// Registration is attempted only when checkPlayServices returns true.
		if(checkPlayServices()){
			registerInBackground();
		}else{
			MCALogger.logError(getString(R.string.gs_not_valid_apk_found));
		}
	}

	private void registerInBackground(){
		RegisterForGCMTask registerForGCMTask = new RegisterForGCMTask(this);
		registerForGCMTask.execute();
	}
	
	private void checkDatabase() {
		Boolean isOnLine = Utils.isOnline((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
		((AppState) getApplicationContext()).setWasInternetOff(!isOnLine);
		// If the database is already filled, the next screen opens after SPLASH_TIME (2500 ms).
		// Otherwise assets are copied and device registration begins.
		if (mAppPreferences.isFlagFillDb()) {
			// The Handler attaches to the calling thread's looper. If the activity is paused when
			// the delay ends, displayMainActivity defers the screen until onResume.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					displayMainActivity();
				}
			}, SPLASH_TIME);
		} else {
			IOUtils iou = IOUtils.getInstance(this);
			iou.copyAssets();
			// Fresh assets have just been copied, so update_required is cleared.
			mAppPreferences.savePreference("update_required", false);
			initRegister(isOnLine);
		}
	}
	
	private void insertInitialData(Boolean bIsOnline) {
		// Online with enough memory queues the feeds, events and initial data tasks. Low memory
		// exits the app. Offline shows the no-internet dialog.
		if (bIsOnline) {
			if (Utils.hasEnoughMemory()) {
				ServiceInteraction serviceInteraction = ServiceInteraction.getInstance(this);
				serviceInteraction.createFeedsTask();
				serviceInteraction.createFillEventsTask();
				serviceInteraction.createInitialDataTask();
				isInitialDataStarted = true;
				// The next screen opens on the following onResume, or when ShowMainActivity is
				// broadcast.
				shouldShowMainActivity = true;
			} else {
				Utils.exitAppAndSendBroadcast(mContext, R.string.no_memory_title, R.string.no_memory_message);
			}
		} else {
			CustomDialogFragment.noInternetAccess(this, 552).show(getFragmentManager(), DIALOG);
		}
	}

	private void initRegister(Boolean bIsOnline) {
		// A new registration task starts only when online and no registration is already running;
		// any other case shows the no-internet dialog.
		if (bIsOnline  && !RegisterDeviceTask.isRunning()) {
			RegisterDeviceTask registerTask = new RegisterDeviceTask(this);
			boolean isRunAutomaticInstitutionalAuth = getResources().getBoolean(R.bool.AutomaticInstitutionalAuthentication);
			registerTask.setRunAutomaticInstitutionalAuth(isRunAutomaticInstitutionalAuth);
			registerTask.setShouldInitData(true);
			registerTask.execute();
			// Marks registration as started so onResume moves on to inserting initial data instead
			// of checking the database again.
			isRegisterStarted = true;
		} else {
			CustomDialogFragment.noInternetAccess(this, 552).show(getFragmentManager(), DIALOG);
		}
	}

	@Override
	public void onBackPressed() {
		// Back finishes the splash.
		finish();
	}

	/***
	 * Get the android_idpi, android_hdpi or android_mdpi
	 * according to the screen layout size.
	 * @return string str
	 */
	public String getDeviceType(){
	    // Masks screenLayout with the size constants. A normal screen (2) gives 2 & 4 = 0 and 2 &
	    // 3 = 2, so it keeps android_idpi. A large screen (3) matches the second test and gives
	    // android_mdpi.
	    String str = "android_idpi";
		int screenLayout = this.getResources().getConfiguration().screenLayout;
		if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
			str = "android_hdpi";
		else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			str = "android_mdpi";
		return str;
	}


	/***
	 * Get the android_mdpi, android_hdpi, android_xhdpi, android_xxhdpi
	 * according to the screen density size = the value of dpi
	 * @return string str
	 */
	public String getDeviceDensityForCss(){
		String str;
		// Get the screen's density
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Maps densityDpi to buckets at 160, 240 and 320. For example 213 gives android_hdpi and
		// 480 gives android_xxhdpi.
		if (metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
			str = "android_mdpi";
		} else if (metrics.densityDpi <= DisplayMetrics.DENSITY_HIGH) {
			str = "android_hdpi";
		} else if (metrics.densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
			str = "android_xhdpi";
		} else {
			str = "android_xxhdpi";
		}
		return str;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View v = findViewById(R.id.splashBackground);
		
		// Detaches the old background drawable's callback before it is replaced.
		v.getBackground().setCallback(null);
		
		/** If the orientation is landscape */
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			/** Set the background resource */
			v.setBackgroundResource(R.drawable.Splash_Screen_Image_land);
		}
		
		/** Else if the orientation is in portrait */
		else{
			/** Set the background resource */
			v.setBackgroundResource(R.drawable.Splash_Screen_Image_port);
		}
	}
	
	private boolean checkPlayServices(){
		boolean flag = true;
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
        // A user-resolvable error shows Google's error dialog but still returns true. Only an
        // unresolvable error returns false and shows a toast.
        if(result != ConnectionResult.SUCCESS) { 
            if(googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 0).show(); 
            }
            else{
            	flag = false;
				MCALogger.logError(getString(R.string.gs_not_supported_message));
				Toast.makeText(this, getString(R.string.gs_not_supported_message), Toast.LENGTH_SHORT).show();
            }
        }
		return flag;
	}
}
