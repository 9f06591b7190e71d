/*
 * Checks how URLFactory builds image URLs from the shared PicsContext singleton. setUp sets the
 * service ID and turns quality mode off before each test, and tearDown turns SPDY and quality mode
 * off afterwards, so one test's settings do not leak into the next.
 */
package com.skplanet.pics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.skplanet.pics.exception.NegativeSizeException;
import com.skplanet.pics.exception.ServiceIDNotFoundException;
import com.skplanet.pics.exception.UnsupportedFileFormatException;
import com.skplanet.pics.exception.UnsupportedResizeMethodException;

public class URLFactoryTest {
	private final PicsContext pics = PicsContext.getInstance();
	private String prefix;

	@Before
	public void setUp() throws Exception {
		pics.setServiceID("photopunch");
		pics.setImageQualityMode(false);
		// Read after the service ID is set, so expected URLs use the same prefix the factory
		// builds on.
		prefix = pics.getURLPrefix();
	}

	@After
	public void tearDown() {
		pics.setSPDYMode(false);
		pics.setImageQualityMode(false);
	}

	@Test
	public void buildsSizeMethodQualityAndFormat() throws Exception {
		// The three-argument form falls back to crop_top, q90 and jpg.
		assertEquals(prefix + "w200h300,crop_top,q90/123.jpg", URLFactory.getImageURLString("123", 200, 300));
		// The leading slash is dropped and a zero height is left out, giving "w200".
		assertEquals(prefix + "w200,fit,q75/123.png", URLFactory.getImageURLString("/123", 200, 0, "fit", 75, "png"));
		// A negative width is left out, and null method and format take the defaults.
		assertEquals(prefix + "h50,crop_top,q90/9.jpg", URLFactory.getImageURLString("9", -1, 50, null, 90, null));
	}

	@Test
	public void negativeQualityTakesTheNetworkQuality() throws Exception {
		pics.setImageQualityMode(true);
		pics.setImageQuality(PicsContext.NETWORK_LTE, 80);
		assertEquals(prefix + "w10,warp,q80/1.webp", URLFactory.getImageURLString("1", 10, 0, "warp", -1, "webp"));
		pics.setImageQuality(PicsContext.NETWORK_LTE, -1);
		assertEquals(90, pics.getImageQuality(PicsContext.NETWORK_DEFAULT));
		assertEquals(75, pics.getImageQuality(PicsContext.NETWORK_3G));
	}

	@Test
	public void spdyModeSwitchesTheScheme() throws Exception {
		pics.setSPDYMode(true);
		assertEquals(prefix.replaceFirst("^http://", "https://"), pics.getURLPrefix());
	}

	@Test
	public void rejectsBadArguments() throws Exception {
		expect(NegativeSizeException.class, "1", -1, -1, "crop", "jpg");
		expect(UnsupportedResizeMethodException.class, "1", 10, 10, "zoom", "jpg");
		expect(UnsupportedFileFormatException.class, "1", 10, 10, "crop", "JPG");
		pics.setServiceID(null);
		// Size, method and format are all bad here too, so the service ID is checked before them.
		expect(ServiceIDNotFoundException.class, "1", -1, -1, "zoom", "bmp");
	}

	private static void expect(Class<? extends Exception> type, String path, int w, int h, String method, String format) {
		try {
			URLFactory.getImageURLString(path, w, h, method, 90, format);
			fail("expected " + type.getSimpleName());
		} catch (Exception e) {
			// Exact class match: a subclass of the expected exception fails.
			assertEquals(type, e.getClass());
		}
	}
}
