/*
 * Provides general bitmap helpers: native trimming, cropping, flipping, alpha copying and
 * perspective warping, plus Java code to load an image picked through an Intent, resolve a URI to
 * a file path, rotate, and save PNG files. Native routines that fill a caller-supplied bitmap are
 * wrapped by methods that first allocate a same-sized ARGB_8888 result. Failures while loading,
 * decoding, rotating and saving are caught rather than thrown, so callers get null or the
 * unchanged bitmap.
 */
package com.skplanet.imgproc.utility;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImgProcUtil {
	
	static {
        // Loaded when the class initialises, so the native methods are linked before first use.
        System.loadLibrary("ImageProcessing");
    }

	public static final int RETURN_ONLY_RESULT = 1;
	public static final int RETURN_WITH_HIGHLIGHT_RESULT = 2;
	public static final int RETURN_WITH_CONTOUR_RESULT = 3;
	public static final int RETURN_WITH_BACKGROUND = 4;
	public static final int RETURN_WITH_BLURRED_BACKGROUND = 5;
	
	public static native Bitmap alphaBlending(Bitmap src, Bitmap fgnd); 
	
	public static native Bitmap chgDepthAlphaColor(Bitmap src, int depth, int select);
	
	public static native void convertGrayImg(Bitmap src, Bitmap rst);
	
	public static native void trimalphabitmap(Bitmap bitmap, int [] bound);
	
	public static native Bitmap cropbitmap(Bitmap bitmap, Bitmap rst, int x, int y);
	
	public static native void copyAlpha(Bitmap bitmap, Bitmap maskBitmap, int option);
	
	public static native void hflip(Bitmap bitmap, Bitmap rst);	

	public static native void vflip(Bitmap bitmap, Bitmap rst);
		
	public static native Bitmap regression(Bitmap src, Bitmap warp_pts);
	
	private static native boolean warpPerspectiveTransformInit(Bitmap srcBitmap, Bitmap dstBitmap, float srcX0, float srcY0, float srcX1, float srcY1, float srcX2, float srcY2, float srcX3, float srcY3, float dstX0, float dstY0, float dstX1, float dstY1, float dstX2, float dstY2, float dstX3, float dstY3); 
	
	/**
	 * Crops to the box the native routine writes into bound as left, top, right, bottom, where
	 * width is right-left and height is bottom-top; {10, 5, 110, 55} yields a 100x50 bitmap at
	 * (10, 5). An empty box returns src itself rather than a copy.
	 */
	public static Bitmap trim(Bitmap src) {
		int[] bound = new int[4];
		trimalphabitmap(src, bound);
		if (bound[2]-bound[0] > 0 && bound[3]-bound[1] > 0)
			return Bitmap.createBitmap(src, bound[0], bound[1], bound[2]-bound[0], bound[3]-bound[1]);
		else
			return src;
	}
	
	public static void copyAlpha(Bitmap alphaSrc, Bitmap target) {
		copyAlpha(alphaSrc, target, 0);
	}			
	
	/**
	 * When the request covers the whole image, nothing is copied and src comes back as it is.
	 */
	public static Bitmap cropAlphaBitmap(Bitmap src, int x, int y, int width, int height) {		
		if (x != 0 || y != 0 || width != src.getWidth() || height != src.getHeight()) {
			int cropW = width;
			int cropH = height;
			// Width and height are clamped to the source edges: x=150 with width 100 on a 200-wide
			// source gives cropW 50.
			if (x + width > src.getWidth())
				cropW = src.getWidth() - x;
			if (y + height > src.getHeight())
				cropH = src.getHeight() - y;
			Bitmap cropBitmap = Bitmap.createBitmap(cropW, cropH, Bitmap.Config.ARGB_8888);
			src = cropbitmap(src, cropBitmap, x, y);
		}
		
		return src;
	}	

	/**
	 * Decodes the image named by the Intent's data URI, subsampled toward screen size. It then
	 * scales the image so its longer side equals MAX_SIZE, which can also enlarge small images.
	 * Any failure, including a file that cannot be decoded, gives null.
	 */
	public static Bitmap loadImageFromIntent(Activity act, Intent intent, int MAX_SIZE) {

		DisplayMetrics dm = new DisplayMetrics();
		Display display = act.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int dW = dm.widthPixels;
		int dH = dm.heightPixels;

		Bitmap bitmap = null;
		try {
			Uri imageUri = intent.getData();
			String imagePath = ImgProcUtil.getFilePathByUri(act, imageUri);

			// Read the original dimensions of the image
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, opt);
			int oriW = opt.outWidth;
			int oriH = opt.outHeight;

			// Make a ratio for resizing
			int samplesize = (int) Math.pow(2, (int) (Math.log(Math.max(
					(float) oriW / dW, (float) oriH / dH))
					/ Math.log(2)));
			// inSampleSize is 2 raised to the truncated log2 of the larger image-to-screen ratio.
			// A 4000x3000 photo on a 1080x1920 screen has ratios 3.70 and 1.56; log2 of 3.70 is
			// about 1.89, so the sample size is 2. An image smaller than the screen gives 0 or 1,
			// which BitmapFactory treats as no subsampling.
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = samplesize;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

			Bitmap selPhoto = BitmapFactory.decodeFile(imagePath, opt);

			// Scale to fit within MAX_SIZE
			int deW = selPhoto.getWidth();
			int deH = selPhoto.getHeight();
			// With MAX_SIZE 1024, the 2000x1500 decode above gets scale 0.512 and becomes
			// 1024x768.
			float scale = Math.min((float) MAX_SIZE / deW, (float) MAX_SIZE
					/ deH);

			bitmap = Bitmap.createScaledBitmap(selPhoto, (int) (deW * scale),
					(int) (deH * scale), true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	public static Bitmap vflip(Bitmap src) {
		Bitmap rt = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		vflip(src, rt);	
		return rt;
	}
	
	public static Bitmap hflip(Bitmap src) {
		Bitmap rt = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		hflip(src, rt);	
		return rt;
	}
	
	/**
	 * Rotates the image around its center.
	 * 
	 * @param bitmap
	 *            the image to rotate
	 * @param degrees
	 *            indicates the degree as which the image will be rotated
	 * @return the rotated image, or the original one if rotation failed
	 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees != 0 && bitmap != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) bitmap.getWidth() / 2,
					(float) bitmap.getHeight() / 2);
			try {
				Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), m, true);
				// createBitmap may return the same instance; if it fails, including with
				// OutOfMemoryError, the original bitmap is returned.
				if (bitmap != converted) {
					bitmap = converted;
				}
			} catch (OutOfMemoryError | Exception ex) {
			}
		}
		return bitmap;
	}
	
	/**
	 * For content URIs the path is the MediaStore DATA column of the first row; for file URIs it
	 * is the path part; for other schemes, or on any exception, it is the URI string. An empty
	 * cursor leaves the result as "unknown".
	 */
	public static String getFilePathByUri(Activity activity, Uri uri){
		
		Cursor cursor = null;
		String filePath = "unknown";
		Uri filePathUri = uri;
		String scheme = uri.getScheme();
		try {
			
			if (scheme != null && scheme.compareTo("content") == 0) {
				cursor = activity.getContentResolver().query(uri, null, null, null, null);
 				if (cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					filePathUri = Uri.parse(cursor.getString(column_index));
					filePath =  filePathUri.toString();
				}
			}else if (scheme != null && scheme.compareTo("file") == 0) {
				filePath = filePathUri.getPath();
			} else {
				filePath = uri.toString();
			}
		} catch (Exception e) {
			filePath = uri.toString();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return filePath;
	}
	
	/**
	 * Unlike the Activity form, a file URI yields the whole URI string, and any other scheme
	 * yields "unknown_" followed by the URI. Exceptions propagate, and the URI must have a scheme
	 * because getScheme() is compared directly.
	 */
	public static String getFilePathByUri(ContentResolver cr, Uri uri){
		
		Cursor cursor = null;
		String filePath = "unknown";
		Uri filePathUri = uri;

		if (uri.getScheme().compareTo("content") == 0) {
			cursor = cr.query(uri, null, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					filePathUri = Uri.parse(cursor.getString(column_index));
					filePath =  filePathUri.toString();
				}
			} finally {
				cursor.close();
			}
		}else if (uri.getScheme().compareTo("file") == 0) {
			filePath = filePathUri.toString();
		} else {
			filePath += "_" + filePathUri.toString();
		}
		
		return filePath;
	}
	
	/**
	 * Get rotation info from file's EXIF header and returns degree of
	 * rotation(0, 90, 180, 270)
	 * 
	 * @param exifOrientation
	 *            Rotation info in EXIF header. Enumeration of
	 *            android.media.ExifInterface.ORIENTATION_*
	 * @return rotation in degrees
	 */
	public static int exifOrientationToDegrees(int exifOrientation) {
		// Orientations other than the three plain rotations, mirrored ones included, map to 0.
		if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}
	
	public static Bitmap decodeAlphaBitmapFromFile(String filePath) {
		return decodeAlphaBitmapFromFile(filePath, 1);
	}
	
	public static Bitmap decodeAlphaBitmapFromFile(String filePath, int inverted) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// ARGB_8888 keeps the alpha channel; decodeFile gives null for a file it cannot decode.
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, opts);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static void saveAlphaBitmapToFile(Bitmap src, String filePath){
		saveBitmapToFileCache(src, filePath);
	}
	
	public static void saveAlphaBitmapToFile(Bitmap src, Bitmap alpha, String filePath){
		// The mask path inserts _alpha before the last four characters, so "out/img.png" becomes
		// "out/img_alpha.png"; the path must be at least four characters long.
		String alphaFilePath = filePath.substring(0, (filePath.length()-4)) + "_alpha" + filePath.substring(filePath.length()-4);
		saveBitmapToFileCache(src, filePath);
		saveBitmapToFileCache(alpha, alphaFilePath);
	}
	
	/**
	 * Writes PNG, where the quality value is ignored because the format is lossless. Failures are
	 * printed and not rethrown, and the stream is flushed and closed whenever it was opened.
	 */
	public static void saveBitmapToFileCache(Bitmap bitmap, String strFilePath) {
		File fileCacheItem = new File(strFilePath);
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileCacheItem);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(out != null){
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Pairs source and destination corners by list index and returns the native result. Null
	 * bitmaps, or lists without exactly four points, return false without calling native code.
	 */
	public static boolean warpPerspectiveTransform(Bitmap srcBitmap, Bitmap dstBitmap, ArrayList<PointF> srcCoordinate, ArrayList<PointF> dstCoordinate) {

		if (srcBitmap == null || dstBitmap == null)
			return false;
		if(srcCoordinate.size() == 4 && dstCoordinate.size() == 4) {
			return warpPerspectiveTransformInit(srcBitmap, dstBitmap, srcCoordinate.get(0).x, srcCoordinate.get(0).y, srcCoordinate.get(1).x, srcCoordinate.get(1).y, 
					srcCoordinate.get(2).x, srcCoordinate.get(2).y, srcCoordinate.get(3).x, srcCoordinate.get(3).y, dstCoordinate.get(0).x, dstCoordinate.get(0).y, 
					dstCoordinate.get(1).x, dstCoordinate.get(1).y, dstCoordinate.get(2).x, dstCoordinate.get(2).y, dstCoordinate.get(3).x, dstCoordinate.get(3).y);
		} else
			return false;
	}
}
