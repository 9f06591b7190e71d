/*
 * One JSON item type covers both album entries and photo entries, as its two field groups show.
 * images holds the Images size variants of a photo, and from holds an id and name pair.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

import java.util.ArrayList;

public class Data extends JSONBaseItem {
	
	// album item
	
	public From from;
	
	public String name;
	
	public String id;
	
	public boolean can_upload;
	
	public String created_time;
	
	public String updated_time;
	
	public String privacy;
	
	public String type;
	
	public String link;
	
	public String cover_photo;
	
	public int count;
	
	// photo item
	
	public String icon;
	
	public int height;
	
	public int width;

	public String source;

	public ArrayList<Images> images;

	public String picture;

}
