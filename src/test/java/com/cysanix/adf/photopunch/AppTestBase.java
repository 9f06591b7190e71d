package com.cysanix.adf.photopunch;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.cysanix.adf.photopunch.protocol.UploadBoardResponse;
import com.cysanix.adf.photopunch.protocol.item.Openshots;
import com.cysanix.adf.photopunch.utils.LoginManager;
import com.cysanix.adf.photopunch.utils.PhotoPunchProtocolUtils;
import com.cysanix.adf.stubserver.StubServer;

/**
 * Base of the app's tests: the replacement server runs in-process and photopunch.server points at it
 * before the Application starts; helpers give the host's task list and wait for the app's threads.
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
		System.setProperty("photopunch.server", server.baseUrl());
	}

	/** The host's free space (Robolectric's StatFs answers none unless given): 4 GB on external storage. */
	@Before
	public void giveFreeSpace() {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
	}

	/** The host's front task, MainActivity on top, which MainActivity reads for its activity count. */
	protected static void setTasks(int numActivities) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = numActivities;
		task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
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

	/** Logs in as TermActivity's confirm does; the device id names the user. */
	protected static String loginAs(Activity activity, String device) throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		final boolean[] done = new boolean[1];
		LoginManager.getInstance().login(activity, 10002, () -> done[0] = true);
		waitFor(() -> done[0]);
		return LoginManager.getInstance().userid;
	}

	/** Uploads a small public board as the logged-in user; returns its id. */
	protected static String uploadBoard(String text) throws Exception {
		File file = File.createTempFile("board", ".png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		UploadBoardResponse res = (UploadBoardResponse) PhotoPunchProtocolUtils.getInstance().uploadContent("PUBLIC",
				file.getPath(), file.getPath(), text, new ArrayList<Openshots>(), null);
		return res.url.substring(res.url.lastIndexOf('/') + 1);
	}
}
