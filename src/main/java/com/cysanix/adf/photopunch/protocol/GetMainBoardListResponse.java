/*
 * Page of boards, plus hasMore, an int flag that tells whether another page exists.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

public class GetMainBoardListResponse extends ProtocolResponse {
    public ArrayList<Boards> boards;
    public int hasMore;
}
