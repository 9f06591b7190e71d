/*
 * Multipart upload of a new board. The constructor joins the openshot ids into one string, picks
 * the image format from the file extension, and marks the request as multipart. getParameters
 * sends the text fields, and getMultipartData hands over the local image path for the file part.
 */
package com.cysanix.adf.photopunch.protocol;

import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.utils.http.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadBoardRequest extends PhotoPunchBaseRequest{

	protected String text;
	protected String publicType;
	protected String image;
	/**
	 * Starts empty so ids can be appended. A null or empty openshot list therefore sends an empty
	 * string.
	 */
	protected String openshots = "";
	
	/**
	 * jpg is the default. Only a path ending in .png or .PNG changes it.
	 */
	private String mImageFormat = "jpg";
	private String mImagePath;
	
	public UploadBoardRequest(DefaultRequestItem defaultItem
            , String publicType, String image, String imagePath, String text, ArrayList<Openshots> openshot
			, HttpCallback callback, String url, boolean isProgressVisible
			, Object passValue) {
		super(defaultItem, UploadBoardResponse.class, callback, url, isProgressVisible, passValue);

		this.text = text;
        this.publicType = publicType;
        this.image = image;
        
        // ids joined with '|'
        if ( openshot != null && openshot.size() > 0) {
        	for (Openshots o : openshot) {
        		openshots += o.id + "|";
        	}
        	if (openshots.endsWith("|")) {
        		openshots = openshots.substring(0, openshots.length() - 1);
        	}
        }
        
        // Inherited flag that marks this request as multipart. It pairs with getMultipartData
        // below.
        mIsMultipart = true;
        mImagePath = imagePath;
        
        // Other endings, mixed case such as ".Png", and a null path all keep the jpg default.
        if (mImagePath != null && (mImagePath.endsWith(".png") || mImagePath.endsWith(".PNG"))) {
        	mImageFormat = "png";
        }
	}
	
	public List<NameValuePair> getParameters() {
		List<NameValuePair> postData = super.getParameters();
        postData.add(new BasicNameValuePair("text", text));
        postData.add(new BasicNameValuePair("publicType", publicType));
        postData.add(new BasicNameValuePair("image", image));
        postData.add(new BasicNameValuePair("openshots", openshots));
        postData.add(new BasicNameValuePair("imageFormat", mImageFormat));
        return postData;
    }
	
	public List<String> getMultipartData() {
		ArrayList<String> dataList = new ArrayList<String>();
		// The path is added as given, so a null imagePath puts a null entry in the list.
		dataList.add(mImagePath);
        return dataList;
    }
}
