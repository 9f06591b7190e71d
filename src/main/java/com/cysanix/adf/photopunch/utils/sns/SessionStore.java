/*
 * Stores a Facebook access token and its expiry in a private SharedPreferences file so a session
 * can be restored later. saveFacebook writes both values, restoreFacebook loads them back into the
 * session and keeps them only if the session is still valid, and clearFacebook empties the file.
 */
package com.cysanix.adf.photopunch.utils.sns;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * facebook session save
 *
 */
public class SessionStore {

	private static final String FACEBOOK_KEY = "facebook-session";
	private static final String FACEBOOK_TOKEN = "facebook_access_token";
	private static final String FACEBOOK_EXPIRES = "facebook_expires_in";


	public static boolean saveFacebook(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE).edit();
		editor.putString(FACEBOOK_TOKEN, session.getAccessToken());
		editor.putLong(FACEBOOK_EXPIRES, session.getAccessExpires());

		// commit writes synchronously and returns whether the write succeeded, which becomes the
		// method's result.
		return editor.commit();
	}

	// try to restore session. return false if restore fails
	public static boolean restoreFacebook(Facebook session, Context context) {

		boolean ret = false;

		SharedPreferences savedSession = context.getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE);
		// With nothing saved, the token is null and the expiry is 0, and the validity check below
		// decides the result.
		session.setAccessToken(savedSession.getString(FACEBOOK_TOKEN, null));
		session.setAccessExpires(savedSession.getLong(FACEBOOK_EXPIRES, 0));

		// session is restored if token has not expired
		if (!session.isSessionValid()) {
			// Clears the stored values for an invalid session, so a later restore finds nothing
			// saved.
			clearFacebook(context);
		} else {
			ret = true;
		}

		return ret;
	}

	public static void clearFacebook(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FACEBOOK_KEY, Context.MODE_PRIVATE).edit();
		// Removes every key in this preferences file, both the token and the expiry.
		editor.clear();
		editor.commit();
	}

}
