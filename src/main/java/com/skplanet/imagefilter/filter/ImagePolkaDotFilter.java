/*
 * Extends the pixellate filter with the polka dot fragment shader and one more float uniform,
 * dotScaling. Calling super.init() and super.setUniformsForProgramAtIndex keeps the parent's block
 * width and aspect ratio flowing to this shader. The parent's block-size clamp and size-change
 * handling therefore still apply.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImagePolkaDotFilter extends ImagePixellateFilter {
	private float mDotScaling = 0.9f;
	
	/*****************************************************
	 * 
	 * Uniform field
	 * 
	 *****************************************************/
	private int mDotScalingUniform;
	
	/*****************************************************
	 * 
	 * override ImageFilter Method
	 * 
	 *****************************************************/
	public ImagePolkaDotFilter(ImageFilterContext context) {
		super(context);
	}
	
	@Override
	protected void init() {
		super.init();
		
		mDotScalingUniform = GLES20.glGetUniformLocation(getProgram(), "dotScaling");
	}

	@Override
	protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_polkadot.frag");
	}
	
	@Override
	protected void setUniformsForProgramAtIndex(int index) {
		super.setUniformsForProgramAtIndex(index);

		// Sent after the parent's values, so both pixellate uniforms are already set for this
		// pass.
		GLES20.glUniform1f(mDotScalingUniform, mDotScaling);
	}
	
	/*****************************************************
	 * 
	 * public method
	 * 
	 *****************************************************/
	/**
     * The amount that the polka dots will be scaled within tested pixels. Default is 0.9
     */ 
	public void setDotScaling(final float newValue) {
		// Stored without a range check and uploaded on the next pass.
		mDotScaling = newValue;
	}
	
}
