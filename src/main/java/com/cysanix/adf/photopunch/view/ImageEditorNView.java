/*
 * ImageView whose image is placed only by its image matrix. Every edit composes onto the current
 * matrix: one-finger drags, pinch zoom around the gesture focus, and rotation about the image
 * centre. When a drag ends, the image is pulled back so its centre lies inside the view. Helpers
 * map the drawable bounds through the matrix to give on-screen corners, box and centre. In
 * DRAW_MODE one-finger moves are ignored, but a two-finger touch switches back to MOVE_MODE.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.cysanix.adf.utils.LogU;

public class ImageEditorNView extends ImageView {

	private static final String LOGTAG = "ImageEditorNView";

	protected ScaleGestureDetector sGesDect;
	protected ScaleGestureDetector.SimpleOnScaleGestureListener sGesDectListener;

	public static final int MOVE_MODE = 1;
	public static final int DRAW_MODE = 2;
	public int mode = MOVE_MODE;

	/**
	 * prevX and prevY hold the last accepted finger position; prevS holds the scale factor already
	 * applied in the current pinch.
	 */
	float prevX, prevY;
	float prevS = 1f;
	float angle = 0f;

	public ImageEditorNView(Context context) {
		super(context);
		init(context);
	}

	public ImageEditorNView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ImageEditorNView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		sGesDectListener = new ScaleGestureDetector.SimpleOnScaleGestureListener();
		sGesDect = new ScaleGestureDetector(context, sGesDectListener);
	}

	public void setRotate(float degrees) {
		Matrix prevMtx = getImageMatrix();
		PointF cp = getRealImageCenterPointF();
		prevMtx.postRotate(degrees, cp.x, cp.y);
		setImageMatrix(prevMtx);
		// The angle grows only through setRotate; drags and pinches never change it.
		angle += degrees;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public float getRotationAngle() {
		return angle;
	}

	public Bitmap getImageBitmap() {
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		return bd == null ? null : bd.getBitmap();
	}

	/**
	 * Keeps the old drawable bounds and matrix so the new bitmap appears in the same place and
	 * size. With no drawable yet, copyBounds throws before setImageBitmap, the error is logged,
	 * and the view stays unchanged.
	 */
	public void changeImageBitmap(Bitmap bm) {
		try {
			Rect orgBound = getDrawable().copyBounds();
			Matrix mtx = getImageMatrix();
			setImageBitmap(bm);
			getDrawable().setBounds(orgBound);
			setImageMatrix(mtx);
		} catch (Exception e) {
			LogU.e(LOGTAG, "changeImageBitmap() error :" + e.getMessage());
		}
	}

	@Override
	public void setImageMatrix(Matrix mtx) {
		// Without MATRIX scale type, ImageView would ignore the matrix and lay the image out by
		// its own rule.
		if (getScaleType() != ScaleType.MATRIX) {
			setScaleType(ScaleType.MATRIX);
		}
		super.setImageMatrix(mtx);
		// Redraws even when the caller edited the view's own matrix in place, which the base call
		// may see as unchanged.
		invalidate();
	}

	public float[] getRealImageRectF() {
		float[] imgBoundF = null;
		try {
			RectF imgBound = new RectF(getDrawable().getBounds());
			// Four corners in order top-left, top-right, bottom-right, bottom-left as x,y pairs;
			// unlike a mapped rect, they stay exact under rotation. With no drawable, the result
			// is null.
			imgBoundF = new float[] { imgBound.left, imgBound.top, imgBound.right,
					imgBound.top, imgBound.right, imgBound.bottom, imgBound.left, imgBound.bottom};
			Matrix imgMtx = getImageMatrix();
			imgMtx.mapPoints(imgBoundF);
		} catch (Exception e) {
		}
		return imgBoundF;
	}

	private RectF getImageRectF() {
		RectF f;
		try {
			f = new RectF(getDrawable().getBounds());
			Matrix imgMtx = getImageMatrix();
			imgMtx.mapRect(f);
		} catch (Exception e) {
			f = null;
		}
		return f;
	}

	public PointF getRealImageCenterPointF() {
		float[] center = new float[] { getDrawable().getBounds().centerX(
				), getDrawable().getBounds().centerY() };
		getImageMatrix().mapPoints(center);
		return new PointF(center[0], center[1]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Pinch handling sees every event first, so a two-finger event can zoom before the
		// single-finger switch below ignores it.
		touchForPinchZoom(event);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A new touch restarts the pinch baseline at 1, matching the detector's fresh
				// cumulative factor.
				prevS = 1f;
				if (mode == MOVE_MODE) {
					touchForMove(event);
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				if (mode == MOVE_MODE) {
					touchForMove(event);
				}
				break;
		}

		return true;
	}

	protected boolean touchForMove(MotionEvent event) {
		boolean ret = true;
		if (event.getPointerCount() == 1) {

			Matrix imgMtx = getImageMatrix();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					prevX = event.getX();
					prevY = event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					int dx = (int) (event.getX() - prevX);
					int dy = (int) (event.getY() - prevY);
					// A step over 100 px on either axis is dropped without updating prevX or
					// prevY, so the next move is measured from the last accepted point. Truncation
					// to int loses fractions: a move from 10.0 to 10.7 shifts 0 px but still
					// updates prevX.
					if (Math.abs(dx) <= 100 && Math.abs(dy) <= 100) {
						imgMtx.postTranslate(dx, dy);
						setImageMatrix(imgMtx);
						prevX = event.getX();
						prevY = event.getY();
					}
					break;

				case MotionEvent.ACTION_UP:
					adjustMoveBound();
					break;
			}
		}
		return ret;
	}

	protected void touchForPinchZoom(MotionEvent event) {

		if (event.getPointerCount() == 2) {
			// A second finger always forces MOVE_MODE, and the view stays in it after the gesture
			// ends.
			setMode(MOVE_MODE);
			Matrix imgMtx = getImageMatrix();
			sGesDect.onTouchEvent(event);
			if (sGesDect.isInProgress()) {
				// SimpleOnScaleGestureListener.onScale returns false, so the detector's factor
				// accumulates from the pinch start; dividing by prevS gives the step since the
				// last event. For example, factors 1.2 then 1.5 give steps 1.2 and 1.25, whose
				// product is 1.5.
				float dS = sGesDect.getScaleFactor() / prevS;
				float pvX = sGesDect.getFocusX();
				float pvY = sGesDect.getFocusY();

				imgMtx.postScale(dS, dS, pvX, pvY);
				setImageMatrix(imgMtx);
				prevS = sGesDect.getScaleFactor();
			}

		}
	}

	private void adjustMoveBound() {
		Rect bound = getDrawable().getBounds();
		Matrix imgMtx = getImageMatrix();
		float[] cx = new float[] { bound.centerX(), bound.centerY()};
		imgMtx.mapPoints(cx);

		// Only the image centre is clamped into the view, so up to half the image may stay off
		// screen; for example, a centre at x=-50 is moved 50 px right to x=0.
		if (cx[0] < 0) {
			imgMtx.postTranslate(-cx[0], 0);
		} else if (cx[0] > getWidth()) {
			imgMtx.postTranslate(getWidth() - cx[0], 0);
		}

		if (cx[1] < 0) {
			imgMtx.postTranslate(0, -cx[1]);
		} else if (cx[1] > getHeight()) {
			imgMtx.postTranslate(0, getHeight() - cx[1]);
		}

		setImageMatrix(imgMtx);
	}

}
