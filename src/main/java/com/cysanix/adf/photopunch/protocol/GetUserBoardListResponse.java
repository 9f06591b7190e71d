/*
 * Reply to the user board list request: one page of boards, a more-pages flag held as an int, and
 * two counts.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

public class GetUserBoardListResponse extends ProtocolResponse{
	public ArrayList<Boards> boards; 
	public int hasMore;
	public int photosCount;
	public int funsCount;
}
