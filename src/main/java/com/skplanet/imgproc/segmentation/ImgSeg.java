/*
 * Wraps a native library that builds an alpha mask over an image from stroke seeds and renders
 * result bitmaps from that mask. The constructor copies the source into a mutable ARGB bitmap and
 * starts a mask history with one blank ALPHA_8 mask; each successful seeding pass appends a
 * modified copy of the newest mask, and the newest mask drives every render call. undo drops the
 * newest mask and re-renders from the one before it, while the history is trimmed from its oldest
 * end to maxSizeOfHistory. The bitmaps created here are recycled by destroy.
 */
package com.skplanet.imgproc.segmentation;

import android.graphics.Bitmap;
import android.util.Log;

import com.skplanet.imgproc.utility.ImgProcUtil;

import java.util.ArrayList;

public class ImgSeg {
    private static final String TAG = "ImgSeg";

    // constants
    public static final int AREA_SEED = 1;
    public static final int LINE_SEED = 2;
    public static final int USER_SEED = 3;
    public static final int MANUAL_SEED = 4;

    static {
        // The native methods below resolve against this library, loaded once when the class is
        // initialized.
        System.loadLibrary("ImageProcessing");
    }

    private Bitmap srcImg;
    private Bitmap segResultImg;
    private Bitmap displayResultImg;
    private int boundaryWidthOfResultImage;
    private int scaleFactor;
    /**
     * Upper bound on how many masks maskImgList keeps.
     */
    private int maxSizeOfHistory = 1024;

    // mask
    private ArrayList<Bitmap> maskImgList = new ArrayList<Bitmap>();

    // inverse = background modification
    Bitmap inverseSegResultImg = null;
    Bitmap inverseDisplayResultImg = null;

    private int orgW;
    private int orgH;

    public ImgSeg(Bitmap orgImg, int boundaryWidth) {
        orgW = orgImg.getWidth();
        orgH = orgImg.getHeight();
        boundaryWidthOfResultImage = boundaryWidth;

        srcImg = orgImg.copy(Bitmap.Config.ARGB_8888, true);
        maskImgList.add(Bitmap.createBitmap(orgW, orgH, Bitmap.Config.ALPHA_8));
        maskImgList.get(0).eraseColor(0);
        segResultImg = Bitmap.createBitmap(orgW, orgH, Bitmap.Config.ARGB_8888);
        displayResultImg = Bitmap.createBitmap(orgW, orgH, Bitmap.Config.ARGB_8888);

        // inverse = background modification
        inverseSegResultImg  = Bitmap.createBitmap(orgW, orgH, Bitmap.Config.ARGB_8888);
        inverseDisplayResultImg  = Bitmap.createBitmap(orgW, orgH, Bitmap.Config.ARGB_8888);
    }

    public int getMaxSizeOfHistory() {
		return maxSizeOfHistory;
	}

	public void setMaxSizeOfHistory(int maxSizeOfHistory) {
		this.maxSizeOfHistory = maxSizeOfHistory;
		resizeMaskImgList(maxSizeOfHistory);
	}

	/**
	 * Returns true only when the list was at or above size and has been trimmed to it; a shorter
	 * list is left alone and false returned. Sizes below 2 are refused because undo needs two
	 * entries to step back.
	 */
	private boolean resizeMaskImgList(int size) {
    	if(size < 2) {
    		Log.e(TAG, "Too small size for maximum history!");
    		return false;
    	}

        boolean ret = false;
    	if(maskImgList.size() >= size) {
    		while(maskImgList.size() > size) {
    			// Oldest masks come off the front and are recycled, since the list holds the only
    			// reference kept here.
    			Bitmap maskImg = maskImgList.remove(0);
                maskImg.recycle();
    		}
    		ret = true;
    	}

        return ret;
    }

	public ImgSeg(Bitmap orgImg) {
    	// Uses a boundary width of 2 for the rendered result.
    	this(orgImg, 2);
    }

