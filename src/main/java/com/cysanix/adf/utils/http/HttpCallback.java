package com.cysanix.adf.utils.http;

// 네트워크에서 사용될 콜백에 대한 정의.
public interface HttpCallback
{
    /**
     * Implement all three methods, or extend HttpCallbackAdapter to override only the ones you
     * need.
     */
    void httpResponse(ProtocolResponse res);
    void httpCancel();
    void httpException(ProtocolException ex);
}
