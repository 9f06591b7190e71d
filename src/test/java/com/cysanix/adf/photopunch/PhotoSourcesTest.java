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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysanix.adf.photopunch.adapter.PhotoPunchBaseAdapter;
import com.cysanix.adf.photopunch.googleimage.Results;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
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
	private static Bitmap decode(String path) throws Exception {
		byte[] b = Files.readAllBytes(new File(path).toPath());
		return BitmapFactory.decodeByteArray(b, 0, b.length);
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

	@Test
	public void emptySearchBoxSearchesTheHint() throws Exception {
		picture("sunset.png", 20, 20);
		picture("tiger-sunset-not.gif.png", 20, 20);
		PhotoPunchConstants.setSearchHint("sunset");
		final WebSearchActivity a = open(WebSearchActivity.class, new Intent()).get();
		a.findViewById(R.id.searchButton).performClick();
		waitFor(() -> a.getAdapter() != null && a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(2, a.getAdapter().getDataCount());
		assertEquals("sunset", ((Results) a.getAdapter().getItem(0)).title);
	}

	@Test
	public void facebookPhotoFromTheSecondPageOfAnAlbum() throws Exception {
		picture("fb-one/only.png", 10, 10);
		for (int i = 10; i < 24; i++) {
			picture("fb-two/p" + i + ".png", 10 + i, 10);
		}
		FacebookUtils.getInstance().logoutWithoutListener();
		ActivityController<FacebookGalleryActivity> c = open(FacebookGalleryActivity.class, new Intent());
		final FacebookGalleryActivity out = c.get();
		waitFor(() -> out.isFinishing());
		c.pause().stop().destroy();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loginneed), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

		FacebookUtils.getInstance().authorize(out, 10002, values -> { });
		final FacebookGalleryActivity a = open(FacebookGalleryActivity.class, new Intent()).get();
		final Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2 && adapterCount(a) == 1);
		spinner.setSelection(1);
		waitFor(() -> adapterCount(a) == 12);
		drag(list(a));
		waitFor(() -> adapterCount(a) == 14);
		row(a, 6).findViewById(R.id.image2).findViewById(R.id.layout).performClick();
		waitFor(() -> a.isFinishing());
		assertArrayEquals(Files.readAllBytes(new File(pictures, "fb-two/p23.png").toPath()),
				Files.readAllBytes(new File(resultPath(a)).toPath()));
	}

	/** Data items in the list's adapter (rows hold two). */
	private static int adapterCount(Activity a) {
		android.widget.ListAdapter ad = list(a).getAdapter();
		return ad == null ? -1 : ((PhotoPunchBaseAdapter) ((HeaderViewListAdapter) ad).getWrappedAdapter()).getDataCount();
	}

	@Test
	public void sampleBackgroundOfACategory() throws Exception {
		final SampleGalleryActivity a = open(SampleGalleryActivity.class, new Intent()).get();
		final Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		waitFor(() -> spinner.getAdapter() != null && a.getAdapter() != null && a.getAdapter().getDataCount() == 6);
		assertEquals(3, spinner.getAdapter().getCount());
		final Object first = a.getAdapter().getItem(0);
		spinner.setSelection(1);
		waitFor(() -> a.getAdapter() != null && a.getAdapter().getDataCount() == 6 && a.getAdapter().getItem(0) != first);
		View row0 = row(a, 0);
		assertEquals(View.VISIBLE, row0.findViewById(R.id.image1).findViewById(R.id.featured).getVisibility());
		assertEquals(View.GONE, row0.findViewById(R.id.image2).findViewById(R.id.featured).getVisibility());
		drag(list(a));
		waitFor(() -> a.getAdapter().getDataCount() == 9
				&& ((PullToRefreshListView) a.findViewById(R.id.listview)).getMode() == PullToRefreshBase.Mode.DISABLED);
		row(a, 4).findViewById(R.id.image1).findViewById(R.id.layout).performClick();
		waitFor(() -> a.isFinishing());
		assertTrue(decode(resultPath(a)).getWidth() > 0);
	}
}
