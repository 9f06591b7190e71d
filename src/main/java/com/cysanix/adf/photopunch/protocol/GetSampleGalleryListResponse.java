/*
 * Page of background items, plus hasMore, an int flag that tells whether more pages exist.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Backgrounds;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

public class GetSampleGalleryListResponse extends ProtocolResponse {
    public int hasMore;
    public ArrayList<Backgrounds> backgrounds;
}
