/*
 * JSON item holding an id and name pair, used as Data.from.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class From extends JSONBaseItem {
	
	public String id;
	
	public String name;

}
