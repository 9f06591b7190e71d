/*
 * Extends JSONBaseItem with the request's URL, pass-through value and index, so a callback can
 * match a response to its ProtocolRequest. result defaults to 0 and the three code and message
 * strings to empty rather than null.
 */
package com.cysanix.adf.utils.http;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class ProtocolResponse extends JSONBaseItem
{
    protected String mUrl;
    protected Object mPassValue = null;
    private long index;
    
    public int result = 0;               //결과코드
    public String errorcode = "";        //예외코드
    public String actioncode = "";
    public String errormsg = "";
    
    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }
    
    public Object getPassValue() {
        return mPassValue;
    }
    
    public void setPassValue(Object passvalue) {
        mPassValue = passvalue;
    }
    
    public long getRequestIndex() {
        return index;
    }

    public void setRequestIndex(long index) {
        this.index = index;
    }

}
