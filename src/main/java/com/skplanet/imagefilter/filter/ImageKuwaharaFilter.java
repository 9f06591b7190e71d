/*
 * Applies the Kuwahara fragment shader, which takes an integer radius plus the width and height of
 * one texel in texture coordinates. The texel sizes are first taken from the input size when the
 * object is built. setInputSize recomputes them whenever the input changes to a new non-zero size.
 * setUniformsForProgramAtIndex sends all three values each pass, so the setters never touch GL
 * state.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageKuwaharaFilter extends ImageFilter {
	private int mRadius = 3;
	/**
	 * Field initializers run after the parent constructor returns, so these read whatever input
	 * size the parent holds at that point. setTexelOffset replaces them later.
	 */
	private float mTexelWidthOffset = 1.0f/mInputTextureSize.width;
	private float mTexelHeightOffset = 1.0f/mInputTextureSize.height;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mRadiusUniform;
	private int mTexelWidthOffsetUniform;
	private int mTexelHeightOffsetUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageKuwaharaFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mRadiusUniform = GLES20.glGetUniformLocation(this.getProgram(), "radius");
	    mTexelWidthOffsetUniform = GLES20.glGetUniformLocation(this.getProgram(), "texelWidth");
	    mTexelHeightOffsetUniform = GLES20.glGetUniformLocation(this.getProgram(), "texelHeight");		
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_kuwahara.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		// The radius is sent with glUniform1i, so the shader's radius uniform must be an integer
		// type.
		GLES20.glUniform1i(mRadiusUniform, mRadius);
		GLES20.glUniform1f(mTexelWidthOffsetUniform, mTexelWidthOffset);
		GLES20.glUniform1f(mTexelHeightOffsetUniform, mTexelHeightOffset);
	}

	@Override
	protected void setInputSize(final CGSize newSize, final int textureIndex) {
		// The old size is copied before super.setInputSize replaces mInputTextureSize, so the
		// comparison below sees the previous value.
		CGSize oldInputSize = CGSize.zero();
		oldInputSize.set(mInputTextureSize);
		
		super.setInputSize(newSize, textureIndex);
		
		// Recomputes only when the size really changes to a non-zero value. Repeated calls with
		// the same size do nothing, and a zero size never reaches the division in setTexelOffset.
		if ((!CGSize.equalToSize(newSize, oldInputSize)) && (!CGSize.equalToSize(newSize, CGSize.zero()))) {
			setTexelOffset(newSize);
		}
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
     * An integer specifying the number of pixels out from the center pixel to test when applying the
     * filter. Default is 3.
     * 
     * A higher value for this parameter means a traversal of a larger number of pixels, which makes the
     * filter much more resource-intensive.
     */
	public void setRadius(final int newValue) {
		mRadius = newValue;
	}
	
	private void setTexelOffset(CGSize size) {
		// Each offset is the reciprocal of a dimension. A 640x480 input gives 0.0015625 and about
		// 0.0020833.
		mTexelWidthOffset = 1.0f / size.width;
	    mTexelHeightOffset = 1.0f / size.height;
	}
}
