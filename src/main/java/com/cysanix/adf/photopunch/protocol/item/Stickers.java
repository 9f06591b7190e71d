package com.cysanix.adf.photopunch.protocol.item;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

/**
 * One sticker. image is a PICS id or a "file:///android_asset/" path; n is non-zero for a new one.
 */
public class Stickers extends JSONBaseItem {
	public String image;
	public int n;
}
