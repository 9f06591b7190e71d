/*
 * JSON item holding only the id returned by a successful post.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class PostSuccess extends JSONBaseItem {
	
	public String id;

}
