package com.cysanix.adf.photopunch.protocol.item;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

/**
 * One sample background. image is a PICS id; featured is 1 for a featured one.
 */
public class Backgrounds extends JSONBaseItem {
	public String image;
	public int featured;
}
