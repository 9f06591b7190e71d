/*
 * Fixes ImageLookupFilter to the miss etikate table path; it inherits rendering, uniforms and
 * targets unchanged.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageLookupFilter;

/**
 * A colour lookup alone, without vignette.
 */
public class ImageMissEtikateFilter extends ImageLookupFilter {

	public ImageMissEtikateFilter(ImageFilterContext context) {
		super(context, "/res/raw/lookup_miss_etikate.png");
	}

}
