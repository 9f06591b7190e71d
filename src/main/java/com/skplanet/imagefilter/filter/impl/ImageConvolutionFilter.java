/*
 * Applies a 3x3 convolution kernel to the input texture through the convolution fragment shader,
 * building on the texture-sampling filter. init looks up the kernel uniform after the parent
 * builds the program, and every render uploads the current nine values as a 3x3 matrix, so
 * setConvolutionKernel takes effect on the next frame.
 */
package com.skplanet.imagefilter.filter.impl;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.ImageGLUtils;

/**
 * valid convolution matrixes, (P1 * m)
 * 1. edge detect
 *   -1/4 -1/4 -1/4
 *   -1/4    1 -1/4
 *   -1/4 -1/4 -1/4
 * 2. emboss
 *   -1/8 -1/8    0
 *   -1/8    1  1/8
 *      0  1/8  1/8
 * */

public class ImageConvolutionFilter extends ImageTextureSamplingFilter {

	private int mConvolutionMatrixUniform;
	// 9개 matrix 순서
	private float[] mConvolutionKernel = { 0, 0, 0, 0, 1, 0, 0, 0, 0 };

	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_convolution.frag");
	}

	public ImageConvolutionFilter(ImageFilterContext context){
		super(context);

    }

	@Override
	protected void init() {
		super.init();

		mConvolutionMatrixUniform = GLES20.glGetUniformLocation(getProgram(),
				"convolutionMatrix");
	}

	@Override
	protected void setUniformsForProgramAtIndex(int programIndex) {
		super.setUniformsForProgramAtIndex(programIndex);

		GLES20.glUniformMatrix3fv(mConvolutionMatrixUniform, 1, false,
				mConvolutionKernel, 0);
	}

	public void setConvolutionKernel(float[] newValue) {
		// Copies only the first nine values; extra entries are ignored and a shorter array throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 9; i++) {
			mConvolutionKernel[i] = newValue[i];
		}
	}
}
