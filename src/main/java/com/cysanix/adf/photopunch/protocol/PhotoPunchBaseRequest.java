/*
 * Base class for the app's requests. It records which response class the reply is parsed into and
 * keeps the default request item. Its getParameters builds a fresh list of shared pairs, and each
 * subclass calls super.getParameters() and then appends its own pairs.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.utils.http.HttpCallback;
import com.cysanix.adf.utils.http.ProtocolRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoPunchBaseRequest extends ProtocolRequest {

    /**
     * Source of location, language, version and os. Its fields are read directly in getParameters,
     * so it must be non-null by then.
     */
    DefaultRequestItem defaultItem;

    public PhotoPunchBaseRequest(DefaultRequestItem defaultItem, Class response, HttpCallback c, String url, boolean isProgressVisible, Object passValue) {
        super(c, url, isProgressVisible, passValue);

        // mResponseClass comes from ProtocolRequest. Setting it here lets each subclass just pass
        // its own response type.
        mResponseClass = response;
        this.defaultItem = defaultItem;
    }

    public List<NameValuePair> getParameters() {
        // A new list is built on every call, so a subclass can append to it freely.
        List<NameValuePair> postData = new ArrayList<NameValuePair>();
        // userid is read from the LoginManager singleton each time parameters are built, not
        // stored in the request.
        postData.add(new BasicNameValuePair("userid", LoginManager.getInstance().userid));
        postData.add(new BasicNameValuePair("location", defaultItem.location));
        postData.add(new BasicNameValuePair("language", defaultItem.language));
        postData.add(new BasicNameValuePair("version", defaultItem.version + ""));
        postData.add(new BasicNameValuePair("os", defaultItem.os + ""));
        return postData;
    }
}
