/*
 * Drives three features end to end under Robolectric: the in-app web page with its JavaScript
 * bridge, the SNS comment screen, and GCM push. Push messages take the same route GCM uses.
 * deliver hands an intent to GCMBroadcastReceiver and takes the service intent it starts, and
 * runService runs GCMIntentService on that intent synchronously. The app field is the Robolectric
 * application, so shadowOf(app) sees the services, popups and activities it started. Each step
 * builds the next activity from the intent the previous one started, so the assertions follow the
 * real navigation chain.
 */
package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysanix.adf.photopunch.utils.GCMUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.google.android.gcm.GCMBroadcastReceiver;
import com.google.android.gcm.GCMRegistrar;

/** The web page and its JS bridge, the SNS comment, and push registration and messages. */
public class WebSnsPushTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void webPageFollowsItsBroadcastsHistoryAndBridge() throws Exception {
		agreeTerms();
		// The terms button starts the web activity; its intent is captured and reused to build
		// that activity.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.terms).performClick();
		Intent open = shadowOf(setting).getNextStartedActivity();
		CookieSyncManager.createInstance(app); // a real WebView does this when it is built; the host's one does not
		final PhotoPunchWebViewActivity web = Robolectric.buildActivity(PhotoPunchWebViewActivity.class, open).setup().get();
		WebView view = (WebView) web.findViewById(R.id.webview);
		final ShadowWebView page = shadowOf(view);
		// The shadow does not fetch pages, so the check is only that the URL extra was what the
		// activity asked the WebView to load.
		assertEquals(open.getStringExtra("com.cysanix.adf.photopunch.webview.url"), page.getLastLoadedUrl());
		View progress = web.findViewById(R.id.progressBar);
		// The client's callbacks are invoked by hand, because no page ever loads; idle() runs
		// whatever they posted to the main looper before the visibility is read.
		page.getWebViewClient().onPageStarted(view, page.getLastLoadedUrl(), null);
		idle();
		assertEquals(View.VISIBLE, progress.getVisibility());
		page.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", page.getLastLoadedUrl());
		idle();
		assertEquals(View.GONE, progress.getVisibility());

		// the page calls photopunch.clientAction(cmd, array) through the bridge
		Object bridge = page.getJavascriptInterface("photopunch");
		// getMethod finds only public methods, so clientAction must stay public, with this exact
		// signature, for the page to reach it.
		Method action = bridge.getClass().getMethod("clientAction", String.class, String[].class);
		action.setAccessible(true); // the bridge calls through JNI, which ignores the class's package access
		// A return of 1 means the command was handled. The extras show that the first array
		// element becomes userid and the third becomes username.
		assertEquals(1, action.invoke(bridge, "gomypage", new String[] { "7", "pic.png", "kim", "k@mail.example" }));
		Intent user = shadowOf(web).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("7", user.getStringExtra("userid"));
		assertEquals("kim", user.getStringExtra("username"));
		// The login command returns at once, and the sign-in finishes afterwards. The test
		// therefore polls until the page has been reloaded exactly once.
		assertEquals(1, action.invoke(bridge, "login", new String[0]));
		waitFor(() -> page.getReloadInvocations() == 1);
		assertTrue(LoginManager.getInstance().isLoginValid());

