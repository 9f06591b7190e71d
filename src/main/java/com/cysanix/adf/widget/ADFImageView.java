/*
 * Shows a remote, local-file or asset image in an ImageView. URL requests go through
 * ImageDownloader in the background, with lastRequest marking the only request whose response may
 * still change the view, so a newer request cancels and supersedes an older one. processResponse
 * applies the result on completion: it installs the drawable and sets mDownloadComplete, or hands
 * the error to the listener or the log. Asset paths take a separate route through
 * AsyncImageLocalThumbnailResourceTask. preDownload and postDownload only forward to an optional
 * AsyncImageCallback.
 */
package com.cysanix.adf.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.cysanix.adf.photopunch.fbimage.ImageDownloader;
import com.cysanix.adf.photopunch.fbimage.ImageRequest;
import com.cysanix.adf.photopunch.fbimage.ImageResponse;
import com.cysanix.adf.photopunch.utils.AsyncImageLocalThumbnailResourceTask;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.images.AsyncImageWidget;

import java.net.URI;
import java.net.URL;

/**
 * An ImageView that downloads its image asynchronously.
 */
public class ADFImageView extends ImageView implements AsyncImageWidget {
    private static final String TAG = ADFImageView.class.getSimpleName();
    /**
     * Optional hooks; while null, preDownload and postDownload do nothing.
     */
    private AsyncImageCallback callback = null;

    private ImageRequest lastRequest;
    private OnErrorListener onErrorListener;
    /**
     * False from the moment a URL request is started until a response bitmap has been set; an
     * error response leaves it false.
     */
    private boolean mDownloadComplete = false;

    public ADFImageView(Context context) {
        super(context);
    }

    public ADFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ADFImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAsyncCallback(AsyncImageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void preDownload() {
        if (callback != null) {
            callback.preDownload();
        }
    }

    @Override
    public void postDownload() {
        if (callback != null) {
            callback.postDownload();
        }
    }

    /**
     * Reports mDownloadComplete; after a cached-redirect image it turns false again until the
     * fresh fetch delivers an image.
     */
    public boolean isDownlaodComplete() {
        return mDownloadComplete;
    }

    /**
     * Interface definition for a callback to be invoked when an error occurs
     * while loading an image.
     */
    public interface OnErrorListener {
        /**
         * Called when an error occurs while loading an image.
         *
         * @param error An exception that describes the error.
         */
        void onError(Exception error);
    }

    /**
     * Loads from the app's assets rather than a URL: the task gets this view and the AssetManager
     * and runs with urlstr as its only argument.
     */
    public void sendLocalAssetImageRequest(String urlstr, Drawable defaultDrawable, int scaleType, int width, int height) {
        AsyncImageLocalThumbnailResourceTask resTask = new AsyncImageLocalThumbnailResourceTask(this, getContext().getAssets());
        resTask.execute(urlstr);
    }

    public void sendLocalImageRequest(boolean allowCachedResponse, String urlstr, Drawable defaultDrawable, int scaleType, int width, int height) {
        String newuri = null;
        try {
            URI uri = new URI(urlstr);
            if (uri.getScheme().equals("file")) {
                newuri = urlstr;
            }
        } catch (Exception e) {
            newuri = "file://" + urlstr;
        }
        sendImageRequest(allowCachedResponse, newuri, defaultDrawable, scaleType, width, height);
    }

    public void sendImageRequest(boolean allowCachedResponse, String urlstr, Drawable defaultDrawable, int scaleType, int width, int height) {
        try {
            LogU.d(TAG, "ADF Image Request URL:" + urlstr);

            // The placeholder appears at once and stays if the URL is malformed, because the catch
            // only logs.
            if (defaultDrawable != null) {
                setImageDrawable(defaultDrawable);
            }
            // The previous request is cancelled before the new one is built, so only the newest is
            // tracked.
            if (lastRequest != null) {
                ImageDownloader.cancelRequest(lastRequest);
            }

            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(getContext(), new URL(urlstr));
            ImageRequest request = requestBuilder.setAllowCachedRedirects(allowCachedResponse).setCallerTag(this).setScaleType(scaleType).setSize(width, height)
                    .setCallback(new ImageRequest.Callback() {
                        @Override
                        public void onCompleted(ImageResponse response) {
                            processResponse(response);
                        }
                    }).build();

            lastRequest = request;

            ImageDownloader.downloadAsync(request);
            // Reset only after the download has been started; if anything above throws, the flag
            // keeps its old value.
            mDownloadComplete = false;
        } catch (Exception e) {
            LogU.d(TAG, e.toString());
        }
    }

    private void processResponse(ImageResponse response) {
        LogU.d(TAG, "processResponse");
        // Identity check: responses to superseded requests are dropped.
        if (response.getRequest() == lastRequest) {
            lastRequest = null;
            Drawable responseImage = response.getBitmap();
            Exception error = response.getError();
            // An error wins over any bitmap; it is wrapped with the image URL for the listener, or
            // only logged when none is set.
            if (error != null) {
                OnErrorListener listener = onErrorListener;
                LogU.e(TAG, "ADFImageView processResponse error: " + error.toString());
                if (listener != null) {
                    listener.onError(new Exception("Error in downloading image: " + response.getRequest().getImageUrl(), error));
                } else {
                    LogU.d(TAG, error.toString());
                }
            } else if (responseImage != null) {
                try {
                    LogU.d(TAG, "setImageDrawable");
                    setImageDrawable(responseImage);
                    // Set before the redirect check: a cached-redirect result calls
                    // sendImageRequest below, which sets the flag back to false until the uncached
                    // fetch completes.
                    mDownloadComplete = true;

                    // The same URL, scale type and size are fetched again with cached redirects
                    // disallowed; the null default keeps the current image up meanwhile.
                    if (response.isCachedRedirect()) {
                        LogU.d(TAG, "cache redirect");
                        ImageRequest req = response.getRequest();
                        // fetch again without allowing the cached redirect
                        sendImageRequest(false, req.getImageUrl().toString(), null, req.getScaleType(), req.getWidth(),
                                req.getHeight());
                    }
                } catch (Exception e) {
                    LogU.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // Reached when a response carries neither an error nor a bitmap.
                LogU.e(TAG, "ADFImageView error state");
            }
        }
    }
}
