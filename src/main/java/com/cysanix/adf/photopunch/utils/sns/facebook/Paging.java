/*
 * JSON item with previous and next page strings plus a Cursor pair.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class Paging extends JSONBaseItem {
	
	public String previous;
	
	public String next;
	
	public Cursor cursors;

}
