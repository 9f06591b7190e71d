/*
 * A FrameLayout that inflates a layout holding an ImageSegmentationView and two guide icons, and
 * positions one icon under the finger while the user touches. onInterceptTouchEvent only watches
 * touches: a down places the icon for the current guide type, a move rotates the manual icon
 * toward the drag direction, and an up hides both icons. dispatchTouchEvent also hides them
 * whenever the segmentation view is in gesture drawing mode. The mode setters choose the guide
 * type, which init starts as auto.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cysanix.adf.photopunch.R;

/**
 * @file ImageSegmentationGuideView.java
 * @brief this class control guide view and contains ImageSegmentationView.
 */
public class ImageSegmentationGuideView extends FrameLayout {

	/**
	 * NONE is the erase-mode type; on a down it falls to the default branch and hides both icons.
	 */
	public enum GuideImageType {
		GUIDE_IMAGE_MANUAL,
		GUIDE_IMAGE_AUTO,
		GUIDE_IMAGE_NONE
	};

	// guide image view
	private ImageView mGuideManualView;
	private ImageView mGuideAutoView;

	// frame params
	private LayoutParams mGuideAutoLayoutParams;
	private LayoutParams mGuideManualLayoutParams;

	// manual section guide 
	private Matrix mGuideManualMatrix;
	
	DisplayMetrics dm = new DisplayMetrics();

	private GuideImageType mGuideImageType;
	private ImageSegmentationView mSegmentationView;

	public ImageSegmentationGuideView(Context context) {
		super(context);

		// Created before init because init writes the base translate and scale into it.
		mGuideManualMatrix = new Matrix();
		
		if(!isInEditMode())
			init();
	}

	public ImageSegmentationGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGuideManualMatrix = new Matrix();
		
