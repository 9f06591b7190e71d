/*
 * Changes the visibility type of one board. boardid and publicType are sent after the shared
 * parameters, and the reply is parsed as PublicTypeChangeResponse.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PublicTypeChangeRequest extends PhotoPunchBaseRequest{
	public String boardid;
	/**
	 * Sent as text as given. The response returns publicType as an int.
	 */
	public String publicType;
	
	public PublicTypeChangeRequest(DefaultRequestItem defaultItem, String boardid, String publicType, HttpCallback callback, String url, boolean isProgressVisible, Object passValue){
		super(defaultItem, PublicTypeChangeResponse.class, callback, url, isProgressVisible, passValue);
		this.boardid = boardid;
		this.publicType = publicType;
	}
	
	public List<NameValuePair> getParameters(){
		List<NameValuePair> parameters = super.getParameters();
		parameters.add(new BasicNameValuePair("boardid", boardid));
		parameters.add(new BasicNameValuePair("publicType", publicType));
		return parameters;
	}
}
