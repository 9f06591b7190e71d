/*
 * Reply to a public type change, holding the resulting publicType as an int.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.utils.http.ProtocolResponse;

public class PublicTypeChangeResponse extends ProtocolResponse{
	public int publicType;
}
