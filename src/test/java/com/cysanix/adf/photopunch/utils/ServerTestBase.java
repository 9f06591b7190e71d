package com.cysanix.adf.photopunch.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.cysanix.adf.stubserver.StubServer;
import com.cysanix.adf.utils.http.HttpCallback;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Starts the replacement server in-process once and points photopunch.server at it; helpers to
 * log in as a device's user and to wait for the app's asynchronous answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

	static StubServer server;

	protected Activity activity;

	@Before
	public void startServer() {
		if (server == null) {
			server = StubServer.start(0, null, 0);
		}
		System.setProperty("photopunch.server", server.baseUrl());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Logs in through LoginManager as TermActivity's confirm does; the device id names the user. */
	String loginAs(String device) throws Exception {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		final boolean[] done = new boolean[1];
		LoginManager.getInstance().login(activity, 10002, new LoginManager.CompleteListener() {
			@Override
			public void onComplete() {
				done[0] = true;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done[0];
			}
		});
		return LoginManager.getInstance().userid;
	}

	/** An HttpCallback whose answer the test can wait for. */
	static class Answer implements HttpCallback {
		final BlockingQueue<Object> queue = new ArrayBlockingQueue<Object>(1);

		public void httpResponse(ProtocolResponse res) {
			queue.add(res);
		}

		public void httpCancel() {
			queue.add("cancel");
		}

		public void httpException(ProtocolException ex) {
			queue.add(ex);
		}

		@SuppressWarnings("unchecked")
		<T> T get() throws InterruptedException {
			return (T) queue.poll(10, TimeUnit.SECONDS);
		}
	}
}
