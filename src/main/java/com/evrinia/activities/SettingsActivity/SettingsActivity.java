/*
 * Runs the settings screen of the journal app: it reads stored preferences into the rows of the
 * layout, lets the user change font size, content retention, caching level, sharing e-mail and, in
 * debug mode, the server environment, and hands the changes back to its caller through result
 * codes set in onBackPressed. It also drives authentication: a status dialog in multi-journal
 * mode, or an authentication dialog offering individual login, institutional login by external IP,
 * and institutional login by e-mail. Background tasks fetch the external IP, authenticate or clear
 * tokens, and report back through local broadcasts, which the receivers registered in onStart turn
 * into refreshed labels or a dismissed dialog. Loader callbacks feed journal cursors into the
 * recycler adapters of the subscription and status dialogs. The field mAuthenticationType is set
 * before a task starts and read again when its result arrives, so it links the click, the task and
 * the result dialog.
 */
package com.evrinia.activities.SettingsActivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.linkedin.platform.APIHelper;
import com.linkedin.platform.DeepLinkHelper;
import com.linkedin.platform.LISessionManager;
import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;
import com.evrinia.R;
import com.evrinia.activities.HomeActivity.HomeActivity;
import com.evrinia.activities.PhoneDialogs.ManageSubscriptionsActivity;
import com.evrinia.activities.baseActionBarActivities.BaseFragmentActionBarActivity;
import com.evrinia.adapters.recyclerAdapters.AuthenticationStatusRecyclerAdapter;
import com.evrinia.adapters.recyclerAdapters.ManageSubscriptionsRecyclerAdapter;
import com.evrinia.analytics.Analytics;
import com.evrinia.appState.AppInfo;
import com.evrinia.appState.AppPreferences;
import com.evrinia.appState.AppState;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.bo.WebServiceConsumerBO;
import com.evrinia.controllers.AuthenticationController;
import com.evrinia.controllers.JournalController;
import com.evrinia.counter.CounterManager;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.sync.ServiceInteraction;
import com.evrinia.utils.AuthenticationUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PopupMenu.OnMenuItemClickListener so that the retention, caching and font-size popups
 * share one handler, onMenuItemClick. Implements LoaderCallbacks so that the loaders started by
 * resetLoader deliver journal cursors to the subscription and status adapters.
 */
