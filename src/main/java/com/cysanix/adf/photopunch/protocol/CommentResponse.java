/*
 * Reply to a posted comment: the board's comment count and the comment entry.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Comments;
import com.cysanix.adf.utils.http.ProtocolResponse;

public class CommentResponse extends ProtocolResponse {
    public int commentCount;
    public Comments comments;
}
