package com.cysanix.adf.photopunch.protocol.item;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

/**
 * One comment on a board. profileImg is a full URL; diffTime is in seconds.
 */
public class Comments extends JSONBaseItem {
	public String id;
	public String userid;
	public String username;
	public String profileImg;
	public String message;
	public int diffTime;
}
