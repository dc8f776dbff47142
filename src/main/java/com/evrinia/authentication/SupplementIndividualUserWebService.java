/*
 * Builds the username/password supplement. For each journal id, the credentials are wrapped in
 * username and password tags inside a CDATA entity, and "user" is sent as both the authentication
 * and the supplement type.
 */
package com.evrinia.authentication;

import android.content.Context;
import android.text.TextUtils;

import com.evrinia.entities.CDATA_SupplementDataEntity;
import com.evrinia.entities.SupplementDataEntity;

import java.util.List;

public class SupplementIndividualUserWebService extends SupplementWebService {

    final String AUTHENTICATION_TYPE = "user";
    String SUPPLEMENT_TYPE = "user";
    String username;
    String password;

    public SupplementIndividualUserWebService(List<String> journalJidList, Context context, String username, String password) {
        super(journalJidList, context);
        this.username = username;
        this.password = password;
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
        // Values are HTML-encoded so that characters such as < or & can't break the tags. A null
        // value concatenates as the text null.
        String content = "<username>" + escapeXml(username) + "</username><password>" + escapeXml(password) + "</password>";
        return content;
    }

    private static String escapeXml(String value) {
        // TextUtils.htmlEncode also escapes quotes and apostrophes.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    @Override
    protected SupplementDataEntity getSupplementDataEntity(String journalJid) {
        CDATA_SupplementDataEntity supplementDataEntity =new CDATA_SupplementDataEntity();
        supplementDataEntity.setJournalId(journalJid);
        supplementDataEntity.setContent(getContent(journalJid));
        return supplementDataEntity;
    }
}
