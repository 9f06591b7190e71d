/*
 * Adjusts dark and bright tones with the highlight/shadow fragment shader, controlled by two
 * floats. init() resolves the "shadows" and "highlights" uniforms after super.init() creates the
 * program, and the setters just record values. setUniformsForProgramAtIndex uploads both on each
 * pass, so changes appear on the next render.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageHighlightShadowFilter extends ImageFilter {
	/**
	 * These defaults are the starting points named in the setters' docs: shadows is raised from 0
	 * and highlights is lowered from 1.
	 */
	private float mShadows = 0.0f;
	private float mHighlights = 1.0f;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mShadowsUniform;
	private int mHighlightsUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageHighlightShadowFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mShadowsUniform = GLES20.glGetUniformLocation(getProgram(), "shadows");
		mHighlightsUniform = GLES20.glGetUniformLocation(getProgram(), "highlights");
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_highlightshadow.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		// Sent after the parent's uniforms, so the parent's setup for this pass is already in
		// place. Neither value is clamped.
		GLES20.glUniform1f(mShadowsUniform, mShadows);
		GLES20.glUniform1f(mHighlightsUniform, mHighlights);
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
	 * Increase to lighten darker-region pixels. Default: 0.
	 */
	public void setShadows(final float newValue) {
		mShadows = newValue;
	}

	/**
	 * Decrease to darken lighter-region pixels. Default: 1.
	 */
	public void setHighlights(final float newValue) {
		mHighlights = newValue;
	}
}
