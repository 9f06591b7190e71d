package com.skplanet.imagefilter.filter.impl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.skplanet.imagefilter.ImageFilterContext;

/**
 * A Bitmap as the head of a pipeline. processImage uploads it on the GL thread and sends it to the
 * targets.
 */
public class ImageFilterPicture extends ImageFilterSource {
	private static String TAG = ImageFilterPicture.class.getSimpleName();

	private Bitmap mBitmap;

	public ImageFilterPicture(ImageFilterContext context, Bitmap bitmap) {
		super(context);
		mBitmap = bitmap;
	}

	/**
	 * A null bitmap (missing lookup file) uploads nothing and keeps the size zero; the targets are
	 * still informed.
	 */
	@Override
	protected void prepareRender() {
		initializeOutputTextureIfNeeded();

		if(mBitmap != null && !mBitmap.isRecycled()) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOutputTexture);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);
			mPixelSizeOfImage.width = mBitmap.getWidth();
			mPixelSizeOfImage.height = mBitmap.getHeight();
		}

		super.prepareRender();
	}
}
