/*
 * Paging cursor in an image search response: result count strings, the current page index and the
 * list of page start offsets.
 */
package com.cysanix.adf.photopunch.googleimage;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

import java.util.ArrayList;

public class Cursor extends JSONBaseItem {
    public int currentPageIndex;
    public String estimatedResultCount;
    public String moreResultsUrl;
    public String resultCount;
    public String searchResultTime;
    public ArrayList<Pages> pages;
}
