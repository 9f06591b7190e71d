package com.cysanix.adf.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;

import com.skplanet.imgproc.utility.ImgProcUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap 생성에 대한 유틸리티 클래스
 * 1. FastBitmap 구현
 * 2. BitmapScaleType
 * 3. 파일로 부터 Bitmap 로딩
 * 
 * 사용 예제
 * 	// Begin 4. 이미지 로드 및 표시
	// 4.1 파일로 부터 이미지 로딩
	Bitmap photo = ImageUtils.loadImageFromLocalFileSystem( filename,dstWidth,dstHeight);
	// 4.2 FastBitmapDrawable Convert(화면 크기별 출력)
	FastBitmapDrawable fastDrawable = ImageUtils.createFastBitmapDrawable(photo,
			ImageUtils.SCALETYPE_FITXY,
			imageFastBitmapDrawableStoreMenu.width,
			imageFastBitmapDrawableStoreMenu.height);
	if (fastDrawable != null) {
		// 4.3 이미지 표시 : 이전 이미지 메모리에서 삭제
		imageFastBitmapDrawableStoreMenu.clear();
		// 4.4 이미지 표시 : 새로운 이미지
		imageFastBitmapDrawableStoreMenu.setDrawable(fastDrawable);
	}
	// End 4. 이미지 로드 및 표시
 */
public class ImageUtils {

    /**
     * Values for createFastBitmapDrawable's scaletype argument. Any other value makes it return
     * null.
     */
    public static final int SCALETYPE_NONE		    = 0;
    public static final int SCALETYPE_FITXY 		= 1;
    public static final int SCALETYPE_CENTER_CROP 	= 2;
    public static final int SCALETYPE_CENTER_INSIDE	= 3;
    
    /**
     * Bitmap을 그리기 위한 Drawable 클래스
     */
    public static class FastBitmapDrawable extends Drawable {
    	private static final String TAG = FastBitmapDrawable.class.getSimpleName();
    	
        /**
         * Drawn unscaled at (0,0). The drawable's bounds are never consulted, so the bitmap must
         * already be at display size.
         */
        private Bitmap mBitmap;

        /**
         * Bitmap 객체를 이용하여 Drawable 객체를 생성한다.
         * @param b 이미지 Bitmap
         */
        public FastBitmapDrawable(Bitmap b) {
            mBitmap = b;
        }

        /**
         * 캔버스의 (0,0) 위치에 이미지를 그린다.
         * @param canvas 캔버스
         */
        @Override
        public void draw(Canvas canvas) {
            // A recycled bitmap is skipped and logged, so a draw after recycle() does nothing.
            if (mBitmap != null && !mBitmap.isRecycled()) {
                canvas.drawBitmap(mBitmap, 0.0f, 0.0f, null);
            } else {
            	LogU.e(TAG, "FastBitmapDrawable : mBitmap is null");
            }
        }

        /**
         * Alpha값 설정 : 구현하지 않음
         * @param alpha Alpha값
         */
        @Override
        public void setAlpha(int alpha) {
        }

        /**
         * Opacity값 리턴
         * @return Opacity값
         */
        @Override
        public int getOpacity() {
            // Always reports OPAQUE, whatever the bitmap's pixels. setAlpha and setColorFilter are
            // no-ops, so this drawable cannot be faded or tinted.
            return PixelFormat.OPAQUE;
        }

        /**
         * 색상 필터 값 설정 : 구현하지 않음
         * @param cf 색상 필터
         */
        @Override
        public void setColorFilter(ColorFilter cf) {
        }

	    /**
	     * Bitmap 객체를 리턴
	     *
	     * @return bitmap 객체
	     */
	    public Bitmap getBitmap() {
	    	return mBitmap;
	    }

	    /**
	     * 메모리에서 이미지를 해제한다.
	     */
	    public void recycle() {
	        if (mBitmap != null) {
	        	// The field is cleared before recycling, so a second recycle() is a no-op and
	        	// later draws take the logging branch.
	        	Bitmap b = mBitmap;
	            mBitmap = null;
	            b.recycle(); 
	        }
	    }
    }
    
