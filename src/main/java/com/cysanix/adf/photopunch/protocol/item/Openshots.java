package com.cysanix.adf.photopunch.protocol.item;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

/**
 * A background or sticker used in a board; uploads join the ids with "|".
 */
public class Openshots extends JSONBaseItem {
	public String id;
	// PICS image id, e.g. "s3.png"
	public String image;
}
