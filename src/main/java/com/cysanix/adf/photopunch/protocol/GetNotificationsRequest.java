/*
 * Request for one page of notifications for a target id. The base request gets
 * GetNotificationsResponse as the response type. The offset, as decimal text, and the target id
 * are appended after the base parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetNotificationsRequest extends PhotoPunchBaseRequest {
    protected int offset;
    protected String targetid;

    public GetNotificationsRequest(DefaultRequestItem defaultItem, int offset, String targetid,
            HttpCallback httpCallback, String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, GetNotificationsResponse.class, httpCallback, apiUrl, useProgressDialog,
                userData);
        this.offset = offset;
        this.targetid = targetid;
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Appends offset first, then targetid, to the list from the base class.
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("offset", "" + offset));
        params.add(new BasicNameValuePair("targetid", targetid));
        return params;
    }
}
