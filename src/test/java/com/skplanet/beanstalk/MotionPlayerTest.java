/*
 * Plays one 500 ms RecordingMotion through a MotionPlayer while the Choreographer is paused, and
 * steps the clock in 16 ms frames with advance. A full run must report start and end, finish on t
 * = 1 and leave the player stopped. A run cancelled early must report start, cancel and end.
 * advance is static so that other tests in the package can import it.
 */
package com.skplanet.beanstalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.skplanet.beanstalk.motion.animation.Motion;
import com.skplanet.beanstalk.motion.animation.MotionPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MotionPlayerTest {
	/**
	 * Records each lifecycle callback and every t it is given. It moves the view by 100 * t, so
	 * the translation shows progress; for example, t = 0.5 gives 50.
	 */
	static class RecordingMotion extends Motion {
		final List<String> events = new ArrayList<String>();
		final List<Float> frames = new ArrayList<Float>();

		RecordingMotion(View view) {
			// The duration is 500 ms.
			super(view, 500);
		}

		@Override
		public void onMakeAMotion(View view, float t) {
			frames.add(t);
			view.setTranslationX(100 * t);
		}

		@Override
		protected void onStart() { events.add("start"); }

		@Override
		protected void onEnd() { events.add("end"); }

		@Override
		protected void onCancel() { events.add("cancel"); }
	}

	/** Steps the paused clock frame by frame; each step delivers one vsync. */
	static void advance(long ms) {
		// Takes ceil(ms / 16) steps. For example, advance(250) runs 16 frames, which is 256 ms.
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	@Test
	public void playsMotionThroughStartFramesAndEndAndCancels() {
		// Frames then come only as the clock is advanced.
		ShadowChoreographer.setPaused(true);
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout parent = new FrameLayout(activity);
		View view = new View(activity);
		parent.addView(view);
		activity.setContentView(parent);

		RecordingMotion motion = new RecordingMotion(view);
		MotionPlayer player = new MotionPlayer();
		player.addMotion(motion);
		player.start();
		assertEquals(MotionPlayer.PLAYER_STATE_PLAY, player.getState());
		advance((250));
		assertTrue(player.isRunning());
		float mid = view.getTranslationX();
		// At about 256 of the 500 ms, the position only has to fall between 10 and 90, which
		// leaves room for any easing curve.
		assertTrue("moving: " + mid, mid > 10 && mid < 90);
		// 400 more ms brings the total to about 656 ms, well past the end of the motion.
		advance((400));

		assertEquals("[start, end]", motion.events.toString());
		assertTrue(motion.frames.size() > 3);
		// The last frame is exactly t = 1, so the view ends at translation 100.
		assertEquals(1f, motion.frames.get(motion.frames.size() - 1), 0f);
		assertEquals(100f, view.getTranslationX(), 0f);
		assertEquals(MotionPlayer.PLAYER_STATE_STOP, player.getState());
		// The index is -1 once no motion is playing.
		assertEquals(-1, player.getCurrentMotionIndex());

		motion.events.clear();
		player.start();
		// This is 7 frames, or 112 ms, which with linear timing would be t of about 0.22, under
		// the asserted 50.
		advance((100));
		player.cancel();
		// Cancel reports cancel and then end, so code that listens for end also runs on a cancel.
		assertEquals("[start, cancel, end]", motion.events.toString());
		assertTrue(view.getTranslationX() < 50);
		assertEquals(MotionPlayer.PLAYER_STATE_STOP, player.getState());
	}
}
