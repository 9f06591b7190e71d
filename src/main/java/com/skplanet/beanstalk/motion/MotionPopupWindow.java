/*
 * Wraps an Android PopupWindow whose root SimpleLayout stacks an optional full-size background
 * view under an inflated or supplied content view, and animates them with two MotionPlayers: one
 * drives the dialog view through a sequence of Motion subclasses while the other changes the
 * background color's alpha. The show, wink and dismiss entry points build motion lists from a type
 * code, load them into both players, start them and record popupType, state and the matching
 * completion listener. This object listens to both players' animators, but only foreground
 * callbacks act: state tells them when to close the popup, and motionCount/motionIndex track wink
 * sequences. After that, notifyMotionComplete hands the motion type to the stored listener and
 * drops the listener. The inner Motion classes read and write the enclosing popup's shadow,
 * message and background through its getters, so they are created on an instance.
 */
package com.skplanet.beanstalk.motion;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.skplanet.beanstalk.R;
import com.skplanet.beanstalk.SimpleLayout;
import com.skplanet.beanstalk.motion.animation.Motion;
import com.skplanet.beanstalk.motion.animation.MotionPlayer;
import com.skplanet.beanstalk.motion.animation.OnMotionCompleteListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MotionPopupWindow implements Animator.AnimatorListener {

	/**
	 * Values of popupType; notifyMotionComplete uses them to pick which of the three stored
	 * listeners to call.
	 */
	public static final int	POPUP_TYPE_WINK			= 1;
	public static final int POPUP_TYPE_SHOW			= 2;
	public static final int POPUP_TYPE_DISMISS		= 3;

	/**
	 * Motion type codes: the SHOW codes are handled by showAtLocationWithMotion, the WINK codes by
	 * winkAtLocation and the DISMISS codes by dismissWithMotion, and the chosen code is passed
	 * back to the completion listener.
	 */
	public static final int POPUP_SHOW_MOTION_OCB_DIALOG1 		= 52001;
	public static final int POPUP_SHOW_MOTION_OCB_COIN1		= 52002;
	public static final int POPUP_SHOW_MOTION_OCB_COIN2		= 52003;
	public static final int POPUP_WINK_MOTION_OCB_COIN1		= 51985;
	public static final int POPUP_WINK_MOTION_OCB_LIKE1 		= 51986;

	public static final int POPUP_DISMISS_MOTION_OCB_DIALOG1 	= 52017;
	public static final int POPUP_DISMISS_MOTION_OCB_COIN1	= 52018;
	public static final int POPUP_DISMISS_MOTION_OCB_COIN2	= 52019;

	/**
	 * Only 1, 2 and 4 are ever assigned; onAnimationEnd closes the popup when it sees 4, and
	 * notifyMotionComplete puts it back to 1.
	 */
	private int state = 1; // showing(2) or dismissing(4)

	private PopupWindow popupWindow = null;
	
	/**
	 * The RGB part is set by setBackgroundColor, while the alpha byte is rewritten by
	 * setBackgroundAlpha during background motions.
	 */
	private int bgColor = Color.BLACK; // 0xff<rr><gg><bb>

	private SimpleLayout rootLayout;
	private View backgroundView;
	private View contentView; // popupWindow content view
	private View dialogView;
	/**
	 * The shadow and message views are looked up only by the private constructor; the public
	 * constructors leave them null, which is why every motion null-checks them.
	 */
	private ImageView shadowView;
	private ImageView backgroundImageView;
	private TextView messageView;

	private MotionPlayer motionPlayer = new MotionPlayer();
	private MotionPlayer backgroundMotionPlayer = new MotionPlayer();

	/**
	 * Show and dismiss set this to -1, so onAnimationEnd falls back to the player's own motion
	 * index.
	 */
	private int motionCount  = -1; // 0보다 크면 winkAtLocation() 에서의 동작이다. (등록한 Motion 수)
	private int motionIndex = -1;  // motion 수행 횟수
	/**
	 * Stays -1 unless a public constructor supplies content sizes; only then do the show and wink
	 * methods position contentView inside the popup.
	 */
	private int contentWidth = -1;
	private int contentHeight = -1;

	private OnMotionCompleteListener winkListener = null;
	private OnMotionCompleteListener showListener = null;
	private OnMotionCompleteListener dismissListener = null;


	/**
	 * Written by the most recent show, wink or dismiss call and read by notifyMotionComplete to
	 * choose a listener.
	 */
	private int popupType = POPUP_TYPE_WINK;
	/**
	 * Kept until completion so the listener receives the code that started the motion; it is reset
	 * to 0 only when a listener was actually called.
	 */
	private int popupMotionType = 0;

	/**
	 * Full popup window size in pixels; the placement math compares it with
	 * contentWidth/contentHeight to center the content.
	 */
	private int popupWidth;
	private int popupHeight;

	static Typeface loadRawTypeface(Context context, int id)
	{
		// load the ttf2 file from resources
		Typeface tf = null;
		InputStream is = context.getResources().openRawResource(id);

		// create a temporary file to read the font into
		File outFile = null;
		BufferedOutputStream bo = null;
		try
		{
			// Typeface.createFromFile takes a file path, so the raw resource is first copied into
			// a temp file under the cache directory.
			outFile = File.createTempFile("tmp", ".raw", context.getCacheDir());
			String temppath = outFile.getAbsolutePath();

			// write ttf2 file to temporary location
			int size = is.available();
			// The buffer is sized from available() and reused for every read; the loop copies
			// until read returns zero or less.
			byte[] buffer = new byte[size];

			bo = new BufferedOutputStream( new FileOutputStream(temppath) );
			while ( true )
			{
				int nRead = is.read(buffer);
				if ( nRead <= 0) break;
				bo.write(buffer, 0, nRead);
			}
			// Closed and nulled before the font is created so the file is fully flushed and the
			// finally block does not close it a second time.
			bo.close();
			bo = null;

			// create font
			tf = Typeface.createFromFile(temppath);

			// delete temp file
			outFile.delete();
		}
		catch (IOException e)
		{
			// Any I/O failure yields null; the factory checks for null and then leaves the
			// typeface unchanged.
			tf = null;
		}
		finally
		{
			try { if ( bo != null ) bo.close(); } catch (IOException e) {}
			try { is.close(); } catch (IOException e) {}
			// Deleting here as well removes the temp file when an exception skipped the delete in
			// the try block.
			if ( outFile != null ) outFile.delete();
		}

		return tf;
	}

	/**
	 * A pause step: with no interpolator and an empty body it changes nothing, but its duration
	 * holds a place in a motion sequence.
	 */
	class NullMotion extends Motion {
		protected NullMotion(View v, long duration) {
			super(v, duration);
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return null;
		}

		@Override
		public void onMakeAMotion(View v, float value) {
		}
	}

	/**
	 * Keeps the dialog still while the message fades from half to full opacity: value 0 gives
	 * alpha 0.5 and value 1 gives 1.0.
	 */
	class CoinNullMotion extends NullMotion {
		protected CoinNullMotion(View v, long duration) {
			super(v, duration);
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			super.onMakeAMotion(v, value);

			TextView msgView = getMessageView();
			if ( msgView != null ) {
				msgView.setAlpha( 0.5f + 0.5f * value );
			}
		}
	}

	/**
	 * Sets alpha to value and resets every other transform, so a view left rotated or scaled by an
	 * earlier motion snaps back; the fade-outs construct it with reverse=true.
	 */
	class LinearAlphaMotion extends Motion {

		protected LinearAlphaMotion(View v, long duration) {
			this(v, duration, 0, false);
		}

		protected LinearAlphaMotion(View v, long duration, long delay, boolean reverse) {
			super(v, duration, delay, reverse);
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return new DecelerateInterpolator();
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			v.setAlpha(value);

			v.setTranslationX(0);
			v.setTranslationY(0);
			v.setRotationX(0);
			v.setRotationY(0);
			v.setRotation(0);

			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
		}
	}

	/**
	 * Fades out while growing: value 0 gives alpha 1 and scale 1, value 1 gives alpha 0 and scale
	 * 1.25.
	 */
	class CoinFailDismissMotion extends Motion {
		protected CoinFailDismissMotion(View v, long duration) {
			this(v, duration, 0, false);
		}

		protected CoinFailDismissMotion(View v, long duration, long delay, boolean reverse) {
			super(v, duration, delay, reverse);
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return new DecelerateInterpolator();
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			v.setAlpha( (1-value) );

			v.setTranslationX(0);
			v.setTranslationY(0);
			v.setRotationX(0);
			v.setRotationY(0);
			v.setRotation(0);
			v.setScaleX(1 + 0.25f * value);
			v.setScaleY(1 + 0.25f * value);
		}
	}

	class CoinFailShowMotion extends Motion {
		protected CoinFailShowMotion(View v, long duration) {
			this(v, duration, 0, false);
		}

		protected CoinFailShowMotion(View v, long duration, long delay, boolean reverse) {
			super(v, duration, delay, reverse);
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return new DecelerateInterpolator();
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			// The view must have a parent, because the parent's measured width sets how far the
			// view slides.
			int width = ((View)v.getParent()).getMeasuredWidth();
			v.setRotation( 360 * value );	// 0 ~ 360
			// Slides in from the left while turning once: with a parent 1080 px wide, width>>1 is
			// 540, so value 0 gives -540 px and value 1 gives 0.
			v.setTranslationX( (width >> 1) * (value - 1) );
			v.setTranslationY( 0 );
			v.setAlpha(1.0f);
			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
		}
	}

	/**
	 * Drops the view from above into place with a bounce, while fading in the shadow if there is
	 * one.
	 */
	class DialogTranslateMotion extends Motion {
		private TimeInterpolator interpolator;

		protected DialogTranslateMotion() {
			this(null, 0);
		}

		protected DialogTranslateMotion(View v, long duration) {
			super(v, duration);
			interpolator = new BounceInterpolator();
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return interpolator;
		}

		@Override
		public void onMakeAMotion(View v, float value) {

			v.setTranslationX(0);
			// The start offset is half of root height plus view height: a 1920 px root and a 400
			// px view give -1160 px at value 0, landing at 0 at value 1.
			v.setTranslationY( -((1-value) * (getRootView().getMeasuredHeight() + v.getMeasuredHeight()) * 0.5f) );
			v.setRotationX(0);
			v.setRotationY(0);
			v.setRotation(0);
			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
			v.setAlpha(1.0f);

			// The shadow's alpha tracks the drop; popups built by the public constructors have no
			// shadow, so this is skipped for them.
			View shadow = getShadowView();
			if ( shadow != null ) {
				shadow.setAlpha(value);
			}
		}
	}

	/**
	 * Uses the same drop as its parent class but keeps the message text invisible for the whole
	 * move.
	 */
	class CoinTranslateMotion extends DialogTranslateMotion {
		protected CoinTranslateMotion(View v, long duration) {
			super(v, duration);
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			super.onMakeAMotion(v, value);

			TextView msgView = getMessageView();
			if ( msgView != null ) {
				msgView.setAlpha( 0.0f );
			}
		}
	}

	/**
	 * Ignores the view passed to onMakeAMotion and changes the popup background's alpha instead.
	 */
	class BackgroundColorAlphaMotion extends Motion {
		public BackgroundColorAlphaMotion(View v, int duration) {
			this(v, duration, 0, false);
		}

		public BackgroundColorAlphaMotion(View v, int duration, int delay, boolean reverse) {
			super(v, duration, delay, reverse);
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return null;
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			// Caps the dimming at 75%: value 1 gives (int)(0.75*255) = 191, and value 0 makes the
			// background fully transparent.
			float alpha = 0.75f * value;
			setBackgroundAlpha( (int)(alpha * 255) );
		}

	}

	/**
	 * Pops the view in from 75% size while fading it in.
	 */
	class ScaleMotion extends Motion {
		private TimeInterpolator interpolator;

		protected ScaleMotion(View v, long duration) {
			super(v, duration);
			interpolator = new OvershootInterpolator();
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return interpolator;
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			v.setTranslationX(0);
			v.setTranslationY(0);
			v.setRotationX(0);
			v.setRotationY(0);
			v.setRotation(0);
			// OvershootInterpolator pushes value past 1 before settling, so the scale briefly goes
			// above 1.00.
			v.setScaleX(0.75f + value * 0.25f);	// 0.75 ~ 1.00
			v.setScaleY(0.75f + value * 0.25f);	// 0.75 ~ 1.00
			v.setAlpha(value);					// 0.00 ~ 1.00
		}
	}

	/**
	 * Spins the view one full turn about its vertical axis and narrows the shadow to match the
	 * turn.
	 */
	class RotateMotion extends Motion {
		private TimeInterpolator interpolator;
		protected RotateMotion(View v, long duration) {
			super(v, duration);
			interpolator = new DecelerateInterpolator();
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return interpolator;
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			v.setTranslationX(0);
			v.setTranslationY(0);
			v.setRotationX(0);
			v.setRotationY( 360 * value);	// 0 ~ 360
			v.setRotation(0);
			v.setScaleX(1.0f);
			v.setScaleY(1.0f);
			v.setAlpha(1.0f);

			View shadow = getShadowView();
			if ( shadow != null ) {
				// Shadow width follows |2*value-1|: value 0 gives 1, 0.25 gives 0.5, 0.5 (the 180°
				// point) gives 0, and 1 gives 1 again.
				float value2 = 2 * value;
				if ( value2 > 1 ) value2 --;
				else value2 = 1 - value2;

				shadow.setScaleX( value2 );
			}
		}
	}

	/**
	 * Uses the same spin as its parent class but keeps the message text invisible.
	 */
	class CoinRotateMotion extends RotateMotion {
		protected CoinRotateMotion(View v, long duration) {
			super(v, duration);
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			super.onMakeAMotion(v, value);

			TextView msgView = getMessageView();
			if ( msgView != null ) {
				msgView.setAlpha( 0.0f );
			}
		}
	}

	/**
	 * Uses the same scale and alpha mapping as ScaleMotion but with an accelerating curve;
	 * dismissWithMotion builds it with reverse=true.
	 */
	class DialogScaleMotion extends Motion {
		public DialogScaleMotion(View v, int duration, int delay, boolean reverse) {
			super(v, duration, delay, reverse);
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return new AccelerateInterpolator();
		}

		@Override
		public void onMakeAMotion(View v, float value) {
			v.setTranslationX(0);
			v.setTranslationY(0);
			v.setRotationX(0);
			v.setRotationY(0);
			v.setRotation(0);
			v.setScaleX(0.75f + value * 0.25f);	// 0.75 ~ 1.00
			v.setScaleY(0.75f + value * 0.25f);	// 0.75 ~ 1.00
			v.setAlpha(value);					// 0.00 ~ 1.00
		}
	}

	/**
	 * Uses the library's default coin layout as content.
	 */
	public static MotionPopupWindow createMotionPopupWindowOCB(Context context, int width, int height) {
		return createMotionPopupWindowOCB( context, R.layout.content_coin, width, height );
	}

	public static MotionPopupWindow createMotionPopupWindowOCB(Context context, int resId, int width, int height) {
		MotionPopupWindow popup = new MotionPopupWindow(context, resId, width, height, true);
		// Creates the background layer behind the content and makes it opaque black; the
		// background motions then lower its alpha.
		popup.setBackgroundColor(context, Color.BLACK);
		Typeface tf = loadRawTypeface( context, R.raw.droidsansfallback );
		// The font is applied only if it loaded and the layout contains the message view.
		if ( tf != null ) {
			TextView tv = popup.getMessageView();
			if ( tv != null ) {
				tv.setTypeface(tf);
				Log.w("MotionPopupWindow", "DroidSansFallback.ttf font is loaded.");
			}
		}

		return popup;
	}
	
	/**
	 * Builds the root with the inflated layout filling the popup and finds the dialog, shadow and
	 * message views by id; content sizes stay -1, so no placement math runs.
	 */
	private MotionPopupWindow(Context context, int resId, int w, int h, boolean isOCB) {

		this.popupWidth = w;
		this.popupHeight = h;
		
		// setup popup layout
		{		
			// Root layout with Background view
			SimpleLayout root = new SimpleLayout(context);
			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT);
			root.setLayoutParams( layoutParams );
			this.rootLayout = root;
			
			// Content layout
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(resId, null, false);
			v.setLayoutParams(layoutParams);
			root.addView(v, layoutParams);
			this.contentView = v;
			
			// The window has the given fixed pixel size and holds the root as its content.
			popupWindow = new PopupWindow( root, w, h );

			// findViewById returns null for any of these ids that the inflated layout does not
			// contain.
			this.dialogView = contentView.findViewById( R.id._ocb_lucky_coin );
			this.shadowView = (ImageView)contentView.findViewById( R.id._ocb_coin_shadow );
			this.messageView = (TextView)contentView.findViewById( R.id._ocb_coin_message );
		}

		// Both players report to this object, and the callbacks tell them apart by comparing
		// animators.
		motionPlayer.addMotionListener(this);
		backgroundMotionPlayer.addMotionListener(this);
	}
	
	
	/**
	 * Inflates the layout and records content sizes, which turns on content placement in the show
	 * and wink methods.
	 */
	public MotionPopupWindow(Context context, int resId, int contentWidth, int contentHeight, int width, int height, boolean isOCB) {
		this.popupWidth = width;
		this.popupHeight = height;
		
		// setup popup layout
		{		
			// Root layout with Background view
			SimpleLayout root = new SimpleLayout(context);
			root.setLayoutParams( new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT) );
			this.rootLayout = root;
			
			// Content layout
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(resId, null, false);
			this.contentWidth = contentWidth;
			this.contentHeight = contentHeight;
			
			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT);
			v.setLayoutParams(layoutParams);
			root.addView(v, layoutParams);
			
			popupWindow = new PopupWindow( root, width, height );
			this.contentView = v;
			// The whole content is animated as the dialog, so the shadow and message views stay
			// null.
			this.dialogView = contentView;
		}

		motionPlayer.addMotionListener(this);
		backgroundMotionPlayer.addMotionListener(this);
	}

	/**
	 * Same as the resource constructor but adds a view that already exists instead of inflating
	 * one.
	 */
	public MotionPopupWindow(Context context, View view, int contentWidth, int contentHeight, int width, int height, boolean isOCB) {
		this.popupWidth = width;
		this.popupHeight = height;
		
		// setup popup layout
		{		
			// Root layout with Background view
			SimpleLayout root = new SimpleLayout(context);
			root.setLayoutParams( new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT) );
			this.rootLayout = root;
			
			// Content layout
			this.contentWidth = contentWidth;
			this.contentHeight = contentHeight;
			
			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);
			root.addView(view, layoutParams);
			
			popupWindow = new PopupWindow( root, width, height );
			this.contentView = view;
			this.dialogView = contentView;
		}

		motionPlayer.addMotionListener(this);
		backgroundMotionPlayer.addMotionListener(this);
	}

	public TextView getMessageView() {
		return messageView;
	}
	
	/**
	 * Calls and then drops the listener that belongs to the current popupType, and returns state
	 * to its default.
	 */
	private void notifyMotionComplete() {
		switch ( getPopupType() )
		{
		case POPUP_TYPE_WINK:
			if ( winkListener != null ) {
				OnMotionCompleteListener listener = winkListener;
				if ( listener != null ) {
					// The listener is dropped after it fires, so a new show, wink or dismiss call
					// has to register it again.
					listener.onCompleted(getPopupMotionType(), null);
					winkListener = null;
				}
				
				// popupMotionType is reset only when a listener existed; without one the old code
				// remains.
				popupMotionType = 0;
			}
			break;
		case POPUP_TYPE_SHOW:
			if ( showListener != null ) {
				OnMotionCompleteListener listener = showListener;
				if ( listener != null ) {
					listener.onCompleted(getPopupMotionType(), null);
					showListener = null;
				}
				
				popupMotionType = 0;
			}
			break;
		case POPUP_TYPE_DISMISS:
			if ( dismissListener != null ) {
				OnMotionCompleteListener listener = dismissListener;
				if ( listener != null ) {
					listener.onCompleted(getPopupMotionType(), null);
					dismissListener = null;
				}
				
				popupMotionType = 0;
			}
			break;
		}

		// State goes back to 1 even when no listener was registered.
		state = 1; // default state
	}
	
	public int getPopupType() {
		return popupType;
	}
	
	public int getPopupMotionType() {
		return popupMotionType;
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}
	
	/**
	 * Exceptions from PopupWindow.dismiss are logged instead of being thrown to the animation
	 * callback that calls this.
	 */
	public void dismiss() {
		try {
			popupWindow.dismiss();
		}
		catch ( Exception e ) {
			Log.e("MotionPopupWindow", "Activity isn't in active state : " + e.getMessage());
		}
	}
	
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Creates the background layer only on the first call; later calls just recolor it.
	 */
	public void setBackgroundColor(Context context, int color) {
		if ( backgroundView == null ) {
			SimpleLayout background = new SimpleLayout(context);
			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT);
			background.setLayoutParams(layoutParams);

			if ( rootLayout != null )
				rootLayout.addView(background, 0, layoutParams);

			backgroundView = background;
			backgroundImageView = null;
		}
		
		setBackgroundColor(color);
	}
	
	public void setBackgroundColor(int color) {
		// The alpha of the input is dropped: 0x80FF0000 becomes 0xFFFF0000, and only
		// setBackgroundAlpha lowers the alpha.
		bgColor = Color.argb(255, Color.red(color), Color.green(color), Color.blue(color));
		if ( backgroundView != null ) {
			backgroundView.setBackgroundColor(bgColor);
		}
	}

	public int getBGColor() {
		return bgColor;
	}

	/**
	 * Keeps the current RGB and replaces only the alpha, 0 to 255; BackgroundColorAlphaMotion
	 * calls this on every frame.
	 */
	public void setBackgroundAlpha(int alpha) {
		bgColor = Color.argb(alpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
		if ( backgroundView != null ) {
			backgroundView.setBackgroundColor(bgColor);
		}
	}

	/**
	 * Each call inserts a new view at index 0 and points backgroundView at it, and the drawable
	 * becomes that view's background.
	 */
	public void setBackgroundImage(Context context, Drawable bgDrawable) {
		SimpleLayout background = new SimpleLayout(context);
		SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT);
		background.setLayoutParams(layoutParams);

		if ( rootLayout != null )
			rootLayout.addView(background, 0, layoutParams);

		backgroundView = background;
		backgroundImageView = null;

		if (backgroundView != null) {
			backgroundView.setBackground( bgDrawable );
		}
	}

	/**
	 * Takes effect only while no background exists.
	 */
	public void setBackgroundView(Context context, View backgroundView) {
		if ( this.backgroundView == null ) {
			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT);
			backgroundView.setLayoutParams(layoutParams);

			if ( rootLayout != null )
				rootLayout.addView(backgroundView, 0, layoutParams);

			this.backgroundView = backgroundView;
			// Expects a ViewGroup whose first child is an ImageView; getBackgroundImage reads that
			// child's drawable.
			this.backgroundImageView = (ImageView) ((ViewGroup)this.backgroundView).getChildAt(0);
		}
	}

	public void setBackgroundView(Context context, int id) {
		if ( this.backgroundView == null ) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated against rootLayout so the layout's own parameters resolve, but not
			// attached; it is added below at index 0.
			ViewGroup view = (ViewGroup)inflater.inflate(id, rootLayout, false);

			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams(SimpleLayout.LayoutParams.MATCH_PARENT, SimpleLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);

			if ( rootLayout != null )
				rootLayout.addView(view, 0, layoutParams);

			this.backgroundView = view;
			this.backgroundImageView = (ImageView) view.getChildAt(0);
		}
	}

	/**
	 * Prefers the ImageView's drawable, then the background view's own background, and otherwise
	 * returns null.
	 */
	public Drawable getBackgroundImage() {
		if ( backgroundImageView != null ) {
			return backgroundImageView.getDrawable();
		}
		else if ( backgroundView != null && backgroundView.getBackground()!= null ) {
			return backgroundView.getBackground();
		}
		else {
			return null;
		}
	}
	
	public View getRootView() {
		return rootLayout;
	}
	
	public View getContentView() {
		return this.contentView;
	}
	
	public View getDialogView() {
		return this.dialogView;
	}
	
	public ImageView getShadowView() {
		return this.shadowView;
	}
	
	public View getBackgroundView() {
		return this.backgroundView;
	}

	/**
	 * Searches only inside contentView; an id that is not found is silently ignored.
	 */
	public void addOnClickListener(int id, View.OnClickListener listener) {
		View v = contentView.findViewById(id);
		if ( v != null ) {
			v.setOnClickListener(listener);
		}
	}

	public void addOnClickListener(View view, View.OnClickListener listener) {
		if ( view != null ) {
			view.setOnClickListener(listener);
		}
	}
	
	/**
	 * The local variable shadows the messageView field, so any TextView id within the content can
	 * be set.
	 */
	public void setTextMessage(int id, String message) {
		TextView messageView = (TextView)this.contentView.findViewById(id);
		if ( messageView != null ) {
			messageView.setText(message);
		}
	}

	/**
	 * 
	 * @param parent
	 * @param x horizontal offset in pixels
	 * @param y vertical offset in pixels
	 */
	public void showAtLocation(View parent, int x, int y) {

		// Example: density 2, popup 1000x800 px, content 600x400 px, x = y = 0 gives dips 0.5,
		// diffX = 0.5*0.5*400 = 100 dp, diffY = 100 dp, width 300 dp, height 200 dp, endX 400 dp
		// and endY 300 dp.
		if ( contentHeight != -1 && contentWidth != -1 ) {
			DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();

			float dips = 1.0f / dm.density;

			float diffX = 0.5f * dips * (popupWidth - contentWidth);
			float diffY = 0.5f * dips * (popupHeight - contentHeight);
			float posX = diffX + dips * x;
			float posY = diffY + dips * y;
			float width = dips * contentWidth;
			float height = dips * contentHeight;
			float endX = posX + width;
			float endY = posY + height;

			// The params size is the end coordinate rather than the content size: in the example,
			// (int)(400*2) = 800 by (int)(300*2) = 600 px, with x and y set to 100 dp.
			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams((int) (endX * dm.density), (int) (endY * dm.density));
			layoutParams.setXInDp(posX, dm);
			layoutParams.setYInDp(posY, dm);
			contentView.setLayoutParams(layoutParams);
		}

		// The window is always centered on the parent; x and y move only the content inside it.
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Builds the foreground and background lists for one of the SHOW codes, then delegates to the
	 * list overload.
	 */
	public void showAtLocationWithMotion(View parent, int x, int y, int motionType, OnMotionCompleteListener listener) {
		this.popupMotionType = motionType;

		ArrayList<Motion> motions = new ArrayList<Motion>();
		ArrayList<Motion> backgroundMotions = new ArrayList<Motion>();
		
		switch (motionType)
		{
		// Both players run 1850 ms here (850+300+700 and 800+1050), so the dimming lasts as long
		// as the coin sequence.
		case POPUP_SHOW_MOTION_OCB_COIN1:
		{
			motions.add(new CoinTranslateMotion(getDialogView(), 850));
			motions.add(new CoinRotateMotion(getDialogView(), 300));
			motions.add(new CoinNullMotion(getDialogView(), 700));
			backgroundMotions.add(new BackgroundColorAlphaMotion(getDialogView(), 800));
			backgroundMotions.add(new NullMotion(getDialogView(), 1050));
			break;
		}
		case POPUP_SHOW_MOTION_OCB_COIN2:
		{
			motions.add(new CoinFailShowMotion(getDialogView(), 900));
			backgroundMotions.add(new BackgroundColorAlphaMotion(getDialogView(), 900));
			break;
		}
		// Both players total 300 ms here (300, and 100+200).
		case POPUP_SHOW_MOTION_OCB_DIALOG1:
		{
			motions.add(new ScaleMotion(getDialogView(), 300));
			backgroundMotions.add(new BackgroundColorAlphaMotion(getDialogView(), 100));
			backgroundMotions.add(new NullMotion(getDialogView(), 200));
			break;
		}
		}
		
		// An unrecognised type leaves both lists empty, but the popup is still shown and the state
		// is still set.
		showAtLocationWithMotion(parent, x, y, motions, backgroundMotions, listener);
	}
	
	/**
	 * Puts the players in list mode, starts both motion sequences, shows the window and stores the
	 * listener for SHOW completion.
	 */
	public void showAtLocationWithMotion(View parent, int x, int y, ArrayList<Motion> motions, ArrayList<Motion> backgroundMotions, OnMotionCompleteListener listener) {
		// -1 puts onAnimationEnd in list mode, where completion waits for the player's last motion
		// index.
		motionCount = -1;
		motionIndex = -1;
		motionPlayer.clearMotionList();
		backgroundMotionPlayer.clearMotionList();
		
		motionPlayer.setMotionList(motions);
		backgroundMotionPlayer.setMotionList(backgroundMotions);
		
		motionPlayer.start();
		backgroundMotionPlayer.start();

		if ( contentHeight != -1 && contentWidth != -1 ) {
			DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();

			float dips = 1.0f / dm.density;

			float diffX = 0.5f * dips * (popupWidth - contentWidth);
			float diffY = 0.5f * dips * (popupHeight - contentHeight);
			float posX = diffX + dips * x;
			float posY = diffY + dips * y;
			float width = dips * contentWidth;
			float height = dips * contentHeight;
			float endX = posX + width;
			float endY = posY + height;

			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams((int) (endX * dm.density), (int) (endY * dm.density));
			layoutParams.setXInDp(posX, dm);
			layoutParams.setYInDp(posY, dm);
			contentView.setLayoutParams(layoutParams);
		}

		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		state = 2; // showing
		
		popupType = POPUP_TYPE_SHOW;
		
		showListener = listener;
	}

	/**
	 * Builds the lists for a DISMISS code and delegates; an unknown code passes empty lists
	 * through.
	 */
	public void dismissWithMotion(int motionType, OnMotionCompleteListener listener) {
		this.popupMotionType = motionType;
		
		ArrayList<Motion> motions = new ArrayList<Motion>();
		ArrayList<Motion> backgroundMotions = new ArrayList<Motion>();
		
		switch (motionType)
		{
		case POPUP_DISMISS_MOTION_OCB_COIN1:
		{
			// reverse=true plays the fade-in and the background dimming backwards.
			motions.add(new LinearAlphaMotion(getDialogView(), 200, 0, true));
			backgroundMotions.add(new BackgroundColorAlphaMotion(getDialogView(), 200, 0, true));
			break;
		}
		case POPUP_DISMISS_MOTION_OCB_COIN2:
		{
			// Not reversed, because CoinFailDismissMotion already fades out as value rises.
			motions.add(new CoinFailDismissMotion(getDialogView(), 200, 0, false));
			backgroundMotions.add(new BackgroundColorAlphaMotion(getDialogView(), 200, 0, true));
			break;
		}
		case POPUP_DISMISS_MOTION_OCB_DIALOG1:
		{
			motions.add(new DialogScaleMotion(getDialogView(), 200, 0, true));
			backgroundMotions.add(new BackgroundColorAlphaMotion(getDialogView(), 200, 0, true));
			break;
		}
		}
		
		dismissWithMotion(motions, backgroundMotions, listener);
	}
	
	/**
	 * Starts both players and marks the popup so that the end of a foreground animator closes it.
	 */
	public void dismissWithMotion(ArrayList<Motion> motions, ArrayList<Motion> backgroundMotions, OnMotionCompleteListener listener) {
		motionCount = -1;
		motionIndex = -1;
		motionPlayer.setMotionList(motions);
		backgroundMotionPlayer.setMotionList(backgroundMotions);
		
		motionPlayer.start();
		backgroundMotionPlayer.start();
		
		// From now on, the end of any foreground animator dismisses the popup before the listener
		// fires.
		state = 4; // requested dismiss
		
		popupType = POPUP_TYPE_DISMISS;
		
		dismissListener = listener;
	}

	/**
	 * Builds the show and hide sequences for a WINK code so that one call shows, holds and closes
	 * the popup.
	 */
	public void winkAtLocation(View parent, int x, int y, int motionType, OnMotionCompleteListener listener) {
		this.popupMotionType = motionType;
		
		if ( POPUP_WINK_MOTION_OCB_COIN1 == motionType ) {
			ArrayList<Motion> motions = new ArrayList<Motion>();
			ArrayList<Motion> backgroundMotions = new ArrayList<Motion>();
			
			motions.add(new CoinTranslateMotion(getDialogView(), 850));
			motions.add(new CoinRotateMotion(getDialogView(), 300));
			motions.add(new CoinNullMotion(getDialogView(), 700));

			backgroundMotions.add(new BackgroundColorAlphaMotion(getDialogView(), 800));
			backgroundMotions.add(new NullMotion(getDialogView(), 1050));
			
			// The appended fade-out brings both players to 2050 ms (850+300+700+200 and
			// 800+1050+200).
			motions.add(new LinearAlphaMotion(getDialogView(), 200, 0, true));
			backgroundMotions.add(new BackgroundColorAlphaMotion(getDialogView(), 200, 0, true));
			
			winkAtLocation(parent, x, y, motions, backgroundMotions, listener);
		}
		else if ( POPUP_WINK_MOTION_OCB_LIKE1 == motionType ) {
			ArrayList<Motion> motions = new ArrayList<Motion>();
			ArrayList<Motion> backgroundMotions = new ArrayList<Motion>();

			// Fades in for 500 ms, holds for 200 ms, then fades out for 500 ms, with no background
			// dimming.
			motions.add(new LinearAlphaMotion(getDialogView(), 500));
			motions.add(new NullMotion(getDialogView(), 200));
			motions.add(new LinearAlphaMotion(getDialogView(), 500, 0, true));
			
			winkAtLocation(parent, x, y, motions, backgroundMotions, listener);
		}
	}

	/**
	 * Shows the popup like the show overload, then switches the callbacks to wink mode by
	 * recording the number of foreground motions.
	 */
	public void winkAtLocation(View parent, int x, int y, ArrayList<Motion> motions, ArrayList<Motion> backgroundMotions, OnMotionCompleteListener listener) {
		motionPlayer.clearMotionList();
		backgroundMotionPlayer.clearMotionList();
		
		motionPlayer.setMotionList(motions);
		backgroundMotionPlayer.setMotionList(backgroundMotions);
		
		motionPlayer.start();
		backgroundMotionPlayer.start();

		if ( contentHeight != -1 && contentWidth != -1 ) {
			DisplayMetrics dm = parent.getContext().getResources().getDisplayMetrics();

			float dips = 1.0f / dm.density;

			float diffX = 0.5f * dips * (popupWidth - contentWidth);
			float diffY = 0.5f * dips * (popupHeight - contentHeight);
			float posX = diffX + dips * x;
			float posY = diffY + dips * y;
			float width = dips * contentWidth;
			float height = dips * contentHeight;
			float endX = posX + width;
			float endY = posY + height;

			SimpleLayout.LayoutParams layoutParams = new SimpleLayout.LayoutParams((int) (endX * dm.density), (int) (endY * dm.density));
			layoutParams.setXInDp(posX, dm);
			layoutParams.setYInDp(posY, dm);
			contentView.setLayoutParams(layoutParams);
		}
		
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		// Three motions, for example, give count 3 and index 0; the callbacks advance the index
		// and schedule dismissal at the last one.
		motionCount = motions.size();
		motionIndex = 0;
		state = 2; // showing
		
		popupType = POPUP_TYPE_WINK;
		
		winkListener = listener;
	}	
	
	/**
	 * In wink mode, cancelling the last foreground motion schedules dismissal; a cancelled Android
	 * Animator also reports onAnimationEnd, which then closes the popup.
	 */
	@Override
	public void onAnimationCancel(Animator animator) {
		if ( motionCount > 0 ) {
			if ( motionPlayer.getAnimator() == animator ) {	// foreground animator
				if ( motionCount == (motionIndex + 1) ) {
					state = 4; // 마지막 모션이 끝나면 팝업을 닫는다
				}
			}
		}
	}

	/**
	 * Only foreground ends act: they dismiss the popup when state is 4, then either advance the
	 * wink index or detect that the sequence is complete.
	 */
	@Override
	public void onAnimationEnd(Animator animator) {
		if ( motionPlayer.getAnimator() == animator ) {
			// dismiss runs before notifyMotionComplete, so the listener is called after the popup
			// has closed, and state is reset only afterwards.
			if ( state == 4 ) {		// dismiss이 예약되었다면 팝업창을 닫는다.
				dismiss();
			}
			
			// Wink trace with 3 motions: the ends at index 0 and 1 advance it to 2, the start at
			// index 2 sets state 4, and the end at index 2 dismisses and notifies.
			if ( motionCount > 0 ) {
				if ( (motionIndex + 1) == motionCount ) {
					notifyMotionComplete();
				}
				else {
					++ motionIndex;
				}
			}
			else {
				// List mode completes when the player reports no current motion (-1) or its last
				// index, for example index 2 of 3 motions.
				if ( motionPlayer.getCurrentMotionIndex() == -1 ) {
					notifyMotionComplete();
				}
				else if ( motionPlayer.getCurrentMotionIndex() + 1 == motionPlayer.getMotionListCount() ) {
					notifyMotionComplete();
				}
			}
		}
		else if ( backgroundMotionPlayer.getAnimator() == animator ) {
		}
	}

	@Override
	public void onAnimationRepeat(Animator animator) {
	}

	/**
	 * In wink mode, the start of the last foreground motion sets state 4 so that its end closes
	 * the popup.
	 */
	@Override
	public void onAnimationStart(Animator animator) {
		if ( motionPlayer.getAnimator() == animator ) {
			if ( motionCount > 0 ) {
				if ( (motionIndex + 1) == motionCount ) {
					state = 4; // 모션이 끝나면 dismissing으로 전환
				}
			}
		}
		else if ( backgroundMotionPlayer.getAnimator() == animator ) {
		}
	}

}
