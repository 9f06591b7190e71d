/*
 * Replacement server: a stand-in for the PhotoPunch backend and outside services, for tests and
 * the start. This part is the PhotoPunch API (the paths of PhotoPunchProtocolUtils), in memory:
 * users by access token, boards, likes ("funs"), comments, notifications, settings, app info and
 * the sticker and background catalogues. The base field userid names the caller.
 */
package com.cysanix.adf.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Api {

	static final int BOARD_PAGE = 30;
	static final int COMMENT_PAGE = 20;
	static final int NOTI_PAGE = 30;
	static final int BACKGROUND_PAGE = 6;
	static final String[] STICKER_CATEGORIES = {"HILARIOUS", "FACEACCESSORY", "NEWEFFECTS", "NEWWORDS", "SEASON"};
	static final String[] BACKGROUND_CATEGORIES = {"Nature", "City", "Pattern"};

	static final class User {
		String id, name, email;
		final Map<String, Integer> noti = new HashMap<String, Integer>();
	}

	static final class Board {
		int id;
		User owner;
		String text, image;
		int publicType, width, height;
		long created = System.currentTimeMillis();
		List<String> openshots = new ArrayList<String>();
		final LinkedHashMap<User, Long> likes = new LinkedHashMap<User, Long>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	static final class Comment {
		int id;
		User user;
		String message;
		long created = System.currentTimeMillis();
	}

	static final class Noti {
		int id;
		User target, actor;
		String type;
		Board board;
		boolean read;
		long created = System.currentTimeMillis();
	}

	private final StubServer mServer;
	private final int mMinVersion;
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final Map<String, User> mTokens = new HashMap<String, User>();
	private final Map<String, User> mPushKeys = new HashMap<String, User>();
	private final List<Board> mBoards = new ArrayList<Board>();
	private final List<Noti> mNotis = new ArrayList<Noti>();
	private final Map<String, List<JSONObject>> mStickers = new LinkedHashMap<String, List<JSONObject>>();
	private final List<JSONObject> mBackgrounds = new ArrayList<JSONObject>();
	// open shot id -> PICS image: the catalogue's stickers and backgrounds numbered in one run from 0
	private final Map<String, String> mCatalogue = new HashMap<String, String>();
	private int mNextId = 1;

	Api(StubServer server, int minVersion) throws JSONException {
		mServer = server;
		mMinVersion = minVersion;
		int n = 0;
		for (String category : STICKER_CATEGORIES) {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < 6; i++, n++) {
				int kind = i;
				Color c = Pics.colour(n, 0.8f, 0.95f);
				mServer.pics.putLater("s" + n, () -> Pics.shape(200, 200, kind, c, null), "png");
				list.add(obj("image", "s" + n + ".png", "n", i < 2 ? 1 : 0));
				mCatalogue.put("" + n, "s" + n + ".png");
			}
			mStickers.put(category, list);
		}
		for (int c = 0; c < BACKGROUND_CATEGORIES.length; c++) {
			for (int i = 0; i < 9; i++, n++) {
				int kind = i + c;
				Color fg = Pics.colour(n, 0.8f, 0.85f);
				Color bg = Pics.colour(n, 0.2f, 1f);
				mServer.pics.putLater("g" + n, () -> Pics.shape(640, 480, kind, fg, bg), "jpg");
				mBackgrounds.add(obj("image", "g" + n + ".jpg", "featured", i == 0 ? 1 : 0, "category", "" + (c + 1)));
				mCatalogue.put("" + n, "g" + n + ".jpg");
			}
		}
	}

	/** Answers the API paths, null for any other path. */
	synchronized Object handle(StubServer.Req r) throws JSONException {
		User me = mUsers.get(r.p("userid"));
		String p = r.path;
		if (r.method.equals("GET") && p.startsWith("/profile/") && p.endsWith(".png")) {
			User u = mUsers.get(p.substring(9, p.length() - 4));
			return u == null ? null : new StubServer.Reply(200, "image/png", Pics.encode(
					Pics.shape(120, 120, 0, Pics.colour(Integer.parseInt(u.id), 0.6f, 0.9f), Color.WHITE), "png", 90));
		}
		switch (p) {
		case "/login":
			return login(r.p("accesstoken"));
		case "/boards/latest":
			return page(new JSONObject(), "boards", boards(latest(me, false)), r.i("offset", 0), BOARD_PAGE);
		case "/boards/popular":
			return page(new JSONObject(), "boards", boards(popular()), r.i("offset", 0), BOARD_PAGE);
		case "/user/photos":
		case "/user/funs":
			return userBoards(me, mUsers.get(r.p("targetid")), p.endsWith("funs"), r.i("offset", 0));
		case "/user/notifications":
		case "/user/notifications/new":
		case "/user/notifications/newCount":
		case "/user/notifications/done":
			return notifications(me, r, p.substring("/user/notifications".length()));
		case "/stickers":
			return stickers(r);
		case "/background/categories":
			JSONArray categories = new JSONArray();
			for (int c = 0; c < BACKGROUND_CATEGORIES.length; c++) {
				categories.put(obj("id", "" + (c + 1), "name", BACKGROUND_CATEGORIES[c]));
			}
			return ok().put("categories", categories);
		case "/backgrounds":
			JSONArray list = new JSONArray();
			String category = r.p("categoryid");
			boolean any = BACKGROUND_CATEGORIES.length < r.i("categoryid", 0) || r.i("categoryid", 0) < 1;
			for (JSONObject b : mBackgrounds) {
				if (any || b.getString("category").equals(category)) {
					list.put(b);
				}
			}
			return page(ok(), "backgrounds", list, r.i("offset", 0), BACKGROUND_PAGE);
		case "/board/upload":
			return upload(me, r);
		case "/board":
			return detail(me, board(me, r.p("boardid")));
		case "/board/updatePublic":
		case "/board/delete":
			return changeBoard(me, board(me, r.p("boardid")), p.endsWith("delete") ? null : r.p("publicType"));
		case "/like":
			return like(me, board(me, r.p("boardid")), r.i("like", 1) == 1);
		case "/comment":
			return comment(me, board(me, r.p("boardid")), r.p("message"));
		case "/comments":
			Board b = board(me, r.p("boardid"));
			return b == null ? fail("no such board").put("comments", new JSONArray())
					: page(ok(), "comments", comments(b), r.i("offset", 0), COMMENT_PAGE);
		case "/comment/delete":
			return deleteComment(me, r.p("commentid"));
		case "/appinfo":
			int version = r.i("version", 0);
			return ok().put("appversion", "" + Math.max(version, mMinVersion))
					.put("forcedUpdate", version < mMinVersion ? "true" : "false")
					.put("notice", "").put("keyword", "").put("hasEvent", 0);
		case "/updatekey":
			String key = r.p("notikey");
			if (key == null || key.isEmpty()) {
				return fail("no key");
			}
			if (r.i("op", 1) == 1) {
				mPushKeys.put(key, me);
			} else {
				mPushKeys.remove(key);
			}
			return ok();
		case "/update/noti/funs":
		case "/update/noti/comments":
		case "/update/noti/ranking":
			if (me != null) {
				me.noti.put(p.substring("/update/noti/".length()), r.i("op", 1) == 1 ? 1 : 0);
			}
			return ok();
		default:
			return null;
		}
	}

	private JSONObject login(String token) throws JSONException {
		if (token == null || token.trim().isEmpty()) {
			return fail("no access token");
		}
		User u = mTokens.get(token);
		if (u == null) {
			u = new User();
			u.id = "" + (mUsers.size() + 1);
			u.name = token.startsWith("token-") && token.length() > 6 ? token.substring(6) : "user" + u.id;
			u.email = u.name.replaceAll("[^A-Za-z0-9._-]", "") + u.id + "@example.com";
			mUsers.put(u.id, u);
			mTokens.put(token, u);
		}
		return ok().put("userid", u.id).put("email", u.email).put("username", u.name).put("profileimg", profile(u));
	}

	private String profile(User u) {
		return mServer.baseUrl() + "/profile/" + u.id + ".png";
	}

	private static boolean visible(Board b, User me) {
		return b.publicType == 0 || b.owner == me;
	}

	/** Public boards (or, with all, every board the caller may see), newest first. */
	private List<Board> latest(User me, boolean all) {
		List<Board> list = new ArrayList<Board>();
		for (int i = mBoards.size() - 1; i >= 0; i--) {
			Board b = mBoards.get(i);
			if (b.publicType == 0 || all && visible(b, me)) {
				list.add(b);
			}
		}
		return list;
	}

	/** Public boards by likes, then comments, then newest. */
	private List<Board> popular() {
		List<Board> list = latest(null, false);
		Collections.sort(list, (a, b) -> a.likes.size() != b.likes.size() ? b.likes.size() - a.likes.size()
				: a.comments.size() != b.comments.size() ? b.comments.size() - a.comments.size() : b.id - a.id);
		return list;
	}

	private Board board(User me, String id) {
		for (Board b : mBoards) {
			if (String.valueOf(b.id).equals(id)) {
				return visible(b, me) ? b : null;
			}
		}
		return null;
	}

	private JSONArray boards(List<Board> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (Board b : list) {
			a.put(obj("id", "" + b.id, "userid", b.owner.id, "username", b.owner.name, "contentImageUrl", b.image,
					"width", b.width, "height", b.height, "likeCount", b.likes.size(),
					"commentCount", b.comments.size(), "publicType", b.publicType, "diffTime", diff(b.created)));
		}
		return a;
	}

	/** Puts items [offset, offset+size) of all under key, with hasMore 1 when more follow. */
	private static JSONObject page(JSONObject o, String key, JSONArray all, int offset, int size) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = Math.max(offset, 0); i < all.length() && i < offset + size; i++) {
			a.put(all.get(i));
		}
		if (!o.has("result")) {
			o.put("result", 1);
		}
		return o.put(key, a).put("hasMore", offset + size < all.length() ? 1 : 0);
	}

	private JSONObject userBoards(User me, User target, boolean funs, int offset) throws JSONException {
		if (target == null) {
			return fail("no such user").put("boards", new JSONArray()).put("hasMore", 0)
					.put("photosCount", 0).put("funsCount", 0);
		}
		List<Board> photos = new ArrayList<Board>();
		List<Board> liked = new ArrayList<Board>();
		for (Board b : latest(me, true)) {
			if (b.owner == target) {
				photos.add(b);
			}
			if (b.likes.containsKey(target)) {
				liked.add(b);
			}
		}
		Collections.sort(liked, (a, b) -> Long.compare(b.likes.get(target), a.likes.get(target)));
		return page(ok().put("photosCount", photos.size()).put("funsCount", liked.size()), "boards",
				boards(funs ? liked : photos), offset, BOARD_PAGE);
	}

	private JSONObject notifications(User me, StubServer.Req r, String what) throws JSONException {
		JSONObject o = new JSONObject();
		if (me == null || !me.id.equals(r.p("targetid"))) {
			return fail("not your notifications").put("notifications", new JSONArray()).put("notificationsCount", 0)
					.put("hasMore", 0);
		}
		JSONArray list = new JSONArray();
		int unread = 0;
		for (int i = mNotis.size() - 1; i >= 0; i--) {
			Noti n = mNotis.get(i);
			if (n.target != me) {
				continue;
			}
			if (what.equals("/done") && n.id <= r.i("offset", 0)) {
				n.read = true;
			}
			unread += n.read ? 0 : 1;
			if (what.isEmpty() || what.equals("/new") && !n.read) {
				list.put(obj("id", n.id, "board", n.board.id, "user", n.actor.id, "username", n.actor.name,
						"profileImg", profile(n.actor), "notiType", n.type, "contentImageUrl", n.board.image,
						"width", n.board.width, "height", n.board.height, "isRead", n.read, "diffTime", diff(n.created)));
			}
		}
		o.put("result", 1).put("notificationsCount", unread);
		return what.equals("/newCount") || what.equals("/done") ? o
				: page(o, "notifications", list, r.i("offset", 0), NOTI_PAGE);
	}

	private JSONObject stickers(StubServer.Req r) throws JSONException {
		List<JSONObject> all = mStickers.get(r.p("category"));
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, r.i("offset", 0)); all != null && i < all.size(); i++) {
			a.put(all.get(i));
		}
		// the form carries version twice: the app's first, then the sticker set's
		return ok().put("stickers", a).put("version", r.last("version"));
	}

	private JSONObject upload(User me, StubServer.Req r) throws JSONException {
		if (me == null) {
			return fail("log in first");
		}
		if (r.file == null) {
			return fail("no uploadedfile part");
		}
		Board b = new Board();
		b.id = mNextId++;
		Pics.Image img = mServer.pics.put("b" + b.id, r.file);
		if (img == null) {
			return fail("not a PNG or JPEG image");
		}
		b.owner = me;
		b.image = "b" + b.id + "." + img.fmt;
		b.width = img.width;
		b.height = img.height;
		b.text = r.p("text") == null ? "" : r.p("text");
		b.publicType = publicType(r.p("publicType"));
		// open shots are catalogue ids (see mCatalogue); others are dropped
		for (String s : (r.p("openshots") == null ? "" : r.p("openshots")).split("\\|")) {
			if (mCatalogue.containsKey(s)) {
				b.openshots.add(s);
			}
		}
		mBoards.add(b);
		return ok().put("image", b.image).put("url", mServer.baseUrl() + "/board/" + b.id);
	}

	private static int publicType(String s) {
		s = s == null ? "" : s.trim().toUpperCase(Locale.US);
		return s.equals("PRIVATE") || s.equals("1") ? 1 : s.equals("FRIEND") || s.equals("FRIENDS") || s.equals("2") ? 2 : 0;
	}

	private JSONObject detail(User me, Board b) throws JSONException {
		if (b == null) {
			return fail("no such board").put("comments", new JSONArray()).put("openshots", new JSONArray());
		}
		List<Board> order = latest(me, true);
		int at = order.indexOf(b);
		int total = 0;
		int count = 0;
		for (Board o : mBoards) {
			if (o.owner == b.owner) {
				total += o.likes.size();
				count++;
			}
		}
		JSONArray shots = new JSONArray();
		for (String s : b.openshots) {
			shots.put(obj("id", s, "image", mCatalogue.get(s)));
		}
		JSONObject o = ok().put("boardid", "" + b.id).put("userid", b.owner.id).put("username", b.owner.name)
				.put("profileImg", profile(b.owner)).put("imageUrl", b.image).put("width", b.width)
				.put("height", b.height).put("text", b.text).put("publicType", b.publicType)
				.put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(b.created)))
				.put("diffTime", diff(b.created)).put("likeCount", b.likes.size())
				.put("userlike", b.likes.containsKey(me) ? 1 : 0).put("commentCount", b.comments.size())
				.put("totalCommentCount", b.comments.size()).put("totalLikeCount", total).put("boardCount", count)
				.put("previd", at > 0 ? "" + order.get(at - 1).id : "")
				.put("nextid", at + 1 < order.size() ? "" + order.get(at + 1).id : "")
				.put("isOwner", b.owner == me ? 1 : 0).put("openshots", shots).put("openshotCount", shots.length())
				.put("toprank", new JSONObject());
		page(o, "comments", comments(b), 0, COMMENT_PAGE);
		return o.put("hasMoreComments", o.remove("hasMore"));
	}

	/** updatePublic (publicType given) or delete, by the owner only. */
	private JSONObject changeBoard(User me, Board b, String publicType) throws JSONException {
		if (b == null || b.owner != me) {
			return fail(b == null ? "no such board" : "not the owner");
		}
		if (publicType != null) {
			b.publicType = publicType(publicType);
			return ok().put("publicType", b.publicType);
		}
		mBoards.remove(b);
		for (int i = mNotis.size() - 1; i >= 0; i--) {
			if (mNotis.get(i).board == b) {
				mNotis.remove(i);
			}
		}
		mServer.pics.remove("b" + b.id);
		return ok();
	}

	private JSONObject like(User me, Board b, boolean like) throws JSONException {
		if (me == null || b == null) {
			return fail(me == null ? "log in first" : "no such board");
		}
		if (like && !b.likes.containsKey(me)) {
			b.likes.put(me, System.nanoTime());
			notify(b, me, "fun");
		} else if (!like) {
			b.likes.remove(me);
		}
		return ok().put("likeCount", b.likes.size()).put("userlike", b.likes.containsKey(me) ? 1 : 0);
	}

	private JSONObject comment(User me, Board b, String message) throws JSONException {
		if (me == null || b == null || message == null || message.trim().isEmpty()) {
			return fail(me == null ? "log in first" : b == null ? "no such board" : "empty comment");
		}
		Comment c = new Comment();
		c.id = mNextId++;
		c.user = me;
		c.message = message;
		b.comments.add(c);
		notify(b, me, "comment");
		return ok().put("commentCount", b.comments.size()).put("comments", comment(c));
	}

	private JSONObject deleteComment(User me, String id) throws JSONException {
		for (Board b : mBoards) {
			for (Comment c : b.comments) {
				if (String.valueOf(c.id).equals(id)) {
					if (me == null || c.user != me && b.owner != me) {
						return fail("not the author");
					}
					b.comments.remove(c);
					return ok().put("id", id).put("commentCount", b.comments.size());
				}
			}
		}
		return fail("no such comment");
	}

	/** Comments oldest first. */
	private JSONArray comments(Board b) throws JSONException {
		JSONArray a = new JSONArray();
		for (Comment c : b.comments) {
			a.put(comment(c));
		}
		return a;
	}

	private JSONObject comment(Comment c) throws JSONException {
		return obj("id", "" + c.id, "userid", c.user.id, "username", c.user.name, "profileImg", profile(c.user),
				"message", c.message, "diffTime", diff(c.created));
	}

	/** A notification for the board's owner, unless the owner acted. */
	private void notify(Board b, User actor, String type) {
		if (b.owner == actor) {
			return;
		}
		Noti n = new Noti();
		n.id = mNextId++;
		n.target = b.owner;
		n.actor = actor;
		n.type = type;
		n.board = b;
		mNotis.add(n);
	}

	private static int diff(long created) {
		return (int) ((System.currentTimeMillis() - created) / 1000);
	}

	static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("result", 1);
	}

	private static JSONObject fail(String why) throws JSONException {
		return new JSONObject().put("result", 0).put("errorcode", "400").put("errormsg", why);
	}

}
