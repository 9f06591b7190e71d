/*
 * Page of comments, plus hasMore, an int flag that tells whether another page exists.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Comments;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

public class GetCommentsResponse extends ProtocolResponse {
    public int hasMore;
    public ArrayList<Comments> comments;
}
