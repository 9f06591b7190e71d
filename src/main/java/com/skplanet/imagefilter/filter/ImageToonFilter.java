/*
 * Toon filter whose vertex and fragment shaders take an edge threshold, default 0.2, a number of
 * quantization levels, default 10, and the width and height of one texel. ImageSmoothToonFilter
 * uses it as the stage after its blur. The setters only store values. Each uniform pass writes all
 * four after the base class's uniforms, so changes take effect on the next draw. init must follow
 * the base init because it queries getProgram() for the uniform locations.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageToonFilter extends ImageFilter {
	private static String TAG = ImageToonFilter.class.getSimpleName();
	
	private float mThreshold = 0.2f;
	private float mQuantizationLevels = 10.0f;
	/**
	 * Field initializers run after the base constructor, so these start from whatever input size
	 * the base class holds at that point; setInputSize replaces them once a new nonzero size
	 * arrives.
	 */
	private float mTexelWidthOffset = 1.0f / mInputTextureSize.width;
	private float mTexelHeightOffset = 1.0f / mInputTextureSize.height;
	private int mThresholdUniform;
	private int mQuantizationLevelsUniform;
	private int mTexelWidthOffsetUniform;
	private int mTexelHeightOffsetUniform;

	public ImageToonFilter(ImageFilterContext context) {
		super(context);
	}

	protected void init() {
		super.init();
		
		mThresholdUniform = GLES20.glGetUniformLocation(getProgram(), "threshold");
		mQuantizationLevelsUniform = GLES20.glGetUniformLocation(getProgram(), "quantizationLevels");
		mTexelWidthOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
		mTexelHeightOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
	}

	protected String getVertexShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_vert_toon.vert"); 
	}

	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_toon.frag");
	}

	protected void setInputSize(CGSize size, int textureIndex) {
		// The prior size is copied before the base call; recomputation happens only for a size
		// that is both new and nonzero, so zero is never divided into.
		CGSize oldInputSize = CGSize.zero();
		oldInputSize.set(mInputTextureSize);

		super.setInputSize(size, textureIndex);

		if ((!(CGSize.equalToSize(size, oldInputSize))) &&
				(!(CGSize.equalToSize(size, CGSize.zero())))) {
			setTexelOffset(size);
		}
	}

	protected void setUniformsForProgramAtIndex(int programIndex) {
		super.setUniformsForProgramAtIndex(programIndex);
		
		GLES20.glUniform1f(mThresholdUniform, mThreshold);
		GLES20.glUniform1f(mQuantizationLevelsUniform, mQuantizationLevels);

		GLES20.glUniform1f(mTexelWidthOffsetUniform, mTexelWidthOffset);
		GLES20.glUniform1f(mTexelHeightOffsetUniform, mTexelHeightOffset);
	}
	
	/**
	 * Getters return these stored fields, which may differ from what the shader last received if
	 * no draw has happened since.
	 */
	public void setThreshold(float value) {
		mThreshold = value;
	}
	
	public float getThreshold() {
		return mThreshold;
	}
	
	public void setQuantizationLevels(float value) {
		mQuantizationLevels = value;
	}
	
	public float getQuantizationLevels() {
		return mQuantizationLevels;
	}
	
	private void setTexelOffset(CGSize size) {
		// A 1280x720 input gives 1/1280 = 0.00078125 and 1/720 ≈ 0.001389.
		mTexelWidthOffset = 1.0f / size.width;
		mTexelHeightOffset = 1.0f / size.height;
	}
}
