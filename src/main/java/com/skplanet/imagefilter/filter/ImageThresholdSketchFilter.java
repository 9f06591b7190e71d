/*
 * Sketch-style filter driven by a threshold, default 0.85, and the size of one texel, all handed
 * to its own vertex and fragment shader pair. Uniform locations come from the base program in
 * init. setInputSize recomputes the texel size only for a new nonzero input size. Each uniform
 * pass writes the three values after the base class's uniforms.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageThresholdSketchFilter extends ImageFilter {

	public ImageThresholdSketchFilter(ImageFilterContext context) {
		super(context);
	}

	private float mThreshold = 0.85f;
	private float mTexelWidthOffset;
	private float mTexelHeightOffset;

	/**
	 * glGetUniformLocation yields -1 when the shader has no active uniform of that name, and
	 * glUniform calls on -1 are silently ignored.
	 */
	private int mThresholdUniform;
	private int mTexelWidthOffsetUniform;
	private int mTexelHeightOffsetUniform;

	protected void init() {
		super.init();
		
		mThresholdUniform = GLES20.glGetUniformLocation(getProgram(), "threshold");
		mTexelWidthOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelWidth");
		mTexelHeightOffsetUniform = GLES20.glGetUniformLocation(getProgram(), "texelHeight");
	}

	protected String getVertexShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_vert_thresholdsketch.vert");
	}

	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_thresholdsketch.frag");
	}

	@Override
	protected void setInputSize(CGSize size, int textureIndex) {
		
		// The copy is made before the base call so the test compares against the prior size;
		// unchanged sizes skip recomputation and a zero size is never divided into.
		CGSize oldInputSize = CGSize.zero();
		oldInputSize.set(mInputTextureSize);

		super.setInputSize(size, textureIndex);
		
		if (!(CGSize.equalToSize(size, oldInputSize)) &&
				!(CGSize.equalToSize(size, CGSize.zero()))) {
			setTexelOffset(size);
		}

	}

	protected void setUniformsForProgramAtIndex(int programIndex) {
		super.setUniformsForProgramAtIndex(programIndex);
		
		GLES20.glUniform1f(mThresholdUniform, mThreshold);

		GLES20.glUniform1f(mTexelWidthOffsetUniform, mTexelWidthOffset);
		GLES20.glUniform1f(mTexelHeightOffsetUniform, mTexelHeightOffset);
	}
	
	public void setThreshold(float newValue) {
		mThreshold = newValue;
	}

	private void setTexelOffset(CGSize size) {
		// For 800x600 the offsets become 0.00125 and about 0.001667.
		mTexelWidthOffset = 1.0f / size.width;
		mTexelHeightOffset = 1.0f / size.height;
	}
}
