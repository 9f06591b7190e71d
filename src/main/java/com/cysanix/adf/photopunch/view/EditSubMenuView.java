/*
 * Base for edit sub-menus. A subclass fills content with option views and maps an
 * ImageCompositionView's current state to a child index. setChildSelected uses that index to
 * highlight exactly one option. A progress indicator is held for callers through getProgress and
 * setProgress.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cysanix.adf.widget.ADFProgressInterface;

public abstract class EditSubMenuView extends LinearLayout {

	protected Matrix m = new Matrix();
	protected LinearLayout content;
	protected ADFProgressInterface mProgress;

	public EditSubMenuView(Context context) {
		super(context);
	}

	public EditSubMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Requires content to be set and getChildIndex to return a valid index; every child is cleared
	 * first, so passing false leaves nothing selected.
	 */
	public void setChildSelected(ImageCompositionView view, boolean flag) {
		for (int i = 0; i < this.content.getChildCount(); i++) {
			this.content.getChildAt(i).setSelected(false);
		}
		int index = getChildIndex(view);
		this.content.getChildAt(index).setSelected(flag);

	}

	// index of the content child that matches the given view's current value
	protected abstract int getChildIndex(ImageCompositionView imageView);

	public ADFProgressInterface getProgress() {
		return mProgress;
	}

	public void setProgress(ADFProgressInterface progress) {
		mProgress = progress;
	}
}
