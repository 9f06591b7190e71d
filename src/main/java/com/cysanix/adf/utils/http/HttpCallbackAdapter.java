/*
 * Implements each HttpCallback method as a no-op, so a subclass overrides only the callbacks it
 * needs.
 */
package com.cysanix.adf.utils.http;

public class HttpCallbackAdapter implements HttpCallback
{
    @Override
    public void httpResponse(ProtocolResponse res) {
    }

    @Override
    public void httpCancel() {
    }

    @Override
    public void httpException(ProtocolException ex) {
    }

}
