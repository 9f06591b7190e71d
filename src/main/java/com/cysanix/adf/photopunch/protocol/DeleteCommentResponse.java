/*
 * Reply to a comment deletion: an id and the updated comment count.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.utils.http.ProtocolResponse;

public class DeleteCommentResponse extends ProtocolResponse {
    public String id;
    public int commentCount;
}
