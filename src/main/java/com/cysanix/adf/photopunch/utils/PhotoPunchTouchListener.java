/*
 * Shows a pressed state for the duration of a touch and consumes only the initial down event.
 */
package com.cysanix.adf.photopunch.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * touchListener for Pressed
 *
 */
public class PhotoPunchTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Only ACTION_DOWN keeps true and is consumed; this keeps the rest of the gesture coming
		// to this listener.
		boolean returnValue = true;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setPressed(true);
		} else {
			if ((event.getAction() == MotionEvent.ACTION_CANCEL) ||
					(event.getAction() == MotionEvent.ACTION_UP)) {
				v.setPressed(false);
			}
			// Returning false for every other action lets the view's own touch handling run as
			// well.
			returnValue = false;
		}

		return returnValue;
	}

}
