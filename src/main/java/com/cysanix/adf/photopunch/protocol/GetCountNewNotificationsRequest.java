/*
 * Request for the number of new notifications for a target id. The base request gets
 * GetCountNewNotificationsResponse as the response type. The target id is appended as a form field
 * after the base parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCountNewNotificationsRequest extends PhotoPunchBaseRequest {
    protected String targetid;

    public GetCountNewNotificationsRequest(DefaultRequestItem defaultItem, String targetid,
            HttpCallback httpCallback, String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, GetCountNewNotificationsResponse.class, httpCallback, apiUrl, useProgressDialog,
                userData);
        this.targetid = targetid;
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Appends targetid to the base list and returns that same list.
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("targetid", targetid));
        return params;
    }
}
