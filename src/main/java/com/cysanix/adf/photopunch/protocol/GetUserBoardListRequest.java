/*
 * Builds the request for one page of a user's boards. The shared parameters from
 * PhotoPunchBaseRequest come first, then offset and targetid are appended. The reply is parsed as
 * GetUserBoardListResponse.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetUserBoardListRequest extends PhotoPunchBaseRequest{
	
	protected int offset;
	protected String targetid;
	
	
	public GetUserBoardListRequest(DefaultRequestItem defaultItem, int offset, String targetid, HttpCallback callback,
			String url, boolean isProgressVisible, Object passValue){
		super(defaultItem, GetUserBoardListResponse.class, callback, url, isProgressVisible, passValue);
		
		this.offset = offset;
		this.targetid = targetid;
	}
	
	public List<NameValuePair> getParameters(){
		List<NameValuePair> parameters = super.getParameters();
		// The int offset is sent as its decimal text, so an offset of 20 is sent as "20".
		parameters.add(new BasicNameValuePair("offset", offset + ""));
		parameters.add(new BasicNameValuePair("targetid", targetid));
		return parameters;
	}
}
