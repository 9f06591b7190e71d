/*
 * Shows an image with tag views laid over it and animates focus onto one tag. Tapping a tag pans
 * and zooms the image toward that tag's position while the other tags fade out, and tapping again
 * plays the same animation backward. The KenBurnsImageView and a MotionPlayer running
 * TagInOutMotion both last 500 ms and are started, reversed and ended together. The click
 * handlers, reverse() and the motion all read and write tagFocused, focusedView and
 * playingBackward. Each tag's listener hears when the animation starts and stops.
 */
package com.skplanet.beanstalk.support.jack;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.skplanet.beanstalk.SimpleLayout;
import com.skplanet.beanstalk.motion.InnerScrollable;
import com.skplanet.beanstalk.motion.animation.Motion;
import com.skplanet.beanstalk.motion.animation.MotionPlayer;

import java.util.ArrayList;

public class MotionTagView extends SimpleLayout implements Animator.AnimatorListener,
		InnerScrollable {
	

	/**
	 * Bookkeeping for one tag; id equals its index in tags, because addTag assigns the list size
	 * just before adding.
	 */
	static class TagInfo {
		public int id;
		public View view;
		public OnTagFocusAnimationListener actionListener;
	}
	
	/**
	 * In onTagFocusAnimationStop, tagFocused is true after a forward play ends and false after a
	 * backward one.
	 */
	public static interface OnTagFocusAnimationListener {
		public void onTagFocusAnimationStart(int id);
		public void onTagFocusAnimationStop(int id, boolean tagFocused);
	}

	/**
	 * percent runs from 0 to 1 over 500 ms in either direction, so the direction is applied inside
	 * this motion.
	 */
	class TagInOutMotion extends Motion {

		public TagInOutMotion(View tagViewHolder, long duration) {
			super(tagViewHolder, duration);
		}


		@Override
		public void onMakeAMotion(View holderView, float percent) {

			// Flipping percent when playing backward turns it into a position on the forward path.
			// For example, percent 0.9 played backward gives progress 0.1, the same state as 10%
			// into a forward play.
			float progress = percent;
			if (playingBackward)
				progress = 1 - percent;
			
			// other tags fade out during the first fifth of the motion
			float alpha;
			// progress 0.1 gives alpha 0.5; from 0.2 on, the other tags stay fully transparent.
			if (progress < 0.2f)
				alpha = 1 - (progress * 5);
			else 
				alpha = 0.0f;
			
			for (TagInfo tagInfo : tags) {
				View tagView = tagInfo.view;
				if (tagView != focusedView)
					tagView.setAlpha(alpha);
			}
			
			// Raw percent reaches 1 at the end of either direction, so the end state is recorded
			// here: focused after forward play, unfocused after backward.
			if (percent == 1.0f) {
				tagFocused = !playingBackward;
				OnTagFocusAnimationListener actionListener = findActionListener(focusedView);
				if (actionListener != null) {
					actionListener.onTagFocusAnimationStop(indexOfTag(focusedView), tagFocused);
				}
			}
		}

	}

	KenBurnsImageView kenBurnsView;

	private Motion tagMotion;
	private MotionPlayer motionPlayer;

	private int tagLayoutGravity;
	
	
	private boolean playingBackward = false;
	/**
	 * Offset in milliseconds into the 500 ms motion from which motionPlayer restarts after a
	 * reverse.
	 */
	private long playStartTime = 0;

	/**
	 * The focused tag's translation, captured before focusing; the Ken Burns offsets are added to
	 * it so the tag moves with the image.
	 */
	float startTranslationX, startTranslationY;
	boolean tagFocused = false;

	private ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
	
	/**
	 * The tag being animated, or the one last animated; it keeps its value after unfocusing and is
	 * null until the first focusTag.
	 */
	View focusedView = null;

	public MotionTagView(Context context) {
		this(context, null);
	}

	public MotionTagView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MotionTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		kenBurnsView = new KenBurnsImageView(getContext());
		// Added before any tag, so it sits below the tag views.
		addView(kenBurnsView, params);
		kenBurnsView.setAutoStart(false);
		kenBurnsView.setRepeat(false);
		kenBurnsView.setKenBurnsMode(KenBurnsImageView.MODE_PIVOT_TO_CENTER);		
		kenBurnsView.setOnKenBurnsProgressListener(progressListener);
		// This 500 ms matches the TagInOutMotion duration and the 500L in reverse(), which keeps
		// the two animations aligned.
		kenBurnsView.setDuration(500);
		motionPlayer = new MotionPlayer();
		tagMotion = new TagInOutMotion(this, 500);
		motionPlayer.addMotion(tagMotion);
		motionPlayer.addMotionListener(this);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The condition reduces to tagFocused or a running animation. Tapping the
				// background then plays backward, and it does nothing while idle and unfocused.
				if (tagFocused || (!tagFocused && kenBurnsView.isRunning()))
					reverse();
			}
		});
		
		
	}

	private KenBurnsImageView.OnKenBurnsProgressListener progressListener = new KenBurnsImageView.OnKenBurnsProgressListener() {

		@Override
		public void onKenBurnsProgress(float translationX, float translationY) {
			if (focusedView != null) {
				focusedView.setTranslationX(startTranslationX + translationX);
				focusedView.setTranslationY(startTranslationY + translationY);
			}
		}
	};
	
	private void startFocusAnimation(View view) {

		// Uses measured sizes, so it must run after layout; the pivots are fractions of the image
		// size.
		LayoutParams params = (LayoutParams) view.getLayoutParams();

		float imageWidth = kenBurnsView.getMeasuredWidth();
		float imageHeight = kenBurnsView.getMeasuredHeight();
		float pivotX;
		// Only the exact values LEFT, CENTER and RIGHT match; any other gravity uses the tag's
		// left edge. Example for CENTER: x 300, tag width 100 and image width 1000 give (300 + 50)
		// / 1000 = 0.35.
		switch (tagLayoutGravity) {
		case Gravity.LEFT:
			pivotX = params.x / imageWidth;
			break;

		case Gravity.CENTER:
			int tagWidth = view.getMeasuredWidth();
			pivotX = (params.x + tagWidth / 2) / imageWidth;
			break;
		
		case Gravity.RIGHT:
			pivotX = (params.x + view.getMeasuredWidth()) / imageWidth;
			break;

		default:
			pivotX = params.x / imageWidth;
			break;
		}
		
		float pivotY = params.y / imageHeight;
		kenBurnsView.setKenBurnsPivot(pivotX, pivotY);

		kenBurnsView.start();
		
		// Resetting the start time and direction makes the motion play forward from its beginning,
		// alongside the Ken Burns start.
		playStartTime = 0;
		playingBackward = false;
		motionPlayer.start();
	}
	
	final void focusTag(View view) {
		// While an animation runs, any tap just reverses it, whichever tag it came from.
		if (kenBurnsView.isRunning())
			reverse();
		else if (!kenBurnsView.isRunning()) {
			focusedView = view;
			// If a tag is already focused, the focus is played back out rather than switched to
			// this view.
			if (tagFocused)
				reverse();
			else {
				startTranslationX = focusedView.getTranslationX();
				startTranslationY = focusedView.getTranslationY();
				
				startFocusAnimation(view);
			}
		}
		
	}
	
	/**
	 * Matches by identity; a view that is not a tag yields 0, the same as the first tag.
	 */
	private int indexOfTag(View view) {
		int n = tags.size();
		for (int i = 0; i < n; i += 1) {
			if (view == tags.get(i).view)
				return i;
		}
		
		return 0;
	}
	
	private OnTagFocusAnimationListener findActionListener(View view) {
		for (TagInfo tagInfo : tags) {
			if (view == tagInfo.view)
				return tagInfo.actionListener;
		}
		
		return null;
	}

	public void addTag(
			View view, 
			int width, 
			int height, 
			int x, 
			int y,
			float maxScale,
			float maxRotation,
			OnTagFocusAnimationListener actionListener) 
	{
		// x and y are scaled by display density and width and height are not. For example, x 100
		// at density 2.0 gives 200 px.
		final float density = getContext().getResources().getDisplayMetrics().density;
		
		LayoutParams layoutParams = new LayoutParams(width, height);
		layoutParams.x = (int) (x * density);
		layoutParams.y = (int) (y * density);
		
		addView(view, layoutParams);
		
		TagInfo info = new TagInfo();
		info.id = tags.size();
		info.view = view;
		info.actionListener = actionListener;

		// The Ken Burns view is shared, so the scale and rotation of the most recently added tag
		// apply to every tag.
		kenBurnsView.setKenBurnsScale(maxScale);
		kenBurnsView.setKenBurnsRotate(maxRotation);
		
		tags.add(info);
		
		// While a tag is focused, tapping it unfocuses it through focusTag, and tapping any other
		// tag unfocuses as well rather than switching.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (tagFocused) {
					if (view == focusedView) {
						focusTag(view);
					}
					else
						reverse();
				}
				else
					focusTag(view);
			}
		});

	}

		
	@Override
	public boolean canScroll(MotionEvent e, int dx, int dy, int x, int y) {
		// tagFocused changes only when a motion ends, so this also stays true while the focus
		// plays backward.
		return tagFocused;
	}
	
	public boolean isTagFocused() {
		// Also requiring no running animation excludes the backward play, during which tagFocused
		// is still true.
		return (tagFocused && !kenBurnsView.isRunning());
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Called by motionPlayer, which registered this view as its listener; the index goes to
		// the focused tag's own listener.
		OnTagFocusAnimationListener actionListener = findActionListener(focusedView);
		if (actionListener != null)
			actionListener.onTagFocusAnimationStart(indexOfTag(focusedView));
	}

	
	@Override
	protected void onDetachedFromWindow() {
		System.gc();
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// Losing window focus ends both animations at once.
		if (hasWindowFocus == false) {
			kenBurnsView.end();
			motionPlayer.end();
		}
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	public void reverse() {
		if (kenBurnsView.isRunning()) {
			// Mid-play, the elapsed time is mirrored so the opposite direction resumes from the
			// same visual state. For example, 200 ms into a forward play restarts backward at 300
			// ms, where percent 0.6 maps to progress 0.4, as 200 ms forward did.
			playStartTime = 500L - motionPlayer.getCurrentPlayTime();

			playingBackward = !playingBackward;
			motionPlayer.cancel();
			motionPlayer.startFrom(playStartTime);

			kenBurnsView.reverse();
		}
		else {
			// When nothing runs, the state is settled, so the whole 500 ms motion and the Ken
			// Burns animation play backward from the start.
			playStartTime = 0;
			motionPlayer.start();
			playingBackward = true;
			kenBurnsView.start();
			kenBurnsView.setPlayingBackward(true);
		}
	}



	public void setImageBitmap(Bitmap bitmap) {
		kenBurnsView.setImageBitmap(bitmap);
	}
	
	/**
	 * Read only when a focus animation starts, so a change applies to the next focus.
	 */
	public void setTagLayoutGravity(int tagLayoutGravity) {
		this.tagLayoutGravity = tagLayoutGravity;
	}

}
