/*
 * A single-pass filter that bulges the image around a center point using the bulge distortion
 * fragment shader. It caches four uniform locations in init and uploads aspect ratio, radius,
 * center and scale each time uniforms are set. The aspect ratio is not set by callers; it is
 * recomputed whenever the input size changes. The other three parameters come from public setters
 * and start at center (0.5, 0.5), radius 0.25 and scale 0.5.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageBulgeDistortionFilter extends ImageFilter {
	
	private int mAspectRatioUniform;
	/**
	 * Input height divided by width, filled in by setInputSize; it is 0 until then.
	 */
	private float mAspectRatio;
	
	private int mRadiusUniform;
	private float mRadius;
	
	private int mScaleUniform;
	private float mScale;
	
	private int mCenterUniform;
	private float[] mCenter;

	public ImageBulgeDistortionFilter(ImageFilterContext context) {
		super(context);
		
		mCenter = new float[] { 0.5f, 0.5f };
		mRadius = 0.25f;
		mScale = 0.5f;
	}
	
	protected void init() {
		super.init();
		
		mAspectRatioUniform = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
		mRadiusUniform = GLES20.glGetUniformLocation(getProgram(), "radius");
		mCenterUniform = GLES20.glGetUniformLocation(getProgram(), "center");
		mScaleUniform = GLES20.glGetUniformLocation(getProgram(), "scale");
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#getFragmentShaderString()
	 */
	@Override
	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_bulgedistortion.frag");
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#setUniformsForProgramAtIndex(int)
	 */
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);
		
		GLES20.glUniform1f(mAspectRatioUniform, mAspectRatio);
		GLES20.glUniform1f(mRadiusUniform, mRadius);
		// The center goes up as a vec2; the other parameters are single floats.
		GLES20.glUniform2f(mCenterUniform, mCenter[0], mCenter[1]);
		GLES20.glUniform1f(mScaleUniform, mScale);
	}

	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#setInputSize(com.skplanet.imagefilter.util.CGSize, int)
	 */
	@Override
	protected void setInputSize(CGSize newSize, int textureIndex) {
		super.setInputSize(newSize, textureIndex);
		
		// Read after super.setInputSize so the new size is used. For example, a 1920 by 1080 input
		// gives 1080 / 1920 = 0.5625.
		float aspectRatio = mInputTextureSize.height / mInputTextureSize.width;
		ImageBulgeDistortionFilter.this.setAspectRatio(aspectRatio);
	}



	/* (non-Javadoc)
	 * @see com.skplanet.imagefilter.filter.impl.ImageFilter#setInputRotation(int)
	 */
	@Override
	protected void setInputRotation(int rotation) {
		super.setInputRotation(rotation);
	}

	private void setAspectRatio(float value) {
		mAspectRatio = value;
	}

	public void setRadius(float value) {
		mRadius = value;
	}
	
	public void setScale(float value) {
		mScale = value;
	}

	/**
	 * Copies the first two entries into the filter's own array, so the caller may reuse its array;
	 * value needs at least two elements.
	 */
	public void setCenter(float[] value) {
		mCenter[0] = value[0];
		mCenter[1] = value[1];
	}

}
