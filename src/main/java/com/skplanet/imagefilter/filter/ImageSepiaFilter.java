package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

/**
 * Colour matrix filter with the sepia tone matrix, mixed with the source by intensity.
 */
public class ImageSepiaFilter extends ImageFilter {
	/**
	 * One row per output channel (r, g, b, a). Uploaded untransposed, the shader's color * matrix
	 * takes each output as the dot product of the colour with one row.
	 */
	private float[] mColorMatrix = {
			0.3588f, 0.7044f, 0.1368f, 0.0f,
			0.2990f, 0.5870f, 0.1140f, 0.0f,
			0.2392f, 0.4696f, 0.0912f, 0.0f,
			0.0f, 0.0f, 0.0f, 1.0f
	};
	private float mIntensity = 1.0f;

	private int mColorMatrixUniform;
	private int mIntensityUniform;

	public ImageSepiaFilter(ImageFilterContext context) {
		super(context);
	}

	@Override
	protected void init() {
		super.init();

		mColorMatrixUniform = GLES20.glGetUniformLocation(getProgram(), "colorMatrix");
		mIntensityUniform = GLES20.glGetUniformLocation(getProgram(), "intensity");
	}

	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_sepia.frag");
	}

	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		GLES20.glUniformMatrix4fv(mColorMatrixUniform, 1, false, mColorMatrix, 0);
		GLES20.glUniform1f(mIntensityUniform, mIntensity);
	}
}
