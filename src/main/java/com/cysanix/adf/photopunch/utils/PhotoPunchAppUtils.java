package com.cysanix.adf.photopunch.utils;

import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.skplanet.pics.URLFactory;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

/**
 * PICS image URLs of a given size tier for a server image id such as "123456.jpg". These URLs are
 * for downloading or sharing the file, so the id's own format is kept (no WebP). Both return null
 * when the id or the resize method is not accepted by PICS.
 */
public class PhotoPunchAppUtils {
	private static final String TAG = PhotoPunchAppUtils.class.getSimpleName();

	public static String generateSSizeImageURL(String imageId, String resizeMethod) {
		return generateImageURL(imageId, PhotoPunchConstants.IMAGE_S_WIDTH, PhotoPunchConstants.IMAGE_S_HEIGHT,
				resizeMethod);
	}

	public static String generateLSizeImageServerURL(String imageId, String resizeMethod) {
		return generateImageURL(imageId, PhotoPunchConstants.IMAGE_L_WIDTH, PhotoPunchConstants.IMAGE_L_HEIGHT,
				resizeMethod);
	}

	private static String generateImageURL(String imageId, int width, int height, String resizeMethod) {
		try {
			return URLFactory.getImageURLString(PicsImageView.extractID(imageId), width, height, resizeMethod,
					PicsImageView.getImageQuality(AppUtils.getApplicationContext()),
					PicsImageView.getFileFormat(imageId, true));
		} catch (PicsException e) {
			LogU.e(TAG, "[generateImageURL] " + imageId + " : " + e.getMessage());
			return null;
		}
	}
}
