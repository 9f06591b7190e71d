/*
 * A two-stage group: a color lookup with the cotton table, followed by a vignette ending at 0.95.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;
import com.skplanet.imagefilter.filter.impl.ImageLookupFilter;

public class ImageCottonFilter extends ImageFilterGroup {
	
	private ImageLookupFilter mLookupFilter;
	private ImageVignetteFilter mVignetteFilter;
	
	public ImageCottonFilter(ImageFilterContext context) {
		super(context);
		init();
	}

	protected void init() {
		mLookupFilter = new ImageLookupFilter(mContext, "/res/raw/lookup_cotton.png");
		addFilter(mLookupFilter);

		mVignetteFilter = new ImageVignetteFilter(mContext);
		mVignetteFilter.setVignetteEnd(0.95f);
		addFilter(mVignetteFilter);

		// Linking the lookup to the vignette and marking both ends makes group input pass through
		// the lookup first and group output come from the vignette.
		mLookupFilter.addTarget(mVignetteFilter);
		setInitialFilter(mLookupFilter);
		setTerminalFilter(mVignetteFilter);
	}

}
