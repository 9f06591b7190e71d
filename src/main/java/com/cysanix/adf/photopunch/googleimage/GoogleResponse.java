/*
 * Top level of an image search JSON response: a status code, details text and the payload.
 */
package com.cysanix.adf.photopunch.googleimage;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class GoogleResponse extends JSONBaseItem {
    public int responseStatus;
    public String responseDetails;
    public ResponseData responseData;
}
