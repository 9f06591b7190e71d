/*
 * A single-pass filter that draws cross-hatching with its fragment shader. It uploads the line
 * spacing and line width each time uniforms are set. The spacing setter keeps the value at least
 * one input pixel wide.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageCrossHatchFilter extends ImageFilter {
	
	private int mCrossHatchSpacingUniform;
	private float mCrossHatchSpacing;
	
	private int mLineWidthUniform;
	private float mLineWidth;

	public ImageCrossHatchFilter(ImageFilterContext context) {
		super(context);

		// Starting spacing and line width; the constructor sets them without the one-pixel clamp.
		mCrossHatchSpacing = 0.03f;
		mLineWidth = 0.003f;
	}

	protected void init() {
		super.init();

		mCrossHatchSpacingUniform = GLES20.glGetUniformLocation(getProgram(), "crossHatchSpacing");
		mLineWidthUniform = GLES20.glGetUniformLocation(getProgram(), "lineWidth");
	}
	
	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_crosshatch.frag");
	}

	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {		
		super.setUniformsForProgramAtIndex(index);

		GLES20.glUniform1f(mCrossHatchSpacingUniform, mCrossHatchSpacing);
		GLES20.glUniform1f(mLineWidthUniform, mLineWidth);
	}
	
	public void setCrossHatchSpacing(float newValue) {
		float singlePixelSpacing;
		// The minimum spacing is one pixel of the current input width. For example, width 1000
		// gives 0.001, so a request of 0.0005 is raised to 0.001.
		if (mInputTextureSize.width != 0.0f) {
			singlePixelSpacing = 1.0f / mInputTextureSize.width;
		} else {
			// Used when no input size is known yet.
			singlePixelSpacing = 1.0f / 2048.0f;
		}
		
		if (newValue < singlePixelSpacing) {
			mCrossHatchSpacing = singlePixelSpacing;
		} else {
			mCrossHatchSpacing = newValue;
		}
	}
	
	/**
	 * Stored as given, with no clamping.
	 */
	public void setLineWidth(float newValue) {
		mLineWidth = newValue;
	}

}
