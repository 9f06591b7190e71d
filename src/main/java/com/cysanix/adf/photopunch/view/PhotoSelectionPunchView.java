/*
 * Reuses the main selection buttons as an always-visible panel: after the superclass has inflated
 * and wired everything, it hides the cancel button and turns off auto-hide, so item taps leave the
 * panel shown.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 펀치 변경시 PhotoSelection modal로 View를 그리도록 (취소 버튼 없이 항상 표시)
 */
public class PhotoSelectionPunchView extends PhotoSelectionMainView
{
	public PhotoSelectionPunchView(Context context)
	{
		super(context);
		// cancelButton is assigned only outside edit mode, so the same guard keeps this from
		// dereferencing null.
		if (isInEditMode() == false)
		{
			cancelButton.setVisibility(View.GONE);
			setDisappear(false);
		}
	}

	public PhotoSelectionPunchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if (isInEditMode() == false)
		{
			cancelButton.setVisibility(View.GONE);
			setDisappear(false);
		}
	}
}
