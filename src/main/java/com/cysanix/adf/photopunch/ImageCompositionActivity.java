/*
 * Hosts the screen where a background image and cut-out images, stickers and text bubbles are
 * layered into one picture, edited with filters, borders and flips, and saved. Child 0 of
 * mCompositionFrame is treated as the background view and later children as stacked layers, and
 * besides the background only the last (front) layer can be reported as focused. Pickers, board
 * menus, downloads and the media scanner report back through the broadcast receiver and
 * onActivityResult, which start crop or segmentation screens or AsyncTasks that add layers,
 * replace the background or apply effects. Saving draws every layer onto one canvas, cuts it to
 * the background area and writes a PNG, then either returns the file to the caller or opens the
 * export screen.
 */
package com.cysanix.adf.photopunch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchAnimationUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.view.BoardBorderView;
import com.cysanix.adf.photopunch.view.BoardFilterView;
import com.cysanix.adf.photopunch.view.BoardStickerView;
import com.cysanix.adf.photopunch.view.BoardTextBubbleView;
import com.cysanix.adf.photopunch.view.EditFlipView;
import com.cysanix.adf.photopunch.view.EditSubMenuView;
import com.cysanix.adf.photopunch.view.ImageCompositionView;
import com.cysanix.adf.photopunch.view.ImageCompositionView.Type;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.photopunch.view.PhotoSelectionView;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.DeviceUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.skplanet.imagefilter.ImageFilterPixelBuffer;
import com.skplanet.imagefilter.filter.ImageAmatorkaFilter;
import com.skplanet.imagefilter.filter.ImageChineseInkFilter;
import com.skplanet.imagefilter.filter.ImageCottonFilter;
import com.skplanet.imagefilter.filter.ImageDawnFilter;
import com.skplanet.imagefilter.filter.ImageEspressoFilter;
import com.skplanet.imagefilter.filter.ImageKuwaharaFilter;
import com.skplanet.imagefilter.filter.ImageMilkyFilter;
import com.skplanet.imagefilter.filter.ImageMissEtikateFilter;
import com.skplanet.imagefilter.filter.ImageOvidFilter;
import com.skplanet.imagefilter.filter.ImageSepiaFilter;
import com.skplanet.imagefilter.filter.ImageSketchbookFilter;
import com.skplanet.imagefilter.filter.ImageSpotLightFilter;
import com.skplanet.imagefilter.filter.ImageToonFilter;
import com.skplanet.imagefilter.filter.ImageVanillaSkyFilter;
import com.skplanet.imagefilter.filter.ImageVignetteFilter;
import com.skplanet.imagefilter.filter.impl.ImageFilterPicture;
import com.skplanet.imagefilter.filter.impl.ImageFilterUnit;
import com.skplanet.imagefilter.filter.impl.ImageFilterUnit.CaptureListener;
import com.skplanet.imgproc.utility.BorderEffector;
import com.skplanet.imgproc.utility.ImgProcUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the toolbar, its own progress display for the full-screen
 * spinner, and its own TextWatcher for fitting text typed into the bubble editor.
 */
public class ImageCompositionActivity extends Activity implements OnClickListener, ADFProgressInterface, TextWatcher{
	private static final String LOGTAG = "ImageCompositionActivity";
	
	/**
	 * Request codes for the crop and segmentation screens; they differ from every picker code
	 * below, so onActivityResult can branch on the code alone.
	 */
	private static final int CROP_ACTIVITY = 1000;
	private static final int IMAGE_SEGMENTATION_ACTIVITY = 1001;
	
	/**
	 * Picker request codes: 100 to 104 bring in a background image, which then goes through
	 * cropping, and 105 to 109 bring in a layer image, which goes through segmentation, except
	 * library results, which load directly.
	 */
	private static final int SELECT_GALLERY_FOR_BACKGROUND = 100;
	private static final int SELECT_CAMERA_FOR_BACKGROUND = 101;
	private static final int SELECT_SAMPLE_FOR_BACKGROUND = 102;
	private static final int SELECT_WEB_FOR_BACKGROUND = 103;
	private static final int SELECT_FACEBOOK_FOR_BACKGROUND = 104;
	
	private static final int SELECT_GALLERY_FOR_PUNCH = 105;
	private static final int SELECT_CAMERA_FOR_PUNCH = 106;
	private static final int SELECT_LIBRARY_FOR_PUNCH = 107;
	private static final int SELECT_WEB_FOR_PUNCH = 108;
	private static final int SELECT_FACEBOOK_FOR_PUNCH = 109;

	/**
	 * Shared display metrics; dpToPx reads its density, so it is only meaningful after one of the
	 * getMetrics calls has filled it.
	 */
	DisplayMetrics dm = new DisplayMetrics();
	
	FrameLayout mCompositionFrame;
	FrameLayout mBGGuideFrame;
	FrameLayout layoutTextBubble;
	
	float prevX = 0, prevY = 0;
	ImageCompositionView mBGView;
	
	PhotoSelectionView mBGSelectionView;
	PhotoSelectionView mPunchSelectionView;

	/**
	 * Target output size from the launching intent or from a crop result; -1 means none. When both
	 * are set, mIsSupportLG is true and the guides, the background area and the saved image all
	 * follow this size and aspect ratio.
	 */
	private int mImageWidth = -1;
	private int mImageHeight = -1;
	private boolean mIsSupportLG = false;
	
	private View mEffectProgress;		
	private View mProgress;
	private View mTitleBar;	
	private View mDoneButton;
	private View mCancelButton;
	private View mAddBGButton;
	private View mAddPunchButton;
	private View mFlipButton;
	private View mFilterButton;
	private View mBorderButton;
	private View mStickerButton;
	private View mTextBubbleButton;
	
	private HorizontalScrollView mBottomMenu;
	private LinearLayout mBoardFrame;

	/**
	 * File the camera is asked to write into; onActivityResult checks that it exists before
	 * handing it to the media scanner.
	 */
	private File mCameraFile;
	private EditText mEditTextBubble;
	/**
	 * Action of the launching intent; after saving, the PUNCHIMAGE action returns the file to the
	 * caller instead of opening the export screen.
	 */
	private String mIntentAction = "";
	
