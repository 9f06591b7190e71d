package com.cysanix.adf.photopunch.utils;

import android.os.Handler;
import android.os.Looper;

import com.cysanix.adf.photopunch.googleimage.GoogleResponse;
import com.cysanix.adf.utils.Constants;
import com.cysanix.adf.utils.HttpUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.jsonparser.JSONParser;
import com.cysanix.adf.widget.ADFProgressInterface;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Web image search in the AJAX image search form:
 * GET &lt;host&gt;/ajax/services/search/images?v=&lt;version&gt;.0&amp;q=&lt;query&gt;&amp;start=&lt;offset&gt;, answered as
 * GoogleResponse JSON; responseData is null past the last page. The host is the photopunch.server
 * setting, or https://ajax.googleapis.com. The reply reaches the callback on the UI thread, after the
 * progress is hidden; a failed request is reported to errorGoogleImage first and then answered
 * without data.
 */
public class GoogleImageSearch {

	private static final String TAG = GoogleImageSearch.class.getSimpleName();

	public interface GoogleImageSearchCallback {
		public void responseGoogleImage(GoogleResponse response);
		public void errorGoogleImage();
	}

	private static GoogleImageSearch mInstance = null;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized GoogleImageSearch getInstance() {
		if (mInstance == null) {
			mInstance = new GoogleImageSearch();
		}
		return mInstance;
	}

	public void query(final String query, final int version, final int start, final ADFProgressInterface progress,
			final GoogleImageSearchCallback callback) {
		new Thread() {
			@Override
			public void run() {
				GoogleResponse response = null;
				try {
					String url = System.getProperty("photopunch.server", "https://ajax.googleapis.com")
							+ "/ajax/services/search/images?v=" + version + ".0&q=" + URLEncoder.encode(query, "UTF-8")
							+ "&start=" + start;
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestProperty("User-Agent", PhotoPunchConstants.FAKE_USER_AGENT);
					conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
					conn.setReadTimeout(Constants.SOCKET_TIME_OUT);
					String body = HttpUtils.readBody(conn);
					response = new GoogleResponse();
					JSONParser.parseElement(response, new JSONObject(body));
				} catch (Exception e) {
					LogU.e(TAG, e.toString());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.errorGoogleImage();
						}
					});
					// Without data the list stops loading more.
					response = new GoogleResponse();
				}
				final GoogleResponse result = response;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						progress.showProgress(false);
						callback.responseGoogleImage(result);
					}
				});
			}
		}.start();
	}
}
