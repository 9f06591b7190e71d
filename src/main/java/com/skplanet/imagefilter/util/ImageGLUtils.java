package com.skplanet.imagefilter.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageGLUtils {
	private static String TAG = ImageGLUtils.class.getSimpleName();

	/**
	 * Reads a shader from the class path ("/res/raw/..."). A missing or unreadable file gives an
	 * empty string: the program then fails to compile and the filter draws nothing.
	 */
	public static String loadShaderString(String path) {
		InputStream is = ImageGLUtils.class.getResourceAsStream(path);
		if(is == null) {
			Log.e(TAG, "shader not found: " + path);
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while((read = is.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch(IOException e) {
			Log.e(TAG, "shader not readable: " + path, e);
			return "";
		} finally {
			try {
				is.close();
			} catch(IOException e) {}
		}
	}
}
