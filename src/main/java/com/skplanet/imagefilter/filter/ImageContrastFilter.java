/*
 * A single-pass filter that supplies the contrast fragment shader, caches its "contrast" uniform
 * location in init, and uploads mContrast each time the base class sets uniforms.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageContrastFilter extends ImageFilter {
	
	/**
	 * Starting contrast, used until setContrast is called.
	 */
	private float mContrast = 1.0F;
	private int mContrastUniform;

	public ImageContrastFilter(ImageFilterContext context) {
		super(context);
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#init()
	 */
	@Override
	protected void init() {
		super.init();
		mContrastUniform = GLES20.glGetUniformLocation(getProgram(), "contrast");
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#getFragmentShaderString()
	 */
	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_contrast.frag");
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#setUniformsForProgramAtIndex(int)
	 */
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);
		
		GLES20.glUniform1f(mContrastUniform, mContrast);
	}

	/**
	 * Only stores the value; it reaches the shader at the next uniform upload.
	 */
	public void setContrast(float value) {
		mContrast = value;
	}

}
