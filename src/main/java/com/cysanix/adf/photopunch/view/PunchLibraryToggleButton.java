/*
 * Wraps a SlideToggleButton inflated from a layout and maps its state to public mode when checked
 * and private mode when unchecked. That state is mirrored by the selected state of a background
 * image and reported to an optional ModeSelectionListener. The slide button calls onCheckChanged
 * when its drawer finishes opening or closing, and setEnabled(true) and setVisibility(VISIBLE)
 * re-send the current mode. While disabled, dispatchTouchEvent swallows every touch before any
 * child sees it. destroy clears the references, so call it only once the view is no longer used.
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

public class PunchLibraryToggleButton extends FrameLayout implements SlideToggleButton.OnCheckChangedListner{
	
	private SlideToggleButton mToggleButton;
	private ImageView mBgView;
	private boolean mEnabled = true;
	private ModeSelectionListener mModeSelectionListener;
	
	public PunchLibraryToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init();
		}
	}
	
	public PunchLibraryToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init();
		}
	}

	private void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.library_toggle_button, this);
		mToggleButton = (SlideToggleButton)findViewById(R.id.slideButton);
		mToggleButton.setOnCheckChangedListner(this);
		mBgView = (ImageView)findViewById(R.id.punch_style_bg);
		// Starts the drawer opened, which reads as unchecked, i.e. private. Opening reports
		// through onCheckChanged, which uses mBgView, so the image must be looked up before this
		// call.
		mToggleButton.open();
	}
	
	public void destroy(){
		mModeSelectionListener = null;
		mToggleButton  = null;
		mBgView = null;
	}
	
	public void onCheckChanged(View v, boolean isChecked) {
		if (isChecked) {
			mBgView.setSelected(true);
			if (mModeSelectionListener != null) {
				mModeSelectionListener.onPublicModeSelected();
			}
		} else {
			mBgView.setSelected(false);
			if (mModeSelectionListener != null) {
				mModeSelectionListener.onPrivateModeSelected();
			}
		}

	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks the event handled without passing it down, so the slide handle
		// cannot be dragged while disabled.
		if (!mEnabled) return true;
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void setEnabled(boolean flag) {
		// Enabling re-syncs the background selection and tells the listener the current mode, but
		// the selection is updated only when a listener is set.
		if (flag) {
			mEnabled = true;
			mBgView.setEnabled(true);
			mToggleButton.setEnabled(true);
			if (mModeSelectionListener != null) {
				if (mToggleButton.isChecked()) {
					mBgView.setSelected(true);
					mModeSelectionListener.onPublicModeSelected();
				} else {
					mBgView.setSelected(false);
					mModeSelectionListener.onPrivateModeSelected();
				}
			}
		} else {
			// Disabling leaves the background's selected state alone and sends nothing to the
			// listener.
			mEnabled = false;
			mToggleButton.setEnabled(false);
			mBgView.setEnabled(false);
		}
	}

	public boolean getEnabled(){
		return mEnabled;
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Every time the view becomes visible the listener hears the current mode again, even if
		// it has not changed; hiding sends nothing.
		if (visibility == View.VISIBLE) {
			if (mToggleButton.isChecked()) {
				if (mModeSelectionListener != null) {
					mModeSelectionListener.onPublicModeSelected();
				}
			} else {
				if (mModeSelectionListener != null) {
					mModeSelectionListener.onPrivateModeSelected();
				}
			}
		} 
	}
	
	public boolean isChecked() {
		return mToggleButton.isChecked();
	}
	
	/**
	 * Consumes touches no child took, so they do not fall through to views behind this one.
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
		void onPrivateModeSelected();
		void onPublicModeSelected();
	}
}