	/**
	 * Pixel buffer shared by every filter run: created lazily in doImageEffect, replaced by a
	 * larger one when a bigger source arrives, and released in onDestroy.
	 */
	ImageFilterPixelBuffer mSurface = null;
	/**
	 * Holds only the filter or border submenu; the sticker, text bubble and flip submenus leave it
	 * null, so focus changes are pushed to those two menus alone.
	 */
	EditSubMenuView mSubMenuView;
	/**
	 * Composition data for each loaded layer, added when AsyncLoadPunchShotTask places the layer
	 * and removed together with its view.
	 */
	ArrayList<PunchShotCompositionData> mPunchShotData = new ArrayList<PunchShotCompositionData>();
	/**
	 * Toolbar button currently toggled on; btnSelectors keeps at most one selected, and closing
	 * the board clears it.
	 */
	private View mSelectedView = null;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
	    super.onConfigurationChanged(newConfig);
	 }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	/**
	 * Bounds used when fitting bubble text: mMaxTextSize caps the starting size only when
	 * positive, and shrinking stops at mMinTextSize pixels. The spacing values go both into the
	 * measuring layouts and into the EditText, so what is measured matches what is shown.
	 */
	private float mMaxTextSize = -1;
    private int mMinTextSize = 2;
    private float mSpacingMult = 1.0f;
    private float mSpacingAdd = 0.0f;
	    
    /**
     * Measures by laying the text out with a copy of the paint at the trial size, so the
     * EditText's own paint is left unchanged while probing sizes.
     */
    private int getTextWidth (CharSequence source, TextPaint originalPaint, int width, float textSize) {
    	TextPaint paint = new TextPaint(originalPaint); 
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(source, paint, width, Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
    	return layout.getWidth();
    }
    
    /**
     * Same trial layout as getTextWidth, returning the height of the text wrapped at the given
     * width.
     */
    private int getTextHeight (CharSequence source, TextPaint originalPaint, int width, float textSize) {
        TextPaint paint = new TextPaint(originalPaint); 
        paint.setTextSize(textSize);
        StaticLayout layout = new StaticLayout(source, paint, width, Alignment.ALIGN_NORMAL, mSpacingMult, mSpacingAdd, true);
    	return layout.getHeight();
    }
    
	 /**
	  * Fits the typed text inside the bubble after every change. The size is first reset to the
	  * bubble's base size from its textBubbleImages row, so text can grow back after deletions,
	  * and then lowered in 2 px steps until the laid-out text fits the padded box or the minimum
	  * is reached. For example, a 48 px start that still overflows at 44 but fits at 42 ends at 42
	  * after three steps.
	  */
	 @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 int widthLimit = mEditTextBubble.getWidth() - mEditTextBubble.getCompoundPaddingRight() - mEditTextBubble.getCompoundPaddingLeft();  
	     int heightLimit = mEditTextBubble.getHeight() - mEditTextBubble.getCompoundPaddingBottom() - mEditTextBubble.getCompoundPaddingTop();
	     
	     // Skips empty text, and the case where the editor has not been laid out yet and its size
	     // is still zero.
	     if (s == null || s.length() == 0 || heightLimit <= 0 || widthLimit <= 0 || mEditTextBubble.getTextSize() == 0)
	    	 return;
	     
	     // Copied before the size reset below; it only serves as a template, since every trial
	     // layout sets its own size on a further copy.
	     TextPaint textPaint = new TextPaint(mEditTextBubble.getPaint());
	     mEditTextBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)textBubbleImages[mTextBubbleIndex][1]);
	     
	     float targetTextSize;
	     if (mMaxTextSize > 0) {
	    	 targetTextSize = Math.min(mEditTextBubble.getTextSize(), mMaxTextSize);
	     } else {
	    	 targetTextSize = mEditTextBubble.getTextSize();
	     }
	     
	     int textHeight = getTextHeight(s, textPaint, widthLimit, targetTextSize);
	     int textWidth = getTextWidth(s, textPaint, widthLimit, targetTextSize);

	     // shrink the text until it fits into the bubble
	     while ((textHeight > heightLimit || textWidth > widthLimit) && targetTextSize > mMinTextSize) {
	    	 targetTextSize = Math.max(targetTextSize - 2, mMinTextSize);
	    	 textHeight = getTextHeight(s, textPaint, widthLimit, targetTextSize);
	    	 textWidth = getTextWidth(s, textPaint, widthLimit, targetTextSize);
	     }

	     // Applied in pixels because targetTextSize came from getTextSize, which reports pixels,
	     // not sp.
	     mEditTextBubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
	     mEditTextBubble.setLineSpacing(mSpacingAdd, mSpacingMult);
		 
	}
	
	/**
	 * Row of textBubbleImages for the bubble being edited, -1 before any bubble is chosen;
	 * addPunchShotView stores it on every layer added afterwards, whatever its type.
	 */
	private int mTextBubbleIndex = -1;
	
	// drawable, text size (sp), text color, unused, width, height, top margin, left margin (dp)
	final double[][] textBubbleImages = {
			{0, 24, 0xff000000, 40, 160, 113.33, 0, 0},
			{R.drawable.text_jelly_bubble, 18.67, 0xff5a5a55, 30.6, 86.2, 50, 4, 0},
			{R.drawable.text_orange_bubble, 23.33, 0xff6c0d80, 26.6, 77.73, 50, -1.6, 0},
			{R.drawable.text_pink_bubble, 18.67, 0xffffffff, 30.6, 82.2, 50, 0, 0},
			{R.drawable.text_purple_bubble, 12.67, 0xff058ad4, 21.3, 77.33, 41.73, 9.53, 0},
			{R.drawable.text_yellow_bubble, 18.67, 0xffffffff, 26.6, 128, 50, -3.07, 0},
			{R.drawable.t01, 20, 0xff332b13, -1, 92.67, 58, -4.67, -2.67},
			{R.drawable.t02, 20, 0xff0581d4, -1, 88, 51.33, -2.33, 5},
			{R.drawable.t03, 20, 0xff0581d4, -1, 88, 51.33, -2.33, 2},
			{R.drawable.t04, 20, 0xff1e3544, -1, 119.33, 75.33, -10.33, 1.33},
			{R.drawable.t05, 20, 0xff1e3544, -1, 119.33, 75.33, -10.33, -1.33},
			{R.drawable.t07, 20, 0xff332b13, -1, 58, 52, -0.67, 0},
			{R.drawable.t08, 20, 0xff4d2200, -1, 98, 48, -4.67, -1.33},
			{R.drawable.t10, 20, 0xff303610, -1, 106, 45.33, -10, -5.33},
			{R.drawable.t12, 20, 0xff472704, -1, 92.67, 90, 4.33, 3.33},
			{R.drawable.t14, 20, 0xff313131, -1, 98.67, 48.67, -0.33, 18},
			{R.drawable.t15, 20, 0xff373024, -1, 74, 75.33, -3, 0}
			
	};
	
	/**
	 * Opens the bubble editor for one row of textBubbleImages: row 0 hides the bubble image and
	 * leaves plain text, other rows show their drawable. Text color and base size come from the
	 * row, and the editor box is sized and offset by converting the row's dp values to pixels.
	 * Done stays disabled until a touch in dispatchTouchEvent turns the bubble into a layer.
	 */
	private void addTextBubble(int index) {
		mDoneButton.setEnabled(false);
		ImageView ivTextBubble = (ImageView) findViewById(R.id.bgTextBubble);
		mEditTextBubble.addTextChangedListener(this);

		if (index == 0) {
			ivTextBubble.setVisibility(View.INVISIBLE);
		} else {
			ivTextBubble.setVisibility(View.VISIBLE);
			ivTextBubble.setImageDrawable(getResources().getDrawable((int)textBubbleImages[index][0]));
		}
		
		mEditTextBubble.setTextColor((int)textBubbleImages[index][2]);
		mEditTextBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)textBubbleImages[index][1]);

		FrameLayout.LayoutParams lpEditTextBubble = (FrameLayout.LayoutParams)mEditTextBubble.getLayoutParams();
		lpEditTextBubble.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)textBubbleImages[index][4], getResources().getDisplayMetrics());
		lpEditTextBubble.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)textBubbleImages[index][5], getResources().getDisplayMetrics());
		lpEditTextBubble.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)textBubbleImages[index][6], getResources().getDisplayMetrics());
		lpEditTextBubble.leftMargin= (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)textBubbleImages[index][7], getResources().getDisplayMetrics());
		mEditTextBubble.setLayoutParams(lpEditTextBubble);
		
		layoutTextBubble.setVisibility(View.VISIBLE);
		
		// Requests the soft keyboard for whichever view has focus, so typing can start at once.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(getCurrentFocus(), 0);
		// Recorded last; onTextChanged reads this row to reset the text to its base size.
		mTextBubbleIndex = index;
	}

	/**
	 * Sizes four masking frames around the area the finished picture will cover: frames 1 and 2
	 * are full-width bars whose height is the top margin, frames 3 and 4 full-height bars whose
	 * width is the left margin. Errors are caught and logged.
	 */
	private void addBGGuide() {
		try {
			BitmapDrawable bgDrawable = (BitmapDrawable)mBGView.getDrawable();
			FrameLayout frame_bg_guide_1 = (FrameLayout) findViewById(R.id.frame_bg_guide_1);
			FrameLayout frame_bg_guide_2 = (FrameLayout) findViewById(R.id.frame_bg_guide_2);
			FrameLayout frame_bg_guide_3 = (FrameLayout) findViewById(R.id.frame_bg_guide_3);
			FrameLayout frame_bg_guide_4 = (FrameLayout) findViewById(R.id.frame_bg_guide_4);
			LayoutParams lp_1 = (LayoutParams)frame_bg_guide_1.getLayoutParams();
			LayoutParams lp_2 = (LayoutParams)frame_bg_guide_2.getLayoutParams();
			LayoutParams lp_3 = (LayoutParams)frame_bg_guide_3.getLayoutParams();
			LayoutParams lp_4 = (LayoutParams)frame_bg_guide_4.getLayoutParams();

			// Without a background image and with a target size, the area is the target aspect
			// ratio fitted to the screen width and clamped to frameHeight. For example, a 400x300
			// target on a 720-wide screen gives dH = 300 * 720 / 400 = 540; with frameHeight 1000
			// the top and bottom bars are (1000 - 540) / 2 = 230 high and the side bars 0 wide.
			// Without a target size the guide frame is hidden.
			if( bgDrawable == null ) {
				if( mIsSupportLG ) {
					Display display = getWindowManager().getDefaultDisplay();
					display.getMetrics(dm);
					int guideHeight;
					int guideWidth;
					int dW = dm.widthPixels;
					int dH = mImageHeight * dW / mImageWidth;
					int hsize = DeviceUtils.getInstance().convertDIPtoPixel(131.5f);
					int frameHeight = dm.heightPixels - hsize;
					if( dH >= frameHeight ){
						dH = frameHeight;
						dW = mImageWidth * dH / mImageHeight;
					}
					mBGGuideFrame.setVisibility(View.VISIBLE);
	
					guideHeight = (frameHeight - dH) / 2;
					lp_1.height = lp_2.height = guideHeight;
					lp_2.width = lp_1.width = LayoutParams.MATCH_PARENT;

					guideWidth = (dm.widthPixels - dW) / 2;
					lp_3.height = lp_4.height = LayoutParams.MATCH_PARENT;
					lp_3.width = lp_4.width = guideWidth;
					
					frame_bg_guide_1.setLayoutParams(lp_1);
					frame_bg_guide_2.setLayoutParams(lp_2);
					frame_bg_guide_3.setLayoutParams(lp_3);
					frame_bg_guide_4.setLayoutParams(lp_4);
					
					frame_bg_guide_1.setVisibility(View.VISIBLE);
					frame_bg_guide_2.setVisibility(View.VISIBLE);
					frame_bg_guide_3.setVisibility(View.VISIBLE);
					frame_bg_guide_4.setVisibility(View.VISIBLE);
				}
				else {
					mBGGuideFrame.setVisibility(View.GONE);
				}
				return;
			}
			
			mBGGuideFrame.setVisibility(View.VISIBLE);
			int guideWidth;
			int guideHeight;
			// Displayed rectangle of the background: the drawable bounds mapped through the view's
			// image matrix, so left and top are the margins around the fitted image.
			RectF bgRectF = new RectF(bgDrawable.getBounds());
			Matrix bgMtx = mBGView.getImageMatrix();
			bgMtx.mapRect(bgRectF);
			
			if( mIsSupportLG ) {
				guideHeight = (int) bgRectF.top;
				lp_1.height = lp_2.height = guideHeight;
				lp_2.width = lp_1.width = LayoutParams.MATCH_PARENT;

				guideWidth = (int) bgRectF.left;
				lp_3.height = lp_4.height = LayoutParams.MATCH_PARENT;
				lp_3.width = lp_4.width = guideWidth;
				
				frame_bg_guide_1.setLayoutParams(lp_1);
				frame_bg_guide_2.setLayoutParams(lp_2);
				frame_bg_guide_3.setLayoutParams(lp_3);
				frame_bg_guide_4.setLayoutParams(lp_4);
				
				frame_bg_guide_1.setVisibility(View.VISIBLE);
				frame_bg_guide_2.setVisibility(View.VISIBLE);
				frame_bg_guide_3.setVisibility(View.VISIBLE);
				frame_bg_guide_4.setVisibility(View.VISIBLE);
			}
			else {
				// Without a target size only the margins that exist are shown; when left and top
				// are both nonzero none of these branches runs and the four frames keep their
				// earlier visibility.
				if( bgRectF.left == 0 && bgRectF.top == 0 ) {
					frame_bg_guide_1.setVisibility(View.GONE);
					frame_bg_guide_2.setVisibility(View.GONE);
					frame_bg_guide_3.setVisibility(View.GONE);
					frame_bg_guide_4.setVisibility(View.GONE);
				}
				else if( bgRectF.left == 0 ) {
					guideHeight = (int) bgRectF.top;
					lp_1.height = lp_2.height = guideHeight;
					lp_2.width = lp_1.width = LayoutParams.MATCH_PARENT;
					
					frame_bg_guide_1.setLayoutParams(lp_1);
					frame_bg_guide_2.setLayoutParams(lp_2);
					
					frame_bg_guide_1.setVisibility(View.VISIBLE);
					frame_bg_guide_2.setVisibility(View.VISIBLE);
					frame_bg_guide_3.setVisibility(View.GONE);
					frame_bg_guide_4.setVisibility(View.GONE);
				}
				else if( bgRectF.top == 0 ) {
					lp_3.height = lp_4.height = LayoutParams.MATCH_PARENT;
					guideWidth = (int) bgRectF.left;
					lp_3.width = lp_4.width = guideWidth;
					
					frame_bg_guide_3.setLayoutParams(lp_3);
					frame_bg_guide_4.setLayoutParams(lp_4);

					frame_bg_guide_1.setVisibility(View.GONE);
					frame_bg_guide_2.setVisibility(View.GONE);
					frame_bg_guide_3.setVisibility(View.VISIBLE);
					frame_bg_guide_4.setVisibility(View.VISIBLE);
				}
			}
		}
		catch(Exception e) {
			LogU.e(LOGTAG, "AsyncLoadBGGuideTask doInBackground() error :" + e.getMessage());
		}
	}
	
	/**
	 * Routes broadcasts from board menus, pickers, the media scanner, downloads and login. Several
	 * flows take two steps: a download or scan is started here or in onActivityResult, and its
	 * finished broadcast comes back here carrying the request code that decides the next step.
	 */
	BroadcastReceiver mPunchshotReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if("com.cysanix.adf.photopunch.sticker_select".equals(action)) {
				showBoardFrame(false);
				
				String stickerUrl = intent.getStringExtra("com.cysanix.photopunch.sticker.url");
				// Stickers under the asset prefix are loaded straight from the app's assets after
				// the prefix is cut off; any other URL is downloaded into the app's image folder
				// under its last path segment.
				if(stickerUrl != null && stickerUrl.startsWith("file:///android_asset/")) 
				{
					if (stickerUrl.equals("")) {
						
					} else {
						String assetPath = stickerUrl.substring(PhotoPunchConstants.IMAGE_ASSET_PREFIX_LENGTH);
						addLocalResourceSticker(assetPath);
					}
				}
				else 
				{
					Uri stickerUri = Uri.parse(stickerUrl);
					String lastSegment = stickerUri.getLastPathSegment();
					String stickerName = lastSegment == null ? null : new File(lastSegment).getName();
					String stickerPath = MediaScannerUtils.getInstance().getImagePath() + File.separator + stickerName;
					
					// The STICKER request code given here is what the imagedownload.finished
					// branch below matches to add the downloaded file as a sticker layer; progress
					// goes to the effect spinner.
					AsyncImageDownloadTask task = new AsyncImageDownloadTask(mEffectProgressInterface, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_STICKER, false);
					task.execute(stickerUrl, stickerPath);
				}				
			}
			else if("com.cysanix.adf.photopunch.textbubble_select".equals(action)) {
				showBoardFrame(false);
				// A missing index extra falls back to row 0, the plain-text bubble without an
				// image.
				int nBubbleIndex = intent.getIntExtra("com.cysanix.photopunch.textbubble.index", 0);
				try {
					addTextBubble(nBubbleIndex);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			else if("com.cysanix.adf.photopunch.textbubble_edit".equals(action)) {
				// Reopens the editor with the bubble's row and text and puts the cursor at the end
				// of the text.
				int nBubbleIndex = intent.getIntExtra("com.cysanix.photopunch.textbubble.index", 0);
				String strBubbleText = intent.getStringExtra("com.cysanix.photopunch.textbubble.string");
				try {
					showBoardFrame(false);
					
					addTextBubble(nBubbleIndex);
					mEditTextBubble.setText(strBubbleText);
					if( strBubbleText != null )
						mEditTextBubble.setSelection(strBubbleText.length());
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				catch(OutOfMemoryError e) {
					e.printStackTrace();
				}
			}
			else if( "com.cysanix.adf.photopunch.backgroundpicker_nobg".equals(action)) {
				// Clearing both the bitmap and the drawable empties the background, and addBGGuide
				// then falls back to its no-background layout.
				mBGView.setImageBitmap(null);
				mBGView.setImageDrawable(null);
				mBGView.setSelected(false);
				addBGGuide();
				AnalyticsUtils.getInstance().track("BG.none");
			}
			else if( "com.cysanix.adf.photopunch.backgroundpicker_camera".equals(action)) {
				goCameraActivity(SELECT_CAMERA_FOR_BACKGROUND);
			}
			else if( "com.cysanix.adf.photopunch.backgroundpicker_gallery".equals(action)) {
				PhotoPunchActivityManager.getInstance().goGalleryActivityForResult(ImageCompositionActivity.this, SELECT_GALLERY_FOR_BACKGROUND);
			}
			else if( "com.cysanix.adf.photopunch.scanner.finished".equals(action)) {
				// Scan results: FINISH returns the saved file's URI to the caller and closes, CROP
				// sends a freshly taken background photo to cropping, and ADD_PUNCH_CAMERA sends a
				// taken layer photo to segmentation. These codes match the ones passed to scanfile
				// in AsyncSaveTask and onActivityResult.
				int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
				if( requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_FINISH ) {
					Uri uri = intent.getParcelableExtra("com.cysanix.adf.photopunch.scanner.uri");
					AnalyticsUtils.getInstance().track("mystyle_icon.finish");
					
					Intent i = new Intent();
					i.setData(uri);
					ImageCompositionActivity.this.setResult(RESULT_OK, i);
					finish();
				}
				else if( requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_CROP ) {
					String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					
					if (uristr == null || uristr.equals("")) {
						
					} else {
						goImageCropActivity(Uri.parse(uristr));
					}
				}
				else if( requestCode == PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_ADD_PUNCH_CAMERA ) {
					String uriString = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					
					if (uriString == null || uriString.equals("")) {
						
					} else {
						goSegmentationActivityForResult(Uri.parse(uriString), IMAGE_SEGMENTATION_ACTIVITY);
					}
				}
			}
			else if( "com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
				int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
				if( requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_IMAGECOMPOSITION) {
					int mode = intent.getIntExtra("com.cysanix.adf.photopunch.composition.mode", -1);
					
					// Only non-segmentation composition modes go on to cropping; a missing mode,
					// read as -1, stops here.
					if( mode == PhotoPunchConstants.PHOTOPUNCH_SEGMENTATION_PUNCHSHOT 
							|| mode == -1) {
						return;
					}
					
					String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					if (uristr == null || uristr.equals("")) {
						
					} else {
						PhotoPunchActivityManager.getInstance().goCropActivity(ImageCompositionActivity.this, Uri.parse(uristr));
					}
				}
				if( requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_STICKER) {
					String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					if (uristr == null || uristr.equals("")) {
						
					} else {
						Uri uri = Uri.parse(uristr);
						addSticker(uri);
					}
				}
				if( requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_CROP) {
					String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					if (uristr == null || uristr.equals("")) {
						
					} else {
						goImageCropActivity(Uri.parse(uristr));
					}
				}
			}
			else if( "com.cysanix.adf.photopunch.backgroundpicker_sample".equals(action)) {
				PhotoPunchActivityManager.getInstance().goSampleActivityForResult(ImageCompositionActivity.this, SELECT_SAMPLE_FOR_BACKGROUND);
			}
			else if( "com.cysanix.adf.photopunch.backgroundpicker_fromweb".equals(action)) {
				PhotoPunchActivityManager.getInstance().goFromWebActivityForResult(ImageCompositionActivity.this, SELECT_WEB_FOR_BACKGROUND);
			}
			else if( "com.cysanix.adf.photopunch.backgroundpicker_fromfacebook".equals(action)) {
				goFacebookActivity(SELECT_FACEBOOK_FOR_BACKGROUND);
			}
			else if( "com.cysanix.adf.photopunch.filter_select".equals(action)) {
				int borderIndex = intent.getIntExtra("com.cysanix.photopunch.border.index", 0);
				boolean applyall = intent.getBooleanExtra("com.cysanix.photopunch.apply_all", false);
				// With apply-all the full-screen spinner replaces the effect spinner while every
				// view is processed; the task's onPostExecute hides both.
				if( applyall ) {
					showProgress(true);
					mEffectProgressInterface.showProgress(false);
				}
				new AsyncAdjustBorderTask(borderIndex, applyall).execute();
			}
			else if( "com.cysanix.adf.photopunch.border_select".equals(action)) {
				int filterIndex = intent.getIntExtra("com.cysanix.photopunch.filter.index", -1);
				boolean applyall = intent.getBooleanExtra("com.cysanix.photopunch.apply_all", false);
				if( applyall ) {
					showProgress(true);
					mEffectProgressInterface.showProgress(false);
				}
				new AsyncAdjustFilterTask(filterIndex, applyall).execute();
			}
			else if( "com.cysanix.adf.photopunch.login.success".equals(action) ) {
				// Only the instance holding window focus saves, so a login success while another
				// screen is in front does not start a save here.
				if( hasWindowFocus() ){
					new AsyncSaveTask().execute();
					showProgress(true);
				}
			}
			else if( "com.cysanix.adf.photopunch.flip_h_select".equals(action)) {
				// Both the displayed bitmap and the stored original are flipped, so later filters
				// and borders, which start from the original, keep the flip.
				if( getFrontView() != null ) {
					Bitmap rstImg = ImgProcUtil.vflip( getImageBitmapFrontView() );
					Bitmap rstOrgImg = ImgProcUtil.vflip( getOrgImageOfFrontView() );
					changeImageOfFrontView(rstImg, rstOrgImg);
				}
			}
			else if( "com.cysanix.adf.photopunch.flip_v_select".equals(action)) {
				if( getFrontView() != null ) {
					Bitmap rstImg = ImgProcUtil.hflip( getImageBitmapFrontView() );
					Bitmap rstOrgImg = ImgProcUtil.hflip( getOrgImageOfFrontView() );
					changeImageOfFrontView(rstImg, rstOrgImg);
				}
			}
			else if( "com.cysanix.adf.photopunch.edit_remove_punch".equals(action)) {
				removeFocusedImageCompositionView();
			}
			else if( "com.cysanix.adf.photopunch.edit_add_punch_camera".equals(action)) {
				goCameraActivity(SELECT_CAMERA_FOR_PUNCH);
			}
			else if( "com.cysanix.adf.photopunch.edit_add_punch_gallery".equals(action)) {
				PhotoPunchActivityManager.getInstance().goGalleryActivityForResult(ImageCompositionActivity.this, SELECT_GALLERY_FOR_PUNCH);
			}
			else if( "com.cysanix.adf.photopunch.edit_add_punch_fromweb".equals(action)) {
				PhotoPunchActivityManager.getInstance().goFromWebActivityForResult(ImageCompositionActivity.this, SELECT_WEB_FOR_PUNCH);
			}
			else if( "com.cysanix.adf.photopunch.edit_add_punch_fromfacebook".equals(action)) {
				goFacebookActivity(SELECT_FACEBOOK_FOR_PUNCH);
			}
			else if( "com.cysanix.adf.photopunch.edit_add_punch_punch_library".equals(action)) {
				PhotoPunchActivityManager.getInstance().goPunchLibraryActivity(ImageCompositionActivity.this, SELECT_LIBRARY_FOR_PUNCH);
			}
		}
	};
	
	/**
	 * Drives the smaller effect spinner, kept apart from mProgress; isProgress treats either one
	 * as busy.
	 */
	private ADFProgressInterface mEffectProgressInterface = new ADFProgressInterface() {
		@Override
		public void showProgress(boolean bshow) {
			if( bshow ) {
				mEffectProgress.setVisibility(View.VISIBLE);
			}
			else {
				mEffectProgress.setVisibility(View.GONE);
			}
		}
		@Override
		public void showProgressMore(boolean bshow) {
		}
	};
	
	
	/**
	 * Must run after setContentView; looks up the toolbar views and makes the activity their click
	 * handler, matching the ids onClick switches on.
	 */
	private void btnRegister() {
		mDoneButton = findViewById(R.id.button_done);
		mCancelButton = findViewById(R.id.button_cancel);
		mFilterButton = findViewById(R.id.button_filter);
		mBorderButton = findViewById(R.id.button_frame);
		mStickerButton = findViewById(R.id.button_sticker);
		mTextBubbleButton = findViewById(R.id.button_textbubble);
		mFlipButton = findViewById(R.id.button_flip);
		mAddPunchButton = findViewById(R.id.button_add);
		mAddBGButton = findViewById(R.id.button_bg);
		mTitleBar = findViewById(R.id.title_bar);
		mEditTextBubble = (EditText) findViewById(R.id.editTextBubble);
		
		addOnClickListener(mDoneButton);
		addOnClickListener(mCancelButton);
		addOnClickListener(mFilterButton);
		addOnClickListener(mBorderButton);
		addOnClickListener(mStickerButton);
		addOnClickListener(mTextBubbleButton);
		addOnClickListener(mFlipButton);
		addOnClickListener(mAddPunchButton);
		addOnClickListener(mAddBGButton);
		addOnClickListener(mTitleBar);
	}
	
    private void addOnClickListener(View v) {
    	v.setOnClickListener(this);
    }
	
	/**
	 * Chooses the fixed-size layout when both target dimensions arrive, loads any layer passed in,
	 * then lays out the guides and registers the receiver.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mImageWidth = intent.getIntExtra("com.cysanix.adf.photopunch.imagewidth", -1);
		mImageHeight = intent.getIntExtra("com.cysanix.adf.photopunch.imageheight", -1);
		if( mImageWidth != -1 && mImageHeight != -1 )
			setContentView(R.layout.imagecomposition_activity_mystyle);
		else
			setContentView(R.layout.imagecomposition_activity);

		mCompositionFrame = (FrameLayout)findViewById(R.id.frame_comp);
		mBGView = (ImageCompositionView)findViewById( R.id.image_background );
		mBGView.setType(Type.Background);
		mBGGuideFrame = (FrameLayout) findViewById( R.id.frame_bg_guide );
		layoutTextBubble = (FrameLayout) findViewById(R.id.frame_textbubble);
		layoutTextBubble.setDrawingCacheEnabled(true);
		
		mBGSelectionView = (PhotoSelectionView) findViewById(R.id.bgSelectionview);
		mPunchSelectionView = (PhotoSelectionView) findViewById(R.id.punchSelectionview);
		
		mBoardFrame = (LinearLayout) findViewById(R.id.boardframe);
		mBottomMenu = (HorizontalScrollView) findViewById(R.id.punchshot_bottom_menu);
		mProgress = findViewById(R.id.progressBar);
		mEffectProgress = findViewById(R.id.effect_progress);
		
		btnRegister();
		mIntentAction = intent.getAction();
		int compMode = intent.getIntExtra("com.cysanix.adf.photopunch.composition.mode", -1);
		PunchShotCompositionData data = intent.getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
		// A target size switches on mIsSupportLG and swaps in the alternate title-bar look.
		if( mImageWidth != -1 && mImageHeight != -1 ) {
			mIsSupportLG = true;
			findViewById(R.id.logo).setVisibility(View.GONE);
			findViewById(R.id.titlelayout).setVisibility(View.VISIBLE);
			findViewById(R.id.title_bar_left).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_left);
			findViewById(R.id.title_bar).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_middle);
			findViewById(R.id.title_bar_right).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_right);
		}

		// Both composition modes load the passed layer the same way.
		if (compMode == PhotoPunchConstants.PHOTOPUNCH_COMPOSITION_PUNCHSHOT) {
			new AsyncLoadPunchShotTask().execute(data);
		}
		else if (compMode == PhotoPunchConstants.PHOTOPUNCH_SEGMENTATION_PUNCHSHOT) {
			new AsyncLoadPunchShotTask().execute(data);
		}
		
		// show the background guide on entry
		addBGGuide();
		
		// Every action handled in mPunchshotReceiver has to be listed here, otherwise its
		// broadcast is not delivered to this activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cysanix.adf.photopunch.backgroundpicker_camera");
		filter.addAction("com.cysanix.adf.photopunch.backgroundpicker_gallery");
		filter.addAction("com.cysanix.adf.photopunch.backgroundpicker_sample");
		filter.addAction("com.cysanix.adf.photopunch.backgroundpicker_fromweb");
		filter.addAction("com.cysanix.adf.photopunch.backgroundpicker_fromfacebook");
		filter.addAction("com.cysanix.adf.photopunch.backgroundpicker_nobg");
		
		filter.addAction("com.cysanix.adf.photopunch.sticker_select");
		filter.addAction("com.cysanix.adf.photopunch.border_select");
		filter.addAction("com.cysanix.adf.photopunch.filter_select");
		filter.addAction("com.cysanix.adf.photopunch.textbubble_select");
		filter.addAction("com.cysanix.adf.photopunch.textbubble_edit");
		
		filter.addAction("com.cysanix.adf.photopunch.scanner.finished");
		filter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
		
		filter.addAction("com.cysanix.adf.photopunch.flip_h_select");
		filter.addAction("com.cysanix.adf.photopunch.flip_v_select");
		
		filter.addAction("com.cysanix.adf.photopunch.edit_add_punch_camera");
		filter.addAction("com.cysanix.adf.photopunch.edit_add_punch_gallery");
		filter.addAction("com.cysanix.adf.photopunch.edit_add_punch_fromweb");
		filter.addAction("com.cysanix.adf.photopunch.edit_add_punch_fromfacebook");
		filter.addAction("com.cysanix.adf.photopunch.edit_add_punch_punch_library");
		filter.addAction("com.cysanix.adf.photopunch.edit_remove_punch");
		filter.addAction("com.cysanix.adf.photopunch.login.success");
		AppUtils.registerAppReceiver(this, mPunchshotReceiver, filter);
		
		PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(false);
		AnalyticsUtils.getInstance().trackPage("composition");
	}
	
	/**
	 * Releases the shared filter buffer and recycles the bitmap of each child view in order; the
	 * loop stops at the first child whose drawable is missing or not a BitmapDrawable.
	 */
	@Override
	public void onDestroy() {
		LogU.d(LOGTAG, "onDestroy");
		unregisterReceiver(mPunchshotReceiver);
		if( mSurface != null ) {
			mSurface.release();
			mSurface = null;
		}
		
		int num = mCompositionFrame.getChildCount();
		for( int i = 0; i < num; i++) {
			try {
				ImageView v = (ImageView) mCompositionFrame.getChildAt(i);
				Bitmap b = ((BitmapDrawable)v.getDrawable()).getBitmap();
				b.recycle();
			}
			catch(Exception e) {
				LogU.d(LOGTAG, "onDestroy() error :" + e.getMessage());
				break;
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Slides the board in, or slides it out while clearing the toggled toolbar button and submenu
	 * reference; the submenu views are removed only when the slide-out animation ends, so they
	 * stay visible while it plays.
	 */
	private void showBoardFrame(boolean visibility) {
		if( visibility == true) {
			PhotoPunchAnimationUtils.setAnimation(this, mBoardFrame, R.anim.slide_in_from_current_bottom, View.VISIBLE);
		}
		else {
			if( mSelectedView != null ) {
				mSelectedView.setSelected(false);
				mSelectedView = null;
			}
			mSubMenuView = null;
			
			if( mBoardFrame.getVisibility() != View.GONE) {
				Animation ani = PhotoPunchAnimationUtils.setAnimation(this, mBoardFrame, R.anim.slide_out_to_current_bottom, View.GONE);
				ani.setAnimationListener(new AnimationListener() {
					@Override public void onAnimationStart(Animation animation) {}
					@Override public void onAnimationRepeat(Animation animation) {}
					@Override public void onAnimationEnd(Animation animation) { 
						LinearLayout content = (LinearLayout) mBoardFrame.findViewById(R.id.content);
						content.removeAllViews();
					}
				});
			}
		}
	}
	
	/**
	 * Asks for confirmation before leaving; only the OK callback finishes the activity.
	 */
	private void back() {
		PhotoPunchPopup popup = PhotoPunchPopup.createYesNoPopup(R.string.board_cancel_title, R.array.cancel_msg_array, 
				new PhotoPunchPopup.PopupCallback() {
			@Override
			public void ok() { 
				finish(); 
			}
		});
		popup.show(this);
	}
	
	@SuppressLint("CutPasteId")
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_bar:
			clearFocus();
			break;
		case R.id.button_cancel:
			back();
			break;
		case R.id.button_done:
			if( getFrontView() == null ) {
				noPunchAlert();
				break;
			}
			
			clearFocus();
			new AsyncSaveTask().execute();
			showProgress(true);
			break;
		case R.id.button_add:
			mPunchSelectionView.setVisibility(View.VISIBLE);
			break;
		case R.id.button_bg:
			mBGSelectionView.setVisibility(View.VISIBLE);
			break;
		case R.id.button_filter:
			if( getFocusedView() != null) {
				if( btnSelectors(v) ) {
					mSubMenuView = new BoardFilterView(this);
					mSubMenuView.setChildSelected(getFocusedView(), true);
					mSubMenuView.setProgress(mEffectProgressInterface);
					attachSubMenu( mSubMenuView );
					adjustApplyAllButton();
					AnalyticsUtils.getInstance().track("Embellish.filter");
				}
				else {
					showBoardFrame(false);
				}
			}
			break;
		case R.id.button_frame:
			if( getFocusedView() != null) {
				if( btnSelectors(v) ) {
					mSubMenuView = new BoardBorderView(this);
					mSubMenuView.setChildSelected(getFocusedView(), true);
					mSubMenuView.setProgress(mEffectProgressInterface);
					attachSubMenu( mSubMenuView );
					adjustApplyAllButton();
					AnalyticsUtils.getInstance().track("Embellish.border");
				}
				else {
					showBoardFrame(false);
				}
			}
			break;
		case R.id.button_sticker:
			if( btnSelectors(v) ) {
				mSubMenuView = null;
				attachSubMenu( new BoardStickerView(this) );
				AnalyticsUtils.getInstance().track("Embellish.sticker");
			}
			else {
				showBoardFrame(false);
			}
			break;
		case R.id.button_textbubble:
			if( btnSelectors(v) ) {
				mSubMenuView = null;
				attachSubMenu( new BoardTextBubbleView(this) );
				AnalyticsUtils.getInstance().track("Embellish.bubble");
			}
			else {
				showBoardFrame(false);
			}
			break;
		case R.id.button_flip: {
				View view = getFocusedView();
				if( view != null && view != mBGView) {
					if( btnSelectors(v) ) {
						mSubMenuView = null;
						attachSubMenu( new EditFlipView(this) );
						AnalyticsUtils.getInstance().track("Embellish.bubble");
					}
					else {
						showBoardFrame(false);
					}
				}
			}
			break;
		}
	}

	/**
	 * Enables the last button of the submenu's inner row, used as apply-all, only when at least
	 * two views can take the effect. The child count includes the background view, so one is
	 * subtracted when it has no bitmap: an empty background with two layers gives 3 - 1 = 2 and
	 * enables it.
	 */
	private void adjustApplyAllButton() {
		LinearLayout layoutApplyAll = (LinearLayout)((LinearLayout)mBoardFrame.findViewById(R.id.content)).findViewById(R.id.horizontalScrollView).findViewById(R.id.content);
		int count = mCompositionFrame.getChildCount();
		if( mBGView.getImageBitmap() == null ) {
			count --;
		}
		if( count < 2 ) {
			layoutApplyAll.getChildAt(layoutApplyAll.getChildCount() - 1).setEnabled(false);
		}
		else {
			layoutApplyAll.getChildAt(layoutApplyAll.getChildCount() - 1).setEnabled(true);
		}
	}
	
	/**
	 * Replaces the board content with a single submenu and slides the board in.
	 */
	private void attachSubMenu(LinearLayout submenuView) {
		LinearLayout content = (LinearLayout) mBoardFrame.findViewById(R.id.content);
		content.removeAllViews();
		content.setVisibility(View.VISIBLE);
		content.addView(submenuView);
		showBoardFrame(true);
	}

	/**
	 * Lets touches through untouched while the spinner or a picker panel is up, or when they land
	 * in the bottom menu band. Other ACTION_DOWN events either finish bubble editing or are
	 * dispatched normally and then used to reconcile selection, the submenu and the board.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if( mProgress.getVisibility() == View.VISIBLE ) {
			return super.dispatchTouchEvent(event);
		}
		else if( mBGSelectionView.getVisibility() == View.VISIBLE ) {
			return super.dispatchTouchEvent(event);
		}
		else if( mPunchSelectionView.getVisibility() == View.VISIBLE ) {
			return super.dispatchTouchEvent(event);
		}
		else {
			int y = (int) event.getY();
			// Band boundary: display height minus the bottom menu, and minus the board when it is
			// visible; touches below it go straight to the menus.
			int dy = DeviceUtils.getInstance().getDisplayHeight() - mBottomMenu.getMeasuredHeight();
			if( mBoardFrame != null && mBoardFrame.getVisibility() == View.VISIBLE ) {
				dy -= mBoardFrame.getMeasuredHeight();
			}
			if( y > dy) {
				return super.dispatchTouchEvent(event);
			}
			
			switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				
				// a touch ends text bubble editing and places the bubble as a punch view
				if(layoutTextBubble.getVisibility() == View.VISIBLE) {
					mEditTextBubble.clearComposingText();
					// The cursor is hidden before the drawing cache is built so it is not baked
					// into the bitmap, and the cache is copied so the layer owns its pixels.
					mEditTextBubble.setCursorVisible(false);
					
					layoutTextBubble.buildDrawingCache();
					Bitmap bmpTextBubble = Bitmap.createBitmap(layoutTextBubble.getDrawingCache());
					addPunchShotView(bmpTextBubble, Type.TextBubble, null);

					mEditTextBubble.setCursorVisible(true);
					
					// Cleared only after addPunchShotView, which reads the editor text to store it
					// on the new layer.
					mEditTextBubble.setText(null);
					
					layoutTextBubble.setVisibility(View.INVISIBLE);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mEditTextBubble.getWindowToken(), 0);

					mDoneButton.setEnabled(true);
					// Consumed so the same touch does not also select or move a layer.
					return true;
				}
				
				getFrontView();
				View focusView = getFocusedView();
				
				// Focus is read before and after dispatching, since the views' own touch handling
				// may change which one is selected.
				boolean bret = super.dispatchTouchEvent(event);
				View frontViewAfterEvent = getFrontView();
		
				// A layer and the background must not both stay selected; the selected front layer
				// wins.
				if( frontViewAfterEvent != null && frontViewAfterEvent.isSelected() && mBGView.isSelected()) {
					mBGView.setSelected(false);
				}
				
				// When focus moved from one view to another, redraw and point the open filter or
				// border submenu at the new view.
				if(focusView != null && focusView != getFocusedView() ) {
					mCompositionFrame.invalidate();
					adjustSubMenuSelection();
				}

				if( mBGView.isSelected() ) {
					LinearLayout content = (LinearLayout) mBoardFrame.findViewById(R.id.content);
					if( content.getVisibility() == View.VISIBLE ) {
						LinearLayout subMenuView = (LinearLayout) content.getChildAt(0);
						if(mSubMenuView != null && subMenuView != null) {
							if( subMenuView instanceof EditFlipView) {
								showBoardFrame(false);
							}
						}
					}
				}
				
				if( getFocusedView() == null ) {		// nothing focused
					showBoardFrame(false);
				}
				return bret;
			default:
				return super.dispatchTouchEvent(event);
			}
		}
	}

	/**
	 * Converts dp to pixels with dm.density, valid only after dm was filled by getMetrics;
	 * doImageEffect refreshes it before its border calls. The result is truncated, so 16.6 dp at
	 * density 1.5 gives 24.
	 */
	private int dpToPx(int designPx) { //unit : px
		return dpToPx((double)designPx);
	}
	
	private int dpToPx(double designPx) { //unit : px
		return (int) (dm.density * designPx);
	}
		
	/**
	 * Toggles v and keeps it as the single selected toolbar button, unselecting the previous one;
	 * returns true when v ends up selected, which callers take as the cue to open its submenu.
	 */
	private boolean btnSelectors(View v) {
		v.setSelected(! v.isSelected());
		
		if( mSelectedView != null && v != mSelectedView ) {
			mSelectedView.setSelected(false);
		}
		
		if( v.isSelected() ) {
			mSelectedView = v;
		}
		else {
			mSelectedView = null;
		}
		return v.isSelected();
	}
	
	/**
	 * Filter, border and flip need a target, so they are switched on whenever a layer is added and
	 * off when only the unselected background view remains.
	 */
	private void filterBorderEnabler(boolean enabled) {
		mFilterButton.setEnabled(enabled);
		mBorderButton.setEnabled(enabled);
		mFlipButton.setEnabled(enabled);
	}

	private void noPunchAlert() {
		AlertManager.getInstance().showToast(R.string.board_alert_msg, AlertManager.LENGTH_SHORT);
	}
	
	private void fileSaveAlert() {
		AlertManager.getInstance().showToast(R.string.image_save_alert, AlertManager.LENGTH_SHORT);
	}
	
	/**
	 * Scales the image down if needed, deselects the background and the previous front layer, and
	 * stacks a new selected layer on top; for a null bitmap nothing is added and null is returned.
	 */
	public ImageCompositionView addPunchShotView(Bitmap punchImg, Type type, PunchShotCompositionData psd) {
		ImageCompositionView punchShotView = null;
		
		if (punchImg == null) {
			return punchShotView;
		}
		
		filterBorderEnabler(true);
		
		// shrink the image relative to the screen size
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int src_w = punchImg.getWidth();
		int src_h = punchImg.getHeight();
		// Each side is compared with the screen side divided by 1.3; if the larger ratio exceeds
		// 0.6, the image is scaled so that ratio becomes 0.6. On a 1080x1920 screen a 2000x1000
		// image gives ratio_w = 2000 / 830.8 = 2.41 and ratio_h = 0.68, so it becomes about
		// 498x249.
		float ratio_w = src_w / (float)(dm.widthPixels / 1.3f);
		float ratio_h = src_h / (float)(dm.heightPixels / 1.3f);
		float ratio_max = Math.max(ratio_w, ratio_h);
		
		if( ratio_max > 0.6f ) {
			punchImg = Bitmap.createScaledBitmap(punchImg, (int) (src_w * 0.6f / ratio_max), (int) (src_h * 0.6f / ratio_max), true);
			// src_w follows the scaled width because the text-bubble placement below uses it.
			src_w = (int) (src_w * (0.6f / ratio_max));
		}
		
		if( mBGView.isSelected() )  {
			mBGView.setSelected(false);
		}
		
		deactivateView(getFrontView());
		punchShotView = new ImageCompositionView(this);
		punchShotView.setPunchShotData(psd);
		// The view gets a mutable ARGB_8888 copy, so later changes to its bitmap leave punchImg
		// alone.
		punchShotView.setImageBitmap(punchImg.copy(Bitmap.Config.ARGB_8888, true));
		punchShotView.setScaleType(ImageView.ScaleType.CENTER);
		punchShotView.setType(type);
		punchShotView.setSelected(true);
		
		punchShotView.setTextBubbleType(mTextBubbleIndex);
		punchShotView.setTextBubbleString(mEditTextBubble.getText().toString());

		// Text bubbles are placed with a matrix near the top right: dx = screen width - image
		// width - 30 dp, dy = 40 dp; other layers stay centered.
		if( type == Type.TextBubble ) {
			Matrix mtx = punchShotView.getImageMatrix();
			punchShotView.setScaleType(ScaleType.MATRIX);
			float dx = (float) (dm.widthPixels - src_w - dpToPx(30));
			float dy = (float) dpToPx(40);
			mtx.setTranslate(dx, dy);
			punchShotView.setImageMatrix(mtx);
		}
		else {
			punchShotView.setScaleType(ImageView.ScaleType.CENTER);
		}
		punchShotView.invalidate();
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added last, the new view becomes the front view, the only layer getFocusedView can
		// return.
		mCompositionFrame.addView(punchShotView, lp);
		punchShotView.setLongClickable(true);
		
		// The apply-all button only exists in the filter and border submenus, so it is refreshed
		// only when one of them is open.
		if( mSubMenuView != null ) {
			adjustApplyAllButton();
		}
		return punchShotView;
	}
	
	/**
	 * Pushes the current focus to the open filter or border submenu; does nothing when neither is
	 * open or nothing is focused.
	 */
	private void adjustSubMenuSelection() {
		ImageCompositionView focusView = getFocusedView();
		if( mSubMenuView == null || focusView == null) {
			return;
		}
		mSubMenuView.setChildSelected(focusView, true);
		adjustApplyAllButton();
	}
	
	/**
	 * Returns the last child, or null when only child 0, the background view, is present; a child
	 * that is not an ImageCompositionView is logged and gives null.
	 */
	private ImageCompositionView getFrontView() {
		ImageCompositionView selectedView = null;
		try {
			int punch_num = mCompositionFrame.getChildCount();
			if( punch_num > 1 )
				selectedView = (ImageCompositionView) mCompositionFrame.getChildAt(punch_num-1);
		}
		catch(Exception e) {
			LogU.e(LOGTAG, "getSelectedView() has error :" + e.getMessage());
		}
		return selectedView;
	}

	private void clearFocus() {
		ImageCompositionView focusedView = getFocusedView();
		if( focusedView != null ) {
			focusedView.setSelected(false);
			mCompositionFrame.invalidate();
			showBoardFrame(false);
		}
	}

	/**
	 * Selected background first, else the front layer if it is selected, else null; layers below
	 * the front are not reported even when selected.
	 */
	public ImageCompositionView getFocusedView() {
		ImageCompositionView selectedView = null;
		if( mBGView.isSelected() ) {
			selectedView = mBGView;
		}
		else {
			try {
				int punch_num = mCompositionFrame.getChildCount();
				if( punch_num > 1 ) {
					selectedView = (ImageCompositionView) mCompositionFrame.getChildAt(punch_num-1);
					if( selectedView.isSelected() )
						return selectedView;
				}
			}
			catch(Exception e) {
				LogU.e(LOGTAG, "getSelectedView() has error :" + e.getMessage());
			}
			selectedView = null;
		}
		
		return selectedView;
	}

	/**
	 * Removing the focused background only clears its image and restores the placeholder drawable,
	 * keeping the view as child 0, and the front layer is selected instead; a focused layer is
	 * removed outright.
	 */
	private void removeFocusedImageCompositionView() {
		ImageCompositionView view = getFocusedView();
		if( view == mBGView ) {
			mBGView.setSelected(false);
			mBGView.setImageBitmap(null);
			mBGView.setImageDrawable(null);
			mBGView.setBackgroundResource(R.drawable.punch_bg);
			addBGGuide();
			AnalyticsUtils.getInstance().track("BG.none");
			
			view = getFrontView();
			if( view != null ) {
				view.setSelected(true);
			}
		}
		else if( view != null ) {
			removeImageCompositionView(view);
		}

		// With only the background view left there is nothing to edit, so the board closes.
		if( mCompositionFrame.getChildCount() == 1 ) {
			showBoardFrame(false);
		}
		else if( mSubMenuView != null ) {
			adjustApplyAllButton();
		}
	}
	
	/**
	 * Drops the layer's composition data, detaches and destroys the view, and selects the new
	 * front layer; errors are logged. The finally block disables the effect buttons whenever only
	 * the background remains unselected, even after a failure.
	 */
	public void removeImageCompositionView(ImageCompositionView view) {
		try	{
			PunchShotCompositionData d = view.getPunchShotData();
			if( d != null ) {
				mPunchShotData.remove(d);
			}
			mCompositionFrame.removeView(view);
			view.destroy();
			
			ImageCompositionView frontView = getFrontView();
			if( frontView != null ) {
				frontView.setSelected(true);
			}
			
			adjustSubMenuSelection();
		}
		catch(Exception e) {
			LogU.e(LOGTAG, "removePunchShowView() has error :" + e.getMessage());
		}
		finally {
			if(mCompositionFrame.getChildCount() == 1 && !mBGView.isSelected())
				filterBorderEnabler(false);
		}
	}
	
	private void deactivateView( ImageCompositionView view ) {
		if( view != null ) {
			view.setSelected(false);
		}
	}
	
	/**
	 * Front-view helpers return null or do nothing when there is no layer.
	 */
	private Bitmap getOrgImageOfFrontView() {
		ImageCompositionView view = getFrontView();
		return view == null ? null : view.getOriginalImage();
	}
	
	private Bitmap getImageBitmapFrontView() {
		ImageCompositionView view = getFrontView();
		return view == null ? null : view.getImageBitmap();
	}
	
	private void changeImageOfFrontView(Bitmap bitmap, Bitmap orgBitmap) {
		ImageCompositionView view = getFrontView();
		if( view != null ) {
			view.changeImageBitmap(bitmap, orgBitmap);
		}
	}

	/**
	 * Resolves a downloaded sticker's URI to a file path and loads it bounded by the screen size.
	 */
	private void addSticker(Uri uri) {
		String filePath = ImgProcUtil.getFilePathByUri(this, uri);
		Bitmap stickerImg = loadImage(filePath);
		addPunchShotView(stickerImg, Type.Sticker, null);
	}

	private void addLocalResourceSticker(String path) {
		Bitmap stickerImg = loadLocalResourceImage(path);
		addPunchShotView(stickerImg, Type.Sticker, null);
	}
	
	/**
	 * Names the capture file after the current time in milliseconds and keeps it in mCameraFile
	 * for onActivityResult to check.
	 */
	private void goCameraActivity(int requestCode) {
		mCameraFile = new File(MediaScannerUtils.getInstance().getImagePath() + File.separator + System.currentTimeMillis() +".jpg");
		PhotoPunchActivityManager.getInstance().goCameraActivityForResult(ImageCompositionActivity.this, requestCode, mCameraFile.getPath());
	}
	
	/**
	 * Without a valid login, login is started instead of the picker; its result arrives under
	 * FACEBOOK_ACTIVITY_CODE and is forwarded to FacebookUtils.
	 */
	private void goFacebookActivity(int requestCode) {
		if (!LoginManager.getInstance().isLoginValid()) {
			LoginManager.getInstance().login(ImageCompositionActivity.this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
		} else {
			PhotoPunchActivityManager.getInstance().goFromFacebookActivityForResult(ImageCompositionActivity.this, requestCode);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == SELECT_GALLERY_FOR_BACKGROUND) {
			if (resultCode == RESULT_OK){
				Uri uri = data.getData();

				// Only content URIs or paths under /mnt are accepted; anything else gets a toast
				// and goes no further.
				if(!uri.toString().startsWith("content") && !uri.toString().startsWith("/mnt")) {
					AlertManager.getInstance().showToast(R.string.onlydevicestoredimage, AlertManager.LENGTH_SHORT);
				}
				else {
					goImageCropActivity(uri);
					AnalyticsUtils.getInstance().track("BG.album");
				}
			}
		}
		else if(requestCode == SELECT_CAMERA_FOR_BACKGROUND){
			if (resultCode == RESULT_OK) {
				if (mCameraFile != null && mCameraFile.exists()) {
					MediaScannerUtils.getInstance().scanfile(mCameraFile.getPath(), PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_CROP);
				}
			}
			AnalyticsUtils.getInstance().track("BG.CAM");
		}
		else if( requestCode == SELECT_SAMPLE_FOR_BACKGROUND ) {
			// Sample, web and Facebook background results are only checked for non-null data, not
			// for the result code.
			if( data != null ) {
				String uriString = data.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
				Uri uri = Uri.parse(uriString);
				goImageCropActivity(uri);
				AnalyticsUtils.getInstance().track("BG.sample");
			}
		}
		else if( requestCode == SELECT_FACEBOOK_FOR_BACKGROUND || 
				requestCode == SELECT_WEB_FOR_BACKGROUND ) {
			if( data != null ) {
				String uriString = data.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
				Uri uri = Uri.parse(uriString);
				goImageCropActivity(uri);
				if( requestCode == SELECT_FACEBOOK_FOR_BACKGROUND ) {
					AnalyticsUtils.getInstance().track("BG.facebook");
				}
				else {
					AnalyticsUtils.getInstance().track("BG.web");
				}
			}
		}
		else if(requestCode == CROP_ACTIVITY) {
			if(resultCode == RESULT_OK){
				Uri imageUri = data.getData();
				// A crop result carrying both dimensions turns on mIsSupportLG; nothing in this
				// class turns it off again.
				mImageWidth = data.getIntExtra("com.cysanix.adf.photopunch.imagewidth", -1);
				mImageHeight = data.getIntExtra("com.cysanix.adf.photopunch.imageheight", -1);
				if( mImageWidth != -1 && mImageHeight != -1 )
					mIsSupportLG = true;
				
				// The FilePath extra is preferred; otherwise the path is resolved from the
				// returned URI.
				String imagePath = data.getStringExtra("FilePath");
				if (imagePath == null) {
					imagePath = ImgProcUtil.getFilePathByUri(this, imageUri);
				}
				
				new AsyncLoadCropTask().execute(imagePath);
			}
		}
		else if (requestCode == PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE) {
			FacebookUtils.getInstance().authorizeCallback(requestCode, resultCode, data);
		}
		else if( requestCode == SELECT_GALLERY_FOR_PUNCH) {
			if (resultCode == RESULT_OK){
				Uri uri = data.getData();
				if(!uri.toString().startsWith("content")  && !uri.toString().startsWith("/mnt")) {
					AlertManager.getInstance().showToast(R.string.onlydevicestoredimage, AlertManager.LENGTH_SHORT);
				}
				else {
					goSegmentationActivityForResult(uri, IMAGE_SEGMENTATION_ACTIVITY);
				}
			}
		}
		else if (requestCode == SELECT_CAMERA_FOR_PUNCH) {
			if (resultCode == RESULT_OK) {
				if (mCameraFile != null && mCameraFile.exists()) {
					MediaScannerUtils.getInstance().scanfile(mCameraFile.getPath(), PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_ADD_PUNCH_CAMERA);
				}
			}
		}
		else if( requestCode == SELECT_WEB_FOR_PUNCH|| requestCode == SELECT_FACEBOOK_FOR_PUNCH ) {
			if( resultCode == RESULT_OK && data != null ) {
				String uriString = data.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
				Uri uri = Uri.parse(uriString);
				goSegmentationActivityForResult(uri, IMAGE_SEGMENTATION_ACTIVITY);
			}
		}
		else if (requestCode == IMAGE_SEGMENTATION_ACTIVITY) {
			if( resultCode == RESULT_OK) {
				PunchShotCompositionData punchData = data.getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
				new AsyncLoadPunchShotTask().execute(punchData);
			}
		}
		else if (requestCode == SELECT_LIBRARY_FOR_PUNCH) {
			if( resultCode == RESULT_OK) {
				PunchShotCompositionData compositionData = data.getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
				new AsyncLoadPunchShotTask().execute(compositionData);
			}
		}
	}
	
	/**
	 * Forwards the target size only when one is set; the CROP_ACTIVITY result may carry these
	 * sizes back, and onActivityResult reads them again.
	 */
	private void goImageCropActivity(Uri uri) {
		Intent intent = new Intent(ImageCompositionActivity.this, ImageCropActivity.class);
		intent.setData(uri);
		if( mIsSupportLG ) {
			intent.putExtra("com.cysanix.adf.photopunch.imagewidth", mImageWidth);
			intent.putExtra("com.cysanix.adf.photopunch.imageheight", mImageHeight);
		}
		startActivityForResult(intent, CROP_ACTIVITY);
	}
	
	/**
	 * Builds the intent on the application context with the punch extra set; the result returns
	 * under requestCode.
	 */
	public void goSegmentationActivityForResult(Uri uri, int requestCode) {
		Intent intent = new Intent(AppUtils.getApplicationContext(), ImageSegmentationActivity.class);
		intent.setData(uri);
		intent.putExtra("com.cysanix.adf.photopunch.edit_go_segmentation_for_punch", true);
		startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Refreshes dm and loads the file bounded by the current screen size.
	 */
	private Bitmap loadImage(String imagePath) {
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int dW = dm.widthPixels;
		int dH = dm.heightPixels;

		return ImageUtils.loadImageFromLocalFileSystem(imagePath, dW, dH);
		
	}
	
	/**
	 * Same screen bound as loadImage, but reads the image from the app's assets.
	 */
	private Bitmap loadLocalResourceImage(String imagePath) {
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int dW = dm.widthPixels;
		int dH = dm.heightPixels;

		return ImageUtils.loadImageFromLocalResource(imagePath, dW, dH, this.getAssets());
	}
	
	/**
	 * Renders the composition off the UI thread, writes it as PNG, and on the UI thread hands the
	 * file on. imagePath stays null if any step fails, and onPostExecute uses that as the failure
	 * signal.
	 */
	class AsyncSaveTask extends AsyncTask<Float, Integer, Integer> {
		String imagePath;
		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Float... params) {
			try {
				Bitmap resultImg = imgComp();
				// A null render is turned into an exception so it takes the same logged failure
				// path as I/O errors.
				if( resultImg == null) throw new IOException("resultImg is not found");
				
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				File f;
				// With a target size the render is stretched to exactly mImageWidth x
				// mImageHeight, regardless of its own aspect ratio, and saved under the
				// final-image name; otherwise it keeps its rendered size and gets the download
				// name.
				if( mIsSupportLG  ) {
					resultImg = Bitmap.createScaledBitmap(resultImg, mImageWidth, mImageHeight, false);
					f = new File(MediaScannerUtils.getInstance().generateFinalImageFileName("png"));
					resultImg.compress(Bitmap.CompressFormat.PNG, 100, bytes);
				}
				else {
					resultImg.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, bytes);
					f = new File(MediaScannerUtils.getInstance().generateDownloadImageFileName("png"));
				}
				
				// The stream is closed in a finally block so it is released even when the write
				// fails.
				FileOutputStream fo = new FileOutputStream(f);
				try {
					fo.write(bytes.toByteArray());
				}
				finally {
					fo.close();
				}
				imagePath = f.getPath();
				
				AnalyticsUtils.getInstance().track("finalimage");
			}
			catch(Exception e) {
				LogU.e(LOGTAG, "ImageCompositionActivity:fileSave error : " + e.getMessage());
			}
			
			// The returned value is fixed; success is signalled through imagePath instead.
			return 100;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			// The PUNCHIMAGE action scans the file with the FINISH code, which the receiver's
			// scanner.finished branch turns into a result for the caller and a finish.
			if( imagePath != null ){
				if( "com.cysanix.adf.photopunch.action.PUNCHIMAGE".equals(mIntentAction) ) {
					MediaScannerUtils.getInstance().scanfile( imagePath, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_FINISH);
					fileSaveAlert();
				}
				else {
					PhotoPunchActivityManager.getInstance().goExportActivity(ImageCompositionActivity.this, imagePath, PhotoPunchConstants.EXPORT_FROM_IMAGE_COMPOSITION_ACTIVITY);
				}
				showProgress(false);
			}
			showProgress(false);
		}
		
		@Override
		protected void onCancelled() {
			showProgress(false);
			super.onCancelled();
		}

		/**
		 * Draws the background and each layer with its own image matrix onto a transparent canvas
		 * the size of the composition frame, so the output matches the screen. The canvas is then
		 * cut to bgRectF: the displayed background rect, the target-size area when there is no
		 * background but a target, or the whole frame otherwise.
		 */
		private Bitmap imgComp() {
			Paint paint = new Paint();
			paint.setFilterBitmap(true);//matrix filter bitmap
			int viewW = mCompositionFrame.getWidth();
			int viewH = mCompositionFrame.getHeight();
			
			Bitmap background = Bitmap.createBitmap(viewW, viewH, Config.ARGB_8888);
			background.eraseColor(0);
			Canvas canvas = new Canvas(background);
			
			BitmapDrawable bgDrawable = (BitmapDrawable)mBGView.getDrawable();
			RectF bgRectF = new RectF( 0, 0, viewW, viewH );
			
			if( bgDrawable != null ) {
				bgRectF = new RectF(bgDrawable.getBounds());
				Matrix bgMtx = mBGView.getImageMatrix();
				bgMtx.mapRect(bgRectF);
				
				canvas.drawBitmap(bgDrawable.getBitmap(), bgMtx, paint);
			}
			else if( mIsSupportLG ) {
				Display display = getWindowManager().getDefaultDisplay();
				display.getMetrics(dm);
				int dW = dm.widthPixels;
				int dH = mImageHeight * dW / mImageWidth;
				int hsize = DeviceUtils.getInstance().convertDIPtoPixel(131.5f);
				int frameHeight = dm.heightPixels - hsize;
				if( dH >= frameHeight ){
					dH = frameHeight;
					dW = mImageWidth * dH / mImageHeight;
				}
				
				// area the image takes up inside the frame
				bgRectF = new RectF( (int)((dm.widthPixels - dW)/2f), (frameHeight-dH)/2f , (int)((dm.widthPixels - dW)/2f) + dW, (frameHeight+dH)/2f);
				
				// Pulls the target area up when it runs past the canvas bottom, keeping its height
				// unless the top would go below 0. For example, top 300 and bottom 1100 on a
				// 1000-high canvas give diff 100, so top 200 and bottom 1000.
				if( bgRectF.bottom > background.getHeight() ) {
					int diff = (int) (bgRectF.bottom - background.getHeight());
					if( (bgRectF.top - diff) < 0 ) {
						bgRectF.top = 0;
					}
					else {
						bgRectF.top -= diff;
					}
					bgRectF.bottom -= diff;  
				}
				
			}
			
			int punchNum = mCompositionFrame.getChildCount();
			// Starts at 1 because child 0 is the background view, already drawn above.
			for(int i = 1; i < punchNum; i++ ) {
				ImageCompositionView view = (ImageCompositionView)mCompositionFrame.getChildAt(i);
				Bitmap punchBitmap = view.getImageBitmap();

				if( punchBitmap != null ) {
					Matrix punchMtx = view.getImageMatrix();
					canvas.drawBitmap(punchBitmap, punchMtx, paint);
				}
			}
			LogU.d("test", "background width = " + background.getWidth() + ", " + background.getHeight());
			background = Bitmap.createBitmap(background, (int)bgRectF.left, (int)bgRectF.top, (int)bgRectF.width(), (int)bgRectF.height());
			
			// Upscales so the longer side reaches 1200 when both sides are smaller: 600x400 gives
			// min(2, 3) = 2 and becomes 1200x800, while 1500x800 gives 0.8 and is left as it is.
			float scaleMax = 1200;
			float scaleUp = Math.min(scaleMax / (float)background.getWidth(), scaleMax / (float)background.getHeight());
			if( scaleUp > 1 )
				background = Bitmap.createScaledBitmap(background, (int)(background.getWidth() * scaleUp), (int)(background.getHeight() * scaleUp), true);
			
			return background;
		}
	}
	
	/**
	 * Swallows every key while either spinner is visible; Back first closes an open picker panel
	 * and only then asks to leave.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isProgress()) {
			return true;
		} else {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				if( mPunchSelectionView.getVisibility() == View.VISIBLE ) {
					mPunchSelectionView.setVisibility(View.GONE);
				}
				else if( mBGSelectionView.getVisibility() == View.VISIBLE ) {
					mBGSelectionView.setVisibility(View.GONE);
				}
				else {
					back();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void showProgress(boolean bshow) {
		if( bshow ) {
			mProgress.setVisibility(View.VISIBLE);
		}
		else {
			mProgress.setVisibility(View.GONE);
		}
	}

	@Override
	public void showProgressMore(boolean bshow) { }

	public boolean isProgress(){
		return mProgress.getVisibility() == View.VISIBLE || mEffectProgress.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Loads a layer image from its composition data's URI off the UI thread, bounded by the screen
	 * size, after bumping the file's modified time; on success the layer is added and its data
	 * recorded in mPunchShotData.
	 */
	class AsyncLoadPunchShotTask extends AsyncTask<PunchShotCompositionData, Void, Bitmap>{
		PunchShotCompositionData mData = null;
		
		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(PunchShotCompositionData... params) {
			mData = params[0];
			String path = ImgProcUtil.getFilePathByUri(ImageCompositionActivity.this, mData.uri);
			
			// update the file's last-modified time
			AppUtils.updateLastModifiedTime(new File(path), System.currentTimeMillis());
			return loadImage(path);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			
			if( result != null ) {
				addPunchShotView(result, Type.PunchImage, mData);
				mPunchShotData.add(mData);
			}
			
			// The board closes and the spinner hides even when loading failed.
			showBoardFrame(false);
			showProgress(false);
		}
	}
	
	/**
	 * Loads the cropped background. With a target size the file is decoded at full resolution
	 * through BitmapFactory; otherwise it is bounded by the screen. Running out of memory yields
	 * null and leaves the background unchanged.
	 */
	class AsyncLoadCropTask extends AsyncTask<String, Void, Bitmap>{
		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String imagePath = params[0];
			Bitmap bitmap = null;
			
			try {
				bitmap = mIsSupportLG ? BitmapFactory.decodeFile(imagePath) : loadImage(imagePath);
			}
			catch(OutOfMemoryError e) {
			}
			
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			if( result != null ) {
				mBGView.setSelected(false);
				mBGView.setImageBitmap(result);
				// FIT_CENTER with a centered full-size layout produces the margins that addBGGuide
				// measures from the image matrix.
				mBGView.setScaleType(ScaleType.FIT_CENTER);
				mBGView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
				mBGView.setFocusable(false);
				addBGGuide();
				showBoardFrame(false);
			}
			showProgress(false);
		}
	}
	
	/**
	 * Sets a border number on the background and every layer with apply-all, else on the selected
	 * background, else on the front layer. Each view's stored filter and border are both
	 * re-applied from its original image; any exception or out-of-memory error ends the work
	 * silently, keeping results already queued.
	 */
	class AsyncAdjustBorderTask extends AsyncEffectTask {
		boolean applyAll;
		public AsyncAdjustBorderTask(int borderIndex, boolean applyAll) {
			super(borderIndex);
			this.applyAll = applyAll;
		}
		@Override
		protected Void doInBackground(Void... params) {
			int borderType = getIndex();
			try {
				if( applyAll ) {
					int punchNum = mCompositionFrame.getChildCount();
					for( int i = 0; i < punchNum; i++) {
						ImageCompositionView v = (ImageCompositionView) mCompositionFrame.getChildAt(i);
						v.setBorderNumber(borderType);
						doImageEffect(v);
					}
				}
				else if ( mBGView.isSelected() ) {
					mBGView.setBorderNumber(borderType);
					doImageEffect(mBGView);
				}
				else {
					ImageCompositionView view = getFrontView();
					if( view != null ) {
						view.setBorderNumber(borderType);
						doImageEffect(view);
					}
				}
			}
			catch(Exception e) { }
			catch (OutOfMemoryError e) { }
			return null;
		}
	}

	/**
	 * Same targeting as AsyncAdjustBorderTask but sets the filter number; each view's current
	 * border is applied again on top of the new filter.
	 */
	class AsyncAdjustFilterTask extends AsyncEffectTask {
		boolean applyAll = false;
		public AsyncAdjustFilterTask(int filterIndex, boolean applyAll) {
			super(filterIndex);
			this.applyAll = applyAll;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			int filterType = getIndex();
			try {
				if( applyAll ) {
					int punchNum = mCompositionFrame.getChildCount();
					for( int i = 0; i < punchNum; i++) {
						ImageCompositionView v = (ImageCompositionView) mCompositionFrame.getChildAt(i);
						v.setFilterNumber(filterType);
						doImageEffect(v);
					}
				}
				else if ( mBGView.isSelected() ) {
					mBGView.setFilterNumber(filterType);
					doImageEffect(mBGView);
				}
				else {
					ImageCompositionView view = getFrontView();
					if( view != null ) {
						view.setFilterNumber(filterType);
						doImageEffect(view);
					}
				}
			}
			catch(Exception e) { }
			catch (OutOfMemoryError e) { }
			return null;
		}
	}

	/**
	 * Base for the effect tasks: doInBackground queues each target and its new bitmap in two
	 * parallel lists, and onPostExecute swaps them into the views on the UI thread and hides both
	 * spinners. It also acts as the capture listener that receives filtered bitmaps.
	 */
	abstract class AsyncEffectTask extends AsyncTask<Void, Void, Void> implements CaptureListener {
		private int index;
		private ArrayList<ImageCompositionView> viewList;
		private ArrayList<Bitmap> bitmapList;
		
		public AsyncEffectTask(int index) {
			this.index = index;
			this.viewList = new ArrayList<ImageCompositionView>();
			this.bitmapList = new ArrayList<Bitmap>();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Both lists are filled in the same order, so index i pairs each view with its bitmap.
			for( int i = viewList.size() - 1; i >= 0; i-- ) {
				ImageCompositionView view = viewList.get(i);
				Bitmap bitmap = bitmapList.get(i);
				view.changeImageBitmap( bitmap, null );
			}
			mEffectProgressInterface.showProgress(false);
			showProgress(false);
		}
		
		/**
		 * Volatile because onCapture may set these from another thread while doImageEffect polls
		 * them.
		 */
		private volatile Bitmap mResultBitmap;
		private volatile boolean isProcessingFinished = true;
		
		/**
		 * Rebuilds a view's look from its original image, so effects do not stack: the filter for
		 * its filter number runs first, then the border. Views without an original are skipped.
		 * The result is queued rather than set on the view, because this runs off the UI thread.
		 */
		protected void doImageEffect(ImageCompositionView view) {
			Bitmap src = view.getOriginalImage();
			if( src == null )
				return;
			
			// The shared buffer is at least 2000 pixels on each side and grows to the largest
			// source seen. A 2400x1500 source with no buffer gives 2400x2000; a later 1800x2600
			// source replaces it with 2400x2600.
			if( mSurface == null) {
				int maxWidth = src.getWidth() > 2000 ? src.getWidth() : 2000;
				int maxHeight = src.getHeight() > 2000 ? src.getHeight() : 2000;
				mSurface = new ImageFilterPixelBuffer(maxWidth, maxHeight);
			}
			else if ( mSurface.getContextWidth() < src.getWidth() || mSurface.getContextHeight() < src.getHeight()) {
				int maxWidth = src.getWidth() > mSurface.getContextWidth() ? src.getWidth() : mSurface.getContextWidth();
				int maxHeight = src.getHeight() > mSurface.getContextHeight() ? src.getHeight() : mSurface.getContextHeight();
				mSurface.release();
				mSurface = new ImageFilterPixelBuffer(maxWidth, maxHeight);
			}
			
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			
			// Reset before starting, so the wait below waits for this run's capture and not one
			// left from an earlier view.
			isProcessingFinished = false;
			mResultBitmap = null;
			
			ImageFilterUnit unit = getFilterUnit(view.getFilterNumber());
			// No filter: the border is applied straight to the original and the run counts as
			// finished.
			if( unit == null ) {
				mResultBitmap = getBorderImage(src, view.getBorderNumber());
				isProcessingFinished = true;
			}
			else {
				// run the filter and wait until onCapture delivers the result
				ImageFilterPicture picture = new ImageFilterPicture(mSurface, src);
				picture.addTarget(unit);
				unit.setCaptureListener(this);
				picture.processImage();
				
				// Polls every 100 ms until onCapture sets the finished flag.
				while(isFilterProcessingFinished() == false) {
					try {
						Thread.sleep(100);
					}
					catch(Exception e) {
						
					}
				}
				
				src = mResultBitmap;
				mResultBitmap = getBorderImage(src, view.getBorderNumber());
				// The filtered intermediate is recycled after the border step.
				src.recycle();
			}
			
			viewList.add(view);
			bitmapList.add(mResultBitmap);
		}
		
		@Override
		public void onCapture(Bitmap capturedBitmap) {
			mResultBitmap = capturedBitmap;
			isProcessingFinished = true;
		}
		
		/**
		 * Maps filter numbers 1 through 15 to filter units bound to mSurface; any other number, 0
		 * included, returns null, which means no filter.
		 */
		private ImageFilterUnit getFilterUnit(int filterNumber) {
			ImageFilterUnit filterUnit = null;
			
			switch( filterNumber ) {
			case 1:	filterUnit = new ImageChineseInkFilter(mSurface); break;
			case 2:	filterUnit = new ImageCottonFilter(mSurface); break;
			case 3:	filterUnit = new ImageSpotLightFilter(mSurface); break;
			case 4:	filterUnit = new ImageSepiaFilter(mSurface); break;
			case 5:	filterUnit = new ImageMilkyFilter(mSurface); break;
			case 6:	filterUnit = new ImageDawnFilter(mSurface); break;
			case 7:	filterUnit = new ImageSketchbookFilter(mSurface); break;
			case 8:	filterUnit = new ImageToonFilter(mSurface); break;
			case 9:	filterUnit = new ImageMissEtikateFilter(mSurface); break;
			case 10: filterUnit = new ImageEspressoFilter(mSurface); break;
			case 11: filterUnit = new ImageKuwaharaFilter(mSurface); break;
			case 12: filterUnit = new ImageAmatorkaFilter(mSurface); break;
			case 13: filterUnit = new ImageVanillaSkyFilter(mSurface); break;
			case 14: filterUnit = new ImageOvidFilter(mSurface); break;
			case 15: filterUnit = new ImageVignetteFilter(mSurface); break;
			}
			return filterUnit;
		}
		
		/**
		 * Numbers 1 through 12 pick a border recipe, some chaining several effects, with sizes
		 * given in dp; any other number returns a mutable ARGB_8888 copy of src.
		 */
		private Bitmap getBorderImage(Bitmap src, int borderNumber) {
			Bitmap ret;
			switch( borderNumber ) {
			default:
				ret = src.copy(Config.ARGB_8888, true);
				break;
			case 1:	
				ret = BorderEffector.addBorder(src, dpToPx(10));
				break;
			case 2:
				ret = BorderEffector.addTwoStroke(src, dpToPx(9));
				break;
			case 3:
				ret = BorderEffector.addShadow(src, BorderEffector.RIGHT_BOTTOM, dpToPx(4), dpToPx(16.6) );
				ret = BorderEffector.addInnerBlur(ret, dpToPx(5));
				break;
			case 4: 
				ret = BorderEffector.addInnerBlur(src, dpToPx(20));
				break;
			case 5:	
				// Pattern borders decode a tile drawable, use it once, then recycle it.
				Bitmap sample = BitmapFactory.decodeResource(ImageCompositionActivity.this.getResources(), R.drawable.border_check);
				ret = BorderEffector.addImageBorder(src, sample, dpToPx(10));
				sample.recycle();
				break;
			case 6:	
				sample = BitmapFactory.decodeResource(ImageCompositionActivity.this.getResources(), R.drawable.border_diagonal);
				ret = BorderEffector.addImageBorder(src, sample, dpToPx(10));
				sample.recycle();
				break;
			case 7:
				ret = BorderEffector.addTearBorder(src, dpToPx(10));
				ret = BorderEffector.addShadow(ret, BorderEffector.RIGHT_BOTTOM, 2, dpToPx(15) );
				ret = BorderEffector.addInnerBlur(ret, dpToPx(5));
				break;
			case 8:
				ret = BorderEffector.addShadow(src, BorderEffector.LEFT_BOTTOM, dpToPx(15), dpToPx(16.6) );
				ret = BorderEffector.addInnerBlur(ret, dpToPx(5));
				break;
			case 9:
				ret = BorderEffector.addBorder(src, dpToPx(10));
				ret = BorderEffector.addShadow(ret, BorderEffector.RIGHT_BOTTOM, dpToPx(5), dpToPx(27.3) );
				ret = BorderEffector.addInnerBlur(ret, dpToPx(5));
				break;
			case 10:
				ret = BorderEffector.addInnerGlow(src, dpToPx(20));
				break;
			case 11:
				ret = BorderEffector.addOuterGlow(src, dpToPx(20));
				break;
			case 12:
				ret = BorderEffector.addDotBorder(src, dpToPx(12), dpToPx(2.8), dpToPx(5.3));
				break;
			}
			
			return ret;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public boolean isFilterProcessingFinished() {
			return isProcessingFinished;
		}
	}
}
