/*
 * Breaks the image into blocks with the pixellate fragment shader. Block size is a fraction of the
 * image width, corrected by the input's height-to-width ratio. setFractionalWidthOfAPixel keeps a
 * block no smaller than one input pixel, and setInputSize refreshes the ratio when the size
 * changes. setUniformsForProgramAtIndex sends both values each pass, and ImagePolkaDotFilter
 * builds on this class and reuses these uniforms.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.CGSize;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImagePixellateFilter extends ImageFilter {
	static private String TAG = "PixellateFilter";
	/**
	 * Block width as a fraction of image width, so 0.05 makes blocks one twentieth as wide as the
	 * image.
	 */
	private float mFractionalWidthOfAPixel = 0.05f;
	private float mAspectRatio;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mFractionalWidthOfAPixelUniform;
	private int mAspectRatioUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImagePixellateFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mFractionalWidthOfAPixelUniform = GLES20.glGetUniformLocation(getProgram(), "fractionalWidthOfPixel");
		mAspectRatioUniform = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
	}
	
	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_pixellate.frag");
	}
	
	@Override
	protected void setInputSize(final CGSize newSize, final int textureIndex) {
		CGSize oldInputSize = CGSize.zero();
		// The old size is saved before the parent overwrites mInputTextureSize, because the change
		// check below needs it.
		oldInputSize.set(mInputTextureSize);
		
		super.setInputSize(newSize, textureIndex);
		
		if ((!CGSize.equalToSize(newSize, oldInputSize)) && (!CGSize.equalToSize(newSize, CGSize.zero()))) {
			mAspectRatio = mInputTextureSize.height/mInputTextureSize.width;
		}
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);
		
		GLES20.glUniform1f(mFractionalWidthOfAPixelUniform, mFractionalWidthOfAPixel);
		GLES20.glUniform1f(mAspectRatioUniform, mAspectRatio);
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	public void setFractionalWidthOfAPixel(final float newValue) {
		final float singlePixelSpacing;

		// With no input width yet, 2048 pixels is assumed when computing the lower bound.
		if (mInputTextureSize.width != 0) {
			singlePixelSpacing = 1.0f / mInputTextureSize.width;
		}
		else {
			singlePixelSpacing = 1.0f / 2048.0f;
		}
		
		// Clamps to one pixel. With a 1000-pixel-wide input, 0.0005 is raised to 0.001, while 0.05
		// is kept.
		if (newValue < singlePixelSpacing) {
			mFractionalWidthOfAPixel = singlePixelSpacing;
		}
		else {
			mFractionalWidthOfAPixel = newValue;
		}
	}
	
	public float getFractionalWidthOfAPixel() {
		return mFractionalWidthOfAPixel;
	}
	
	
}
