/*
 * Stand-in for the proprietary CrashLogger library (not available): a small crash logger that
 * writes every uncaught exception, with its stack trace, to the Android log and then hands it on
 * to the previous handler. init ignores its two flags; the two modes are only named in that log
 * line (this stand-in has no network upload, so the network mode changes nothing).
 */
package com.cysanix.crashlogger;

import android.content.Context;
import android.util.Log;

public class CrashLogger implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashLogger";

	private static int sLogcatMode = 0;
	private static int sNetworkMode = 0;

	private final Thread.UncaughtExceptionHandler mPrevious;
	private final String mPackageName;

	private CrashLogger(Thread.UncaughtExceptionHandler previous, String packageName) {
		mPrevious = previous;
		mPackageName = packageName;
	}

	public static synchronized void init(Context context, boolean flag1, boolean flag2) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (!(current instanceof CrashLogger)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashLogger(current, context.getPackageName()));
		}
	}

	public static void setLogcatMode(int mode) {
		sLogcatMode = mode;
	}

	public static void setNetworkMode(int mode) {
		sNetworkMode = mode;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + mPackageName + " thread " + thread.getName()
				+ " (logcat mode " + sLogcatMode + ", network mode " + sNetworkMode + ")", ex);
		if (mPrevious != null) {
			mPrevious.uncaughtException(thread, ex);
		}
	}
}
