/*
 * Turns each connectivity change into local broadcasts for the rest of the app. One flag in the
 * application state records that no network was active. The next change that finds a network fires
 * three refresh broadcasts and then clears the flag. A final connection-change broadcast goes out
 * on every call.
 */
package com.evrinia.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.evrinia.appState.AppState;
import com.evrinia.utils.Utils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Sent on every call while IP authentication is on, whether or not a network is now
        // active.
        if (((AppState) context.getApplicationContext()).isAuthenticationByIP()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Utils.getIntentString(context, "RefreshIP")));
        }

        ConnectivityManager connectionManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectionManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            ((AppState) context.getApplicationContext()).setWasInternetOff(true);
        } else {
            // Only the first change after an offline one sends these three broadcasts.
            if (((AppState) context.getApplicationContext()).isWasInternetOff()) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Utils.getIntentString(context, "CallAppVersionTask")));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Utils.getIntentString(context, "CallFeedSites")));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Utils.getIntentString(context, "AuthenticationCheckReceiver")));
            }
            ((AppState) context.getApplicationContext()).setWasInternetOff(false);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Utils.getIntentString(context, "ConnectionDidChangeCheck")));
    }
}
