/*
 * Configures the shared photo-selection panel for changing the background in edit mode: six
 * buttons, including a no-background option, each mapped by index to its own broadcast action,
 * plus the common cancel button. The superclass constructor calls initChild and then reads the
 * count and both arrays through the getters.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.adf.photopunch.R;

/**
 * 편집-배경사진 변경 시 그려지는 View
 */
public class PhotoSelectionEditBGView extends PhotoSelectionView
{
	/**
	 * Filled by initChild during the superclass constructor; adding initializers here would reset
	 * them after that call.
	 */
	private 	int				itemCount;
	private 	int[] 			resourceIDs;
	private 	String[]		intentMessages;
	
	public PhotoSelectionEditBGView(Context context)
	{
		super(context);
	}
	
	public PhotoSelectionEditBGView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected int getRootViewID()
	{
		return R.layout.photoselection_edit_bg_view;
	}

	@Override
	protected int getCancelViewID()
	{
		return R.id.photoselection_cancel_button;
	}
	
	@Override
	protected void initChild()
	{
		// The order differs from the other panels: index 0 is the background-sample button and
		// index 2 the gallery. Each action must stay at the same index as its button, since clicks
		// are matched by position.
		itemCount 			= 6;
		resourceIDs 		= new int[itemCount];
		resourceIDs[0] 	= R.id.photoselection_bg_button;
		resourceIDs[1]		= R.id.photoselection_cam_button;
		resourceIDs[2]		= R.id.photoselection_gallery_button;
		resourceIDs[3]		= R.id.photoselection_facebook_button;
		resourceIDs[4]		= R.id.photoselection_web_button;
		resourceIDs[5]		= R.id.photoselection_nobg_button;
		intentMessages	 	= new String[itemCount];
		intentMessages[0] 	= "com.cysanix.adf.photopunch.backgroundpicker_sample";
		intentMessages[1] 	= "com.cysanix.adf.photopunch.backgroundpicker_camera";
		intentMessages[2] 	= "com.cysanix.adf.photopunch.backgroundpicker_gallery";
		intentMessages[3] 	= "com.cysanix.adf.photopunch.backgroundpicker_fromfacebook";
		intentMessages[4] 	= "com.cysanix.adf.photopunch.backgroundpicker_fromweb";
		intentMessages[5] 	= "com.cysanix.adf.photopunch.backgroundpicker_nobg";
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
