/*
 * Reply to a board upload, holding the returned image and url strings.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.utils.http.ProtocolResponse;

public class UploadBoardResponse extends ProtocolResponse{
	
	public String image;
	public String url;
}
