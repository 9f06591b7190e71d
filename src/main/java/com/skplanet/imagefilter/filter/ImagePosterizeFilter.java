/*
 * Reduces the number of color levels with the posterize fragment shader, controlled by one integer
 * count. init() resolves the "colorLevels" uniform, and setColorLevels stores the count.
 * setUniformsForProgramAtIndex uploads the count on each pass.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImagePosterizeFilter extends ImageFilter {
	private int mColorLevels = 10;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mColorLevelsUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImagePosterizeFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();

		mColorLevelsUniform = GLES20.glGetUniformLocation(getProgram(), "colorLevels");
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_posterize.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		// The int count is widened to float for glUniform1f, so the shader receives it as a float;
		// for example, 10 arrives as 10.0.
		GLES20.glUniform1f(mColorLevelsUniform, mColorLevels);
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
	 * The number of color levels to reduce the image space to, with a default of 10.
	 */
	public void setColorLevels(final int newValue) {
		// No check is made, so a zero or negative count goes to the shader unchanged.
		mColorLevels = newValue;
	}
}
