/*
 * Builds the IP-based supplement. Each journal id gets a CDATA entity whose content is the
 * external IP held by the application object, and both type strings sent to the server are "ip".
 */
package com.evrinia.authentication;

import android.content.Context;

import com.evrinia.appState.AppState;
import com.evrinia.entities.CDATA_SupplementDataEntity;
import com.evrinia.entities.SupplementDataEntity;

import java.util.List;

public class SupplementIPWebService extends SupplementWebService {


    final String AUTHENTICATION_TYPE = "ip";
    final String SUPPLEMENT_TYPE = "ip";

    public SupplementIPWebService(List<String> journalJidList, Context context) {
        super(journalJidList, context);
    }

    @Override
    protected String getAuthenticationType() {
        return AUTHENTICATION_TYPE;
    }

    @Override
    protected String getSupplementType() {
        return SUPPLEMENT_TYPE;
    }

    protected String getContent(String journalJid){
        // The cast requires the application context to be AppState. The same IP is used for every
        // journal.
        AppState appState = (AppState) mContext.getApplicationContext();
        String content = appState.getExternalIP();
        return content;
    }

    @Override
    protected SupplementDataEntity getSupplementDataEntity(String journalJid) {
        CDATA_SupplementDataEntity supplementDataEntity =new CDATA_SupplementDataEntity();
        supplementDataEntity.setJournalId(journalJid);
        supplementDataEntity.setContent(getContent(journalJid));
        return supplementDataEntity;
    }
}
