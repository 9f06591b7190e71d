/*
 * One image search result parsed from JSON, with every size stored as a string. WebSearchAdapter
 * shows tbUrl as the thumbnail and broadcasts unescapedUrl when the result is clicked.
 */
package com.cysanix.adf.photopunch.googleimage;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

public class Results extends JSONBaseItem {
    public String width;
    public String height;
    public String imageId;
    /**
     * Thumbnail address loaded into each adapter slot.
     */
    public String tbUrl;
    public String tbWidth;
    public String tbHeight;
    public String unescapedUrl;   //이미지 url
    public String url;
    public String visibleUrl;
    public String title;
    public String titleNoFormatting;
    public String originalContextUrl;
    public String content;
    public String contentNoFormatting;
}
