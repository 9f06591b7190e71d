/*
 * Exercises the screens reached from the My tab against the test server: the notification list, a
 * user's page, the settings screen and the terms shown before a first log-in. Tests log in as
 * named devices with loginAs and create boards, likes and comments through the protocol helper.
 * They then open a screen, either by tapping a bar in MainActivity's My tab or by building it
 * directly, and wait for its background loads. Results are checked in views, shared preferences,
 * server counts and the intents each screen starts. Failing requests come from pointing the
 * "photopunch.server" property at deadServer() and back.
 */
package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.cysanix.adf.photopunch.adapter.PhotoPunchBaseAdapter;
import com.cysanix.adf.photopunch.protocol.GetCountNewNotificationsResponse;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The My tab's screens: notifications, the user page, settings, and the terms before the first log-in. */
public class SocialScreensTest extends AppTestBase {

	/**
	 * The tests call loginAs before each batch of calls, so each like or comment comes from the
	 * user who logged in last.
	 */
	private final PhotoPunchProtocolUtils ppu = PhotoPunchProtocolUtils.getInstance();

	/** Logs in as the given device's user, as TermActivity's confirm does. */
	private static String loginAs(String device) throws Exception {
		// A plain activity only supplies a context for the base class's loginAs.
		return loginAs(Robolectric.buildActivity(Activity.class).setup().get(), device);
	}

