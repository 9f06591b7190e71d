/*
 * Runs the image through a sketchbook vertex and fragment shader pair and passes them the size of
 * one texel. init looks up the two uniform locations on the program that the base class builds, so
 * it has to run after super.init(). setInputSize stores the reciprocals of the width and height
 * when a new nonzero input size arrives. Each uniform pass then writes those two values after the
 * base class's own uniforms.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageSketchbookFilter extends ImageFilter {
	private static String TAG = ImageSketchbookFilter.class.getSimpleName();

	public ImageSketchbookFilter(ImageFilterContext context) {
		super(context);
	}

	/**
	 * Size of one texel in normalized coordinates; both stay 0 until a nonzero input size arrives.
	 */
	private float mTexelWidthOffset;
	private float mTexelHeightOffset;
	private int mTexelWidthOffsetUniform;
	private int mTexelHeightOffsetUniform;

	protected void init() {
		super.init();
		mTexelWidthOffsetUniform = 
				GLES20.glGetUniformLocation(getProgram(), "texelWidth");
		mTexelHeightOffsetUniform = 
				GLES20.glGetUniformLocation(getProgram(), "texelHeight");
	}

	protected String getVertexShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_vert_sketchbook.vert");
	}

	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_sketchbook.frag");
	}

	@Override
	protected void setInputSize(CGSize size, int textureIndex) {
		// The copy is taken before the base call so the test below compares against the size held
		// beforehand; zero sizes are skipped so the reciprocals never divide by zero.
		CGSize oldInputSize = CGSize.zero();
		oldInputSize.set(mInputTextureSize);

		super.setInputSize(size, textureIndex);
		
		if (!(CGSize.equalToSize(size, oldInputSize)) &&
				!(CGSize.equalToSize(size, CGSize.zero()))) {
			setTexelOffset(size);
		}
	}

	protected void setUniformsForProgramAtIndex(int programIndex) {
		super.setUniformsForProgramAtIndex(programIndex);
		
		GLES20.glUniform1f(mTexelWidthOffsetUniform, mTexelWidthOffset);
		GLES20.glUniform1f(mTexelHeightOffsetUniform, mTexelHeightOffset);
	}

	private void setTexelOffset(CGSize size) {
		// For a 640x480 input this gives 1/640 = 0.0015625 and 1/480 ≈ 0.00208.
		mTexelWidthOffset = 1.0f / size.width;
		mTexelHeightOffset = 1.0f / size.height;
	}

}
