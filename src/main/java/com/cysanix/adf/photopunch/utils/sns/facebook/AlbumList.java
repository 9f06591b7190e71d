/*
 * JSON item wrapping an album listing as a list of Data entries.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

import java.util.ArrayList;

public class AlbumList extends JSONBaseItem {
	
	public ArrayList<Data> data;

}
