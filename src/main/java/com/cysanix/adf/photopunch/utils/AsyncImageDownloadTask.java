package com.cysanix.adf.photopunch.utils;

import android.content.Intent;
import android.os.AsyncTask;

import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.widget.ADFProgressInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image URL to a file, showing the progress meanwhile. execute(url, destPath). When
 * done it broadcasts ACTION_PHOTOPUNCH_IMAGE_DOWNLOAD_FINISHED with the request code and the file
 * path; the path is null when the download failed.
 */
public class AsyncImageDownloadTask extends AsyncTask<String, Void, String> {
	private static final String TAG = AsyncImageDownloadTask.class.getSimpleName();

	private ADFProgressInterface mProgress;
	private int mRequestCode;
	/**
	 * When true, a file already at the destination is used as is, without downloading again.
	 */
	private boolean bUseCachedFile;

	public AsyncImageDownloadTask(ADFProgressInterface progress, int requestCode, boolean useCachedFile) {
		mProgress = progress;
		mRequestCode = requestCode;
		bUseCachedFile = useCachedFile;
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
		String url = params[0];
		File dest = new File(params[1]);
		if (bUseCachedFile && dest.exists()) {
			return dest.getPath();
		}

		HttpURLConnection conn = null;
		try {
			dest.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return dest.getPath();
		} catch (Exception e) {
			LogU.e(TAG, "[download] " + url + " : " + e.getMessage());
			dest.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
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
		intent.putExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_REQUEST_CODE_KEY, mRequestCode);
		intent.putExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_PATH_KEY, path);
		AppUtils.getApplicationContext().sendBroadcast(intent);
	}
}