	/** Taps a bar of MainActivity's My tab and opens the screen it starts. */
	private static <T extends Activity> ActivityController<T> fromMyTab(int bar, Class<T> screen) {
		setTasks(1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Clears whatever MainActivity started while it was created, so the next started activity
		// is the one the bar opens.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.tab_my_button).performClick();
		main.findViewById(bar).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The screen is built from the very intent MainActivity sent, extras included.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Runs the queued main-thread work so each click's effects are visible to the next check.
		idle();
	}

	@Test
	public void notificationsAreListedMarkedReadAndOpenTheBoard() throws Exception {
		final String owner = loginAs("notiowner");
		String board = uploadBoard("PUBLIC", "");
		// A second user likes and comments on the owner's board, giving the owner two
		// notifications.
		loginAs("notifan");
		ppu.like(board, null, 1, null);
		ppu.comment(board, null, "nice", null);
		loginAs("notiowner");

		ActivityController<NotiActivity> c = fromMyTab(R.id.my_noti_bar, NotiActivity.class);
		final NotiActivity noti = c.get();
		waitFor(() -> noti.getAdapter() != null && noti.getAdapter().getDataCount() == 2);
		View row = noti.getAdapter().getView(0, null, noti.getListView());
		// A row for an unread notification has a background on its profile area.
		assertNotNull(row.findViewById(R.id.noti_profile_back).getBackground());
		// Opening the list marks the notifications read on the server, so the new count drops to
		// 0.
		waitFor(() -> ((GetCountNewNotificationsResponse) ppu.getCountNewNotifications(owner)).notificationsCount == 0);

		// Back on the screen the list reloads, now read: a recycled row loses the unread look.
		final PhotoPunchBaseAdapter unread = noti.getAdapter();
		// Pausing and resuming reloads the list with a new adapter.
		c.pause().resume();
		waitFor(() -> noti.getAdapter() != unread && noti.getAdapter().getDataCount() == 2);
		// Passing the old row as the recycled view shows that binding a read notification clears
		// the unread background.
		noti.getAdapter().getView(0, row, noti.getListView());
		assertNull(row.findViewById(R.id.noti_profile_back).getBackground());

		// Tapping a notification opens the detail screen for its board.
		row.performClick();
		Intent detail = shadowOf(noti).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(board, detail.getStringExtra("com.cysanix.adf.photopunch.detail.boardid"));
	}

	@Test
	public void userPageShowsPhotosAndFunsWithCountsAndStopsPagingAtTheEnd() throws Exception {
		loginAs("photographer");
		// One private board and 30 public ones give the 31 shown as the photo count.
		String hidden = uploadBoard("PRIVATE", "");
		for (int i = 0; i < 30; i++) {
			uploadBoard("PUBLIC", "");
		}
		// The like on the private board makes the fun count 1 and puts that board on the fun list.
		ppu.like(hidden, null, 1, null);

		final UserActivity user = fromMyTab(R.id.my_user_bar, UserActivity.class).get();
		// The first page holds 30 of the 31 boards.
		waitFor(() -> user.getAdapter() != null && user.getAdapter().getDataCount() == 30);
		assertEquals("31", ((TextView) user.findViewById(R.id.photoText)).getText().toString());
		assertEquals("1", ((TextView) user.findViewById(R.id.funText)).getText().toString());
		// Calls the listener directly instead of scrolling the grid to its end.
		user.mLastItemVisibleListener.onLastItemVisible();
		waitFor(() -> user.getAdapter().getDataCount() == 31);
		// After the 31st board no page is left, so paging is off.
		assertEquals(PullToRefreshBase.Mode.DISABLED, user.mGridView.getMode());
		View cell = user.getAdapter().getView(30, null, user.mGridView.getRefreshableView());
		// The last cell, index 30, is the private board and shows the lock icon; the first cell
		// does not.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.lockIcon).getVisibility());
		assertEquals(View.GONE, user.getAdapter().getView(0, null, user.mGridView.getRefreshableView())
				.findViewById(R.id.lockIcon).getVisibility());

		click(user, R.id.funButton);
		waitFor(() -> user.getAdapter() != null && user.getAdapter().getDataCount() == 1);
		user.getAdapter().getView(0, null, user.mGridView.getRefreshableView()).performClick();
		// The detail screen is started for a result, which is what lets the page react on return.
		Intent detail = shadowOf(user).getNextStartedActivityForResult().intent;
		assertEquals(hidden, detail.getStringExtra("com.cysanix.adf.photopunch.detail.boardid"));

		// Back from the detail the page reloads.
		shadowOf(user).receiveResult(detail, Activity.RESULT_OK, null);
		assertEquals("", ((TextView) user.findViewById(R.id.photoText)).getText().toString());
		waitFor(() -> "31".equals(((TextView) user.findViewById(R.id.photoText)).getText().toString()));
	}

	@Test
	public void settingsKeepServerTogglesOnlyWhenAnsweredAndLogOut() throws Exception {
		loginAs("toggler");
		// With the highest possible latest version, the installed app always counts as older, so
		// the new-version icon shows.
		PhotoPunchConstants.setLatestAppVersion(Integer.MAX_VALUE);
		final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, s.findViewById(R.id.userSetting).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.newversion_icon).getVisibility());
		assertTrue(((TextView) s.findViewById(R.id.version_text)).getText().toString().startsWith("V "));

		// The starting values are kept because each click flips them.
		final boolean funs = PhotoPunchConstants.getNotificationFuns();
		boolean comments = PhotoPunchConstants.getNotificationComments();
		final boolean ranking = PhotoPunchConstants.getNotificationRanking();
		click(s, R.id.noti_funs);
		// Only the comments toggle meets the dead server; the address is restored before the
		// ranking toggle.
		System.setProperty("photopunch.server", deadServer());
		click(s, R.id.noti_comments);
		System.setProperty("photopunch.server", server.baseUrl());
		click(s, R.id.noti_ranking);
		// The requests run in order, so the last answer comes after the failure.
		waitFor(() -> PhotoPunchConstants.getNotificationRanking() != ranking);
		// The answered funs toggle flipped, while the failed comments toggle kept its old value.
		assertEquals(!funs, PhotoPunchConstants.getNotificationFuns());
		assertEquals(comments, PhotoPunchConstants.getNotificationComments());

