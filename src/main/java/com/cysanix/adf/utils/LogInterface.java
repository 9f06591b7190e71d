package com.cysanix.adf.utils;

import android.util.Log;

/**
 * Default log output used by LogU: every level goes to logcat under the caller's tag. Subclasses
 * such as LogFile send it elsewhere.
 */
public class LogInterface {

	public void logv(String tag, String msg) {
		Log.v(tag, msg);
	}

	public void logd(String tag, String msg) {
		Log.d(tag, msg);
	}

	public void logi(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void logw(String tag, String msg) {
		Log.w(tag, msg);
	}

	public void loge(String tag, String msg) {
		Log.e(tag, msg);
	}

	public void init() {
	}

	public void destroy() {
	}
}
