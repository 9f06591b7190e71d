/*
 * Wraps the error object of a failed API response. The int constants are error code values that
 * can be checked against error.code.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class FacebookResponseError extends JSONBaseItem {
	
	// API error code const
	public static final int CODE_API_TOO_MANY_CALLS = 4;
	public static final int CODE_API_USER_TOO_MANY_CALLS = 17;
	public static final int CODE_API_PERMISSION_DENIED = 10;
	public static final int CODE_API_SESSION = 102;
	public static final int CODE_OAUTH = 190;
	
	public Error error;

}
