/*
 * Wraps a SlideToggleButton inflated from a layout and maps its state to manual mode when checked
 * and auto mode when unchecked. That state is mirrored by the selected state of a background image
 * and reported to an optional ModeSelectionListener. Drawer open and close events reach
 * onCheckChanged, and enableButton and setVisibility(VISIBLE) re-send the current mode. While
 * disabled, dispatchTouchEvent swallows all touches. destroy clears the references, so call it
 * only once the view is no longer used.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.adf.photopunch.R;

public class PunchStyleButton extends FrameLayout implements SlideToggleButton.OnCheckChangedListner{
	
	private SlideToggleButton mToggleButton;
	private ImageView mBgView;
	private boolean mEnabled = true;
	private ModeSelectionListener mModeSelectionListener;
	
	public PunchStyleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init();
		}
	}
	
	public PunchStyleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init();
		}
	}

	private void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.punch_style_button, this);
		mToggleButton = (SlideToggleButton)findViewById(R.id.slideButton);
		mToggleButton.setOnCheckChangedListner(this);
		mBgView = (ImageView)findViewById(R.id.punch_style_bg);
		// Starts opened, i.e. unchecked and auto. Opening reports through onCheckChanged, which
		// needs mBgView, so the lookup above must come first.
		mToggleButton.open();
	}
	
	public void destroy(){
		mModeSelectionListener = null;
		mToggleButton = null;
		mBgView = null;
	}
	
	public void onCheckChanged(View v, boolean isChecked) {
		if (isChecked) {
			mBgView.setSelected(true);
			if (mModeSelectionListener != null) {
				mModeSelectionListener.onManualModeSelected();
			}
		} else {
			mBgView.setSelected(false);
			if (mModeSelectionListener != null) {
				mModeSelectionListener.onAutoModeSelected();
			}
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true consumes the event without passing it down, so the slide handle gets no
		// touches while disabled.
		if (!mEnabled) return true;
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Unlike enableButton, this leaves the background image as it is and sends nothing to the
	 * listener.
	 */
	public void disableButton() {
		mEnabled = false;
		mToggleButton.setEnabled(false);
	}
	
	/**
	 * Re-syncs the background and re-reports the current mode, but only when a listener is set.
	 */
	public void enableButton() {
		mEnabled = true;
		mToggleButton.setEnabled(true);
		if (mModeSelectionListener != null) {
			if (mToggleButton.isChecked()) {
				mBgView.setSelected(true);
				mModeSelectionListener.onManualModeSelected();
			} else {
				mBgView.setSelected(false);
				mModeSelectionListener.onAutoModeSelected();
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Becoming visible re-sends the current mode even if unchanged; hiding sends nothing.
		if (visibility == View.VISIBLE) {
			if (mToggleButton.isChecked()) {
				if (mModeSelectionListener != null) {
					mModeSelectionListener.onManualModeSelected();
				}
			} else {
				if (mModeSelectionListener != null) {
					mModeSelectionListener.onAutoModeSelected();
				}
			}
		} 
	}
	
	public boolean isChecked() {
		return mToggleButton.isChecked();
	}
	
	/**
	 * Consumes touches no child took, so they do not reach views behind this one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// block all touch event
		return true;
	}
	
	public ModeSelectionListener getModeSelectionListener() {
		return mModeSelectionListener;
	}
	
	public void setModeSelectionListener(ModeSelectionListener mSelectionListener) {
		this.mModeSelectionListener = mSelectionListener;
	}
	
	public interface ModeSelectionListener{
		void onManualModeSelected();
		void onAutoModeSelected();
	}
}
