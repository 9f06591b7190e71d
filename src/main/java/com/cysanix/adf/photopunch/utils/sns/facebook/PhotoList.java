/*
 * JSON item holding a page of Data entries together with its Paging.
 */
package com.cysanix.adf.photopunch.utils.sns.facebook;

import com.cysanix.adf.utils.jsonparser.JSONBaseItem;

import java.util.ArrayList;

public class PhotoList extends JSONBaseItem {
	
	public ArrayList<Data> data;
	
	public Paging paging;

}
