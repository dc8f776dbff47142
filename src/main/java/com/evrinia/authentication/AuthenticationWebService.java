/*
 * Base class for the authentication calls. The constructor stores the context and journal ids and
 * reads the customer id, device UUID and server URL from AppPreferences once, for the subclasses'
 * consumeWebService to use.
 */
package com.evrinia.authentication;

import android.content.Context;
import android.util.Pair;

import com.evrinia.appState.AppPreferences;

import java.util.List;

public abstract class AuthenticationWebService {

    Context mContext;
    List<String> mJournalJidList;
    String mCustomer;
    String mDeviceUUID;
    String mServerURL;

    public AuthenticationWebService(List<String> journalJidList, Context context) {
        mContext = context;
        mJournalJidList = journalJidList;
        AppPreferences msp = new AppPreferences(context);
        mCustomer = msp.getClientID();
        mDeviceUUID = msp.getDeviceUUID();
        mServerURL = msp.getServerURL();
    }

    public abstract Pair<Integer, String> consumeWebService();
}
