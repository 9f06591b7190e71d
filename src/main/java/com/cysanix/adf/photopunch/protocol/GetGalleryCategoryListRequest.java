/*
 * Request for the gallery category list. The base request gets GetGalleryCategoryListResponse as
 * the response type. Its getParameters override returns the base list unchanged, so only the
 * shared base parameters are sent.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetGalleryCategoryListRequest extends PhotoPunchBaseRequest {
    public GetGalleryCategoryListRequest(DefaultRequestItem defaultItem, HttpCallback httpCallback,
            String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, GetGalleryCategoryListResponse.class, httpCallback, apiUrl, useProgressDialog,
                userData);
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Nothing is appended here, so the result equals super.getParameters().
        List<NameValuePair> params = super.getParameters();
        return params;
    }
}
