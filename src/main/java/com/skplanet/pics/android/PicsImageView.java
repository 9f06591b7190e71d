/*
 * Image view that turns an image ID, with or without an extension, into a URLFactory URL and hands
 * it to the inherited sendImageRequest. Its static helpers split the ID from its extension and
 * choose the format to request, switching jpg to webp when allowed. They also map the device's
 * current mobile network to a quality from PicsContext. Both extractID and getFileFormat reject an
 * extension that PicsContext does not list.
 */
package com.skplanet.pics.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;

import com.cysanix.adf.utils.ImageUtils;
import com.cysanix.adf.widget.ADFImageView;
import com.skplanet.pics.PicsContext;
import com.skplanet.pics.URLFactory;
import com.skplanet.pics.exception.PicsException;
import com.skplanet.pics.exception.UnsupportedFileFormatException;

public class PicsImageView extends ADFImageView {
    public PicsImageView(Context context) {
        super(context);
    }

    public PicsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses the ID without its extension as the path, the current network's quality and the format
     * from the extension, then requests center-inside scaling at the same width and height. Any
     * PicsException from URL building propagates before a request is sent; an ID without an
     * extension gives a null format, which URLFactory turns into jpg.
     */
    public void sendImageRequest(boolean clearBeforeRequest,
            String imageUrlStr, Drawable defaultDrawable,
            int width, int height, String resizeMethod) throws PicsException {
        String picsUrl = URLFactory.getImageURLString(this.extractID(imageUrlStr), width, height,
                resizeMethod,
                getImageQuality(this.getContext()),
                this.getFileFormat(imageUrlStr));
        super.sendImageRequest(clearBeforeRequest, picsUrl, defaultDrawable, ImageUtils.SCALETYPE_CENTER_INSIDE, width, height);
    }

    /**
     * Splits at the last dot, so "a.b.jpg" gives "a.b", "123456" is returned unchanged and
     * "a.tiff" throws.
     */
    public static String extractID(String idStr) throws UnsupportedFileFormatException {
        String result;

        // ex) 123456.jpg, 123456.png, 123456
        int mark = idStr.lastIndexOf(".");

        if (mark != -1) {
            String suffix = idStr.substring(mark + 1);
            if (!PicsContext.getInstance().isSupportedFileFormat(suffix)) {
                throw new UnsupportedFileFormatException(suffix + " is not a supported file format.");
            }

            result = idStr.substring(0, mark);
        } else {
            result = idStr;
        }

        return result;
    }

    /**
     * Returns null when there is no dot, so the caller's format default applies. Otherwise it
     * returns the checked extension, or webp under the conditions listed below; for example,
     * "1.jpg" with WebP mode on and API 21 gives "webp", while "1.png" stays "png".
     */
    public static String getFileFormat(String idStr, boolean dontUseWebP) throws UnsupportedFileFormatException {
        String result;

        // ex) 123456.jpg, 123456.png, 123456
        int mark = idStr.lastIndexOf(".");

        if (mark == -1) {
            result = null;
        } else {
            String suffix = idStr.substring(mark + 1);
            if (!PicsContext.getInstance().isSupportedFileFormat(suffix)) {
                throw new UnsupportedFileFormatException(suffix + " is not a supported file format.");
            }

            // webp 사용이 가능한 경우, 밑의 조건을 다 만족시키는 경우 webp로 변환해서 요청을 한다.
            // 1) 호출시 dontUseWebP 값이 true 인 경우, webp를 사용하지 않는다.
            // 2) 파일 포멧이 jpg 인 경우
            // 3) PicsContext.getInstance().isWebPMode() == true 인 경우
            // 4) 현재 기기의 SDK 버전이 14 이상인 경우
            if (dontUseWebP
                    || !suffix.equals("jpg")
                    || !PicsContext.getInstance().isWebPMode()
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                result = suffix;
            } else {
                result = "webp";
            }
        }

        return result;
    }

    public static String getFileFormat(String idStr) throws UnsupportedFileFormatException {
        return getFileFormat(idStr, false);
    }

    /**
     * A disconnected mobile network gives the default quality, the listed 2G/3G types give the 3G
     * quality and LTE gives the LTE quality. Any other type, or a null service or NetworkInfo
     * caught as NullPointerException, falls back to default. Each result passes through
     * PicsContext.getImageQuality, so with quality mode off all paths return the default quality.
     */
    public static int getImageQuality(Context context) {
        ConnectivityManager cm
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (!netInfo.isConnected()) {
                return PicsContext.getInstance().getImageQuality(PicsContext.NETWORK_DEFAULT);
            }

            TelephonyManager telephonyManager
                    = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return PicsContext.getInstance().getImageQuality(PicsContext.NETWORK_3G);
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return PicsContext.getInstance().getImageQuality(PicsContext.NETWORK_LTE);
            }
        } catch (NullPointerException e) {

        }

        return PicsContext.getInstance().getImageQuality(PicsContext.NETWORK_DEFAULT);
    }
}
