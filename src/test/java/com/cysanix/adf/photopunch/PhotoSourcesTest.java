/*
 * Drives the app's picture-picking screens under Robolectric: the web image search, the Facebook
 * album browser, the sample background gallery, the punch library grid and the crop screen. Each
 * test writes PNGs with the base class's helpers and opens a screen through open. It then waits on
 * the screen's background loads with waitFor, and either drags the pull-to-refresh list to fetch
 * further pages or taps a cell. The picked file comes back in the finished activity's result
 * intent, where it is compared byte for byte with its source or decoded. Network failures are made
 * by pointing the "photopunch.server" system property at deadServer(), and it is set back where a
 * test goes on.
 */
package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysanix.adf.photopunch.adapter.PhotoPunchBaseAdapter;
import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.adapter.PunchShotData;
import com.cysanix.adf.photopunch.googleimage.Results;
import com.cysanix.adf.photopunch.protocol.item.Backgrounds;
import com.cysanix.adf.photopunch.utils.FacebookUtils;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.view.ImageCropView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** The picture sources (web search, Facebook, sample backgrounds, punch library) and the crop screen. */
public class PhotoSourcesTest extends AppTestBase {

	/** A PNG of w x h in the picture folder (see png). */
	private static File picture(String rel, int w, int h) throws Exception {
		// The relative name may hold a subfolder, as "fb-one/only.png" does, so each Facebook
		// album gets its own folder under pictures.
		return png(new File(pictures, rel), w, h);
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> c, Intent intent) {
		// setup() runs create, start and resume; visible() attaches the window, and the focus
		// change makes the activity behave as the screen in front for the clicks and touch events
		// that follow.
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup().visible();
		controller.windowFocusChanged(true);
		return controller;
	}

	/** The list's data rows (two pictures each), laid out. */
	private static ListView list(Activity a) {
		// The pull-to-refresh widget wraps the real ListView, and rows only become children after
		// a layout pass; a fixed 480 by 4000 px pass lays out many rows at once, so getChildAt can
		// reach rows far down the data.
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
		// Child indices start at the first visible position and include the header views: with one
		// header and nothing scrolled, data row 2 is child 1 + 2 - 0 = 3.
		return lv.getChildAt(lv.getHeaderViewsCount() + n - lv.getFirstVisiblePosition());
	}

