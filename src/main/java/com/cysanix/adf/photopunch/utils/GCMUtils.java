package com.cysanix.adf.photopunch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysanix.adf.utils.AppUtils;
import com.cysanix.adf.utils.LogU;
import com.cysanix.adf.utils.http.HttpCallbackAdapter;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;

/**
 * Sends the GCM registration key to the server (op 1 registers, op 0 unregisters) and keeps the
 * key the server last accepted in the "photopunch" preferences, so an unchanged key is not sent
 * again at the next start.
 */
public class GCMUtils {
	private static final String TAG = GCMUtils.class.getSimpleName();

	private static GCMUtils mInstance = null;

	public static synchronized GCMUtils getInstance() {
		if (mInstance == null) {
			mInstance = new GCMUtils();
		}
		return mInstance;
	}

	private GCMUtils() {
	}

	/**
	 * The key last accepted by the server, or "" when there is none.
	 */
	public String getGCMRegKey() {
		return getPreferences().getString(PhotoPunchConstants.PREF_GCM_REG_KEY, "");
	}

	public void registerKey(final String regId) {
		sendKey(regId, 1);
	}

	public void unregisterKey(final String regId) {
		sendKey(regId, 0);
	}

	/**
	 * The stored key changes only when the server answers with result 1; on failure it stays as
	 * it was, so the next start tries again.
	 */
	private void sendKey(final String regId, final int op) {
		try {
			PhotoPunchProtocolUtils.getInstance().gcmRegistration(regId, op, new HttpCallbackAdapter() {
				@Override
				public void httpResponse(ProtocolResponse res) {
					if (res != null && res.result == 1) {
						SharedPreferences.Editor editor = getPreferences().edit();
						if (op == 1) {
							editor.putString(PhotoPunchConstants.PREF_GCM_REG_KEY, regId);
						} else {
							editor.remove(PhotoPunchConstants.PREF_GCM_REG_KEY);
						}
						editor.commit();
					} else {
						LogU.e(TAG, "gcm key not updated : op=" + op);
					}
				}

				@Override
				public void httpException(ProtocolException ex) {
					LogU.e(TAG, "gcm key not updated : " + ex.getMessage());
				}
			});
		} catch (ProtocolException e) {
			LogU.e(TAG, "[sendKey] ProtocolException : " + e.getMessage());
		}
	}

	private SharedPreferences getPreferences() {
		return AppUtils.getApplicationContext().getSharedPreferences(PhotoPunchConstants.PREF_PHOTOPUNCH_KEY,
				Context.MODE_PRIVATE);
	}
}
