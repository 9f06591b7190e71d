/*
 * Exercises the cut-out screen on a drawn 200x200 white picture with a red disk of radius 40 in
 * the middle. The helpers start the activity and dismiss the first-use tutorial. They choose an
 * inside or outside cut and replay touch strokes given in picture pixels. Each point is mapped to
 * window coordinates through the view's canvas matrix, and rendered pixels are read back the same
 * way. The done helper presses done and follows the saved file into the composition intent, then
 * waits for its scan broadcast. Tests cover both cut styles, erase and undo, a downloaded picture
 * with no stroke, leaving with back, the action that returns a sized image, the manual lasso, the
 * gallery and camera pickers, returning to composition, and the punch library.
 */
package com.cysanix.adf.photopunch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.utils.MediaScannerUtils;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.view.ImageSegmentationView;

/** Cutting out a subject: a red disk (radius 40 at 100,100) on a white 200x200 ground. */
public class ImageSegmentationActivityTest extends AppTestBase {
	/** A closed loop of radius 15 around the disk's centre, in picture pixels. */
	private static final float[] LOOP = loop(100, 100, 15);

	/**
	 * Builds 13 points at 30-degree steps, i = 0..12. Point 12 is at 2π, which repeats point 0, so
	 * the stroke closes on itself. With centre (100,100) and r = 15, point 0 is (115,100) and
	 * point 3 is about (100,115). The array holds x at even indices and y at odd ones, 26 floats
	 * in all.
	 */
	private static float[] loop(float cx, float cy, float r) {
		float[] p = new float[2 * 13];
		for (int i = 0; i <= 12; i++) {
			p[2 * i] = cx + r * (float) Math.cos(i * Math.PI / 6);
			p[2 * i + 1] = cy + r * (float) Math.sin(i * Math.PI / 6);
		}
		return p;
	}

	/**
	 * Each call redraws the picture and overwrites subject.png in the pictures directory, so every
	 * caller gets the same pixels. The PNG quality argument has no effect because PNG is lossless.
	 */
	private static Uri picture() throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(b).drawCircle(100, 100, 40, red);
		File f = new File(pictures, "subject.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}

	/**
	 * setClass keeps the caller's action, data and extras but targets the segmentation activity.
	 * visible() lays the views out, so the segmentation view has a size before any drawing.
	 */
	private static ImageSegmentationActivity start(Intent intent) throws Exception {
		intent.setClass(RuntimeEnvironment.getApplication(), ImageSegmentationActivity.class);
		ImageSegmentationActivity a = Robolectric.buildActivity(ImageSegmentationActivity.class, intent).setup().visible().get();
		idle();
		return a;
	}

	/** Opens a picture and picks inside or outside. */
	private static ImageSegmentationActivity open(int styleButton) throws Exception {
		// picture() is written fresh before the screen opens, so the file is on disk by the time
		// the activity reads the intent's data.
		return open(picture(), styleButton);
	}

	private static ImageSegmentationActivity open(Uri uri, int styleButton) throws Exception {
		// The settle after the style click lets the screen apply the chosen style before a stroke
		// is drawn.
		ImageSegmentationActivity a = start(new Intent(Intent.ACTION_VIEW, uri));
		skipTutorial(a);
		a.findViewById(styleButton).performClick();
		settle();
		return a;
	}

	/** The tutorial shown on first use goes after four taps. */
	private static void skipTutorial(ImageSegmentationActivity a) {
		// The guide appears only on first use, so the taps are made only when it is visible; after
		// four taps its first child must be gone.
		ViewGroup guide = (ViewGroup) a.findViewById(R.id.quickguide);
		if (guide.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < 4; i++) guide.getChildAt(0).performClick();
			assertEquals(View.GONE, guide.getChildAt(0).getVisibility());
		}
	}

	/** Draws the segmentation view as the screen would and returns the picture's pixel at (x,y). */
	private static int screen(ImageSegmentationActivity a, float x, float y) {
		// Draws the view into a bitmap of its own size and maps a picture pixel to a view pixel.
		// canvasMtx holds Matrix values, with scale at 0 and 4 and translation at 2 and 5. With
		// scale 2 and translation 10, picture x = 100 reads view pixel 210. The view must be laid
		// out first, because createBitmap rejects a zero width or height.
		ImageSegmentationView v = a.mSegmentationView;
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel((int) (v.canvasMtx[2] + x * v.canvasMtx[0]), (int) (v.canvasMtx[5] + y * v.canvasMtx[4]));
	}

