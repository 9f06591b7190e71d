/*
 * Base for grid adapters that fixes the width of one column at construction; for example, a
 * 1080-pixel-wide display with 2 columns gives 540.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;

public abstract class GridAdapter extends PhotoPunchBaseAdapter {

	private int mCellSize;
	
	@SuppressWarnings("deprecation")
	public GridAdapter(Activity activity, int columnSize) {
		super(activity);
		
		DisplayMetrics dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mCellSize = dm.widthPixels / columnSize;
	}
	
	public int getCellSize() {
		return mCellSize;
	}
}
