/*
 * Warps the image around a center point with the pinch distortion fragment shader, using a center,
 * radius, scale and the input's aspect ratio. Callers do not set the aspect ratio. setInputSize
 * derives it as height over width whenever the input changes to a new non-zero size. init()
 * resolves the four uniforms, the setters store values, and setUniformsForProgramAtIndex uploads
 * all four on each pass.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImagePinchDistortionFilter extends ImageFilter {
	/**
	 * Stays at Java's default 0 until the first non-zero input size arrives.
	 */
	private float mAspectRatio;
	private float[] mCenter = {0.5f, 0.5f};
	private float mRadius = 1.0f;
	private float mScale = 0.5f;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mAspectRatioUniform;
	private int mRadiusUniform;
	private int mCenterUniform;
	private int mScaleUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImagePinchDistortionFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mAspectRatioUniform = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
		mRadiusUniform = GLES20.glGetUniformLocation(getProgram(), "radius");
		mCenterUniform = GLES20.glGetUniformLocation(getProgram(), "center");
		mScaleUniform = GLES20.glGetUniformLocation(getProgram(), "scale");
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_pinchdistortion.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		GLES20.glUniform1f(mAspectRatioUniform, mAspectRatio);
		GLES20.glUniform1f(mRadiusUniform, mRadius);
		GLES20.glUniform1f(mScaleUniform, mScale);
		// The center is sent as one vec2 built from the two-element array.
		GLES20.glUniform2fv(mCenterUniform, 1, mCenter, 0);		
	}

	@Override
	protected void setInputSize(final CGSize newSize, final int textureIndex) {
		CGSize oldInputSize = CGSize.zero();
		// Taken before super.setInputSize updates mInputTextureSize, so the change test below
		// compares against the old size.
		oldInputSize.set(mInputTextureSize);
		
		super.setInputSize(newSize, textureIndex);
		
		if ((!CGSize.equalToSize(newSize, oldInputSize)) && (!CGSize.equalToSize(newSize, CGSize.zero()))) {
			// Reads mInputTextureSize after the parent has stored the new size. Skipping a zero
			// size keeps this division from using a zero width.
			mAspectRatio = mInputTextureSize.height/mInputTextureSize.width;
		}
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
	 * The radius defaults to 1.0, and determines how much of the image is warped
	 */
	public void setRadius(final float newValue) {
		mRadius = newValue;
	}

	/**
	 * The amount of distortion to apply, with a default of 0.5
	 */
	public void setScale(final float newValue) {
		mScale = newValue;
	}

	/**
	 * The center about which to apply the distortion, with a default of (0.5, 0.5)
	 */
	public void setCenter(final float[] newValue) {
		// Copies the two values, so the caller keeps ownership of its array. An array with fewer
		// than two entries throws ArrayIndexOutOfBoundsException.
		mCenter[0] = newValue[0];
		mCenter[1] = newValue[1];
	}
}
