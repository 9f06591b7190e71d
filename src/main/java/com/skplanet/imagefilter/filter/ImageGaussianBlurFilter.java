/*
 * A single-pass Gaussian blur with its own vertex and fragment shaders. Each draw uploads the blur
 * size and the texel offsets, which are one texel's size in texture coordinates. The offsets are
 * computed in the constructor from the size known then, and again in setInputSize when the size
 * actually changes.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageGaussianBlurFilter extends ImageFilter {

	private static String TAG = "GaussianBlurFilter";
	private int mBlurSizeUniform;
	private int mTexelWidthOffsetUniform;
	private int mTexelHeightOffsetUniform;
	
	private float mBlurSize;
	private float mTexelWidthOffset;
	private float mTexelHeightOffset;

	public ImageGaussianBlurFilter(ImageFilterContext context) {
		super(context);
		mBlurSize = 1.0f;
		// One texel as a fraction of the texture, taken from the input size the base class holds
		// at construction.
		mTexelWidthOffset = 1.0f / mInputTextureSize.width;
		mTexelHeightOffset = 1.0f / mInputTextureSize.height;
	}
	
	protected void init() {
		super.init();
		mBlurSizeUniform = GLES20.glGetUniformLocation(getProgram(), "blurSize");
		mTexelWidthOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidthOffset");
		mTexelHeightOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeightOffset");
	}

	protected String getVertexShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_vert_gaussianblur.vert");
	}
	
	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_gaussianblur.frag");
	}
	
	@Override
	protected void setInputSize(CGSize newSize, int textureIndex) {	
		// The current size is copied before super.setInputSize, so the comparison below sees the
		// size from before the update.
		CGSize oldInputSize = CGSize.zero();
		oldInputSize.set(mInputTextureSize);
		super.setInputSize(newSize, textureIndex);
		
		// Offsets are recomputed only for a new, nonzero size, so repeated calls with the same
		// size leave them untouched.
		if (!CGSize.equalToSize(newSize, oldInputSize) && !CGSize.equalToSize(newSize, CGSize.zero())) {
			setTexelOffset(newSize);
		}
	}

	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);
		
		GLES20.glUniform1f(mBlurSizeUniform, mBlurSize);
		GLES20.glUniform1f(mTexelWidthOffsetUniform, mTexelWidthOffset);
		GLES20.glUniform1f(mTexelHeightOffsetUniform, mTexelHeightOffset);
	}
	
	public void setBlurSize(float value) {		
		mBlurSize = value;
	}

	public float getBlurSize() {
		return mBlurSize;
	}

	/**
	 * For example, a 640 by 480 input gives 1 / 640 = 0.0015625 across and 1 / 480, about 0.00208,
	 * down.
	 */
	private void setTexelOffset(CGSize size) {
		mTexelWidthOffset = 1.0f / size.width;
		mTexelHeightOffset = 1.0f / size.height;
	}

}
