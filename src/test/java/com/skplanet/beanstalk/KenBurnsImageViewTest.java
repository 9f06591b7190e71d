package com.skplanet.beanstalk;

import static com.skplanet.beanstalk.MotionPlayerTest.advance;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.FrameLayout;

import com.skplanet.beanstalk.support.jack.KenBurnsImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class KenBurnsImageViewTest {
	private static float[] imageMatrix(KenBurnsImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		return v;
	}

	@Test
	public void movesImageOverTimeAndRepeats() {
		// Frames then come only as the clock is advanced.
		ShadowChoreographer.setPaused(true);
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout root = new FrameLayout(activity);
		KenBurnsImageView view = new KenBurnsImageView(activity);
		root.addView(view, new FrameLayout.LayoutParams(300, 200));
		activity.setContentView(root);
		// As MainActivity sets up its background view.
		view.setAutoStart(true);
		view.setKenBurnsMode(KenBurnsImageView.MODE_RANDOM_PIVOT);
		view.setRepeat(true);
		view.setDuration(1000);
		view.setKenBurnsScale(1.5f);
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		view.setImageBitmap(bitmap);
		advance(100);
		assertTrue(view.isRunning());
		float scale1 = imageMatrix(view)[Matrix.MSCALE_X];
		advance(750);
		float[] m2 = imageMatrix(view);
		// The image grows (base scale 0.75 for a 300x200 view) and is moved.
		assertTrue("zoomed in: " + scale1 + " -> " + m2[Matrix.MSCALE_X], m2[Matrix.MSCALE_X] > scale1 + 0.2f);
		assertTrue("alpha " + view.getAlpha(), view.getAlpha() > 0f);
		// Past the end of the first pass the motion starts over instead of stopping.
		advance(650);
		assertTrue(view.isRunning());
		assertTrue("repeated", imageMatrix(view)[Matrix.MSCALE_X] < m2[Matrix.MSCALE_X] - 0.1f);
	}
}
