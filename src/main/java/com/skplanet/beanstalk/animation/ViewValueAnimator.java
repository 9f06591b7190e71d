/*
 * Extends ValueAnimator so that each instance animates one kind of view value, picked by a static
 * factory. Each factory stores the start and end values and ORs one type bit into animationType.
 * The rotation and translation factories use point values and install a matching evaluator.
 * Callers read the current value through the typed getters. Each getter checks the type bit first
 * and throws a RuntimeException on a mismatch, rather than failing later on a cast.
 */
package com.skplanet.beanstalk.animation;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.PointF;

/**
 * View가 사용할 animator.
 * 
 * Animator Type 중 하나를 선책한다.
 *
 */
public class ViewValueAnimator extends ValueAnimator {
	public static final String TAG = "ViewAnimator";

	/**
	 * Bit flags for animationType. Each factory sets exactly one of them on a fresh instance, so a
	 * factory-built animator has one bit on.
	 */
	public static final int ALPHA = 1 << 3;
	public static final int ROTATION = 1 << 1;
	public static final int SCALE = 1 << 2;
	public static final int TRANSLATION = 1 << 0;

	private static class Point3F {
		public Point3F(float x, float y, float z){
			this.x = x;
			this.y = y;
			this.z = z;
		}
		
		public float x, y, z;
	}

	/**
	 * Interpolates each component linearly as start + fraction * (end - start). For example,
	 * fraction 0.25 from (0,0,0) to (40,80,120) gives (10,20,30). A new Point3F is returned each
	 * frame, so the endpoints are never modified.
	 */
	private static class Point3FEvaluator implements TypeEvaluator {

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return evaluate(fraction, (Point3F)startValue, (Point3F)endValue);
		}
		
		public Point3F evaluate(float fraction, Point3F startValue, Point3F endValue){
			float x = startValue.x + (fraction * (endValue.x - startValue.x));
			float y = startValue.y + (fraction * (endValue.y - startValue.y));
			float z = startValue.z + (fraction * (endValue.z - startValue.z));
			
			return new Point3F(x, y, z);
		}

	}

	/**
	 * Same linear interpolation for the two translation components, returning a new PointF each
	 * frame.
	 */
	private static class PointFEvaluator implements TypeEvaluator {

		@Override
		public Object evaluate(float fraction, Object startValue, Object endValue) {
			return evaluate(fraction, (PointF)startValue, (PointF)endValue);
		}

		public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
			float x = startValue.x + (fraction * (endValue.x - startValue.x));
			float y = startValue.y + (fraction * (endValue.y - startValue.y));

			return new PointF(x, y);
		}

	}

	public static ViewValueAnimator ofAlpha(float from, float to) {
		ViewValueAnimator animator = new ViewValueAnimator();
		// Float values use ValueAnimator's built-in float interpolation, so no evaluator is set,
		// and getAnimatedAlpha unboxes the result as a Float.
		animator.setFloatValues(from, to);
		animator.animationType |= ALPHA;

		return animator;
	}

	public static ViewValueAnimator ofRotation(float fromX, float fromY, float fromZ, float toX, float toY, float toZ) {
		ViewValueAnimator animator = new ViewValueAnimator();
		// Point3F values are interpolated only by the evaluator set next, which also fixes the
		// type that the rotation getters cast to.
		animator.setObjectValues(new Point3F(fromX, fromY, fromZ), new Point3F(toX, toY, toZ));
		animator.setEvaluator(new Point3FEvaluator());

		animator.pivotX = 0.5f;
		animator.pivotY = 0.5f;

		animator.animationType |= ROTATION;

		return animator;
	}

	public static ViewValueAnimator ofScale(float fromScale, float toScale) {
		ViewValueAnimator animator = new ViewValueAnimator();
		animator.setFloatValues(fromScale, toScale);

		animator.pivotX = 0.5f;
		animator.pivotY = 0.5f;

		animator.animationType |= SCALE;

		return animator;
	}

	public static ViewValueAnimator ofTranslation(float fromX, float fromY, float toX, float toY) {
		ViewValueAnimator animator = new ViewValueAnimator();
		animator.setObjectValues(new PointF(fromX, fromY), new PointF(toX, toY));
		animator.setEvaluator(new PointFEvaluator());

		animator.animationType |= TRANSLATION;

		return animator;
	}

	/**
	 * Not read in this class. The rotation and scale factories set them to 0.5; otherwise they
	 * stay 0.
	 */
	public float pivotX, pivotY;
	
	/**
	 * Holds the bits ORed in by a factory. It stays 0 for an animator built another way, and then
	 * every getAnimated method throws.
	 */
	private int animationType = 0;

	public float getAnimatedAlpha() {
		if ((animationType & ALPHA) != ALPHA)
			throw new RuntimeException("NO ALPHA. ViewAnimator Type is " + animationType + ".");

		return (Float) getAnimatedValue();
	}

	public float getAnimatedRotationX() {
		if ((animationType & ROTATION) != ROTATION)
			throw new RuntimeException("NO ROTATION. ViewAnimator Type is " + animationType + ".");

		return ((Point3F) getAnimatedValue()).x;
	}

	public float getAnimatedRotationY() {
		if ((animationType & ROTATION) != ROTATION)
			throw new RuntimeException("NO ROTATION. ViewAnimator Type is " + animationType + ".");

		return ((Point3F) getAnimatedValue()).y;
	}

	public float getAnimatedRotationZ() {
		// Requires animationType to equal ROTATION exactly, not just to contain the ROTATION bit.
		if (animationType != ROTATION)
			throw new RuntimeException("ViewAnimator Type is " + animationType + ".");

		return ((Point3F) getAnimatedValue()).z;
	}

	public float getAnimatedScale() {
		if ((animationType & SCALE) != SCALE)
			throw new RuntimeException("NO SCALE. ViewAnimator Type is " + animationType + ".");

		return (Float) getAnimatedValue();
	}

	public float getAnimatedX() {
		if ((animationType & TRANSLATION) != TRANSLATION)
			throw new RuntimeException("NO TRANSLATION. ViewAnimator Type is " + animationType + ".");

		return ((PointF) getAnimatedValue()).x;
	}

	public float getAnimatedY() {
		if ((animationType & TRANSLATION) != TRANSLATION)
			throw new RuntimeException("NO TRANSLATION. ViewAnimator Type is " + animationType + ".");

		return ((PointF) getAnimatedValue()).y;
	}

	/**
	 * Returns the raw bit set, which callers can test against ALPHA, ROTATION, SCALE and
	 * TRANSLATION.
	 */
	public int getType() {
		return animationType;
	}
};
