/*
 * JSON item for an API error: a numeric code and subcode, a type and a message.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class Error extends JSONBaseItem {
	
	public int code;
	public String type;
	public String message;
	public int error_subcode;

}
