/*
 * Groups two filters created on the group's own context. init runs from the constructor, so super
 * has already set mContext before the filters are made.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;
import com.skplanet.imagefilter.filter.impl.ImageLookupFilter;

/**
 * Lookup then vignette: the ink-wash table, with a vignette end of 0.9.
 */
public class ImageChineseInkFilter extends ImageFilterGroup {

	private ImageLookupFilter mLookupFilter;
	private ImageVignetteFilter mVignetteFilter;

	public ImageChineseInkFilter(ImageFilterContext context) {
		super(context);
		init();
	}

	protected void init() {
		mLookupFilter = new ImageLookupFilter(mContext, "/res/raw/lookup_chineseink.png");
		addFilter(mLookupFilter);

		mVignetteFilter = new ImageVignetteFilter(mContext);
		mVignetteFilter.setVignetteEnd(0.9f);
		addFilter(mVignetteFilter);

		// Links the lookup's output to the vignette, then gives the group the lookup as its entry
		// and the vignette as its exit.
		mLookupFilter.addTarget(mVignetteFilter);
		setInitialFilter(mLookupFilter);
		setTerminalFilter(mVignetteFilter);
	}

}
