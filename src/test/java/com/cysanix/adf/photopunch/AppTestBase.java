package com.cysanix.adf.photopunch;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.adf.photopunch.adapter.ExportAdapter.ExportItem;

import com.cysanix.adf.photopunch.protocol.UploadBoardResponse;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.stubserver.StubServer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Base of the app's tests: the replacement server runs in-process and photopunch.server points at it
 * before the Application starts; helpers give the host's task list and wait for the app's threads.
 * Each test starts as a fresh process would from its (fresh, empty) preferences, with the one server
 * and picture folder (the latter's files by distinct names).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected static StubServer server;
	protected static File pictures;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			pictures = Files.createTempDirectory("pictures").toFile();
			server = StubServer.start(0, pictures, 0);
		}
	}

	/** What PhotoPunchConstants.init() (once per JVM here) and the singletons hold, read again as at start-up. */
	@Before
	public void freshProcess() {
		System.setProperty("photopunch.server", server.baseUrl());
		PhotoPunchConstants.restoreSetting(RuntimeEnvironment.getApplication());
		PhotoPunchConstants.setLatestAppVersion(0);
		PhotoPunchConstants.setSearchHint("");
		FacebookUtils.getInstance().logoutWithoutListener();
		LoginManager.getInstance(true);
		// the host's SD card, mounted (Robolectric answers "removed" unless given)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the host's free space (Robolectric's StatFs answers none unless given): 4 GB on external storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
	}

	/** The host's front task, MainActivity on top, which MainActivity reads for its activity count. */
	protected static void setTasks(int numActivities) {
		setTasks(numActivities, new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	protected static void setTasks(int numActivities, ComponentName top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = numActivities;
		task.topActivity = top;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A whole press of the back key, down and up, as the window hands it to the activity. */
	protected static void pressBack(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Runs the main looper's due work and frames for a moment (layout and drawing). */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the main looper until the condition holds (the app's own threads answer meanwhile), 15 s at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** A base URL on this machine where nothing listens. */
	protected static String deadServer() throws Exception {
		try (ServerSocket closed = new ServerSocket(0)) {
			return "http://127.0.0.1:" + closed.getLocalPort();
		}
	}

	/** The terms agreed before, as TermActivity's confirm leaves them. */
	protected static void agreeTerms() {
		RuntimeEnvironment.getApplication().getSharedPreferences(PhotoPunchConstants.PREF_PHOTOPUNCH_KEY, Context.MODE_PRIVATE)
				.edit().putBoolean("termsagreed", true).commit();
	}

	/** Logs in as TermActivity's confirm does; the device id names the user. */
	protected static String loginAs(Activity activity, String device) throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		final boolean[] done = new boolean[1];
		LoginManager.getInstance().login(activity, 10002, () -> done[0] = true);
		waitFor(() -> done[0]);
		return LoginManager.getInstance().userid;
	}

	/** Uploads a small (40 x 30) board with these open shots as the logged-in user; returns its id. */
	protected static String uploadBoard(String publicType, String text, Openshots... shots) throws Exception {
		File file = File.createTempFile("board", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		UploadBoardResponse res = (UploadBoardResponse) PhotoPunchProtocolUtils.getInstance().uploadContent(publicType,
				file.getPath(), file.getPath(), text, new ArrayList<Openshots>(Arrays.asList(shots)), null);
		assertEquals(1, res.result);
		return res.url.substring(res.url.lastIndexOf('/') + 1);
	}

	/** A PNG of w x h, clear in a margin m; left half left, right half right, top rows top (if not 0). */
	protected static File png(int w, int h, int m, int left, int right, int top) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = m; y < h - m; y++)
			for (int x = m; x < w - m; x++)
				b.setPixel(x, y, top != 0 && y < h / 4 ? top : x < w / 2 ? left : right);
		File f = File.createTempFile("img", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** A PNG of w x h at f (folders made): its left quarter red, the rest white. */
	protected static File png(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, x < w / 4 ? 0xFF0000 : 0xFFFFFF);
			}
		}
		javax.imageio.ImageIO.write(img, "png", f);
		return f;
	}

	/** The export screen's item with this broadcast id. */
	protected static View exportItem(ExportActivity a, String id) {
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.export_gridview)).getRefreshableView();
		for (int i = 0; i < grid.getChildCount(); i++) {
			Object tag = grid.getChildAt(i).getTag();
			if (tag instanceof ExportItem && id.equals(((ExportItem) tag).mBroadcastID)) {
				return grid.getChildAt(i);
			}
		}
		throw new AssertionError("no export item " + id);
	}

	protected static String lastToast() {
		Toast t = ShadowToast.getLatestToast();
		TextView tv = t == null || t.getView() == null ? null : (TextView) t.getView().findViewById(R.id.text);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}
