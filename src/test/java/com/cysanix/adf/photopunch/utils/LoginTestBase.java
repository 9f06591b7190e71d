package com.cysanix.adf.photopunch.utils;

import android.app.Activity;

import com.cysanix.adf.photopunch.AppTestBase;
import com.cysanix.adf.utils.http.HttpCallback;
import com.cysanix.adf.utils.http.ProtocolException;
import com.cysanix.adf.utils.http.ProtocolResponse;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's test base with a plain activity to log in from, a login as a device's user, and an
 * HttpCallback to wait on.
 */
public abstract class LoginTestBase extends AppTestBase {

	protected Activity activity;

	@Before
	public void createActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Logs in from this test's activity; the device id names the user. */
	String loginAs(String device) throws Exception {
		return loginAs(activity, device);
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
