/*
 * Login request that adds an access token to the shared parameters. It expects a LoginResponse
 * with the user's id, email, name and profile image.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest extends PhotoPunchBaseRequest {

	protected String accesstoken;


    public LoginRequest(DefaultRequestItem defaultItem, String accesstoken, HttpCallback c, String url, boolean isProgressVisible, Object passValue) {
        super(defaultItem, LoginResponse.class, c, url, isProgressVisible, passValue);

        this.accesstoken = accesstoken;
    }

    public List<NameValuePair> getParameters() {
        // The base list already holds the userid that LoginManager has at the moment of the call,
        // so accesstoken is appended after the shared pairs.
        List<NameValuePair> postData = super.getParameters();
        postData.add(new BasicNameValuePair("accesstoken", accesstoken));
        return postData;
    }
}
