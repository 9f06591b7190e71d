package com.skplanet.beanstalk.motion.animation;

import java.util.ArrayList;

/**
 * What MotionPlayer (android.animation) and MotionPlayerGB (nineoldandroids) share.
 * getState() answers 1 STOP, 2 PLAY or 3 PAUSE.
 */
public interface IMotionPlayer {
	void addMotion(Motion motion);
	void cancel();
	void clearMotionList();
	void end();
	int getCurrentMotionIndex();
	long getCurrentPlayTime();
	float getInterpolatedTime();
	Motion getMotion();
	int getMotionListCount();
	int getState();
	boolean isRunning();
	void pause();
	void setInterpolatedTime(float interpolatedTime);
	void setMotion(Motion motion);
	void setMotionList(ArrayList motionList);
	void start();
	void startFrom(long time);
}
