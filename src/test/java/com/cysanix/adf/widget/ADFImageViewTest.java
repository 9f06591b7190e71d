/*
 * Checks ADFImageView loading from a local HTTP server and from a file. It also checks that a
 * repeated URL is shown from the memory cache at once and then checked once more against the
 * server. Images load on another thread and report back through the main looper, so waitForImage
 * sleeps and idles the looper in turns. A latch in the server's handler holds back the second
 * request until the test has seen the cached drawable. NATIVE graphics mode lets the test read the
 * real pixels of the decoded bitmaps.
 */
package com.cysanix.adf.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.cysanix.adf.utils.ImageUtils;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ADFImageViewTest {
	/**
	 * Encodes a solid 40 by 30 image as PNG with the JVM's ImageIO; the app under test then
	 * decodes it.
	 */
	private static byte[] png(int rgb) throws Exception {
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++)
			for (int x = 0; x < 40; x++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** Waits for the loader's thread and runs its callback on the main looper. */
	private static void waitForImage(ADFImageView view) throws InterruptedException {
		// Gives up after 500 rounds of 20 ms, about 10 seconds. Each round idles the main looper,
		// so a callback posted from the loader thread can run.
		for (int i = 0; i < 500 && !view.isDownlaodComplete(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(view.isDownlaodComplete());
	}

	private static int centerPixel(ADFImageView view) {
		// In the 20 by 20 bitmaps requested here, pixel (10, 10) is the center.
		return ((ImageUtils.FastBitmapDrawable) view.getDrawable()).getBitmap().getPixel(10, 10);
	}

	@Test
	public void showsHttpAndFileImagesAndServesRepeatsFromCache() throws Exception {
		final byte[] red = png(0xff0000);
		final AtomicInteger hits = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final CountDownLatch cachedShown = new CountDownLatch(1);
		server.createContext("/img/red.png", exchange -> {
			// the check after a cache hit answers only once the test has seen the cached image
			if (hits.incrementAndGet() == 2) {
				try {
					cachedShown.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Jan 2024 00:00:00 GMT");
			exchange.sendResponseHeaders(200, red.length);
			exchange.getResponseBody().write(red);
			exchange.close();
		});
		server.start();
		try {
			// the SD card mounted, as the app's own tests give it: the disk cache starts once per process
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Activity activity = Robolectric.setupActivity(Activity.class);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/red.png";

			ADFImageView httpView = new ADFImageView(activity);
			// A 20 by 20 request with FITXY scales the 40 by 30 source to exactly 20 wide.
			httpView.sendImageRequest(true, url, null, ImageUtils.SCALETYPE_FITXY, 20, 20);
			waitForImage(httpView);
			assertEquals(20, ((ImageUtils.FastBitmapDrawable) httpView.getDrawable()).getBitmap().getWidth());
			assertEquals(Color.RED, centerPixel(httpView));
			assertEquals(1, hits.get());

			File file = new File(activity.getCacheDir(), "green.png");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(png(0x00ff00));
			fos.close();
			ADFImageView fileView = new ADFImageView(activity);
			fileView.sendLocalImageRequest(true, file.getAbsolutePath(), null, ImageUtils.SCALETYPE_CENTER_CROP, 20, 20);
			waitForImage(fileView);
			assertEquals(Color.GREEN, centerPixel(fileView));

			// The same image again is shown from the memory cache before any connection is made.
			ADFImageView again = new ADFImageView(activity);
			again.sendImageRequest(true, url, null, ImageUtils.SCALETYPE_FITXY, 20, 20);
			shadowOf(Looper.getMainLooper()).idle();
			// Both views hold the same drawable instance, which shows the image came from the
			// memory cache and not from a new download.
			assertSame(httpView.getDrawable(), again.getDrawable());
			// Releases the server's held-back answer. Until then, the count of 2 hits could not
			// have been reached with the cached image already shown.
			cachedShown.countDown();
			// It is then checked once against the server.
			waitForImage(again);
			assertEquals(2, hits.get());
			assertEquals(Color.RED, centerPixel(again));
		} finally {
			// The server is stopped without delay, in finally, so a failed assert still frees the
			// port.
			server.stop(0);
		}
	}
}
