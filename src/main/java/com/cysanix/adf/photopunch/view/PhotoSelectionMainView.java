/*
 * Supplies the five buttons of the main selection layout and their broadcast actions to
 * PhotoSelectionView. PhotoSelectionPunchView extends it to reuse the same buttons and actions.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.util.AttributeSet;

import com.cysanix.adf.photopunch.R;

/**
 * 메뉴바의 이미지 선택 버튼 클릭시 그려지는 View
 */
public class PhotoSelectionMainView extends PhotoSelectionView
{
	/**
	 * Set by initChild while the superclass constructor runs, so they carry no field initializers,
	 * which would overwrite them.
	 */
	private 	int				itemCount;
	private 	int[] 			resourceIDs;
	private 	String[]		intentMessages;
	
	public PhotoSelectionMainView(Context context)
	{
		super(context);
	}
	
	public PhotoSelectionMainView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected int getRootViewID()
	{
		return R.layout.photoselection_main_view;
	}

	@Override
	protected int getCancelViewID()
	{
		return R.id.photoselection_cancel_button;
	}
	
	@Override
	protected void initChild()
	{
		// Index pairs button and action: a tap on the library button (index 0) sends the
		// punch-library action, and one on the camera button (index 1) sends the camera action.
		itemCount 			= 5;
		resourceIDs 		= new int[itemCount];
		resourceIDs[0] 	= R.id.photoselection_lib_button;
		resourceIDs[1]		= R.id.photoselection_cam_button;
		resourceIDs[2]		= R.id.photoselection_gallery_button;
		resourceIDs[3]		= R.id.photoselection_facebook_button;
		resourceIDs[4]		= R.id.photoselection_web_button;
		intentMessages	 	= new String[itemCount];
		intentMessages[0] 	= "com.cysanix.adf.photopunch.picker_punch_library";
		intentMessages[1] 	= "com.cysanix.adf.photopunch.picker_camera";
		intentMessages[2] 	= "com.cysanix.adf.photopunch.picker_gallery";
		intentMessages[3] 	= "com.cysanix.adf.photopunch.picker_fromfacebook";
		intentMessages[4] 	= "com.cysanix.adf.photopunch.picker_fromweb";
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
