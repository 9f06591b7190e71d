/*
 * Builds a full image URL string from the shared PicsContext: prefix, size token, resize method,
 * quality, path and extension. The three shorter overloads fill in crop_top, quality 90 and jpg
 * where needed, then delegate to the six-argument method. That method checks each part as it
 * appends it and throws a PicsException subtype on the first bad input.
 */
package com.skplanet.pics;

import com.skplanet.pics.exception.NegativeSizeException;
import com.skplanet.pics.exception.PicsException;
import com.skplanet.pics.exception.UnsupportedFileFormatException;
import com.skplanet.pics.exception.UnsupportedResizeMethodException;

/**
 * Pics 이미지의 url을 만들어 주는 factory.
 */
public class URLFactory {
    public static String getImageURLString(String imagePath, int width, int height)
                throws PicsException {
        return getImageURLString(imagePath, width, height,
                PicsContext.CROP_TOP, PicsContext.DEFAULT_IMAGE_QUALITY,
                "jpg");
    }

    public static String getImageURLString(String imagePath, int width, int height, String format)
                throws PicsException {
        return getImageURLString(imagePath, width, height,
                PicsContext.CROP_TOP, PicsContext.DEFAULT_IMAGE_QUALITY,
                format);
    }

    public static String getImageURLString(String imagePath, int width, int height,
                String resizeMethod, String format) throws PicsException {
        return getImageURLString(imagePath, width, height,
                resizeMethod, PicsContext.DEFAULT_IMAGE_QUALITY,
                format);
    }

    /**
     * Result shape is prefix + w{width}h{height},{method},q{quality}/{path}.{format}. For example,
     * width 200, height 0, null method, quality 80, path "a/b" and null format give prefix +
     * "w200,crop_top,q80/a/b.jpg".
     */
    public static String getImageURLString(String imagePath, int width, int height,
                String resizeMethod, int imageQuality, String format) throws PicsException {
        StringBuffer url = new StringBuffer();
        // Called first, so a missing service ID throws before any argument is checked.
        url.append(PicsContext.getInstance().getURLPrefix());

        // Only both sides negative is rejected; a single negative or zero side is left out, and
        // with both zero the token starts directly with the comma.
        if (width < 0 && height < 0) {
            // width와 height 모두 음수인 경우
            throw new NegativeSizeException(width, height);
        }

        // width/height 가 0 이하인 경우는 해당 설정을 빼준다.
        if (width > 0) {
            url.append("w");
            url.append(width);
        }

        if (height > 0) {
            url.append("h");
            url.append(height);
        }

        url.append(",");

        if (resizeMethod == null) {
            resizeMethod = PicsContext.CROP_TOP;
        }

        if (!PicsContext.getInstance().isSupportedResizeMethod(resizeMethod)) {
            throw new UnsupportedResizeMethodException(resizeMethod + " is not a supported resize method type");
        }
        url.append(resizeMethod);

        // quality
        if (imageQuality < 0) {
            // Replaced by the context's NETWORK_DEFAULT quality, which is the LTE slot when
            // quality mode is on.
            imageQuality = PicsContext.getInstance().getImageQuality(PicsContext.NETWORK_DEFAULT);
        }
        url.append(",");
        url.append("q");
        url.append(imageQuality >= 0 ? imageQuality : PicsContext.getInstance().getImageQuality(PicsContext.NETWORK_DEFAULT));

        // Adds the slash between the quality token and the path unless the path already starts
        // with one.
        if (imagePath.charAt(0) != '/') {
            url.append("/");
        }
        url.append(imagePath);
        url.append(".");

        if (format == null) {
            format = "jpg";
        }

        if (!PicsContext.getInstance().isSupportedFileFormat(format)) {
            throw new UnsupportedFileFormatException(format + " is not a supported file format");
        }

        url.append(format);

        return url.toString();
    }
}
