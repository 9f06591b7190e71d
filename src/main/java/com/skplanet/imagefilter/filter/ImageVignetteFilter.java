/*
 * Vignette filter passing a start and an end value, defaults 0.30 and 0.90, to its fragment
 * shader. init looks up both uniform locations on the base program, and the setters only store
 * values. Every uniform pass writes the current pair after the base class's uniforms, so a change
 * shows on the next draw. ImageSpotLightFilter lowers the end to 0.7.
 */
package com.skplanet.imagefilter.filter;

import android.opengl.GLES20;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilter;
import com.skplanet.imagefilter.util.ImageGLUtils;

public class ImageVignetteFilter extends ImageFilter {
	private static String TAG = ImageVignetteFilter.class.getSimpleName();

	public ImageVignetteFilter(ImageFilterContext context) {
		super(context);
	}

	private float mVignetteStart = .30f;
	private float mVignetteEnd = .90f;
	private int mVignetteStartUniform;
	private int mVignetteEndUniform;

	protected String getFragmentShaderString() {
		return ImageGLUtils.loadShaderString("/res/raw/shader_frag_vignette.frag");
	}

	protected void init() {
		super.init();
		
		mVignetteStartUniform = GLES20.glGetUniformLocation(getProgram(), "vignetteStart");
		mVignetteEndUniform = GLES20.glGetUniformLocation(getProgram(), "vignetteEnd");
	}

	protected void setUniformsForProgramAtIndex(int programIndex) {
		super.setUniformsForProgramAtIndex(programIndex);
		
		GLES20.glUniform1f(mVignetteStartUniform, mVignetteStart);
		GLES20.glUniform1f(mVignetteEndUniform, mVignetteEnd);
	}
	
	/**
	 * No check keeps start below end; both values go to the shader exactly as given.
	 */
	public void setVignetteStart(float value) {
		mVignetteStart = value;
	}
	
	public float getVignetteStart() {
		return mVignetteStart;
	}

	public void setVignetteEnd(float value) {
		mVignetteEnd = value;
	}

	public float getVignetteEnd() {
		return mVignetteEnd;
	}
}
