/*
 * Posts an authentication supplement to the server. consumeWebService builds an XML structure from
 * the customer, the device and per-journal entities that subclasses supply. It sends that
 * structure with the customer and device id as POST parameters and returns the HTTP status and
 * body. Subclasses choose the type strings and the data for each journal.
 */
package com.evrinia.authentication;

import android.content.Context;
import android.util.Pair;

import com.evrinia.R;
import com.evrinia.communication.RequestHttp;
import com.evrinia.entities.AuthenticationSupplementEntity;
import com.evrinia.entities.SupplementDataEntity;
import com.evrinia.utils.MCALogger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public abstract class SupplementWebService extends AuthenticationWebService {

    public SupplementWebService(List<String> journalJidList, Context context) {
        super(journalJidList, context);
    }

    @Override
    public Pair<Integer, String> consumeWebService() {
        String urlToConsume = mServerURL + mContext.getResources().getString(R.string.AuthenticationSupplement);
        String structure = createSupplementStructure();
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("customer", mCustomer);
        parameters.put("device_uid", mDeviceUUID);
        parameters.put("structure", structure);
        Pair<Integer, String> statusAndResponse = RequestHttp.httpResponseStatusAndString(urlToConsume, "POST", parameters);
        return statusAndResponse;
    }

    protected abstract String getAuthenticationType();

    protected abstract String getSupplementType();

    protected abstract SupplementDataEntity getSupplementDataEntity(String journalJid);

    private String createSupplementStructure() {
        //fill among different objects to then marshall.
        AuthenticationSupplementEntity supplementEntity = new AuthenticationSupplementEntity();
        supplementEntity.setCustomerId(mCustomer);
        supplementEntity.setDeviceUid(mDeviceUUID);
        supplementEntity.setAuthenticationType(getAuthenticationType());
        supplementEntity.setSupplementType(getSupplementType());

        List<SupplementDataEntity> supplementDataEntityList =  new ArrayList<>();
        // Each journal id gives one entry, in list order. An id that throws is logged and left
        // out, so the list can come out shorter or empty.
        for (String journal : mJournalJidList) {
            try {
                SupplementDataEntity currentSupplementDataEntity = getSupplementDataEntity(journal);
                supplementDataEntityList.add(currentSupplementDataEntity);
            } catch (Exception e){
                MCALogger.logException(e);
            }
        }
        supplementEntity.setSupplementDataList(supplementDataEntityList);

        // Simple XML's Persister marshals the entity graph. If writing fails, the exception is
        // logged and an empty structure parameter is still posted.
        Serializer serializer = new Persister();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String xml = "";
        try {
            serializer.write(supplementEntity, bos);
            // ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
            xml = bos.toString();
        }catch (Exception e){
            MCALogger.logException(e);
        }
        return xml;
    }
}
