/*
 * Reply to a like request, holding the like count and the userlike value.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.utils.http.ProtocolResponse;

public class LikeResponse extends ProtocolResponse{
	public int likeCount;
	public int userlike;
}
