/*
 * Two hooks for a widget, one before and one after an image download.
 */
package com.cysanix.adf.utils.images;

public interface AsyncImageWidget {
	void preDownload();
	void postDownload();
}
