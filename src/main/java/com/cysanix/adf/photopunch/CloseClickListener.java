package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Close button listener: finishes the activity it was made for.
 */
public class CloseClickListener implements OnClickListener {

	private Activity mActivity;

	public CloseClickListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.finish();
	}
}
