/*
 * Request that sends offset and targetid after the shared parameters. The reply is parsed as a
 * plain ProtocolResponse, so no fields beyond the base ones are read back.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateNewNotification extends PhotoPunchBaseRequest {

    protected int offset;
    protected String targetid;

    public UpdateNewNotification(DefaultRequestItem defaultItem, int offset, String targetid, HttpCallback c, String url, boolean isProgressVisible, Object passValue) {
        // ProtocolResponse itself is passed as the response class because this call needs no extra
        // fields in its reply.
        super(defaultItem, ProtocolResponse.class, c, url, isProgressVisible, passValue);

        this.offset = offset;
        this.targetid = targetid;
    }

    public List<NameValuePair> getParameters() {
        List<NameValuePair> postData = super.getParameters();
        postData.add(new BasicNameValuePair("offset", offset + ""));
        postData.add(new BasicNameValuePair("targetid", targetid));
        return postData;
    }
}
