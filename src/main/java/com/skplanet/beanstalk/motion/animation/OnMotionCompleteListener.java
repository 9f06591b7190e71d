package com.skplanet.beanstalk.motion.animation;

/**
 * Called once when a motion sequence finishes. result holds the indices the motion acted on, or
 * null.
 */
public interface OnMotionCompleteListener {
	void onCompleted(int motionType, int[] result);
}
