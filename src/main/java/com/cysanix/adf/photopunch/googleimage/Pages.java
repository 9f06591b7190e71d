/*
 * One page entry in the cursor, with its label number and start offset string.
 */
package com.cysanix.adf.photopunch.googleimage;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class Pages extends JSONBaseItem {
    public int label;
    public String start;
}
