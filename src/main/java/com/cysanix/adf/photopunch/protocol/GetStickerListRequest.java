/*
 * Request for one page of stickers in a category. The base request gets GetStickerListResponse as
 * the response type. The category name, the offset as decimal text and a version value are
 * appended after the base parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetStickerListRequest extends PhotoPunchBaseRequest {
    protected String category;
    protected int offset;
    protected String version;

    public GetStickerListRequest(DefaultRequestItem defaultItem, String category, int offset,
            HttpCallback httpCallback, String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, GetStickerListResponse.class, httpCallback, apiUrl, useProgressDialog, userData);
        this.category = category;
        this.offset = offset;
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Appends category, then offset, then version; version is sent as the fixed string "1".
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("category", category));
        params.add(new BasicNameValuePair("offset", "" + offset));
        params.add(new BasicNameValuePair("version", "1"));
        return params;
    }
}
