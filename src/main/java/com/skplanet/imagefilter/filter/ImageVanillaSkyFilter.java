/*
 * Builds its two filters in init from the constructor, on the context super stored. The layout
 * matches the milky group, including the 0.95 vignette end; only the table differs.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;
import com.skplanet.imagefilter.filter.impl.ImageLookupFilter;

/**
 * Lookup then vignette, with the vanilla sky table.
 */
public class ImageVanillaSkyFilter extends ImageFilterGroup {

	private ImageLookupFilter mLookupFilter;
	private ImageVignetteFilter mVignetteFilter;

	public ImageVanillaSkyFilter(ImageFilterContext context) {
		super(context);
		init();
	}

	protected void init() {
		mLookupFilter = new ImageLookupFilter(mContext, "/res/raw/lookup_vanillasky.png");
		addFilter(mLookupFilter);

		mVignetteFilter = new ImageVignetteFilter(mContext);
		mVignetteFilter.setVignetteEnd(0.95f);
		addFilter(mVignetteFilter);

		// The lookup feeds the vignette; the group's entry and exit are set to match that order.
		mLookupFilter.addTarget(mVignetteFilter);
		setInitialFilter(mLookupFilter);
		setTerminalFilter(mVignetteFilter);
	}

}
