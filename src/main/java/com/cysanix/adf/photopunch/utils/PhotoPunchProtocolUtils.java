/*
 * Wraps each server call as a typed request object, sent through HttpUtils to a URL built from a
 * shared base address. One lazily created instance holds a single DefaultRequestItem that every
 * request receives, so a user id set through setUserId applies to all later calls. Methods that
 * return a ProtocolResponse block until the reply arrives and report failure as a
 * ProtocolException. The void methods that call requestAsync return at once and leave the outcome
 * to the supplied HttpCallback. getInstance should come after LoginManager has its version, locale
 * and language set, because init reads them only once.
 */
package com.cysanix.adf.photopunch.utils;

import com.cysanix.adf.photopunch.protocol.CommentRequest;
import com.cysanix.adf.photopunch.protocol.DeleteBoardRequest;
import com.cysanix.adf.photopunch.protocol.DeleteCommentRequest;
import com.cysanix.adf.photopunch.protocol.GCMRegisterRequest;
import com.cysanix.adf.photopunch.protocol.GetAppInfoRequest;
import com.cysanix.adf.photopunch.protocol.GetCommentsRequest;
import com.cysanix.adf.photopunch.protocol.GetCountNewNotificationsRequest;
import com.cysanix.adf.photopunch.protocol.GetDetailViewRequest;
import com.cysanix.adf.photopunch.protocol.GetGalleryCategoryListRequest;
import com.cysanix.adf.photopunch.protocol.GetMainBoardListRequest;
import com.cysanix.adf.photopunch.protocol.GetNotificationsRequest;
import com.cysanix.adf.photopunch.protocol.GetSampleGalleryListRequest;
import com.cysanix.adf.photopunch.protocol.GetStickerListRequest;
import com.cysanix.adf.photopunch.protocol.GetUserBoardListRequest;
import com.cysanix.adf.photopunch.protocol.LikeRequest;
import com.cysanix.adf.photopunch.protocol.LoginRequest;
import com.cysanix.adf.photopunch.protocol.PublicTypeChangeRequest;
import com.cysanix.adf.photopunch.protocol.UpdateNewNotification;
import com.cysanix.adf.photopunch.protocol.UpdateNotification;
import com.cysanix.adf.photopunch.protocol.UploadBoardRequest;
import com.cysanix.adf.photopunch.protocol.item.DefaultRequestItem;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.utils.HttpUtils;
import com.cysanix.adf.utils.http.HttpCallback;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;

import java.util.ArrayList;

public class PhotoPunchProtocolUtils {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static PhotoPunchProtocolUtils mInstance = null;
	/**
	 * Shared by every request built here: it carries version, locale, language and user id, so
	 * changing it changes the header data of all later requests.
	 */
	private DefaultRequestItem mDefaultItem = null;

	/**
	 * Synchronized so that concurrent first calls create and initialise only one instance; init
	 * runs inside the lock, so no caller gets an instance whose mDefaultItem is still null.
	 */
	public static synchronized PhotoPunchProtocolUtils getInstance() {
		if (mInstance == null) {
			mInstance = new PhotoPunchProtocolUtils();
			mInstance.init();
		}
		return mInstance;
	}

	private void init() {
		// LoginManager values are read here only, at first creation, and the user id starts empty
		// until setUserId is called.
		mDefaultItem = new DefaultRequestItem(LoginManager.getInstance().version
				, LoginManager.getInstance().locale, LoginManager.getInstance().language
				, "");
	}

	public void setUserId(String userid) {
		// Mutates the shared item in place, so the id goes with every request built afterwards,
		// including ones from other threads.
		mDefaultItem.userid = userid;
	}


