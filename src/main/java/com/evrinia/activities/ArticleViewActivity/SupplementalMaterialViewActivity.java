/*
 * Shows a URL passed by the caller in a WebViewFragment under a themed toolbar, and routes
 * action-bar items to settings, information dialogs or the fragment's web actions. onCreate adds
 * the fragment only when online and otherwise shows a no-internet dialog. A URL beginning with the
 * DOI prefix 10 is sent through the DOI resolver. Each resume checks memory, and the options
 * handler finds the fragment again after recreation before any web action reaches it.
 */
package com.evrinia.activities.ArticleViewActivity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.evrinia.R;
import com.evrinia.activities.PhoneDialogs.InformationDialogs;
import com.evrinia.activities.SettingsActivity.SettingsActivity;
import com.evrinia.activities.baseActionBarActivities.BaseFragmentActionBarActivity;
import com.evrinia.controllers.BarsAnimationController;
import com.evrinia.dialogs.CustomDialogFragment;
import com.evrinia.dialogs.DialogFragmentMessage;
import com.evrinia.fragments.WebViewFragment;
import com.evrinia.utils.Utils;
import com.evrinia.view.ExtendedWebView;

public class SupplementalMaterialViewActivity extends BaseFragmentActionBarActivity {

	/**
	 * Request code that the article index helper uses when it opens this screen for supplemental,
	 * CME and right-link URLs.
	 */
	public static final int REQUEST_CODE = 9901;
	/**
	 * Intent extra key under which callers pass the URL to show.
	 */
	public static final String ID_SUPPLEMENTAL_URL = "supplementalURL";
	
	private boolean mIsDoiArticle = false;
	private Bundle mExtras;
	private BarsAnimationController mBarsAnimationController;
	private Fragment mFragment;
	