		boolean sharing = PhotoPunchConstants.getLikeFacebooksharing();
		boolean preview = PhotoPunchConstants.getCameraPreview();
		boolean kenburns = PhotoPunchConstants.getKenburnImage();
		// These three toggles are kept on the device, so their new values land in the preferences
		// without a server call.
		click(s, R.id.like_share_button);
		click(s, R.id.preview_camera);
		click(s, R.id.preview_kenburns);
		SharedPreferences pref = s.getSharedPreferences(PhotoPunchConstants.PREF_PHOTOPUNCH_KEY, Context.MODE_PRIVATE);
		assertEquals(!sharing, pref.getBoolean(PhotoPunchConstants.PREF_LIKE_SHARING_KEY, sharing));
		assertEquals(!preview, pref.getBoolean(PhotoPunchConstants.PREF_CAMERA_PREVIEW, preview));
		assertEquals(!kenburns, pref.getBoolean(PhotoPunchConstants.PREF_KENBURN, kenburns));
		assertEquals(!funs, pref.getBoolean(PhotoPunchConstants.PREF_NOTI_FUNS_KEY, funs));
		assertEquals(comments, pref.getBoolean(PhotoPunchConstants.PREF_NOTI_COMMENTS_KEY, comments));

		click(s, R.id.newversion);
		assertEquals("market", shadowOf(s).getNextStartedActivity().getData().getScheme());
		click(s, R.id.email);
		assertEquals("mailto", shadowOf(s).getNextStartedActivity().getData().getScheme());
		// without an app store or a mail app, both taps do nothing
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(s, R.id.newversion);
		click(s, R.id.email);
		assertNull(shadowOf(s).getNextStartedActivity());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(s, R.id.terms);
		// The terms page address is built from the server's base URL.
		assertEquals(server.baseUrl() + "/terms",
				shadowOf(s).getNextStartedActivity().getStringExtra("com.cysanix.adf.photopunch.webview.url"));

		// The Facebook button asks first, then logs out.
		click(s, R.id.facebook_button);
		// The confirm popup's yes button performs the logout.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yesbutton).performClick();
		idle();
		assertFalse(LoginManager.getInstance().isLoginValid());
		assertEquals(View.GONE, s.findViewById(R.id.userSetting).getVisibility());
		assertEquals(s.getString(R.string.logintitle), ((TextView) s.findViewById(R.id.login_button)).getText().toString());
	}

	@Test
	public void firstLoginAgreesToTheTermsThenLogsIn() throws Exception {
		// The device id set here is the identity the first log-in uses and becomes the shown name.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "newcomer");
		final SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(s, R.id.login_button);
		Intent terms = shadowOf(s).getNextStartedActivity();
		assertEquals(TermActivity.class.getName(), terms.getComponent().getClassName());
		final TermActivity t = Robolectric.buildActivity(TermActivity.class, terms).setup().get();
		// Confirm stays disabled until the terms are agreed to.
		assertFalse(t.findViewById(R.id.btn_confirm).isEnabled());

		click(t, R.id.service_terms_layout);
		// Tapping the service terms opens a page that loads the bundled HTML asset.
		TermDetailActivity page = Robolectric.buildActivity(TermDetailActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/photopunch_service.html",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		click(page, R.id.btn_close);
		assertTrue(page.isFinishing());

		// The all-terms checkbox agrees to everything at once and enables confirm.
		click(t, R.id.all_terms_checkbox);
		assertTrue(t.findViewById(R.id.btn_confirm).isEnabled());
		click(t, R.id.btn_confirm);
		// Confirming logs in and closes the terms screen.
		waitFor(() -> t.isFinishing());
		assertTrue(LoginManager.getInstance().isLoginValid());
		// The settings screen that is already open now shows the user section and the new user's
		// name.
		assertEquals(View.VISIBLE, s.findViewById(R.id.userSetting).getVisibility());
		assertEquals("newcomer", ((TextView) s.findViewById(R.id.name_text)).getText().toString());
	}
}
