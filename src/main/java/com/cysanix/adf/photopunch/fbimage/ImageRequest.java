/*
 * Holds one image load's parameters, fixed once build() copies them from the Builder;
 * ImageDownloader reads them through the getters and answers through Callback. Requests serve as
 * map keys by identity, so each built request is tracked on its own.
 */
package com.cysanix.adf.photopunch.fbimage;

import android.content.Context;

import java.net.URL;

/**
 * One image to load for a view: an http(s) or file URL, the scale type (ImageUtils.SCALETYPE_*)
 * and the size to scale it to. Built with {@link Builder}, passed to ImageDownloader.
 */
public class ImageRequest {

    public interface Callback {
        /** Called on the UI thread. */
        void onCompleted(ImageResponse response);
    }

    private Context context;
    private URL imageUrl;
    private Callback callback;
    private boolean allowCachedRedirects;
    private int scaleType;
    private int width;
    private int height;

    /**
     * Copies the builder's fields, so later builder calls do not change a request already built.
     */
    private ImageRequest(Builder builder) {
        this.context = builder.context;
        this.imageUrl = builder.imageUrl;
        this.callback = builder.callback;
        this.allowCachedRedirects = builder.allowCachedRedirects;
        this.scaleType = builder.scaleType;
        this.width = builder.width;
        this.height = builder.height;
    }

    public Context getContext() {
        return context;
    }

    public URL getImageUrl() {
        return imageUrl;
    }

    public Callback getCallback() {
        return callback;
    }

    /** True when a cached image may be shown before the server is asked again. */
    public boolean isCachedRedirectAllowed() {
        // When false, ImageDownloader also skips its memory cache lookup and always loads.
        return allowCachedRedirects;
    }

    public int getScaleType() {
        return scaleType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Options never set keep Java defaults: no callback, no cached redirects, scale type 0 and a 0
     * x 0 size.
     */
    public static class Builder {
        private Context context;
        private URL imageUrl;
        private Callback callback;
        private boolean allowCachedRedirects;
        private int scaleType;
        private int width;
        private int height;

        /**
         * Context and URL are the only required values; the context's main looper carries the
         * callback.
         */
        public Builder(Context context, URL imageUrl) {
            this.context = context;
            this.imageUrl = imageUrl;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setCallerTag(Object callerTag) {
            return this;
        }

        public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
            this.allowCachedRedirects = allowCachedRedirects;
            return this;
        }

        public Builder setScaleType(int scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * The size the loaded image is scaled to, also part of the memory cache key.
         */
        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
