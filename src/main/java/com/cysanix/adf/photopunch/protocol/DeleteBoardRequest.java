/*
 * Request that deletes one board, identified by its id. The base request gets DeleteBoardResponse
 * as the response type. The board id is appended as a form field after the base parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteBoardRequest extends PhotoPunchBaseRequest {
    public String boardid;

    public DeleteBoardRequest(DefaultRequestItem defaultItem, String boardid, HttpCallback httpCallback,
            String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, DeleteBoardResponse.class, httpCallback, apiUrl, useProgressDialog, userData);
        this.boardid = boardid;
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Adds boardid to the list built by the base class and returns that same list.
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("boardid", boardid));
        return params;
    }
}