public class SettingsActivity extends BaseFragmentActionBarActivity
		implements PopupMenu.OnMenuItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Request Code
	 */
	public static final int REQUEST_CODE = 9904;
	/**
	 * Result code when the font size is changed
	 */
	public static final int FONT_SIZE_CHANGED = 486;
	/**
	 * Result code when the full sync is launched
	 */
	public static final int FULL_SYNC_CALLED = 487;
	/**
	 * Result code when the font size and full sync is called
	 */
	public static final int FONT_SIZE_CHANGED_AND_FULL_SYNC_CALLED = 488;
	/**
	 * Constant - In hours
	 */
	public static final int DAY_HOURS = 24;
	/**
	 * Key for intent extra indicating that the authentication was opened from the home screen
	 */
	public static final String AUTHENTICATION_FROM_HOME = "authentication from home";
	/**
	 * Intent extra. When it is true, onCreate opens authentication at once, and
	 * backToPreviousAuthenticationActivity leaves through onBackPressed instead of returning to
	 * the home screen.
	 */
	public static final String AUTHENTICATION_FROM_ARTICLE_VIEW = "authentication from article";
	/**
	 * Bundle key that carries the number of journals tried, passed from showDialogResult to
	 * createSuccessAuthenticationDialog.
	 */
	private static final String JOURNAL_TRY_COUNT = "journalTryCount";
	/**
	 * Bundle key that carries the number of journals that authenticated successfully, read back in
	 * createSuccessAuthenticationDialog.
	 */
	private static final String SUCCESS_COUNT = "successCount";
	/**
	 * Font size codes. The same codes are saved under "font_size" and mapped back to labels by
	 * loadFontSizePreferences.
	 */
	private static final int FONT_SIZE_SMALL = 0;
	private static final int FONT_SIZE_MEDIUM = 1;
	private static final int FONT_SIZE_LARGE = 2;
	/**
	 * Cache level codes. They are saved under "cache_level" and compared in onBackPressed against
	 * the level held in AppState.
	 */
	private static final int CACHING_LOW_LEVEL = 0;
	private static final int CACHING_MEDIUM_LEVEL = 1;
	private static final int CACHING_HIGH_LEVEL = 2;
	/**
	 * A single item id shared by every retention popup item. Because all items carry the same id,
	 * changeContentRetention has to read the chosen number of days from the item title.
	 */
	private static final int CONTENT_RETENTION_ITEM_ID = 50;

	private static final String VERSION_SEPARATOR = ".";
	/**
	 * Font size read from preferences in onCreate. changeArticleFontSize compares each new choice
	 * with this baseline to decide whether the font really changed.
	 */
	private int mFontSizeSelected;
	private TextView mVersionValueTextView, mContentHeading, AppInformationHeading, mC2dmHeading, mBetaSettingsHeading;
	private Typeface mFontRobotoMedium, mFontRobotoRegular;
	private Button mIconsButton, mAuthenticateByEmailButton, mInstitutionalAuthenticateButton, mIndividualAuthenticateButton, mIndividualDeAuthenticateButton, mInstitutionalDeAuthenticateButton;
	private Button mForgotPasswordButton, mAuthenticationEmailSubmitButton, mAuthenticationEmailCancelButton;
	private TextView mFontSizeValueTextView, mRetentionPeriodValueTextView, mSharingEmailValueTextView, mCachingLevelValueTextView,
			mAuthenticationDaysLeftValueTextView, mAuthenticationMessageValueTextView, mDeviceUidValueTextView, mManageSubscriptionMessageText, mArticlesAndSharingHeading;
	private TextView mBrowsingHeading, mAuthenticationIndividualHeading, mRetentionPeriodIndividualHeading, mCachingLevelIndividualHeading;
	private TextView mRegistrationTokenIndividualHeading, mAuthenticationIpTitleTextView, mAuthenticationIpValueTextView, mAuthenticationByEmailHeaderTextView;
	private TextView mRegistrationIdValueTextView, mAppIdValueTextView, mFontSizeIndividualHeading, mEmailIndividualHeading, mVersionIndividualHeading, mDevice_UIDIndividualHeading, mApplicationIdIndividualHeading;
	private TextView mAuthenticationIpCaptionTextView, mAuthenticationEmailCaptionTextView, mAuthenticationHeaderTextView;
	private String contentRetentionOptionPrefix, contentRetentionOptionSufix;
	private ProgressDialog mAuthenticationProgressDialog;
	private LinearLayout mIndividualContentLayout, mInstitutionalContentLayout, mAuthenticationIndividualButtonsLayout, mAuthenticationDialogLayout;
	private LinearLayout mAuthenticationContentLayout, mAuthenticationInstitutionalButtonsLayout, mAuthenticationEmailContentLayout;
	private RelativeLayout mAuthenticationEmailButtonsLayout;
	private RadioGroup mAuthenticationRadioGroup;
	private RadioButton mIndividualAuthenticationRadioButton, mInstitutionalAuthenticationRadioButton;
	private Dialog mAuthenticationDialog, mAuthenticationStatusDialog;
	/**
	 * Copied from the launching intent in onCreate. Together they decide where
	 * backToPreviousAuthenticationActivity sends the user after authentication ends.
	 */
	private boolean mIsAuthenticationFromHome, mIsAuthenticationFromArticle;
	/**
	 * Authentication mode of the current attempt. This class assigns 0 for individual login, 3 for
	 * e-mail and 5 for IP. The tasks, showSuccessDialogResult and logAnalytics read it after the
	 * attempt has started.
	 */
	private transient int mAuthenticationType;
	private AuthenticationController mAuthenticationController;
	/**
	 * Registered in setUpInstitutionalAuthentication only when IP authentication is enabled, so it
	 * stays null otherwise. onDestroy checks for null before unregistering it.
	 */
	private BroadcastReceiver mRefreshIPReceiver;
	private BroadcastReceiver mReceiverAutomaticAuthenticationResult;
	private BroadcastReceiver mReceiverDeauthenticated;
	private Analytics mAnalytics;
	private AppPreferences msp;
	private TableLayout mC2dmSettingsTable, mBetaSettingsTable, mAdsSettingsTable, mBrowsingTable;
	private JournalController mJournalController;
	private TextView mEdRegistrationID, mEdDeviceUID;
	private TextView mAdsText, mAdsIndividualHeading, mAdsConfigurationHeading;
	private Dialog mManageSubscriptionsDialog;
	private ManageSubscriptionsRecyclerAdapter msAdapter;
	/**
	 * True when the last font choice differs from the size loaded at start. It selects between
	 * FONT_SIZE_CHANGED and the combined result code in onBackPressed.
	 */
	private boolean mFontChanged;
	/**
	 * Created by buildAuthenticationStatusDialog. Loader 978 fills it, and onClickDone reads from
	 * it the journals to deauthenticate.
	 */
	private AuthenticationStatusRecyclerAdapter mStatusAdapter;
	public SettingsActivity() {
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preferences);
		msp = new AppPreferences(this);
		mAnalytics = Analytics.getAnalytics(this);
		mAuthenticationController = new AuthenticationController(this);
		// Baseline for mFontChanged. It is read once here, so a later change followed by a return
		// to the same size leaves the flag false.
		mFontSizeSelected = msp.getArticleFontSize();
		mJournalController = new JournalController(this);
		mFontRobotoMedium = Utils.getFontRobotoMedium(this);
		mFontRobotoRegular = Utils.getFontRobotoRegular(this);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_settings);
		// The toolbar colour comes from the journal colour lookup. The resource flag picks the
		// accent key or the primary key, and each key has a packaged colour as its fallback.
		if(getResources().getBoolean(R.bool.style_by_theme)){
			toolbar.setBackgroundColor(Utils.getColorForJournal(getApplicationContext(), "accent_1", R.color.accent_1));
		}else {
			toolbar.setBackgroundColor(Utils.getColorForJournal(getApplicationContext(), "primary", R.color.primary));
		}
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mContentHeading = (TextView)findViewById(R.id.content_settings);
		mArticlesAndSharingHeading = (TextView)findViewById(R.id.articles_sharing_settings);
		mBrowsingHeading = (TextView)findViewById(R.id.browsing_settings);
		AppInformationHeading = (TextView)findViewById(R.id.app_info_settings);
		mC2dmHeading = (TextView) findViewById(R.id.c2dm_title);
		mAdsConfigurationHeading = (TextView) findViewById(R.id.ads_settings_title);
		mBetaSettingsHeading = (TextView)findViewById(R.id.beta_settings);
		mManageSubscriptionMessageText = (TextView)findViewById(R.id.setting_subscriptions_message);
		// Subscription management is hidden in single-journal mode and in hybrid multi-journal
		// mode, so the subscriptions row is only reachable in full multi-journal mode.
		if ( JournalController.shouldShowSingleJournalTextsAndViews(this)  || getResources().getBoolean(R.bool.hybrid_multi_journal_mode)){
			TableRow settingsSubscriptionsRow = (TableRow)findViewById(R.id.settings_subscriptions_row);
			settingsSubscriptionsRow.setVisibility(View.GONE);
		}
		mAuthenticationDaysLeftValueTextView = (TextView)findViewById(R.id.setting_authentication_days_left_value);
		mAuthenticationMessageValueTextView = (TextView)findViewById(R.id.setting_authentication_message);
		mRetentionPeriodValueTextView = (TextView)findViewById(R.id.setting_retention_value);
		mCachingLevelValueTextView = (TextView)findViewById(R.id.setting_caching_value);
		mFontSizeValueTextView = (TextView)findViewById(R.id.setting_font_size_value);
		mSharingEmailValueTextView = (TextView)findViewById(R.id.setting_default_email_value);
		mVersionValueTextView = (TextView)findViewById(R.id.setting_version_value);
		mAppIdValueTextView = (TextView)findViewById(R.id.setting_app_id_value);
		mDeviceUidValueTextView = (TextView)findViewById(R.id.setting_device_uid_value);
		mRegistrationIdValueTextView = (TextView)findViewById(R.id.setting_registration_id_value);
		mAuthenticationIndividualHeading = (TextView)findViewById(R.id.setting_authentication);
		mRetentionPeriodIndividualHeading = (TextView)findViewById(R.id.setting_retention_period);
		mCachingLevelIndividualHeading = (TextView)findViewById(R.id.setting_caching_level);
		mFontSizeIndividualHeading = (TextView)findViewById(R.id.setting_font_size);
		mEmailIndividualHeading = (TextView)findViewById(R.id.setting_default_email);
		mVersionIndividualHeading = (TextView)findViewById(R.id.setting_version);
		mApplicationIdIndividualHeading = (TextView)findViewById(R.id.setting_app_id);
		mDevice_UIDIndividualHeading = (TextView)findViewById(R.id.setting_device_uid);
		mRegistrationTokenIndividualHeading = (TextView)findViewById(R.id.setting_registration_id);
		mAdsIndividualHeading = (TextView)findViewById(R.id.setting_adsIds);

		mEdDeviceUID = (TextView)findViewById(R.id.setting_device_uid_value);
		mEdRegistrationID = (TextView)findViewById(R.id.setting_registration_id_value);
		mAdsText = (TextView)findViewById(R.id.setting_adsIds);

		mC2dmSettingsTable = (TableLayout) findViewById(R.id.c2m_settings_table);
		mBetaSettingsTable = (TableLayout) findViewById(R.id.beta_settings_table);
		mAdsSettingsTable = (TableLayout) findViewById(R.id.ads_settings_table);
		mBrowsingTable = (TableLayout) findViewById(R.id.browsing_settings_table);
		mIconsButton = (Button)findViewById(R.id.view_icons_button);
		mIconsButton.setTypeface(mFontRobotoRegular);

		// The prefix gets a trailing space and the suffix a leading space. Joined with a number,
		// they form titles such as prefix, space, 30, space, suffix. changeContentRetention
		// depends on that layout when it splits on spaces.
		contentRetentionOptionPrefix = getResources().getString(R.string.content_retention_option_prefix);
		if (contentRetentionOptionPrefix != null) {
			contentRetentionOptionPrefix += " ";
		}
		contentRetentionOptionSufix = getResources().getString(R.string.content_retention_option_sufix);
		if (contentRetentionOptionSufix != null) {
			contentRetentionOptionSufix = " " + contentRetentionOptionSufix;
		}
		setHeadingsFont();
		setIndividualHeadingsFont();
		setValuesFont();
		// The order matters here. The fonts must be applied and the beta settings set up before
		// the load methods run, and loadCachingPreferences saves the cache level again through
		// changeCacheLevel.
		configureVisibleItems(savedInstanceState);
		configureVersionRow();
		loadFontSizePreferences();
		loadContainRetentionPreferences();
		loadCachingPreferences();
		loadEmailPreferences();
		loadC2mPreferences();
		// When the screen is launched to authenticate, from home or from an article, the
		// authentication UI opens on top of the settings straight away.
		mIsAuthenticationFromHome = getIntent().getBooleanExtra(AUTHENTICATION_FROM_HOME, false);
		mIsAuthenticationFromArticle = getIntent().getBooleanExtra(AUTHENTICATION_FROM_ARTICLE_VIEW, false);
		if (mIsAuthenticationFromHome || mIsAuthenticationFromArticle) {
			openAuthentication();
		}
		analyticsStartup();
	}

	/**
	 * The automatic-check receiver is registered on every start. The deauthentication receiver is
	 * registered only in single-journal mode, the only mode that shows the de-authenticate
	 * buttons.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mReceiverAutomaticAuthenticationResult = new AutomaticAuthenticationCheckReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverAutomaticAuthenticationResult, new IntentFilter(Utils.getIntentString(this, "AutomaticAuthenticationCheckReceiver")));
		// This condition must give the same answer in onStop, which unregisters the same receiver
		// under the same test.
		if (JournalController.shouldShowSingleJournalTextsAndViews(this)){
			mReceiverDeauthenticated = new DeauthenticateReceiver();
			LocalBroadcastManager.getInstance(this).registerReceiver(mReceiverDeauthenticated, new IntentFilter(Utils.getIntentString(this, "DeathenticateReceiver")));
		}
	}

	/**
	 * Runs on every return to the screen, for example after ManageSubscriptionsActivity, so the
	 * authentication labels and the subscription summary are rebuilt from current data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		checkAuthentication();
		checkSubscribedJournals();
	}

	/**
	 * Mirrors onStart so that no broadcast reaches this activity while it is stopped.
	 */
	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverAutomaticAuthenticationResult);
		if (JournalController.shouldShowSingleJournalTextsAndViews(this)){
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiverDeauthenticated);
		}
		super.onStop();
	}
	/**
	 * Unregisters the IP refresh receiver only if a dialog registered it, and clears the
	 * IP-authentication flag that setUpInstitutionalAuthentication raised in AppState.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRefreshIPReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRefreshIPReceiver);
		}
		((AppState) getApplicationContext()).setAuthenticationByIP(false);
	}
	private void configureVersionRow() {
		String versionName = getResources().getString(R.string.InternalBuildVersion);
		int fixVersionNumber = Integer.parseInt("-1");
		if(fixVersionNumber>=0){
			versionName = versionName + VERSION_SEPARATOR + fixVersionNumber;
		}
		// The version label combines the app version name with the internal build string. Tapping
		// the row shows the same label together with the app name and the device UUID.
		final String versionLabel = String.format(getResources().getString(R.string.versionBuild),AppInfo.getAppVersionName(this),versionName);
		
		mVersionValueTextView.setText(versionLabel);
		final String title = getString(R.string.settings_app_dialog_title);
		final String message = String.format(getString(R.string.settings_app_dialog_message), getString(R.string.app_name), versionLabel, msp.getDeviceUUID());
		TableRow versionTr = (TableRow)findViewById(R.id.settings_version_row);
		versionTr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialogFragment dialogFragment = CustomDialogFragment.newInstance(title, message, 550, false, false);
				dialogFragment.show(getFragmentManager(), "Dialog");
			}
		});
	}
	/**
	 * Logs the start-up state: the font-size label already set by loadFontSizePreferences, the
	 * retention in days, and whether a default e-mail is stored. It must run after the load
	 * methods so the font-size text is filled in.
	 */
	@SuppressWarnings("deprecation")
	private void analyticsStartup() {
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), mFontSizeValueTextView.getText().toString(), "Settings view -Font Size setting on start-up");
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), msp.getContRetentionPeriod()+" day Retention", "Settings view - Content Retention on start-up");
		Bundle bundle = msp.getConfigurationPreferences();
		// A missing key and an empty string both count as "Blank".
		String email = bundle.getString("email");
		String status;
		if(email == null || email.length() == 0 ){
			status = "Default E-Mail - Blank";
		} else {
			status = "Default E-Mail - Populated";
		}
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), status, "Settings view - Log Default E-Mail setting on start-up");
	}

	@SuppressWarnings("deprecation")
	private void setHeadingsFont(){
		mContentHeading.setTypeface(mFontRobotoMedium);
		mArticlesAndSharingHeading.setTypeface(mFontRobotoMedium);
		mBrowsingHeading.setTypeface(mFontRobotoMedium);
		AppInformationHeading.setTypeface(mFontRobotoMedium);
		mC2dmHeading.setTypeface(mFontRobotoMedium);
		mAdsConfigurationHeading.setTypeface(mFontRobotoMedium);
		mBetaSettingsHeading.setTypeface(mFontRobotoMedium);
	}


	private void setIndividualHeadingsFont(){
		mAuthenticationIndividualHeading.setTypeface(mFontRobotoRegular);
		mRetentionPeriodIndividualHeading.setTypeface(mFontRobotoRegular);
		mCachingLevelIndividualHeading.setTypeface(mFontRobotoRegular);
		mFontSizeIndividualHeading.setTypeface(mFontRobotoRegular);
		mEmailIndividualHeading.setTypeface(mFontRobotoRegular);
		mVersionIndividualHeading.setTypeface(mFontRobotoRegular);
		mApplicationIdIndividualHeading.setTypeface(mFontRobotoRegular);
		mDevice_UIDIndividualHeading.setTypeface(mFontRobotoRegular);
		mRegistrationTokenIndividualHeading.setTypeface(mFontRobotoRegular);
		mAdsIndividualHeading.setTypeface(mFontRobotoRegular);
	}

	private void setValuesFont(){
		mAuthenticationDaysLeftValueTextView.setTypeface(mFontRobotoRegular);
		mRetentionPeriodValueTextView.setTypeface(mFontRobotoRegular);
		mCachingLevelValueTextView.setTypeface(mFontRobotoRegular);
		mFontSizeValueTextView.setTypeface(mFontRobotoRegular);
		mSharingEmailValueTextView.setTypeface(mFontRobotoRegular);
		mVersionValueTextView.setTypeface(mFontRobotoRegular);
		mAppIdValueTextView.setTypeface(mFontRobotoRegular);
		mDeviceUidValueTextView.setTypeface(mFontRobotoRegular);
		mRegistrationIdValueTextView.setTypeface(mFontRobotoRegular);
	}
	private void configureVisibleItems(Bundle savedInstanceState) {
		setUpBetaSettings(savedInstanceState);
		configureBrowsingTable();
	}
	/**
	 * Hides the notification, beta and ads tables unless debug mode is on. Wires the usage-data,
	 * LinkedIn and environment buttons, and fills the ads text.
	 */
	private void setUpBetaSettings(Bundle savedInstanceState){
		if (!msp.getDebugMode()) {
			mC2dmSettingsTable.setVisibility(View.GONE);
			mBetaSettingsTable.setVisibility(View.GONE);
			mAdsSettingsTable.setVisibility(View.GONE);
		}
		// AppState keeps a snapshot of retention and cache level only on first creation, not after
		// a recreation. onBackPressed compares the saved preferences with this snapshot to detect
		// a change that needs a full sync.
		if (savedInstanceState == null) {
			((AppState)getApplication()).setContentRetentionAfter(msp.getContRetentionPeriod());
			((AppState)getApplication()).setCacheLevel(msp.getCacheLevel());
		}
		Button btnSendUsageData = (Button) findViewById(R.id.settings_button_send_usage_data);
		btnSendUsageData.setTypeface(mFontRobotoRegular);
		final SettingsActivity activity = this;

		btnSendUsageData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the current time in whole seconds (milliseconds divided by 1000), with
				// both trailing flags set.
				CounterManager.sendUsageDataIfRequired(activity, new Date().getTime() / 1000, true, true);
			}
		});
		Button btnLinkedIn = (Button) findViewById(R.id.settings_button_linkedin_info);
		btnLinkedIn.setTypeface(mFontRobotoRegular);
		btnLinkedIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				initLinkedInSession();
			}
		});
		if(!msp.getDebugMode()){
			btnSendUsageData.setVisibility(View.GONE);
		}
		configureEnvironmentOptions();
		mAdsText.setText(AppConfiguration.adsManager.getAdvertingAdsString(this));
	}

	/**
	 * Starts a LinkedIn session with read-basic-profile and share scopes. Success goes on to the
	 * member-id request and any auth error shows the error dialog. The SDK finishes the flow
	 * through onActivityResult.
	 */
	private void initLinkedInSession() {
		LISessionManager.getInstance(getApplicationContext()).init(this, buildScope(), new AuthListener() {
			@Override
			public void onAuthSuccess() {
				onLinkedInSuccessAuthentication();
			}

			@Override
			public void onAuthError(LIAuthError liAuthError) {
				showLinkedInError();
			}
		}, true);
	}

	private static Scope buildScope() {
		return Scope.build(Scope.R_BASICPROFILE, Scope.W_SHARE);
	}

	/**
	 * Makes a GET request to the member-id URL from resources and shows the "id" field of the JSON
	 * reply in a dialog. A reply without "id" raises JSONException and shows the same error dialog
	 * as an API failure.
	 */
	private void onLinkedInSuccessAuthentication (){
		String url = getString(R.string.linked_in_get_member_id_url);

		APIHelper apiHelper = APIHelper.getInstance(this);

		final SettingsActivity activity = this;

		apiHelper.getRequest(this, url, new ApiListener() {
			@Override
			public void onApiSuccess(ApiResponse apiResponse) {
				try {
					JSONObject jsonObject = apiResponse.getResponseDataAsJson();
					String linkedInMemberID = jsonObject.getString("id");
					CustomDialogFragment dialog = CustomDialogFragment.newInstance(activity.getString(R.string.linked_in_settings_message_title),
							String.format(activity.getString(R.string.linked_in_settings_message_text), linkedInMemberID), 550,false,false);
					dialog.show(activity.getFragmentManager(), "Dialog");

				} catch (JSONException e) {
					showLinkedInError();
				}
			}

			@Override
			public void onApiError(LIApiError liApiError) {
				showLinkedInError();
			}
		});
	}

	/**
	 * A single error dialog covers every LinkedIn failure path: auth error, API error and JSON
	 * parse error.
	 */
	private void showLinkedInError() {
		CustomDialogFragment dialog = CustomDialogFragment.newInstance(getString(R.string.linked_in_settings_message_title),
				getString(R.string.linked_in_settings_error_message), 550,false,false);
		dialog.show(getFragmentManager(), "Dialog");
	}

	/**
	 * Shows the current environment label and wires the staging and production buttons. The
	 * buttons are hidden outside debug mode, while the label stays visible.
	 */
	private void configureEnvironmentOptions() {
		Button btnStaging = (Button) findViewById(R.id.settings_button_environment_staging);
		Button btnProduction = (Button) findViewById(R.id.settings_button_environment_production);
		setCurrentEnvironmentText(msp.getCurrentEnvironment());
		btnStaging.setTypeface(mFontRobotoRegular);
		btnProduction.setTypeface(mFontRobotoRegular);
		btnStaging.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeEnvironment("staging_environment");
			}
		});
		btnProduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				changeEnvironment("production_environment");
			}
		});
		if(!msp.getDebugMode()){
			btnStaging.setVisibility(View.GONE);
			btnProduction.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides the icon-legend table unless the resource flag enables it.
	 */
	private void configureBrowsingTable(){
		boolean isEnabledBrowsingTable = getResources().getBoolean(R.bool.showViewIconLegendOnSettings);
		if(!isEnabledBrowsingTable){
			mBrowsingTable.setVisibility(View.GONE);
		}
	}
	/**
	 * Sets the result the caller reads. FONT_SIZE_CHANGED is set first and may be replaced when
	 * retention or cache level differ from the AppState snapshot. In that case queued service
	 * tasks are stopped, and the code becomes FONT_SIZE_CHANGED_AND_FULL_SYNC_CALLED if the font
	 * also changed, or FULL_SYNC_CALLED if it did not.
	 */
	@Override
	public void onBackPressed() {
		if (mFontChanged) {
			setResult(FONT_SIZE_CHANGED);
		}
		if (msp.getContRetentionPeriod() != ((AppState) getApplication()).getContentRetentionAfter()
				||  msp.getCacheLevel() != ((AppState) getApplication()).getCacheLevel()) {
			ServiceInteraction.getInstance(this).stopTasks(true);
			// Example: font changed and cache level moved from 1 to 2 gives 488. Only the cache
			// level changed gives 487. Only the font changed gives 486.
			if (mFontChanged) {
				setResult(FONT_SIZE_CHANGED_AND_FULL_SYNC_CALLED);
			} else {
				setResult(FULL_SYNC_CALLED);
			}
		}
		super.onBackPressed();
	}

	/**
	 * A reset-app result from a child is passed up and this screen finishes. Every result is then
	 * also forwarded to the LinkedIn session manager and the deep-link helper so they can complete
	 * flows started from this activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == HomeActivity.RESET_APP_ACTIVITY_RESULT){

			setResult(HomeActivity.RESET_APP_ACTIVITY_RESULT);
			finish();
		}

		LISessionManager.getInstance(getApplicationContext()).onActivityResult(this,
				requestCode, resultCode, data);
		DeepLinkHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);

	}

	/**
	 * Any options item is routed through onBackPressed, so the result codes are set the same way
	 * as with the back key.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Handles all three popups. It returns true for the ids it knows and false otherwise, so that
	 * unknown items fall through to the default handling.
	 */
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// All retention items share this id, and the chosen value comes from the item title.
		case CONTENT_RETENTION_ITEM_ID:
			changeContentRetention(item);
			break;
		// Each caching choice shows the tablet or the phone description string. changeCacheLevel
		// may replace it with the offline message.
		case R.id.caching_low:
			if(Utils.isTablet(this))
				changeCacheLevel(CACHING_LOW_LEVEL, getString(R.string.settings_caching_level_low_description));
			else
				changeCacheLevel(CACHING_LOW_LEVEL, getString(R.string.settings_caching_level_low_phone_description));
			break;
		case R.id.caching_medium:
			if(Utils.isTablet(this))
				changeCacheLevel(CACHING_MEDIUM_LEVEL, getString(R.string.settings_caching_level_medium_description));
			else
				changeCacheLevel(CACHING_MEDIUM_LEVEL, getString(R.string.settings_caching_level_medium_phone_description));
			break;
		case R.id.caching_high:
			if(Utils.isTablet(this))
				changeCacheLevel(CACHING_HIGH_LEVEL, getString(R.string.settings_caching_level_high_description));
			else
				changeCacheLevel(CACHING_HIGH_LEVEL, getString(R.string.settings_caching_level_high_phone_description));
			break;
		case R.id.font_size_small:
			changeArticleFontSize(FONT_SIZE_SMALL, item.getTitle().toString());
			break;
		case R.id.font_size_medium:
			changeArticleFontSize(FONT_SIZE_MEDIUM, item.getTitle().toString());
			break;
		case R.id.font_size_large:
			changeArticleFontSize(FONT_SIZE_LARGE, item.getTitle().toString());
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Bundle.getInt returns 0 when the key is absent, so a missing font size shows the small
	 * label. Values outside 0 to 2 leave the text unchanged.
	 */
	private void loadFontSizePreferences() {
		Bundle bundle = msp.getConfigurationPreferences();
		int fontSize = bundle.getInt("font_size");
		switch (fontSize) {
		case FONT_SIZE_SMALL:
			mFontSizeValueTextView.setText(getString(R.string.settings_font_size_small));
			break;
		case FONT_SIZE_MEDIUM:
			mFontSizeValueTextView.setText(getString(R.string.settings_font_size_medium));
			break;
		case FONT_SIZE_LARGE:
			mFontSizeValueTextView.setText(R.string.settings_font_size_large);
			break;
		default:
			break;
		}
	}

	/**
	 * A retention of 0, which is also what a missing key gives, is treated as unset. The default
	 * period from resources is saved and then displayed.
	 */
	private void loadContainRetentionPreferences() {
		Bundle bundle = msp.getConfigurationPreferences();
		int contentRetentionPeriod = bundle.getInt("retention_period");
		String contentRetentionPeriodText;
		if(contentRetentionPeriod==0){
			contentRetentionPeriod = getResources().getInteger(R.integer.DefaultContentRetentionPeriod);
			msp.savePreference("retention_period",contentRetentionPeriod);
			contentRetentionPeriodText = contentRetentionOptionPrefix + String.valueOf(contentRetentionPeriod) + contentRetentionOptionSufix;
			mRetentionPeriodValueTextView.setText(contentRetentionPeriodText);

		}else {
			contentRetentionPeriodText = contentRetentionOptionPrefix + String.valueOf(contentRetentionPeriod) + contentRetentionOptionSufix;
			mRetentionPeriodValueTextView.setText(contentRetentionPeriodText);
		}

	}

	/**
	 * Re-applies the stored cache level through changeCacheLevel, which refreshes the description
	 * and saves the level again. An unknown level leaves the log message empty but still logs it.
	 */
	private void loadCachingPreferences() {
		Bundle bundle = msp.getConfigurationPreferences();
		int cachingLevel = bundle.getInt("cache_level");
		String logMessageCache ="";
		switch (cachingLevel) {
			case CACHING_LOW_LEVEL:
				if(Utils.isTablet(this))
					changeCacheLevel(CACHING_LOW_LEVEL, getString(R.string.settings_caching_level_low_description));
				else
					changeCacheLevel(CACHING_LOW_LEVEL, getString(R.string.settings_caching_level_low_phone_description));
				logMessageCache = "Low Cache";
				break;
			case CACHING_MEDIUM_LEVEL:
				if(Utils.isTablet(this))
					changeCacheLevel(CACHING_MEDIUM_LEVEL, getString(R.string.settings_caching_level_medium_description));
				else
					changeCacheLevel(CACHING_MEDIUM_LEVEL, getString(R.string.settings_caching_level_medium_phone_description));
				logMessageCache = "Medium Cache";
				break;
			case CACHING_HIGH_LEVEL:
				if(Utils.isTablet(this))
					changeCacheLevel(CACHING_HIGH_LEVEL, getString(R.string.settings_caching_level_high_description));
				else
					changeCacheLevel(CACHING_HIGH_LEVEL, getString(R.string.settings_caching_level_high_phone_description));
				logMessageCache = "High Cache";
				break;
			default:
				break;
		}
		mAnalytics.logAnalyticsEvent(AppInfo.versionName, logMessageCache, "Settings view - Cache Setting on Start up");
	}

	/**
	 * Shows the stored default sharing e-mail. defaultSharingEmailRowClickEvent later reads this
	 * text view back to prefill its edit field.
	 */
	private void loadEmailPreferences() {
		Bundle bundle = msp.getConfigurationPreferences();
		mSharingEmailValueTextView.setText(bundle.getString(("email")));

	}

	/**
	 * Copies the stored device UUID and registration key into the debug-only notification table.
	 */
	private void loadC2mPreferences() {
		Bundle bundle = msp.getConfigurationPreferences();
		mEdDeviceUID.setText(bundle.getString("DeviceUUID"));
		mEdRegistrationID.setText(bundle.getString("registrationKey"));
	}
 
	public void subscriptionsRowClickEvent(View view) {
		buildSubscriptionsDialog();
	}

	/**
	 * The loaders are created by the JournalController for the id given to resetLoader.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return mJournalController.onCreateLoader(id, args, this);
	}

	/**
	 * Loader 978 belongs to the authentication status dialog. Any other id, such as 976 or 977
	 * from the subscriptions dialog, feeds the subscriptions adapter.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == 978) {
			mJournalController.onLoadFinished(loader, data, mStatusAdapter);
		}else {
			mJournalController.onLoadFinished(loader, data, msAdapter);
		}
	}

	/**
	 * Routes the reset to the same adapter that onLoadFinished fed, so a cursor is not left in the
	 * other one.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() == 978) {
			mJournalController.onLoaderReset(loader, mStatusAdapter);
		}else {
			mJournalController.onLoaderReset(loader, msAdapter);
		}
	}

	/**
	 * On tablets the subscriptions list is shown in an in-activity dialog backed by loaders 976
	 * and 977. On phones ManageSubscriptionsActivity is started instead, and onResume refreshes
	 * the summary on return.
	 */
	private void buildSubscriptionsDialog(){
		if (Utils.isTablet(this)){
			mManageSubscriptionsDialog = new Dialog(SettingsActivity.this);
			mManageSubscriptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mManageSubscriptionsDialog.setContentView(R.layout.layout_manage_subscriptions);
			TextView twTitleSubscriptions = (TextView) mManageSubscriptionsDialog.findViewById(R.id.ms_tw_title);
			twTitleSubscriptions.setTypeface(mFontRobotoRegular);


			RelativeLayout msLayout = (RelativeLayout) mManageSubscriptionsDialog.findViewById(R.id.ms_relative_layout);
			ViewGroup.LayoutParams layoutParams = msLayout.getLayoutParams();
			layoutParams.height = (int) getResources().getDimension(R.dimen.ms_dialog_height);
			layoutParams.width = (int) getResources().getDimension(R.dimen.ms_dialog_width);
			final JournalController journalController = new JournalController(this);
			// A snapshot of the selected journals taken before editing. The cancel listener
			// compares it with the current selection to decide whether tables of contents must be
			// rebuilt.
			final String subscribedJournals = journalController.getSelectedJournalsString();

			mManageSubscriptionsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					String updatedSubscribedList = journalController.getSelectedJournalsString();
					// A changed selection stops queued service tasks and broadcasts a request to
					// update tables of contents.
					if(!subscribedJournals.equals(updatedSubscribedList)){
						ServiceInteraction.getInstance(getApplicationContext()).stopTasks(true);
						LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(Utils.getIntentString(getApplicationContext(),"Needs to update TOCs")));
					}
					// With no journal subscribed, a toast is shown and the dialog is rebuilt, so
					// the user cannot leave with an empty selection.
					if (!checkSubscribedJournals()){
						Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.settings_manage_subscriptions_at_least_one_journal), Toast.LENGTH_SHORT).show();
						buildSubscriptionsDialog();
					}
				}
			});
			msAdapter = new ManageSubscriptionsRecyclerAdapter(SettingsActivity.this, null);
			RecyclerView mRecycler = (RecyclerView) mManageSubscriptionsDialog.findViewById(R.id.manage_subscriptions_recycler_view);
			mRecycler.setLayoutManager(new LinearLayoutManager(SettingsActivity.this));
			mRecycler.setAdapter(msAdapter);

			Button okButton = (Button) mManageSubscriptionsDialog.findViewById(R.id.ms_ok_button);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mManageSubscriptionsDialog.cancel();
				}
			});

			mManageSubscriptionsDialog.show();
			// The loaders start after the adapter is created. Delivery goes to msAdapter through
			// onLoadFinished, so restarting earlier would reach a null or stale adapter.
			resetLoader(976);
			resetLoader(977);
		}else{
			Intent intent = new Intent(this, ManageSubscriptionsActivity.class);
			startActivityForResult(intent, ManageSubscriptionsActivity.REQUEST_CODE);
		}
	}

	/**
	 * Restarts the loader if it already exists so it runs again with fresh data, and initialises
	 * it otherwise.
	 */
	public void resetLoader(int loaderID){
		Loader loader = getSupportLoaderManager().getLoader(loaderID);
		if(loader!= null){
			getSupportLoaderManager().restartLoader(loaderID, null, this);
		}else{
			getSupportLoaderManager().initLoader(loaderID, null, this);
		}
	}

	public void authenticationRowClickEvent(View view) {
		openAuthentication();
	}

	/**
	 * Builds the multi-journal status list. The guard avoids a second copy when several paths ask
	 * for it at once: showDialogResult and handleSuccessAuthentication can both lead here after a
	 * success.
	 */
	private void buildAuthenticationStatusDialog(){

		if(mAuthenticationStatusDialog != null && mAuthenticationStatusDialog.isShowing()){
			MCALogger.logWithTag("Showing Dialog", "Already showing Status Dialog");
		}else {
			mAuthenticationStatusDialog = new Dialog(SettingsActivity.this);
			mAuthenticationStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAuthenticationStatusDialog.setContentView(R.layout.layout_authentication_status);

			RelativeLayout authLayout = (RelativeLayout) mAuthenticationStatusDialog.findViewById(R.id.auth_status_relative_layout);
			ViewGroup.LayoutParams layoutParams = authLayout.getLayoutParams();
			layoutParams.height = (int) getResources().getDimension(R.dimen.auth_status_dialog_height);
			layoutParams.width = (int) getResources().getDimension(R.dimen.auth_status_dialog_width);
			// Cancelling the status dialog counts as leaving authentication, so it navigates back
			// like Done.
			mAuthenticationStatusDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					backToPreviousAuthenticationActivity(null, true);
				}
			});
			mStatusAdapter = new AuthenticationStatusRecyclerAdapter(SettingsActivity.this, null, this);

			RecyclerView mRecycler = (RecyclerView) mAuthenticationStatusDialog.findViewById(R.id.auth_status_recycler_view);
			mRecycler.setLayoutManager(new LinearLayoutManager(SettingsActivity.this));
			mRecycler.setAdapter(mStatusAdapter);

			Button btnDone = (Button) mAuthenticationStatusDialog.findViewById(R.id.auth_status_done);

			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onClickDone();
					Analytics mAnalytics = Analytics.getAnalytics(getApplicationContext());
					mAnalytics.startFlurry(getApplicationContext());
					String message = "Setting view - Authentication Status";
					mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getApplicationContext()), message, null);
				}
			});

			mAuthenticationStatusDialog.show();
			// Loader 978 fills mStatusAdapter through onLoadFinished.
			resetLoader(978);
		}
	}

	/**
	 * Clears tokens for the journals the status adapter marked, passing both id lists, then closes
	 * the dialog and navigates back.
	 */
	public void onClickDone() {
		AuthenticationController authenticationController = new AuthenticationController(this);
		authenticationController.deauthenticateNormalAuthentication(mStatusAdapter.getJournalIdsToDeAuthenticate(), mStatusAdapter.getJournalJIdsToDeAuthenticate());
		mAuthenticationStatusDialog.dismiss();
		backToPreviousAuthenticationActivity(null, true);
	}

	/**
	 * Called from the status adapter to switch from the status list to the authentication dialog.
	 */
	public void authenticateFromStatusView() {
		if (mAuthenticationStatusDialog != null) {
			mAuthenticationStatusDialog.dismiss();
		}
		buildAuthenticationDialog();
	}

	/**
	 * Single-journal mode goes straight to the authentication dialog. Multi-journal mode first
	 * shows the per-journal status list.
	 */
	private void openAuthentication() {
		if (JournalController.shouldShowSingleJournalTextsAndViews(this)){
			buildAuthenticationDialog();
		}else {
			buildAuthenticationStatusDialog();
		}
	}

	/**
	 * Creates a new authentication dialog each time, rebinds every view field to it, wires the
	 * buttons, and shows it through callAuthenticationDialog, which may show a no-subscription
	 * message instead.
	 */
	private void buildAuthenticationDialog() {
		mAuthenticationDialog = new Dialog(SettingsActivity.this);
		mAuthenticationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mAuthenticationDialog.setContentView(R.layout.dialog_authentication);
		setUpAuthenticationDialogElements(mAuthenticationDialog);
		// The radio group toggles between the individual and institutional sections. Each setup
		// method also resizes the dialog.
		mAuthenticationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.authentication_individual_radio_button:
						setUpIndividualAuthenticationLayout();
						break;
					case R.id.authentication_institutional_radio_button:
						setUpInstitutionalAuthenticationLayout();
						break;
					default:
						break;
				}
			}
		});
		mAuthenticateByEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpEmailAuthenticationLayout();
			}
		});
		mForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickShowForgotPasswordPage();
			}
		});
		mIndividualAuthenticateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAuthenticate();
			}
		});
		mIndividualDeAuthenticateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickClearTokens();
			}
		});
		mInstitutionalAuthenticateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickAuthenticate();
			}
		});
		mInstitutionalDeAuthenticateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickClearTokens();
			}
		});
		mAuthenticationEmailSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickSubmitEmailButton();
			}
		});
		mAuthenticationEmailCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackToPreviousDialogSection();
			}
		});
		// A cancelled dialog is handed to backToPreviousAuthenticationActivity, which in
		// multi-journal mode returns to the status list.
		mAuthenticationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				backToPreviousAuthenticationActivity(dialog, false);
			}
		});
		callAuthenticationDialog(mAuthenticationDialog);
	}

	/**
	 * Every authentication view field is reassigned to the newly built dialog, so later lookups
	 * act on the dialog currently shown.
	 */
	private void setUpAuthenticationDialogElements(Dialog authenticationDialog) {
		mAuthenticationDialogLayout = (LinearLayout) authenticationDialog.findViewById(R.id.authentication_dialog_layout);
		mAuthenticationContentLayout = (LinearLayout) authenticationDialog.findViewById(R.id.authentication_content_layout);
		mAuthenticationHeaderTextView = (TextView) authenticationDialog.findViewById(R.id.authentication_header_text_view);
		mAuthenticationByEmailHeaderTextView = (TextView) authenticationDialog.findViewById(R.id.authentication_by_email_header_text_view);
		mAuthenticationIpCaptionTextView = (TextView) authenticationDialog.findViewById(R.id.authentication_institutional_caption_text_view);
		mAuthenticationIpTitleTextView = (TextView) authenticationDialog.findViewById(R.id.ip_address_title_text_view);
		mAuthenticationIpValueTextView = (TextView) authenticationDialog.findViewById(R.id.ip_address_value_text_view);
		mAuthenticationEmailCaptionTextView = (TextView) authenticationDialog.findViewById(R.id.authentication_email_caption_text_view);
		mAuthenticateByEmailButton = (Button) authenticationDialog.findViewById(R.id.authentication_authenticate_by_email_button);
		mForgotPasswordButton = (Button) authenticationDialog.findViewById(R.id.authentication_forgot_password_button);
		mAuthenticationRadioGroup = (RadioGroup) authenticationDialog.findViewById(R.id.authentication_radio_group);
		mIndividualContentLayout = (LinearLayout) authenticationDialog.findViewById(R.id.authentication_individual_content_layout);
		mInstitutionalContentLayout = (LinearLayout) authenticationDialog.findViewById(R.id.authentication_institutional_content_layout);
		mAuthenticationEmailButtonsLayout = (RelativeLayout) authenticationDialog.findViewById(R.id.authentication_email_buttons_layout);
		mAuthenticationIndividualButtonsLayout = (LinearLayout) authenticationDialog.findViewById(R.id.authentication_individual_buttons_layout);
		mAuthenticationInstitutionalButtonsLayout = (LinearLayout) authenticationDialog.findViewById(R.id.authentication_institutional_buttons_layout);
		mAuthenticationEmailContentLayout = (LinearLayout) authenticationDialog.findViewById(R.id.authentication_email_content_layout);
		mIndividualAuthenticateButton = (Button) authenticationDialog.findViewById(R.id.authentication_individual_authenticate_button);
		mIndividualDeAuthenticateButton = (Button) authenticationDialog.findViewById(R.id.authentication_individual_de_authenticate_button);
		mInstitutionalAuthenticateButton = (Button) authenticationDialog.findViewById(R.id.authentication_institutional_authenticate_button);
		mInstitutionalDeAuthenticateButton = (Button) authenticationDialog.findViewById(R.id.authentication_institutional_de_authenticate_button);
		mAuthenticationEmailSubmitButton = (Button) authenticationDialog.findViewById(R.id.authentication_email_submit_button);
		mAuthenticationEmailCancelButton = (Button) authenticationDialog.findViewById(R.id.authentication_email_cancel_button);
		mIndividualAuthenticationRadioButton = (RadioButton) authenticationDialog.findViewById(R.id.authentication_individual_radio_button);
		mInstitutionalAuthenticationRadioButton = (RadioButton) authenticationDialog.findViewById(R.id.authentication_institutional_radio_button);
		setupAuthenticationDialogFont();
	}

	private void setupAuthenticationDialogFont() {
		mAuthenticationHeaderTextView.setTypeface(mFontRobotoMedium);
		mAuthenticationByEmailHeaderTextView.setTypeface(mFontRobotoMedium);
		mAuthenticateByEmailButton.setTypeface(mFontRobotoMedium);
		mForgotPasswordButton.setTypeface(mFontRobotoMedium);
		mIndividualAuthenticateButton.setTypeface(mFontRobotoMedium);
		mIndividualDeAuthenticateButton.setTypeface(mFontRobotoMedium);
		mInstitutionalAuthenticateButton.setTypeface(mFontRobotoMedium);
		mInstitutionalDeAuthenticateButton.setTypeface(mFontRobotoMedium);
		mAuthenticationEmailSubmitButton.setTypeface(mFontRobotoMedium);
		mAuthenticationEmailCancelButton.setTypeface(mFontRobotoMedium);
		mIndividualAuthenticationRadioButton.setTypeface(mFontRobotoRegular);
		mInstitutionalAuthenticationRadioButton.setTypeface(mFontRobotoRegular);
		mAuthenticationIpCaptionTextView.setTypeface(mFontRobotoRegular);
		mAuthenticationIpTitleTextView.setTypeface(mFontRobotoMedium);
		mAuthenticationIpValueTextView.setTypeface(mFontRobotoMedium);
		mAuthenticationEmailCaptionTextView.setTypeface(mFontRobotoRegular);
	}

	/**
	 * In multi-journal mode, unless the call comes from the status dialog itself, control returns
	 * to the status list. Otherwise the screen goes home with a cleared task if it was launched
	 * from home, backs out if it was launched from an article, and does nothing if opened
	 * normally.
	 */
	private void backToPreviousAuthenticationActivity(DialogInterface dialog, boolean isStatusDialog) {

		if(!JournalController.shouldShowSingleJournalTextsAndViews(this)&&!isStatusDialog){

			if(dialog!=null){
				dialog.dismiss();
			}
			buildAuthenticationStatusDialog();
		}else{
			if (mIsAuthenticationFromHome) {
				Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivityForResult(intent, HomeActivity.REQUEST_CODE);
			} else if (mIsAuthenticationFromArticle) {
				// Going back here also sets the result codes in onBackPressed.
				onBackPressed();
			}
		}
	}

	/**
	 * Builds the retention popup from the integer array. Each title is prefix, space, number,
	 * space, suffix, and all items share CONTENT_RETENTION_ITEM_ID.
	 */
	public void retentionPeriodRowClickEvent(View view) {
		int[] contentRetentionOptionArray = getResources().getIntArray(R.array.content_retention_array);
		PopupMenu retentionPupupMenu = new PopupMenu(this, view);
		retentionPupupMenu.setOnMenuItemClickListener(this);

		for (int option : contentRetentionOptionArray) {
			String title = contentRetentionOptionPrefix + String.valueOf(option) + contentRetentionOptionSufix;
			retentionPupupMenu.getMenu().add(0,CONTENT_RETENTION_ITEM_ID, 0, title);
		}
		retentionPupupMenu.show();
	}

	/**
	 * The caching items come from a menu resource, and their ids are matched in onMenuItemClick.
	 */
	public void cachingLevelRowClickEvent(View view) {
		PopupMenu cachingPupupMenu = new PopupMenu(this, view);
		cachingPupupMenu.setOnMenuItemClickListener(this);
		cachingPupupMenu.inflate(R.menu.caching_level_menu);
		cachingPupupMenu.show();
	}

	/**
	 * The font-size items come from a menu resource. Their titles become the displayed label in
	 * changeArticleFontSize.
	 */
	public void fontSizeRowClickEvent(View view) {
		PopupMenu textSizePupupMenu = new PopupMenu(this, view);
		textSizePupupMenu.setOnMenuItemClickListener(this);
		textSizePupupMenu.inflate(R.menu.text_size_menu);
		textSizePupupMenu.show();
	}

	/**
	 * Shows the icon legend dialog, filled by setSettingsIcons, with an OK button that dismisses
	 * it.
	 */
	public void viewIconLegendButtonEvent(View view) {
		final Dialog iconsDialog = new Dialog(SettingsActivity.this);
		iconsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		iconsDialog.setContentView(R.layout.dialog_settings_icons);

		setSettingsIcons(iconsDialog);
		Button okButton = (Button) iconsDialog.findViewById(R.id.icons_dialog_button_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconsDialog.dismiss();
			}
		});
		iconsDialog.show();
	}

	/**
	 * Three parallel resource arrays are read at the same index i. A non-negative index entry n
	 * shows slot n+1 and fills it. For example, an entry of 0 at i reveals settings_icon_layout_1,
	 * sets settings_icon_image_view_1 to the drawable named iconsOptions[i], and sets
	 * settings_icon_text_view_1 to iconsTitleOptions[i].
	 */
	public void setSettingsIcons(Dialog iconsDialog) {
		int resID;
		int [] iconsIndexes = getResources().getIntArray(R.array.icons_settings_index_array);
		String[] iconsOptions = getResources().getStringArray(R.array.icons_settings_array);
		String[] iconsTitleOptions = getResources().getStringArray(R.array.icons_settings_title_array);
		for (int i = 0; i < iconsIndexes.length; i++) {
			// Negative entries leave their slot hidden, so the array can switch icons off.
			if (iconsIndexes[i]>= 0) {
				int resourcePosition = iconsIndexes[i]+1;
				String resourceName = "settings_icon_layout_" + resourcePosition;
				resID = getResources().getIdentifier(resourceName, "id", getPackageName());
				((LinearLayout) iconsDialog.findViewById(resID)).setVisibility(View.VISIBLE);

				resourceName = "settings_icon_image_view_" + resourcePosition;
				resID = getResources().getIdentifier(resourceName, "id", getPackageName());
				ImageView imageView = (ImageView) iconsDialog.findViewById(resID);
				imageView.setImageResource(getResources().getIdentifier(iconsOptions[i], "drawable", getPackageName()));

				resourceName = "settings_icon_text_view_" + resourcePosition;
				resID = getResources().getIdentifier(resourceName, "id", getPackageName());
				TextView textView = (TextView) iconsDialog.findViewById(resID);
				textView.setText(iconsTitleOptions[i]);
			}
		}
	}

	/**
	 * Opens the e-mail dialog prefilled with the current value, and validates the entry on submit.
	 */
	public void defaultSharingEmailRowClickEvent(View view) {
		final Dialog emailDialog = new Dialog(SettingsActivity.this);
		emailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		emailDialog.setContentView(R.layout.dialog_settings_email);
		final EditText emailEditText = (EditText) emailDialog.findViewById(R.id.email_dialog_text_field);

		Button submitButton = (Button) emailDialog.findViewById(R.id.email_dialog_submit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = emailEditText.getText().toString();
				validateEmail(email,emailDialog);
			}
		});

		emailDialog.show();
		// The prefill reads the displayed text, not the preference, and an empty value leaves the
		// field blank.
		String currentEmail = mSharingEmailValueTextView.getText().toString();

		if (currentEmail.length() > 0)
			emailEditText.setText(currentEmail);
	}

	/**
	 * A valid entry closes the dialog, updates the label and saves the preference. An invalid one
	 * keeps the dialog open and shows an info dialog.
	 */
	private void validateEmail(String email,Dialog emailDialog){
		if (isEmailvalid(email)) {
			emailDialog.dismiss();
			mSharingEmailValueTextView.setText(email);
			this.saveEmailPreferences(email);
			mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), "Settings view - Default E-Mail change", "Settings view - Log Default E-Mail setting on start-up");
		} else {
			CustomDialogFragment.newInstance(this, R.string.email_dialog_title, R.string.email_dialog_info, 550,false,false).show(getFragmentManager(),"Dialog");
		}
	}

	/**
	 * An empty string counts as valid, so a user can clear the default e-mail. Anything else must
	 * pass Utils.checkEmail.
	 */
	private boolean isEmailvalid(String email) {
		return (email.length() == 0) || (Utils.checkEmail(email));
	}

	/**
	 * Shows the chosen label, saves the code and logs a size-specific message. For example,
	 * starting at 1 and choosing 2 sets mFontChanged true, and choosing 1 again sets it back to
	 * false.
	 */
	public void changeArticleFontSize(int selectedFontSize, String fontType) {
		mFontSizeValueTextView.setText(fontType);
		mFontChanged= mFontSizeSelected != selectedFontSize;
		msp.savePreference("font_size",selectedFontSize);

		String msg ="";
		switch (selectedFontSize) {
		case FONT_SIZE_SMALL:
			msg = "Small Font";
			break;
		case FONT_SIZE_MEDIUM:
			msg = "Medium Font";
			break;
		case FONT_SIZE_LARGE:
			msg = "Large Font";
			break;
		default:
			break;
		}
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), msg, "Settings view -Font Size change");
	}

	/**
	 * Takes the days from the second space-separated word of the title. A one-word prefix makes a
	 * title such as prefix 30 suffix split into three parts, and index 1 gives 30.
	 */
	public void changeContentRetention(MenuItem item) {
		String[] retentionSelectedArray = item.getTitle().toString().split(" ");
		int retentionSelected = Integer.valueOf(retentionSelectedArray[1]);
		msp.savePreference("retention_period",retentionSelected);
		mRetentionPeriodValueTextView.setText(item.getTitle());

		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), msp.getContRetentionPeriod()+" day Retention", "Settings view - Content Retention change");
	}

	/**
	 * The level is saved whether or not the device is online. Only the displayed text changes,
	 * showing the offline message instead of the description.
	 */
	public void changeCacheLevel(int level, String cachingDecription) {

		Boolean online =Utils.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		 String message;
			if(online){
				message = cachingDecription;
			}else{
				message = getString(R.string.no_internet_connection_caching_message);
			}
	 
	
		mCachingLevelValueTextView.setText(message);
		msp.savePreference("cache_level",level);
	}

	/**
	 * Stores the e-mail under the same key that loadEmailPreferences and analyticsStartup read.
	 */
	public void saveEmailPreferences(String email) {
		msp.savePreference("email",email);
	}

	/**
	 * Applies the selected environment if it differs from the current one (or the default server changed)
	 * and shows the environment change dialog
	 * @param newEnvironment newEnvironment
	 */
	private void changeEnvironment(String newEnvironment) {
		String currentEnvironment = msp.getCurrentEnvironment();
		if (!newEnvironment.equals(currentEnvironment) || msp.getDefaultServerChanged()) {
			// The default-server-changed flag forces the environment to be applied again even when
			// the same environment is chosen. The flag is cleared first so it acts only once.
			msp.setDefaultServerChanged(false);
			msp.setCurrentEnvironment(newEnvironment);
			if (newEnvironment.equals("staging_environment")) {
				msp.setEnvironment(getResources().getStringArray(R.array.staging_environment));
			} else {
				msp.setEnvironment(getResources().getStringArray(R.array.production_environment));
			}
			setCurrentEnvironmentText(msp.getCurrentEnvironment());
			// The change dialog may be null, and it is shown only when one was created.
			CustomDialogFragment dialog = CustomDialogFragment.showEnvironmentChangeDialog(this, R.string.environment_change_title, R.string.environment_change_text);
			if(dialog != null) dialog.show(getFragmentManager(), "Dialog");
		}
	}

	/**
	 * Any value other than "staging_environment" is shown as production.
	 */
	private void setCurrentEnvironmentText(String environment) {
		TextView txtCurrentEnvironment = (TextView) findViewById(R.id.setting_environment_current);
		if(environment.equals("staging_environment")) {
			txtCurrentEnvironment.setText(getString(R.string.environment_staging));
		} else {
			txtCurrentEnvironment.setText(getString(R.string.environment_production));
		}
	}

	/**
	 * Shows the individual login section, resizes the dialog to the individual height and logs the
	 * choice.
	 */
	private void setUpIndividualAuthenticationLayout() {
		mInstitutionalContentLayout.setVisibility(View.GONE);
		mAuthenticationInstitutionalButtonsLayout.setVisibility(View.GONE);
		mAuthenticationIndividualButtonsLayout.setVisibility(View.VISIBLE);
		mIndividualContentLayout.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = mAuthenticationDialogLayout.getLayoutParams();
		layoutParams.height = (int) getResources().getDimension(R.dimen.authentication_dialog_height);
		Analytics mAnalytics = Analytics.getAnalytics(getApplicationContext());
		mAnalytics.startFlurry(getApplicationContext());
		String message = "Setting view - Individual Login";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getApplicationContext()),message,null);
	}

	/**
	 * Shows the institutional section, resizes the dialog to the institutional height and logs the
	 * choice.
	 */
	private void setUpInstitutionalAuthenticationLayout() {
		mIndividualContentLayout.setVisibility(View.GONE);
		mAuthenticationIndividualButtonsLayout.setVisibility(View.GONE);
		mAuthenticationInstitutionalButtonsLayout.setVisibility(View.VISIBLE);
		mInstitutionalContentLayout.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = mAuthenticationDialogLayout.getLayoutParams();
		layoutParams.height = (int) getResources().getDimension(R.dimen.authentication_dialog_institutional_height);
		Analytics mAnalytics = Analytics.getAnalytics(getApplicationContext());
		mAnalytics.startFlurry(getApplicationContext());
		String message = "Setting view - Institutional Login";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getApplicationContext()),message,null);
	}

	/**
	 * Replaces the header, content and both button rows with the e-mail section, resizes the
	 * dialog and prefills the saved authentication e-mail.
	 */
	private void setUpEmailAuthenticationLayout() {
		mAuthenticationHeaderTextView.setVisibility(View.GONE);
		mAuthenticationContentLayout.setVisibility(View.GONE);
		mAuthenticationIndividualButtonsLayout.setVisibility(View.GONE);
		mAuthenticationInstitutionalButtonsLayout.setVisibility(View.GONE);
		mAuthenticationEmailContentLayout.setVisibility(View.VISIBLE);
		mAuthenticationByEmailHeaderTextView.setVisibility(View.VISIBLE);
		mAuthenticationEmailButtonsLayout.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = mAuthenticationDialogLayout.getLayoutParams();
		layoutParams.height = (int) getResources().getDimension(R.dimen.authentication_dialog_email_height);
		setAuthenticationEmail();
	}

	/**
	 * Leaving the e-mail section always restores the institutional buttons and height, because the
	 * e-mail entry point sits in the institutional section.
	 */
	private void goBackToPreviousDialogSection() {
		mAuthenticationEmailButtonsLayout.setVisibility(View.GONE);
		mAuthenticationEmailContentLayout.setVisibility(View.GONE);
		mAuthenticationByEmailHeaderTextView.setVisibility(View.GONE);
		mAuthenticationHeaderTextView.setVisibility(View.VISIBLE);
		mAuthenticationInstitutionalButtonsLayout.setVisibility(View.VISIBLE);
		mAuthenticationContentLayout.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = mAuthenticationDialogLayout.getLayoutParams();
		layoutParams.height = (int) getResources().getDimension(R.dimen.authentication_dialog_institutional_height);
	}

	/**
	 * The edit field is looked up in mAuthenticationDialog, so this must run while that dialog is
	 * built and shown.
	 */
	private void setAuthenticationEmail() {
		AppPreferences msp = new AppPreferences(this);
		String email;
		EditText userEmailEditText = (EditText) mAuthenticationDialog.findViewById(R.id.authentication_email_edit_text);
		email = msp.getAuthEmail();
		if (!email.equalsIgnoreCase("")) {
			userEmailEditText.setText(email);
		}
		Analytics mAnalytics = Analytics.getAnalytics(getApplicationContext());
		mAnalytics.startFlurry(getApplicationContext());
		String message = "Setting view - Authentication By Email";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getApplicationContext()),message,null);
	}

	/**
	 * In multi-journal mode the dialog is shown only if at least one journal is subscribed, and a
	 * null cursor is treated as subscribed. setupAuthentication runs after show, when the dialog
	 * content is in place.
	 */
	public void callAuthenticationDialog(Dialog mAuthenticationDialog) {
		boolean subscribed = true;
		if (!JournalController.shouldShowSingleJournalTextsAndViews(this)){
			JournalController journalController = new JournalController(this);
			Cursor journalsSubscribed = journalController.fetchSubscribedJournals();
			if (journalsSubscribed != null) {
				subscribed= journalsSubscribed.getCount() > 0;
				if(!journalsSubscribed.isClosed()){
					journalsSubscribed.close();
				}
			}
		}
		if (subscribed) {
			mAuthenticationDialog.show();
			setupAuthentication(mAuthenticationDialog);
		} else {
			CustomDialogFragment.showNoJournalSubscribedDialog(this, R.string.authentication_dialog_no_suscribed_journals_title, R.string.authentication_dialog_no_suscribed_journals_text).show(getFragmentManager(),"Dialog");
		}
	}

	private void setupAuthentication(Dialog mAuthenticationDialog) {
		Resources resources = getResources();
		// The de-authenticate buttons appear only in single-journal mode. In multi-journal mode
		// the status dialog handles deauthentication instead.
		if (JournalController.shouldShowSingleJournalTextsAndViews(this)){
			mAuthenticationDialog.findViewById(R.id.authentication_individual_de_authenticate_button).setVisibility(View.VISIBLE);
			mAuthenticationDialog.findViewById(R.id.authentication_institutional_de_authenticate_button).setVisibility(View.VISIBLE);
		}else{
			mAuthenticationDialog.findViewById(R.id.authentication_individual_de_authenticate_button).setVisibility(View.GONE);
			mAuthenticationDialog.findViewById(R.id.authentication_institutional_de_authenticate_button).setVisibility(View.GONE);
		}
		// Resource flags enable each method. Institutional setup runs if either the IP or the
		// e-mail variant is enabled.
		if (resources.getBoolean(R.bool.IndividualAuthentication)) {
			setUpIndividualAuthentication(mAuthenticationDialog);
		}
		if (resources.getBoolean(R.bool.InstitutionalIPAuthentication) ||
				resources.getBoolean(R.bool.InstitutionalEmailAuthentication)) {
			setUpInstitutionalAuthentication(resources, mAuthenticationDialog);
		}

	}

	private void setUpIndividualAuthentication(Dialog mAuthenticationDialog) {
		Button forgotPasswordButton = (Button) mAuthenticationDialog.findViewById(R.id.authentication_forgot_password_button);
		if (getResources().getBoolean(R.bool.EnableForgotPassword)) {
			forgotPasswordButton.setVisibility(View.VISIBLE);
		} else {
			forgotPasswordButton.setVisibility(View.GONE);
		}
	}

	/**
	 * With IP authentication off, its views and button are hidden. With it on, this registers the
	 * IP refresh receiver, marks IP authentication in AppState and starts fetching the external
	 * IP, which disables the button until a valid address arrives.
	 */
	private void setUpInstitutionalAuthentication(Resources resources, Dialog mAuthenticationDialog) {
		if (!resources.getBoolean(R.bool.InstitutionalIPAuthentication)) {
			mAuthenticationDialog.findViewById(R.id.ip_address_title_text_view).setVisibility(View.GONE);
			mAuthenticationDialog.findViewById(R.id.ip_address_value_text_view).setVisibility(View.GONE);
			mAuthenticationDialog.findViewById(R.id.authentication_institutional_authenticate_button).setVisibility(View.GONE);
		}else {
			mRefreshIPReceiver = new RefreshIP();
			LocalBroadcastManager.getInstance(this).registerReceiver(mRefreshIPReceiver, new IntentFilter(Utils.getIntentString(this, "RefreshIP")));
			((AppState)getApplicationContext()).setAuthenticationByIP(true);
			callShowIPTask();
		}
		if (!resources.getBoolean(R.bool.InstitutionalEmailAuthentication)) {
			mAuthenticationDialog.findViewById(R.id.authentication_authenticate_by_email_button).setVisibility(View.GONE);
		} else {
			mAuthenticationDialog.findViewById(R.id.authentication_authenticate_by_email_button).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The radio button decides the mode: individual gives type 0, and anything else is treated as
	 * institutional by IP, type 5.
	 */
	private void onClickAuthenticate() {
		if (isIndividualAuthentication()){
			mAuthenticationType = 0;
		} else {
			mAuthenticationType = 5;
		}
		executeAuthentication();
	}

	/**
	 * Besides reporting the radio state, this logs an authentication analytics event as a side
	 * effect.
	 */
	private boolean isIndividualAuthentication() {
		Analytics mAnalytics = Analytics.getAnalytics(getApplicationContext());
		mAnalytics.startFlurry(getApplicationContext());
		String message = "Setting view - Authentication";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getApplicationContext()), message, null);
		return mIndividualAuthenticationRadioButton.isChecked();
	}

	/**
	 * Requires no pending upgrade, a connection and at least one subscribed journal. Each failed
	 * check shows its own dialog: update, no internet or no subscription.
	 */
	public void executeAuthentication() {
		AppPreferences msp = new AppPreferences(this);
		Analytics mAnalytics = Analytics.getAnalytics(getApplicationContext());
		mAnalytics.startFlurry(getApplicationContext());
		String message = "Setting view - Authentication";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getApplicationContext()), message, null);
		if (!msp.isRequiredUpgrade()) {
			if(Utils.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				// The progress dialog is created before the task starts because the task's
				// onPreExecute shows it and onPostExecute dismisses it.
				mAuthenticationProgressDialog = new ProgressDialog(this);
				mAuthenticationProgressDialog.setMessage(getString(R.string.authentication_dialog_authenticating_text));

				JournalController journalController = new JournalController(this);
				Cursor journalsCursor = journalController.fetchSubscribedJournals();
				if (journalsCursor != null && journalsCursor.getCount() != 0) {
					AuthenticationTask authTask = null;
					// Type 0 sends the typed username and password. Type 5 sends the external IP
					// that updateExternalIPTextView stored in AppState.
					switch (mAuthenticationType) {
					case 0:
						// individual authentication
						EditText usernameEditText = (EditText) mAuthenticationDialog.findViewById(R.id.username_edit_text);
						EditText passwordEditText = (EditText) mAuthenticationDialog.findViewById(R.id.password_edit_text);
						authTask = new AuthenticationTask(this, usernameEditText.getText().toString(), passwordEditText.getText().toString(), null);
						break;
					case 5:
						// institutional authentication by IP
						authTask = new AuthenticationTask(this, null, null, ((AppState) getApplication()).getExternalIP());
						break;
					default:
						break;
					}
					authTask.execute();
				} else {
					CustomDialogFragment.showNoJournalSubscribedDialog(this, R.string.authentication_dialog_no_suscribed_journals_title, R.string.authentication_dialog_no_suscribed_journals_text).show(getFragmentManager(),"Dialog");
				}
			} else {
				CustomDialogFragment.noInternetAccess(this).show(getFragmentManager(),"Dialog");
			}
		}else{
			showAuthenticationResultDialog(5, null).show(getFragmentManager(),"Dialog");
		}
	}

	/**
	 * Maps the controller result to a dialog code. 0 goes to showSuccessDialogResult, 1 to failure
	 * 1, 3 to all-authenticated 7, 6 to enter-credentials 9, and 2 or any other value to the
	 * generic error 6.
	 */
	private void showDialogResult(AuthenticationController.AuthenticationResultObject authenticationResult) {
		int dialogToShow = 6;
		switch (authenticationResult.getAuthenticationResult()) {
		case 0:
			dialogToShow = showSuccessDialogResult(authenticationResult,dialogToShow);
			break;
		case 1:
			dialogToShow = 1;
			break;
		case 2:
			dialogToShow = 6;
			break;
		case 3:
			dialogToShow = 7;
			break;
		case 6:
			dialogToShow = 9;
			break;
		default:
			break;
		}

		// The counts travel in a bundle so createSuccessAuthenticationDialog can build the "x of y
		// journals" text.
		Bundle bundle = new Bundle();
		bundle.putInt(SUCCESS_COUNT, authenticationResult.getSuccessCount());
		bundle.putInt(JOURNAL_TRY_COUNT, authenticationResult.getJournalCount());

		// Skipped when the activity is finishing, because showing a dialog fragment then would act
		// on a dying activity.
		if (!isFinishing()) {
			showAuthenticationResultDialog(dialogToShow,bundle).show(getFragmentManager(),"Dialog");
			handleSuccessAuthentication(dialogToShow);
			// In multi-journal mode the authentication dialog always gives way to the refreshed
			// status list, whatever the result.
			if(!JournalController.shouldShowSingleJournalTextsAndViews(this)){
				mAuthenticationDialog.dismiss();
				buildAuthenticationStatusDialog();
			}
		}
	}

	/**
	 * Builds the dialog for a code from 1 to 9: 2 is success, 3 and 4 are the e-mail steps, 5 is
	 * the update dialog and 8 is e-mail failure. Any other code returns null.
	 */
	private CustomDialogFragment showAuthenticationResultDialog(int dialogToShow, Bundle bundle) {
		CustomDialogFragment dialog = null;
		switch (dialogToShow) {
			case 1:
				dialog = CustomDialogFragment.newInstance(this, R.string.authentication_dialog_failure_title, R.string.authentication_dialog_failure_text, 550,false,false);
				break;
			case 2:
				dialog = createSuccessAuthenticationDialog(bundle);
				break;
			case 3:
				dialog = CustomDialogFragment.newInstance(this, R.string.authentication_dialog_step1_title, R.string.authentication_dialog_step1_text, 550,false,false);
				break;
			case 4:
				dialog = CustomDialogFragment.newInstance(this,  R.string.authentication_dialog_step2_title, R.string.authentication_dialog_step2_text, 550,false,false);
				break;
			case 5:
				dialog = CustomDialogFragment.createUpdateDialog(this);
				break;
			case 6:
				dialog = CustomDialogFragment.newInstance(this, R.string.authentication_dialog_error_title, R.string.authentication_dialog_error_text, 550,false,false);
				break;
			case 7:
				dialog = CustomDialogFragment.newInstance(this, R.string.authentication_dialog_all_journals_authenticated_title, R.string.authentication_dialog_all_journals_authenticated_text, 550,false,false);
				break;
			case 8:
				dialog = CustomDialogFragment.newInstance(this, R.string.authentication_email_dialog_failure_title, R.string.authentication_email_dialog_failure_text, 552,false,false);
				break;
			case 9:
				dialog = CustomDialogFragment.newInstance(this, R.string.authentication_dialog_authentication_error_title, R.string.authentication_dialog_please_enter_username_and_password_text, 550,false,false);
				break;
			default:
				break;
		}
		return dialog;
	}

	/**
	 * Single-journal mode uses a fixed success text. Multi-journal mode formats the success and
	 * tried counts into the text, and returns null if the bundle is null.
	 */
	private CustomDialogFragment createSuccessAuthenticationDialog(Bundle bundle) {
		CustomDialogFragment dialog = null;
		if (JournalController.shouldShowSingleJournalTextsAndViews(this)) {
			dialog = CustomDialogFragment.newInstance(this,  R.string.authentication_dialog_success_title, R.string.authentication_dialog_success_text, 550,false,false);
		} else {
			if(bundle!=null){
				int mSuccessCount= bundle.getInt(SUCCESS_COUNT);
				int journalTryCount = bundle.getInt(JOURNAL_TRY_COUNT);
				String mDialogText= getString(R.string.authentication_dialog_success_text_title_level_authentication);
				mDialogText=String.format(mDialogText, mSuccessCount, journalTryCount);
				dialog = CustomDialogFragment.newInstance(getString(R.string.authentication_dialog_success_title), mDialogText, 550,false,false);
			}
		}
		return dialog;
	}

	/**
	 * Dialog 2 (success) closes the authentication dialog and navigates back. Dialog 3 (e-mail
	 * step 1) returns to the institutional section. Other codes leave the dialog as it is.
	 */
	private void handleSuccessAuthentication(int dialogToShow) {
		if (dialogToShow == 2) {
			mAuthenticationDialog.dismiss();
			backToPreviousAuthenticationActivity(null, false);
		} else if (dialogToShow == 3) {
			goBackToPreviousDialogSection();
		}
	}

	/**
	 * Individual and IP success both become dialog 2. Only the e-mail mode reads a step from the
	 * extra info.
	 */
	private int showSuccessDialogResult(AuthenticationController.AuthenticationResultObject authenticationResult, int dialogToShow) {
		// For e-mail authentication (type 3), the extra info holds the step. Step 1 maps to dialog
		// 3 and step 2 to dialog 4. Any other step keeps the incoming value.
		if (mAuthenticationType == 3) {
			int step =(Integer) authenticationResult.getExtraInfo();
			if(1 == step) {
				dialogToShow = 3;
			} else if(2 == step) {
				dialogToShow = 4;
			}
		}else{
			dialogToShow = 2;
		}
		return dialogToShow;
	}

	/**
	 * Clears tokens unless an upgrade is pending, in which case the update dialog is shown
	 * instead.
	 */
	private void onClickClearTokens() {
		AppPreferences msp = new AppPreferences(this);
		if (!msp.isRequiredUpgrade()) {
			AuthenticationController authenticationController = new AuthenticationController(this);
			authenticationController.deauthenticateNormalAuthentication();
		} else {
			showAuthenticationResultDialog(5, null).show(getFragmentManager(),"Dialog");
		}
	}

	/**
	 * Shows the Forgot My Password page on browser
	 */
	private void onClickShowForgotPasswordPage() {

		AppPreferences msp = new AppPreferences(this);
		// The server URL and the link resource are joined, then the client id is substituted into
		// the format placeholder before the page opens in a browser.
		String url = msp.getServerURL() + getString(R.string.ForgotMyPasswordLink);
		String customer = msp.getClientID();
		url = String.format(url, customer);
		Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(intent);
		Analytics mAnalytics = Analytics.getAnalytics(getApplicationContext());
		mAnalytics.startFlurry(getApplicationContext());
		String message = "Setting view - Forgot Password";
		mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(getApplicationContext()), message, null);
	}

	/**
	 * Refresh the authentication title
	 */
	public void changeAuthenticationLabels() {
		// Fills the authentication row and decides whether it can be tapped. Open access comes
		// first, then any authenticated journal, then the not-authenticated state.
		TableRow authenticationRow = (TableRow) findViewById(R.id.settings_authentication_row);
		// index 0 = all journals, index 1 = authenticated,
		// 2 = free access
		int[] countOfAuthenticatedAndFreeAccessJournals = mJournalController.getCountOfAuthenticatedAndFreeAccessJournals();

		if (msp.isOAAuthenticated()) {

			String expDate = msp.getOAExpiration();

			// Days and hours are compared through DAY_HOURS. For example, with a limit of 48
			// hours, 3 days gives 72 > 48 and shows the period description, while 2 days gives 48
			// and shows the "less" message.
			int daysLeft = AuthenticationUtils.expirationDaysLeft(expDate);
			int hoursLimit = getResources().getInteger(R.integer.free_access_alert_hours_limit);

			if (daysLeft > 0) {
				mAuthenticationDaysLeftValueTextView.setText(String.format(getResources().getString(R.string.authentication_days_remaining_open_access_label), daysLeft));
				if (daysLeft * DAY_HOURS > hoursLimit) {
					mAuthenticationMessageValueTextView.setText(msp.getOpenAccessPeriodDescription());
				} else {
					mAuthenticationMessageValueTextView.setText(getResources().getString(R.string.authentication_message_less));
				}
			} else {
				// With no whole day left, hours are shown. The message changes only below the
				// limit, otherwise it keeps its earlier text.
				int hoursLeft = AuthenticationUtils.expirationHoursLeft(expDate);
				mAuthenticationDaysLeftValueTextView.setText(String.format(getResources().getString(R.string.authentication_hours_remaining_label), hoursLeft));
				if (hoursLeft < hoursLimit) {
					mAuthenticationMessageValueTextView.setText(getResources().getString(R.string.authentication_message_less));
				}
			}
			mAuthenticationMessageValueTextView.setVisibility(View.VISIBLE);

			// The row becomes tappable only when the remaining time is within the alert limit, so
			// the user can authenticate before open access runs out.
			if (daysLeft * DAY_HOURS <= hoursLimit) {
				authenticationRow.setClickable(true);
			} else {
				authenticationRow.setClickable(false);
			}
		} else if (countOfAuthenticatedAndFreeAccessJournals[1] > 0) {
			// Exactly one free-access journal shows the free-access label and locks the row.
			// Otherwise the row stays tappable and shows a username, days left, or an
			// authenticated-of-total count.
			mAuthenticationMessageValueTextView.setVisibility(View.GONE);
			if (countOfAuthenticatedAndFreeAccessJournals[2] == 1) {
				mAuthenticationDaysLeftValueTextView.setText(String.format(getResources().getString(R.string.authentication_label_Free_Access)));
				authenticationRow.setClickable(false);
			} else {
				authenticationRow.setClickable(true);
				// In single-journal mode, auth type 0 shows the logged-in username and any other
				// type shows the days left on the normal subscription.
				if (JournalController.shouldShowSingleJournalTextsAndViews(this)) {
					int authType = mAuthenticationController.getAuthType();
					switch (authType) {
						case 0:
							mAuthenticationDaysLeftValueTextView.setText(String.format(getResources().getString(R.string.authentication_logged_as), mAuthenticationController.getUsername()));
							break;
						default:
							String expDate = mAuthenticationController.getNormalSubscriptionExpirationDate();
							int daysLeft = AuthenticationUtils.expirationDaysLeft(expDate);
							mAuthenticationDaysLeftValueTextView.setText(String.format(getResources().getString(R.string.authentication_days_remaining_label), daysLeft));
							break;
					}
				} else {
					setAuthenticationMultiTitleJournalText();
				}
			}
		} else {
			// No open access and no authenticated journal: the row invites authentication and the
			// message is hidden.
			mAuthenticationDaysLeftValueTextView.setText(getResources().getString(R.string.authentication_not_authenticated_label));
			authenticationRow.setClickable(true);
			mAuthenticationMessageValueTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Formats the authenticated count (index 1) and the total (index 0) into the multi-title
	 * label.
	 */
	private void setAuthenticationMultiTitleJournalText(){
		int[] journalsInfo = mJournalController.getCountOfAuthenticatedAndFreeAccessJournals();
		int allJournals = journalsInfo[0];
		int authenticatedJournals= journalsInfo[1];
		mAuthenticationDaysLeftValueTextView.setText(String.format(getResources().getString(R.string.authentication_authenticated_label_multi_title), authenticatedJournals, allJournals));
	 
	}


	/**
	 * Fetches the external IP off the main thread. The IP button stays disabled, with a loading
	 * text, until a valid address arrives.
	 */
	class ExternalIpTask extends AsyncTask<Void, String, String> {
		private Context mContext;

		@Override
		public void onPreExecute() {
			disableAuthenticationByIPButton();
		}

		public ExternalIpTask(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		protected String doInBackground(Void... params) {
			WebServiceConsumerBO webserviceBo = WebServiceConsumerBO.getInstance(mContext);
			// The reply is trimmed so that the format check in updateExternalIPTextView sees the
			// address without surrounding whitespace.
			return webserviceBo.consumeAuthenticationIP().trim();
		}

		/**
		 * Runs on the main thread, so the dialog views can be updated directly.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				updateExternalIPTextView(result);
			} 
		}

	}

	/**
	 * Adds a label refresh after the base class has handled the authentication check.
	 */
	@Override
	protected void authenticationCheck(Intent intent){
		super.authenticationCheck(intent);
		changeAuthenticationLabels();
	}

	/**
	 * When online, this starts the open-access check and any automatic reauthentication. The
	 * labels are refreshed at once from stored state and again when those tasks broadcast their
	 * results.
	 */
	private void checkAuthentication() {
		if(Utils.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
			oaAuthenticationCheck(false, false);
			mAuthenticationController.checkForAutomaticReauthenticationAndExecuteTask();
		}
		changeAuthenticationLabels();
	}

	/**
	 * Writes the subscription summary, either "all journals" or subscribed-of-total, closes both
	 * cursors and reports whether any journal is subscribed. The subscriptions dialog uses that
	 * result to refuse an empty selection.
	 */
	public boolean checkSubscribedJournals(){
		boolean atLeastOneJournal = false;
		Cursor allJournals = JournalController.fetchAllJournalsCursor(this);
		Cursor subscribedJournals = mJournalController.fetchSubscribedJournals();
		String journalsText;
		if (allJournals.getCount() == subscribedJournals.getCount()) {
			journalsText =  getString(R.string.settings_manage_subscriptions_text_all_journals);
		} else {
			journalsText = String.format(getString(R.string.settings_manage_subscriptions_text_some_journals),String.valueOf(subscribedJournals.getCount()),String.valueOf(allJournals.getCount()));
		}
		mManageSubscriptionMessageText.setText(journalsText);
		// The summary counts must be read before the cursors are closed below.
		if (subscribedJournals.getCount() > 0){
			atLeastOneJournal = true;
		}
		if (!allJournals.isClosed()) {
			allJournals.close();
		}
		if(!subscribedJournals.isClosed()){
			subscribedJournals.close();
		}
		return atLeastOneJournal;
	}

	/**
	 * Reached from the deauthentication broadcast. It closes the open authentication dialog and
	 * navigates back.
	 */
	private void dismissAuthenticationDialog(){
		if (mAuthenticationDialog != null) {
			mAuthenticationDialog.dismiss();
			backToPreviousAuthenticationActivity(null, false);
		}
	}

	/**
	 * Clears tokens on the server in the background, then broadcasts so that open screens refresh
	 * their labels and close authentication dialogs.
	 */
	public static class DeauthenticateTask  extends AsyncTask<Void, Void, Void> {
		private final Context mContext;
		private final String mJournalList;


		public DeauthenticateTask(Context context, String journalList) {

			mContext=context;
			mJournalList = journalList;
		}

		/**
		 * Without a journal list an empty list is sent, except in hybrid mode, where the current
		 * journal id replaces it.
		 */
		public DeauthenticateTask(Context context) {
			mContext=context;
			mJournalList = "";
		}
		@Override
		protected Void doInBackground(Void... params) {
			AppPreferences appPreferences = new AppPreferences(mContext);
			// In hybrid multi-journal mode the current journal id is used whatever list was passed
			// in.
			String journalList = mContext.getResources().getBoolean(R.bool.hybrid_multi_journal_mode) ? appPreferences.getCurrentJID() : mJournalList;
			WebServiceConsumerBO webServiceConsumerBO = WebServiceConsumerBO.getInstance(mContext);
			webServiceConsumerBO.consumeClearTokens(journalList);
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			// The first broadcast refreshes authentication labels. The second closes the
			// authentication dialog, which only happens where DeauthenticateReceiver is
			// registered, that is in single-journal mode.
			Intent intentAutenticated = new Intent(Utils.getIntentString(mContext,"AutomaticAuthenticationCheckReceiver"));
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentAutenticated);

			Intent deauthenticateIntent = new Intent(Utils.getIntentString(mContext,"DeathenticateReceiver"));
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(deauthenticateIntent);
		}
	}

	/**
	 * Registered in onStart only in single-journal mode.
	 */
	public class DeauthenticateReceiver extends BroadcastReceiver {

		public DeauthenticateReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			dismissAuthenticationDialog();
		}

	}

	/**
	 * Each broadcast starts a new external-IP lookup, for example to recheck the address.
	 */
	public class RefreshIP extends BroadcastReceiver {

		public RefreshIP() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			callShowIPTask();
		}

	}

	/**
	 * Refreshes the authentication row whenever an authentication task or check broadcasts.
	 */
	public class AutomaticAuthenticationCheckReceiver extends BroadcastReceiver {

		public AutomaticAuthenticationCheckReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			changeAuthenticationLabels();
		}

	}

	/**
	 * Always starts a new task, and its onPreExecute disables the IP button until the lookup
	 * finishes.
	 */
	public void callShowIPTask() {
		ExternalIpTask authByTask = new ExternalIpTask(this);
		authByTask.execute();
	}

	/**
	 * Sends the e-mail for institutional e-mail authentication, with empty user, password and IP.
	 * mAuthenticationType must already be 3 and the progress dialog must already exist, as
	 * onClickSubmitEmailButton arranges.
	 */
	public class SubmitEmailTask extends AsyncTask<Void, Void, AuthenticationController.AuthenticationResultObject> {

		private final Context mContext;
		private String email = "";
		private String user = "";
		private String password = "";
		private String ip = "";
		private Analytics analytics;
		private AuthenticationController authenticationController;

		public SubmitEmailTask(Context context, String email) {

			this.email = email;
			this.user = "";
			this.password = "";
			this.ip = "";
			mContext = context;
			authenticationController = new AuthenticationController(mContext);
		}

		@Override
		protected void onPreExecute() {
			analytics = Analytics.getAnalytics(mContext);
			analytics.startFlurry(mContext);
			// The progress dialog is shown only while the activity is alive.
			if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
				mAuthenticationProgressDialog.show();
			}
		}

		@Override
		protected AuthenticationController.AuthenticationResultObject doInBackground(Void... params) {
			return authenticationController.authenticateAllUnauthenticatedJournals(mAuthenticationType, ip, user, password, email);
		}

		@Override
		protected void onPostExecute(AuthenticationController.AuthenticationResultObject authenticationResult) {
			mAuthenticationProgressDialog.dismiss();
			// The e-mail is stored for the next attempt only on result 0, and
			// setAuthenticationEmail reads it back.
			if(authenticationResult.getAuthenticationResult() == 0) {
				authenticationController.saveEmailAuthenticationParameters(email);
			}

			if (!((SettingsActivity) mContext).isFinishing()) {
				((SettingsActivity) mContext).showDialogResult(authenticationResult);
			}
		}

	}

	/**
	 * Authenticates every unauthenticated journal with credentials or an IP. The result is
	 * broadcast, shown as a dialog and logged.
	 */
	public class AuthenticationTask extends AsyncTask<Void, Void, AuthenticationController.AuthenticationResultObject> {

		private final Context mContext;
		private Analytics mAnalytics;
		private String user="";
		private String password="";
		private String ip="";
		private String analyticMessage;
		private AuthenticationController authenticationController;


		public AuthenticationTask(Context context, String user, String password,String ip) {
			mContext = context;
			this.user = user;
			this.password = password;
			this.ip = ip;
			authenticationController = new AuthenticationController(mContext);

		}

		@Override
		protected void onPreExecute() {
			mAnalytics = Analytics.getAnalytics(mContext);
			mAnalytics.startFlurry(mContext);
			if ((mContext instanceof Activity) && !((Activity) mContext).isFinishing()) {
				mAuthenticationProgressDialog.show();
			}
		}

		@Override
		protected AuthenticationController.AuthenticationResultObject doInBackground(Void... params) {
			// The analytics label is chosen by mode and read in onPostExecute, which runs after
			// this method returns.
			switch (mAuthenticationType) {
			case 0:
				analyticMessage = "Individual Authentication";
				break;
			case 3:
			case 4:
				analyticMessage = "Institutional Authentication";
				break;
			case 5:
				analyticMessage = "Institutional Authentication";
				break;
			default:
				break;
			}
			return authenticationController.authenticateAllUnauthenticatedJournals(mAuthenticationType, ip, user, password, null);
		}

		@Override
		protected void onPostExecute(AuthenticationController.AuthenticationResultObject authenticationResult) {
			// The broadcast refreshes the labels through AutomaticAuthenticationCheckReceiver
			// whatever the outcome.
			Intent intentAutenticated = new Intent(Utils.getIntentString(mContext, "AutomaticAuthenticationCheckReceiver"));
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentAutenticated);
			mAuthenticationProgressDialog.dismiss();
			// On success the queued service tasks are stopped.
			if (authenticationResult.getAuthenticationResult() == 0) {
				ServiceInteraction.getInstance(mContext).stopTasks(true);
			}
			if (!((SettingsActivity) mContext).isFinishing()) {
				((SettingsActivity) mContext).showDialogResult(authenticationResult);
			}
			SettingsActivity.this.logAnalytics(authenticationResult.getAuthenticationResult(),analyticMessage);
		}

	}

	/**
	 * Logs only successful attempts in modes 0, 4 or 5.
	 */
	public void logAnalytics(int authenticationResult,String analyticMessage){
		if(authenticationResult==0 && (mAuthenticationType==0 || mAuthenticationType==4 || mAuthenticationType==5))  {
			mAnalytics.logAnalyticsEvent(AppInfo.getAppVersionName(this), analyticMessage, "User Authenticated");
		}
	}

	/**
	 * Only an address in a valid IP format is stored in AppState and enables the IP button.
	 * Anything else shows the failure text and the button stays disabled.
	 */
	private void updateExternalIPTextView(String ip) {
		if (Utils.hasValidIPFormat(ip)) {
			((AppState) getApplication()).setExternalIP(ip);
			((TextView) mAuthenticationDialog.findViewById(R.id.ip_address_value_text_view)).setText(" " + ip);
			enableAuthenticationByIPButton();
		} else {
			((TextView) mAuthenticationDialog.findViewById(R.id.ip_address_value_text_view)).setText(" " + getResources().getString(R.string.authentication_external_ip_fail));
		}
	}

	/**
	 * Called from ExternalIpTask.onPreExecute, so the button stays off while the lookup runs.
	 */
	private void disableAuthenticationByIPButton() {
		((TextView) mAuthenticationDialog.findViewById(R.id.ip_address_value_text_view)).setText(" " + getResources().getString(R.string.authentication_external_ip_loading));
		((Button) mAuthenticationDialog.findViewById(R.id.authentication_institutional_authenticate_button)).setEnabled(false);
	}

	private void enableAuthenticationByIPButton() {
		((Button) mAuthenticationDialog.findViewById(R.id.authentication_institutional_authenticate_button)).setEnabled(true);
	}

	/**
	 * Requires no pending upgrade, a connection and an address that passes Utils.checkEmail. It
	 * sets type 3 and creates the progress dialog before starting SubmitEmailTask, which shows
	 * that dialog.
	 */
	private void onClickSubmitEmailButton() {
		AppPreferences msp = new AppPreferences(this);
		if (!msp.isRequiredUpgrade()) {
			if(Utils.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))) {
				EditText userEmailEditText = (EditText) mAuthenticationDialog.findViewById(R.id.authentication_email_edit_text);
				// A bad address shows the e-mail info dialog, unless the activity is finishing.
				if (Utils.checkEmail(userEmailEditText.getText().toString())) {
					mAuthenticationType = 3;
					mAuthenticationProgressDialog = new ProgressDialog(this);
					mAuthenticationProgressDialog.setMessage(getString(R.string.authentication_dialog_authenticating_text));
					SubmitEmailTask submitTask = new SubmitEmailTask(this, userEmailEditText.getText().toString());
					submitTask.execute();
				}else if(!isFinishing()){
					CustomDialogFragment.newInstance(this, R.string.email_dialog_title,R.string.email_dialog_info,550,false,false).show(getFragmentManager(),"Dialog");
				}
			}else {
				CustomDialogFragment.noInternetAccess(this).show(getFragmentManager(),"Dialog");
			}
		}else{
			showAuthenticationResultDialog(5, null).show(getFragmentManager(),"Dialog");
		}
	}
}
