/*
 * A view that shows a bitmap, lets the user draw freehand strokes over it, and hands those strokes
 * to ImgSeg as seeds that build a cut-out mask. On its first draw, and again after setSrcImg or a
 * change in view height, onDraw fits the image into the view. It then applies the translate and
 * scale, and keeps the canvas matrix so that getNormalX/Y can map touch points back into bitmap
 * pixels. onTouchEvent sends each event by mode to the pan, pinch-zoom and line-drawing handlers,
 * which share scaleFactor, canvasX/Y and centerX/Y. doCrop merges the pending lines into the mask
 * and shows the result; undo first drops strokes and then rolls back the mask, and saveResult
 * writes a PNG.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.utils.LogU;
import com.skplanet.imgproc.segmentation.ImgSeg;
import com.skplanet.imgproc.segmentation.Line;
import com.skplanet.imgproc.utility.ImgProcUtil;

import java.io.File;
import java.util.ArrayList;

public class ImageSegmentationView extends View {	
	/**
	 * GESTURE is set when a pinch starts and blocks line drawing until ACTION_UP resets the mode
	 * to NONE.
	 */
	public enum DrawingMode{DRAWING_MODE_LINE,DRAWING_MODE_GESTURE,DRAWING_MODE_NONE};
	private static final String TAG = ImageSegmentationView.class.getSimpleName();
	
	protected Bitmap mDrawImage;
	protected ImgSeg mImageSegmentation;
	
	/**
	 * When true, the next onDraw recomputes the fit scale and offsets; init, setSrcImg and a
	 * change in view height set it.
	 */
	protected boolean init;
	protected Paint bPaint;    //bitmap
	protected Paint drawPaint; //draw
	protected Paint erasePaint; //erase
	protected Bitmap mSourceImage;		

	protected int strokeWidth = 10;
	/**
	 * originalRadius is the erase radius in screen units; radius is that value divided by
	 * scaleFactor, so 40 at zoom 2 gives 20 bitmap pixels.
	 */
	protected float originalRadius;
	protected float radius;
	protected float initScaleFactor;	
	
	/**
	 * One of the three int constants below; it picks the touch routing, and ERASE_MODE makes
	 * addCropAreaToMask send strokes as background.
	 */
	protected int mode;	
	public static final int BITMAP_VIEW_MODE = 0;
	public static final int DRAW_LINE_MODE = 1;
	public static final int ERASE_MODE = 2;
	protected int mPrevMode;
	
	
	protected int mCanvasWidth;
	protected int mCanvasHeight;
	
	protected ArrayList<Line> lines; 

	// MULTI-TOUCH
	protected ScaleGestureDetector sGesDect;
	protected ScaleGestureDetector.SimpleOnScaleGestureListener sGesDectListener;
	protected int mTouchMode;
	/**
	 * Current zoom used by onDraw; it is clamped from below at initScaleFactor * SCALE_LIMIT.
	 */
	protected float scaleFactor = 1.f;
	protected float prevScaleFactor = 1.f;
	protected float prevX, prevY;	
	protected float canvasX = 0.0f;
	protected float canvasY = 0.0f;
	/**
	 * Pinch focus offset from centerX/Y, divided by the scale, taken at pinch start; it is added
	 * to centerX/Y once, after the zoom leaves the 0.99–1.01 band.
	 */
	protected float scaledCanvasCenterX = 0.0f; 
	protected float scaledCanvasCenterY = 0.0f; 
	protected float centerX = 0.0f;
	protected float centerY = 0.0f;
	private DrawingMode mDrawingMode;
	protected boolean isFirstScale = true;
	/**
	 * False while the offset above is still waiting to be applied.
	 */
	protected boolean isScaledCanvasUsed = true; // last scaledcanvas is used
	/**
	 * Canvas height minus view height, added to touch y in getNormalY when the canvas is taller
	 * than the view.
	 */
	protected float dHeight = 0.0f;
	/**
	 * The nine canvas matrix values taken in each onDraw; entries 0 and 4 hold the scale, 2 and 5
	 * the translation.
	 */
	public float[] canvasMtx;		
	protected int viewHeight;
	protected int rotate = 0;
	/**
	 * Counter passed to each new Line; undo decrements it.
	 */
	protected int lineIndex;
	/**
	 * Zooming out stops at 95% of the fit scale.
	 */
	private static final float SCALE_LIMIT = 0.95f;
	
	/**
	 * Set when the canvas class's simple name is CompatibleCanvas; it changes how dHeight is
	 * computed.
	 */
	protected boolean useCompatibleCanvas = false;
	private int mSeedType;
	private boolean mInsideMode;

	public ImageSegmentationView(Context context) {
		super(context);
		if (!isInEditMode()) {
			init(context);
		}
	}

	public ImageSegmentationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	public ImageSegmentationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(context);
		}
	}

	/**
	 * Sets up stroke width 10, DRAW_LINE_MODE, AREA_SEED and inside mode. setSeedType also forces
	 * mode back to DRAW_LINE_MODE.
	 */
	private void init(Context context)
	{
		bPaint = new Paint();
		drawPaint = new Paint();
		drawPaint.setStrokeWidth(strokeWidth);

		erasePaint = new Paint();
		erasePaint.setStrokeWidth(strokeWidth);
		mCanvasWidth = 0;
		mCanvasHeight = 0;
		
		mode = DRAW_LINE_MODE;
		mPrevMode = DRAW_LINE_MODE;
		mTouchMode = MotionEvent.ACTION_CANCEL;
		init = true;

		lines = new ArrayList<Line>();
		lineIndex = 0;
		originalRadius = radius = 1.0f;   // default
		canvasMtx = new float[9];

		// multi-touch
		sGesDectListener = new ScaleGestureDetector.SimpleOnScaleGestureListener();
		sGesDect = new ScaleGestureDetector(context, sGesDectListener);

		clearDrawingMode();
		setInsideMode(true);
		setSeedType(ImgSeg.AREA_SEED);
		
		initScaleFactor = 1.0f;
		
	}

	/**
	 * Releases the source bitmap, the erase-stroke buffer and the ImgSeg instance.
	 */
	public void destroy() {
		if (mSourceImage != null) {
			mSourceImage.recycle();
			mSourceImage = null;
		}
		if (mImageSegmentation != null) {
			mImageSegmentation.destroy();
			mImageSegmentation = null;
		}
		if (mEraseLineBitmap != null) {
			mEraseLineBitmap.recycle();
			mEraseLineBitmap = null;
		}
	}
		
	public void setSrcImg(Bitmap bitmap) {
		mSourceImage = bitmap;
		mDrawImage = mSourceImage;
		// Segmentation boundary width scales with the short side: 1200x800 gives 800/200 = 4,
		// while 300x300 gives 1, which is raised to the minimum of 2. The bitmap must not be null.
		int boundaryWidth = Math.max(2, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 200);		
		mImageSegmentation = new ImgSeg(bitmap, boundaryWidth);		
		init = true;
	}

	public void setMode(int modeInt) {
		// mPrevMode changes only on a real mode change, so setting the same mode twice keeps the
		// earlier previous mode.
		if (mode != modeInt) {
			mPrevMode = mode;
		}
		mode = modeInt;
		this.invalidate();
	}

	public int getMode() {
		return mode;
	}

	public int getPrevMode() {
		return mPrevMode;
	}

	public void setRotate(int angle) {
		// Adds to the angle modulo 360: 270 + 180 gives 90. Negative sums stay negative, so -90
		// stays -90.
		rotate = (rotate + angle) % 360;
	}

	public void setPaintWidth(float width) {
		if(drawPaint != null)
			drawPaint.setStrokeWidth(width);
	}

	// radius depend on scaleFactor
	public void updateRadius() {
		// With originalRadius 30 at zoom 1.5 this gives 20.
		radius = originalRadius / scaleFactor;
	}

	public void setRadius(float radius) {
		originalRadius = radius;
		this.radius = radius / scaleFactor;
	}

	public void setPaintColor(int color) {
		if(drawPaint != null)
			drawPaint.setColor(color);
	}

	public void clearScaledCanvasCenter() {
		// Marks the pending pinch focus offset as used, so it is never added to centerX/Y.
		isScaledCanvasUsed = true;
	}


	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// Before setSrcImg, a gray bitmap the size of the canvas stands in, so the fit and
			// touch math have an image to work on.
			if (mSourceImage == null)
			{
				mCanvasWidth = canvas.getWidth();
				mCanvasHeight = canvas.getHeight();
				centerX = mCanvasWidth/2.0f;
				centerY = mCanvasHeight/2.0f;
				mSourceImage =  Bitmap.createBitmap(mCanvasWidth,mCanvasHeight,Bitmap.Config.ARGB_8888);
				mSourceImage.eraseColor(Color.GRAY);
				mDrawImage = mSourceImage;
			}
			
			// Fit example: a 1080x1920 view and a 2000x1000 bitmap give fH 1.92 and fW 0.54, so
			// scale 0.54, a drawn size of 1080x540, canvasX 0 and canvasY (1920-540)/2 = 690.
			// Setting centerX/Y to these offsets makes the scale pivot below start at (0,0).
			if (init) {				
				int h = getHeight();
				viewHeight = h;
				int w = getWidth();
				int bvHeight = mDrawImage.getHeight();
				int bvWidth = mDrawImage.getWidth();
				float fH = (float) h / (float) bvHeight;
				float Width = (float) w / (float) bvWidth;	
				scaleFactor = Math.min(fH, Width);
				canvasX = (w - (bvWidth*scaleFactor))/(2);
				canvasY = (h - (bvHeight*scaleFactor))/(2);			
				centerX = canvasX;
				centerY = canvasY;
				initScaleFactor = scaleFactor;
				init = false;
				if ("CompatibleCanvas".equals(canvas.getClass().getSimpleName())) {					
					useCompatibleCanvas = true;
				}
			}
			else
			{
				// A height change starts a refit on the next frame. Calling invalidate from inside
				// onDraw schedules another frame, so the view redraws without stopping.
				if (viewHeight != getHeight()) {
					init = true;
				}
				this.invalidate();
			}
			// The bitmap is drawn at the origin in its own pixels after the translate and scale,
			// so lines stored in bitmap coordinates line up with it directly.
			canvas.translate(canvasX, canvasY);
			canvas.scale(scaleFactor, scaleFactor, centerX -canvasX, centerY-canvasY);	
			
			// getNormalX/Y invert this matrix to turn screen touches into bitmap coordinates.
			canvas.getMatrix().getValues(canvasMtx);
			canvas.drawBitmap(mDrawImage, 0, 0, bPaint);
			if (useCompatibleCanvas) {
				// Also subtracts the bottom margin of the grandparent view, whose layout params
				// are cast to MarginLayoutParams.
				dHeight = canvas.getHeight()- this.getHeight() - ((ViewGroup.MarginLayoutParams)((View)getParent().getParent()).getLayoutParams()).bottomMargin;	
			} else {
				dHeight = canvas.getHeight()- this.getHeight();
			}
			onDrawLines(canvas);
			
		} catch (Exception e) {
			Log.e("EditorView", "onDraw() error :" + e.getMessage());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		boolean result = true;
		// Touches are handled fully when a segmentation result exists, when the seed type is not
		// USER_SEED, or in view mode. In USER_SEED mode with no result yet, only pinch-zoom works
		// (else branch).
		if(hasResult() || getSeedType() != ImgSeg.USER_SEED || mode == BITMAP_VIEW_MODE)  {
			int mode = this.mode;
			mTouchMode = action;			
			switch (mode) {
			// View mode: a one-finger pan unless a pinch gesture is running, plus pinch handling.
			case BITMAP_VIEW_MODE:	
				if(mDrawingMode != DrawingMode.DRAWING_MODE_GESTURE )
				{
	            	if( event.getPointerCount() == 1) //one finger only
	            	{
	            		onTouchEventForMove(event);
	            	} 					
				}

				onTouchEventForPinchZoom(event);
				break;			
			// Pinch runs first so that a starting gesture sets GESTURE mode and blocks drawing.
			// During a gesture, onTouchEventForMove also pans using the first pointer's position.
			case DRAW_LINE_MODE: // DRAW_LINE			
			case ERASE_MODE:				
				onTouchEventForPinchZoom(event);
				onTouchEventForDrawLine(event);
				if(mDrawingMode == DrawingMode.DRAWING_MODE_GESTURE){
					onTouchEventForMove(event);
				}
				break;
			default:
				break;
			}
		

			super.onTouchEvent(event);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:		
				// At the end of a gesture: reset the mode, recompute the radius for the new zoom,
				// and break out of the switch. This skips stroke cleanup and the clamp, and result
				// stays true.
				if (getDrawingMode() == DrawingMode.DRAWING_MODE_GESTURE ) {
						clearDrawingMode();
						updateRadius(); // update radius OF Line and Erase	
						this.clearScaledCanvasCenter();
						break;
				} else {			
					// invalid line (too short)
					if(lines.size() > 0)
					{
						Line tmpLine = lines.get(lines.size()-1);
						if(tmpLine.getPointSize()<5){
							lines.remove(tmpLine);
						}
					}
					
					switch (getSeedType()) {
					case ImgSeg.AREA_SEED:
					case ImgSeg.MANUAL_SEED:
						if (getCropAreaNumber() > 0) {							
							lines.get(lines.size()-1).setLineType(Line.CLOSED_LINE);	
							invalidate();
						}
						break;
					case ImgSeg.USER_SEED:
						// A USER_SEED stroke that still has the default radius 1.0 gets the
						// current radius fixed when the finger lifts.
						if (getCropAreaNumber() > 0 
								&& lines.get(lines.size()-1).getSeedType() == ImgSeg.USER_SEED
								&& lines.get(lines.size()-1).getRadius() == 1.0f) {						

							lines.get(lines.size()-1).setRadius(radius);	
						}
						break;
					}																	
				}
				
				if (scaleFactor < initScaleFactor * SCALE_LIMIT) {				
					scaleFactor = initScaleFactor * SCALE_LIMIT;
					invalidate();
				}	
				
				clearDrawingMode();
				// ACTION_UP that ends a stroke returns false to the caller.
				result = false;
				break;
			default:
				break;
			}	
		} else {
			if (getSeedType() == ImgSeg.USER_SEED) {				
				onTouchEventForPinchZoom(event);
			}
		}			
		return result;
	}

	/**
	 * Inverts x' = x*m0 + m2: at scale 0.54 with no translation, screen x 540 maps to 1000. The
	 * raw value is returned while the matrix is still all zero.
	 */
	protected float getNormalX(float x) {
		return canvasMtx[0] != 0 ? (x - canvasMtx[2]) / canvasMtx[0] : x;
	}

	/**
	 * Same inversion for y, after adding dHeight to the screen y.
	 */
	protected float getNormalY(float y) {
		return canvasMtx[4] != 0 ? (y - canvasMtx[5] + dHeight) / canvasMtx[4]
				: y;
	}

	/**
	 * Only single-finger events outside a gesture draw. ACTION_DOWN starts a new Line in bitmap
	 * coordinates and ACTION_MOVE appends to the newest one. prevX/Y keep raw screen coordinates,
	 * which the pan handler shares.
	 */
	protected void onTouchEventForDrawLine(MotionEvent event) {
		if (event.getPointerCount() == 1  && mDrawingMode != DrawingMode.DRAWING_MODE_GESTURE)  {
			float x = getNormalX(event.getX());
			float y = getNormalY(event.getY());
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				Line line = new Line(x, y, lineIndex++);  
				lines.add(line);				
				prevX = event.getX();
				prevY = event.getY();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (lines.size() > 0) {
					lines.get(lines.size()-1).addPoint(x, y);
					invalidate();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Only two-pointer events reach the detector. The first event in progress saves the scale,
	 * enters GESTURE mode, discards all pending lines (including a stroke the first finger began)
	 * and records the focus offset. Once the detector is not in progress, isFirstScale resets for
	 * the next pinch.
	 */
	protected void onTouchEventForPinchZoom(MotionEvent event) {
		if (event.getPointerCount() == 2) {			
			sGesDect.onTouchEvent(event);
			if (sGesDect.isInProgress()) {
				if(isFirstScale) {
					prevScaleFactor = scaleFactor;
					isFirstScale =false;
					mDrawingMode = DrawingMode.DRAWING_MODE_GESTURE;
					clearLines();
					scaledCanvasCenterX = (sGesDect.getFocusX()-centerX)/scaleFactor;
					scaledCanvasCenterY = (sGesDect.getFocusY()-centerY)/scaleFactor;
					isScaledCanvasUsed = false;
				}
				
				// The detector's factor is multiplied by the scale saved at gesture start, not by
				// the last value.
				scaleFactor = sGesDect.getScaleFactor() * prevScaleFactor;
				if(!isScaledCanvasUsed)
				{
					// The pivot offset is applied only once the factor moves outside 0.99–1.01, so
					// small jitter does not move the pivot.
					if(sGesDect.getScaleFactor() > 1.01 || sGesDect.getScaleFactor() < 0.99) {
						centerX  += scaledCanvasCenterX;
						centerY  += scaledCanvasCenterY;
						isScaledCanvasUsed = true;
					}
				}

				if (scaleFactor < initScaleFactor * SCALE_LIMIT) {				
					scaleFactor = initScaleFactor * SCALE_LIMIT;
				}							
							
				invalidate();
			} else {
				isFirstScale = true;				
			}
		}
	}
	
	

	/**
	 * True from pinch start until a two-pointer event arrives while the detector is not in
	 * progress.
	 */
	public boolean isGestureInProgress(){
		return !isFirstScale;
	}
	public DrawingMode getDrawingMode() {
		return mDrawingMode;
	}
	
	public void clearDrawingMode() {
		mDrawingMode = DrawingMode.DRAWING_MODE_NONE;
	}
	
	public void clearLines() {
		lines.clear();
	}
	
	/**
	 * Above 1x, the guide pen width shrinks in proportion (stroke 10 at zoom 2 gives 5). It then
	 * applies the same minimum zoom clamp used elsewhere.
	 */
	protected void scalePolicy() {		
		// Scale for Line, radius
		if (scaleFactor > 1) {
			setPaintWidth(strokeWidth / scaleFactor);
		}
		// ScaleFactor MIN Value
		if (scaleFactor < initScaleFactor * SCALE_LIMIT) {			
			scaleFactor = initScaleFactor * SCALE_LIMIT;
		}	
	}

	protected void movePolicy() {
		return;
	}

	// Basic point[ Screen scale ], bitmap size big , Add point[Canvas Scale] must scale bit map. 
	protected void onTouchEventForMove(MotionEvent event) {
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 1 touch for move, 2 touch for scale
			if (event.getPointerCount() == 1) {
			      prevX = (float)event.getX();	   
			      prevY = (float)event.getY();
			} else if (event.getPointerCount() == 2) {
				prevX = (float)centerX;
				prevY = (float)centerY;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			canvasX += ((float)event.getX() - prevX)/scaleFactor;
			canvasY += ((float)event.getY() - prevY)/scaleFactor;
			prevX = (float)event.getX();
			prevY = (float)event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			 lines.clear();
			 movePolicy();
			 invalidate();
			 break;
		default:
			break;
		}	
	}
	
	public int getSeedType() {
		return mSeedType;
	}

	/**
	 * Also resets mode to DRAW_LINE_MODE without touching mPrevMode, so setMode calls that follow
	 * in setAutoMode and the like see no change.
	 */
	public void setSeedType(int seedType) {
		mSeedType = seedType;
		mode = DRAW_LINE_MODE;
	}

	public void setInsideMode(boolean isInsideMode) {
		mInsideMode = isInsideMode;
	}

	public boolean isInsideMode() {
		return mInsideMode;
	}

	public void setAutoMode() {		
		setSeedType(ImgSeg.AREA_SEED);		
		setMode(ImageSegmentationView.DRAW_LINE_MODE);
	}
	
	public void setManualMode() {
		setSeedType(ImgSeg.MANUAL_SEED);
		setMode(ImageSegmentationView.DRAW_LINE_MODE);
	}
	
	public void setEraseMode() {
		setSeedType(ImgSeg.USER_SEED);
		setMode(ImageSegmentationView.DRAW_LINE_MODE);
	}


	/**
	 * Lines with seed type -1 take the current seed type the first time they are drawn. Area and
	 * manual seeds draw a dotted guide, plus a fill when closed; user seeds draw the erase
	 * overlay; any other type draws only the guide.
	 */
	protected void onDrawLines(Canvas canvas) {
		try {			
			for (Line line : lines) {				
				if (line.getSeedType() == -1) { //none
					line.setSeedType(getSeedType());
				}
				switch (line.getSeedType()) {
				case ImgSeg.AREA_SEED:
				case ImgSeg.MANUAL_SEED:
					Path path = line.convertToClosedPath();
					if (path != null) { 
						onDrawCropGuideLine(line, canvas);
						onDrawCropArea(line, canvas);
					}
					break;
				case ImgSeg.USER_SEED:
					onDrawEraseStroke(line, canvas);
					break;
				default:
					onDrawCropGuideLine(line, canvas);
					break;
				}			
			}			
		} catch (Exception e) {
			LogU.e("ImageSegmentationActivity", "ImageSegmentationActivity:drawLine() error " + e.getMessage());
		}
	}	
	
	/**
	 * Number of pending strokes, or 0 when the list is null.
	 */
	public int getCropAreaNumber() {
		return lines == null?0:lines.size();
	}
	
	
	/**
	 * Erase-stroke buffer the size of the bitmap, created on first use, cleared before each stroke
	 * is drawn, and freed in destroy.
	 */
	private Bitmap mEraseLineBitmap = null;
	/**
	 * Needs at least one point. Circles of radius line radius / 2 are stamped into the buffer,
	 * which is then drawn at alpha 128.
	 */
	private void onDrawEraseStroke(Line line, Canvas canvas) {
		if (line == null) return;
		
		if (line.getRadius() == 1.0f) {
			line.setRadius(radius);
		}			

		//erase path
		if (mEraseLineBitmap == null) {				 								
			mEraseLineBitmap = Bitmap.createBitmap(mDrawImage.getWidth(), mDrawImage.getHeight(), Bitmap.Config.ARGB_8888);												 
		} else {				
			mEraseLineBitmap.eraseColor(Color.TRANSPARENT);
		}
		
		Canvas penCvs = new Canvas(mEraseLineBitmap);						
		Paint drawUserPaint = new Paint(drawPaint);
		drawUserPaint.setStrokeWidth(line.getRadius()/scaleFactor);
		drawUserPaint.setAntiAlias(true);
		drawUserPaint.setColor(Color.WHITE);
		drawUserPaint.setStrokeCap(Paint.Cap.ROUND);
		float prevX, prevY, ddx, ddy;
		prevX = line.getPointXByIndex(0);
		prevY = line.getPointYByIndex(0);
		float penRadius = line.getRadius() / 2;
		penCvs.drawCircle(prevX, prevY, penRadius, drawUserPaint);	
		// internal circle
		for (int i=1; i<line.getPointSize(); i++){					
			float dx = line.getPointXByIndex(i)-prevX;
			float dy = line.getPointYByIndex(i)-prevY;
			// Circles are spaced penRadius/2 apart. With line radius 20, penRadius is 10 and the
			// spacing is 5, so a 23 px segment gives numOfNew 4, circles at n=1..3 (5.75 px
			// steps), and the endpoint circle below.
			int numOfNew = (int) (Math.sqrt(dx*dx+dy*dy) / (penRadius/2));
			if (numOfNew > 0) {
				ddx = dx / numOfNew;
				ddy = dy / numOfNew;
				for(int n=1; n<numOfNew; n++){
					penCvs.drawCircle(n*ddx+prevX, n*ddy+prevY, penRadius, drawUserPaint);						
				}
			} 
			penCvs.drawCircle(line.getPointXByIndex(i), line.getPointYByIndex(i), penRadius, drawUserPaint);
			prevX = line.getPointXByIndex(i);
			prevY = line.getPointYByIndex(i);
		}
		penCvs.drawCircle(line.getPointXByIndex(line.getPointSize()-1), line.getPointYByIndex(line.getPointSize()-1), penRadius, drawUserPaint);					
		
		Paint maskPaint = new Paint();
		maskPaint.setAlpha(128);
		canvas.drawBitmap(mEraseLineBitmap, 0, 0, maskPaint);
	}
	
	private void onDrawCropGuideLine(Line line, Canvas canvas) {
		if (line == null) return;
		
		float prevX,prevY,ddx,ddy;
		prevX = line.getPointXByIndex(0);
		prevY = line.getPointYByIndex(0);
		// Dot radius is the stroke width divided by zoom, and dots are spaced 3 radii apart.
		// Stroke 10 at zoom 0.5 gives radius 20 and step 60.
		float penRadius = drawPaint.getStrokeWidth()/scaleFactor;

		float step = 3*penRadius;
		canvas.drawCircle(prevX, prevY, penRadius, drawPaint);		

		for (int i=1; i<line.getPointSize(); i++){					
			float dx = line.getPointXByIndex(i)-prevX;
			float dy = line.getPointYByIndex(i)-prevY;
			// A 130 px segment with step 60 draws dots at 0 and 60 and moves prev by 120. The
			// leftover 10 px carries into the next segment's distance, so spacing stays even along
			// the line.
			int numOfNew = (int) (Math.sqrt(dx*dx+dy*dy) / step);   // divided in step
			if (numOfNew > 0) {						
				double rad = Math.atan2(dy, dx);
				ddx = (float) (step * Math.cos(rad));
				ddy = (float) (step * Math.sin(rad));
				for(int n=0; n<numOfNew; n++){
					canvas.drawCircle(n*ddx+prevX, n*ddy+prevY, penRadius, drawPaint);							
				}  
				prevX += numOfNew*ddx;
				prevY += numOfNew*ddy;
			}
		}
	
	}	
	
	private static final int FILL_COLOR_OF_AREA_SEED = 0x4C32A0DC;	
	private void onDrawCropArea(Line line , Canvas canvas) {			
		if (line.getLineType() == Line.CLOSED_LINE) { 	
			Paint fPaint = new Paint();
			fPaint.setColor(FILL_COLOR_OF_AREA_SEED);
			// setAlpha replaces the alpha byte of the fill color.
			fPaint.setAlpha(76); 
			Path path = line.convertToClosedPath();
			if (path != null) {
				canvas.drawPath(path, fPaint);
			}				
			
			// The closing segment from the last point back to the start is also drawn dotted, so
			// the outline looks closed.
			Line lastLine = new Line();
			lastLine.addPoint(line.getLast());
			lastLine.addPoint(line.getStart());
			
			onDrawCropGuideLine(lastLine, canvas);
		}

	}
	
	public void refresh() {		
		invalidate();
	}
	
	public boolean hasResult() {
		return mImageSegmentation == null ? false : mImageSegmentation.hasResult();
	}
	
	// for other Seed Type - MaskChange
	public boolean doCrop() {
		boolean result = false;
		if (lines != null && !lines.isEmpty())
		{			
			addCropAreaToMask();
			if(hasResult())
				if(isInsideMode()) {
					mDrawImage = mImageSegmentation.getDisplayResultImg();
				} else {
					mDrawImage = mImageSegmentation.getInverseDisplayResultImg();
				}
			clearLines();
			result = true;
		}	
		return result;
	}
	
	// for other Seed Type - MaskChange
	public boolean undo() {
		//listed line
		
		int lineCount = lines.size(); 
		
		// A pending stroke is removed first; a segmentation step is undone only when no strokes
		// are pending.
		if(lineCount > 0) {

			lines.remove(lines.size() - 1);					
			lineIndex--;
			invalidate();
		} else {
			lineCount = 0;
		}

		// If no mask result remains after the undo, the source image is shown again. Returns false
		// only when there was nothing to undo.
		if (lineCount == 0) {
			if (hasResult())
			{
				mImageSegmentation.undo();
				if(mImageSegmentation.hasResult()) {
					if(isInsideMode()) {
						mDrawImage = mImageSegmentation.getDisplayResultImg();
					} else {
						mDrawImage = mImageSegmentation.getInverseDisplayResultImg();
					}
				} else {
					mDrawImage = mSourceImage;
				}
			} else {
				return false;				
			}
		} 
		return true;
	}

	// for other Seed Type - MaskChange
	public String saveResult(String fullPathFileName) {
		// With a null path, a timestamped PNG name is built in the punchshot directory, which is
		// created if missing. null is returned if that directory cannot be created.
		if (fullPathFileName == null) {			
			String mPathname = MediaScannerUtils.getInstance().getPunchshotPath();
			File extpath = new File(mPathname);
			if(!extpath.exists()){
				boolean isCreated = extpath.mkdirs();
				if (!isCreated) {
					LogU.e(TAG,"failed to create parent directories. path="+mPathname);
				    return null;
				}
			}
			String fileName = "skp_" + String.valueOf(System.currentTimeMillis()) + ".png";
			fullPathFileName = mPathname + File.separator + fileName;
		}
		// Saves the inside or inverse segmentation result, or the source image when there is no
		// result, and then hands the file to the media scanner.
		if (hasResult()) {
			if (isInsideMode()) {
			    ImgProcUtil.saveAlphaBitmapToFile(mImageSegmentation.getSegResultImg(), fullPathFileName);	
			} else {
				ImgProcUtil.saveAlphaBitmapToFile(mImageSegmentation.getInverseSegResultImg(), fullPathFileName);
			}		
		} else {
			ImgProcUtil.saveAlphaBitmapToFile(mSourceImage, fullPathFileName);
		}
		MediaScannerUtils.getInstance().scanfile(fullPathFileName, 1001);
		
		return fullPathFileName;
	}

	
	// for other Seed Type - MaskChange
	private void addCropAreaToMask() {
		if (lines != null) {				
			boolean isFG = true;
			ArrayList<Line> currSeed = lines;
			// Strokes count as foreground unless the view is in ERASE_MODE.
			if(mode == ERASE_MODE) isFG = false;
			if (mImageSegmentation != null)
			{
				boolean retry = true;
				// On OutOfMemoryError the history limit is halved and the update retried. From 20
				// it goes to 10 and retries; the next failure gives 5, which is not above 5, so it
				// stops without updating the mask.
				while(retry) {
					try {
						mImageSegmentation.updateMaskbySeed(currSeed, isFG);
						retry = false;
					} catch (OutOfMemoryError e) {
						int size = mImageSegmentation.getMaxSizeOfHistory()/2;
						if(size > 5) {
							mImageSegmentation.setMaxSizeOfHistory(size);
							System.gc();
						} else {
							retry = false;
						}
					}
				}
				
			} else {
				LogU.e(TAG,"addSeeToMask() segR is null");
			}			
		}
	}	
	
	public Bitmap getSourceImage(){
		return mSourceImage;
	}
	
}
