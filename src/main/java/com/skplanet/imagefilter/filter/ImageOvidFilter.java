/*
 * Builds its two filters in init, which the constructor calls once super has stored mContext. The
 * layout matches the ink group; only the table path differs.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageFilterGroup;
import com.skplanet.imagefilter.filter.impl.ImageLookupFilter;

/**
 * Lookup then vignette, with the ovid table and a vignette end of 0.9.
 */
public class ImageOvidFilter extends ImageFilterGroup {

	private ImageLookupFilter mLookupFilter;
	private ImageVignetteFilter mVignetteFilter;

	public ImageOvidFilter(ImageFilterContext context) {
		super(context);
		init();
	}

	protected void init() {
		mLookupFilter = new ImageLookupFilter(mContext, "/res/raw/lookup_ovid.png");
		addFilter(mLookupFilter);

		mVignetteFilter = new ImageVignetteFilter(mContext);
		mVignetteFilter.setVignetteEnd(0.9f);
		addFilter(mVignetteFilter);

		// Without this link the vignette gets no input, and the terminal filter would output
		// nothing from the lookup.
		mLookupFilter.addTarget(mVignetteFilter);
		setInitialFilter(mLookupFilter);
		setTerminalFilter(mVignetteFilter);
	}

}
