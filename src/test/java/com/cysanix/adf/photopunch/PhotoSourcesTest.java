package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The picture sources (web search, Facebook, sample backgrounds, punch library) and the crop screen. */
public class PhotoSourcesTest extends AppTestBase {

	/** A PNG of w x h in the picture folder, the pixel at 0,0 red and the rest white. */
	private static File picture(String rel, int w, int h) throws Exception {
		File f = new File(pictures, rel);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, x == 0 && y == 0 ? 0xFF0000 : 0xFFFFFF);
			}
		}
		ImageIO.write(img, "png", f);
		return f;
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup().visible();
		controller.windowFocusChanged(true);
		return controller;
	}

	/** The list's data rows (two pictures each), laid out. */
	private static ListView list(Activity a) {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.listview);
		ListView lv = ptr.getRefreshableView();
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv;
	}

	/** The n-th data row (from 0) of the list. */
	private static View row(Activity a, int n) {
		ListView lv = list(a);
		return lv.getChildAt(lv.getHeaderViewsCount() + n - lv.getFirstVisiblePosition());
	}

	/** A finger drag up the list: the list settles with its last row in view. */
	private static void drag(ListView lv) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f;
		float y = lv.getChildAt(1).getTop() + 2;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 5; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, x, y + 300, 0));
		idle();
	}
	private static String resultPath(Activity a) {
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringExtra("com.cysanix.adf.photopunch.scanner.path");
	}

	@Test
	public void webSearchPagesOnAndPicks() throws Exception {
		for (int i = 1; i <= 6; i++) {
			picture("tiger" + i + ".png", 40 + i, 30);
		}
		final WebSearchActivity a = open(WebSearchActivity.class, new Intent()).get();
		((android.widget.EditText) a.findViewById(R.id.actext)).setText("Tiger");
		a.findViewById(R.id.searchButton).performClick();
		waitFor(() -> a.getAdapter() != null && a.getAdapter().getDataCount() == 4);
		drag(list(a));
		waitFor(() -> a.getAdapter().getDataCount() == 6);
		drag(list(a));
		waitFor(() -> ((PullToRefreshListView) a.findViewById(R.id.listview)).getMode() == PullToRefreshBase.Mode.DISABLED);
		assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
		row(a, 2).findViewById(R.id.image2).findViewById(R.id.layout).performClick();
		waitFor(() -> a.isFinishing());
		assertArrayEquals(Files.readAllBytes(new File(pictures, "tiger6.png").toPath()),
				Files.readAllBytes(new File(resultPath(a)).toPath()));
	}
}
