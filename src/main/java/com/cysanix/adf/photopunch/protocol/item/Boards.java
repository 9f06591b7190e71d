package com.cysanix.adf.photopunch.protocol.item;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

/**
 * One board in a board list. contentImageUrl is a PICS image id such as "123.png", not a URL.
 */
public class Boards extends JSONBaseItem {
	public String id;
	public String userid;
	public String username;
	public String contentImageUrl;
	public int width;
	public int height;
	public int likeCount;
	public int commentCount;
	public int publicType;
	public int diffTime;
}
