/*
 * JSON item holding the before and after paging cursor strings.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class Cursor extends JSONBaseItem {
	
	public String before;
	
	public String after;

}
