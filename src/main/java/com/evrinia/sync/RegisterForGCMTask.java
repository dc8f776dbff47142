/*
 * Registers the device for Google Cloud Messaging on a background thread, using the sender ID from
 * resources, and stores the returned registration ID in app preferences. When registration throws
 * an IOException, the exception is logged and nothing is stored.
 */
package com.evrinia.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evrinia.R;
import com.evrinia.appState.AppPreferences;
import com.evrinia.utils.MCALogger;

import java.io.IOException;

public class RegisterForGCMTask extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "GCM";

	private final Context mContext;
	private GoogleCloudMessaging gcm;

	public RegisterForGCMTask(Context context) {
		mContext = context;
		gcm = GoogleCloudMessaging.getInstance(mContext);
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			// Obtains the instance again if the field is null when the background work starts.
			if (gcm == null) {
				gcm = GoogleCloudMessaging.getInstance(mContext);
			}

			String senderId = mContext.getResources().getString(R.string.SenderID);
			String regid = gcm.register(senderId);
			MCALogger.logWithTag(TAG, "Device registered");
			storeRegistrationId(regid);
		} catch (IOException ex) {
			MCALogger.logWithTag(TAG, ex.getMessage(), ex);
		}
		return null;
	}

	private void storeRegistrationId(String registrationKey) {
		AppPreferences msp = new AppPreferences(mContext);
		msp.savePreference("registrationKey", registrationKey);
		// Both preferences are written only after register returns, since an IOException skips
		// this method entirely.
		msp.savePreference("flagGCMMigrated", true);
	}
}
