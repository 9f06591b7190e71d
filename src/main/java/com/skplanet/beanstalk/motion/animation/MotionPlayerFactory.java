package com.skplanet.beanstalk.motion.animation;

import android.os.Build;

/**
 * Picks the player for the platform: android.animation from API 11 (Honeycomb), nineoldandroids
 * below.
 */
public class MotionPlayerFactory {
	public static IMotionPlayer createMotionPlayer() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return new MotionPlayer();
		}
		return new MotionPlayerGB();
	}
}
