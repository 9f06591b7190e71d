/*
 * Two filters on the group's context, made by init from the constructor after super has set
 * mContext. Only the table and the vignette end differ from the other lookup-and-vignette groups.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;
import com.skplanet.imagefilter.filter.impl.ImageLookupFilter;

/**
 * Lookup then vignette, the same layout as the cotton filter but with the milky table.
 */
public class ImageMilkyFilter extends ImageFilterGroup {

	private ImageLookupFilter mLookupFilter;
	private ImageVignetteFilter mVignetteFilter;

	public ImageMilkyFilter(ImageFilterContext context) {
		super(context);
		init();
	}

	protected void init() {
		mLookupFilter = new ImageLookupFilter(mContext, "/res/raw/lookup_milky.png");
		addFilter(mLookupFilter);

		mVignetteFilter = new ImageVignetteFilter(mContext);
		// 0.95 is a larger vignette end than the 0.9 used by the ink and ovid groups.
		mVignetteFilter.setVignetteEnd(0.95f);
		addFilter(mVignetteFilter);

		// Chain order: the lookup's output goes to the vignette, which is the group's terminal
		// filter.
		mLookupFilter.addTarget(mVignetteFilter);
		setInitialFilter(mLookupFilter);
		setTerminalFilter(mVignetteFilter);
	}

}
