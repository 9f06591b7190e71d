/*
 * Base activity that inflates a caller-chosen layout without a title bar and implements
 * ADFProgressInterface by toggling the view with id progressBar; subclasses call
 * onCreate(layoutid, savedInstanceState) from their own onCreate.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.cysanix.adf.widget.ADFProgressInterface;

public class ProgressActivity extends Activity implements ADFProgressInterface {

	protected View mProgressBar = null;
	/**
	 * Records the last requested state even when no progress view exists; getStatus returns it,
	 * while isProgress reads the view's actual visibility.
	 */
	private boolean bshow = false;

	protected void onCreate(int layoutid, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutid);
		mProgressBar = findViewById(R.id.progressBar);
	}

	@Override
	public void showProgress(boolean show) {
		bshow = show;
		if (mProgressBar != null) {
			if (show)
				mProgressBar.setVisibility(View.VISIBLE);
			else
				mProgressBar.setVisibility(View.GONE);
		}
	}

	public boolean getStatus() {
		return bshow;
	}

	@Override
	public void showProgressMore(boolean show) {
	}

	public boolean isProgress() {
		return (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE);
	}

}
