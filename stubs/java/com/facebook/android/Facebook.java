/*
 * Stand-in for the legacy Facebook Android SDK class com.facebook.android.Facebook (the SDK is not
 * on Maven Central). A plain sign-in: authorize answers at once with a local access token, and
 * Graph requests go to <photopunch.server>/graph/ (https://graph.facebook.com/ when unset).
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {

	public interface DialogListener {
		public void onComplete(Bundle values);
	}

	private String mAccessToken = null;
	private long mAccessExpires = 0;

	/**
	 * Signs in at once: the token is made from the device's id, so the same device always gets the
	 * same account. No activity is started, so authorizeCallback has nothing to finish.
	 */
	public void authorize(Activity activity, int activityCode, DialogListener listener) {
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		mAccessToken = "token-" + (deviceId != null ? deviceId : "local");
		mAccessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "0");
		listener.onComplete(values);
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Sends a Graph request with the access token and returns the reply body, error replies
	 * included.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		String server = System.getProperty("photopunch.server");
		StringBuilder query = new StringBuilder("access_token=").append(URLEncoder.encode(mAccessToken != null ? mAccessToken : "", "UTF-8"));
		for (String key : params.keySet()) {
			query.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		String url = (server != null ? server + "/graph/" : "https://graph.facebook.com/") + graphPath;
		boolean post = "POST".equals(httpMethod);
		HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		if (in == null) {
			throw new FileNotFoundException(url);
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * Valid with a token that has not expired; an expiry of 0 never expires.
	 */
	public boolean isSessionValid() {
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}
}
