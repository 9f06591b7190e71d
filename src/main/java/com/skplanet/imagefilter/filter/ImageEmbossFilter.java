package com.skplanet.imagefilter.filter;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.filter.impl.ImageConvolutionFilter;

/**
 * Emboss applied as a 3x3 convolution.
 */
public class ImageEmbossFilter extends ImageConvolutionFilter {
	
	private float mIntensity;

	public ImageEmbossFilter(ImageFilterContext context) {
		super(context);
		
		mIntensity = 1.0f;

		setIntensity(mIntensity);
	}

	public void setIntensity(float intensity) {
		mIntensity = intensity;
		
		// The kernel is listed row by row. Intensity 1 gives -2,-1,0 / -1,1,1 / 0,1,2. The center
		// stays 1 for any intensity.
		float[] mat = {
				-2 * mIntensity, -mIntensity, 0, 
				-mIntensity, 1, mIntensity,
			    0, mIntensity, mIntensity * 2
		};
		
		setConvolutionKernel(mat);
	}

}
