/*
 * Shows a loading indicator made of a dot animation and one of four rabbit animations picked at
 * random, inflated into this LinearLayout from a layout. Nothing animates at construction: both
 * animations are built and started only when setVisibility is called with VISIBLE, and stopped on
 * any other value. Rabbit drawables come through a process-wide cache shared by all instances,
 * while the dot drawable is loaded from resources on every show.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.LogU;

import java.util.Random;

public class ProgressView extends LinearLayout{
	
	private static final String TAG = ProgressView.class.getSimpleName();
	
	private View mDot, mRabbit;
	private AnimationDrawable mDotAnimation, mRabbitAnimation;
	/**
	 * Shared by every ProgressView for the life of the process and keyed by resource id. Views get
	 * their own copy made from the cached drawable and never the cached instance. The capacity of 4
	 * matches the four rabbit animations.
	 */
	private static SparseArray<Drawable> cacheDrawable = new SparseArray<Drawable>(4);
	
	public ProgressView(Context context) {
		super(context);

		init(false);
	}
	
	public ProgressView(Context context, AttributeSet attr) {
		super(context, attr);

		// Only the touchoutside attribute of the ProgressView styleable is read; it defaults to false.
		TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.ProgressView);
		boolean touchoutside = typedArray.getBoolean(R.styleable.ProgressView_touchoutside, false);
		
		// In the layout editor init is skipped, so mDot and mRabbit stay null; the attribute is
		// still read and the TypedArray is recycled either way.
		if (!isInEditMode()) {
			init(touchoutside);
		}
		
		typedArray.recycle();
	}
	
	
	/**
	 * Loads each id from resources once, then hands out a new mutated drawable built from the
	 * cached one's ConstantState, so animation state is not shared between views; a drawable
	 * without a ConstantState is returned as the cached instance itself.
	 */
	private static Drawable getDrawableCache(Context context, int id) {
		
		Drawable d = cacheDrawable.get(id);
		if (d == null) {
			d = context.getResources().getDrawable(id);
			cacheDrawable.put(id, d);
		}
		
		Drawable.ConstantState cs = d.getConstantState();
		return cs != null ? cs.newDrawable(context.getResources()).mutate() : d;
	}
	
	private void setRabbitAnimation() {
		
		// nextInt(4) yields 0 to 3; the default branch covers 3, so each of the four animations is
		// equally likely.
		int animindex = new Random().nextInt(4);
		
		int id;
		
		switch(animindex) {
		case 0 :
			id = R.anim.icon_loading_animation_1;
			break;
		case 1 :
			id = R.anim.icon_loading_animation_2;
			break;
		case 2 :
			id = R.anim.icon_loading_animation_3;
			break;
		default :
			id = R.anim.icon_loading_animation_4;
			break;
		}
		
		
		Drawable d = getDrawableCache(getContext(), id);
		if (d != null) {
			// A drawable that is not an AnimationDrawable is still set as background but not
			// started, and mRabbitAnimation keeps whatever it held before.
			if (d instanceof AnimationDrawable) {
				mRabbitAnimation = (AnimationDrawable) d;
				mRabbit.setBackgroundDrawable(mRabbitAnimation);
				mRabbitAnimation.start();
			} else {
				mRabbit.setBackgroundDrawable(d);
			}
		}
	}
	
	private void setDotAnimation() {
		// Not cached, so every call creates a fresh drawable from resources.
		Drawable d = getContext().getResources().getDrawable(R.anim.loading_dot_animation);
		if (d instanceof AnimationDrawable) {
			mDotAnimation = (AnimationDrawable) d;
			mDot.setBackgroundDrawable(mDotAnimation);
			mDotAnimation.start();
		} else {
			mDot.setBackgroundDrawable(d);
		}
	}
	
	private void init(boolean touchoutside) {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.progressview_view, this);
		mDot =  layout.findViewById(R.id.dot);
		mRabbit = layout.findViewById(R.id.rabbit);
		
		// With touchoutside true the click_layout child is made non-clickable, so it no longer
		// takes clicks itself.
		if (touchoutside) {
			layout.findViewById(R.id.click_layout).setClickable(false);
		}
		
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Any value other than VISIBLE, such as INVISIBLE or GONE, stops the running animations;
		// the drawables stay set as backgrounds.
		if (visibility != View.VISIBLE) {
			LogU.d(TAG, "animation stop");
			if (mDotAnimation != null && mDotAnimation.isRunning()) {
				mDotAnimation.stop();
			}
			if (mRabbitAnimation != null && mRabbitAnimation.isRunning()) {
				mRabbitAnimation.stop();
			}
		} else {
			// Each VISIBLE call picks a new random rabbit and reloads the dot, even when the view
			// was already visible.
			setRabbitAnimation();
			setDotAnimation();
		}
	}
	
}
