/*
 * Request that posts a comment message on a board for a user. The constructor passes
 * CommentResponse as the response type to the base request and keeps the board id, user id and
 * message. It sends them as form fields after the base parameters.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentRequest extends PhotoPunchBaseRequest {
    public String boardid;
    public String userid;
    public String message;

    public CommentRequest(DefaultRequestItem defaultItem, String boardid, String userid, String message,
            HttpCallback httpCallback, String apiUrl, boolean useProgressDialog, Object userData) {
        super(defaultItem, CommentResponse.class, httpCallback, apiUrl, useProgressDialog, userData);
        this.boardid = boardid;
        this.userid = userid;
        this.message = message;
    }

    @Override
    public List<NameValuePair> getParameters() {
        // Starts from the base parameter list, appends boardid, userid and message in that order,
        // and returns the same list.
        List<NameValuePair> params = super.getParameters();
        params.add(new BasicNameValuePair("boardid", boardid));
        params.add(new BasicNameValuePair("userid", userid));
        params.add(new BasicNameValuePair("message", message));
        return params;
    }
}