		if(!isInEditMode()){
			init();
		}
		
	}

	public ImageSegmentationGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mGuideManualMatrix = new Matrix();

		if(!isInEditMode()){
			init();
		}

	}

	/**
	 * initialize all views.
	 */
	private void init() {
		mGuideImageType = GuideImageType.GUIDE_IMAGE_AUTO;

		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		inflater.inflate(R.layout.imagesegmentation_guide_view, this);

		mGuideAutoView = (ImageView) this
				.findViewById(R.id.imagePunchIconAuto);
		mGuideAutoLayoutParams = (LayoutParams) mGuideAutoView.getLayoutParams();

		mGuideManualView = (ImageView) this
				.findViewById(R.id.imagePunchIconManual);
		mGuideManualLayoutParams = (LayoutParams) mGuideManualView.getLayoutParams();
		mGuideManualView.setScaleType(ImageView.ScaleType.MATRIX);
		
		mSegmentationView = (ImageSegmentationView)this.findViewById(R.id.imageSegmentationView);

		dm = getResources().getDisplayMetrics();
		// Centers the drawable inside its layout box, so a scale about the box center also scales
		// about the drawable's center.
		float dx = (mGuideManualLayoutParams.width - mGuideManualView.getDrawable().getIntrinsicWidth()) / 2.0f;
		float dy = (mGuideManualLayoutParams.height - mGuideManualView.getDrawable().getIntrinsicHeight()) / 2.0f;
		// Makes the drawn icon 100/3 dp wide; for example, density 2.0 and intrinsic width 50 give
		// a scale of 33.3*2/50 ≈ 1.33, about 67 px.
		float scale = (float) (100.0/3.0 * dm.density / (float)mGuideManualView.getDrawable().getIntrinsicWidth());
		mGuideManualMatrix.setTranslate(dx, dy);
		mGuideManualMatrix.postScale(scale, scale, (float)mGuideManualLayoutParams.width/2.0f, (float)mGuideManualLayoutParams.height/2.0f);
		
	}

	/**
	 * @brief release all resources
	 */
	public void destroy() {
		if(mSegmentationView != null) {
			mSegmentationView.destroy();
		}
	}

	public GuideImageType getGuideType() {
		return mGuideImageType;
	}

	// auto mode
	public void setAutoMode() {
		mGuideImageType = GuideImageType.GUIDE_IMAGE_AUTO;
	}

	// manual mode is like selecting
	public void setManualMode() {
		mGuideImageType = GuideImageType.GUIDE_IMAGE_MANUAL;
	}

	// eraser mode
	public void setEraseMode() {
		mGuideImageType = GuideImageType.GUIDE_IMAGE_NONE;
	}

	/**
	 * hide guide image view
	 */
	public void clearGuide() {
		mGuideManualView.setVisibility(View.GONE);
		mGuideAutoView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children receive the event first, and the guide is hidden only after they have handled
		// it.
		boolean result = super.dispatchTouchEvent(ev);
		
		if(this.getSegmentationView().getDrawingMode() == ImageSegmentationView.DrawingMode.DRAWING_MODE_GESTURE)
			clearGuide();

		return result;
	}

	/**
	 * watch touch events to control the paint guide view;
	 * events are never intercepted.
	 */
	float prevX = 0, prevY = 0;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		float dx = 0.0f;
		float dy = 0.0f;
		switch(mGuideImageType) {
		case GUIDE_IMAGE_AUTO:
			// Negative half sizes make the icon center land on the touch point; with width 60 and
			// a touch at x=100, leftMargin becomes 70.
			dx = -(float)mGuideAutoLayoutParams.width/2.0f;
			dy = -(float)(mGuideAutoLayoutParams.height/2.0f);
			break;
			

		case GUIDE_IMAGE_MANUAL:
			dx = -(float)mGuideManualLayoutParams.width/2.0f;
			dy = -(float)(mGuideManualLayoutParams.height/2.0f);
			break;
			
		default:
			dx = 0.0f;
			dy = 0.0f;
			break;
		}
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			
			if(mGuideImageType != GuideImageType.GUIDE_IMAGE_NONE &&
					this.getSegmentationView().getMode() != ImageSegmentationView.BITMAP_VIEW_MODE) {
				
				prevX = ev.getX() + dx;
				prevY = ev.getY() + dy;

				// The icon is moved only when the offset y is positive, so touches closer to the
				// top than half the icon height leave it in place.
				if (prevY > 0) {
					switch(mGuideImageType) {
					case GUIDE_IMAGE_AUTO:
						mGuideAutoLayoutParams.leftMargin = (int)prevX;
						mGuideAutoLayoutParams.topMargin = (int)prevY;
						mGuideAutoView.setLayoutParams(mGuideAutoLayoutParams);
						
						mGuideAutoView.setVisibility(View.VISIBLE);
						break;
						

					case GUIDE_IMAGE_MANUAL:
						mGuideManualLayoutParams.leftMargin = (int)prevX;
						mGuideManualLayoutParams.topMargin = (int)prevY;
						mGuideManualView.setLayoutParams(mGuideManualLayoutParams);
						
						mGuideManualView.setVisibility(View.VISIBLE);
						break;
						
					default:
						mGuideAutoView.setVisibility(View.GONE);
						mGuideManualView.setVisibility(View.GONE);
						break;
					}
				}

			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			
			if(this.getSegmentationView().getMode() != ImageSegmentationView.BITMAP_VIEW_MODE &&
							mGuideImageType == GuideImageType.GUIDE_IMAGE_MANUAL){
				// prevX and prevY are set only on a down, so the angle is measured from the touch
				// start, not from the last move.
				float x = ev.getX() + dx;
				float y = ev.getY() + dy;

				float dmx = x - prevX;
				float dmy = y - prevY;
				
				// Adding 90 makes an upward drag give 0°; for example, a straight downward drag
				// (dmx 0, dmy 10) gives atan2 90°, so the rotation is 180°.
				double degree = Math.toDegrees(Math.atan2(dmy, dmx)) + 90.0;
				
				// A copy is rotated so the base matrix stays unrotated and rotations never pile up
				// across moves.
				Matrix newMatrix = new Matrix(mGuideManualMatrix);
				newMatrix.postRotate((float)degree, (float)mGuideManualLayoutParams.width/2.0f, (float)mGuideManualLayoutParams.height/2.0f);
				
				mGuideManualView.setImageMatrix(newMatrix);

			}
			break;
			
		case MotionEvent.ACTION_UP:
			clearGuide();
			break;
		}

		// Returning false lets every event keep reaching the child views.
		return false;
	}

	public ImageSegmentationView getSegmentationView() {
		return mSegmentationView;
	}

}
