/*
 * Request that deletes a single comment by its id. The base request gets DeleteCommentResponse as
 * the response type. The comment id is sent as a form field appended after the shared base
 * parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteCommentRequest extends PhotoPunchBaseRequest {
    public String commentid;

    public DeleteCommentRequest(DefaultRequestItem defaultItem, String commentid, HttpCallback httpCallback,
            String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, DeleteCommentResponse.class, httpCallback, apiUrl, useProgressDialog, userData);
        this.commentid = commentid;
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Appends commentid to the base list and returns the same list.
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("commentid", commentid));
        return params;
    }
}
