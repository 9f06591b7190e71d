/*
 * Runs the screen where the user traces part of a photo to cut it out, saves the cut-out and hands
 * it to the composition screen. An image arrives as the launching intent's data URI or, when there
 * is none and neither size extra is 0, through picker broadcasts from the selection view; these
 * start camera, gallery, web, Facebook or library activities whose results come back in
 * onActivityResult. A loaded bitmap is attached to the segmentation view, and touch releases and
 * toolbar buttons then start background tasks that crop, erase or undo on it. Each task shows the
 * shared progress bar, which also blocks key handling while visible. Saving either returns the
 * file to a calling composition screen or opens a new one.
 */
package com.cysanix.adf.photopunch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.view.ImageSegmentationGuideView;
import com.cysanix.adf.photopunch.view.ImageSegmentationView;
import com.cysanix.adf.photopunch.view.PhotoPunchPopup;
import com.cysanix.adf.photopunch.view.PhotoSelectionView;
import com.cysanix.adf.photopunch.view.PunchStyleButton;
import com.cysanix.adf.photopunch.view.TutorialView;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.skplanet.imgproc.utility.ImgProcUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * One listener serves every button here, the progress interface is met through the mProgress view,
 * and the slide button reports auto or manual mode through the two mode callbacks.
 */
public class ImageSegmentationActivity extends Activity implements View.OnClickListener, ADFProgressInterface, PunchStyleButton.ModeSelectionListener {
	private final static String TAG = ImageSegmentationActivity.class.getSimpleName();

	/**
	 * Request codes passed to the PhotoPunchActivityManager launchers and matched in
	 * onActivityResult; the composition screen uses the separate literal 2000.
	 */
	private static final int SELECT_GALLERY = 100;
	private static final int SELECT_CAMERA = 101;
	private static final int SELECT_FROMWEB = 102;
	private static final int SELECT_FROMFACEBOOK = 103;
	private static final int SELECT_PUNCHLIBRARY = 104;
	
	/**
	 * Taken from the guide view rather than from the layout, so both views stay paired; most mode
	 * changes are applied to both.
	 */
	ImageSegmentationView  mSegmentationView;
    private Button mCutButton;
    private Button mMoveButton;
    private Button mUndoButton;
    private Button mEraseButton;
    private LinearLayout mBottomMenu;    
    private FrameLayout mEraseBrushSubMenu;
    private FrameLayout mCutSubMenu;
    private PunchStyleButton mSlideButton;
    /**
     * Filled in registerButtons in the order of buttonIDs, so index i here is the same i used for
     * the sizes array in selectEraseBrushSize.
     */
    private Button[] mBrushButtons;
    /**
     * Its visibility doubles as the busy flag: isProgress reads it, and onKeyDown ignores keys
     * while it is visible.
     */
    private View mProgress = null; 
    /**
     * Filled in onCreate before any image load; widthPixels and heightPixels bound the decoded
     * bitmap, and density converts the dp stroke and brush widths to pixels.
     */
    DisplayMetrics dm = new DisplayMetrics();

	int mPrevSeedN;
	
	int topY = 0;
	/**
	 * When true, a successful save returns the file to the caller through setResult and finishes
	 * instead of opening a new composition screen.
	 */
	private boolean mFromImageCompositionActivityFlag;
	
	private PhotoSelectionView mSelectionView = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it stays null if onCreate throws
	 * before creating it, which the null check in onDestroy covers.
	 */
	private PunchPickerReceiver mPickerReceiver = null;
	/**
	 * Set when the camera picker broadcast arrives and checked in the SELECT_CAMERA branch of
	 * onActivityResult, so it must survive until the camera returns.
	 */
	private File mCameraFile;

	private static final int LINE_COLOR = 0xFF319FD9;
    /**
     * Converted in attachImage by multiplying by dm.density; at density 3.0 the line is about 7.6
     * px wide.
     */
    private static final double STROKE_WIDTH = 2.533333333333333; //  dp
    ImageSegmentationGuideView mSegmentationGuideView;
	
    /**
     * Null after onCreate and passed to saveResult; after a save that opens the composition screen
     * it holds that saved path, so a later save passes the earlier file name.
     */
    private String mPunchFileName;
    /**
     * Path of the most recent http or https download; a download-finished broadcast is used only
     * when its path equals this value, so results of other downloads are ignored.
     */
    private String mDownloadPath;
    
    /**
     * When this equals the PUNCHIMAGE action, the composition screen is started for result 2000
     * and its URI is relayed back to this screen's caller.
     */
    private String mIntentAction = "";

    /**
     * -1 means the extra was absent. Both positive selects the mystyle layout, title bar and
     * automatic inside punch; both -1 allows the quick guide; the values are also forwarded to the
     * composition screen by fillIntent.
     */
    private int mImageWidth = -1;
    private int mImageHeight = -1;
    private String  manufacturer = "";

    @SuppressLint("DefaultLocale")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
        mIntentAction = intent.getAction();

