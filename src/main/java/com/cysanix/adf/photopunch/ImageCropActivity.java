/*
 * Lets the user crop the image named by the launching Intent's data URI and returns the saved crop
 * to the caller. onCreate measures the display, reads optional width and height extras and starts
 * loadImage. loadImage reads a local file, reads a content URI, or starts a background HTTP
 * download whose finish broadcast is handled by the inner receiver. attachImage puts the bitmap in
 * an ImageCropView and picks the frame: a fixed size when both extras are given, otherwise
 * landscape or portrait by aspect. Post runs AsyncSaveTask to cut, rotate, optionally scale and
 * write the crop; onPostExecute then calls startActivity, which returns the file path with
 * RESULT_OK.
 */
package com.cysanix.adf.photopunch;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysanix.adf.photopunch.utils.AsyncImageDownloadTask;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.view.ImageCropView;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.AnalyticsUtils;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.widget.ADFProgressInterface;
import com.skplanet.imgproc.utility.ImgProcUtil;

import java.io.File;
import java.net.URL;

@SuppressWarnings("deprecation")
public class ImageCropActivity extends Activity implements View.OnClickListener, ADFProgressInterface{

	FrameLayout frame_crop;
	FrameLayout frame_crop_bottom;
	/**
	 * Frame-type codes passed to cropView.setFrameType and mirrored in cropMode; CROP_ICON is only
	 * set in the fixed-size case of attachImage.
	 */
	final int CROP_PORTRAIT = 2;
	final int CROP_LANDSCAPE = 3;
	final int CROP_ICON = 4;
	final int MAX_SIZE = 960;
	ImageCropView cropView;
	
	Bitmap selPhoto;
	DisplayMetrics dm = new DisplayMetrics();
	int cropMode = CROP_PORTRAIT;
	
	Button mPortraitButton;
	Button mLandscapeButton;
	Button mRotateButton;
	
	/**
	 * Written by AsyncSaveTask on its worker thread and read by startActivity; while it is null,
	 * startActivity shows the save-failure toast instead of returning.
	 */
	String fullPathFileName;
	
	/**
	 * -1 means the extra was absent; startActivity echoes these values back unchanged, -1
	 * included.
	 */
	private int mImageWidth = -1;
	private int mImageHeight = -1;
	
	/**
	 * True only when both size extras were given; it then hides the mode bar, fixes the frame size
	 * and scales the saved crop to exactly that size.
	 */
	private boolean mIsSupportLG = false;
	
	View progressBar;