    /**
     * 이미지를 스케일링 하기 위한 FastBitmapDrawable 객체를 만들어 반환한다.
     */
    public static FastBitmapDrawable createFastBitmapDrawable(Bitmap bitmap, int scaletype, int width, int height)
    {
    	// Stays null for an unrecognised scaletype.
    	FastBitmapDrawable d = null;
    	if ( scaletype == SCALETYPE_NONE ) {
    		d = new ImageUtils.FastBitmapDrawable(bitmap);	
    	}
    	else if ( scaletype == SCALETYPE_FITXY ){
			// The bitmap is stretched to exactly width x height, and its aspect ratio is not kept.
			Bitmap image_bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			d = new ImageUtils.FastBitmapDrawable(image_bitmap);
		}
		else{
			// Per-axis scale to the target. For a 200x100 bitmap and a 100x100 target, ratewidth
			// is 0.5 and rateheight is 1.0.
			float ratewidth = width * 1.0f / bitmap.getWidth();
			float rateheight = height * 1.0f / bitmap.getHeight();
			if ( scaletype == SCALETYPE_CENTER_CROP ) {
        		// The larger factor makes both sides cover the target. In the example, rate is
        		// 1.0, the scaled size is 200x100, and the crop starts at x=(200-100)/2=50.
        		float rate = (ratewidth > rateheight) ? ratewidth:rateheight; 
        		// Adding 0.5f before the int cast rounds to the nearest pixel, so the covering
        		// side lands exactly on the target size.
        		int new_width = (int)(bitmap.getWidth() * rate + 0.5f);
        		int new_height = (int)(bitmap.getHeight() * rate + 0.5f);
        		Bitmap image_bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
        		int image_posx = 0;
        		int image_posy = 0;
        		Bitmap image_bitmap2;
        		// When the width factor wins, the scaled width equals the target, so only the
        		// vertical excess is cropped.
        		if ( ratewidth > rateheight ) {
        			image_posy = (new_height - height) / 2;
        			image_bitmap2 = Bitmap.createBitmap(image_bitmap, image_posx, image_posy, width, height); 
        		} 
        		else {
        			image_posx = (new_width - width) / 2;
        			image_bitmap2 = Bitmap.createBitmap(image_bitmap, image_posx, image_posy, width, height); 
        		}
        		d = new ImageUtils.FastBitmapDrawable(image_bitmap2);
			}
			else if ( scaletype == SCALETYPE_CENTER_INSIDE ) {
        		// The smaller factor fits the whole image. In the example, rate 0.5 gives 100x50,
        		// drawn at y=(100-50)/2=25 inside the 100x100 result.
        		float rate = (ratewidth < rateheight) ? ratewidth:rateheight; 
        		int new_width = (int)(bitmap.getWidth() * rate + 0.5f);
        		int new_height = (int)(bitmap.getHeight() * rate + 0.5f);
				Bitmap image_bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
				Bitmap image_bitmap2 = Bitmap.createBitmap(width, height, image_bitmap.getConfig());
				Canvas c = new Canvas(image_bitmap2);
				// API 9, 10에서는 흰색, 그 외에는 투명색으로 배경을 채운다.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD) {
					c.drawColor(Color.WHITE);
				} else {
					c.drawColor(Color.TRANSPARENT);
				}
				Rect scaleRect;
	        	// When the width factor is larger, the height fits and the empty bands are left
	        	// and right.
	        	if ( ratewidth > rateheight ) {
	        		scaleRect = new Rect((width-new_width)/2,0,(width-new_width)/2+new_width,height);
	        	}
	        	else {
	        		scaleRect = new Rect(0,(height-new_height)/2,width,(height-new_height)/2+new_height);
	        	}
	        	c.drawBitmap(image_bitmap, null, scaleRect, null);
	        	d = new ImageUtils.FastBitmapDrawable(image_bitmap2);
			}
		}
    	return d;
    }
    
    public static class Dimension 
    {
    	public int width;
    	public int height;
    	public Dimension(int w,int h){
    		width = w;
    		height = h;
    	}
    }
    
    /**
     * Returns 0 when no reduction is needed and 1 for a zero thumbnail. Otherwise it returns half
     * the first power of two whose multiple of thumbnail reaches original, capped at 8. For
     * example, 300 against 100 gives 2, and 1000 against 100 gives 8.
     */
    private static int calSampleSize(int original,int thumbnail){
    	if ( original <= thumbnail ) {
    		return 0;
    	}
    	if ( thumbnail == 0 ) {
    		return 1;
    	}
    	int samplesize = 1;
    	while( thumbnail * samplesize < original ) {
    		samplesize = samplesize << 1; // x2
    		if( samplesize > 10 )
    			break;
    	}
    	return samplesize / 2;	
    }
    /**
     * 이미지의 사이즈를 리턴한다.
     *
     * @param fileName 이미지 파일의 전체 경로를 포함하는 파일명
     * @return 이미지 크기
     */
    public static Dimension getBitmapDimension(String fileName)
    {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			// Only the header is read. An undecodable file reports -1x-1 and a thrown exception
			// gives 0x0; getBitmapOptionsFromDimension turns either into null.
			return new Dimension(options.outWidth, options.outHeight);
		} catch (Exception e) {}
		return new Dimension(0,0);
    }
    
    /**
     * 이미지에 대한 Thumbnail 크기에 맞도록 로딩 옵션을 리턴한다.
     * 
     * @param fileName 로딩 옵션을 구하고자 하는 이미지의 전체 파일 경로명
     * @param thumbnail_width Thumbnail 이미지의 넓이
     * @param thumbnail_height	Thumbnail 이미지의 높이
     * @return 이미지 로딩 옵션
     */
    public static BitmapFactory.Options getBitmapOptions(String fileName,int thumbnail_width,int thumbnail_height)
    {
    	Dimension dim = getBitmapDimension(fileName);
    	return getBitmapOptionsFromDimension(dim,thumbnail_width,thumbnail_height);
    }
    
    /**
     * 입력 스트림으로 부터 이미지의 사이즈를 리턴한다.
     *
     * @param is 이미지 입력 스트림
     * @return 이미지 크기
     */
    public static Dimension getBitmapDimensionFromURL(InputStream is)
    {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This header read advances the stream.
			BitmapFactory.decodeStream(is, null, options);
			return new Dimension(options.outWidth, options.outHeight);
		} catch (Exception e) {}
		return new Dimension(0,0);
    }
    
    /**
     * 입력 스트림으로 부터 이미지에 대한 Thumbnail 크기에 맞도록 로딩 옵션을 리턴한다.
     * 
     * @param is 로딩 옵션을 구하고자 하는 이미지의 입력 스트림
     * @param thumbnail_width Thumbnail 이미지의 넓이
     * @param thumbnail_height	Thumbnail 이미지의 높이
     * @return 이미지 로딩 옵션
     */
    public static BitmapFactory.Options getBitmapOptionsFromURL(InputStream is,int thumbnail_width,int thumbnail_height)
    {
		Dimension dim = getBitmapDimensionFromURL(is);
		return getBitmapOptionsFromDimension(dim,thumbnail_width,thumbnail_height);
    }
    
    /**
     * 이미지 크기에 대한 Thumbnail 크기에 맞도록 로딩 옵션을 리턴한다.
     *
     * @param  dim 이미지의 크기
     * @param thumbnail_width Thumbnail 이미지의 넓이
     * @param thumbnail_height Thumbnail 이미지의 높이
     * @return 이미지 로딩 옵션, 이미지 크기가 0 이하이면 null
     */
    private static BitmapFactory.Options getBitmapOptionsFromDimension(Dimension dim,int thumbnail_width,int thumbnail_height)
    {
    	// Callers must handle a null return when the size is unknown.
    	if ( dim.width <= 0 || dim.height <= 0 ) {
    		return null;
    	}
		
    	int samplesize_width = ImageUtils.calSampleSize(dim.width,thumbnail_width);
    	int samplesize_height = ImageUtils.calSampleSize(dim.height,thumbnail_height);    	
    	
    	// The stronger reduction of the two axes is used.
    	int samplesize = ( samplesize_width > samplesize_height ) ? samplesize_width:samplesize_height;
    	
    	BitmapFactory.Options op = new BitmapFactory.Options();
    	// Below 2 there is no subsampling, and the requested thumbnail size is placed in the out
    	// fields instead.
    	if ( samplesize > 1 ) {
    		op.inSampleSize = samplesize;
    		op.inJustDecodeBounds = false;
    	}
    	else {
    		op.inSampleSize = 1;
 			op.outHeight = thumbnail_height;
    		op.outWidth = thumbnail_width;
    	}	
 		return op;
    }
    
    private static void closeQuietly(InputStream s) {
    	if (s != null) {
    		try {
    			s.close();
    		} catch (IOException e) {
    		}
    	}
    }
    
    /**
     * Same as the four-argument version without EXIF rotation.
     */
    public static Bitmap loadImageFromLocalFileSystem(String filename, int dstWidth, int dstHeight) {
    	return loadImageFromLocalFileSystem(filename, dstWidth, dstHeight, false);
    }
    
    /**
     * 리소스에서 이미지를 로딩한다.
     * @param filename 리소스 파일명
     * @param dW 표시될 이미지의 너비
     * @param dH 표시될 이미지의 높이
     * @param am 이미지를 읽어들일 Resource의 Asset Manager 객체
     * @return 이미지 Bitmap
     */
    public static Bitmap loadImageFromLocalResource(String filename, int dW, int dH, AssetManager am) {
    	Bitmap photo = null;
    	InputStream is = null;
		try {
			is = am.open(filename);	
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opt);
			int oriW = opt.outWidth;
				int oriH = opt.outHeight;

			// The sample size is 2^floor(log2(largest ratio)). A 4000x3000 image into 1000x1000
			// gives ratio 4 and a size of 4. A 3000-pixel side into 1000 gives 2. A ratio below 1
			// gives 1.
			int samplesize = (int) Math.pow(2, (int) (Math.log(Math
					.max((float)oriW/dW, (float)oriH/dH)) / Math.log(2)));
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = samplesize;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The bounds pass has read the stream, so the asset is opened again for the pixels.
			is.close();
			is = am.open(filename);
			photo = BitmapFactory.decodeStream(is, null, opt);					
		
			is.close();
		} catch (OutOfMemoryError e) {
			// Any failure, including running out of memory, is reported to analytics and null is
			// returned.
			AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
		} catch (Exception e) {
			AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
		} finally {
			closeQuietly(is);
		}
		return photo;
    }
    
    /**
     * 이미지 풀 경로를 이용하여 이미지를 로딩한다.
     * @param filePath 이미지 전체 경로를 포함한 이미지 파일명
     * @param dW 표시될 이미지의 너비
     * @param dH 표시될 이미지의 높이
     * @param bExifRotation EXIF 방향 정보에 따라 이미지를 회전할지 여부
     * @return 이미지 Bitmap
     */
    public static Bitmap loadImageFromLocalFileSystem(String filePath, int dW, int dH, boolean bExifRotation)
    {
    	Bitmap photo = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, opt);
			int oriW = opt.outWidth;
				int oriH = opt.outHeight;

			// Same power-of-two sample size as in loadImageFromLocalResource.
			int samplesize = (int) Math.pow(2, (int) (Math.log(Math
					.max((float)oriW/dW, (float)oriH/dH)) / Math.log(2)));
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = samplesize;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			photo = BitmapFactory.decodeFile(filePath, opt);					
			
			// Rotation is applied after decoding, and the rotated bitmap replaces the result.
			if ( bExifRotation ) {
				ExifInterface exif = new ExifInterface(filePath);
				int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	            int exifDegree = com.skplanet.imgproc.utility.ImgProcUtil.exifOrientationToDegrees(exifOrientation);
	            if ( exifDegree != 0 ) {
		            photo = com.skplanet.imgproc.utility.ImgProcUtil.rotate(photo,exifDegree); // note: imgproc sdk 사용
	            }
			}
		} catch (OutOfMemoryError e) {
			AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
		} catch (Exception e) {
			AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
		}
		return photo;
    }
    
    /**
     * 전체 경로를 포함한 이미지 Uri를 이용하여 이미지를 로딩한다.
     * @param context 컨텍스트
     * @param uri 이미지 Uri
     * @param dW 표시될 이미지의 너비
     * @param dH 표시될 이미지의 높이
     * @return 이미지 Bitmap
     */
    public static Bitmap loadImageFromUri(Context context, Uri uri, int dW, int dH)
    {
		Bitmap photo = null;
		InputStream input = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			input = context.getContentResolver().openInputStream(uri);
			BufferedInputStream data = new BufferedInputStream(input);
			BitmapFactory.decodeStream(data, null, opt);
			data.close();
			
			int oriW = opt.outWidth;
			int oriH = opt.outHeight;
			
			// Same power-of-two sample size as in loadImageFromLocalResource.
			int samplesize = (int) Math.pow(2, (int) (Math.log(Math
					.max((float)oriW/dW, (float)oriH/dH)) / Math.log(2)));

			opt.inJustDecodeBounds = false;
			opt.inSampleSize = samplesize;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;			

			// The Uri is opened again because the bounds pass consumed and closed the first
			// stream.
			input = context.getContentResolver().openInputStream(uri);
			BufferedInputStream decodeData = new BufferedInputStream(input);
			photo = BitmapFactory.decodeStream(decodeData, null, opt);					
			decodeData.close();
			
		} catch (OutOfMemoryError e) {
			AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
		} catch (Exception e) {
			AnalyticsUtils.getInstance().trackEvent("ERROR", e.getClass().getName(), 1);
		} finally {
			closeQuietly(input);
		}
		
		return photo;
    }
    
}