		// Read before setContentView because the layout choice depends on them.
		mImageWidth = intent.getIntExtra("com.cysanix.adf.photopunch.imagewidth", -1);
		mImageHeight = intent.getIntExtra("com.cysanix.adf.photopunch.imageheight", -1);
    	manufacturer = intent.getStringExtra("com.cysanix.adf.photopunch.embed.manufacturer");
    	
		if(mImageWidth > 0 && mImageHeight > 0) {
	        setContentView(R.layout.imagesegmentation_activity_mystyle);
			AnalyticsUtils.getInstance().track("mystyle_icon.punch");
		} else {
			setContentView(R.layout.imagesegmentation_activity);
		}

		// Must run before the load below, since every loader sizes the bitmap from dm.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		mFromImageCompositionActivityFlag = intent.getBooleanExtra("com.cysanix.adf.photopunch.edit_go_segmentation_for_punch", false);
        
        // Runs after setContentView, because findViewById returns views only once the layout is
        // inflated.
        registerButtons();
        
        mProgress = findViewById(R.id.progressBar);
        mBottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        
        mEraseBrushSubMenu = (FrameLayout) findViewById(R.id.punch_brush_sub_menu);
        mCutSubMenu = (FrameLayout) findViewById(R.id.punch_cut_sub_menu);
        findViewById(R.id.punch_inside_button).setOnClickListener(this);
        findViewById(R.id.punch_outside_button).setOnClickListener(this);

        mSegmentationGuideView = (ImageSegmentationGuideView) findViewById(R.id.frame_guide);
        mSegmentationView = mSegmentationGuideView.getSegmentationView();

        
        mSelectionView = (PhotoSelectionView) findViewById(R.id.selectionview);
        
        //load image
        try {
            // An exception anywhere in this block is logged and skips the rest of it, including
            // the receiver registration and the image load.
            Uri imageUri = intent.getData();

            IntentFilter filter = new IntentFilter();
    		// The defaults of -1 also pass this test, so a plain launch with no URI registers the
    		// picker actions and shows the selection view.
    		if(mImageWidth != 0 && mImageHeight != 0 && imageUri == null) {
	            filter.addAction("com.cysanix.adf.photopunch.picker_camera");
	            filter.addAction("com.cysanix.adf.photopunch.picker_gallery");
	            filter.addAction("com.cysanix.adf.photopunch.picker_fromweb");
	            filter.addAction("com.cysanix.adf.photopunch.picker_fromfacebook");
	            filter.addAction("com.cysanix.adf.photopunch.picker_punchshot");
	            filter.addAction("com.cysanix.adf.photopunch.picker_punch_library");
	            filter.addAction("com.cysanix.adf.photopunch.scanner.finished");
	        	
	            mSelectionView.setVisibility(View.VISIBLE);
	            // Picker broadcasts are acted on only when they carry BROADCAST_ID_PUNCHACTIVITY (see
	            // PunchPickerReceiver), so this id ties the selection view's requests to this
	            // screen.
	            mSelectionView.setBroadcastID(PhotoPunchConstants.BROADCAST_ID_PUNCHACTIVITY);
    		}
    		
    		// Here too only an explicit 0 excludes force_update; absent extras (-1) include it.
    		if(mImageWidth != 0 && mImageHeight != 0) {
	            filter.addAction("com.cysanix.adf.photopunch.force_update");
    	        PhotoPunchActivityManager.getInstance().checkApplicationError(this);
    		}
            // Registered on every path that reaches this line, since both loadImage and its
            // download can answer through these two actions.
            filter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
            filter.addAction("com.cysanix.adf.photopunch.image_load_faield");
            
            mPickerReceiver = new PunchPickerReceiver();
            AppUtils.registerAppReceiver(this, mPickerReceiver, filter);

            // The receiver is registered first, so the load-failed or download-finished broadcast
            // that loadImage may trigger has a listener.
            if(imageUri != null)
                loadImage(imageUri);
        } catch (Exception e) {
        	LogU.e(TAG,e.toString());
        }
        
        // Puts the segmentation view and guide view into auto mode, the same pair of calls
        // onAutoModeSelected makes.
        initializeSeedType();

