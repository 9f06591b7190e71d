/*
 * Request that sends a notification key together with an integer operation code. The base request
 * gets GCMRegisterResponse as the response type. Both values are appended as form fields after the
 * base parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GCMRegisterRequest extends PhotoPunchBaseRequest {
    public String notikey;
    public int op;

    public GCMRegisterRequest(DefaultRequestItem defaultItem, String notikey, int op, HttpCallback httpCallback,
            String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, GCMRegisterResponse.class, httpCallback, apiUrl, useProgressDialog,
                userData);
        this.notikey = notikey;
        this.op = op;
    }

    @Override
    public List<NameValuePair> getParameters() {
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("notikey", notikey));
        // The op code is sent as its decimal text; for example, op 1 becomes "1".
        params.add(new BasicNameValuePair("op", "" + op));
        return params;
    }
}
