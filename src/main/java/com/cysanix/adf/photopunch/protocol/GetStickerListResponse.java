/*
 * Response body for the sticker list call, carrying the returned sticker items in one list.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Stickers;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

public class GetStickerListResponse extends ProtocolResponse{
	public ArrayList<Stickers> stickers; 
}
