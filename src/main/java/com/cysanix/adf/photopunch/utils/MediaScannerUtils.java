package com.cysanix.adf.photopunch.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cysanix.adf.photopunch.adapter.PunchShotData;
import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The app's folders on external storage (photopunch/images for captures and downloads,
 * photopunch/punchshots for cut-out punches, photopunch/album for finished images), the punch
 * shot list, and media scanning that reports back by broadcast. Folders are made on demand.
 */
public class MediaScannerUtils {
	private static final String TAG = MediaScannerUtils.class.getSimpleName();

	private static MediaScannerUtils mInstance = null;

	public static synchronized MediaScannerUtils getInstance() {
		if (mInstance == null) {
			mInstance = new MediaScannerUtils();
		}
		return mInstance;
	}

	private MediaScannerUtils() {
	}

	private static String getFolder(String name) {
		File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/photopunch/" + name);
		if (!folder.exists() && !folder.mkdirs()) {
			LogU.e(TAG, "failed to create " + folder.getPath());
		}
		return folder.getPath();
	}

	public String getImagePath() {
		return getFolder("images");
	}

	public String getPunchshotPath() {
		return getFolder("punchshots");
	}

	public String generateDownloadImageFileName(String ext) {
		return getImagePath() + File.separator + "download_" + System.currentTimeMillis() + "." + ext;
	}

	public String generateFinalImageFileName(String ext) {
		return getFolder("album") + File.separator + "photopunch_" + System.currentTimeMillis() + "." + ext;
	}

	/**
	 * The saved punches (.png files in the punch shot folder), most recently used first. The id of
	 * each is its last-modified time, its data the file path and its tag the file name.
	 */
	public ArrayList<PunchShotData> getPunchShotList() {
		ArrayList<PunchShotData> list = new ArrayList<PunchShotData>();
		File[] files = new File(getPunchshotPath()).listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().endsWith(".png");
			}
		});
		if (files == null) {
			return list;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return Long.valueOf(rhs.lastModified()).compareTo(lhs.lastModified());
			}
		});
		for (File file : files) {
			list.add(new PunchShotData(file.lastModified(), file.getPath(), file.getName()));
		}
		return list;
	}

	/**
	 * Deletes the files of the given punches and rescans their paths so the media store drops
	 * them. True when every file is gone.
	 */
	public boolean removePunchShotList(ArrayList<PunchShotData> list) {
		boolean bAllRemoved = true;
		String[] paths = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			File file = new File(list.get(i).data);
			paths[i] = file.getPath();
			if (file.exists() && !file.delete()) {
				LogU.e(TAG, "failed to delete " + file.getPath());
				bAllRemoved = false;
			}
		}
		MediaScannerConnection.scanFile(AppUtils.getApplicationContext(), paths, null, null);
		return bAllRemoved;
	}

	/**
	 * The file path of the most recently added image in the media store, or null when there is
	 * none.
	 */
	public String getRecentPhoto(ContentResolver cr) {
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogU.e(TAG, "[getRecentPhoto] " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Adds the file to the media store, then broadcasts ACTION_PHOTOPUNCH_SCANNER_FINISHED with the
	 * path, the media Uri (the file's own Uri when the scanner gives none) and the request code.
	 */
	public void scanfile(final String path, final int requestCode) {
		final Context context = AppUtils.getApplicationContext();
		final MediaScannerConnection[] connection = new MediaScannerConnection[1];
		connection[0] = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
				connection[0].scanFile(path, null);
			}

			@Override
			public void onScanCompleted(String scannedPath, Uri uri) {
				connection[0].disconnect();
				Intent intent = new Intent(PhotoPunchConstants.ACTION_PHOTOPUNCH_SCANNER_FINISHED);
				intent.putExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_PATH_KEY, path);
				intent.putExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_URI_KEY, uri != null ? uri : Uri.fromFile(new File(path)));
				intent.putExtra(PhotoPunchConstants.PHOTOPUNCH_SCANNER_REQUEST_CODE_KEY, requestCode);
				context.sendBroadcast(intent);
			}
		});
		connection[0].connect();
	}
}