	int titleBarHeight = 0;
	int vH = 0;
	int H = 0;
	int bottomH = 0;
	Rect r = new Rect();
	Matrix m = new Matrix();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.imagecrop_activity);
		// Built here but added to frame_crop only in attachImage, so until an image loads
		// getDrawable() is null and the post button does nothing.
		cropView=  new ImageCropView(this);
		progressBar = findViewById(R.id.progressBar);
		
		registerButtons();

		// Initialize image placeholder
		frame_crop = (FrameLayout) findViewById(R.id.frame_crop);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame_crop.getLayoutParams();
		
		frame_crop_bottom = (FrameLayout) findViewById(R.id.frame_crop_bottom);
		FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) frame_crop_bottom.getLayoutParams();
		
        Display display = getWindowManager().getDefaultDisplay(); 
        display.getMetrics(dm);

        // Example: heightPixels 1920, topMargin 100, bottom bar height 150 with bottomMargin 20
        // gives bottomH 170, H 1650 and vH 1820.
        bottomH = rlp.height + rlp.bottomMargin;
        H = dm.heightPixels - lp.topMargin - bottomH;
        vH = dm.heightPixels - lp.topMargin;
                
		Intent intent = getIntent();
		mImageWidth = intent.getIntExtra("com.cysanix.adf.photopunch.imagewidth",-1);
		mImageHeight = intent.getIntExtra("com.cysanix.adf.photopunch.imageheight",-1);
		// Both extras must be present; a single one leaves the orientation-based mode in use.
		if(mImageWidth != -1 && mImageHeight != -1){
			mIsSupportLG = true;
		}
		// With no data URI nothing is loaded, so the screen stays empty and post is ignored.
		Uri imageUri = intent.getData();
		if(imageUri != null)
			loadImage(intent);
		
		// Listens for download-finished broadcasts from the HTTP branch of loadImage; onDestroy
		// unregisters it.
		receiver = new ImageCropActivityReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.cysanix.adf.photopunch.imagedownload.finished");
		AppUtils.registerAppReceiver(this, receiver, filter);
		
		AnalyticsUtils.getInstance().trackPage("crop");

	}
	@Override
	public void onDestroy(){
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void registerButtons() {
		findViewById(R.id.button_back).setOnClickListener(this);
		findViewById(R.id.button_post).setOnClickListener(this);
		mPortraitButton = (Button)findViewById(R.id.button_portrait);
		mPortraitButton.setOnClickListener(this);
		mLandscapeButton = (Button)findViewById(R.id.button_landscape);
		mLandscapeButton.setOnClickListener(this);
		mRotateButton = (Button)findViewById(R.id.button_rotate);
		mRotateButton.setOnClickListener(this);
	}
	
	private void back(){
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
   		 // The activity finishes here, and the key event still goes on to the superclass.
   		 if(keyCode == KeyEvent.KEYCODE_BACK) {
   			 back();
   		 }
   		 return super.onKeyDown(keyCode, event);
   	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			back();
			break;
		case R.id.button_post:
			if(cropView.getDrawable() == null)
				break;
        	// The progress bar shown here is hidden again in AsyncSaveTask.onPostExecute.
        	new AsyncSaveTask().execute();
    		progressBar.setVisibility(View.VISIBLE);
    		break;
		case R.id.button_portrait:
			selectPortraitButton();
			break;
		case R.id.button_landscape:
			selectLandscapeButton();
			break;
		case R.id.button_rotate:
			// Each press asks for another 270-degree turn; the save task reads the resulting angle
			// from getRotationAngle().
			cropView.setRotate(270);
			break;
		default:
			break;
		}
	}
	
	private void loadImage(Intent intent) {
			
			Uri imageUri = intent.getData();
			//judge if the image is local or internet file
			String imagePath = ImgProcUtil.getFilePathByUri(this, imageUri);
			
			if(imagePath.charAt(0) == '/') {
				loadImageFromLocalFileSystem(imagePath);
			} else if(imagePath.startsWith("content")) {
				loadImageFromURI(imageUri);
			} else {
				try {
				URL myFileUrl = new URL(imagePath);
				String scheme = myFileUrl.getProtocol();

				if(scheme.equals("file"))
					loadImageFromLocalFileSystem(myFileUrl.getPath());
				else if(scheme.equals("http") || scheme.equals("https")){
					// The download runs asynchronously; the image is loaded later by
					// ImageCropActivityReceiver, not here.
					String fullPathFileName = MediaScannerUtils.getInstance().generateDownloadImageFileName("jpg");
					// Request code IMAGEDOWNLOAD_REQUESTCODE_IMAGECROP must match the check in ImageCropActivityReceiver, or the
					// downloaded image is never loaded.
					AsyncImageDownloadTask task = new AsyncImageDownloadTask(this, PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_IMAGECROP, false);
					task.execute(imagePath, fullPathFileName);
				} else {
					AlertManager.getInstance().showToast("Image loading failed!! (un supported protocol)", Toast.LENGTH_SHORT);
				}
				} catch(Exception e) {
					AlertManager.getInstance().showToast("Image loading failed!!", Toast.LENGTH_SHORT);
				}
			}
	}

	private void loadImageFromURI(Uri imageUri) {
		
		int dW = dm.widthPixels;
		int dH = dm.heightPixels;

		try {
			// Decoding is bounded by the screen's pixel size.
			Bitmap selPhoto = ImageUtils.loadImageFromUri(this, imageUri, dW, dH);
			attachImage(selPhoto);
		} catch (Exception e) {
			e.printStackTrace();
			AlertManager.getInstance().showToast("Image loading failed!!", Toast.LENGTH_SHORT);
		}
		
	}
	
	public void attachImage(Bitmap image) {
		
		// The source dimensions only decide the initial portrait or landscape frame.
		int deW = image.getWidth();
		int deH = image.getHeight();
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT,Gravity.CENTER);
		frame_crop.addView(cropView, lp);
		cropView.setImageBitmap(image);
		cropView.setScaleType(ImageView.ScaleType.FIT_CENTER);			
		
		if(mIsSupportLG){
			frame_crop_bottom.setVisibility(View.GONE);
			cropView.setFrameType(CROP_LANDSCAPE);
			cropView.setFrameSize(mImageWidth, mImageHeight);
			cropMode = CROP_ICON;
		}else{
			// Width equal to height counts as landscape, so an 800x800 image starts in landscape
			// mode.
			boolean isLandscape = (deW >= deH) ? true : false;
			if(isLandscape) 
				selectLandscapeButton();
			else 
				selectPortraitButton();
		}
	}

	public void loadImageFromLocalFileSystem(String imagePath) {

		int dW = dm.widthPixels;
		int dH = dm.heightPixels;

		try {
			Bitmap selPhoto = ImageUtils.loadImageFromLocalFileSystem(imagePath, dW, dH, true);
			attachImage(selPhoto);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			AlertManager.getInstance().showToast("Image loading failed!!", Toast.LENGTH_SHORT);
		} 
	}
	
	/**
	 * Keeps the two mode buttons mutually exclusive and cropMode in step with the frame type.
	 */
	private void selectPortraitButton() {
		mPortraitButton.setSelected(true);
		mLandscapeButton.setSelected(false);
		cropView.setFrameType(CROP_PORTRAIT);
		cropMode = CROP_PORTRAIT;
	}
	private void selectLandscapeButton() {
		mPortraitButton.setSelected(false);
		mLandscapeButton.setSelected(true);
		cropView.setFrameType(ImageCropView.LANDSCAPE);
		cropMode = CROP_LANDSCAPE;
	}

	private void startActivity() {
		if(fullPathFileName == null){
			AlertManager.getInstance().showToast(R.string.file_save_fail_alert, Toast.LENGTH_SHORT);
		}else{
			// The launching Intent is reused as the result, so its original extras are returned as
			// well.
			Intent intent = getIntent();
			intent.putExtra("FilePath", fullPathFileName);
			intent.putExtra("com.cysanix.adf.photopunch.composition.mode", 1);
			intent.putExtra("com.cysanix.adf.photopunch.imagewidth", mImageWidth);
			intent.putExtra("com.cysanix.adf.photopunch.imageheight", mImageHeight);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	
	class AsyncSaveTask extends AsyncTask<Integer, Integer, Integer> {
		Bitmap cropBitmap;

		@Override
		protected Integer doInBackground(Integer ... params) {
			
			// Maps the drawable's bounds into view coordinates with the image matrix, clips them
			// to the crop frame, then maps back with the inverse into bitmap pixels. Example:
			// scale 0.5 and translate (40,0) on a 1000x800 drawable give (40,0,540,400); with
			// frame (100,50,400,350) the clip is the frame itself, and the inverse gives
			// (120,100,720,700), a 600x600 crop.
			RectF fbound = new RectF(cropView.getFrameBound());
			RectF r = new RectF(cropView.getDrawable().getBounds());
			
			Matrix imgMtx = cropView.getImageMatrix();
			imgMtx.mapRect(r);

			r.intersect(fbound);
			
			Matrix invMtx = new Matrix();
			imgMtx.invert(invMtx);
			invMtx.mapRect(r);
		
			//get original bitmap
			Bitmap bitmap = cropView.getImageBitmap();
			// Coordinates are truncated to int; createBitmap can return the source bitmap itself
			// when the region covers all of it, which is why the recycle below compares the two
			// objects.
			cropBitmap = Bitmap.createBitmap(bitmap, (int)r.left, (int)r.top, (int)r.width(), (int)r.height());
			
			if(cropView.getRotationAngle() != 0){
				cropBitmap = ImgProcUtil.rotate(cropBitmap, (int)cropView.getRotationAngle());
			}

			if(mIsSupportLG){
				// Scaling happens after rotation, so the output always has the requested width and
				// height.
				cropBitmap = Bitmap.createScaledBitmap(cropBitmap, mImageWidth, mImageHeight, false);
			}

			String mPathname = ImageCropActivity.this.getFilesDir().getAbsolutePath();
			// A fixed name in the app's private files directory, so each save overwrites the
			// previous crop.
			String fileName = "skp_tmpcrop.png";
			fullPathFileName = mPathname + File.separator + fileName;
			ImgProcUtil.saveAlphaBitmapToFile(cropBitmap, fullPathFileName);
			
			if(bitmap!=cropBitmap)
				cropBitmap.recycle();
			// Always 100, so onPostExecute always hides progress and returns the result.
			return 100;
		}

		@Override
		protected void onProgressUpdate(Integer ... values) {
	    }

		@Override
	    protected void onPostExecute(Integer result) {
			if(result.intValue() >=100 ) {
	    		progressBar.setVisibility(View.GONE);
				startActivity();
			}
			super.onPostExecute(result);
		}

		@Override
        protected void onCancelled() {
            super.onCancelled();
        }
	}

	@Override
	public void showProgress(boolean bshow) {
		if(progressBar != null){
			if(bshow){
				progressBar.setVisibility(View.VISIBLE);
			}
			else{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void showProgressMore(boolean bshow) {
		
	}
	ImageCropActivityReceiver receiver = null;
	class ImageCropActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("com.cysanix.adf.photopunch.imagedownload.finished".equals(action)) {
				// Defaults to 0 when the extra is missing; only the crop screen's request code is
				// handled, so downloads started elsewhere are ignored.
				int requestCode = intent.getIntExtra("com.cysanix.adf.photopunch.scanner.requestcode", 0);
				if(requestCode == PhotoPunchConstants.IMAGEDOWNLOAD_REQUESTCODE_IMAGECROP) {
					String imagePath = intent.getStringExtra("com.cysanix.adf.photopunch.scanner.path");
					try {
						// loadImageFromLocalFileSystem shows its own toast on failure; anything it
						// throws is dropped here.
						loadImageFromLocalFileSystem(imagePath);
					} catch(Exception e) {
					}
				}
			}
		}
		
	}
}