	/** A finger stroke through the points (picture pixels), then waits for the segmentation. */
	private static void stroke(ImageSegmentationActivity a, float... p) throws Exception {
		ImageSegmentationView v = a.mSegmentationView;
		// The view is drawn before each event, so canvasMtx is read after a draw pass rather than
		// before the first one.
		screen(a, 0, 0);
		int[] at = new int[2];
		// Activity.dispatchTouchEvent takes window coordinates, so the view's window offset is
		// added to each mapped point.
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// For n points the loop runs n + 1 times: DOWN at point 0, MOVE through point n - 1, then
		// UP at point n - 1 again, because k is clamped. For LOOP, n = 13 gives 1 DOWN, 12 MOVE
		// and 1 UP at (115,100), with events 20 ms apart.
		for (int i = 0; i <= p.length / 2; i++) {
			int k = Math.min(i, p.length / 2 - 1) * 2;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length / 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, at[0] + v.canvasMtx[2] + p[k] * v.canvasMtx[0], at[1] + v.canvasMtx[5] + p[k + 1] * v.canvasMtx[4], 0);
			a.dispatchTouchEvent(e);
			e.recycle();
			screen(a, 0, 0);
		}
		// The stroke starts a segmentation pass; the progress flag clearing marks its end.
		waitFor(() -> !a.isProgress());
	}

	/** Done; the punch is saved, scanned and handed to composition. Returns the saved image. */
	private static Bitmap done(ImageSegmentationActivity a) throws Exception {
		// Done saves, then starts composition in segmentation mode. The saved file must sit in the
		// punch-shot directory with a name like skp_<digits>.png, and a broadcast carrying its
		// path must be sent before it is decoded.
		a.findViewById(R.id.button_done).performClick();
		waitFor(() -> !a.isProgress());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageCompositionActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PhotoPunchConstants.PHOTOPUNCH_SEGMENTATION_PUNCHSHOT, next.getIntExtra("com.cysanix.adf.photopunch.composition.mode", 0));
		PunchShotCompositionData data = next.getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
		File f = new File(data.uri.getPath());
		assertEquals(MediaScannerUtils.getInstance().getPunchshotPath(), f.getParent());
		assertTrue(f.getName(), f.getName().matches("skp_\\d+\\.png"));
		waitFor(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
				if (f.getPath().equals(i.getStringExtra("com.cysanix.adf.photopunch.scanner.path"))) return true;
			return false;
		});
		return BitmapFactory.decodeFile(f.getPath());
	}

	/**
	 * Loose on purpose, to allow for edge blending: opaque, red above 200 and green below 60. Blue
	 * is not checked.
	 */
	private static boolean red(int c) {
		return Color.alpha(c) == 255 && Color.red(c) > 200 && Color.green(c) < 60;
	}

	@Test
	public void insideStrokeCutsOutTheSubject() throws Exception {
		ImageSegmentationActivity a = open(R.id.punch_inside_button);
		stroke(a, LOOP);
		assertTrue(a.findViewById(R.id.button_undo).isEnabled());
		Bitmap punch = done(a);
		// The disk is 80 pixels across, so the cut-out is cropped to about 80x80, with 3 pixels of
		// slack for edges.
		assertTrue(punch.getWidth() + "x" + punch.getHeight(), Math.abs(punch.getWidth() - 80) <= 3 && Math.abs(punch.getHeight() - 80) <= 3);
		assertTrue(red(punch.getPixel(punch.getWidth() / 2, punch.getHeight() / 2)));
		// Near the corner of the crop, outside the disk, the punch must be fully transparent.
		assertEquals(0, Color.alpha(punch.getPixel(2, 2)));
	}

	@Test
	public void outsideStrokeKeepsTheGround() throws Exception {
		ImageSegmentationActivity a = open(R.id.punch_outside_button);
		stroke(a, LOOP);
		Bitmap punch = done(a);
		// An outside cut keeps the full 200-pixel width, clears the disk's centre and keeps the
		// white ground.
		assertEquals(200, punch.getWidth());
		assertEquals(0, Color.alpha(punch.getPixel(100, 100)));
		assertEquals(Color.WHITE, punch.getPixel(5, 5));
	}

	@Test
	public void eraseAndUndoChangeTheMaskBack() throws Exception {
		ImageSegmentationActivity a = open(R.id.punch_inside_button);
		stroke(a, LOOP);
		assertTrue(red(screen(a, 100, 100)));
		// After an inside cut, the ground at (20,20) no longer renders as plain white on screen.
		assertNotEquals(Color.WHITE, screen(a, 20, 20));
		a.findViewById(R.id.button_erase).performClick();
		// A horizontal erase stroke across the centre, from x = 70 to 130 at y = 100, removes the
		// cut there.
		stroke(a, 70, 100, 80, 100, 90, 100, 100, 100, 110, 100, 120, 100, 130, 100);
		assertFalse(red(screen(a, 100, 100)));
		// Each undo steps back one stroke: the first restores the erased centre and the second
		// removes the cut itself. After that, undo is disabled.
		a.findViewById(R.id.button_undo).performClick();
		waitFor(() -> !a.isProgress());
		assertTrue(red(screen(a, 100, 100)));
		a.findViewById(R.id.button_undo).performClick();
		waitFor(() -> !a.isProgress());
		assertEquals(Color.WHITE, screen(a, 20, 20));
		assertFalse(a.findViewById(R.id.button_undo).isEnabled());
	}

	@Test
	public void doneWithNoStrokeSavesTheWholeDownloadedPicture() throws Exception {
		// A second screen is opened first, so the test can show that loading another picture does
		// not replace the bitmap this one already holds. assertSame compares references.
		ImageSegmentationActivity other = start(new Intent(Intent.ACTION_VIEW, picture()));
		Bitmap before = other.mSegmentationView.getSourceImage();
		// The URL names the same file picture() wrote, now fetched from the server; the download
		// is asynchronous, hence the wait for a source image.
		ImageSegmentationActivity a = open(Uri.parse(server.baseUrl() + "/pictures/subject.png"), R.id.punch_inside_button);
		waitFor(() -> a.mSegmentationView.getSourceImage() != null);
		assertSame("another open punch screen keeps its picture", before, other.mSegmentationView.getSourceImage());
		Bitmap punch = done(a);
		// With no stroke, done saves the whole 200x200 picture unchanged: white corner, red
		// centre.
		assertEquals(200, punch.getWidth());
		assertEquals(200, punch.getHeight());
		assertEquals(Color.WHITE, punch.getPixel(5, 5));
		assertTrue(red(punch.getPixel(100, 100)));
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		ImageSegmentationActivity a = open(R.id.punch_inside_button);
		// Back does not leave at once; it shows a popup, and only its yes button finishes the
		// screen.
		pressBack(a);
		assertFalse(a.isFinishing());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.yesbutton).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void punchImageActionReturnsAnImageOfTheAskedSize() throws Exception {
		// The punch-image action asks for a result image of the size given in the extras, here
		// 64x48.
		Intent ask = new Intent("com.cysanix.adf.photopunch.action.PUNCHIMAGE", picture());
		ask.putExtra("com.cysanix.adf.photopunch.imagewidth", 64);
		ask.putExtra("com.cysanix.adf.photopunch.imageheight", 48);
		ImageSegmentationActivity a = start(ask);
		stroke(a, LOOP);
		a.findViewById(R.id.button_done).performClick();
		waitFor(() -> !a.isProgress());
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		// The request code is asserted as 2000.
		assertEquals(2000, next.requestCode);
		// Composition is built from the captured intent; its done result is passed back, after
		// which segmentation finishes with RESULT_OK. The returned data URI opens to an image of
		// the asked size.
		ActivityController<ImageCompositionActivity> c = Robolectric.buildActivity(ImageCompositionActivity.class, next.intent).setup().visible();
		c.windowFocusChanged(true);
		ImageCompositionActivity comp = c.get();
		waitFor(() -> comp.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		comp.findViewById(R.id.button_done).performClick();
		waitFor(() -> comp.isFinishing());
		shadowOf(a).receiveResult(next.intent, shadowOf(comp).getResultCode(), shadowOf(comp).getResultIntent());
		assertTrue(a.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
		Bitmap icon = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(shadowOf(a).getResultIntent().getData()));
		assertEquals(64, icon.getWidth());
		assertEquals(48, icon.getHeight());
	}

	@Test
	public void manualLassoCutsOnlyTheDrawnArea() throws Exception {
		ImageSegmentationActivity a = open(R.id.punch_inside_button);
		View handle = a.findViewById(R.id.slideHandle);
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		// Taps the middle of the slide handle: a DOWN and then an UP 50 ms later at the same
		// point.
		float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advances the main looper's clock by a second so that delayed work posted by the tap runs
		// before the seed type is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The seed type is asserted as 4 after the handle tap.
		assertEquals(4, a.mSegmentationView.getSeedType());
		stroke(a, LOOP);
		Bitmap punch = done(a);
		// The lasso follows the radius-15 loop, about 30 pixels across, so the punch must stay
		// under 40 on each side. An inside cut of the whole disk gives about 80.
		assertTrue(punch.getWidth() + "x" + punch.getHeight(), punch.getWidth() < 40 && punch.getHeight() < 40);
	}

	@Test
	public void pickersLoadAGalleryOrCameraPicture() throws Exception {
		File file = new File(picture().getPath());
		// The host's media store: the gallery's row for the picture, and the scan of the camera's output file.
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() { return true; }
			// Every query gets one row whose _data column is the test picture's path, so any
			// content URI on this authority resolves to that file.
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(new String[] {"_data"});
				c.addRow(new Object[] {file.getPath()});
				return c;
			}
			// call returns a file URI for the path in arg under EXTRA_STREAM, answering the scan
			// of the camera's output file.
			public Bundle call(String m, String arg, Bundle extras) {
				Bundle b = new Bundle();
				b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return b;
			}
			public String getType(Uri u) { return "image/png"; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
		// An intent with no data opens the picture choices; being the first screen in this test,
		// it still shows the tutorial.
		ImageSegmentationActivity b = start(new Intent());
		assertEquals(View.VISIBLE, b.findViewById(R.id.quickguide).getVisibility());
		skipTutorial(b);
		b.findViewById(R.id.photoselection_cam_button).performClick();
		idle();
		ShadowActivity.IntentForResult shot = shadowOf(b).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		Uri out = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		// Plays the camera's part by copying the picture to the EXTRA_OUTPUT path that the capture
		// intent named.
		java.nio.file.Files.copy(file.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The camera result has no data intent, so the screen must load from the output path it
		// asked for.
		shadowOf(b).receiveResult(shot.intent, android.app.Activity.RESULT_OK, null);
		waitFor(() -> b.mSegmentationView.getSourceImage() != null);
		assertEquals(200, b.mSegmentationView.getSourceImage().getHeight());

		// A second screen in the same test no longer shows the tutorial.
		ImageSegmentationActivity a = start(new Intent());
		assertEquals("tutorial on first use only", View.GONE, a.findViewById(R.id.quickguide).getVisibility());
		View choices = a.findViewById(R.id.selectionview);
		assertEquals(View.VISIBLE, choices.getVisibility());
		choices.findViewById(R.id.photoselection_gallery_button).performClick();
		idle();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Resolved through the provider above to the test picture. No wait is made, so the width
		// is read right after the result is handed over.
		Uri content = Uri.parse("content://media/external/images/media/7");
		shadowOf(a).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(content));
		assertEquals(200, a.mSegmentationView.getSourceImage().getWidth());
		assertEquals(View.GONE, choices.getVisibility());
	}

	@Test
	public void fromCompositionDoneReturnsThePunch() throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW, picture());
		// With this extra, done returns the punch to the caller as a result instead of starting
		// composition; no activity may be started.
		i.putExtra("com.cysanix.adf.photopunch.edit_go_segmentation_for_punch", true);
		ImageSegmentationActivity a = start(i);
		skipTutorial(a);
		a.findViewById(R.id.punch_inside_button).performClick();
		stroke(a, LOOP);
		assertTrue(a.mSegmentationView.hasResult());
		a.findViewById(R.id.button_done).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
		PunchShotCompositionData data = shadowOf(a).getResultIntent().getParcelableExtra("com.cysanix.adf.photopunch.composition.data");
		assertTrue(new File(data.uri.getPath()).getName().startsWith("skp_"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void punchLibraryPickOpensComposition() throws Exception {
		ImageSegmentationActivity a = start(new Intent());
		a.findViewById(R.id.photoselection_lib_button).performClick();
		idle();
		ShadowActivity.IntentForResult lib = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(PunchLibraryActivity.class.getName(), lib.intent.getComponent().getClassName());
		// The library's result names a local punch shot with id "1" and the test picture.
		Intent picked = new Intent().putExtra("com.cysanix.adf.photopunch.composition.data", new PunchShotCompositionData(PunchShotCompositionData.LOCAL_PUNCHSHOT, "1", picture(), ""));
		shadowOf(a).receiveResult(lib.intent, android.app.Activity.RESULT_OK, picked);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ImageCompositionActivity.class.getName(), next.intent.getComponent().getClassName());
		// -1 is the request code Activity.startActivity passes, so composition was started without
		// expecting a result, and the segmentation screen stays open.
		assertEquals(-1, next.requestCode);
		assertFalse(a.isFinishing());
	}
}
