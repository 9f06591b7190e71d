/*
 * Holds process-wide settings for building image URLs in one lazily created shared instance: the
 * service ID, the WebP, SPDY and network-quality switches, a quality value for each network type,
 * and the accepted format and resize-method names. URLFactory reads it to build the URL prefix,
 * check names and pick a quality. PicsImageView reads it for WebP mode and for network-based
 * quality. setServiceID must be called with a non-null value before any URL is built, or
 * getURLPrefix throws.
 */
package com.skplanet.pics;

import com.skplanet.pics.exception.ServiceIDNotFoundException;

import java.util.HashMap;

public class PicsContext {
    /**
     * use network default image quality.
     */
    public static final int NETWORK_DEFAULT = 0;
    /**
     * use network 3g image quality.
     */
    public static final int NETWORK_3G = 1;
    /**
     * use network lte image quality.
     */
    public static final int NETWORK_LTE = 2;

    /**
     * default image quality.
     */
    protected final static int DEFAULT_IMAGE_QUALITY = 90;
    /**
     * default image quality for 3g
     */
    protected final static int DEFAULT_3G_IMAGE_QUALITY = 75;
    /**
     * default image quality for lte
     */
    protected final static int DEFAULT_LTE_IMAGE_QUALITY = 90;

    /** Resize method: crop. */
    public final static String CROP = "crop";
    /** Resize method: crop_top. */
    public final static String CROP_TOP = "crop_top";
    /** Resize method: crop_middle. */
    public final static String CROP_MIDDLE = "crop_middle";
    /** Resize method: warp. */
    public final static String WARP = "warp";
    /** Resize method: fit. */
    public final static String FIT = "fit";

    /**
     * Host used when the photopunch.server system property is unset; it already ends in a slash so
     * the service ID can follow directly.
     */
    private static final String SERVER_URL = "pics-cdn.example/";

    // only one instance
    private volatile static PicsContext instance = null;

    /**
     * use web p.
     */
    private boolean mWebPMode = false;

    /**
     * use spdy protocol.
     */
    private boolean mSPDYMode = false;

    /**
     * mode as image quality by network quality.
     */
    private boolean mImageQualityMode = false;

    /**
     * default image quality.
     */
    private int mDefaultImageQuality;

    /**
     * 3g quality
     */
    private int m3GImageQuality;

    /**
     * lte quality.
     */
    private int mLTEImageQuality;

    /**
     * service id.
     */
    private String mServiceID = null;

    /**
     * supported extensions.
     */
    private HashMap<String, String> mFormatMap;

    /**
     * supported resize methods.
     */
    private HashMap<String, String> mResizeMethodMap;


    /**
     * Returns the shared instance, creating it on first use; the outer null check skips locking
     * once the instance exists, and the inner check stops two threads that both saw null from
     * building two instances.
     */
    public static PicsContext getInstance() {
        /**
         * Double check lock made into the optimization on Java 5 or later
         */
        if (instance == null) {
            synchronized(PicsContext.class) {
                if (instance == null) {
                    instance = new PicsContext();
                }
            }
        }

        return instance;
    }

    /**
     * Fills both lookup maps, whose keys and values are the same name, then seeds the three
     * quality slots with 90 for default, 75 for 3G and 90 for LTE.
     */
    private PicsContext() {
        mFormatMap = new HashMap<String, String>();
        mFormatMap.put("jpg", "jpg");
        mFormatMap.put("png", "png");
        mFormatMap.put("gif", "gif");
        mFormatMap.put("webp", "webp");

        mResizeMethodMap = new HashMap<String, String>();
        mResizeMethodMap.put("crop", "crop");
        mResizeMethodMap.put("crop_top", "crop_top");
        mResizeMethodMap.put("crop_middle", "crop_middle");
        mResizeMethodMap.put("warp", "warp");
        mResizeMethodMap.put("fit", "fit");

        this.setImageQuality(NETWORK_DEFAULT, DEFAULT_IMAGE_QUALITY);
        this.setImageQuality(NETWORK_3G, DEFAULT_3G_IMAGE_QUALITY);
        this.setImageQuality(NETWORK_LTE, DEFAULT_LTE_IMAGE_QUALITY);
    }

    public String getURLPrefix() throws ServiceIDNotFoundException {
        if (mServiceID == null) {
            throw new ServiceIDNotFoundException();
        }

        String server = System.getProperty("photopunch.server");
        return (mSPDYMode ? "https://" : "http://") + (server != null ? server.replaceFirst("^https?://", "") + "/" : SERVER_URL) + mServiceID + "/";
    }

    /**
     * Exact, case-sensitive key lookup, so "CROP" is rejected; the format check below works the
     * same way.
     */
    public boolean isSupportedResizeMethod(String resizeMethod) {
        return mResizeMethodMap.containsKey(resizeMethod);
    }

    public boolean isSupportedFileFormat(String ext) {
        return mFormatMap.containsKey(ext);
    }

    public void setWebPMode(boolean useWebP) {
        mWebPMode = useWebP;
    }

    public boolean isWebPMode() {
        return mWebPMode;
    }

    public void setSPDYMode(boolean useSpdy) {
        mSPDYMode = useSpdy;
    }

    public boolean isSPDYMode() {
        return mSPDYMode;
    }

    /**
     * When off, getImageQuality ignores the network ID and always returns the default quality.
     */
    public void setImageQualityMode(boolean isImageQualityMode) {
        mImageQualityMode = isImageQualityMode;
    }

    public boolean isImageQualityMode() {
        return mImageQualityMode;
    }

    /**
     * With quality mode on, NETWORK_3G maps to the 3G slot and every other ID, NETWORK_DEFAULT
     * included, falls through to the LTE slot; for example, with the constructor values and mode
     * on, NETWORK_DEFAULT yields 90 from the LTE slot.
     */
    public int getImageQuality(int networkID) {
        if (mImageQualityMode == false) {
            return mDefaultImageQuality;
        }

        switch (networkID) {
            case PicsContext.NETWORK_3G:
                return m3GImageQuality;
            case PicsContext.NETWORK_LTE:
            default:
                return mLTEImageQuality;
        }
    }

    /**
     * A negative quality falls back to that slot's built-in constant, so -1 for NETWORK_3G stores
     * 75. An unknown network ID changes nothing, and no upper bound is applied.
     */
    public void setImageQuality(int networkID, int quality) {
        switch (networkID) {
            case PicsContext.NETWORK_3G:
                m3GImageQuality = quality >= 0 ? quality : DEFAULT_3G_IMAGE_QUALITY;
                break;

            case PicsContext.NETWORK_LTE:
                mLTEImageQuality = quality >= 0 ? quality : DEFAULT_LTE_IMAGE_QUALITY;
                break;

            case PicsContext.NETWORK_DEFAULT:
                mDefaultImageQuality = quality >= 0 ? quality : DEFAULT_IMAGE_QUALITY;
                break;

            default:
                break;
        }
    }

    public String getServiceID() {
        return mServiceID;
    }

    /**
     * Setting null again makes every later getURLPrefix call, and so every URL build, throw
     * ServiceIDNotFoundException.
     */
    public void setServiceID(String serviceID) {
        mServiceID = serviceID;
    }
}