	/** A finger drag down the list, held still before lifting: the list settles (idle) with its last row in view. */
	private static void drag(ListView lv) {
		long t = SystemClock.uptimeMillis();
		float x = lv.getWidth() / 2f;
		// The press starts 2 px inside the second child and is centred across the list's width.
		float y = lv.getChildAt(1).getTop() + 2;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of 60 px, 10 ms apart, pull the finger 300 px down.
		for (int i = 1; i <= 5; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * 60, 0));
		}
		// The last move repeats the end point 490 ms later, so the finger has stopped before it
		// lifts.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, y + 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 510, MotionEvent.ACTION_UP, x, y + 300, 0));
		// Runs the queued main-looper work so the scroll state and any last-item callbacks are
		// delivered before the caller waits.
		idle();
	}

	private static Bitmap decode(String path) throws Exception {
		byte[] b = Files.readAllBytes(new File(path).toPath());
		// BitmapFactory returns null for bytes it cannot decode, so a bad result file fails at the
		// caller's first use of the bitmap.
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	private static String resultPath(Activity a) {
		// The result code is checked first, so a cancelled pick fails here instead of reading a
		// path from a missing intent.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent().getStringExtra("com.cysanix.adf.photopunch.scanner.path");
	}

	@Test
	public void webSearchPagesOnAndPicks() throws Exception {
		for (int i = 1; i <= 6; i++) {
			// Widths run from 41 to 46 px, so each file's bytes differ and the byte comparison
			// below shows exactly which one was picked.
			picture("tiger" + i + ".png", 40 + i, 30);
		}
		final WebSearchActivity a = open(WebSearchActivity.class, new Intent()).get();
		((EditText) a.findViewById(R.id.actext)).setText("Tiger");
		a.findViewById(R.id.searchButton).performClick();
		// The first page brings four results; each drag that settles at the end of the list asks
		// for the next page.
		waitFor(() -> a.getAdapter() != null && a.getAdapter().getDataCount() == 4);
		drag(list(a));
		waitFor(() -> a.getAdapter().getDataCount() == 6);
		drag(list(a));
		// After the last page the list's mode is DISABLED, so no further drag starts a load.
		waitFor(() -> ((PullToRefreshListView) a.findViewById(R.id.listview)).getMode() == PullToRefreshBase.Mode.DISABLED);
		assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
		// Rows hold two results, so row 2's second image is item 2 * 2 + 1 = 5, the sixth result,
		// tiger6.png.
		row(a, 2).findViewById(R.id.image2).findViewById(R.id.layout).performClick();
		waitFor(() -> a.isFinishing());
		assertArrayEquals(Files.readAllBytes(new File(pictures, "tiger6.png").toPath()),
				Files.readAllBytes(new File(resultPath(a)).toPath()));
	}

	@Test
	public void emptySearchBoxSearchesTheHint() throws Exception {
		picture("sunset.png", 20, 20);
		// Both names contain "sunset", and both come back as results of the hint search.
		picture("zebra-sunset-not.gif.png", 20, 20);
		// Nothing is typed in the box, so the search uses this hint as its query.
		PhotoPunchConstants.setSearchHint("sunset");
		final WebSearchActivity a = open(WebSearchActivity.class, new Intent()).get();
		a.findViewById(R.id.searchButton).performClick();
		waitFor(() -> a.getAdapter() != null && a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		assertEquals(2, a.getAdapter().getDataCount());
		assertEquals("sunset", ((Results) a.getAdapter().getItem(0)).title);
	}

	@Test
	public void keyboardSearchActionSearches() throws Exception {
		picture("sunset.png", 20, 20);
		final WebSearchActivity a = open(WebSearchActivity.class, new Intent()).get();
		EditText box = a.findViewById(R.id.actext);
		box.setText("sunset");
		// Sends the keyboard's search action instead of tapping the button.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> a.getAdapter() != null && a.getAdapter().getDataCount() == 1);
	}

	@Test
	public void failedSearchTellsAndStops() throws Exception {
		final WebSearchActivity a = open(WebSearchActivity.class, new Intent()).get();
		// The property is changed only after the screen has opened, so only the search request
		// meets the dead server.
		System.setProperty("photopunch.server", deadServer());
		a.findViewById(R.id.searchButton).performClick();
		waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE && ShadowToast.getLatestToast() != null);
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(a.getString(R.string.networkerror_message), toast.getText().toString());
		// After a failed first search no adapter is set and paging stays off.
		assertEquals(null, a.getAdapter());
		assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshListView) a.findViewById(R.id.listview)).getMode());
	}

	@Test
	public void facebookPhotoFromTheSecondPageOfAnAlbum() throws Exception {
		picture("fb-one/only.png", 10, 10);
		// Fourteen pictures, p10 to p23, fill the second album; their widths differ so each file's
		// bytes are unique.
		for (int i = 10; i < 24; i++) {
			picture("fb-two/p" + i + ".png", 10 + i, 10);
		}
		// not signed in: the Graph refuses the token, the screen says so and closes
		ActivityController<FacebookGalleryActivity> c = open(FacebookGalleryActivity.class, new Intent());
		final FacebookGalleryActivity out = c.get();
		// Without a sign-in the screen finishes on its own and shows the login toast.
		waitFor(() -> out.isFinishing());
		// The finished screen is torn down before a second one is opened.
		c.pause().stop().destroy();
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loginneed), toast.getText().toString());

		// signed in (the SDK stand-in answers at once), the albums show
		FacebookUtils.getInstance().authorize(out, 10002, values -> { });
		final FacebookGalleryActivity a = open(FacebookGalleryActivity.class, new Intent()).get();
		final Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		// Two albums fill the spinner, and the first album, shown by default, holds one photo.
		waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2 && adapterCount(a) == 1);
		spinner.setSelection(1);
		// The second album's first page brings 12 of its 14 photos.
		waitFor(() -> adapterCount(a) == 12);
		// the next page fails: the list stops refreshing, and pages on once the Graph answers again
		String live = System.getProperty("photopunch.server");
		System.setProperty("photopunch.server", deadServer());
		drag(list(a));
		// A failed page load ends the refresh instead of leaving the list spinning.
		waitFor(() -> !((PullToRefreshListView) a.findViewById(R.id.listview)).isRefreshing());
		System.setProperty("photopunch.server", live);
		drag(list(a));
		// With the live server back, the next drag loads the remaining two photos.
		waitFor(() -> adapterCount(a) == 14);
		// Row 6's second image is item 6 * 2 + 1 = 13, the last photo; counting from p10 as item
		// 0, that is p23.
		row(a, 6).findViewById(R.id.image2).findViewById(R.id.layout).performClick();
		waitFor(() -> a.isFinishing());
		assertArrayEquals(Files.readAllBytes(new File(pictures, "fb-two/p23.png").toPath()),
				Files.readAllBytes(new File(resultPath(a)).toPath()));
	}

	/** Data items in the list's adapter (rows hold two). */
	private static int adapterCount(Activity a) {
		HeaderViewListAdapter ad = (HeaderViewListAdapter) list(a).getAdapter();
		// Returns -1 before any adapter is set, so the waitFor conditions stay false until data
		// arrives.
		return ad == null ? -1 : ((PhotoPunchBaseAdapter) ad.getWrappedAdapter()).getDataCount();
	}

	@Test
	public void sampleBackgroundOfACategory() throws Exception {
		final SampleGalleryActivity a = open(SampleGalleryActivity.class, new Intent()).get();
		final Spinner spinner = (Spinner) a.findViewById(R.id.spinner);
		// The first category loads six backgrounds, and the spinner lists three categories.
		waitFor(() -> spinner.getAdapter() != null && a.getAdapter() != null && a.getAdapter().getDataCount() == 6);
		assertEquals(3, spinner.getAdapter().getCount());
		// The first item is kept so that a reload can be detected by identity, not by count alone,
		// as both categories start with six.
		final Object first = a.getAdapter().getItem(0);
		spinner.setSelection(1);
		waitFor(() -> a.getAdapter() != null && a.getAdapter().getDataCount() == 6 && a.getAdapter().getItem(0) != first);
		View row0 = row(a, 0);
		// In the selected category the first background is marked as featured and the second is
		// not.
		assertEquals(View.VISIBLE, row0.findViewById(R.id.image1).findViewById(R.id.featured).getVisibility());
		assertEquals(View.GONE, row0.findViewById(R.id.image2).findViewById(R.id.featured).getVisibility());
		drag(list(a));
		// One drag brings the last three items, 9 in all, and turns paging off.
		waitFor(() -> a.getAdapter().getDataCount() == 9
				&& ((PullToRefreshListView) a.findViewById(R.id.listview)).getMode() == PullToRefreshBase.Mode.DISABLED);
		// Strips the last extension but keeps its dot: "bg01.jpg" becomes "bg01.", so the saved
		// file's name must start with the picked background's base name.
		String id = ((Backgrounds) a.getAdapter().getItem(8)).image.replaceFirst("\\.[^.]*$", ".");
		// Row 4's first image is item 4 * 2 = 8, the last background.
		row(a, 4).findViewById(R.id.image1).findViewById(R.id.layout).performClick();
		waitFor(() -> a.isFinishing());
		assertTrue(new File(resultPath(a)).getName().startsWith(id) && decode(resultPath(a)).getWidth() > 0);
	}

	@Test
	public void punchLibraryPicksAndDeletes() throws Exception {
		String dir = MediaScannerUtils.getInstance().getPunchshotPath();
		for (int i = 0; i < 3; i++) {
			// Last-modified times rise with i, so skp_2 is the newest file and skp_0 the oldest.
			png(new File(dir, "skp_" + i + ".png"), 30, 30).setLastModified(1000000L * (i + 1));
		}
		ActivityController<PunchLibraryActivity> c = open(PunchLibraryActivity.class, new Intent());
		final PunchLibraryActivity a = c.get();
		waitFor(() -> a.getAdapter() != null && a.getAdapter().getDataCount() == 3);
		// The grid lists the newest first, so cell 0 is skp_2, which the path check below
		// confirms.
		cell(a, 0).performClick();
		idle();
		assertTrue(a.isFinishing());
		PunchShotCompositionData data = shadowOf(a).getResultIntent().getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
		assertEquals(new File(dir, "skp_2.png").getPath(), data.uri.toString());
		c.pause().stop().destroy();

		final PunchLibraryActivity b = open(PunchLibraryActivity.class, new Intent()).get();
		waitFor(() -> b.getAdapter() != null && b.getAdapter().getDataCount() == 3);
		// In edit mode taps select cells instead of picking one and closing the screen.
		b.findViewById(R.id.edit_button).performClick();
		// Selects cell 0 (skp_2) and cell 2 (skp_0), leaving skp_1.
		cell(b, 0).performClick();
		cell(b, 2).performClick();
		assertTrue(!b.isFinishing());
		final Object before = b.getAdapter();
		b.findViewById(R.id.delete_button).performClick();
		// Deleting reloads the list with a new adapter instance, which is what this waits for.
		waitFor(() -> b.getAdapter() != before);
		// A thumbnail request still queued for a deleted file makes this host's decoder (not a
		// device's) create that path again, empty, and the reload may list it: no picture is left.
		List<String> left = new ArrayList<String>();
		// Only non-empty files count, since a recreated empty path may be listed after the reload.
		for (Object o : b.getAdapter().getData()) {
			File f = new File(((PunchShotData) o).data);
			if (f.length() > 0) {
				left.add(f.getName());
			}
		}
		assertEquals(Collections.singletonList("skp_1.png"), left);
		// File.length() is 0 both for a missing file and for an empty one, so the sum is 0 only if
		// neither holds picture data.
		assertEquals(0, new File(dir, "skp_0.png").length() + new File(dir, "skp_2.png").length());
	}

	private static View cell(PhotoPunchGridActivity a, int n) {
		// The grid is laid out at 480 by 2000 px so its cells exist as children; n counts visible
		// cells from the top.
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gridview)).getRefreshableView();
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 2000);
		return grid.getChildAt(n);
	}

	/** Crops the intent's picture on the crop screen after the given buttons or gestures (PAN_LEFT, PINCH_OUT); returns the crop. */
	private static Bitmap crop(Intent intent, int... clicks) throws Exception {
		ActivityController<ImageCropActivity> c = open(ImageCropActivity.class, intent);
		final ImageCropActivity a = c.get();
		// For an http picture the crop view is added only after the download, so this waits for
		// the frame to get a child.
		waitFor(() -> ((ViewGroup) a.findViewById(R.id.frame_crop)).getChildCount() > 0); // an http picture is downloaded first
		final ImageCropView view = (ImageCropView) ((ViewGroup) a.findViewById(R.id.frame_crop)).getChildAt(0);
		// The view must also be attached, have its picture and be laid out before it can be drawn
		// or touched.
		waitFor(() -> view.getParent() != null && view.getDrawable() != null && view.getWidth() > 0);
		// a frame on screen: the crop view lines the picture up with its frame when drawn
		Canvas screen = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(screen);
		// Negative values are gestures; any other value is a view id to click, as in crop(intent,
		// R.id.button_rotate).
		for (int id : clicks) {
			if (id == PAN_LEFT) {
				// A one-finger drag of three 20 px steps to the left, lifting 60 px left of the
				// centre.
				long t = SystemClock.uptimeMillis();
				float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
				for (int i = 1; i <= 3; i++) {
					view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - 20 * i, y, 0));
				}
				view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 60, y, 0));
			} else if (id == PINCH_OUT) {
				pinchOut(view);
			} else {
				a.findViewById(id).performClick();
			}
		}
		// Drawn again so the frame is lined up after the gestures and clicks, before the post
		// button reads the crop.
		view.draw(screen);
		a.findViewById(R.id.button_post).performClick();
		waitFor(() -> a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		// The crop is returned as a background for composition, with its file under the "FilePath"
		// extra.
		assertEquals(PhotoPunchConstants.PHOTOPUNCH_COMPOSITION_BACKGROUND, result.getIntExtra("com.cysanix.adf.photopunch.composition.mode", 0));
		Bitmap b = decode(result.getStringExtra("FilePath"));
		// Tearing the screen down lets each crop call start from a fresh screen.
		c.pause().stop().destroy();
		return b;
	}

	/**
	 * Negative so they cannot clash with view ids, which are positive resource values.
	 */
	private static final int PAN_LEFT = -1, PINCH_OUT = -2;

	/** Two fingers spread from 180 to 300 px apart about the view's centre. */
	private static void pinchOut(View view) {
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		// Two finger pointers with ids 0 and 1, both on the view's middle row.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int p = 0; p < 2; p++) {
			props[p] = new MotionEvent.PointerProperties();
			props[p].id = p;
			props[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[p] = new MotionEvent.PointerCoords();
			coords[p].y = cy;
		}
		long t = SystemClock.uptimeMillis();
		coords[0].x = cx - 90;
		coords[1].x = cx + 90;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// The second finger goes down as pointer index 1, which is carried in the action's
		// pointer-index bits.
		int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, pointerDown, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Each of the six moves spreads the fingers 10 px further each way: 180 + 2 * 60 = 300 px
		// apart at the end.
		for (int i = 1; i <= 6; i++) {
			coords[0].x = cx - 90 - 10 * i;
			coords[1].x = cx + 90 + 10 * i;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		// The second finger lifts first; the final ACTION_UP then reports only the first pointer.
		int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, pointerUp, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static boolean red(Bitmap b, int x, int y) {
		return b.getPixel(x, y) == Color.RED;
	}

	/** Red columns at the left of the middle row. */
	private static int redColumns(Bitmap b) {
		// Walks the middle row from x = 0 until the first pixel that is not pure red; an all-red
		// row returns the full width.
		int x = 0;
		while (x < b.getWidth() && red(b, x, b.getHeight() / 2)) {
			x++;
		}
		return x;
	}

	@Test
	public void cropOfAPictureThatDoesNotLoadTellsAndPostsNothing() throws Exception {
		// The file does not exist, so loading fails on opening.
		ImageCropActivity a = open(ImageCropActivity.class, new Intent(null, Uri.fromFile(new File(pictures, "gone.png")))).get();
		assertEquals("Image loading failed!!", lastToast());
		// With nothing loaded, posting does not start the progress bar.
		a.findViewById(R.id.button_post).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void cropInEachFrameAndRotated() throws Exception {
		// A 400 by 300 picture; the checks below expect red on its left side and not on its right.
		File land = picture("crop-land.png", 400, 300);
		Uri file = Uri.fromFile(land);
		// landscape, downloaded first
		Bitmap b = crop(new Intent(null, Uri.parse(server.baseUrl() + "/pictures/crop-land.png")));
		// The default frame keeps a 4:3 ratio, within 0.02.
		assertEquals(4 / 3f, b.getWidth() / (float) b.getHeight(), 0.02);
		// The crop is narrower than the picture, shows more than 20 red columns at the left and no
		// red near its right edge.
		assertTrue(b.getWidth() < 400 && redColumns(b) > 20 && !red(b, b.getWidth() - 3, b.getHeight() / 2));
		// moved left by a finger: less of the red left side in the frame
		assertTrue(redColumns(crop(new Intent(null, file), PAN_LEFT)) < redColumns(b) - 20);
		// spread by two fingers: a smaller part of the picture in the frame
		Bitmap zoomed = crop(new Intent(null, file), PINCH_OUT);
		// Pinching out crops a part less than 80% as wide, still at 4:3.
		assertTrue(zoomed.getWidth() < b.getWidth() * 0.8);
		assertEquals(4 / 3f, zoomed.getWidth() / (float) zoomed.getHeight(), 0.02);
		// portrait
		Uri port = Uri.fromFile(picture("crop-port.png", 300, 400));
		// Switching to landscape and back to portrait leaves a 3:4 frame.
		b = crop(new Intent(null, port), R.id.button_landscape, R.id.button_portrait);
		assertEquals(3 / 4f, b.getWidth() / (float) b.getHeight(), 0.02);
		// fixed size
		Intent icon = new Intent(null, file).putExtra("com.cysanix.adf.photopunch.imagewidth", 64)
				.putExtra("com.cysanix.adf.photopunch.imageheight", 48);
		// The width and height extras fix the output at exactly 64 by 48 px.
		b = crop(icon);
		assertEquals(64, b.getWidth());
		assertEquals(48, b.getHeight());
		// rotated: the red left side ends at the bottom
		b = crop(new Intent(null, file), R.id.button_rotate);
		assertTrue(b.getWidth() > b.getHeight());
		assertTrue(red(b, b.getWidth() / 2, b.getHeight() - 2) && !red(b, b.getWidth() / 2, 2));
	}
}
