/*
 * Two-input filter whose second input is a fixed lookup image, drawn with the lookup fragment
 * shader. At construction the lookup bitmap is wrapped in a picture source, attached to this
 * filter at texture slot 1 and processed once, after which setSecondFrameCheckDisabled(true) is
 * called. The string constructor first decodes the bitmap from a classpath resource.
 */
package com.skplanet.imagefilter.filter.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.skplanet.imagefilter.ImageFilterContext;
import com.skplanet.imagefilter.util.ImageGLUtils;

import java.io.IOException;
import java.io.InputStream;

public class ImageLookupFilter extends ImageTwoInputFilter {

    private ImageFilterPicture mLookupImageSource;

    @Override
    protected String getFragmentShaderString() {
        return ImageGLUtils.loadShaderString("/res/raw/shader_frag_lookup.frag");
    }

    public ImageLookupFilter(ImageFilterContext context, Bitmap lookupBitmap) {
        super(context);
        setLookupImage(lookupBitmap);
    }

    public ImageLookupFilter(ImageFilterContext context, String lookupBitmapResourcePath) {
        super(context);
        setLookupImageFromRawResource(lookupBitmapResourcePath);
    }

    private void setLookupImage(Bitmap lookupBitmap) {
        mLookupImageSource = new ImageFilterPicture(mContext, lookupBitmap);
        // Slot 1 is given explicitly instead of asking this filter for its next available index.
        mLookupImageSource.addTarget(this, 1);
        mLookupImageSource.processImage();
        setSecondFrameCheckDisabled(true);
    }

    private void setLookupImageFromRawResource(String filepath) {
        InputStream is = this.getClass().getResourceAsStream(filepath);
        Bitmap bitmap = null;
        try {
            // decodeStream returns null if the data cannot be decoded, and that null is passed on
            // to setLookupImage.
            bitmap = BitmapFactory.decodeStream(is);
        } finally {
            // The stream is closed whether or not decoding succeeds, and an IOException from close
            // is ignored.
            try {
                is.close();
            } catch(IOException e) {}
        }
        setLookupImage(bitmap);
    }

}
