/*
 * All behaviour comes from ImageLookupFilter; this class only fixes the lookup table resource path
 * it is built with.
 */
package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageLookupFilter;

/**
 * A colour lookup alone, without vignette.
 */
public class ImageAmatorkaFilter extends ImageLookupFilter {

	public ImageAmatorkaFilter(ImageFilterContext context) {
		super(context, "/res/raw/lookup_amatorka.png");
	}

}
