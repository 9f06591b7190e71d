/*
 * Crop screen view. Over the image, it dims everything outside a centred frame, outlines the
 * frame, and draws thicker corner brackets. getFrameBound computes that frame from the view size
 * and the frame type; for ICON, the set frame size gives the aspect ratio. Until the first touch,
 * each draw shifts the image vertically so its centre lines up with the frame's centre. Moving and
 * zooming come from the parent class.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class ImageCropView extends ImageEditorNView {

	public static final int LANDSCAPE = 1;
	public static final int PORTRAIT = 2;
	public static final int ICON = 3;

	/**
	 * Used only as a width-to-height ratio for ICON frames, so neither may be zero when that type
	 * is active.
	 */
	private int mImageWidth = 320;
	private int mImageHeight = 240;
	/**
	 * Stays true until the first touch, so automatic vertical centring never undoes the user's own
	 * moves.
	 */
	private boolean isInit = true;
	private int frameType = LANDSCAPE;
	DisplayMetrics dm = getResources().getDisplayMetrics();
	private Paint paint = new Paint();
	private Paint guideLineP;

	public ImageCropView(Context context) {
		super(context);
		paint.setColor(Color.BLACK);
		paint.setAlpha(127);
		paint.setStyle(Paint.Style.FILL);

		guideLineP = new Paint();
		guideLineP.setColor(Color.WHITE);
		guideLineP.setStrokeWidth(2 * dm.density);
		guideLineP.setStyle(Paint.Style.STROKE);

	}

	public void setFrameType(int type) {
		frameType = type;
		invalidate();
	}

	public int getFrameType() {
		return frameType;
	}

	public void setFrameSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		drawFrameGuide(canvas);

		if (isInit && getWidth() != 0 && getHeight() != 0) {

			RectF r = new RectF(getDrawable().getBounds());
			Matrix imgMtx = getImageMatrix();
			imgMtx.mapRect(r);
			RectF fbound = new RectF(getFrameBound());

			if (fbound.centerY() != r.centerY()) {
				// Only the vertical offset is corrected; the horizontal position is left as the
				// matrix had it.
				imgMtx.postTranslate(0, fbound.centerY() - r.centerY());
				setImageMatrix(imgMtx);
			}
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isInit)
			isInit = false;
		return super.dispatchTouchEvent(event);
	}

	private void drawFrameGuide(Canvas canvas) {

		int W = getWidth();
		int H = getHeight();

		Rect fbound = getFrameBound();

		Rect left = new Rect(0, 0, fbound.left, H);
		Rect right = new Rect(fbound.right, 0, W, H);
		Rect top = new Rect(fbound.left, 0, fbound.right, fbound.top);
		Rect bottom = new Rect(fbound.left, fbound.bottom, fbound.right, H);

		canvas.drawRect(left, paint);
		canvas.drawRect(right, paint);
		canvas.drawRect(top, paint);
		canvas.drawRect(bottom, paint);
		canvas.drawRect(fbound, guideLineP);

		// Corner arms are 35dp long and 4dp thick; the horizontal arms extend half the thickness
		// past the corner so they cover the end of the centred vertical stroke.
		int dx = (int) (35 * dm.density);
		int thickness = (int) (4 * dm.density);

		guideLineP.setStrokeWidth(thickness);
		canvas.drawLine(fbound.left - thickness / 2, fbound.top, fbound.left + dx,
				fbound.top, guideLineP); // lt
		canvas.drawLine(fbound.left, fbound.top, fbound.left, fbound.top + dx,
				guideLineP); // lt
		canvas.drawLine(fbound.right + thickness / 2, fbound.top, fbound.right - dx,
				fbound.top, guideLineP); // rt
		canvas.drawLine(fbound.right, fbound.top, fbound.right, fbound.top + dx,
				guideLineP); // rt
		canvas.drawLine(fbound.left - thickness / 2, fbound.bottom, fbound.left + dx,
				fbound.bottom, guideLineP); // lb
		canvas.drawLine(fbound.left, fbound.bottom, fbound.left, fbound.bottom - dx,
				guideLineP); // lb
		canvas.drawLine(fbound.right, fbound.bottom, fbound.right, fbound.bottom - dx,
				guideLineP); // rb
		canvas.drawLine(fbound.right + thickness / 2, fbound.bottom, fbound.right - dx,
				fbound.bottom, guideLineP); // rb
		// guideLineP is shared with the outline, so its 2dp width is restored for the next draw.
		guideLineP.setStrokeWidth(2 * dm.density);
	}

	public Rect getFrameBound() {
		Rect rect = null;
		// The frame is centred in the area above a 61dp bottom strip. For example, with a 720x1280
		// view at density 2, H is 1158, width is 640, a LANDSCAPE height of 480 stays under
		// 1158*16/18=1029, and the result is (40,339,680,824).
		int marginBottom = (int) (61 * dm.density);
		int W = getWidth();
		int H = getHeight() - marginBottom;
		if (W == 0 || H == 0)
			return rect;

		int left = W / 18;
		int right = W * 17 / 18;
		int top = 0;
		int bottom = 0;

		int width = right - left;
		int height = bottom - top;

		// LANDSCAPE is 4:3 based
		if (frameType == LANDSCAPE) {

			height = width * 3 / 4;
			// When the frame would be taller than 16/18 of the usable height, the height is capped
			// there and the width is recomputed to keep the ratio.
			if (height > H * 16 / 18) {
				height = H * 16 / 18;
				width = height * 4 / 3;
			}

		} else if (frameType == PORTRAIT) {
			height = width * 4 / 3;

			if (height > H * 16 / 18) {
				height = H * 16 / 18;
				width = height * 3 / 4;
			}

		} else if (frameType == ICON) {

			height = mImageHeight * width / mImageWidth;

			if (height > H * 16 / 18) {
				height = H * 16 / 18;
				width = mImageWidth * height / mImageHeight;
			}

		}

		left = (W - width) / 2;
		right = left + width;
		top = (H - height) / 2;
		bottom = top + height;

		rect = new Rect(left, top, right, bottom);

		return rect;
	}

}
