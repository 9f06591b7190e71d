/*
 * Runs the halftone fragment shader with one float uniform, frequency. init() finds the uniform's
 * location once the parent has built the program, and setFrequency only stores a Java field.
 * setUniformsForProgramAtIndex copies that field to the GPU on each pass, so a new frequency takes
 * effect on the next render.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageHalftoneFilter extends ImageFilter {
	static private String TAG = ImageHalftoneFilter.class.getSimpleName();
	/**
	 * Default frequency is 100. No range check is applied, so any float reaches the shader.
	 */
	private float mFrequency = 100.0f;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mFrequencyUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageHalftoneFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();

		// This lookup uses the program made by super.init(), so it must stay after that call.
		mFrequencyUniform = GLES20.glGetUniformLocation(getProgram(), "frequency");
	}
	
	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_halftone.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		GLES20.glUniform1f(mFrequencyUniform, mFrequency);
	}

	/*****************************************************
	 * 
	 * public Method
	 * 
	 *****************************************************/
	public void setFrequency(final float newValue) {
		mFrequency = newValue;
	}
	
	public float getFrequency() {
		return mFrequency;
	}
}
