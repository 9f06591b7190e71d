package com.cysanix.adf.photopunch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cysanix.adf.photopunch.PhotoPunchApplication;
import com.cysanix.adf.photopunch.utils.sns.SessionStore;
import com.cysanix.adf.photopunch.utils.sns.facebook.FacebookResponseError;
import com.cysanix.adf.utils.AlertManager;
import com.cysanix.adf.utils.jsonparser.JSONParser;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import org.json.JSONObject;

/**
 * Facebook session (kept with SessionStore) and the Graph calls of the gallery and share screens.
 * Graph paths, under <photopunch.server>/graph/ when that setting is given (else
 * https://graph.facebook.com/), each with the access_token parameter:
 * <ul>
 * <li>GET me/albums: {"data":[{"id","name","count",...}]}</li>
 * <li>GET &lt;albumId&gt;/photos[?after=&lt;cursor&gt;]: {"data":[{"id","images":[{"width","height","source"}]}],
 * "paging":{"cursors":{"before","after"},"next":"...&amp;after=&lt;cursor&gt;"}}, where next ends with
 * after= and a URL-safe cursor, and has no next at the end</li>
 * <li>POST me/feed (name, link, caption, description, message, picture as form fields): {"id":"..."}</li>
 * </ul>
 * Errors answer {"error":{"code","type","message"}}. Listeners are called off the UI thread.
 */
public class FacebookUtils {

	private static FacebookUtils mInstance = null;

	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;

	public static synchronized FacebookUtils getInstance() {
		if (mInstance == null) {
			mInstance = new FacebookUtils();
		}
		return mInstance;
	}

	private FacebookUtils() {
		mFacebook = new Facebook();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		SessionStore.restoreFacebook(mFacebook, getContext());
	}

	private Context getContext() {
		return PhotoPunchApplication.getAppContext();
	}

	/**
	 * Signs in and saves the session before the listener hears of it.
	 */
	public void authorize(Activity activity, int requestCode, final Facebook.DialogListener listener) {
		mFacebook.authorize(activity, requestCode, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				SessionStore.saveFacebook(mFacebook, getContext());
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	public boolean isSessionValid() {
		return mFacebook.isSessionValid();
	}

	public String getAccessToken() {
		return mFacebook.getAccessToken();
	}

	/**
	 * Drops the session here and in the preferences.
	 */
	public void logoutWithoutListener() {
		mFacebook.setAccessToken(null);
		mFacebook.setAccessExpires(0);
		SessionStore.clearFacebook(getContext());
	}

	public void getAlbumList(AsyncFacebookRunner.RequestListener listener) {
		mAsyncRunner.request("me/albums", new Bundle(), "GET", listener, null);
	}

	/**
	 * after is the cursor of the next page, or null for the first page.
	 */
	public void getPhotos(AsyncFacebookRunner.RequestListener listener, String albumId, String after) {
		Bundle params = new Bundle();
		if (after != null) {
			params.putString("after", after);
		}
		mAsyncRunner.request(albumId + "/photos", params, "GET", listener, null);
	}

	public void shareBoard(AsyncFacebookRunner.RequestListener listener, String name, String link, String caption,
			String description, String message, String picture, Object state) {
		Bundle params = new Bundle();
		params.putString("name", name);
		params.putString("link", link);
		params.putString("caption", caption);
		params.putString("description", description);
		params.putString("message", message);
		params.putString("picture", picture);
		mAsyncRunner.request("me/feed", params, "POST", listener, state);
	}

	/**
	 * For a Graph error reply: a rejected session (OAuth or session error) is dropped so that the
	 * next action logs in again; the message is shown and, if asked, the activity is closed. May be
	 * called off the UI thread.
	 */
	public static void handleFacebookError(final Activity activity, JSONObject response, final boolean finish, final int messageId) {
		FacebookResponseError item = new FacebookResponseError();
		if (response != null) {
			JSONParser.parseElement(item, response);
		}
		if (item.error != null && (item.error.code == FacebookResponseError.CODE_OAUTH
				|| item.error.code == FacebookResponseError.CODE_API_SESSION)) {
			getInstance().logoutWithoutListener();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertManager.getInstance().showToast(messageId, Toast.LENGTH_SHORT);
				if (finish) {
					activity.finish();
				}
			}
		});
	}
}