		// The programmatic click on the inside button runs onClick's inside case: it selects
		// inside mode, the cut tool and the middle brush, and shows the bottom menu without user
		// input.
		if(mImageWidth > 0 && mImageHeight > 0) {
			findViewById(R.id.titlelayout).setVisibility(View.VISIBLE);

	    	if(manufacturer != null && manufacturer.equals("pantech")) {
		        findViewById(R.id.title_bar_left).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_left);
		        findViewById(R.id.title_bar).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_middle);
		        findViewById(R.id.title_bar_right).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_right);
	    	}
	    	else {
		        findViewById(R.id.title_bar_left).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_left);
		        findViewById(R.id.title_bar).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_middle);
		        findViewById(R.id.title_bar_right).setBackgroundResource(R.drawable.mystyle_icon_titlebar_bg_right);
	    	}
	    	PhotoPunchConstants.setSearchHint("검색어를 입력해주세요");
	    	
	    	//auto punch mode 
	    	findViewById(R.id.punch_inside_button).performClick();
		}

		// Checks for both being -1 exactly, so any launch that supplied either size skips the
		// quick guide; TutorialView decides whether the guide is still needed.
		if(mImageWidth == -1 && mImageHeight == -1) {
			if (TutorialView.needQuickGuide(this, TutorialView.PUNCH)) {
				LinearLayout quickguide = (LinearLayout) findViewById(R.id.quickguide);
				quickguide.addView(new TutorialView(this, TutorialView.PUNCH));
				quickguide.setVisibility(View.VISIBLE);
			}
		}
	
        // Clears the saved-file name so the first save in this instance passes null to saveResult.
        mPunchFileName = null;
        
        PhotoPunchActivityManager.getInstance().setIgnoreMainActivityTouchEvent(false);
        AnalyticsUtils.getInstance().trackPage("punchshotimage");
	}


	/**
	 * Keeps the segmentation view and its guide in the same seed mode; the slide button callbacks
	 * later switch both the same way.
	 */
	private void initializeSeedType() {

		mSegmentationView.setAutoMode();
		mSegmentationGuideView.setAutoMode();
	}


	/**
	 * Wires every clickable control to onClick; mUndoButton, mCutButton and mBrushButtons must be
	 * assigned here before onCreate's automatic inside click uses them.
	 */
	private void registerButtons() {
		findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_done).setOnClickListener(this);
        
        mCutButton = (Button) findViewById(R.id.button_cut);
        mCutButton.setOnClickListener(this);
        mMoveButton = (Button) findViewById(R.id.button_move);
        mMoveButton.setOnClickListener(this);
        mUndoButton = (Button) findViewById(R.id.button_undo);
        mUndoButton.setOnClickListener(this);
        mEraseButton = (Button) findViewById(R.id.button_erase);
        mEraseButton.setOnClickListener(this);
        
        mBrushButtons = new Button[5];
        int[] buttonIDs = new int[]{R.id.button_userbrush_size1, R.id.button_userbrush_size2
                ,R.id.button_userbrush_size3, R.id.button_userbrush_size4, R.id.button_userbrush_size5};
        for (int i = 0; i < mBrushButtons.length; i++) {
        	mBrushButtons[i] = (Button) findViewById(buttonIDs[i]);
        	mBrushButtons[i].setOnClickListener(this);
        }
        
        mSlideButton = (PunchStyleButton) findViewById(R.id.punch_slide_toggle_button);
        mSlideButton.setModeSelectionListener(this);		
	}

    /**
     * Chooses a loader from the resolved path: a leading '/' goes to the file loader, a "content"
     * prefix to the URI loader, and anything else is parsed as a URL. For example,
     * "/storage/a.jpg" loads at once, while an https address starts a download. Every Exception
     * inside, such as charAt on an empty path or a malformed URL, is caught here, logged and
     * reported through the load-failed broadcast, whose handler shows a popup that finishes the
     * screen.
     */
    private void loadImage(Uri imageUri) throws Exception {
        try
        {
            String imagePath = ImgProcUtil.getFilePathByUri(this, imageUri);
            if(imagePath.charAt(0) == '/')
                loadImageFromLocalFileSystem(imagePath);
            else if(imagePath.startsWith("content"))
                loadImageFromURI(imageUri);
            else {
                URL url = new URL(imagePath);

                String protocol = url.getProtocol();
                // A file URL is handed to the file loader with its scheme still in the string.
                if (protocol.equals("file")) {
                    loadImageFromLocalFileSystem(imagePath);
                } else if (protocol.equals("http") || protocol.equals("https")) {
                    // An http or https source is downloaded asynchronously to a generated jpg
                    // path; the image is attached later, when imagedownload.finished arrives with
                    // request code IMAGEDOWNLOAD_REQUESTCODE_IMAGESEGMENTATION, so this method returns without attaching anything.
                    String path = mDownloadPath = MediaScannerUtils.getInstance().generateDownloadImageFileName("jpg");

                    AsyncImageDownloadTask task = new AsyncImageDownloadTask(this, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_IMAGESEGMENTATION, false);
                    task.execute(imagePath, path);

                    return;
                } else {
                    // Any other scheme, such as ftp, shows a toast and also sends the load-failed
                    // broadcast, so the screen closes after the popup.
                    AlertManager.getInstance().showToast("Image loading failed!! (un supported protocol)", AlertManager.LENGTH_SHORT);
                    Intent intent = new Intent("com.cysanix.adf.photopunch.image_load_faield");
                    sendBroadcast(intent);

                    return;
                }
            }
        } catch (Exception e) {
            LogU.e(TAG,e.toString());

            Intent intent = new Intent("com.cysanix.adf.photopunch.image_load_faield");
            sendBroadcast(intent);
        }
    }

	/**
	 * Decodes the file bounded by the display size and attaches it; an IOException from
	 * attachImage for a null bitmap propagates to the caller's catch.
	 */
	private void loadImageFromLocalFileSystem(String imagePath) throws IOException {
		int dW = dm.widthPixels;
		int dH = dm.heightPixels;
		
		Bitmap selPhoto = null;
		
		selPhoto = ImageUtils.loadImageFromLocalFileSystem(imagePath, dW, dH, true);

        attachImage(selPhoto, dW, dH);

	}
	
	/**
	 * Unlike the file loader, this catches its own failures, so loadImage's catch never sees them
	 * and the broadcast is sent from here.
	 */
	private void loadImageFromURI(Uri uri) throws IOException {
		int dW = dm.widthPixels;
		int dH = dm.heightPixels;

		
		Bitmap selPhoto = null;
		
		// Failures here, including the IOException thrown by attachImage for a null bitmap, are
		// caught, printed and reported through the load-failed broadcast.
		try {
			selPhoto = ImageUtils.loadImageFromUri(this, uri,dW, dH);
            attachImage(selPhoto, dW, dH);
		} catch (Exception e) {
			e.printStackTrace();
			sendBroadcast(new Intent("com.cysanix.adf.photopunch.image_load_faield"));
		}

	}	
	
	/**
	 * Rejects a null bitmap with IOException, which the callers turn into the load-failed
	 * broadcast; otherwise sets the source image, then the drawing mode, line color and
	 * density-scaled line width.
	 */
	private void attachImage(Bitmap image, int dW, int dH) throws IOException {

		if(image == null) {
			throw new IOException();
		}

        mSegmentationView.setSrcImg(image);
        mSegmentationView.setMode( 1 );
        mSegmentationView.setPaintColor(LINE_COLOR);
        mSegmentationView.setPaintWidth( (float) (STROKE_WIDTH*dm.density) );
		
	}	

	/**
	 * Releases what onCreate set up; each null check covers onCreate having thrown before that
	 * field was assigned.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mPickerReceiver != null)
			unregisterReceiver(mPickerReceiver);
		
		if(mSegmentationGuideView != null)
			mSegmentationGuideView.destroy();
		
		if(mSlideButton != null)
			mSlideButton.destroy();
	}
	
	/**
	 * Switches to DRAW_LINE_MODE before starting the crop task so the crop runs on the traced
	 * line; the seed-type check only chooses which analytics event is sent, and other seed types
	 * send none.
	 */
	private void doPunch()
    {
        mSegmentationView.setMode(ImageSegmentationView.DRAW_LINE_MODE);
        new AsyncSegmentationTask().execute();

        // seed type 1: auto, 4: manual
        if( mSegmentationView.getSeedType() == 1 )
        	AnalyticsUtils.getInstance().track("Punch.Auto");
        else if( mSegmentationView.getSeedType() == 4 )
        	AnalyticsUtils.getInstance().track("Punch.Manual");
        
    }

	/**
	 * With an existing result, runs the crop task in ERASE_MODE; with none, runs the undo task
	 * instead, which refreshes the view and leaves undo disabled.
	 */
	private void doErase()
    {
		if( mSegmentationView.hasResult() ) {
	        mSegmentationView.setMode(ImageSegmentationView.ERASE_MODE);
	        
	        new AsyncSegmentationTask().execute();
	        
        	AnalyticsUtils.getInstance().track("Punch.Erase");
		}
		else {
			new AsyncUndoSegmentationTask().execute();
		}
        
    }

    /**
     * Android calls this for touches no view consumed. Only a finger lift acts, and only outside
     * BITMAP_VIEW_MODE (the move tool) with at least one crop area: seed types 1 and 4 punch, 3
     * erases, and any other does nothing. Returning true consumes every touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                if( mSegmentationView.getMode() != ImageSegmentationView.BITMAP_VIEW_MODE ){
                    if( mSegmentationView.getCropAreaNumber()>0 ){
                        switch( mSegmentationView.getSeedType() ) {
                            case 1:
                                doPunch();
                                break;
                            case 4:
                                doPunch();
                                break;
                            case 3:
                                doErase();
                                break;
                        }
                    }
                }
            default:
                break;
        }
        return true;
    }
	
    /**
     * Asks for confirmation; only the popup's ok callback closes the screen with RESULT_CANCELED,
     * and dismissing it keeps the screen open.
     */
    private void back() {
    	PhotoPunchPopup popup = PhotoPunchPopup.createYesNoPopup(R.string.punch_cancel_title, R.array.cancel_msg_array, new PhotoPunchPopup.PopupCallback() {
			
			@Override
			public void ok() {
				finish();
				setResult(RESULT_CANCELED);
			}
		});
    	
    	popup.show(this);
    }

	/**
	 * While the progress bar is visible every key, back included, is swallowed, so a running task
	 * cannot be interrupted; back otherwise opens the cancel popup.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean nResult = true;

        if(isProgress()) {
            return nResult;
        }

		if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
		}
        nResult = super.onKeyDown(keyCode, event);

        return nResult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel:
			back();
			break;

		case R.id.button_done:
            // Saving runs off the main thread; the result is routed in
            // AsyncSaveTask.onPostExecute.
            new AsyncSaveTask().execute();
			break;
			
		//segmentation view click events
		case R.id.button_cut:
			selectBottomButton(v);
			break;
		case R.id.button_move:
			selectBottomButton(v);
			break;
		case R.id.button_undo:
            // Undo runs even with no result; the task then only refreshes and keeps the button
            // disabled.
            new AsyncUndoSegmentationTask().execute();
			break;
		case R.id.button_erase:
			selectBottomButton(v);
			break;

		//erase brush size 
		case R.id.button_userbrush_size1:
		case R.id.button_userbrush_size2:
		case R.id.button_userbrush_size3:
		case R.id.button_userbrush_size4:
		case R.id.button_userbrush_size5:
			selectEraseBrushSize(v);
			break;
			
		// The inside and outside cases differ only in the flag given to setInsideMode. Both
		// disable undo until a crop produces a result, hide the in/out choice, select the cut tool
		// with the middle brush (index 2) and show the bottom menu.
		case R.id.punch_inside_button:   //inside edge show
	        mSegmentationView.setInsideMode(true);
            mUndoButton.setEnabled(false);
            hidePunchStyleSelectionViews();
            selectBottomButton( mCutButton );
			selectEraseBrushSize( mBrushButtons[2] );
			mBottomMenu.setVisibility(View.VISIBLE);
			break;
		case R.id.punch_outside_button:   //inside edge hide
	        mSegmentationView.setInsideMode(false);
            mUndoButton.setEnabled(false);
            hidePunchStyleSelectionViews();
            selectBottomButton( mCutButton );
			selectEraseBrushSize( mBrushButtons[2] );
			mBottomMenu.setVisibility(View.VISIBLE);
			break;
		}	
	}
	
	/**
	 * Replaces the inside/outside choice with the done button, so saving is offered only after a
	 * punch style is picked.
	 */
	private void hidePunchStyleSelectionViews() {
			findViewById(R.id.select_in_out_frame).setVisibility(View.GONE);
			findViewById(R.id.punch_inside_button).setVisibility(View.GONE);
			findViewById(R.id.punch_outside_button).setVisibility(View.GONE);
			findViewById(R.id.button_done).setVisibility(View.VISIBLE);


	}


    /**
     * Clears all three tool selections, then selects one. A second tap on cut or erase toggles its
     * sub-menu closed while the button stays selected. Cut restores the slide button; erase
     * switches both views to erase mode and hides the slide button; move enters BITMAP_VIEW_MODE,
     * which onTouchEvent treats as no cropping.
     */
    private void selectBottomButton(View view) {
    	mCutButton.setSelected(false);
    	mEraseButton.setSelected(false);
    	mMoveButton.setSelected(false);
    	
    	switch (view.getId()) {
			case R.id.button_cut:
		        mEraseBrushSubMenu.setVisibility(View.GONE);
		        mCutButton.setSelected(true);
		        if(mSlideButton.getVisibility() == View.GONE)
		        	mSlideButton.setVisibility(View.VISIBLE);
		        
		        if(mCutSubMenu.getVisibility() == View.GONE)
		        	mCutSubMenu.setVisibility(View.VISIBLE);
		        else 
		        	mCutSubMenu.setVisibility(View.GONE);
				break;
			case R.id.button_erase:
			    mSegmentationGuideView.setEraseMode();
			    mSegmentationView.setEraseMode();
		    	mEraseButton.setSelected(true);	        	
		        mCutSubMenu.setVisibility(View.GONE);
		        mSlideButton.setVisibility(View.GONE);
		        if(mEraseBrushSubMenu.getVisibility() == View.GONE)
		        	mEraseBrushSubMenu.setVisibility(View.VISIBLE);
		        else 
		        	mEraseBrushSubMenu.setVisibility(View.GONE);
				break;
			case R.id.button_move:
				mMoveButton.setSelected(true);
				mEraseBrushSubMenu.setVisibility(View.GONE);
				mCutSubMenu.setVisibility(View.GONE);
				mSlideButton.setVisibility(View.GONE);
				if (mSegmentationView.getMode() != ImageSegmentationView.BITMAP_VIEW_MODE) {
					mSegmentationView.setMode(ImageSegmentationView.BITMAP_VIEW_MODE);
				}
	        break;
    	}
    }

    /**
     * Maps the button to an index into five dp sizes scaled by density; for example, the third
     * button at density 2.0 gives 12.9 × 2.0 = 25.8 px. An id not listed leaves index 0, the
     * smallest brush.
     */
    private void selectEraseBrushSize(View v) {
    	float[] sizes = new float[] {(float)(4.0*dm.density),(float)(7.3*dm.density),(float)(12.9*dm.density),(float)(18.3*dm.density),(float)(23.8*dm.density)};
    	for (int i = 0; i < mBrushButtons.length; i++) {
			mBrushButtons[i].setSelected(false);
		}
    	
    	int index = 0;
    	switch (v.getId()) {
		case R.id.button_userbrush_size1:
			index = 0;
			break;
		case R.id.button_userbrush_size2:
			index = 1;
			break;
		case R.id.button_userbrush_size3:
			index = 2;
			break;
		case R.id.button_userbrush_size4:
			index = 3;
			break;
		case R.id.button_userbrush_size5:
			index = 4;
			break;
		}
    	mBrushButtons[index].setSelected(true);
    	
		mSegmentationView.setRadius(sizes[index]);
	}
    
	/**
	 * Called by the slide button; switches both views so the guide matches the segmentation mode.
	 */
	@Override
	public void onAutoModeSelected() {
		mSegmentationView.setAutoMode();
		
	    mSegmentationGuideView.setAutoMode();
	}

	@Override
	public void onManualModeSelected() {
		mSegmentationView.setManualMode();
		
	    mSegmentationGuideView.setManualMode();
	}	

	/**
	 * Redraws the segmentation view; the task callbacks call it on the main thread after
	 * background work.
	 */
	private void refresh() {
		mSegmentationView.refresh();
	}

	private void fillIntent(Intent intent, String filePath) {
		fillIntent(intent, new PunchShotCompositionData(PunchShotCompositionData.LOCAL_SEG_PUNCHSHOT, "-1", Uri.parse("file://" +filePath), ""));
	}

	/**
	 * Adds the composition data and mode plus this screen's width and height, so the composition
	 * screen receives the same size extras this one was launched with.
	 */
	private void fillIntent(Intent intent, PunchShotCompositionData data) {
        intent.putExtra("com.cysanix.adf.photopunch.composition.data", data);
        intent.putExtra("com.cysanix.adf.photopunch.composition.mode", 11);

		intent.putExtra("com.cysanix.adf.photopunch.imagewidth", mImageWidth);
		intent.putExtra("com.cysanix.adf.photopunch.imageheight", mImageHeight);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//start ImageCompositionActivity
		if(requestCode == 2000 && resultCode == RESULT_OK) {
			// The composition screen's URI is relayed to this screen's caller and the screen
			// closes; data is read without a null check.
			Uri uri = data.getData();
			
			Intent i = new Intent();
			i.setData(uri);
			setResult(RESULT_OK, i);
			finish();
		}
		else if (requestCode == SELECT_GALLERY)	{
	        if(resultCode == RESULT_OK){  
	        	Uri uri = data.getData();

                // Only content URIs or paths under /mnt are loaded; any other gallery result just
                // shows a toast and keeps the selection view.
                if(uri.toString().startsWith("content") || uri.toString().startsWith("/mnt")) {
	        		try {
						loadImage(uri);
						
						mSelectionView.setVisibility(View.GONE);
					} catch (Exception e) {
						LogU.e(TAG, e.getMessage());
					}
	        		
	        	}
				else
					AlertManager.getInstance().showToast(R.string.onlydevicestoredimage, AlertManager.LENGTH_SHORT);
	        }
		} else if (requestCode == SELECT_FROMFACEBOOK || requestCode == SELECT_FROMWEB) {
	        if(resultCode == RESULT_OK && data != null) {  
	        	// These pickers return the image location as a string in the scanner.path extra,
	        	// which goes through the same loadImage routing as any URI.
	        	String uriString = data.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
	        	Uri uri = Uri.parse(uriString);
				try {
					loadImage(uri);
					
					mSelectionView.setVisibility(View.GONE);
					
				} catch (Exception e) {
					LogU.e(TAG, e.getMessage());
				}
	        }
		} else if (requestCode == SELECT_CAMERA) {
			// The camera writes to mCameraFile; the file is then media-scanned with MEDIA_SCANNER_REQUESTCODE_IMAGESEGMENTATION and
			// loaded only when scanner.finished returns that code.
			if(resultCode == RESULT_OK &&  mCameraFile != null &&  mCameraFile.exists()) {
    			MediaScannerUtils.getInstance().scanfile(mCameraFile.getPath(),  PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_IMAGESEGMENTATION);
			}
		}else if (requestCode == SELECT_PUNCHLIBRARY) {
	        if(resultCode == RESULT_OK){
	            // A library choice skips segmentation and goes straight to composition, following
	            // the same PUNCHIMAGE rule as a save.
	            PunchShotCompositionData compositionData = (PunchShotCompositionData)data.getParcelableExtra("com.cysanix.adf.photopunch.composition.data");

	            //load the image with image composition activity.
	            Intent intent = new Intent(AppUtils.getApplicationContext(), ImageCompositionActivity.class);
	            fillIntent(intent, compositionData);
	            
	            if ("com.cysanix.adf.photopunch.action.PUNCHIMAGE".equals(mIntentAction)) {
	                intent.setAction("com.cysanix.adf.photopunch.action.PUNCHIMAGE");
	                startActivityForResult(intent, 2000);
	            } else {
	                startActivity(intent);
	            }
	        }
		} else if (requestCode == PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE) {
			// Passes the login result on, so a login started from the Facebook picker branch
			// completes here; the picker must then be requested again.
			FacebookUtils.getInstance().authorizeCallback(requestCode, resultCode, data);
		}

	}
	
	/**
	 * Inner class, so it updates this activity's fields and views directly; onReceive runs on the
	 * main thread.
	 */
	class PunchPickerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			// A missing broadcast.id reads as 0, so picker actions without this screen's id are ignored; the
			// scanner, download, force-update and load-failed actions do not check the id.
			int broadcastID = intent.getIntExtra("broadcast.id", 0);

			if("com.cysanix.adf.photopunch.picker_camera".equals(action) && broadcastID == PhotoPunchConstants.BROADCAST_ID_PUNCHACTIVITY) {
                // Names the file by the current time in milliseconds inside the media image
                // directory and keeps it for the camera result.
                mCameraFile = new File(MediaScannerUtils.getInstance().getImagePath()
        				+ File.separator + System.currentTimeMillis() + ".jpg");
        		PhotoPunchActivityManager.getInstance().goCameraActivityForResult(ImageSegmentationActivity.this, SELECT_CAMERA, mCameraFile.getPath());
                AnalyticsUtils.getInstance().track("select.cam");
        	} else  if("com.cysanix.adf.photopunch.picker_gallery".equals(action) && broadcastID == PhotoPunchConstants.BROADCAST_ID_PUNCHACTIVITY) {
        		PhotoPunchActivityManager.getInstance().goGalleryActivityForResult(ImageSegmentationActivity.this, SELECT_GALLERY);
                AnalyticsUtils.getInstance().track("select.gallery");
        	} else  if("com.cysanix.adf.photopunch.picker_fromweb".equals(action) && broadcastID == PhotoPunchConstants.BROADCAST_ID_PUNCHACTIVITY) {
        		PhotoPunchActivityManager.getInstance().goFromWebActivityForResult(ImageSegmentationActivity.this, SELECT_FROMWEB);
                AnalyticsUtils.getInstance().track("select.web");
        	} else  if("com.cysanix.adf.photopunch.picker_fromfacebook".equals(action) && broadcastID == PhotoPunchConstants.BROADCAST_ID_PUNCHACTIVITY) {
        		// Without a valid login, the login flow is started with request FACEBOOK_ACTIVITY_CODE and the
        		// Facebook picker is not opened for this broadcast.
        		if(!LoginManager.getInstance().isLoginValid())
        			LoginManager.getInstance().login(ImageSegmentationActivity.this, PhotoPunchConstants.FACEBOOK_ACTIVITY_CODE);
        		else {
        			PhotoPunchActivityManager.getInstance().goFromFacebookActivityForResult(ImageSegmentationActivity.this, SELECT_FROMFACEBOOK);
            		AnalyticsUtils.getInstance().track("select.facebook");
        		}
        	} else  if("com.cysanix.adf.photopunch.picker_punch_library".equals(action) && broadcastID == PhotoPunchConstants.BROADCAST_ID_PUNCHACTIVITY) {
        		PhotoPunchActivityManager.getInstance().goPunchLibraryActivity(ImageSegmentationActivity.this, SELECT_PUNCHLIBRARY);
                AnalyticsUtils.getInstance().track("select.punch library");
        	} else  if("com.cysanix.adf.photopunch.scanner.finished".equals(action)) {
        		// Acts only on scans requested by this screen, and ignores a null or empty path.
        		int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
        		
        		if(requestCode == PhotoPunchConstants.MEDIA_SCANNER_REQUESTCODE_IMAGESEGMENTATION) {
            		String uristr = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
            		
            		if(uristr != null && !uristr.equals("")) {
            			try {
        					loadImage(Uri.parse(uristr));
        					
        					mSelectionView.setVisibility(View.GONE);
        				} catch (Exception e) {
        					LogU.e(TAG, e.getMessage());
        				}
            		}

        		}
        	} else  if("com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
        		// Download results reuse the scanner.requestcode and scanner.path extra keys; the
        		// path must also equal mDownloadPath, so a finished download not requested by this
        		// instance is ignored.
        		int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
        		
        		if(requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_IMAGESEGMENTATION && mDownloadPath != null && mDownloadPath.equals(intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path"))) {
            		String imagePath = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
            		
            		try {
                        loadImageFromLocalFileSystem(imagePath);

    					mSelectionView.setVisibility(View.GONE);
    				} catch (Exception e) {
    					LogU.e(TAG, e.getMessage());
    				}
        		}
        	} else if("com.cysanix.adf.photopunch.force_update".equals(action)) {
        		// The ok callback finishes this screen after the exit popup.
        		PhotoPunchActivityManager.getInstance().systemExit(ImageSegmentationActivity.this, ImageSegmentationActivity.class, new PhotoPunchPopup.PopupCallback() {
					
					@Override
					public void ok() {
		           		finish();
					}
				});
        	} else if("com.cysanix.adf.photopunch.image_load_faield".equals(action)) {
        		// Posted to the root view's queue so the popup is shown from the main loop after
        		// the current work; its ok callback closes the screen.
        		getWindow().getDecorView().getRootView().post(new Runnable() {
					
					@Override
					public void run() {
						PhotoPunchPopup popup = PhotoPunchPopup.createOKPopup(R.string.load_title, R.array.load_msg_array, new PhotoPunchPopup.PopupCallback() {
							
							@Override
							public void ok() {
					        	 finish();
							}
						});
						
						popup.show(ImageSegmentationActivity.this);
					}
				});
        	}
		}  
	}	

    /**
     * Toggles the shared bar; every task calls this with true in onPreExecute and false in
     * onPostExecute.
     */
    @Override
    public void showProgress(boolean bshow) {
        if(mProgress != null) {
            if(bshow)
                mProgress.setVisibility(View.VISIBLE);
            else
                mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showProgressMore(boolean bshow) {
    }

    /**
     * Reports busy only while the bar is visible; with no bar in the layout it always returns
     * false.
     */
    public  boolean isProgress() {
    	if(mProgress == null)
    		return false;
    	
        if(mProgress.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }
	

	/**
	 * Loads the URI of the given composition data in the background with the progress bar shown,
	 * and hides the selection view when the load reports success.
	 */
	class AsyncLoadPunchShotTask extends AsyncTask<PunchShotCompositionData, Void, Boolean> {
		PunchShotCompositionData mData = null;
		
		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(PunchShotCompositionData...params) {
			mData = params[0]; 
			try {
				loadImage(mData.uri);
			} catch (Exception e) {
				LogU.e(TAG, e.getMessage());
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			showProgress(false);
        	if(result) {
				mSelectionView.setVisibility(View.GONE);
        	}
		}
	}
		
	/**
	 * Writes the current result through saveResult in the background, reusing mPunchFileName; the
	 * Float parameters are not read.
	 */
	class AsyncSaveTask extends AsyncTask<Float, Integer, String> {
		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Float...params) {
            String saveFilePath = null;
			try {
                // An exception leaves a null path, and onPostExecute then only hides the progress
                // bar.
                saveFilePath = mSegmentationView.saveResult( mPunchFileName );
                AnalyticsUtils.getInstance().track("punchshot");
            } catch (Exception e) {
				LogU.e("ImageSegmentationActivity", "ImageSegmentationActivity:fileSave error : " + e.getMessage());
                saveFilePath = null;
			}

			return saveFilePath;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			super.onProgressUpdate(progress);
		}

		@Override
		protected void onPostExecute(String filePath) {
			showProgress(false);
			if(filePath == null) {
				super.onPostExecute(filePath);
				return;
			}
			
			// A screen launched from composition returns the saved file to it; otherwise a new
			// composition screen is opened.
			if(mFromImageCompositionActivityFlag){
                Intent intent = getIntent();
                fillIntent(intent, filePath);
                setResult(RESULT_OK, intent);
                finish();
            } else {
	            Intent intent = new Intent(AppUtils.getApplicationContext(), ImageCompositionActivity.class);
	            fillIntent(intent, filePath);

	            if ("com.cysanix.adf.photopunch.action.PUNCHIMAGE".equals(mIntentAction)) {
	                intent.setAction("com.cysanix.adf.photopunch.action.PUNCHIMAGE");
	                startActivityForResult(intent, 2000);
	            } else {
	                startActivity(intent);
	            }
	            
	            
                // Kept so a later save passes this file name to saveResult.
                mPunchFileName = filePath;
            }
			super.onPostExecute(filePath);
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
		}
	}	
	
	/**
	 * Runs doCrop off the main thread; an exception is only logged, so the post-execute steps
	 * still run.
	 */
	class AsyncSegmentationTask extends AsyncTask<Void, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			showProgress(true);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void...params) {
			try {
				mSegmentationView.doCrop();
			} catch (Exception e) {
				LogU.e(TAG, e.getMessage());
			}
			
			// ret is always 100, so the check in onPostExecute always passes and the view is
			// refreshed even after a failed crop.
			int ret = 100;
			publishProgress(ret);

			return ret;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

			super.onProgressUpdate(progress);
		}

		@Override
	    protected void onPostExecute(Integer result) {
			if (result >= 100) {
				refresh();
			}	
		    
			showProgress(false);
			
			// Undo is enabled exactly when the view holds a result, which is the only place this
			// screen turns it back on.
			if(!mSegmentationView.hasResult())
				mUndoButton.setEnabled(false);
	        else
	            mUndoButton.setEnabled(true);
			
	        super.onPostExecute(result);
	    }

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}		
	} 
	
    /**
     * Runs undo off the main thread and refreshes after it; it disables undo once no result
     * remains but never enables it.
     */
    class AsyncUndoSegmentationTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            showProgress(true);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void...params) {
            try {
				mSegmentationView.undo();
			} catch (Exception e) {
				e.printStackTrace();
			}

            int ret = 100;
            publishProgress(ret);

            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result >= 100) {
                refresh();
            } 
            
            showProgress(false);
            
            if(!mSegmentationView.hasResult())
				mUndoButton.setEnabled(false);

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }       
    } 
}
