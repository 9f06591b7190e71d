/*
 * Request for one page of sample gallery backgrounds in a category. The base request gets
 * GetSampleGalleryListResponse as the response type. The category id and the offset, as decimal
 * text, are appended after the base parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetSampleGalleryListRequest extends PhotoPunchBaseRequest {
    protected String categoryid;
    protected int offset;

    public GetSampleGalleryListRequest(DefaultRequestItem defaultItem, String categoryid, int offset,
            HttpCallback httpCallback, String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, GetSampleGalleryListResponse.class, httpCallback, apiUrl, useProgressDialog,
                userData);
        this.categoryid = categoryid;
        this.offset = offset;
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Adds categoryid, then offset converted to a string, and returns the base list.
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("categoryid", categoryid));
        params.add(new BasicNameValuePair("offset", "" + offset));
        return params;
    }
}