    public void destroy(){
    	if(srcImg != null) {
    		srcImg.recycle();
    		srcImg = null;
    	}

    	if(segResultImg != null) {
        	segResultImg.recycle();
    		segResultImg = null;
    	}

        if(displayResultImg != null) {
        	displayResultImg.recycle();
    		displayResultImg = null;
    	}

        while(maskImgList.size() > 0) {
        	Bitmap maskImg = maskImgList.remove(0);
        	maskImg.recycle();
        }

        // inverse = background modification
        if(inverseSegResultImg != null) {
            inverseSegResultImg.recycle();
            inverseSegResultImg = null;
        }

        if(inverseDisplayResultImg != null) {
            inverseDisplayResultImg.recycle();
            inverseDisplayResultImg = null;
        }
    }

    public void undo() {
    	// ignore undo, if there is no history record
    	int maskIndex = maskImgList.size()-1;

        Log.e("undo", "size is " + maskImgList.size());

    	// Index 0 is the earliest mask kept, so at least two entries are needed before one can be
    	// removed.
    	if(maskIndex < 1) {
    		Log.e("undo", "No more undo is available!!!");
    		return;
    	}

    	// remove history record
    	Bitmap maskImg = maskImgList.remove(maskIndex);
    	maskImg.recycle();

        // The display and segmentation outputs are redrawn from the now newest mask so they match
        // the history.
        getResult(srcImg, maskImgList.get(maskImgList.size()-1), displayResultImg, segResultImg, boundaryWidthOfResultImage);
    }

    /**
	 * segmentation by arrayList of point array
	 */
	public boolean updateMaskbySeed(ArrayList<Line> Seeds, boolean isFG) {
        // Seeds are applied to a mutable copy so the stored history entry stays unchanged if every
        // seed fails.
        Bitmap currMaskImg = maskImgList.get(maskImgList.size()-1).copy(Bitmap.Config.ALPHA_8, true);

		// update current mask image
        boolean ret=false;
        for(Line seed : Seeds) {
        	// ret ends true when any seed reports a mask change; e.g. results false, true, false
        	// give true.
        	if(!updateMask(srcImg, currMaskImg,  seed.convertToFloatArr(), isFG, seed.getSeedType(), (int)seed.getRadius())&&!ret)
        		ret = false;
        	else
        		ret = true;
        }

        if(!ret) {
			Log.e(TAG, "there is no segmentation results in mask. It was canceled.");
			currMaskImg.recycle();
        } else {
			maskImgList.add(currMaskImg);
			getResult(srcImg, currMaskImg, displayResultImg, segResultImg, boundaryWidthOfResultImage);
			// Trimming after the append keeps the list at most maxSizeOfHistory entries long.
			resizeMaskImgList(maxSizeOfHistory);

			ret = true;
		}

        return ret;
    }

    public Bitmap getAlphaImg() {
        return maskImgList.get(maskImgList.size()-1);
    }

    /**
     * get segResultImg
     */
    public Bitmap getSegResultImg() {
    	return ImgProcUtil.trim(segResultImg);
    }

	// inverse = background modification
	public Bitmap getInverseSegResultImg() {

        // The inverse image is recomputed from the newest mask on every call, unlike
        // getSegResultImg, which returns what the last update or undo rendered.
        Bitmap currMaskImg = maskImgList.get(maskImgList.size()-1);
		getInverseSegResultImg(srcImg, currMaskImg, inverseSegResultImg);

		return inverseSegResultImg;
	}

    public Bitmap getDisplayResultImg() {
		return displayResultImg;
	}

	public Bitmap getInverseDisplayResultImg() {
		Bitmap currMaskImg = maskImgList.get(maskImgList.size()-1);
		getInverseDisplayResultImg(srcImg, currMaskImg, inverseDisplayResultImg);

		return inverseDisplayResultImg;
	}

	public boolean hasResult() {
    	// True when the history holds two or more masks, the same condition undo needs to step
    	// back.
    	return maskImgList.size() >= 2;
    }

	// native
    private native boolean updateMask(Bitmap srcImg, Bitmap maskImg, float[] seed, boolean isFGSeed, int seedType, int seedWidth) throws OutOfMemoryError;
    private native void getResult(Bitmap srcImg, Bitmap maskImg, Bitmap displayResultImg, Bitmap segResultImg, int boundaryWidth);

    // inverse = background modification
    private native void getInverseSegResultImg(Bitmap srcImg, Bitmap maskImg, Bitmap inverseSegResultImg);
    private native void getInverseDisplayResultImg(Bitmap srcImg, Bitmap maskImg, Bitmap inverseDisplayResultImg);

}
