package com.cysanix.adf.photopunch.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Shows or hides a view with an animation resource.
 */
public class PhotoPunchAnimationUtils {

	/**
	 * Sets the view's visibility and starts the animation on it. A hidden view still plays the
	 * animation to its end, since its parent keeps drawing a child that has an animation. The
	 * animation is returned so the caller can add a listener.
	 */
	public static Animation setAnimation(Context context, View view, int animResId, int visibility) {
		Animation animation = AnimationUtils.loadAnimation(context, animResId);
		view.setVisibility(visibility);
		view.startAnimation(animation);
		return animation;
	}
}
