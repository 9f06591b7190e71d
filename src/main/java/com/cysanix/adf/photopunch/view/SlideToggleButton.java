/*
 * Presents a SlidingDrawer as a Checkable switch in which closed means checked and opened means
 * unchecked. It registers itself as its own open and close listener and turns both events into a
 * single onCheckChanged call carrying the new checked state. setChecked and toggle only start an
 * animation; the listener hears of the change once the drawer has finished moving.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.SlidingDrawer;

import com.cysanix.adf.photopunch.R;

public class SlideToggleButton extends SlidingDrawer implements Checkable, SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener{

	private OnCheckChangedListner mOnCheckChangedListner;
	
	public SlideToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The drawer listeners are wired only outside the layout editor, so no callbacks fire in
		// previews.
		if (!isInEditMode()) {
			this.setOnDrawerOpenListener(this);
			this.setOnDrawerCloseListener(this);
		}
	}

	public SlideToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			this.setOnDrawerOpenListener(this);
			this.setOnDrawerCloseListener(this);
		}
	}

	public boolean isChecked() {
		return !isOpened();
	}

	public void setChecked(boolean checked) {
		// Example: drawer opened and checked true gives true != false, so it animates closed.
		// Asking for the state it already has changes nothing and sends no callback.
		if (isOpened() != !checked) {
			/**
			 * we use isOpened() for indicate close or open. 
			 * in case of isOpened()=false and checked =true(for close case) or isOpened()=true and checked =false(for open case), we must change state 
			 */
			if (checked) {
				this.animateClose();
			} else {
				this.animateOpen();
			}
			
		}
	}
	
	/**
	 * Only the child with id slideHandle is switched. super.setEnabled is not called, so this
	 * view's own enabled flag keeps its old value.
	 */
	@Override
	public void setEnabled(boolean flag) {
		if (flag) {
			findViewById(R.id.slideHandle).setEnabled(true);
		} else {
			findViewById(R.id.slideHandle).setEnabled(false);
		}
	}
	
	/**
	 * Opened goes to closed (checked) and closed goes to opened (unchecked).
	 */
	public void toggle() {
		if (!isOpened()) { 
			this.animateOpen();
		} else {
			this.animateClose();
		}
	}

	@Override
	public void onDrawerOpened() {
		if (getOnCheckChangedListner() != null) {
			getOnCheckChangedListner().onCheckChanged(this, isChecked());
		}
	}

	@Override
	public void onDrawerClosed() {
		if (getOnCheckChangedListner() != null) {
			getOnCheckChangedListner().onCheckChanged(this, isChecked());
		}
	}
	
	public OnCheckChangedListner getOnCheckChangedListner() {
		return mOnCheckChangedListner;
	}

	public void setOnCheckChangedListner(OnCheckChangedListner mOnCheckChangedListner) {
		this.mOnCheckChangedListner = mOnCheckChangedListner;
	}

	public interface OnCheckChangedListner{
		void onCheckChanged(View v, boolean isChecked);
	}

}
