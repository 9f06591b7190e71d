/*
 * Chains a Gaussian blur into a toon filter inside one filter group. Input enters the blur, the
 * blur's output feeds the toon stage, and the toon stage gives the group's output. The constructor
 * builds this chain at once and applies defaults of blur size 0.5, threshold 0.2 and 10
 * quantization levels.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;

public class ImageSmoothToonFilter extends ImageFilterGroup {
	private ImageGaussianBlurFilter mBlurFilter;
	private ImageToonFilter mToonFilter;
	/**
	 * Cached copies of what was last passed to the inner filters; the getters return these instead
	 * of querying the inner filters.
	 */
	private float mBlurSize;
	private float mThreshold;
	private float mQuantizationLevels;

	public ImageSmoothToonFilter(ImageFilterContext context) {
		super(context);
		init();
	}

	protected void init() {
		mBlurFilter = new ImageGaussianBlurFilter(mContext);
		mToonFilter = new ImageToonFilter(mContext);
		addFilter(mBlurFilter);
		addFilter(mToonFilter);

		mBlurFilter.addTarget(mToonFilter);

		setInitialFilter(mBlurFilter);
		setTerminalFilter(mToonFilter);

		mBlurSize = 0.5f;
		mThreshold = 0.2f;
		mQuantizationLevels = 10.0f;

		mBlurFilter.setBlurSize(mBlurSize);
		mToonFilter.setThreshold(mThreshold);
		mToonFilter.setQuantizationLevels(mQuantizationLevels);
	}

	public void setBlurSize(float value) {
		mBlurSize = value;
		mBlurFilter.setBlurSize(value);
	}

	public float getBlurSize() {
		return mBlurSize;
	}

	public void setThreshold(float value) {
		mThreshold = value;
		mToonFilter.setThreshold(value);
	}

	public float getThreshold() {
		return mThreshold;
	}

	public void setQuantizationLevels(float value) {
		mQuantizationLevels = value;
		mToonFilter.setQuantizationLevels(value);
	}

	public float getQuantizationLevels() {
		return mQuantizationLevels;
	}
}
