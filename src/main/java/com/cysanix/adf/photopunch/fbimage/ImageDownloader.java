/*
 * Tracks every request in one map of pending requests that decides whether its callback may still
 * run: downloadAsync adds the request, cancelRequest removes it, and issueResponse removes it on
 * the UI thread just before calling back. Memory hits skip the pool but still answer through a
 * posted callback, so no callback runs inside downloadAsync itself.
 */
package com.cysanix.adf.photopunch.fbimage;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.images.ImageFileCache;
import com.cysanix.adf.utils.images.ImageMemoryCache;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads ImageRequests on a small thread pool. Images come from the memory cache, a file URL or
 * ImageFileCache (which downloads http(s) URLs to disk), are scaled with
 * ImageUtils.createFastBitmapDrawable and kept in ImageMemoryCache. Callbacks run on the UI thread;
 * a cancelled request gets none.
 */
public class ImageDownloader {
    private static final String TAG = ImageDownloader.class.getSimpleName();
    private static final int DOWNLOAD_THREADS = 4;

    /**
     * At most four loads run at once; further requests queue in the pool.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(DOWNLOAD_THREADS);
    /** Requests waiting for their callback. The value is null for memory cache hits. */
    private static final HashMap<ImageRequest, Future<?>> pendingRequests = new HashMap<ImageRequest, Future<?>>();
    /**
     * Set once, under the class lock, before the first network load initialises ImageFileCache;
     * file URLs never need it.
     */
    private static boolean fileCacheInit = false;

    public static void downloadAsync(final ImageRequest request) {
        // The key combines URL and size, so one URL asked for at two sizes is cached as two
        // images.
        final String key = ImageMemoryCache.getInstance().createCacheKey(request.getImageUrl().toString(), request.getWidth(), request.getHeight());
        // Held while checking and registering, so a cancel cannot slip in between.
        synchronized (pendingRequests) {
            if (request.isCachedRedirectAllowed()) {
                Drawable cached = ImageMemoryCache.getInstance().getImage(key);
                if (cached != null) {
                    // A null future marks the request pending without work, so issueResponse still
                    // finds and delivers it.
                    pendingRequests.put(request, null);
                    issueResponse(request, null, true, cached);
                    return;
                }
            }
            // ImageRequest does not override equals, so each request object is its own key;
            // passing the same object again replaces its entry.
            pendingRequests.put(request, executor.submit(new Runnable() {
                @Override
                public void run() {
                    download(request, key);
                }
            }));
        }
    }

    /**
     * Returns true if the request was still waiting; its callback will not be called.
     */
    public static boolean cancelRequest(ImageRequest request) {
        synchronized (pendingRequests) {
            if (!pendingRequests.containsKey(request)) {
                return false;
            }
            // Removing the entry is what suppresses the callback, since issueResponse skips
            // requests no longer in the map.
            Future<?> future = pendingRequests.remove(request);
            if (future != null) {
                // false: a load already running is not interrupted and finishes, but its result is
                // never delivered.
                future.cancel(false);
            }
            return true;
        }
    }

    private static void download(ImageRequest request, String key) {
        Drawable drawable = null;
        Exception error = null;
        String url = request.getImageUrl().toString();
        try {
            Bitmap bitmap;
            if ("file".equals(request.getImageUrl().getProtocol())) {
                bitmap = ImageUtils.loadImageFromLocalFileSystem(request.getImageUrl().getPath(), request.getWidth(), request.getHeight());
            } else {
                synchronized (ImageDownloader.class) {
                    if (!fileCacheInit) {
                        fileCacheInit = true;
                        ImageFileCache.getInstance().init();
                    }
                }
                // A request that may not use a cached image makes the disk cache check Last-Modified.
                bitmap = ImageFileCache.getInstance().getImage(url, request.getWidth(), request.getHeight(), !request.isCachedRedirectAllowed());
            }
            // A null bitmap or drawable becomes an IOException, so the callback gets an error
            // rather than an empty image.
            if (bitmap == null) {
                throw new IOException("cannot load image " + url);
            }
            drawable = ImageUtils.createFastBitmapDrawable(bitmap, request.getScaleType(), request.getWidth(), request.getHeight());
            if (drawable == null) {
                throw new IOException("unknown scale type " + request.getScaleType());
            }
            // Only successful loads are put in the memory cache.
            ImageMemoryCache.getInstance().putImage(key, drawable);
        } catch (Exception e) {
            LogU.w(TAG, e.toString());
            error = e;
        }
        issueResponse(request, error, false, drawable);
    }

    private static void issueResponse(final ImageRequest request, final Exception error, final boolean isCachedRedirect, final Drawable drawable) {
        // Posted to the main looper of the request's context, so callbacks run on the UI thread
        // whichever thread calls this.
        new Handler(request.getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (pendingRequests) {
                    // Cancelled while the post was queued: no callback.
                    if (!pendingRequests.containsKey(request)) {
                        return;
                    }
                    pendingRequests.remove(request);
                }
                // A request built without a callback is still loaded and cached.
                if (request.getCallback() != null) {
                    request.getCallback().onCompleted(new ImageResponse(request, error, isCachedRedirect, drawable));
                }
            }
        });
    }
}
