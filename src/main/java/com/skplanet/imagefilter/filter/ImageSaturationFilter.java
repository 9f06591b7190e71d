/*
 * Scales color saturation with the saturation fragment shader through one float uniform. init()
 * looks up "saturation" after super.init(), and setSaturation records the value.
 * setUniformsForProgramAtIndex sends it on every pass, so changes show on the next render and the
 * setter makes no GL call.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageSaturationFilter extends ImageFilter {
	/**
	 * Starts at 1.0, the normal level noted on setSaturation. No range limit is applied.
	 */
	private float mSaturation = 1.0f;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mSaturationUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageSaturationFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mSaturationUniform = GLES20.glGetUniformLocation(getProgram(), "saturation");
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_saturation.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		// Sent after the parent's uniforms for this pass.
		GLES20.glUniform1f(mSaturationUniform, mSaturation);
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
	 * Saturation, with 1.0 as the normal level
	 */
	public void setSaturation(final float newValue) {
		mSaturation = newValue;
	}
}
