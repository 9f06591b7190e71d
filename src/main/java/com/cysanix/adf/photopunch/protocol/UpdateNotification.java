/*
 * Sends a single op flag after the shared parameters and parses the reply as a plain
 * ProtocolResponse.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateNotification extends PhotoPunchBaseRequest {

    public int op;

    public UpdateNotification(DefaultRequestItem defaultItem, boolean op, HttpCallback c, String url, boolean isProgressVisible, Object passValue) {
        super(defaultItem, ProtocolResponse.class, c, url, isProgressVisible, passValue);

        // The boolean is stored as 1 or 0, so getParameters sends "1" for true and "0" for false.
        if (op) {
            this.op = 1;
        } else {
            this.op = 0;
        }
    }

    public List<NameValuePair> getParameters() {
        List<NameValuePair> postData = super.getParameters();
        postData.add(new BasicNameValuePair("op", op + ""));
        return postData;
    }

}