		// back walks the history, then closes the screen
		page.setCanGoBack(true);
		// While the history can go back, the back key calls goBack and the screen stays open.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, page.getGoBackInvocations());
		page.setCanGoBack(false);
		// With no history left, the same key finishes the activity. idle() lets any posted work
		// run before isFinishing is read.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertTrue(web.isFinishing());
	}

	@Test
	public void snsCommentIsReturnedAndBackAsksFirst() throws Exception {
		// A bare Activity is the caller, so its shadow captures the for-result intent that the
		// activity manager starts.
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The profile image URL points at the in-process server, so the image request gets a real
		// answer.
		PhotoPunchActivityManager.getInstance().goSNSCommentActivityForResult(caller, 7, server.baseUrl() + "/profile/1.png",
				"lee", "1.jpg", 100, "my board", "kim");
		Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
		SNSCommentActivity sns = Robolectric.buildActivity(SNSCommentActivity.class, open).setup().get();
		assertEquals("lee", ((TextView) sns.findViewById(R.id.username)).getText().toString());
		// The description joins the board title and its owner with " by ".
		assertEquals("my board by kim", ((TextView) sns.findViewById(R.id.description)).getText().toString());
		((EditText) sns.findViewById(R.id.editText)).setText("look at this");
		sns.findViewById(R.id.postbutton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sns).getResultCode());
		assertEquals("look at this", shadowOf(sns).getResultIntent().getStringExtra(PhotoPunchConstants.DETAIL_COMMENT_TEXT_KEY));

		// Each case builds a fresh activity from the same intent, so a result or finish from one
		// case cannot leak into the next.
		sns = Robolectric.buildActivity(SNSCommentActivity.class, open).setup().get();
		// Back does not close the screen; a confirmation is required first.
		pressBack(sns);
		assertFalse(sns.isFinishing());

		sns = Robolectric.buildActivity(SNSCommentActivity.class, open).setup().get();
		sns.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(sns.isFinishing());
		// The confirmation is a PopupWindow, fetched as the newest popup in the whole application.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.yesbutton).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(sns).getResultCode());
		assertTrue(sns.isFinishing());
	}

	@Test
	public void pushRegistersAndEachMessageOpensItsOwnBoard() throws Exception {
		// Registration starts a service that only runService runs. The app stores the key after
		// the service has run, so the test polls until it matches.
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		runService(shadowOf(app).getNextStartedService());
		final String key = GCMRegistrar.getRegistrationId(app);
		waitFor(() -> key.equals(GCMUtils.getInstance().getGCMRegKey()));

		// app in the background, phone on vibrate
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		setTasks(1, new ComponentName("com.android.launcher", "com.android.launcher.Launcher"));
		push("comment", "11", "kim commented");
		// The ringer is on vibrate and the app is not in front, so the push vibrates for 1000 ms.
		assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// notification() reads one fixed id, so each push replaces the previous notification. The
		// first one is therefore captured before the second push.
		Notification first = notification();
		assertEquals("kim commented", first.tickerText.toString());
		push("fun", "12", "lee likes your board");
		Notification second = notification();
		assertEquals("lee likes your board", second.tickerText.toString());

		// tapping it starts MainActivity on the app's task in the background, which opens board 12
		second.contentIntent.send();
		Intent tap = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		setTasks(2);
		// Only create runs. MainActivity finishes inside it after forwarding to DetailActivity for
		// board 12, the latest push, not board 11.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).create().get();
		assertTrue(main.isFinishing());
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra(PhotoPunchConstants.DETAIL_ACTIVITY_BOARDID_KEY));

		// app in front, ringer on: the board opens directly; an upgrade notifies only for a newer version
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// With the ringer back on normal, the notification sound is played. The shadow player
		// needs media info for that URI, here a 500 ms sound with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(500, 0)); // the host's notification sound
		setTasks(1);
		push("comment", "13", "park commented");
		// getSavedIntent reads the tap target without sending it. With the app in front, the tap
		// target is DetailActivity itself.
		Intent direct = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(DetailActivity.class.getName(), direct.getComponent().getClassName());
		assertEquals("13", direct.getStringExtra(PhotoPunchConstants.DETAIL_ACTIVITY_BOARDID_KEY));
		int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
		// A version equal to the installed one posts nothing, so the previous notification is
		// still shown.
		deliver(new Intent().putExtra("type", "upgrade").putExtra("message", "same").putExtra("version", "" + installed));
		assertEquals("park commented", notification().tickerText.toString());
		// A newer version posts a notification that opens the package's store page.
		deliver(new Intent().putExtra("type", "upgrade").putExtra("message", "new").putExtra("version", "" + (installed + 1)));
		assertEquals("market://details?id=" + app.getPackageName(),
				shadowOf(notification().contentIntent).getSavedIntent().getDataString());
	}

	/**
	 * Builds a push carrying every field the service reads. The image name comes from the board
	 * id; for example, board "11" gives "11.jpg".
	 */
	private void push(String type, String board, String message) {
		deliver(new Intent().putExtra("type", type).putExtra("boardid", board).putExtra("message", message)
				.putExtra("imageurl", board + ".jpg").putExtra("username", "owner").putExtra("userid", "1")
				.putExtra("width", "320").putExtra("height", "240"));
	}

	/** As GCM does: the message reaches the manifest's receiver, which starts the app's service. */
	private void deliver(Intent message) {
		// The receiver is called directly with GCM's receive action. It does not handle the
		// message itself but starts the service, which is taken from the queue and run next.
		new GCMBroadcastReceiver().onReceive(app, message.setAction("com.google.android.c2dm.intent.RECEIVE"));
		runService(shadowOf(app).getNextStartedService());
	}

	/**
	 * handleIntent runs on the test thread, so every notification, vibration and started activity
	 * exists by the time it returns.
	 */
	private static void runService(Intent intent) {
		assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(GCMIntentService.NOTIFICATION_ID);
	}
}
