package com.cysanix.adf.photopunch.protocol.item;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

/**
 * One notification. notiType is "comment", "fun", "rank1" or "rank10"; user, username and
 * profileImg are the actor's, contentImageUrl, width and height the board's.
 */
public class Notifications extends JSONBaseItem {
	public int id;
	public int board;
	public String user;
	public String username;
	public String profileImg;
	public String notiType;
	public String contentImageUrl;
	public int width;
	public int height;
	public boolean isRead;
	public int diffTime;
}