	/**
	 * main
	 */
	public ProtocolResponse getPopularList(int offset) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/boards/popular";
		// The callback argument is null because the reply is returned directly by the blocking
		// requestSync call.
		GetMainBoardListRequest req = new GetMainBoardListRequest(mDefaultItem, offset, null, url, false, null);
		// Blocks the calling thread until the reply arrives, so this should not run on a thread
		// that must stay responsive.
		return HttpUtils.getInstance().requestSync(req);
	}

	public ProtocolResponse getLatestList(int offset) throws ProtocolException {

		// Same request type as getPopularList; only the path differs, and that path selects which
		// list the server returns.
		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/boards/latest";
		GetMainBoardListRequest req = new GetMainBoardListRequest(mDefaultItem, offset, null, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * my photo
	 */
	public ProtocolResponse getPhotos(int offset, String targetid) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/user/photos";
		// The photo and fan lists share this request type; targetid picks whose board list is
		// fetched and offset picks the page.
		GetUserBoardListRequest req = new GetUserBoardListRequest(mDefaultItem, offset, targetid,
				null, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}

	/**
	 * fun !!
	 */
	public ProtocolResponse getFuns(int offset, String targetid) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/user/funs";
		GetUserBoardListRequest req = new GetUserBoardListRequest(mDefaultItem, offset, targetid,
				null, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}

	/**
	 * noti
	 */
	public ProtocolResponse getNotifications(int offset, String targetid) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/user/notifications";
		// The full and new-only notification lists share this request type and differ only in
		// path.
		GetNotificationsRequest req = new GetNotificationsRequest(mDefaultItem, offset, targetid, null, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * notiViewAll
	 */
	public ProtocolResponse getNewNotifications(int offset, String targetid) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/user/notifications/new";
		GetNotificationsRequest req = new GetNotificationsRequest(mDefaultItem, offset, targetid, null, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * notiCount
	 */
	public ProtocolResponse getCountNewNotifications(String targetid) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/user/notifications/newCount";
		GetCountNewNotificationsRequest req = new GetCountNewNotificationsRequest(mDefaultItem, targetid, null, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * noti done
	 */
	public void updateNotiDone(int offset, String targetid) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/user/notifications/done";
		UpdateNewNotification req = new UpdateNewNotification(mDefaultItem, offset, targetid, null, url, false, null);
		// Sent synchronously, but the response is not returned, so callers learn of a failure only
		// through the thrown ProtocolException.
		HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * login
	 */
	public void login(String accessToken, HttpCallback callback) {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/login";
		LoginRequest req = new LoginRequest(mDefaultItem, accessToken, callback, url, false, null);
		// Asynchronous: the method returns at once and the login result is delivered only through
		// callback.
		HttpUtils.getInstance().requestAsync(req);
	}

	public ProtocolResponse sticker(String category, int offset, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/stickers";
		GetStickerListRequest req = new GetStickerListRequest(mDefaultItem, category, offset, callback, url, false, null);
		// A callback is passed to the request even though the call is synchronous and the response
		// is also returned directly.
		return HttpUtils.getInstance().requestSync(req);
	}

	public ProtocolResponse sampleGalleryCategory(HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/background/categories";
		GetGalleryCategoryListRequest req = new GetGalleryCategoryListRequest(mDefaultItem, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}

	public ProtocolResponse sampleGallery(String categoryid, int offset, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/backgrounds";
		GetSampleGalleryListRequest req = new GetSampleGalleryListRequest(mDefaultItem, categoryid, offset, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}

	/**
	 * uploadContent
	 */
	public ProtocolResponse uploadContent(String publicType, String image, String imagePath
			, String text, ArrayList<Openshots> openshots, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/board/upload";
		// The text, image data, image path and openshots list are handed to the request object
		// unchanged, and publicType goes with them.
		UploadBoardRequest req = new UploadBoardRequest(mDefaultItem, publicType, image, imagePath, text, openshots, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * getDetailView
	 */
	public ProtocolResponse getDetailView(String boardid, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/board";
		GetDetailViewRequest req = new GetDetailViewRequest(mDefaultItem, boardid, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * publicTypeChange
	 */
	public ProtocolResponse publicTypeChange(String boardid, String publicType, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/board/updatePublic";
		PublicTypeChangeRequest req = new PublicTypeChangeRequest(mDefaultItem, boardid, publicType, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * deleteBoard
	 */
	public ProtocolResponse deleteBoard(String boardid, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/board/delete";
		DeleteBoardRequest req = new DeleteBoardRequest(mDefaultItem, boardid, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * like
	 */
	public ProtocolResponse like(String boardid, String userid, int like, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/like";
		// The like value goes to the server as an int, and the shared item supplies the version,
		// locale, language and user id.
		LikeRequest req = new LikeRequest(mDefaultItem, boardid, like, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * comment
	 */
	public ProtocolResponse comment(String boardid, String userid, String comments, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/comment";
		// Unlike like, this request does carry the userid argument as well as the shared item.
		CommentRequest req = new CommentRequest(mDefaultItem, boardid, userid, comments, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * getComment
	 */
	public ProtocolResponse getComments(String boardid, int offset, HttpCallback callback) throws ProtocolException  {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/comments";
		GetCommentsRequest req = new GetCommentsRequest(mDefaultItem, boardid, offset, callback, url, false, null);
		return HttpUtils.getInstance().requestSync(req);
	}


	/**
	 * deleteComment
	 */
	public void deleteComment(String commentid, HttpCallback callback) {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/comment/delete";
		DeleteCommentRequest req = new DeleteCommentRequest(mDefaultItem, commentid, callback, url, false, null);
		// Asynchronous like login: no response is returned, and the outcome reaches only callback.
		HttpUtils.getInstance().requestAsync(req);
	}

	
	/**
	 * getAppInfo
	 */
	public void getAppInfo(HttpCallback callback) {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/appinfo";
		GetAppInfoRequest req = new GetAppInfoRequest(mDefaultItem, callback, url, false, null);
		HttpUtils.getInstance().requestAsync(req);
	}


	/**
	 * gcm_registration
	 */
	public void gcmRegistration(String regkey, int op, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/updatekey";
		GCMRegisterRequest req = new GCMRegisterRequest(mDefaultItem, regkey, op, callback, url, false, null);
		// Asynchronous despite declaring ProtocolException, so errors arrive through callback and
		// are not thrown here.
		HttpUtils.getInstance().requestAsync(req);
	}

	
	/**
	 * updateFuns
	 */
	public void updateNotiFuns(boolean op, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/update/noti/funs";
		// The three updateNoti methods send the same UpdateNotification with op; only the path
		// decides which notification setting the server changes.
		UpdateNotification req = new UpdateNotification(mDefaultItem, op, callback, url, false, null);
		HttpUtils.getInstance().requestAsync(req);
	}
	
	
	/**
	 * updateComments
	 */
	public void updateNotiComments(boolean op, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/update/noti/comments";
		UpdateNotification req = new UpdateNotification(mDefaultItem, op, callback, url, false, null);
		HttpUtils.getInstance().requestAsync(req);
	}
	
	
	/**
	 * updateRanking
	 */
	public void updateNotiRanking(boolean op, HttpCallback callback) throws ProtocolException {

		String url = System.getProperty("photopunch.server", "https://www.service.example") + "/update/noti/ranking";
		UpdateNotification req = new UpdateNotification(mDefaultItem, op, callback, url, false, null);
		HttpUtils.getInstance().requestAsync(req);
	}
	
}
