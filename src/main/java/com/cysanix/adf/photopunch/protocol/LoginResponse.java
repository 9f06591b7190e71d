/*
 * Fields returned by a login: user id, email, user name and profile image.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.utils.http.ProtocolResponse;

public class LoginResponse extends ProtocolResponse {

	public String userid;
	public String email;
	public String username;
	public String profileimg;
	
}
