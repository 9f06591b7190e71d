package com.cysanix.adf.photopunch.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cysanix.adf.photopunch.PhotoPunchApplication;
import com.cysanix.adf.photopunch.TermActivity;
import com.cysanix.adf.photopunch.protocol.LoginResponse;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.HttpCallback;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;
import com.facebook.android.Facebook;

import java.util.Locale;

/**
 * The logged-in user. Login authorizes with Facebook, posts the access token to /login and keeps
 * the reply in the preferences; the outcome is broadcast as login.success or login.failed, and
 * logout as logout.finish. The first login shows the terms (TermActivity), whose confirm runs the
 * login.
 */
public class LoginManager {

	private static final String TAG = LoginManager.class.getSimpleName();

	/**
	 * Set in the "photopunch" preferences by the first successful login, which follows the terms
	 * consent; kept through logout.
	 */
	private static final String PREF_TERMS_AGREED_KEY = "termsagreed";

	public interface CompleteListener {
		public void onComplete();
	}

	private static LoginManager mInstance = null;

	public String userid = "";
	public String username = "";
	public String email = "";
	public String profileImg = "";
	public int version = 0;
	public String locale = Locale.getDefault().toString();
	public String language = Locale.getDefault().getLanguage();

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static LoginManager getInstance() {
		return getInstance(false);
	}

	/**
	 * With restore true (at start-up), the login saved in the preferences is read back.
	 */
	public static synchronized LoginManager getInstance(boolean restore) {
		if (mInstance == null) {
			mInstance = new LoginManager();
		}
		if (restore) {
			SharedPreferences pref = mInstance.getPreferences();
			mInstance.userid = pref.getString(PhotoPunchConstants.PREF_USERID_KEY, "");
			mInstance.username = pref.getString(PhotoPunchConstants.PREF_USERNAME_KEY, "");
			mInstance.email = pref.getString(PhotoPunchConstants.PREF_EMAIL_KEY, "");
			mInstance.profileImg = pref.getString(PhotoPunchConstants.PREF_PROFILEIMG_KEY, "");
		}
		return mInstance;
	}

	private LoginManager() {
		try {
			Context context = getContext();
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			LogU.e(TAG, e.toString());
		}
	}

	private Context getContext() {
		return PhotoPunchApplication.getAppContext();
	}

	private SharedPreferences getPreferences() {
		return getContext().getSharedPreferences(PhotoPunchConstants.PREF_PHOTOPUNCH_KEY, Context.MODE_PRIVATE);
	}

	public boolean isLoginValid() {
		return userid != null && userid.length() > 0 && FacebookUtils.getInstance().isSessionValid();
	}

	/**
	 * Until the terms are agreed, this opens TermActivity instead; its confirm logs in.
	 */
	public void login(Activity activity, int requestCode) {
		if (getPreferences().getBoolean(PREF_TERMS_AGREED_KEY, false)) {
			login(activity, requestCode, null);
		} else {
			activity.startActivity(new Intent(activity, TermActivity.class));
		}
	}

	/**
	 * The listener, if any, hears on the UI thread when the login has succeeded or failed.
	 */
	public void login(Activity activity, int requestCode, final CompleteListener listener) {
		FacebookUtils.getInstance().authorize(activity, requestCode, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				PhotoPunchProtocolUtils.getInstance().login(FacebookUtils.getInstance().getAccessToken(), new HttpCallback() {
					@Override
					public void httpResponse(ProtocolResponse res) {
						finishLogin((LoginResponse) res, listener);
					}

					@Override
					public void httpCancel() {
						finishLogin(null, listener);
					}

					@Override
					public void httpException(ProtocolException ex) {
						LogU.e(TAG, ex.toString());
						finishLogin(null, listener);
					}
				});
			}
		});
	}

	private void finishLogin(final LoginResponse res, final CompleteListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (res != null && res.result == 1 && res.userid != null && res.userid.length() > 0) {
					userid = res.userid;
					username = res.username;
					email = res.email;
					profileImg = res.profileimg;
					save(true);
					getContext().sendBroadcast(new Intent(PhotoPunchConstants.ACTION_LOGIN_SUCCESS));
				} else {
					getContext().sendBroadcast(new Intent(PhotoPunchConstants.ACTION_LOGIN_FAILED));
				}
				if (listener != null) {
					listener.onComplete();
				}
			}
		});
	}

	public void logout() {
		FacebookUtils.getInstance().logoutWithoutListener();
		userid = "";
		username = "";
		email = "";
		profileImg = "";
		save(false);
		getContext().sendBroadcast(new Intent(PhotoPunchConstants.ACTION_LOGOUT_FINISH));
	}

	private void save(boolean login) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString(PhotoPunchConstants.PREF_USERID_KEY, userid);
		editor.putString(PhotoPunchConstants.PREF_USERNAME_KEY, username);
		editor.putString(PhotoPunchConstants.PREF_EMAIL_KEY, email);
		editor.putString(PhotoPunchConstants.PREF_PROFILEIMG_KEY, profileImg);
		if (login) {
			editor.putBoolean(PREF_TERMS_AGREED_KEY, true);
		}
		editor.commit();
	}
}
