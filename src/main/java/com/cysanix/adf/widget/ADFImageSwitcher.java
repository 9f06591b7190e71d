/*
 * Shows a remote or local image in an ImageSwitcher by building an ImageRequest for its URL and
 * handing it to ImageDownloader to fetch in the background. Only the newest request counts:
 * starting one cancels the previous one, and processResponse ignores any response whose request is
 * no longer lastRequest. A response either installs its drawable or reports its error, and a
 * cached-redirect result is followed by a second request that bypasses the cache. preDownload and
 * postDownload only forward to an optional AsyncImageCallback.
 */
package com.cysanix.adf.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageSwitcher;

import com.cysanix.adf.photopunch.fbimage.ImageDownloader;
import com.cysanix.adf.photopunch.fbimage.ImageRequest;
import com.cysanix.adf.photopunch.fbimage.ImageResponse;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.images.AsyncImageWidget;

import java.net.URI;
import java.net.URL;

/**
 * An ImageSwitcher that downloads its image asynchronously.
 */
public class ADFImageSwitcher extends ImageSwitcher implements AsyncImageWidget{
    private static final String TAG = ADFImageSwitcher.class.getSimpleName();
    /**
     * Optional hooks; while null, preDownload and postDownload do nothing.
     */
    private AsyncImageCallback callback = null;

    /**
     * The one request whose response may still change the image; replaced by each new request and
     * cleared when its response arrives.
     */
    private ImageRequest lastRequest;
    private ADFImageView.OnErrorListener onErrorListener;

    public ADFImageSwitcher(Context context) {
        super(context);
    }

    public ADFImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAsyncCallback(AsyncImageCallback callback) {
    	this.callback = callback;
    }

    @Override
    public void preDownload() {
        if(callback != null){
            callback.preDownload();
        }
    }

    @Override
    public void postDownload() {
        if(callback != null){
            callback.postDownload();
        }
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
            // The placeholder appears at once and stays if building or starting the request
            // throws, since the catch only logs.
            if (defaultDrawable != null) {
                setImageDrawable(defaultDrawable);
            }

            ImageRequest.Builder requestBuilder = new ImageRequest.Builder(getContext(), new URL(urlstr));
            ImageRequest request = requestBuilder.setAllowCachedRedirects(allowCachedResponse).setCallerTag(this).setScaleType(scaleType).setSize(width, height)
                    .setCallback(new ImageRequest.Callback() {
                        @Override
                        public void onCompleted(ImageResponse response) {
                            processResponse(response);
                        }
                    }).build();
            // The earlier request is cancelled before being replaced, so only the new one is
            // tracked.
            if (lastRequest != null) {
                ImageDownloader.cancelRequest(lastRequest);
            }
            lastRequest = request;
            ImageDownloader.downloadAsync(request);
        } catch (Exception e) {
            LogU.d(TAG, e.toString());
        }
    }

    private void processResponse(ImageResponse response) {
        // Identity check: responses to superseded requests are dropped.
        if (response.getRequest() == lastRequest) {
            lastRequest = null;
            Drawable responseImage = response.getBitmap();
            Exception error = response.getError();
            // An error wins over any bitmap; it is wrapped with the image URL for the listener, or
            // only logged when none is set.
            if (error != null) {
                ADFImageView.OnErrorListener listener = onErrorListener;
                if (listener != null) {
                    listener.onError(new Exception("Error in downloading image: " + response.getRequest().getImageUrl(), error));
                } else {
                    LogU.d(TAG, error.toString());
                }
            } else if (responseImage != null) {
                try {
                    setImageDrawable(responseImage);
                    // A cached-redirect image is shown now, then the same URL, scale type and size
                    // are fetched again with cached redirects disallowed; the null default keeps
                    // this image visible meanwhile.
                    if (response.isCachedRedirect()) {
                        ImageRequest req = response.getRequest();
                        // fetch again without allowing the cached redirect
                        sendImageRequest(false, req.getImageUrl().toString(), null, req.getScaleType(), req.getWidth(),
                                req.getHeight());
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
