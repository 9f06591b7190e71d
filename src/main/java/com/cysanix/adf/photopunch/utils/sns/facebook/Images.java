/*
 * JSON item for one image variant: its width, height and source.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class Images extends JSONBaseItem {
	
	public int width;
	
	public int height;
	
	public String source;

}
