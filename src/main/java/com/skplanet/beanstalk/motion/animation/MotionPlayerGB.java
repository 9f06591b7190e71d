/*
 * Plays a list of Motion objects in sequence with one nineoldandroids ObjectAnimator that animates
 * this player's interpolatedTime property. On each frame, setInterpolatedTime passes the value to
 * the current Motion's onMakeAMotion and invalidates a view. The listener callbacks track state
 * and forward start, repeat, cancel and end to the motion at currentMotionIndex. A normal end
 * posts StartMotionRunnable to the next motion's view to replay the animator with that motion's
 * timing. The canceled flag is set by onAnimationCancel and cleared by each play; it stops
 * chaining and resets the index after a cancel.
 */
package com.skplanet.beanstalk.motion.animation;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewParent;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class MotionPlayerGB implements Animator.AnimatorListener, IMotionPlayer {
	public static final int PLAYER_STATE_STOP = 1;
	public static final int PLAYER_STATE_PLAY = 2;
	public static final int PLAYER_STATE_PAUSE = 3;

	private ObjectAnimator animator = null;
	private Motion motion;
	private float interpolatedTime;
	private int state = PLAYER_STATE_STOP;
	private int currentMotionIndex = -1;
	/**
	 * Set by onAnimationCancel and cleared in playAnimator; it tells onAnimationEnd whether the
	 * end it sees came from a cancel.
	 */
	private boolean canceled = false;
	private ArrayList motionList = new ArrayList();

	public MotionPlayerGB() {
		animator = ObjectAnimator.ofFloat(this, "interpolatedTime", new float[] { 0f });
		animator.addListener(this);
	}

	private void playAnimator(View v,long duration,long startDelay,boolean reverse, int repeatMode, int repeatCount) {
		final ObjectAnimator a = this.animator;
		this.canceled = false;
		a.setDuration(duration);
		// With one value the start is read from getInterpolatedTime, which onAnimationEnd resets
		// to 0, so a forward play runs from 0 to 1.
		a.setFloatValues(1f);
		a.setStartDelay(startDelay);
		a.setInterpolator(this.motion.getInterpolatorGB());
		a.setRepeatCount(repeatCount);
		a.setRepeatMode(repeatMode);
		if(reverse) {
			a.reverse();
		} else {
			a.start();
		}
	}

	@Override
	public void addMotion(Motion move) {
		this.motionList.add(move);
	}

	public void addMotionListener(Animator.AnimatorListener ml) {
		animator.addListener(ml);
	}

	@Override
	public void cancel() {
		if(animator != null)
			animator.cancel();
	}

	@Override
	public void clearMotionList() {
		this.motionList.clear();
	}

	@Override
	public void end() {
		// end() reaches onAnimationEnd without a cancel, so the chain still advances to the next
		// motion, unlike cancel().
		if(animator != null)
			animator.end();
	}

	@Override
	public int getCurrentMotionIndex() {
		return this.currentMotionIndex;
	}

	@Override
	public long getCurrentPlayTime() {
		return animator != null ? animator.getCurrentPlayTime() : 0;
	}

	@Override
	public float getInterpolatedTime() {
		return this.interpolatedTime;
	}

	@Override
	public Motion getMotion() {
		return this.motion;
	}

	@Override
	public int getMotionListCount() {
		return this.motionList.size();
	}

	@Override
	public int getState() {
		return this.state;
	}

	@Override
	public boolean isRunning() {
		return animator != null ? animator.isRunning() : false;
	}

	@Override
	public void onAnimationCancel(Animator a) {
		this.state = PLAYER_STATE_STOP;
		this.canceled = true;
		// The bounds check covers a list cleared or replaced through setMotionList while a motion
		// was playing.
		if(this.currentMotionIndex != -1 && this.currentMotionIndex < this.motionList.size()) {
			Motion move = (Motion) this.motionList.get(this.currentMotionIndex);
			move.onCancel();
		}
	}

	@Override
	public void onAnimationEnd(Animator a) {
			// Cancelling or ending a started animator also arrives here; after a cancel the next
			// motion is not chained.
			this.state = PLAYER_STATE_STOP;
			this.interpolatedTime = 0;
			if(this.currentMotionIndex != -1) {
		
				if(this.currentMotionIndex < this.motionList.size()) {
					Motion move = (Motion) this.motionList.get(this.currentMotionIndex);
					move.onEnd();
				}
				// Besides not chaining, the index returns to -1, so later callbacks notify no
				// motion until start() sets it again.
				if(this.canceled) {
					this.currentMotionIndex = -1;
				} else if(this.motionList.size() > this.currentMotionIndex+1) {
					this.currentMotionIndex++;
					Motion move = (Motion) this.motionList.get(currentMotionIndex);
					
					this.startMotionRunnable.motion = move;
					
					View v = move.getView();
					// The step runs on a later pass of that view's message queue, after this end
					// callback has returned.
					v.post(this.startMotionRunnable);
					
					// motion을 처리할 뷰 강제로 업데이트.
					v.postInvalidate();
				} else if(this.motionList.size() == this.currentMotionIndex + 1) {
					this.currentMotionIndex = -1;
				}
			}
	}

	@Override
	public void onAnimationRepeat(Animator a) {
		this.state = PLAYER_STATE_PLAY;
		if(this.currentMotionIndex != -1 && this.currentMotionIndex < this.motionList.size()) {
			Motion move = (Motion) this.motionList.get(this.currentMotionIndex);
			move.onRepeat();
		}
	}

	@Override
	public void onAnimationStart(Animator a) {
			this.state = PLAYER_STATE_PLAY;
			if(this.currentMotionIndex != -1 && this.currentMotionIndex < this.motionList.size()) {
				Motion move = (Motion) this.motionList.get(this.currentMotionIndex);
				move.onStart();
			}
	}

	@Override
	public void pause() {
	}

	public void removeMotionListener(Animator.AnimatorListener ml) {
		animator.removeListener(ml);
	}

	@Override
    public void setInterpolatedTime(float interpolatedTime) {
		// This is called on every frame of the animation
		this.interpolatedTime = interpolatedTime;
		if(this.motion != null) {
			View v = this.motion.getView();
			if(v != null) {
				this.motion.onMakeAMotion(v, interpolatedTime);
			        // Invalidate the motion's chosen view, or else the animated view's parent, on
			        // the next animation frame.
			        View vti = this.motion.getViewToInvalidate();
			        if(vti == null) {
			            if(v != null) {
				            ViewParent vp = v.getParent();
				            if(vp != null) {
			                    ViewCompat.postInvalidateOnAnimation((View)vp);
				            }
			            }
			        } else {
			            ViewCompat.postInvalidateOnAnimation(vti);
			        }
			}
		}
	}

	@Override
    public void setMotion(Motion motion) {
		if(this.motion != motion) {
			cancel();
			this.motion = motion;
		}
	}

	@Override
    public void setMotionList(ArrayList motionList) {
		this.motionList = motionList;
	}

	@Override
    public void start() {
		if(this.motionList.size() > 0) {
			// Cancelling before the index is set to 0 lets a running play's cancel and end
			// callbacks reach the motion that was actually playing.
			cancel();
			this.currentMotionIndex = 0;
			Motion motion = (Motion) this.motionList.get(this.currentMotionIndex);
			View v = motion.getView();
			if(v != null) {
				setMotion(motion);
				playAnimator(v, motion.duration, motion.startDelay, motion.reverse, motion.repeatMode, motion.repeatCount);
			}
		}
	}

	@Override
    public void startFrom(long time) {
		start();
		if(this.animator != null) {
			// Seeks the first motion's play to the given time in milliseconds.
			this.animator.setCurrentPlayTime(time);
		}
	}

	/**
	 * A single shared runnable: each chained step overwrites its motion field before posting.
	 */
	StartMotionRunnable startMotionRunnable = new StartMotionRunnable();

	private class StartMotionRunnable implements Runnable {

		public Motion motion;

		@Override
		public void run() {
			View v = this.motion.getView();
			if(v != null) {
				setMotion(this.motion);
				playAnimator(v, this.motion.duration, this.motion.startDelay, this.motion.reverse, this.motion.repeatMode, this.motion.repeatCount);
			}
		}
	}
}
