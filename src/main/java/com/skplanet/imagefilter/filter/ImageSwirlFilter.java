/*
 * Runs a swirl fragment shader with a center point, a radius and an angle. Defaults are center
 * (0.5, 0.5), radius 0.5 and angle 1.0. The setters only store values. Each uniform pass writes
 * the current values to the locations looked up in init, so a change takes effect on the next
 * draw.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageSwirlFilter extends ImageFilter {
	public ImageSwirlFilter(ImageFilterContext context) {
		super(context);
	}

	private float[] mCenter = { 0.5f, 0.5f };
	private float mRadius = 0.5f;
	private float mAngle = 1.0f;

	private int mCenterUniform;
	private int mRadiusUniform;
	private int mAngleUniform;

	protected void init() {
		super.init();

		mCenterUniform = GLES20.glGetUniformLocation(getProgram(), "center");
		mRadiusUniform = GLES20.glGetUniformLocation(getProgram(), "radius");
		mAngleUniform = GLES20.glGetUniformLocation(getProgram(), "angle");
	}

	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_swirl.frag");
	}

	protected void setUniformsForProgramAtIndex(int programIndex) {
		super.setUniformsForProgramAtIndex(programIndex);

		GLES20.glUniform2f(mCenterUniform, mCenter[0], mCenter[1]);
		GLES20.glUniform1f(mRadiusUniform, mRadius);
		GLES20.glUniform1f(mAngleUniform, mAngle);
	}

	public void setRadius(float newValue) {
		mRadius = newValue;
	}

	public void setAngle(float newValue) {
		mAngle = newValue;
	}

	/**
	 * Copies the first two elements, so the caller's array is not kept; an array shorter than two
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void setCenter(float[] newValue) {
		mCenter[0] = newValue[0];
		mCenter[1] = newValue[1];
	}
}
