/*
 * Request for one page of comments on a board. The base request gets GetCommentsResponse as the
 * response type. The board id and the paging offset are appended after the base parameters, with
 * the offset sent as decimal text.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetCommentsRequest extends PhotoPunchBaseRequest {
    public String boardid;
    public int offset;

    public GetCommentsRequest(DefaultRequestItem defaultItem, String boardid, int offset,
            HttpCallback httpCallback, String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, GetCommentsResponse.class, httpCallback, apiUrl, useProgressDialog, userData);
        this.boardid = boardid;
        this.offset = offset;
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Adds boardid, then offset as a string; for example, offset 20 is sent as "20".
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("boardid", boardid));
        params.add(new BasicNameValuePair("offset", "" + offset));
        return params;
    }
}
