/*
 * Inflates edit_flip_view into this layout and sends taps on its two flip buttons to one listener.
 * The listener turns each tap into a broadcast whose action names the flip direction. No flip is
 * done here; any component that registers for those actions does the work.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.LogU;

public class EditFlipView extends LinearLayout {

	private static final String TAG = EditFlipView.class.getSimpleName();
	
	/**
	 * Dispatches on the tapped view's id; only the two flip buttons are registered, so the error
	 * branch fires only if the listener is attached elsewhere.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.button_flip_horizontal) {
				Intent intent = new Intent("com.cysanix.adf.photopunch.flip_h_select");
				getContext().sendBroadcast(intent);
			} else if (v.getId() == R.id.button_flip_vertical) {
				Intent intent = new Intent("com.cysanix.adf.photopunch.flip_v_select");
				getContext().sendBroadcast(intent);
			} else {
				LogU.e(TAG, "onclick listener error!!");
			}

		}
	};

	public EditFlipView(Context context) {
		super(context);
		init();
	}

	public EditFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// With this layout passed as root, inflate attaches the inflated children to it and
		// returns the root, so v is this view.
		View v = inflater.inflate(R.layout.edit_flip_view, this);

		View button = v.findViewById(R.id.button_flip_horizontal);
		button.setOnClickListener(mClickListener);
		button = v.findViewById(R.id.button_flip_vertical);
		button.setOnClickListener(mClickListener);
	}
}
