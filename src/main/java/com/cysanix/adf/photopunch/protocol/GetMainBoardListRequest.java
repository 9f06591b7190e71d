/*
 * Request for one page of the main board list. The base request gets GetMainBoardListResponse as
 * the response type. The paging offset is appended as a decimal string after the base parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetMainBoardListRequest extends PhotoPunchBaseRequest {
    protected int offset;

    public GetMainBoardListRequest(DefaultRequestItem defaultItem, int offset, HttpCallback httpCallback,
            String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, GetMainBoardListResponse.class, httpCallback, apiUrl, useProgressDialog,
                userData);
        this.offset = offset;
    }

    @Override
    public List<NameValuePair> getParameters() {
        List<NameValuePair> params = super.getParameters();
        // The offset is sent as text; for example, offset 0 becomes "0" for the first page.
        params.add(new BasicNameValuePair("offset", "" + offset));
        return params;
    }
}
