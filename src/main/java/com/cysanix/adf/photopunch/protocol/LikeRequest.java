/*
 * Sends a like value for one board. boardid and like are added after the shared parameters, and
 * the reply is parsed as LikeResponse.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LikeRequest extends PhotoPunchBaseRequest{
	public String boardid;
	/**
	 * Sent as its decimal text. What each value means is decided by the server, not by this class.
	 */
	public int like;
	
	public LikeRequest(DefaultRequestItem defaultItem, String boardid, int like, HttpCallback callback, String url, boolean isProgressVisible, Object passValue){
		super(defaultItem, LikeResponse.class, callback, url, isProgressVisible, passValue);
		this.boardid = boardid;
		this.like = like;
	}
	
	public List<NameValuePair> getParameters(){
		List<NameValuePair> parameters = super.getParameters();
		parameters.add(new BasicNameValuePair("boardid", boardid));
		parameters.add(new BasicNameValuePair("like", like + ""));
		return parameters;
	}
}
