/*
 * Shows the progress before the download starts and hides it when the task finishes or is
 * cancelled. The background step makes the destination's parent folders and downloads into the
 * file, then removes the file if the download fails. The result path goes to the broadcast, which
 * fires only when the task is not cancelled.
 */
package com.cysanix.adf.photopunch.utils;

import android.content.Intent;
import android.os.AsyncTask;

import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.images.ImageFileCache;
import com.cysanix.adf.widget.ADFProgressInterface;

import java.io.File;

/**
 * Downloads an image URL to a file, showing the progress meanwhile. execute(url, destPath). When
 * done it broadcasts ACTION_PHOTOPUNCH_IMAGE_DOWNLOAD_FINISHED with the request code and the file
 * path; the path is null when the download failed.
 */
public class AsyncImageDownloadTask extends AsyncTask<String, Void, String> {
	private static final String TAG = AsyncImageDownloadTask.class.getSimpleName();

	private ADFProgressInterface mProgress;
	private int mRequestCode;

	public AsyncImageDownloadTask(ADFProgressInterface progress, int requestCode, boolean useCachedFile) {
		mProgress = progress;
		mRequestCode = requestCode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mProgress != null) {
			mProgress.showProgress(true);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		File dest = new File(params[1]);
		// The parent folders are made first so the file can be written into a folder that does not
		// yet exist; the result of mkdirs is not checked.
		dest.getParentFile().mkdirs();
		if (ImageFileCache.imageDownload(params[0], params[1])) {
			return dest.getPath();
		}
		LogU.e(TAG, "[download] " + params[0] + " failed");
		// A failed download's leftover file is removed so nothing partial stays at the
		// destination; the broadcast then carries a null path.
		dest.delete();
		return null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// AsyncTask skips onPostExecute after a cancel, so the progress is hidden here instead,
		// and no broadcast is sent.
		if (mProgress != null) {
			mProgress.showProgress(false);
		}
	}

	@Override
	protected void onPostExecute(String path) {
		super.onPostExecute(path);
		if (mProgress != null) {
			mProgress.showProgress(false);
		}

		Intent intent = new Intent(PhotoPunchConstants.ACTION_PHOTOPUNCH_IMAGE_DOWNLOAD_FINISHED);
		// Receivers tell downloads apart by the request code given to the constructor.
		intent.putExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_REQUEST_CODE_KEY, mRequestCode);
		intent.putExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_PATH_KEY, path);
		AppUtils.getApplicationContext().sendBroadcast(intent);
	}
}
