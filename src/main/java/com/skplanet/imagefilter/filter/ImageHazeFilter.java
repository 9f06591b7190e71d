/*
 * Applies the haze fragment shader, which is driven by two floats, dist and slope. Their uniform
 * locations are read in init() after the parent builds the program, and the setters change only
 * the Java fields. Each render pass copies both values into the shader through
 * setUniformsForProgramAtIndex, after the parent has set its own uniforms.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageHazeFilter extends ImageFilter {
	private float mDistance = 0.2f;
	private float mSlope = 0.00f;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mDistanceUniform;
	private int mSlopeUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageHazeFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();

		// The shader-side name is "dist" while the Java field is mDistance, so renaming either
		// side breaks the link. GL then returns -1, and later uniform calls with -1 are silently
		// ignored.
		mDistanceUniform = GLES20.glGetUniformLocation(getProgram(), "dist");
		mSlopeUniform = GLES20.glGetUniformLocation(getProgram(), "slope");
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_haze.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		GLES20.glUniform1f(mDistanceUniform, mDistance);
		GLES20.glUniform1f(mSlopeUniform, mSlope);
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
	 * Strength of the color applied. Default 0.2
	 */
	public void setDistance(final float newValue) {
		mDistance = newValue;
	}

	/**
	 * Amount of color change. Default 0
	 */
	public void setSlope(final float newValue) {
		mSlope = newValue;
	}
}
