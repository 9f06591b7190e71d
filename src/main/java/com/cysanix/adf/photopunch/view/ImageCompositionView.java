/*
 * Holds one layer of a photo composition as an ImageView that the user can move, rotate and scale,
 * delete and copy by touch. onDraw outlines the mapped drawable bounds and, for layers other than
 * Background, rebuilds the three button rectangles at the frame's corners, then draws the button
 * bitmaps turned by mBtnDegree. onTouchEvent hit-tests a single pointer with getTouchTarget on
 * ACTION_DOWN, keeps the result in touchStatus and routes later MOVE and UP events to that
 * target's handler. All placement lives in the image matrix, and the first drag switches the view
 * to MATRIX scale type. Delete and text-bubble editing are reported by broadcast, while copy and
 * double tap cast the Context to ImageCompositionActivity, so the view must be hosted by that
 * activity.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cysanix.adf.photopunch.ImageCompositionActivity;
import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.utils.DeviceUtils;
import com.cysanix.adf.utils.LogU;

public class ImageCompositionView extends ImageView
{
	private static final String LOGTAG = "ImageCompostionView";

	/**
	 * Set by the owner and handed unchanged to the new view made by a copy; nothing else in this
	 * class reads it.
	 */
	private PunchShotCompositionData mCompositionData; // mapping image view
	
    /**
     * Touch targets returned by getTouchTarget and kept in touchStatus for the current gesture.
     */
    public static final int TOUCH_NONE = 0;
    public static final int TOUCH_IMAGE = 1;
    public static final int TOUCH_SCALE_BUTTON = 2;
    public static final int TOUCH_DELETE_BUTTON = 3;
    public static final int TOUCH_COPY_BUTTON = 4;

    /**
     * Rotation in degrees summed over scale-button drags; onDrawButtons turns every button by this
     * amount so they follow the image, and a copy inherits it through setDegree.
     */
    private float mBtnDegree = 0;

    /**
     * Decoded at most once per process by getCachedBitmap and shared by every instance, so each
     * view draws the same bitmap objects.
     */
    private static Bitmap cachedDeleteButton = null;
    private static Bitmap cachedScaleButton = null;
    private static Bitmap cachedCopyButton = null;
    
    private Bitmap mScaleButtonImage;
    private Bitmap mDeleteButtonImage;
    private Bitmap mCopyButtonImage;
    /**
     * Hit rectangles in view coordinates, rebuilt on each frame-guide draw and shifted by move, so
     * hit tests between redraws follow a drag.
     */
    private Rect mScaleButtonRect;
    private Rect mDeleteButtonRect;
    private Rect mCopyButtonRect;

    /**
     * After the first frame-guide draw each array holds four values: the rect's left and top, then
     * its centre x and y; onDrawButtons translates to the first pair and rotates about the second.
     */
    private float[] mScaleButtonCenter;
    private float[] mDeleteButtonCenter;
    private float[] mCopyButtonCenter;

    /**
     * The bitmap last passed to setImageBitmap, kept apart from the displayed mutable copy; while
     * it is non-null, setImageBitmap recycles the displayed bitmap before replacing it.
     */
    private Bitmap mOriginalImage = null;
    private Paint mButtonPaint = new Paint();
    /**
     * These flags gate hit testing, touch handling and drawing of each control;
     * setType(Background) clears move, scale and copy but leaves delete on.
     */
    private boolean isDeleteEnabled = true;
    private boolean isScaleEnabled = true;
    private boolean isCopyEnabled = true;
    private boolean isMoveEnabled = true;
    private Type type;

    /**
     * Stored for the owner and passed on to copies; nothing here interprets these numbers.
     */
    private int filterNumber;
    private int borderNumber;
    private int mTextBubbleType;

    private String mTextBubbleString;

    public void setPunchShotData(PunchShotCompositionData psd)
    {
    	mCompositionData = psd;
    }
    public PunchShotCompositionData getPunchShotData()
    {
    	return mCompositionData;
    }
    /**
     * Created only when the type is TextBubble, so only text bubbles react to a double tap.
     */
    private GestureDetector mDoubleTapDetector;

    /**
     * Gesture state shared by onTouchEventForImage and onTouchEventForScaleButton: the last
     * accepted touch point, the previous distance and angle from the pivot, and the pivot (pvX,
     * pvY) fixed on ACTION_DOWN.
     */
    float prevX;
    float prevY;
    float prevS;
    float prevR;
    float pvX;
    float pvY;
    
    /**
     * Returns the shared bitmap for one of the three button drawables and decodes it on first
     * request; any other resource ID gives null.
     */
    private static Bitmap getCachedBitmap(Resources resources, int resourceID) {
        Bitmap bitmap = null;

        switch (resourceID) {
            case R.drawable.punchshot_btn_delete_nor:
                if (cachedDeleteButton == null) {
                    cachedDeleteButton = BitmapFactory.decodeResource(resources, resourceID);
                }

                bitmap = cachedDeleteButton;

                break;

            case R.drawable.punchshot_btn_handler_nor:
                if (cachedScaleButton == null) {
                    cachedScaleButton = BitmapFactory.decodeResource(resources, resourceID);
                }

                bitmap = cachedScaleButton;

                break;

            case R.drawable.punchshot_btn_copy_nor:
                if (cachedCopyButton == null) {
                    cachedCopyButton = BitmapFactory.decodeResource(resources, resourceID);
                }

                bitmap = cachedCopyButton;
                break;

            default:
                break;
        }

        return bitmap;
    }
    
    public ImageCompositionView(Context context){
    	super(context);
    	init();
    }
    
    public ImageCompositionView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        init();
    }

    public ImageCompositionView(Context context, AttributeSet attributeSet, int defStyle){
        super(context, attributeSet, defStyle);
        init();
    }

    /**
     * Every constructor runs this. The rects start empty, and contains still widens an empty rect
     * at the origin to (-10,-10,40,40), so before the first draw a touch near the top-left corner
     * counts as the scale button. setType(None) leaves every control enabled and installs no
     * double-tap detector.
     */
    private void init()
    {
        mScaleButtonImage = getCachedBitmap(getResources(), R.drawable.punchshot_btn_handler_nor);
        mDeleteButtonImage = getCachedBitmap(getResources(), R.drawable.punchshot_btn_delete_nor);
        mCopyButtonImage = getCachedBitmap(getResources(), R.drawable.punchshot_btn_copy_nor);

        mScaleButtonRect = new Rect();
        mDeleteButtonRect = new Rect();
        mCopyButtonRect = new Rect();

        mScaleButtonCenter = new float[2];
        mDeleteButtonCenter = new float[2];
        mCopyButtonCenter = new float[2];
        
        mGuideLinePaint = new Paint();
        mGuideLinePaint.setColor(Color.WHITE);
        mGuideLinePaint.setStrokeWidth(3.0f);
        mGuideLinePaint.setStyle(Paint.Style.STROKE);
        mGuideLinePaint.setAntiAlias(true);

        // Translucent white fill drawn inside the selection frame before its outline.
        mGuideFillPaint = new Paint();
        mGuideFillPaint.setColor(0x46FFFFFF);
        mGuideFillPaint.setAntiAlias(true);

        setFilterNumber(0);
        setBorderNumber(0);
        setType(Type.None);
    }

    /**
     * setImageBitmap(null) recycles the displayed copy when an original was set, and leaves both
     * the drawable and mOriginalImage null.
     */
    public void destroy()
    {
    	setImageBitmap(null);
    }

    @Override
    public void setSelected(boolean selected) 
    {
    	super.setSelected(selected);
    	// Selecting or deselecting also makes the view long-clickable, which the
    	// super.onTouchEvent call in onTouchEvent relies on.
    	setLongClickable(true);

        // A deselected background goes back to FIT_CENTER, so ImageView lays the image out again
        // and ignores any custom matrix.
        if (type == Type.Background)
        {
            if (selected == false) {
                setScaleType(ScaleType.FIT_CENTER);
            }
        }

        invalidate();
    }

    /**
     * Matrix.setRotate replaces the whole matrix, so this drops any earlier translation and scale
     * and leaves only a rotation about the centre measured before the reset; it is not added to
     * the current rotation.
     */
    public void setRotate(float degrees) 
    {
        Matrix prevMtx = getImageMatrix();
        PointF cp = getRealImageCenterPointF();
        prevMtx.setRotate(degrees, cp.x, cp.y);
        setImageMatrix(prevMtx);
    }

    @Override
    public void setImageBitmap(Bitmap bm) 
    {
    	// Once an original has been stored, the drawable shows a copy made here, so that copy is
    	// recycled before it is replaced; this cast expects the drawable to be a BitmapDrawable.
    	if (mOriginalImage != null)
    	{
	        BitmapDrawable bitmapDrawable = (BitmapDrawable)super.getDrawable();
	        bitmapDrawable.getBitmap().recycle();
    	}
    	Bitmap bitmap = null;
    	// The view shows a mutable ARGB_8888 copy, and pixel reads in checkBitmapAlphaValue use
    	// that copy; the caller's bitmap is stored as the original.
    	if (bm != null) bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
    	mOriginalImage = bm;
        super.setImageBitmap(bitmap);
    }
    
    public Bitmap getOriginalImage()
    {
    	return mOriginalImage;
    }
    
    /**
     * Returns the displayed copy, not the original, or null when there is no drawable.
     */
    public Bitmap getImageBitmap()
    {
        BitmapDrawable bd = (BitmapDrawable)getDrawable();
        return (bd == null) ? null : bd.getBitmap();
    }

    /**
     * Swaps the displayed bitmap but keeps the current drawable bounds and image matrix, so the
     * layer stays where it is on screen. A null orgBm keeps the original held before the swap. Any
     * failure, such as having no drawable, is logged and ignored.
     */
    public void changeImageBitmap(Bitmap bm, Bitmap orgBm) 
    {
        try {
            Rect orgBound = getDrawable().copyBounds();
            Matrix mtx = getImageMatrix();
            // Saved first because setImageBitmap overwrites mOriginalImage with bm.
            Bitmap bitmap = mOriginalImage;
            setImageBitmap(bm);
            getDrawable().setBounds(orgBound);
            setImageMatrix(mtx);
            if (orgBm != null) mOriginalImage = orgBm;
            else mOriginalImage = bitmap;
        } catch (Exception e) {
            LogU.e(LOGTAG, "changeImageBitmap() error :" + e.getMessage());
        }
    }
    
    Paint mGuideLinePaint;
    Paint mGuideFillPaint;

    @Override
    public void onDraw(Canvas canvas) 
    {
        mButtonPaint.setStrokeWidth(10);
        mButtonPaint.setStyle(Paint.Style.STROKE);

        // The guide is drawn before super.onDraw so its translucent fill sits under the image, and
        // the buttons are drawn after it so they sit on top.
        try {
        	if (type != Type.Background)
        		onDrawFrameGuide(canvas);
        } catch (Exception e) {
        	LogU.e(LOGTAG, "OnDraw() fail :" + e.getMessage());
        }
        
        super.onDraw(canvas);
        
        try {
        	// Background layers get an outline drawn just inside their bounds and no buttons.
        	if (type != Type.Background)
        		onDrawButtons(canvas);
    		else
        	    onDrawBGFrameGuide(canvas);
        } catch (Exception e) {
        	LogU.e(LOGTAG, "OnDraw() fail :" + e.getMessage());
        }
    }

    /**
     * Outlines the background's mapped bounds, shrunk to 99% about their mapped centre, with an 8
     * px white stroke, and only while selected; r is zero, so the padding terms change nothing.
     */
    private void onDrawBGFrameGuide(Canvas canvas) {
        float r = 0;
        float GUIDE_RATIO = 0.99f;

        try {
            Matrix imgMtx = new Matrix(getImageMatrix());
            if (getDrawable() != null)
            {
                RectF imgBound = new RectF(getDrawable().getBounds());

                // The corners run top-right, bottom-right, bottom-left, top-left; mapping each
                // point, rather than a RectF, keeps the outline right when the image is rotated.
                float[] imgRect = new float[] { imgBound.right, imgBound.top - r,
                        imgBound.right, imgBound.bottom + r,
                        imgBound.left - r, imgBound.bottom,
                        imgBound.left, imgBound.top - r };

                float[] center = new float[] { imgBound.centerX(),
                        imgBound.centerY() };

                // The centre is mapped with the plain matrix first and the scale is then
                // post-applied about it, so the frame shrinks about the image's on-screen centre.
                imgMtx.mapPoints(center);
                imgMtx.postScale(GUIDE_RATIO, GUIDE_RATIO, center[0], center[1]);
                imgMtx.mapPoints(imgRect);

                Path path = new Path();
                path.moveTo(imgRect[0], imgRect[1]);
                path.lineTo(imgRect[2], imgRect[3]);
                path.lineTo(imgRect[4], imgRect[5]);
                path.lineTo(imgRect[6], imgRect[7]);
                path.lineTo(imgRect[0], imgRect[1]);

                Paint guideLinePaint = new Paint();
                guideLinePaint.setColor(Color.WHITE);
                guideLinePaint.setStrokeWidth(8.0f);
                guideLinePaint.setStyle(Paint.Style.STROKE);
                guideLinePaint.setAntiAlias(true);
                
                if (isSelected()) {
                	canvas.drawPath(path, guideLinePaint);
                }
            }
        } catch (Exception e) {
        	LogU.e(LOGTAG, "drawFrameGuide() error : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Draws the selection fill and outline 5% larger than the mapped image, then rebuilds the
     * button rects whether or not the view is selected. The scale button goes on the mapped
     * top-right corner, delete on the top-left and copy on the bottom-right. onDrawButtons must
     * run after this in the same frame to use the new positions.
     */
    private void onDrawFrameGuide(Canvas canvas) {
        float r = 0;
        float GUIDE_RATIO = 1.05f;

        try {
            Matrix imgMtx = new Matrix(getImageMatrix());
            if (getDrawable() != null)
            {
                RectF imgBound = new RectF(getDrawable().getBounds());

                float[] imgRect = new float[] { imgBound.right, imgBound.top - r,
                        imgBound.right, imgBound.bottom + r,
                        imgBound.left - r, imgBound.bottom,
                        imgBound.left, imgBound.top - r };

                float[] center = new float[] { imgBound.centerX(),
                        imgBound.centerY() };

                imgMtx.mapPoints(center);
                imgMtx.postScale(GUIDE_RATIO, GUIDE_RATIO, center[0], center[1]);
                imgMtx.mapPoints(imgRect);

                Path path = new Path();
                path.moveTo(imgRect[0], imgRect[1]);
                path.lineTo(imgRect[2], imgRect[3]);
                path.lineTo(imgRect[4], imgRect[5]);
                path.lineTo(imgRect[6], imgRect[7]);
                path.lineTo(imgRect[0], imgRect[1]);
                
                if (isSelected()) {
                	canvas.drawPath(path, mGuideFillPaint);
                	canvas.drawPath(path, mGuideLinePaint);
                }
                
                // Each button is a 20 dp square centred on its corner; with a 40 px size and a
                // corner at (300,100), left is 280 and top is 80, giving Rect(280,80,320,120) with
                // its centre at (300,100).
                float imageWidth = DeviceUtils.getInstance().convertDIPtoPixel(20);
                float imageHeight = DeviceUtils.getInstance().convertDIPtoPixel(20);
                int left = (int) ((int) (imgRect[0] - (int) (imageWidth / 2)));
                int right = (int) (left + (int) imageWidth);
                int top = (int) (imgRect[1] - (int) (imageHeight / 2));
                int bottom = (int) (top + (int) imageHeight);
                mScaleButtonRect = new Rect(left,top,right,bottom);
                // Replaces the two-element array from init with the four values that onDrawButtons
                // reads.
                mScaleButtonCenter = new float[] { left, top, (left+right)/2.0f, (top+bottom)/2.0f };
                
                left = (int)(imgRect[6] - (int)(imageWidth / 2));
                right = (int) (left + (int) imageWidth);
                top = (int) (imgRect[7] - (int) (imageHeight / 2));
                bottom = (int) (top + (int) imageHeight);
                mDeleteButtonRect = new Rect(left,top,right,bottom);
                mDeleteButtonCenter = new float[] { left, top, (left+right)/2.0f, (top+bottom)/2.0f };

                left = (int)(imgRect[2] - (int)(imageWidth / 2));
                right = (int) (left + (int) imageWidth);
                top = (int) (imgRect[3] - (int) (imageHeight / 2));
                bottom = (int) (top + (int) imageHeight);
                mCopyButtonRect = new Rect(left,top,right,bottom);
                mCopyButtonCenter = new float[] { left, top, (left+right)/2.0f, (top+bottom)/2.0f };
            }

        } catch (Exception e) {
        	LogU.e(LOGTAG, "drawFrameGuide() error : " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Draws only while selected. Every button is scaled from the scale-button bitmap's size to 20
     * dp, placed with its top-left on the rect corner, then rotated by mBtnDegree about the rect
     * centre.
     */
    private void onDrawButtons(Canvas canvas) 
    {
        if (isSelected())
        {
           try {
               Matrix btnMtx = new Matrix();

               float imageWidth = DeviceUtils.getInstance().convertDIPtoPixel(20);
               float imageHeight = DeviceUtils.getInstance().convertDIPtoPixel(20);
               float ratioWidth = (float)imageWidth / (float)mScaleButtonImage.getWidth();
               float ratioHeight = (float)imageHeight / (float)mScaleButtonImage.getHeight();
               
               if (isScaleEnabled)
               {
                   btnMtx.postScale(ratioWidth, ratioHeight);
                   btnMtx.postTranslate(mScaleButtonCenter[0], mScaleButtonCenter[1]);
                   btnMtx.postRotate(mBtnDegree, mScaleButtonCenter[2], mScaleButtonCenter[3]);
                   canvas.drawBitmap(mScaleButtonImage, btnMtx, mButtonPaint);
               }

               if (isDeleteEnabled)
               {
                   // reset is needed because the post calls add to whatever the previous button's
                   // transform left in btnMtx.
                   btnMtx.reset();
                   btnMtx.postScale(ratioWidth, ratioHeight);
                   btnMtx.postTranslate(mDeleteButtonCenter[0], mDeleteButtonCenter[1]);
                   btnMtx.postRotate(mBtnDegree, mDeleteButtonCenter[2], mDeleteButtonCenter[3]);
                   canvas.drawBitmap(mDeleteButtonImage, btnMtx, mButtonPaint);
               }

               if (isCopyEnabled)
               {
                   btnMtx.reset();
                   btnMtx.postScale(ratioWidth, ratioHeight);
                   btnMtx.postTranslate(mCopyButtonCenter[0], mCopyButtonCenter[1]);
                   btnMtx.postRotate(mBtnDegree, mCopyButtonCenter[2], mCopyButtonCenter[3]);
                   canvas.drawBitmap(mCopyButtonImage, btnMtx, mButtonPaint);
               }
           } catch (Exception e) {
        	   LogU.e(LOGTAG, "onDrawButtons() error :" + e.getMessage());
           }
        }
      }

     
    /**
     * Returns the drawable's corners mapped to view coordinates as eight floats in the order
     * top-left, top-right, bottom-right, bottom-left, which is the order isInside indexes. With no
     * drawable the exception is swallowed and null is returned.
     */
    public float[] getRealImageRectF()
    {
    	float[] imgBoundF = null;
    	try {
    	RectF imgBound = new RectF(getDrawable().getBounds());
        imgBoundF = new float[] { imgBound.left, imgBound.top, imgBound.right, imgBound.top, imgBound.right, imgBound.bottom, imgBound.left, imgBound.bottom };
        Matrix imgMtx = getImageMatrix();
        imgMtx.mapPoints(imgBoundF);
    	} catch (Exception e) {
    		
    	}
    	return imgBoundF;
    }
    
    /**
     * Maps the centre of the drawable bounds through the image matrix; it needs a drawable.
     */
    public PointF getRealImageCenterPointF()
    {
    	float[] center = new float[] { getDrawable().getBounds().centerX(), getDrawable().getBounds().centerY() };
    	getImageMatrix().mapPoints(center);
    	return new PointF(center[0], center[1]);
    }
   
    @Override
     public boolean onTouchEvent(MotionEvent event) 
     {
        // Only single-pointer events with a drawable are handled; every other event returns true
        // without reaching super, so the view still consumes multi-touch.
        boolean result = true;

        if (event.getPointerCount() == 1 && getDrawable() != null)
        {
        	
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
             case MotionEvent.ACTION_DOWN:  
            	 int imageState = getTouchTarget(event.getX(), event.getY());
            	 // Returning false on ACTION_DOWN deselects this view and lets the framework
            	 // deliver the gesture to other views, such as a layer underneath.
            	 if (imageState == TOUCH_NONE) {
            		 setSelected(false);
            		 return false;
            	 } else {
            		 // A first touch on an unselected view only selects it, bringing
            		 // non-background layers to the front, and may start a drag; button targets
            		 // act only once the view is already selected.
            		 if (!isSelected())
            		 {
            			 setSelected(true);
            			 if (type != Type.Background)
            			{
                			 bringToFront();
                			 // The parent is asked for layout after bringToFront so the new child
                			 // order takes effect.
                			 getParent().requestLayout();
            			}
            			
            			// Tested again because getTouchTarget may have matched a button rect; only
            			// a hit on the image body starts a drag here.
            			if (isInside(getRealImageRectF(), (int) event.getX(), (int) event.getY()))
            			{
            				if (isMoveEnabled)
            				{
            					touchStatus = TOUCH_IMAGE;
            					onTouchEventForImage(event);
            				}
            				else
            				{
            					touchStatus = TOUCH_NONE;
            				}
            			}
            			invalidate();
            			// The early return means super.onTouchEvent never sees this ACTION_DOWN.
            			return result;
            		 } else {
                         switch (imageState) {
                         case TOUCH_IMAGE:
                        	if (isMoveEnabled)
                        	{
                        		touchStatus = TOUCH_IMAGE;
                                onTouchEventForImage(event);
                        		if (mDoubleTapDetector != null)
                                	mDoubleTapDetector.onTouchEvent(event);
                        	}
                            
                            break;
                            
                         case TOUCH_SCALE_BUTTON:
                        	if (isScaleEnabled)
                        	{
                        		touchStatus = TOUCH_SCALE_BUTTON;
                                onTouchEventForScaleButton(event);
                        	}
                            break;
                        // Delete and copy only record the target here; their action runs on
                        // ACTION_UP if the finger has stayed within the enlarged button area.
                        case TOUCH_DELETE_BUTTON:
                        	if (isDeleteEnabled)
                        	{
                        		touchStatus = TOUCH_DELETE_BUTTON;
                        	}
                        	break;
                        case TOUCH_COPY_BUTTON:
                        	if (isCopyEnabled)
                        	{
                        		touchStatus = TOUCH_COPY_BUTTON;
                        	}
                        	break;
                         }
            		 }
            	 }
            	 break;
            	 
             case MotionEvent.ACTION_POINTER_DOWN:  
                 break;
                 
             case MotionEvent.ACTION_MOVE: 
                    // Routing follows the touchStatus fixed on ACTION_DOWN; the delete and copy
                    // handlers reset it to TOUCH_NONE if the finger leaves their area, which
                    // cancels the action.
                    if (touchStatus == TOUCH_IMAGE)
                    {
                    	onTouchEventForImage(event);
                    }
                    else if (touchStatus == TOUCH_SCALE_BUTTON)
                    {
                    	onTouchEventForScaleButton(event);
                    }
                    else if (touchStatus == TOUCH_DELETE_BUTTON)
                    {
                    	onTouchEventForDeleteButton(event);
                    }
                    else if (touchStatus == TOUCH_COPY_BUTTON)
                    {
                    	onTouchEventForCopyButton(event);
                    }
                break;
             case MotionEvent.ACTION_UP:
               	 if (touchStatus == TOUCH_DELETE_BUTTON)
            		 onTouchEventForDeleteButton(event);
            	 else if (touchStatus == TOUCH_COPY_BUTTON)
            		 onTouchEventForCopyButton(event);

            	 // After every gesture the image centre is pulled back inside the view, and
            	 // touchStatus is cleared so the next gesture starts from a fresh hit test.
            	 adjustMoveBound();
 				 touchStatus = TOUCH_NONE;
 				 invalidate();
            	 if (mDoubleTapDetector != null)
            		 mDoubleTapDetector.onTouchEvent(event);
                 break;
            }

            // Passes the event on so ImageView's standard click and long-click handling also sees
            // it.
            result = super.onTouchEvent(event);
        }

        return result;
     }

    /**
     * Rotates and scales about the mapped bottom-left corner, diagonally opposite the scale
     * button. With the pivot at (100,300), a previous point at (200,200) is 141.4 px away at -45
     * degrees. Dragging to (250,150) gives 212.1 px, still at -45 degrees, so dS is 1.5 and dR is
     * 0.
     */
    protected boolean onTouchEventForScaleButton(MotionEvent event)
    {
        if (getScaleType() != ScaleType.MATRIX)
        {
            setScaleType(ScaleType.MATRIX);
        }

        Matrix imgMtx = getImageMatrix();
        float[] imgRectF = getRealImageRectF();
        
        
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            	prevX = event.getX();
                prevY = event.getY();
                // Indices 6 and 7 of getRealImageRectF are the mapped bottom-left corner, fixed
                // here as the pivot for the whole drag.
                pvX = imgRectF[6];
                pvY = imgRectF[7];
                
            	break;
            case MotionEvent.ACTION_MOVE:
            	int dx = (int) (event.getX() - prevX);
                int dy = (int) (event.getY() - prevY);
                // A step whose dx or dy is over 100 px is skipped and prevX/prevY are left alone,
                // so the next step is measured from the last accepted point.
                if (dx > 100 || dy > 100) break;

                double dPivotX = prevX - pvX;
                double dPivotY = prevY - pvY;
                prevS = (float)Math.sqrt(dPivotX * dPivotX + dPivotY * dPivotY);
                prevR = (float)Math.toDegrees(Math.atan2(dPivotY, dPivotX));
                dPivotX = (double)(event.getX()-pvX);
                dPivotY = (double)(event.getY()-pvY);
                float dS = (float)Math.sqrt(dPivotX * dPivotX + dPivotY * dPivotY)/prevS;
                float dR = (float)Math.toDegrees(Math.atan2(dPivotY, dPivotX))-prevR;

                // Rotation and uniform scale about the same pivot commute, so their order does not
                // change the result.
                imgMtx.postRotate(dR, pvX, pvY);
                imgMtx.postScale(dS, dS, pvX, pvY);
                setImageMatrix(imgMtx);
                // Summing dR keeps the drawn buttons turned the same way as the image.
                mBtnDegree += dR;
                prevX = event.getX();
                prevY = event.getY();
                invalidate();
            	break;
            case MotionEvent.ACTION_UP:
            	break;
        }
        
        return true;
    }

    /**
     * Drags the image. Each ACTION_MOVE step moves the image by the integer part of the finger's
     * movement, and steps over 100 px are skipped like in the scale handler.
     */
    protected boolean onTouchEventForImage(MotionEvent event) {
        if (getScaleType() != ScaleType.MATRIX) {
            setScaleType(ScaleType.MATRIX);
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                prevX = event.getX();
                prevY = event.getY();

                break;

            case MotionEvent.ACTION_MOVE:
            	int dx = (int) (event.getX() - prevX);
                int dy = (int) (event.getY() - prevY);
                if (dx > 100 || dy > 100) break;
                move(dx, dy);

                prevX = event.getX();
                prevY = event.getY();

                break;

            case MotionEvent.ACTION_UP:
            	
                break;
        }

        return true;
    }

    /**
     * The view does not remove itself on delete; it only broadcasts a remove action on ACTION_UP.
     */
    protected boolean onTouchEventForDeleteButton(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            checkTouchAvailable(mDeleteButtonRect, (int) event.getX(), (int) event.getY());
        	break;
        case MotionEvent.ACTION_UP:
            Intent intent = new Intent("com.cysanix.adf.photopunch.edit_remove_punch");
			getContext().sendBroadcast(intent);
        default:
            break;
        }

        return true;
    }

    /**
     * On ACTION_UP, asks the activity for a new view with the same original, type and data. The
     * new view gets a mutable copy of the displayed bitmap, this view's matrix shifted 20 dp right
     * and down, the filter and border numbers and the button angle.
     */
    protected boolean onTouchEventForCopyButton(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_MOVE:
            checkTouchAvailable(mCopyButtonRect, (int) event.getX(), (int) event.getY());
            break;
        case MotionEvent.ACTION_UP:
            ImageCompositionView addedView = ((ImageCompositionActivity) getContext()).addPunchShotView(mOriginalImage, type, mCompositionData);

            addedView.setScaleType(ScaleType.MATRIX);
        
            Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
            // A null second argument makes changeImageBitmap keep the original the new view
            // already holds.
            addedView.changeImageBitmap(bitmap, null);

            Matrix matrix = new Matrix();
            matrix.set(getImageMatrix());
            int dx = DeviceUtils.getInstance().convertDIPtoPixel(20);
            int dy = dx;
            matrix.postTranslate(dx,dy);
            // The new view's button rects are shifted by the same offset, so hit tests line up
            // with the shifted image before its next draw rebuilds them.
            addedView.mScaleButtonRect.offset(dx, dy);
            addedView.mDeleteButtonRect.offset(dx, dy);
            addedView.mCopyButtonRect.offset(dx, dy);
            
            
            addedView.setFilterNumber(getFilterNumber());
        	addedView.setBorderNumber(getBorderNumber());
        	addedView.setDegree(mBtnDegree);
            addedView.setImageMatrix(matrix);
            addedView.postInvalidate();
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * Removes this view through the activity, then broadcasts the text bubble type and string as
     * intent extras.
     */
    protected void onDoubleTapEventForEditing() {
        ((ImageCompositionActivity) getContext()).removeImageCompositionView(this);

        Intent intent = new Intent("com.cysanix.adf.photopunch.textbubble_edit");
        intent.putExtra("com.cysanix.photopunch.textbubble.index", Integer.valueOf(mTextBubbleType));
        intent.putExtra("com.cysanix.photopunch.textbubble.string", mTextBubbleString);
        getContext().sendBroadcast(intent);
    }

    /**
     * Moves the image and the three button rects by the same delta, so hit tests stay aligned with
     * the image until the next redraw.
     */
    private void move(int dx, int dy) {
        Matrix imgMtx = getImageMatrix();
        imgMtx.postTranslate(dx, dy);
        setImageMatrix(imgMtx);
        mScaleButtonRect.offset(dx, dy);
        mDeleteButtonRect.offset(dx, dy);
        mCopyButtonRect.offset(dx, dy);
        invalidate();
    }

    /**
     * Cancels a pending delete or copy once the finger leaves the enlarged button area.
     */
    private void checkTouchAvailable(Rect rect, int x, int y) {
        if (!contains(rect, x, y)) touchStatus = TOUCH_NONE;
    }

    /**
     * Clamps only the mapped centre into the view, so up to half the image may hang outside; in a
     * 400x400 view a centre at (-30,500) is shifted by (+30,-100) to (0,400).
     */
    private void adjustMoveBound() {
    	Drawable drawable = getDrawable();
		if (drawable != null)
		{
			Rect bound = drawable.getBounds();
	        Matrix imgMtx = getImageMatrix();
	        float[] cx = new float[] { bound.centerX(), bound.centerY() };
	        imgMtx.mapPoints(cx);
	        if (cx[0] < 0)
	        {
	        	imgMtx.postTranslate(-cx[0], 0);
	        }
	        else if (cx[0] > getWidth())
	        {
	        	imgMtx.postTranslate(getWidth() - cx[0], 0);
	        }

	        if (cx[1] < 0)
	        {
	        	imgMtx.postTranslate(0, -cx[1]);
	        }
	        else if (cx[1] > getHeight())
	        {
	        	imgMtx.postTranslate(0, getHeight() - cx[1]);
	        }
	        setImageMatrix(imgMtx);
	        invalidate();
		}
    }
    
    /**
     * The target of the current gesture, set on ACTION_DOWN and cleared on ACTION_UP.
     */
    int touchStatus = TOUCH_NONE;
    
     // which part of the view (button or image) the touch point hits
     public int getTouchTarget(float x, float y) {
    	 // The targets are checked in the order scale, delete, copy, image, so where areas overlap
    	 // the first enabled button wins.
    	 int result = TOUCH_NONE;
    	 try {
    	 Drawable imgD = getDrawable();
    	 if (imgD != null)
    	 {
 			 try {
 		     	 if (isScaleEnabled && contains(mScaleButtonRect, (int)x, (int)y)) {
			             result = TOUCH_SCALE_BUTTON;
			         } else if (isDeleteEnabled && contains(mDeleteButtonRect, (int)x, (int)y)) {
			             result = TOUCH_DELETE_BUTTON;
			         } else if (isCopyEnabled && contains(mCopyButtonRect, (int)x, (int)y)) {
			             result = TOUCH_COPY_BUTTON;
			         } else if (isInside(getRealImageRectF(), x, y)){
			             result = TOUCH_IMAGE;
			         }
			 }
			 catch (Exception e)
			 {
				 LogU.e(LOGTAG, "getTouchTarget() :" + e.getMessage());
			 }
    	 }
    	 } catch (Exception e) {
          	LogU.e(LOGTAG, "getTouchTarget() error :" + e.getMessage());
          }
    	 return result;
    }

    /**
     * Widens the rect 10 px on the left and top and 40 px on the right and bottom;
     * Rect(280,80,320,120) then accepts x from 270 up to 360 and y from 70 up to 160, excluding
     * 360 and 160.
     */
    private boolean contains(Rect rect, int x, int y) 
    {
        Rect buttonRect = new Rect(rect.left - 10, rect.top - 10,
            rect.right + 40, rect.bottom + 40);

        return buttonRect.contains(x, y);
    }

    /**
     * When the mapped top edge lies along an axis, the point is tested against the rect from the
     * mapped top-left to bottom-right corners. Otherwise it is mapped back into drawable space and
     * tested against the bounds padded by one fifteenth on each side. Either way, a hit on a fully
     * transparent pixel counts as outside.
     */
    private boolean isInside(float[] points, float x, float y) 
    {
    	boolean result = true;

    	if (points[0] - points[2] == 0 || points[1] - points[3] == 0)
    	{
    		RectF r = new RectF(points[0], points[1], points[4], points[5]);
    		
    		if (r.contains(x, y))
    		{
    			int alpha = checkBitmapAlphaValue(x, y);
    			if (alpha == 0)
    				result = false;
    		}
    		else
    		{
    			result = false;
    		}
    	}
    	else
    	{
	    	float[] px = new float[]{x, y};
	    	Matrix inMtx = new Matrix();
	    	try {
		        if (getImageMatrix().invert(inMtx)){
		            inMtx.mapPoints(px);
		            Rect r = getDrawable().getBounds();
		            // Padding example: 300x150 bounds grow by 20 px across and 10 px down on every
		            // side.
		            int dx = r.width()/15;
		            int dy = r.height()/15;
		            Rect bound = new Rect(r.left-dx, r.top-dy, r.right+dx, r.bottom+dy);
		            
		        	if (bound.contains((int)px[0], (int)px[1]))
		        	{
		    			int alpha = checkBitmapAlphaValue(x, y);
		    			if (alpha == 0)
		    				result = false;
		    		}
		    		else
		    		{
		    			result = false;
		    		}
		    		   		
		        } else {
		        	// With a non-invertible matrix the check falls back to the mapped bounding
		        	// box, with no alpha test.
		        	RectF bigBound = new RectF(getDrawable().getBounds());
		        	getImageMatrix().mapRect(bigBound);
		        	result = bigBound.contains(x, y);
		        }
	    	} catch (Exception e) {
	    		LogU.e(LOGTAG, "isInside() error :" + e.getMessage());
	    		result = false;
	    	}	
    	}
        return result;
    }

	/**
	 * Maps the view point into drawable coordinates and reads that pixel's alpha from the
	 * displayed copy, offset by the bounds' left and top; a non-invertible matrix gives 0xFF, so
	 * the point counts as opaque.
	 */
	private int checkBitmapAlphaValue(float x, float y) {
		int alpha;     		    	
		float[] px = new float[]{x, y};
		Matrix invertMatrix = new Matrix();
		
		if (getImageMatrix().invert(invertMatrix)){
		        invertMatrix.mapPoints(px);
		        Rect imageRect = getDrawable().getBounds();
		        int positionX = (int) (px[0] - imageRect.left);
		        int positionY = (int) (px[1] - imageRect.top);
		        alpha = Color.alpha(getImageBitmap().getPixel(positionX,positionY));
		} else {
		        alpha = 0xFF;
		}
		return alpha;
	}

    // setter and getter

    private void setDegree(float degree)
    {
    	mBtnDegree = degree;
    }
    
    public int getFilterNumber() {
        return filterNumber;
    }

    public void setFilterNumber(int filterNumber) {
        this.filterNumber = filterNumber;
    }

    public int getBorderNumber() {
        return borderNumber;
    }

    public void setBorderNumber(int borderNumber) {
        this.borderNumber = borderNumber;
    }

    public Type getType() {
        return type;
    }

    /**
     * Setting the type also sets up the controls: TextBubble gets a double-tap detector,
     * Background turns off move, scale and copy, and other types drop the detector. No branch
     * turns a flag back on.
     */
    public void setType(Type type) {
        this.type = type;

        if (type == Type.TextBubble) {
            mDoubleTapDetector = new GestureDetector(new DoubleTapGestureDetector());
        } else if (type == Type.Background ) {
        	setMoveEnabled(false);
        	setScaleEnabled(false);
        	setCopyEnabled(false);
            mDoubleTapDetector = null;
        } else {
            mDoubleTapDetector = null;
        }
    }

    public int getTextBubbleType() {
        return mTextBubbleType;
    }

    public void setTextBubbleType(int textBubbleType) {
        mTextBubbleType = textBubbleType;
    }

    public String getTextBubbleString() {
        return mTextBubbleString;
    }

    public void setTextBubbleString(String textBubbleString) {
        mTextBubbleString = textBubbleString;
    }

    public boolean isDeleteEnabled() {
        return isDeleteEnabled;
    }

    public void setDeleteEnabled(boolean isDeleteEnabled) {
        this.isDeleteEnabled = isDeleteEnabled;
    }

    public boolean isScaleEnabled() {
        return isScaleEnabled;
    }

    public void setScaleEnabled(boolean isScaleEnabled) {
        this.isScaleEnabled = isScaleEnabled;
    }

    public boolean isCopyEnabled() {
        return isCopyEnabled;
    }

    public void setCopyEnabled(boolean isCopyEnabled) {
        this.isCopyEnabled = isCopyEnabled;
    }

    public boolean isMoveEnabled() {
		return isMoveEnabled;
	}
	public void setMoveEnabled(boolean isMoveEnabeld) {
		this.isMoveEnabled = isMoveEnabeld;
	}

    /**
     * The kinds of layer; onDraw, onTouchEvent and setType treat Background and TextBubble
     * differently from the rest.
     */
    public enum Type {
        PunchImage, Sticker, TextBubble, Background, None
    }

    /**
     * Receives only the events onTouchEvent passes to mDoubleTapDetector: ACTION_DOWN on an image
     * drag and every ACTION_UP.
     */
    class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
        	onDoubleTapEventForEditing();
            return true;
        }
    }
}
