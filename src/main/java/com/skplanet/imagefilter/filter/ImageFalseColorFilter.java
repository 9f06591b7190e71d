/*
 * A single-pass filter that recolors the image between two colors using the false color fragment
 * shader. It caches the "firstColor" and "secondColor" uniform locations in init and uploads both
 * colors each time uniforms are set. The setters copy into the filter's own arrays, so a change
 * takes effect at the next uniform upload.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageFalseColorFilter extends ImageFilter {
	
	private int mFirstColorUniform;
	private float[] mFirstColor;
	
	private int mSecondColorUniform;
	private float[] mSecondColor;

	public ImageFalseColorFilter(ImageFilterContext context) {
		super(context);

		// Defaults in RGBA order: first color dark blue (0, 0, 0.5), second color red (1, 0, 0),
		// both with alpha 1.
		mFirstColor = new float[] { 0.0f, 0.0f, 0.5f, 1.0f };
		mSecondColor = new float[] { 1.0f, 0.0f, 0.0f, 1.0f };
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#init()
	 */
	@Override
	protected void init() {
		super.init();	
		
		mFirstColorUniform = GLES20.glGetUniformLocation(getProgram(), "firstColor");
		mSecondColorUniform = GLES20.glGetUniformLocation(getProgram(), "secondColor");
	}

	
	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#getFragmentShaderString()
	 */
	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_falsecolor.frag");
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#setUniformsForProgramAtIndex(int)
	 */
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);		
		
		// Each color is read from offset 0 of its array.
		GLES20.glUniform3fv(mFirstColorUniform, 1, mFirstColor, 0);
		GLES20.glUniform3fv(mSecondColorUniform, 1, mSecondColor, 0);
	}
	
	/**
	 * Copies four entries into the filter's own array, so value needs at least four elements and
	 * the caller may reuse it afterwards.
	 */
	public void setFirstColor(float[] value) {
		mFirstColor[0] = value[0];
		mFirstColor[1] = value[1];
		mFirstColor[2] = value[2];
		mFirstColor[3] = value[3];
	}


	/**
	 * Same copy rule as setFirstColor.
	 */
	public void setSecondColor(float[] value) {
		mSecondColor[0] = value[0];
		mSecondColor[1] = value[1];
		mSecondColor[2] = value[2];
		mSecondColor[3] = value[3];
	}	

}
