/*
 * Sends every log level, whatever its level, to one file by way of writeToFile. init must run
 * before anything is written to the file. It creates the app and log/ directories under
 * Constants.SD_APP_PATH, deletes the old photopunch.log and opens a fresh append stream, which
 * destroy flushes and closes.
 */
package com.cysanix.adf.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class LogFile extends LogInterface {

	private static String TAG = LogFile.class.getSimpleName();
	private FileOutputStream mLogFile = null;
	
	@Override
	public void logv(String tag, String msg) {
		writeToFile(tag, msg);
	}
	
	@Override
	public void logd(String tag, String msg) {
		writeToFile(tag, msg);
	}

	@Override
	public void logi(String tag, String msg) {
		writeToFile(tag, msg);
	}
	
	@Override
	public void logw(String tag, String msg) {
		writeToFile(tag, msg);
	}
	
	@Override
	public void loge(String tag, String msg) {
		writeToFile(tag, msg);
	}

	@Override
	public void init() {
		super.init();
		File fd = null;
		File dir = new File(Constants.SD_APP_PATH);
		if (dir.exists() == false) {
			if (dir.mkdirs() == false) {
				Log.e(TAG, "log file create error : failed to create parent directories. path=" + dir.getAbsolutePath());
			}
		}
		
		File dir_log = new File(Constants.SD_APP_PATH + "log/");
		if (dir_log.exists() == false) {
			if (dir_log.mkdirs() == false) {
				Log.e(TAG, "log file create error : failed to create parent directories. path=" + dir_log.getAbsolutePath());
			}
		}

		// The old log is deleted only when no stream is open, so each first init starts from an
		// empty file.
		if (mLogFile == null) {
			fd = new File(Constants.SD_APP_PATH + "log/photopunch.log");

			if (fd.exists()) {
				if (fd.delete() == false) {
					Log.e(TAG, "log file create error : failed to delete old file. path=" + fd.getAbsolutePath());
				}
			}
		}

		try {
				mLogFile = new FileOutputStream(fd, true);
		} catch (Exception e) {
			Log.e(TAG, "log file create error"+e.toString());
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		if (mLogFile != null) {
			try {
				mLogFile.flush();
				mLogFile.close();
			} catch (Exception e) {
			} finally {
				// The stream is cleared even if close fails, so later writes go to the system log.
				mLogFile = null;
			}
		}
	}	
	
	/**
	 * Only msg is written, one per line, and it is flushed at once; the tag is dropped. With no
	 * stream open, whether before init, after destroy or after a failed open, the message goes to
	 * Log.e under its tag, whatever its level.
	 */
	private void writeToFile(String tag, String msg) {		
			try {
				if (mLogFile != null) {
					String s = msg + "\n";
					mLogFile.write(s.getBytes());
					mLogFile.flush();
				}
				else {
					Log.e(tag,msg);
				}
			} catch (Exception e) {
				Log.e(tag, "exception : " + e.toString());
			}
	}

}
