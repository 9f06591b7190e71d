/*
 * Tints the image toward one color with the monochrome fragment shader, controlled by an RGB color
 * and a blend intensity. init() resolves the two uniforms, and the setters change only Java state.
 * Each render pass uploads the intensity and the three color components.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageMonochromeFilter extends ImageFilter {
	/**
	 * Default tint, given as RGB components in the 0 to 1 range. This array is only ever
	 * overwritten in place and never replaced.
	 */
	private float[] mColor = {0.6f, 0.45f, 0.3f};
	private float mIntensity = 1.0f;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mIntensityUniform;
	private int mFilterColorUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImageMonochromeFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();

		mIntensityUniform = GLES20.glGetUniformLocation(getProgram(), "intensity");
		mFilterColorUniform = GLES20.glGetUniformLocation(getProgram(), "filterColor");
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_monochrome.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		GLES20.glUniform1f(mIntensityUniform, mIntensity);

		// Sends one vec3 read from offset 0, so exactly the first three floats of mColor are
		// uploaded.
		GLES20.glUniform3fv(mFilterColorUniform, 1, mColor, 0);
	}
	
	/*****************************************************
	 * 
	 * public Method
	 * 
	 *****************************************************/
	public void setColor(float[] color) {
		// Copies the values instead of keeping the caller's array, so later edits to that array
		// have no effect here. An array shorter than three throws ArrayIndexOutOfBoundsException,
		// and extra entries are ignored.
		for (int i=0 ; i<3 ; i++) {
			mColor[i] = color[i];
		}
	}

	/**
     * The degree to which the original color is blended.
     */
	public void setIntensity(final float newValue) {
		mIntensity = newValue;
	}
}
