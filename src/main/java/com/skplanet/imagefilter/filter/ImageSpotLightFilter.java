/*
 * Passes the image through a lookup table loaded from a bundled PNG, then through a vignette whose
 * end value is set to 0.7 instead of its default 0.9. The lookup stage is the group's entry and
 * the vignette stage is its output.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;
import com.skplanet.imagefilter.filter.impl.ImageLookupFilter;

public class ImageSpotLightFilter extends ImageFilterGroup {
	private ImageLookupFilter mLookupFilter;
	private ImageVignetteFilter mVignetteFilter;

	public ImageSpotLightFilter(ImageFilterContext context) {
		super(context);
		init();
	}

	protected void init() {
		// Look up은 거치고...
		mLookupFilter = new ImageLookupFilter(mContext, "/res/raw/lookup_spotlight.png");
		addFilter(mLookupFilter);

		// Vignette
		mVignetteFilter = new ImageVignetteFilter(mContext);
		mVignetteFilter.setVignetteEnd(0.7f);
		addFilter(mVignetteFilter);
		
		// Chain lookup into vignette
		mLookupFilter.addTarget(mVignetteFilter);
		
		setInitialFilter(mLookupFilter);
		setTerminalFilter(mVignetteFilter);
	}
}
