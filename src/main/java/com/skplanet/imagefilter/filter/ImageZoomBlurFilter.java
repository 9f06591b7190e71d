/*
 * Zoom blur driven by a center point and a blur size, defaulting to (0.5, 0.5) and 1.0. The
 * setters only store values. Each uniform pass writes them to the locations found in init, after
 * the base class's uniforms.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageZoomBlurFilter extends ImageFilter {
	public ImageZoomBlurFilter(ImageFilterContext context) {
		super(context);
	}

	private float[] mBlurCenter = { 0.5f, 0.5f };
	private float mBlurSize = 1.0f;
	private int mBlurCenterUniform;
	private int mBlurSizeUniform;

	protected void init() {
		super.init();

		mBlurCenterUniform = GLES20.glGetUniformLocation(getProgram(), "blurCenter"); 
		mBlurSizeUniform = GLES20.glGetUniformLocation(getProgram(), "blurSize");
	}

	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_zoomblur.frag");
	}

	protected void setUniformsForProgramAtIndex(int programIndex) {
		super.setUniformsForProgramAtIndex(programIndex);
		
		GLES20.glUniform2f(mBlurCenterUniform, mBlurCenter[0], mBlurCenter[1]);
		GLES20.glUniform1f(mBlurSizeUniform, mBlurSize);
	}

	public void setBlurSize(float newValue) {
		mBlurSize = newValue;
	}

	/**
	 * Copies two elements into the filter's own array, so later changes to the caller's array have
	 * no effect; fewer than two elements throws ArrayIndexOutOfBoundsException.
	 */
	public void setBlurCenter(float[] newValue) {
		mBlurCenter[0] = newValue[0];
		mBlurCenter[1] = newValue[1];
	}
}
