/*
 * Downloads the offline video poster from a URL built from the offlineVideoURL format, the
 * environment folder and the root and customer folders. It saves the image under the name
 * offlinePoster and records the saved path in preferences under OfflinePosterLocation. No
 * broadcast is sent.
 */
package com.evrinia.sync;

import android.content.Context;
import android.graphics.Bitmap;

import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.communication.RequestHttp;
import com.evrinia.utils.IOUtils;
import com.evrinia.utils.MCALogger;

import java.io.IOException;

public class CacheOfflinePosterImageTask implements Runnable{
	private final Context mContext;
	private final IOUtils utils;
	/**
	 * Public so that other code can refer to the same image name that the poster is saved under.
	 */
	public static final String VIDEO_OFFLINE_POSTER = "offlinePoster";
	
	public CacheOfflinePosterImageTask(Context context) {
		mContext = context;
		utils = IOUtils.getInstance(mContext);
	}
	
	public void run() {
		AppPreferences appPreferences = new AppPreferences(mContext);
		final String VIDEO_POSTER_URL = String.format(mContext.getString(R.string.offlineVideoURL), appPreferences.getEnvironmentS3Folder(), mContext.getResources().getString(R.string.css_js_root_folder_location), mContext.getResources().getString(R.string.css_customer_folder));
		Bitmap bitmap = null;
		if(null != VIDEO_POSTER_URL && VIDEO_POSTER_URL.length() > 0){
			bitmap = RequestHttp.httpResponseBitmap(VIDEO_POSTER_URL, "GET");
		}
		if(null != bitmap){
			try {
				// If saving throws, the stored OfflinePosterLocation is left unchanged and the
				// exception is logged.
				String imagePath = utils.saveArticleImagesToMemory(bitmap, VIDEO_OFFLINE_POSTER, false);
				appPreferences.savePreference("OfflinePosterLocation", imagePath);
			} catch (IOException e) {
				MCALogger.logException(e);
			}
		}
	}
}
