package com.skplanet.beanstalk.motion.animation;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

/**
 * One animation step of one view. A player calls onMakeAMotion every frame with a value from 0
 * to 1 (1 to 0 when reverse is set). The view is held weakly, so callers null-check getView().
 */
public abstract class Motion {
	public long duration;
	public boolean reverse;
	long startDelay;
	/** ValueAnimator constants: 1 RESTART, 2 REVERSE. */
	int repeatMode = 1;
	/** -1 repeats forever. */
	int repeatCount;

	private WeakReference<View> view;
	private WeakReference<View> viewToInvalidate;

	public Motion(View view, long duration) {
		this(view, duration, 0, false);
	}

	public Motion(View view, long duration, long startDelay, boolean reverse) {
		this(view, duration, startDelay, reverse, 1, 0);
	}

	public Motion(View view, long duration, long startDelay, boolean reverse, int repeatMode, int repeatCount) {
		setView(view);
		this.duration = duration;
		this.startDelay = startDelay;
		this.reverse = reverse;
		this.repeatMode = repeatMode;
		this.repeatCount = repeatCount;
	}

	public View getView() {
		return view != null ? view.get() : null;
	}

	public void setView(View view) {
		this.view = new WeakReference<View>(view);
	}

	/**
	 * Without a view to invalidate, the player redraws the moving view's parent.
	 */
	public void setViewToInvalidate(View v) {
		this.viewToInvalidate = new WeakReference<View>(v);
	}

	View getViewToInvalidate() {
		return viewToInvalidate != null ? viewToInvalidate.get() : null;
	}

	/** null is linear. Used by MotionPlayer (API 11 and up). */
	public TimeInterpolator getInterpolator() {
		return null;
	}

	/** null is linear. Used by MotionPlayerGB. */
	public Interpolator getInterpolatorGB() {
		return null;
	}

	public abstract void onMakeAMotion(View view, float t);

	protected void onStart() {
	}

	protected void onEnd() {
	}

	protected void onRepeat() {
	}

	protected void onCancel() {
	}
}
