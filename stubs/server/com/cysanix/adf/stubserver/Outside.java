/*
 * Replacement server: a stand-in for the PhotoPunch backend and outside services, for tests and
 * the start. This part stands in for the outside services, over the pictures of a folder given at
 * start: Google AJAX image search (/ajax/services/search/images, file names as the searchable
 * text), the Facebook Graph (/graph/..., the folder's subfolders as the user's albums, feed posts
 * kept per user), bit.ly (/v3/shorten, /s/<code> redirects) and the terms page (/terms). The
 * files are served at /pictures/<path>[?max=N] (N: fit inside N x N).
 */
package com.cysanix.adf.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class Outside {

	static final int PHOTO_PAGE = 12;

	private final StubServer mServer;
	private final File mFolder;
	private final Map<String, String> mShortToLong = new LinkedHashMap<String, String>();
	private final Map<String, String> mLongToShort = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> mFeeds = new HashMap<String, List<JSONObject>>();

	Outside(StubServer server, File folder) {
		mServer = server;
		mFolder = folder;
	}

	/** The image files in dir, by name; with deep, those of its subfolders too. */
	private static List<File> pictures(File dir, boolean deep) {
		List<File> out = new ArrayList<File>();
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return out;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory() && deep) {
				out.addAll(pictures(f, true));
			} else if (f.isFile() && f.getName().toLowerCase(Locale.US).matches(".*\\.(png|jpe?g|gif|bmp)")) {
				out.add(f);
			}
		}
		return out;
	}

	private String url(File f, int max) {
		StringBuilder sb = new StringBuilder(mServer.baseUrl()).append("/pictures");
		String rel = mFolder.toURI().relativize(f.toURI()).getPath();
		for (String seg : rel.split("/")) {
			if (!seg.isEmpty()) {
				sb.append('/').append(enc(seg).replace("+", "%20"));
			}
		}
		return max > 0 ? sb.append("?max=").append(max).toString() : sb.toString();
	}

	private static String enc(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** {width, height} of an image file, or null. */
	private static int[] size(File f) {
		try {
			Pics.Image img = Pics.read(Files.readAllBytes(f.toPath()));
			return img == null ? null : new int[] {img.width, img.height};
		} catch (IOException e) {
			return null;
		}
	}

	/** The size an image of w x h takes when fit inside max x max (never enlarged). */
	private static int[] fit(int[] wh, int max) {
		double s = Math.min(1, (double) max / Math.max(wh[0], wh[1]));
		return new int[] {Math.max(1, (int) Math.round(wh[0] * s)), Math.max(1, (int) Math.round(wh[1] * s))};
	}

	/** GET /pictures/<path>[?max=N]: a file of the folder, fit inside N x N when max is given. */
	Object picture(StubServer.Req r, String rel) throws IOException {
		if (mFolder == null) {
			return null;
		}
		File f = new File(mFolder, rel).getCanonicalFile();
		if (!f.getPath().startsWith(mFolder.getCanonicalPath() + File.separator) || !pictures(f.getParentFile(), false).contains(f)) {
			return null;
		}
		byte[] bytes = Files.readAllBytes(f.toPath());
		Pics.Image img = Pics.read(bytes);
		if (img == null) {
			return null;
		}
		int max = r.i("max", 0);
		String fmt = img.fmt.equals("jpg") ? "jpg" : "png";
		if (max > 0 && Math.max(img.width, img.height) > max || !fmt.equals(img.fmt)) {
			bytes = Pics.encode(Pics.resize(ImageIO.read(new ByteArrayInputStream(bytes)), max, max, "fit"), fmt, 90);
		}
		StubServer.Reply reply = new StubServer.Reply(200, Pics.mime(fmt), bytes);
		reply.headers.put("Last-Modified", Pics.httpDate(f.lastModified()));
		return reply;
	}

	/**
	 * Google AJAX image search: q (every word in the file name, any case; empty matches all),
	 * start; 4 results a page. responseData is null past the end.
	 */
	JSONObject search(StubServer.Req r) throws JSONException {
		String q = r.p("q") == null ? "" : r.p("q").toLowerCase(Locale.ROOT);
		int size = 4;
		int start = Math.max(0, r.i("start", 0));
		List<File> hits = new ArrayList<File>();
		for (File f : pictures(mFolder, true)) {
			String name = f.getName().toLowerCase(Locale.ROOT);
			boolean all = true;
			for (String word : q.split("[^\\p{L}\\p{N}]+")) {
				all &= name.contains(word);
			}
			if (all) {
				hits.add(f);
			}
		}
		JSONObject o = new JSONObject();
		if (start > 0 && start >= hits.size()) {
			return o.put("responseData", JSONObject.NULL).put("responseDetails", "out of range start")
					.put("responseStatus", 400);
		}
		JSONArray results = new JSONArray();
		String host = mServer.baseUrl().substring("http://".length());
		for (int i = start; i < hits.size() && i < start + size; i++) {
			File f = hits.get(i);
			int[] wh = size(f);
			if (wh == null) {
				wh = new int[] {1, 1};
			}
			int[] tb = fit(wh, 150);
			String title = f.getName().replaceFirst("\\.[^.]*$", "");
			results.put(Api.obj("GsearchResultClass", "GimageSearch", "width", "" + wh[0], "height", "" + wh[1],
					"imageId", "img" + i, "tbWidth", "" + tb[0], "tbHeight", "" + tb[1], "tbUrl", url(f, 150),
					"unescapedUrl", url(f, 0), "url", enc(url(f, 0)), "visibleUrl", host, "title", title,
					"titleNoFormatting", title, "originalContextUrl", url(f.getParentFile(), 0) + "/",
					"content", title, "contentNoFormatting", title));
		}
		JSONArray pages = new JSONArray();
		for (int p = 0; p * size < hits.size(); p++) {
			pages.put(Api.obj("start", "" + p * size, "label", p + 1));
		}
		JSONObject cursor = Api.obj("currentPageIndex", start / size, "estimatedResultCount", "" + hits.size(),
				"resultCount", "" + hits.size(), "searchResultTime", "0.01", "pages", pages,
				"moreResultsUrl", mServer.baseUrl() + "/ajax/services/search/images?q=" + enc(q) + "&start=0");
		return o.put("responseData", Api.obj("results", results, "cursor", cursor))
				.put("responseDetails", JSONObject.NULL).put("responseStatus", 200);
	}

	/**
	 * Graph: me, me/albums, <albumId>/photos (after), me/feed (POST keeps a post). The access token
	 * "token-<name>" stands for the user <name>; any other gives an OAuthException.
	 */
	synchronized Object graph(StubServer.Req r, String path) throws JSONException {
		path = path.replaceFirst("^v\\d+\\.\\d+/", "").replaceAll("/+$", "");
		String token = r.p("access_token");
		if (token == null || !token.startsWith("token-") || token.length() <= 6) {
			return error(190, "OAuthException", "Invalid OAuth access token.");
		}
		String name = token.substring(6);
		JSONObject me = Api.obj("id", name, "name", name);
		boolean post = r.method.equals("POST");
		List<File> albums = new ArrayList<File>();
		for (File f : mFolder == null ? new File[0] : mFolder.listFiles(File::isDirectory)) {
			if (!pictures(f, false).isEmpty()) {
				albums.add(f);
			}
		}
		albums.sort(null);
		if (path.equals("me") && !post) {
			return me;
		}
		if (path.equals("me/albums") && !post) {
			JSONArray data = new JSONArray();
			for (int i = 0; i < albums.size(); i++) {
				File a = albums.get(i);
				List<File> photos = pictures(a, false);
				data.put(Api.obj("id", "" + (1001 + i), "from", me, "name", a.getName(), "count", photos.size(),
						"can_upload", false, "type", "normal", "privacy", "everyone", "link", url(a, 0) + "/",
						"cover_photo", "" + (1001 + i) + "_0", "created_time", time(a.lastModified()),
						"updated_time", time(a.lastModified())));
			}
			return Api.obj("data", data);
		}
		if (path.equals("me/feed") && post) {
			List<JSONObject> feed = mFeeds.get(name);
			if (feed == null) {
				mFeeds.put(name, feed = new ArrayList<JSONObject>());
			}
			if (r.p("message") == null && r.p("link") == null) {
				return error(100, "OAuthException", "(#100) Missing message or attachment");
			}
			JSONObject p = Api.obj("id", name + "_" + (feed.size() + 1), "from", me,
					"created_time", time(System.currentTimeMillis()));
			for (String k : new String[] {"message", "link", "name", "caption", "description", "picture"}) {
				if (r.p(k) != null) {
					p.put(k, r.p(k));
				}
			}
			feed.add(p);
			return Api.obj("id", p.getString("id"));
		}
		int album = path.matches("\\d+/photos") ? Integer.parseInt(path.split("/")[0]) - 1001 : -1;
		if (album < 0 || album >= albums.size() || post) {
			return error(100, "GraphMethodException", "Unsupported " + (post ? "post" : "get") + " request.");
		}
		return photos(r, albums.get(album), "" + (1001 + album), me, token);
	}

	/** The feed posts kept for the user <name>, oldest first. */
	synchronized List<JSONObject> posts(String name) {
		List<JSONObject> feed = mFeeds.get(name);
		return feed == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(feed);
	}

	private Object photos(StubServer.Req r, File album, String id, JSONObject me, String token) throws JSONException {
		List<File> photos = pictures(album, false);
		int from = 0;
		try {
			if (r.p("after") != null) {
				from = Integer.parseInt(new String(Base64.getUrlDecoder().decode(r.p("after")), StandardCharsets.UTF_8)) + 1;
			}
		} catch (IllegalArgumentException e) {
			return error(100, "OAuthException", "Invalid cursor");
		}
		JSONArray data = new JSONArray();
		int end = Math.min(photos.size(), from + PHOTO_PAGE);
		for (int i = from; i < end; i++) {
			File f = photos.get(i);
			int[] wh = size(f);
			if (wh == null) {
				continue;
			}
			JSONArray images = new JSONArray().put(Api.obj("width", wh[0], "height", wh[1], "source", url(f, 0)));
			for (int max : new int[] {480, 130}) {
				int[] s = fit(wh, max);
				if (Math.max(wh[0], wh[1]) > max || max == 130) {
					images.put(Api.obj("width", s[0], "height", s[1], "source", url(f, max)));
				}
			}
			data.put(Api.obj("id", id + "_" + i, "from", me, "name", f.getName(), "width", wh[0], "height", wh[1],
					"source", url(f, 0), "picture", url(f, 130), "images", images, "icon", url(f, 16),
					"link", url(f, 0), "created_time", time(f.lastModified()), "updated_time", time(f.lastModified())));
		}
		JSONObject paging = new JSONObject();
		if (end > from) {
			paging.put("cursors", Api.obj("before", cursor(from), "after", cursor(end - 1)));
		}
		String base = mServer.baseUrl() + "/graph/" + id + "/photos?access_token=" + enc(token);
		if (end < photos.size()) {
			paging.put("next", base + "&after=" + cursor(end - 1));
		}
		return Api.obj("data", data, "paging", paging);
	}

	private static String cursor(int i) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(("" + i).getBytes(StandardCharsets.UTF_8));
	}

	private static String time(long t) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(t));
	}

	private static StubServer.Reply error(int code, String type, String message) throws JSONException {
		return StubServer.Reply.json(400, Api.obj("error", Api.obj("message", message, "type", type, "code", code,
				"error_subcode", 0)));
	}

	/** bit.ly v3 shorten: longUrl, answered in json; the same long URL keeps its code. */
	synchronized Object shorten(StubServer.Req r) throws JSONException {
		String longUrl = r.p("longUrl");
		if (longUrl == null || !longUrl.matches("(?i)https?://.+")) {
			return Api.obj("status_code", 500, "status_txt", longUrl == null ? "MISSING_ARG_URI" : "INVALID_URI",
					"data", new JSONArray());
		}
		String code = mLongToShort.get(longUrl);
		boolean fresh = code == null;
		if (fresh) {
			code = Integer.toString(mShortToLong.size() + 1296, 36);
			mShortToLong.put(code, longUrl);
			mLongToShort.put(longUrl, code);
		}
		String url = mServer.baseUrl() + "/s/" + code;
		return Api.obj("status_code", 200, "status_txt", "OK", "data", Api.obj("url", url, "hash", code,
				"global_hash", code, "long_url", longUrl, "new_hash", fresh ? 1 : 0));
	}

	/** /terms: the service terms page the settings screen opens. */
	static Object terms() {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms</title></head><body>"
				+ "<h1>PhotoPunch terms of service</h1></body></html>";
		return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** /s/<code>: 302 to the long URL. */
	synchronized Object expand(String code) {
		String longUrl = mShortToLong.get(code);
		if (longUrl == null) {
			return null;
		}
		StubServer.Reply reply = new StubServer.Reply(302, null, new byte[0]);
		reply.headers.put("Location", longUrl);
		return reply;
	}
}
