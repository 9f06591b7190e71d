/*
 * Robolectric tests that drive the composition screen through the user's steps and check the
 * views, bitmaps, started intents and saved files that result. compose starts
 * ImageCompositionActivity, optionally with a local punch passed in its intent, and waits until
 * the punch is loaded. The tests then find views with front and subMenuItem, send touches with
 * touch and render the frame with draw, because the views work out their button places while
 * drawing. Intents the activity starts are either read from its shadow and answered with
 * receiveResult, or built into real activities whose own result is passed back. All tests share
 * AppTestBase's stub server and picture folder.
 */
package com.cysanix.adf.photopunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cysanix.adf.photopunch.adapter.PunchShotCompositionData;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.cysanix.adf.photopunch.view.ImageCompositionView;

/** The composition screen: punch, background through crop, move, copy, effects, stickers, bubbles and Done. */
public class CompositionTest extends AppTestBase {

	static ActivityController<ImageCompositionActivity> compose(File punch) throws Exception {
		return compose(punch, new Intent(RuntimeEnvironment.getApplication(), ImageCompositionActivity.class));
	}

	/**
	 * With a punch, the mode and data extras make the screen open on that picture. Without one
	 * (null), the screen opens empty and nothing is awaited.
	 */
	static ActivityController<ImageCompositionActivity> compose(File punch, Intent i) throws Exception {
		if (punch != null) {
			i.putExtra("com.cysanix.adf.photopunch.composition.mode", PhotoPunchConstants.PHOTOPUNCH_COMPOSITION_PUNCHSHOT);
			i.putExtra("com.cysanix.adf.photopunch.composition.data", new PunchShotCompositionData(PunchShotCompositionData.LOCAL_PUNCHSHOT, "1", Uri.fromFile(punch), ""));
		}
		ActivityController<ImageCompositionActivity> c = Robolectric.buildActivity(ImageCompositionActivity.class, i).setup();
		// Window focus is given as a real window would give it, before anything is measured or
		// touched.
		c.windowFocusChanged(true);
		final FrameLayout frame = c.get().findViewById(R.id.frame_comp);
		if (punch != null) {
			// Two children in the frame and no progress show that the punch view has been added
			// and its loading has finished.
			waitFor(() -> frame.getChildCount() == 2 && !c.get().isProgress());
		}
		settle();
		return c;
	}

	/**
	 * The last child is the one drawn on top, which is the view most recently added or brought
	 * forward.
	 */
	static ImageCompositionView front(Activity a) {
		ViewGroup frame = a.findViewById(R.id.frame_comp);
		return (ImageCompositionView) frame.getChildAt(frame.getChildCount() - 1);
	}

	/**
	 * Gives the midpoint of the corners (r[0], r[1]) and (r[4], r[5]), then half their x distance.
	 * For example, r[0]=10 and r[4]=26 give a centre x of 18 and a half-size of 8.
	 */
	static float[] center(ImageCompositionView v) {
		float[] r = v.getRealImageRectF();
		return new float[] {(r[0] + r[4]) / 2, (r[1] + r[5]) / 2, (r[4] - r[0]) / 2};
	}

