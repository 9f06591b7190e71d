/*
 * Configures the shared photo-selection panel for adding a punch in edit mode: five buttons in the
 * edit-add layout, each mapped by index to a broadcast action, plus the common cancel button.
 * PhotoSelectionView calls initChild from its constructor and then reads these values through the
 * getters, so the fields are filled before any getter is used.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.adf.photopunch.R;

/**
 * 편집-punch 추가 시 그려지는 View
 */
public class PhotoSelectionEditAddView extends PhotoSelectionView
{
	/**
	 * Assigned in initChild, which runs during the superclass constructor; a field initializer
	 * here would run afterwards and overwrite those values, so these fields must stay without
	 * initializers.
	 */
	private 	int				itemCount;
	private 	int[] 			resourceIDs;
	private 	String[]		intentMessages;

	public PhotoSelectionEditAddView(Context context)
	{
		super(context);
	}

	public PhotoSelectionEditAddView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected int getRootViewID()
	{
		return R.layout.photoselection_edit_add_view;
	}

	@Override
	protected int getCancelViewID()
	{
		return R.id.photoselection_cancel_button;
	}

	@Override
	protected void initChild()
	{
		// resourceIDs[i] pairs with intentMessages[i]: a tap on the gallery button sends the first
		// action, and one on the web button sends the fifth.
		itemCount		 	= 5;
		resourceIDs 		= new int[itemCount];
		resourceIDs[0] 	= R.id.photoselection_gallery_button;
		resourceIDs[1]		= R.id.photoselection_cam_button;
		resourceIDs[2]		= R.id.photoselection_lib_button;
		resourceIDs[3]		= R.id.photoselection_facebook_button;
		resourceIDs[4]		= R.id.photoselection_web_button;
		intentMessages	 	= new String[itemCount];
		intentMessages[0] = "com.cysanix.adf.photopunch.edit_add_punch_gallery";
		intentMessages[1] = "com.cysanix.adf.photopunch.edit_add_punch_camera";
		intentMessages[2] = "com.cysanix.adf.photopunch.edit_add_punch_punch_library";
		intentMessages[3] = "com.cysanix.adf.photopunch.edit_add_punch_fromfacebook";
		intentMessages[4] = "com.cysanix.adf.photopunch.edit_add_punch_fromweb";
	}

	@Override
	protected int getItemCount()
	{
		return itemCount;
	}
	
	@Override
	protected int[] getResourceIDs()
	{
		return resourceIDs;
	}
	
	@Override
	protected String[] getIntentMessages()
	{
		return intentMessages;
	}
}
