/*
 * Rotates image hue with the hue fragment shader, which receives one float uniform, hueAdjust.
 * setHue converts the caller's degrees into the stored value, and init() finds the uniform after
 * the program is built. setUniformsForProgramAtIndex sends the stored value on each pass.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageHueFilter extends ImageFilter {
	/**
	 * Holds radians, not degrees. setHue first reduces the input with % 360, so 450 becomes 90 and
	 * is stored as about 1.5708. A negative input keeps its sign, so -90 becomes about -1.5708.
	 */
	private float mHue = 0.0f;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mHueAdjustUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageHueFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mHueAdjustUniform = GLES20.glGetUniformLocation(getProgram(), "hueAdjust");		
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_hue.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		// Uploaded on every pass, so a setHue call needs no GL context and shows on the next
		// render.
		GLES20.glUniform1f(mHueAdjustUniform, mHue);
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	public void setHue(final float newHue) {
		// Convert degrees to radians for hue rotation
		mHue = newHue % 360.0f * 3.1415927f / 180.0f;
	}
}
