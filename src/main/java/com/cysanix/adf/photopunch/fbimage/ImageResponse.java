package com.cysanix.adf.photopunch.fbimage;

import android.graphics.drawable.Drawable;

/**
 * The result of an ImageRequest: the scaled drawable or the error. isCachedRedirect is true when
 * the drawable came from the memory cache without asking the server.
 */
public class ImageResponse {
    private ImageRequest request;
    private Exception error;
    private boolean isCachedRedirect;
    private Drawable bitmap;

    ImageResponse(ImageRequest request, Exception error, boolean isCachedRedirect, Drawable bitmap) {
        this.request = request;
        this.error = error;
        this.isCachedRedirect = isCachedRedirect;
        this.bitmap = bitmap;
    }

    public ImageRequest getRequest() {
        return request;
    }

    public Exception getError() {
        return error;
    }

    public Drawable getBitmap() {
        return bitmap;
    }

    public boolean isCachedRedirect() {
        return isCachedRedirect;
    }
}
