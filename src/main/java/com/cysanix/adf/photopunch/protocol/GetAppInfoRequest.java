/*
 * Request for app information that adds no parameters of its own: it inherits getParameters and
 * names GetAppInfoResponse as the response type.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

public class GetAppInfoRequest extends PhotoPunchBaseRequest {
    public GetAppInfoRequest(DefaultRequestItem defaultItem, HttpCallback httpCallback, String apiUrl,
            boolean useProgressDialog, Object userData) {
        super(defaultItem, GetAppInfoResponse.class, httpCallback, apiUrl, useProgressDialog, userData);
    }
}