	/** A touch at view-local points of v, given to the activity in window coordinates. */
	static void touch(Activity a, View v, int action, float x, float y) {
		// The event is built in window coordinates, so the view's window offset is added to the
		// local point. A view at (0, 120) touched at (8, 8) receives (8, 128).
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0);
		a.dispatchTouchEvent(e);
		// obtain takes the event from a shared pool, so it is handed back once it has been
		// dispatched.
		e.recycle();
	}

	/** Draws the composition (the views work out their button places while drawing). */
	static Bitmap draw(Activity a) {
		View frame = a.findViewById(R.id.frame_comp);
		Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
		frame.draw(new Canvas(shot));
		return shot;
	}

	static View subMenuItem(Activity a, int index) {
		LinearLayout items = a.findViewById(R.id.boardframe).findViewById(R.id.horizontalScrollView).findViewById(R.id.content);
		return items.getChildAt(index);
	}

	/** Waits for the activity to start cls, and gives its intent. */
	static Intent started(final Activity a, final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			// Every started activity is drained on each poll, and the last one whose class matches
			// cls is kept. Intents for other classes are dropped.
			for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;)
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void punchOnCroppedBackgroundMovedCopiedRotatedSavedAndDeleted() throws Exception {
		ActivityController<ImageCompositionActivity> c = compose(png(16, 16, 0, Color.RED, Color.RED, 0));
		final ImageCompositionActivity a = c.get();
		final ImageCompositionView bg = a.findViewById(R.id.image_background);

		// background: a sample picture, through the crop screen
		File picture = png(300, 200, 0, Color.BLUE, Color.BLUE, 0);
		a.findViewById(R.id.button_bg).performClick();
		a.findViewById(R.id.photoselection_bg_button).performClick();
		idle();
		// Choosing the sample picture opens the gallery for a result, and its answer carries the
		// picture's path.
		Intent sample = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SampleGalleryActivity.class.getName(), sample.getComponent().getClassName());
		shadowOf(a).receiveResult(sample, Activity.RESULT_OK, new Intent().putExtra("com.cysanix.adf.photopunch.scanner.path", picture.getPath()));
		// The picture's result makes the screen start the crop activity next, so the crop intent
		// follows the gallery's in the queue.
		Intent cropIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		final ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
		settle();
		crop.findViewById(R.id.button_post).performClick();
		waitFor(() -> crop.isFinishing());
		// The crop screen's real result code and intent are passed back, as the framework would do
		// when it finishes.
		shadowOf(a).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		waitFor(() -> bg.getDrawable() != null && !a.isProgress());
		settle();

		// move the punch by (40, 20), in steps
		ImageCompositionView punch = front(a);
		float[] p = center(punch);
		touch(a, punch, MotionEvent.ACTION_DOWN, p[0], p[1]);
		// Four moves of (10, 5) each add up to the (40, 20) shift; the assertions allow one pixel
		// of error.
		for (int s = 1; s <= 4; s++) {
			touch(a, punch, MotionEvent.ACTION_MOVE, p[0] + 10 * s, p[1] + 5 * s);
		}
		touch(a, punch, MotionEvent.ACTION_UP, p[0] + 40, p[1] + 20);
		float[] moved = center(punch);
		assertEquals(p[0] + 40, moved[0], 1);
		assertEquals(p[1] + 20, moved[1], 1);

		// copy: the copy button sits at the frame's right-bottom corner
		draw(a);
		// The button sits 5% outside the image, so half-size 8 gives s = 8.4 from the centre.
		float s = moved[2] * 1.05f;
		touch(a, punch, MotionEvent.ACTION_DOWN, moved[0] + s, moved[1] + s + 45);
		touch(a, punch, MotionEvent.ACTION_UP, moved[0] + s, moved[1] + s + 45);
		ViewGroup frame = a.findViewById(R.id.frame_comp);
		assertEquals(3, frame.getChildCount());
		settle();
		ImageCompositionView copyView = front(a);
		float[] copy = center(copyView);
		// The copy is placed 20 pixels to the right of the punch it was made from.
		assertEquals(moved[0] + 20, copy[0], 1);

		// scale and rotate the copy with its handle at the right-top corner
		draw(a);
		s = copy[2] * 1.05f;
		for (int step = 0; step <= 2; step++) {
			// Step 0 presses the right-top handle, then steps 1 and 2 drag it 10 and 20 pixels to
			// the right, which both scales and rotates the copy.
			touch(a, copyView, step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, copy[0] + s + 10 * step, copy[1] - s);
		}
		touch(a, copyView, MotionEvent.ACTION_UP, copy[0] + s + 20, copy[1] - s);
		float[] r = copyView.getRealImageRectF();
		// The length of the top edge, taken from corners 0 and 1, must have grown past 1.5 times
		// the 16-pixel punch, and its slope shows the rotation.
		assertTrue(Math.hypot(r[2] - r[0], r[3] - r[1]) > 16 * 1.5);
		assertTrue(r[3] - r[1] > 3);
		copy = center(copyView);

		// Done: the PNG goes to Export and shows the background and both punches
		a.findViewById(R.id.button_done).performClick();
		Intent export = started(a, ExportActivity.class);
		String path = export.getStringExtra("com.cysanix.adf.photopunch.upload.filename");
		Bitmap png = BitmapFactory.decodeFile(path);
		RectF bgRect = new RectF(bg.getDrawable().getBounds());
		bg.getImageMatrix().mapRect(bgRect);
		// k maps the background's on-screen size to PNG pixels. A background 300 wide on screen
		// and 1200 in the PNG gives k = 4, so a point 50 pixels right of bgRect.left lands at PNG
		// x = 200.
		float k = png.getWidth() / (float) (int) bgRect.width();
		for (float[] q : new float[][] {moved, copy}) {
			assertEquals(Color.RED, png.getPixel((int) ((q[0] - bgRect.left) * k), (int) ((q[1] - bgRect.top) * k)));
		}
		// The bottom-left corner lies away from both punches, so it must show the blue background.
		assertEquals(Color.BLUE, png.getPixel(5, png.getHeight() - 5));
		assertTrue(png.getWidth() >= 1200 || png.getHeight() >= 1200);

		// Export: save to the album copies the file there
		ActivityController<ExportActivity> ec = Robolectric.buildActivity(ExportActivity.class, export).setup();
		ec.windowFocusChanged(true);
		settle();
		exportItem(ec.get(), "com.skplanet.adf.photopunch.export.save_my_phone_album").performClick();
		waitFor(() -> ec.get().findViewById(R.id.progressBar).getVisibility() == View.GONE
				&& exportItem(ec.get(), "com.skplanet.adf.photopunch.export.save_my_phone_album").findViewById(R.id.completeView).getVisibility() == View.VISIBLE);
		// The album folder is a sibling of the folder holding the exported file.
		File[] album = new File(new File(path).getParentFile().getParentFile(), "album").listFiles();
		boolean saved = false;
		for (File f : album) {
			// sameAs compares pixels, so the copy in the album matches even under a different file
			// name.
			saved |= BitmapFactory.decodeFile(f.getPath()).sameAs(png);
		}
		assertTrue(saved);

		// delete the copy: a first touch selects it again (Done cleared the focus), a second hits its left-top button
		float[] c2 = center(copyView), r2 = copyView.getRealImageRectF();
		// The left-top delete button sits 5% beyond the corner along the line from the centre to
		// corner 0.
		float dx = c2[0] + 1.05f * (r2[0] - c2[0]), dy = c2[1] + 1.05f * (r2[1] - c2[1]);
		for (int n = 0; n < 2; n++) {
			// Drawing before each touch refreshes the button places after the selection has
			// changed.
			draw(a);
			touch(a, copyView, MotionEvent.ACTION_DOWN, dx, dy);
			touch(a, copyView, MotionEvent.ACTION_UP, dx, dy);
			idle();
		}
		assertEquals(2, frame.getChildCount());
		assertTrue(front(a) == punch);
	}

	@Test
	public void bordersAndFlipsChangeThePunch() throws Exception {
		// A 48 x 36 picture with a clear 4-pixel margin, red on the left, green on the right and
		// yellow in the top quarter. These differences let both flips change the picture.
		final ImageCompositionActivity a = compose(png(48, 36, 4, Color.RED, Color.GREEN, Color.YELLOW)).get();
		final ImageCompositionView punch = front(a);
		Bitmap original = punch.getOriginalImage();
		a.findViewById(R.id.button_frame).performClick();
		settle();
		for (int i = 1; i <= 12; i++) {
			final Bitmap before = punch.getImageBitmap();
			subMenuItem(a, i).performClick();
			// A border produces a new bitmap object, so a change of reference marks that the
			// border has been applied.
			waitFor(() -> punch.getImageBitmap() != before && !a.isProgress());
			assertFalse("border " + i, punch.getImageBitmap().sameAs(original));
		}
		// Borders work on a copy, so the original image must come through all 12 of them
		// unchanged.
		assertTrue(punch.getOriginalImage().sameAs(original));

		a.findViewById(R.id.button_flip).performClick();
		settle();
		for (int id : new int[] {R.id.button_flip_horizontal, R.id.button_flip_vertical}) {
			// The copy keeps the earlier pixels apart from whatever bitmap the flip leaves in the
			// view.
			Bitmap before = punch.getImageBitmap().copy(Bitmap.Config.ARGB_8888, false);
			a.findViewById(id).performClick();
			idle();
			Bitmap after = punch.getImageBitmap();
			int w = before.getWidth(), h = before.getHeight();
			boolean horizontal = id == R.id.button_flip_horizontal;
			// Every third pixel is checked against its mirror. With w = 48, x = 0 is compared with
			// x = 47.
			for (int y = 0; y < h; y += 3)
				for (int x = 0; x < w; x += 3)
					assertEquals(before.getPixel(horizontal ? w - 1 - x : x, horizontal ? y : h - 1 - y), after.getPixel(x, y));
			assertFalse(after.sameAs(before));
		}

		// border 4 (inner blur) fades a punch's sides where they touch its bitmap's edges
		final ImageCompositionActivity b = compose(png(120, 90, 0, Color.RED, Color.RED, 0)).get();
		final ImageCompositionView full = front(b);
		b.findViewById(R.id.button_frame).performClick();
		settle();
		final Bitmap plain = full.getImageBitmap();
		subMenuItem(b, 4).performClick();
		waitFor(() -> full.getImageBitmap() != plain && !b.isProgress());
		Bitmap blurred = full.getImageBitmap();
		int w = blurred.getWidth(), h = blurred.getHeight();
		// Pixels on the edges must be under half alpha, while the centre stays fully opaque.
		assertTrue(Color.alpha(blurred.getPixel(0, h / 2)) < 128);
		assertTrue(Color.alpha(blurred.getPixel(w / 2, 0)) < 128);
		assertEquals(255, Color.alpha(blurred.getPixel(w / 2, h / 2)));
	}

	@Test
	public void filterStickerTextBubbleAndLibraryPunch() throws Exception {
		ActivityController<ImageCompositionActivity> c = compose(png(40, 30, 0, Color.RED, Color.GREEN, 0));
		final ImageCompositionActivity a = c.get();
		final ImageCompositionView punch = front(a);
		// The threads that exist beforehand are recorded, so that the filter's GL thread can be
		// picked out later as a new one.
		Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

		// a lookup filter runs through the GL pipeline to its capture (GL draws nothing here)
		final Bitmap before = punch.getImageBitmap();
		a.findViewById(R.id.button_filter).performClick();
		settle();
		subMenuItem(a, 2).performClick();
		waitFor(() -> punch.getImageBitmap() != before && !a.isProgress());
		assertEquals(2, punch.getFilterNumber());
		// The filter keeps the punch's size even though GL draws nothing here.
		assertEquals(before.getWidth(), punch.getImageBitmap().getWidth());

		// a sticker from the server's list
		a.findViewById(R.id.button_sticker).performClick();
		final GridView stickers = a.findViewById(R.id.listview);
		// The sticker list comes from the stub server, so the test waits for the adapter to fill.
		waitFor(() -> stickers.getAdapter() != null && stickers.getAdapter().getCount() > 0);
		stickers.getAdapter().getView(0, null, stickers).performClick();
		final ViewGroup frame = a.findViewById(R.id.frame_comp);
		// The chosen sticker is added as a third child above the background and the punch.
		waitFor(() -> frame.getChildCount() == 3);
		assertEquals(ImageCompositionView.Type.Sticker, front(a).getType());

		// a text bubble: pick a style, write, touch the composition to place it
		a.findViewById(R.id.button_textbubble).performClick();
		settle();
		subMenuItem(a, 1).performClick();
		settle();
		EditText text = a.findViewById(R.id.editTextBubble);
		text.setText("Hello");
		settle();
		// With a style chosen and text typed, a touch on the frame places the bubble.
		touch(a, frame, MotionEvent.ACTION_DOWN, 5, 5);
		assertEquals(4, frame.getChildCount());
		ImageCompositionView bubble = front(a);
		assertEquals(ImageCompositionView.Type.TextBubble, bubble.getType());
		assertEquals("Hello", bubble.getTextBubbleString());
		Bitmap b = bubble.getImageBitmap();
		int opaque = 0;
		// Every second pixel is sampled, and any non-transparent one shows that the text was
		// drawn.
		for (int y = 0; y < b.getHeight(); y += 2)
			for (int x = 0; x < b.getWidth(); x += 2)
				opaque += Color.alpha(b.getPixel(x, y)) > 0 ? 1 : 0;
		assertTrue(opaque > 0);
		assertTrue(a.findViewById(R.id.button_done).isEnabled());

		// another punch, from the punch library
		a.findViewById(R.id.button_add).performClick();
		a.findViewById(R.id.photoselection_lib_button).performClick();
		idle();
		Intent library = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(PunchLibraryActivity.class.getName(), library.getComponent().getClassName());
		// The library's answer carries the chosen punch as composition data, just as the intent in
		// compose does.
		shadowOf(a).receiveResult(library, Activity.RESULT_OK, new Intent().putExtra("com.cysanix.adf.photopunch.composition.data",
				new PunchShotCompositionData(PunchShotCompositionData.LOCAL_PUNCHSHOT, "2", Uri.fromFile(png(20, 20, 0, Color.BLUE, Color.BLUE, 0)), "")));
		waitFor(() -> frame.getChildCount() == 5 && !a.isProgress());
		assertEquals(ImageCompositionView.Type.PunchImage, front(a).getType());

		// leaving the screen ends the filters' GL thread
		final Set<Thread> glThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
		glThreads.removeAll(threadsBefore);
		// Only threads with exactly this name count as the filter's GL thread.
		glThreads.removeIf(t -> !"ImageFilterPixelBuffer".equals(t.getName()));
		assertEquals(1, glThreads.size());
		c.pause().stop().destroy();
		// Destroying the activity must end that thread; the test waits until it is no longer
		// alive.
		waitFor(() -> !glThreads.iterator().next().isAlive());
	}

	@Test
	public void doneWithoutPunchIsRefused() throws Exception {
		ImageCompositionActivity a = compose(null).get();
		a.findViewById(R.id.button_done).performClick();
		settle();
		// Done on an empty composition only shows the alert toast, with no progress and no next
		// screen.
		assertEquals(a.getString(R.string.board_alert_msg), lastToast());
		assertFalse(a.isProgress());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void textBubbleBeforeAnyPictureIsPlaced() throws Exception {
		ImageCompositionActivity a = compose(null).get();
		a.findViewById(R.id.button_textbubble).performClick();
		settle();
		subMenuItem(a, 1).performClick();
		settle();
		((EditText) a.findViewById(R.id.editTextBubble)).setText("Hi");
		settle();
		ViewGroup frame = a.findViewById(R.id.frame_comp);
		int before = frame.getChildCount();
		touch(a, frame, MotionEvent.ACTION_DOWN, 5, 5);
		// The bubble is added even though no picture or punch has been placed yet.
		assertEquals(before + 1, frame.getChildCount());
		assertEquals(ImageCompositionView.Type.TextBubble, front(a).getType());
	}

	@Test
	public void fixedSizeIconForAnotherApp() throws Exception {
		// The PUNCHIMAGE action with width and height extras asks for an icon of fixed size,
		// returned as the result.
		Intent i = new Intent("com.cysanix.adf.photopunch.action.PUNCHIMAGE").setClass(RuntimeEnvironment.getApplication(), ImageCompositionActivity.class)
				.putExtra("com.cysanix.adf.photopunch.imagewidth", 64).putExtra("com.cysanix.adf.photopunch.imageheight", 48);
		final ImageCompositionActivity a = compose(png(30, 30, 0, Color.RED, Color.RED, 0), i).get();
		a.findViewById(R.id.button_done).performClick();
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result's data URI names the icon file. Its size must be 64 x 48, and the centre
		// pixel (32, 24) must come from the red punch.
		Bitmap icon = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getData().getPath());
		assertEquals(64, icon.getWidth());
		assertEquals(48, icon.getHeight());
		assertEquals(Color.RED, icon.getPixel(32, 24));
	}
}
