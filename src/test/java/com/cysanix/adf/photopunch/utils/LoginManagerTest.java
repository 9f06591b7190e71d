/*
 * Takes LoginManager through its whole cycle while a receiver records the login-success and logout
 * broadcasts. The first login opens the terms screen. The login state is written to shared
 * preferences and can be read back from them. Logout clears that state, and a second login skips
 * the terms. The device id set before the second login makes the server return the same user id as
 * before.
 */
package com.cysanix.adf.photopunch.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cysanix.adf.photopunch.TermActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LoginManagerTest extends LoginTestBase {

	@Test
	public void firstLoginAsksTermsThenLogsInAndOut() throws Exception {
		// The receiver appends actions in order of delivery, so the index of each action is its
		// position in time.
		final List<String> actions = new ArrayList<String>();
		IntentFilter filter = new IntentFilter(PhotoPunchConstants.ACTION_LOGIN_SUCCESS);
		filter.addAction(PhotoPunchConstants.ACTION_LOGOUT_FINISH);
		activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				actions.add(intent.getAction());
			}
		}, filter);
		final LoginManager login = LoginManager.getInstance();

		// The terms are not yet agreed, so login opens TermActivity instead of signing in.
		login.login(activity, 10002);
		assertEquals(TermActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		String userid = loginAs("alice");
		assertTrue(login.isLoginValid());
		assertEquals("alice", login.username);
		SharedPreferences pref = activity.getSharedPreferences(PhotoPunchConstants.PREF_PHOTOPUNCH_KEY, Context.MODE_PRIVATE);
		assertEquals(userid, pref.getString(PhotoPunchConstants.PREF_USERID_KEY, null));
		// The in-memory id is blanked, so getInstance(true) can only recover the id by reloading
		// it from the preferences.
		login.userid = "";
		assertEquals(userid, LoginManager.getInstance(true).userid);

		login.logout();
		// Logout's broadcast is delivered through the main looper, so the looper is idled before
		// the recorded actions are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(login.isLoginValid());
		assertEquals("", pref.getString(PhotoPunchConstants.PREF_USERID_KEY, null));
		// Two actions are expected: the login success from loginAs, then the logout.
		assertEquals(2, actions.size());
		assertEquals(PhotoPunchConstants.ACTION_LOGOUT_FINISH, actions.get(1));

		// Terms are agreed now: the two-argument login signs in at once as the same user.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "alice");
		login.login(activity, 10002);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The login finishes after the call returns, so the test polls until it is valid.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isLoginValid();
			}
		});
		assertEquals(userid, login.userid);
	}
}
