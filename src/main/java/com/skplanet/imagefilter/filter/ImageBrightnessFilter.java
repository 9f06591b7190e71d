/*
 * A single-pass filter that supplies the brightness fragment shader, caches the location of its
 * "brightness" uniform in init, and sends mBrightness whenever the base class sets uniforms.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageBrightnessFilter extends ImageFilter {
	
	private int mBrightnessUniform;
	
	/**
	 * Starting brightness, sent until setBrightness is called.
	 */
	private float mBrightness = 0.0f;

	public ImageBrightnessFilter(ImageFilterContext context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#init()
	 */
	@Override
	protected void init() {
		super.init();	
		
		// The location is cached once, so each draw only uploads the value.
		mBrightnessUniform = GLES20.glGetUniformLocation(getProgram(), "brightness");
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#getFragmentShaderString()
	 */
	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_brightness.frag");
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#setUniformsForProgramAtIndex(int)
	 */
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);
		
		GLES20.glUniform1f(mBrightnessUniform, mBrightness);
	}
	
	/**
	 * Only stores the value; the shader receives it at the next uniform upload.
	 */
	public void setBrightness(final float value) {
		mBrightness = value;
	}

}
