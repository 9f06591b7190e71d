/*
 * Runs the polar pixellate fragment shader, which takes a center point and a two-dimensional pixel
 * size. Both are stored on the Java side, and the setters write incoming values into them.
 * setUniformsForProgramAtIndex sends both as two-component values on each pass, after init() has
 * resolved their locations.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImagePolarPixellateFilter extends ImageFilter {
	private float[] mCenter = {0.5f, 0.5f};
	/**
	 * Pixel size as width and height fractions, 0.05 each by default. This CGSize instance is kept
	 * and updated through set by setPixelSize.
	 */
	private CGSize mPixelSize = CGSize.make(0.05f, 0.05f);
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mCenterUniform;
	private int mPixelSizeUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImagePolarPixellateFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mCenterUniform = GLES20.glGetUniformLocation(getProgram(), "center");
		mPixelSizeUniform = GLES20.glGetUniformLocation(getProgram(), "pixelSize");
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_polarpixellate.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		GLES20.glUniform2f(mCenterUniform, mCenter[0], mCenter[1]);
		// The pixel size is read through its getters each pass, so any update made by setPixelSize
		// is picked up on the next render.
		GLES20.glUniform2f(mPixelSizeUniform, mPixelSize.getWidth(), mPixelSize.getHeight());
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
     * The size of each pixel, with a default of (0.05, 0.05)
     */ 
	public void setPixelSize(CGSize pixelSize) {
		// Updates the field's own CGSize through set rather than storing the argument object.
		mPixelSize.set(pixelSize);
	}

	/**
     * The center about which to apply the distortion, with a default of (0.5, 0.5)
     */ 
	public void setCenter(final float[] newValue) {
		// Only the first two entries are read, and the array reference itself is not kept.
		mCenter[0] = newValue[0];
		mCenter[1] = newValue[1];
	}
}
