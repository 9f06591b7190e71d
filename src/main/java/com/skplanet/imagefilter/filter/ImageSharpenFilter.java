/*
 * Sharpens the image using its own vertex and fragment shaders. It is driven by a sharpness amount
 * and the reciprocal width and height of the input. The reciprocals are computed in
 * setImageFactor, which setInputSize calls only when the input changes to a new non-zero size.
 * setUniformsForProgramAtIndex uploads all three values each pass, after init() resolves their
 * locations.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageSharpenFilter extends ImageFilter {
	private float mSharpness = 0.0f;
	/**
	 * Both factors stay at Java's default 0 until a non-zero input size is received.
	 */
	private float mImageWidthFactor;
	private float mImageHeightFactor;
	
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mSharpnessUniform;
	private int mImageWidthFactorUniform;
	private int mImageHeightFactorUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageSharpenFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mSharpnessUniform  = GLES20.glGetUniformLocation(getProgram(), "sharpness");
		mImageWidthFactorUniform  = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
		mImageHeightFactorUniform  = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
	}
	
	@Override
	protected String getVertexShaderString() {
		// Unlike the other filters here, this one supplies its own vertex shader as well as its
		// fragment shader.
		return ImageGLUtils.loadShaderString("/res/raw/shader_vert_sharpen.vert");
	}
	
	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_sharpen.frag");
	}

	@Override
	protected void setInputSize(final CGSize newSize, final int textureIndex) {
		CGSize oldInputSize = CGSize.zero();
		// The previous size is copied before the parent updates mInputTextureSize, so the test
		// below can detect a change.
		oldInputSize.set(mInputTextureSize);
		
		super.setInputSize(newSize, textureIndex);
		
		// Skipping a zero size keeps setImageFactor from dividing by zero. Skipping an unchanged
		// size avoids redundant work.
		if ((!CGSize.equalToSize(newSize, oldInputSize)) && (!CGSize.equalToSize(newSize, CGSize.zero()))) {
			setImageFactor(newSize);
		}
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		// Sent on each pass, so setSharpness needs no GL context and applies from the next render.
		GLES20.glUniform1f(mSharpnessUniform, mSharpness);
		GLES20.glUniform1f(mImageWidthFactorUniform, mImageWidthFactor);
		GLES20.glUniform1f(mImageHeightFactorUniform, mImageHeightFactor);
	}
	
	/*****************************************************
	 * 
	 * private method
	 * 
	 *****************************************************/
	private void setImageFactor(CGSize size) {
		// Reciprocals of the input dimensions. An 800x600 input gives 0.00125 and about 0.0016667.
		mImageWidthFactor = 1.0f / size.width;
		mImageHeightFactor = 1.0f / size.height;
	}

	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
	 * Sharpness, with 0.0 as the normal (unsharpened) level
	 */
	public void setSharpness(final float newValue) {
		mSharpness = newValue;
	}
}
