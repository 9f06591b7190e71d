package com.cysanix.adf.photopunch.protocol.item;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

/**
 * One sample background category. id is sent back as categoryid; name is its label.
 */
public class Categories extends JSONBaseItem {
	public String id;
	public String name;
}
