/*
 * Turns the image black or white by luminance through the threshold fragment shader, using one
 * float uniform. init() finds the uniform and sets the threshold to 0.5, and setThreshold records
 * a new value. setUniformsForProgramAtIndex uploads the value on each pass.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageLuminanceThresholdFilter extends ImageFilter {
	private float mThreshold;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mThresholdUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageLuminanceThresholdFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();

		mThresholdUniform = GLES20.glGetUniformLocation(getProgram(), "threshold");
		// The default is assigned here rather than at the field. A value passed to setThreshold
		// before init() runs is therefore replaced by 0.5, so call setThreshold after
		// initialization.
		mThreshold = 0.5f;
	}
	
	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_luminancethreshold.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);
		
		GLES20.glUniform1f(mThresholdUniform, mThreshold);
	}

	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
     * Anything above this luminance will be white, and anything below black. 0.5 is the default
     */
	public void setThreshold(final float newValue) {
		mThreshold = newValue;
	}
}
