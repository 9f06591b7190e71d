/*
 * Fixed settings for the app: logging, encoding, timeouts, image cache limits and storage paths.
 * The app version is the only value filled at run time, by init, which AppUtils.init calls at
 * startup.
 */
package com.cysanix.adf.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

public class Constants {

	// Application info
	public static final String APP_NAME = "Photo Punch";

	public static final boolean DEBUGMODE = false; 
	public static final int LOGLEVEL = 2;
	public static final boolean FILELOG = false; 
	public static final String LOGFILE_NAME = "photopunch.log";
	// Encoding
	public static final String ENCODING = "UTF-8";
	// Time out
	public static final int CONNECTION_TIME_OUT = 15000;
	public static final int SOCKET_TIME_OUT = 15000;
	public static final int SOCKET_MULTIPARTTIME_OUT = 35000;
	public static final int IMAGEDOWNLOAD_TIME_OUT = 10000;

	// ADF Show Progress Action
	public static final String ADF_SHOW_PROGRESS = "com.cysanix.adf.showProgress";
	
	public static final int IMAGE_MEMCACHE_MAX_COUNT = 50;
	public static final int IMAGE_FILECACHE_MAX_COUNT = 500;
	/**
	 * 1024 * 1024 * 10 = 10,485,760 bytes.
	 */
	public static final int IMAGE_FILECACHE_MIN_SDSIZE = (1024 * 1024 * 10);  // 10 Mb

	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static final String SD_APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/photopunch";
	public static final String IMAGE_CACHE_DIR = SD_APP_PATH + "/caches";

	/**
	 * Empty until init runs, and stays empty if the package lookup fails.
	 */
	private static String currentAppVersion = "";

	public static void init(Context context) {
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentAppVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String getCurrentAppVersion() {
		return currentAppVersion;
	}
}
