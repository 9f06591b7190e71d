/*
 * Launches the app the way its launcher icon would, plays the splash activity over the launcher
 * activity until the splash finishes, and waits until the launcher activity stops showing
 * progress. It then draws the decor view into target/start.png and prints the on-screen texts.
 * build turns any started intent into a Robolectric controller by loading the component's class by
 * name. The lifecycle calls follow Android's order when one activity covers another: the launcher
 * pauses before the splash is set up, and it resumes before the splash stops.
 */
package com.cysanix.adf.photopunch;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (mvn -B -Pstart test): the app from its launcher, against the in-process replacement server.
 * Writes target/start.png and prints the texts on screen.
 */
public class Start extends AppTestBase {

	/**
	 * The intent must name an explicit component. asSubclass throws ClassCastException if that
	 * class is not an Activity.
	 */
	private static ActivityController<? extends Activity> build(Intent intent) throws Exception {
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/**
	 * Walks the tree depth first and prints each shown TextView that has text. A TextView is never
	 * descended into. A ViewGroup is walked even when it is hidden, but its TextViews then fail
	 * isShown.
	 */
	private static void printTexts(View v) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	@Test
	public void start() throws Exception {
		setTasks(1);
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> main = build(launch).setup();
		// the splash laid over the launcher runs until it finishes; the launcher then loads its tab
		ActivityController<? extends Activity> splash = build(shadowOf(main.get()).getNextStartedActivity());
		main.pause();
		splash.setup();
		// Moves the paused main looper's clock forward three seconds, so any work the splash
		// posted with a delay inside that window runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		splash.pause();
		// Resuming does not deliver window focus by itself, so it is sent explicitly, as a device
		// would after the splash goes away.
		main.resume().windowFocusChanged(true);
		splash.stop().destroy();
		// The cast requires the launcher activity to be a ProgressActivity.
		waitFor(() -> !((ProgressActivity) main.get()).isProgress());

		View root = main.get().getWindow().getDecorView();
		// setup laid out the decor view, so its size is nonzero; createBitmap throws
		// IllegalArgumentException for a zero width or height.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, which under Maven is the module root,
		// where target already exists.
		try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
			// PNG is lossless, so the quality value 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(main.get().getClass().getSimpleName() + " (splash finished: " + splash.get().isFinishing()
				+ "), texts on screen:");
		printTexts(root);
	}
}
