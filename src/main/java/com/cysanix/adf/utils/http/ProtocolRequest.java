/*
 * Holds one HTTP request: its URL, optional headers, expected response class, callback, an opaque
 * pass-through value and body settings for multipart, content type or JSON. Each instance takes a
 * unique, increasing index from a static counter at construction. Subclasses supply form
 * parameters through getParameters, and cancel only raises a flag that callers check with
 * isCanceled.
 */
package com.cysanix.adf.utils.http;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

public abstract class ProtocolRequest extends ProtocolBase
{
    /**
     * Static, so indices are unique across all subclasses, and AtomicLong keeps them unique when
     * requests are built on several threads.
     */
    protected static final AtomicLong serial = new AtomicLong();
    protected String mUrl;
    protected Header[] mHeaders = null;
    protected Class mResponseClass;
    boolean bCanceled = false;
    protected HttpCallback mResponseCallback = null;
    protected Object mPassValue = null;
    protected boolean mProgressVisible;
    //Multipart 사용시
    protected boolean mIsMultipart = false; 
    protected String mContentType = null;
    protected String mJSONData = null;

    /**
     * Field initializers run before the constructor body, so the first request gets 0, the next 1,
     * and so on.
     */
    protected long mRequestIndex = serial.getAndIncrement();

    public ProtocolRequest(HttpCallback callback, String url,boolean progressVisible, Object passvalue){
        mUrl = url;
        mResponseCallback = callback;
        mProgressVisible = progressVisible;
        mPassValue = passvalue;
    }

    public String getUrl() {
        return mUrl;
    }

    public Object getPassValue() {
        return mPassValue;
    }


    public boolean isMultipart(){
        return mIsMultipart;
    }

    public abstract List<NameValuePair> getParameters();

    public long getRequestIndex() {
        return mRequestIndex;
    }

    public Header[] getHeaders(){
        // The array is cloned here and in setHeader so callers can't swap entries in the stored
        // array; the Header objects inside are still shared.
        return mHeaders == null ? null : mHeaders.clone();
    }


    public void setHeader(Header[] header) {
        if(header == null){
            mHeaders = null;
        }else{
            mHeaders = header.clone();
        }
    }

    public List<String> getMultipartData(){
        // Default gives a new empty list on every call.
        return new ArrayList<String>();
    }


    public void cancel() {
        bCanceled = true;
    }


    public boolean isCanceled() {
        return bCanceled;
    }

    public void setResponseClass(Class<ProtocolResponse> response){
        mResponseClass=response;
    }
    
    public Class<ProtocolResponse> getResponseClass(){
        return mResponseClass;
    }

    public HttpCallback getCallback(){
        return mResponseCallback;
    }

    public void setCallback(HttpCallback response){
        this.mResponseCallback = response;
    }

    public boolean isProgressVisible() {
        return mProgressVisible;
    }
    
    public void setContentType(String contentType){
        mContentType = contentType;
    }
    
    public String getContentType(){
        return mContentType;
    }
    
    public void setJSONData(String jsonData){
        mJSONData = jsonData;
    }
    
    public String getJSONData(){
        return mJSONData;
    }

}
