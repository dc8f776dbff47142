/*
 * Downloads the offline advertisement image from the location given by AdsManager, saves it as an
 * image file, records the saved path in preferences under OfflineAdLocation, and broadcasts
 * OfflineAdDownloaded. When there is no location, or no bitmap comes back, nothing is saved or
 * broadcast.
 */
package com.evrinia.sync;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.appState.AppPreferences;
import com.evrinia.app_configurator.AdsManager;
import com.evrinia.app_configurator.AppConfiguration;
import com.evrinia.communication.RequestHttp;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;
import com.evrinia.utils.Utils;

import java.io.IOException;

public class CacheOfflineAdImageTask implements Runnable{
	
	private final Context mContext;
	private final IOUtils utils;
	
	private static final String OFFLINE_AD = "offlineAd";
	
	public CacheOfflineAdImageTask(Context context) {
		mContext = context;
		utils = IOUtils.getInstance(mContext);
	}
	
	public void run() {
		AdsManager adsManager = AppConfiguration.adsManager;
		final String ADS_URL = AdsManager.getOfflineAdLocation();
		Bitmap bitmap = null;
		// A null or empty location skips the request, so the bitmap stays null and the rest of run
		// does nothing.
		if(null != ADS_URL && ADS_URL.length() > 0){
			bitmap = RequestHttp.httpResponseBitmap(ADS_URL, "GET");
		}
		if(null != bitmap){
			try {
				// The preference write and the broadcast both come after the save, so an
				// IOException skips them and is only logged.
				String imagePath = utils.saveArticleImagesToMemory(bitmap, OFFLINE_AD, false);
				AppPreferences appPrefs = new AppPreferences(mContext);
				appPrefs.savePreference("OfflineAdLocation", imagePath);
				//Sending a broadcast message to let the application know that the offline ad has been downloaded
				Intent i = new Intent(Utils.getIntentString(mContext, "OfflineAdDownloaded"));
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
				
			} catch (IOException e) {
				MCALogger.logException(e);
			}
		}
	}
}
