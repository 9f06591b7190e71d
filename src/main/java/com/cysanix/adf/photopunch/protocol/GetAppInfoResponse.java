/*
 * App information reply: version, update flag, notice, keyword and an event flag as an int.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.utils.http.ProtocolResponse;

public class GetAppInfoResponse extends ProtocolResponse {
    public String appversion;
    public String forcedUpdate;
    public String notice;
    public String keyword;
    public int hasEvent;
}