	public static final String INSTANCE = "instance";
	private static final String WEB_VIEW_TYPE = "webViewType";
	private static final String TYPE = "suplemental";
	public static final String DOI_ARTICLE = "doi article";
	private static final String EXTERNAL_SEARCH = "EXTERNAL";
	private static final String SUPPLEMENTAL_MATERIAL = "supplemental material";
	private static final String DOI_START_IDENTIFIER = "10";
	private static final String URL_BUNDLE = "URL";
	public static final String DIALOG_TYPE = "Dialog Type";
	private static final String DIALOG = "Dialog";
	/**
	 * Values passed as DIALOG_TYPE, to InformationDialogs on phones or to DialogFragmentMessage on
	 * tablets.
	 */
	private static final int ABOUT_DIALOG = 1;
	private static final int HELP_DIALOG = 2;
	private static final int DISCLAIMER_DIALOG = 3;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_supplemental_material_view);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.app_name));

		setSupportActionBar(toolbar);

		// The style_by_theme resource decides whether the toolbar takes the journal's accent_1
		// colour or its primary colour.
		if(getResources().getBoolean(R.bool.style_by_theme))
			toolbar.setBackgroundColor(Utils.getColorForJournal(this, "accent_1", R.color.accent_1));
		else
			toolbar.setBackgroundColor(Utils.getColorForJournal(this, "primary", R.color.primary));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	
		// When offline, the fragment is never created and mFragment stays null, so the web toolbar
		// actions do nothing.
		if(Utils.isOnline((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
			setWebViewFragment(savedInstanceState);
		else {
			CustomDialogFragment dialog = CustomDialogFragment.noInternetAccess(this, 552);
			dialog.show(getFragmentManager(), DIALOG);
		}
	}

	private void setWebViewFragment(Bundle savedInstanceState) {
		mExtras = getIntent().getExtras();
		// The URL defaults to an empty string, which matches no DOI prefix.
		String url = mExtras.getString(ID_SUPPLEMENTAL_URL, "");
		boolean externalSearch = mExtras.getBoolean(EXTERNAL_SEARCH, false);
		Bundle bundleWeb;
		// Any URL beginning with 10 is taken as a DOI, so 10.1234/abc becomes the resolver address
		// followed by 10.1234/abc. mIsDoiArticle is then passed on to the fragment.
		if (url.startsWith(DOI_START_IDENTIFIER)) {
			url = "http://dx.doi.org/" + url;
			mIsDoiArticle = true;
		}
		// On recreation the fragment manager restores the fragment itself, so mFragment stays null
		// here and is looked up when a web action is used.
		if(savedInstanceState == null){
			// For an external search the caller's extras go to the fragment unchanged. Otherwise a
			// new bundle marks the page as non-external supplemental material and carries the DOI
			// flag.
			if(!externalSearch){
				bundleWeb = new Bundle();
				bundleWeb.putString(URL_BUNDLE, url);
				bundleWeb.putBoolean(EXTERNAL_SEARCH, false);
				bundleWeb.putBoolean(SUPPLEMENTAL_MATERIAL, true);
				bundleWeb.putBoolean(DOI_ARTICLE, mIsDoiArticle);
				bundleWeb.putBoolean(INSTANCE, true);
				bundleWeb.putString(WEB_VIEW_TYPE, TYPE);				
			}else{
				bundleWeb = mExtras;
			}
			mFragment = new WebViewFragment();
			mFragment.setArguments(bundleWeb);
			getSupportFragmentManager().beginTransaction().replace(R.id.supplemental_material_content, mFragment).commit();
			// commit() runs the transaction later, so the fragment's web view may not be found
			// yet; the bars controller is only created when it is.
			ExtendedWebView webView = (ExtendedWebView) findViewById(R.id.main_webview_fragment); 
			if(webView != null){
				mBarsAnimationController = new BarsAnimationController(this,webView,false);
				mBarsAnimationController.scrollToInitialState();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkForAvailableMemory();
	}
	
	/**
	 * Runs on every resume, so the exit dialog appears each time memory is reported as too low.
	 */
	private void checkForAvailableMemory() {
		if(!Utils.hasEnoughMemory()){
			final int title = R.string.no_memory_title;
			final int message = R.string.no_memory_message;

			CustomDialogFragment dialog = CustomDialogFragment.showExitDialog(this, title, message);
			dialog.show(getFragmentManager(), DIALOG);
		}
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_view_action_bar, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean itemSelected = true;
		int id = item.getItemId();
		if (mFragment == null)
			mFragment = getSupportFragmentManager().findFragmentById(R.id.supplemental_material_content);

		if (id == R.id.action_settings_menu) {
			Intent settingsDialog = new Intent(this, SettingsActivity.class);
			startActivityForResult(settingsDialog, SettingsActivity.REQUEST_CODE);
			return true;
		} else if (id == R.id.action_about_menu) {
			// Tablets show the about text in a DialogFragmentMessage, and phones start
			// InformationDialogs with the type extra. Help and disclaimer below follow the same
			// split.
			if(Utils.isTablet(this)){
				DialogFragmentMessage dialog = DialogFragmentMessage.newInstance(ABOUT_DIALOG);
				dialog.show(getSupportFragmentManager(), DIALOG);
			}
			else{
				final Intent aboutDialog = new Intent(this, InformationDialogs.class);
				aboutDialog.putExtra(DIALOG_TYPE, ABOUT_DIALOG);
				startActivityForResult(aboutDialog, InformationDialogs.REQUEST_CODE);
			}
			return true;
		} else if (id == R.id.action_help_menu) {
			if(Utils.isTablet(this)){
				DialogFragmentMessage dialog = DialogFragmentMessage.newInstance(HELP_DIALOG);
				dialog.show(getSupportFragmentManager(), DIALOG);
			}
			else{
				final Intent helpDialog = new Intent(this,InformationDialogs.class);
				helpDialog.putExtra(DIALOG_TYPE, HELP_DIALOG);
				startActivityForResult(helpDialog, InformationDialogs.REQUEST_CODE);
			}
			return true;
		}else if (id == R.id.action_disclaimer_menu) {
			if(Utils.isTablet(this)){
				DialogFragmentMessage dialog = DialogFragmentMessage.newInstance(DISCLAIMER_DIALOG);
				dialog.show(getSupportFragmentManager(), DIALOG);
			}
			else{
				final Intent helpDialog = new Intent(this,InformationDialogs.class);
				helpDialog.putExtra(DIALOG_TYPE, DISCLAIMER_DIALOG);
				startActivityForResult(helpDialog, InformationDialogs.REQUEST_CODE);
			}
			return true;
		} 
		
		else if (!(mFragment instanceof WebViewFragment) && (id == R.id.web_action_back || id == R.id.web_action_forward
				|| id == R.id.web_action_refresh || id == R.id.web_action_open_in_the_browser || id == R.id.web_action_share)) {
			// Reached for a web action when mFragment is not a WebViewFragment, including null
			// after an offline start. The item is consumed with no effect, and this branch must
			// stay ahead of the casts below.
			return true;
		} else if (id == R.id.web_action_back) {
			((WebViewFragment)mFragment).goBack();
			return true;
		} else if (id == R.id.web_action_forward) {
			((WebViewFragment)mFragment).goForward();
			return true;
		} else if (id == R.id.web_action_refresh) {
			((WebViewFragment)mFragment).refreshPage();
			return true;
		} else if (id == R.id.web_action_open_in_the_browser) {
			((WebViewFragment)mFragment).downloadPage();
			return true;
		} else if (id == R.id.web_action_share) {
			((WebViewFragment)mFragment).sharePage();
			return true;
		}else{
			// Any other item, such as Up, first goes back and then lets the superclass handle it.
			onBackPressed();
			itemSelected = super.onOptionsItemSelected(item);
		}
		return itemSelected;
	}

}
