package com.cysanix.adf.photopunch.utils;

import com.cysanix.adf.utils.Constants;
import com.cysanix.adf.utils.HttpUtils;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Shortens a URL with the bit.ly v3 API: GET &lt;host&gt;/v3/shorten?longUrl=&lt;url&gt;&amp;format=json, answered
 * {"status_code":200,"status_txt":"OK","data":{"url":"&lt;short url&gt;","long_url":"..."}}. The host is
 * the photopunch.server setting, or https://api-ssl.bitly.com. Any failure throws; callers then keep
 * the long URL.
 */
public class BitlyAndroid {

	public String getShortUrl(String longUrl) throws Exception {
		String url = System.getProperty("photopunch.server", "https://api-ssl.bitly.com")
				+ "/v3/shorten?longUrl=" + URLEncoder.encode(longUrl, "UTF-8") + "&format=json";
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
		conn.setReadTimeout(Constants.SOCKET_TIME_OUT);
		JSONObject json = new JSONObject(HttpUtils.readBody(conn));
		if (json.optInt("status_code") != 200) {
			throw new Exception("bit.ly error : " + json.optString("status_txt"));
		}
		return json.getJSONObject("data").getString("url");
	}
}
