/*
 * Declares hooks that run before and after an image download.
 */
package com.cysanix.adf.widget;

public interface AsyncImageCallback {
	void preDownload();
	void postDownload();
}
