/*
 * Payload of an image search response: the list of results and the paging cursor.
 */
package com.cysanix.adf.photopunch.googleimage;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

import java.util.ArrayList;

public class ResponseData extends JSONBaseItem {
    public ArrayList<Results> results;
    public Cursor cursor;
}
