/*
 * Reply holding the list of gallery categories.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.Categories;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

public class GetGalleryCategoryListResponse extends ProtocolResponse {
    public ArrayList<Categories> categories;
}
