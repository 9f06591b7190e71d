/*
 * Lays out adapter items on an arc around the pivot (CENTER_X, CENTER_Y), giving child i the tilt
 * scrollAngle + angleOffset - i * BETWEEN_ANGLE and a per-child camera matrix, so one scroll angle
 * drives the whole wheel. Vertical drags map to angle changes, while flings, snaps and
 * spring-backs run a linear Scroller whose X coordinate carries the angle. computeScroll feeds
 * that angle back through setScrollAngle, which recycles views past the visible angle range, fills
 * the open edges from the adapter, recomputes transforms and reports onScroll. An internal scroll
 * state decides how the scroller is read and what happens when it stops, and a spin sound plays as
 * the angle crosses item spacings. The item at angle 0 is the center item, which
 * startItemViewAnimation pops out through a view Animation below API 14 and a Motion run by
 * MotionPlayer otherwise.
 */
package com.skplanet.beanstalk.motion;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.Scroller;

import com.skplanet.beanstalk.R;
import com.skplanet.beanstalk.motion.animation.Motion;
import com.skplanet.beanstalk.motion.animation.MotionPlayer;

import java.util.Comparator;

/**
 * @see com.skplanet.beanstalk.motion.animation.Motion
 * @see com.skplanet.beanstalk.motion.animation.MotionPlayer
 */
public class MotionRouletteView extends MotionAbsListView {
	
	/**
	 * Selects the legacy path: a view Animation, drawing-cache children and Paint anti-aliasing
	 * instead of MotionPlayer and hardware layers.
	 */
	private static final boolean isBelowApi14 = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * True from API 17 up, where View.setLayerPaint exists; lower levels pass the paint by setting
     * the hardware layer type again.
     */
    private static final boolean isAboveApi16 = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN;

    /**
     * Marks that no pointer is tracked; set on ACTION_UP and ACTION_CANCEL.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * internal scroll states
     */
    private static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    private static final int SCROLL_STATE_FLING = 2;
    /**
     * Flings keep whole degrees in the scroller, while spring-backs keep degrees times 100000;
     * computeScroll and settleScroll read the scroller according to this state.
     */
    private static final int SCROLL_STATE_SPRING_BACK = 3;
    /**
     * Set on every ACTION_DOWN and left only once movement passes touch slop, so an ACTION_UP
     * still in this state counts as a tap; it is never reported to the scroll listener.
     */
    private static final int SCROLL_STATE_PRE_CLICK = 4;

	/**
	 * 하위 호환을 위한 애니메이션 객체
	 */
	private Animation itemAnimation;
	/**
	 * Animation compatibility
	 */
	private Motion itemMotion;
	/**
	 * Created only from API 14 up and null below it, so every call on it is guarded by
	 * isBelowApi14.
	 */
	private MotionPlayer motionPlayer;
	
	/**
	 * 터치로 인한 전진/후진 사운드 재생을 위한 객체
	 */
	private SoundPool soundPool;
	/**
	 * 터치 사운드 아이디
	 */
	private int spinSoundId;
	
    /**
     * Scrolling velocity tracker
     */
    private VelocityTracker velocityTracker;
    
    /**
     * touch scroller object
     */
    private Scroller scroller;
    
    /**
     * minimum fling velocity
     */
    public int MIN_FLING_VELOCITY = 0;
    
    /**
     * use item scale effect
     */
    public boolean SCALE = false;
    
    /**
     * minimum scale ratio
     */
    public float MIN_SCALE = 0.65f;
    
    /**
     * pivot point in window
     */
    public float CENTER_X = 1200;
    
    /**
     * pivot point in window
     */
    public float CENTER_Y = 640;
    
    /**
     * radius of rotation
     */
    public float RADIUS = 720;
    
    /**
     * angle between items
     */
    public float BETWEEN_ANGLE = 10;
    
    /**
     * angle limit top direction
     */
    public float VISIBLE_MAX_ANGLE = 50f;
    
    /**
     * angle limit bottom direction
     */
    public float VISIBLE_MIN_ANGLE = -50f;

    /**
     * angle of second bounce animation bottom direction
     */
    public float BOUNCE_BOTTOM_MAX_ANGLE = 30f;

    /**
     * angle of second bounce animation top direction
     */
    public float BOUNCE_TOP_MIN_ANGLE = -30f;
    
    /**
     * list item width
     */
    public int ITEM_WIDTH = 253;
    
    /**
     * list item height
     */
    public int ITEM_HEIGHT = 145;
    
    /**
     * item rotation animation
     */
    public boolean ROTATEX = false;
    
    /**
     * set item rotation ANGLE
     */
    public float ROTATEX_ANGLE = 0f;
    
    /**
     * apply effect of light source
     */
    private boolean lightEnabled;
    
    /**
     * apply effect of anti aliasing
     */
    private boolean antiAliasEnabled;
    
    /**
     * center item index in adapter
     */
    private int centerItemPosition;
    
    /**
     * center view layout position in viewgroup
     */
    private int centerChildIndex;
    
    /**
     * scroll Y positon of canvas rotation
     */
    private float scrollAngle;
    
    /**
     * angle from motion start location
     */
    private float dragBaseAngle;
    
    /**
     * angle offset at first position
     */
    private float angleOffset;
    
    /**
     * radius of rotation
     */
    private float rotationRadius;
    
    /**
     * rotation center x for translation
     */
    private float pivotX;
    
    /**
     * rotation center y for translation
     */
    private float pivotY;
	
    /**
     * touch event status holder
     */
    private float downY;
    /**
     * touchY is the active pointer's last reference Y; downY is the ACTION_DOWN Y that dragTo
     * measures the whole drag against.
     */
    private float touchY;
    /**
     * previousY and lastSnapPosition hold the scroll angle and its truncated snap multiple from
     * the previous computeScroll frame, for updateSnapSound.
     */
    private float previousY;
    private int lastSnapPosition;
    private int activePointerId = INVALID_POINTER;
    /**
     * Set only after the pointer moves more than touchSlop from downY; onInterceptTouchEvent
     * returns it to take the gesture from the children.
     */
    private boolean dragging = false;
    private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * Target of the running spring-back or scrollToPosition, kept in degrees times 100000 like the
	 * scroller coordinates.
	 */
	private float scrollTarget;

    /**
     * Shared by updateChildTransforms and both popup animators; each use brackets its operations
     * with save and restore so nothing carries over to the next child.
     */
    private final Camera camera = new Camera();
    private static final ViewPositionComparator viewPositionComparator = new ViewPositionComparator();
    
    /**
     * The linear interpolator makes startScroll movements (snap, spring-back, scrollToPosition)
     * run at constant speed.
     */
    public MotionRouletteView(Context context) { 
        super(context);
        scroller = new Scroller(context, new LinearInterpolator());
    }

    public MotionRouletteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MotionRouletteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context, new LinearInterpolator());
    }

    /**
     * Only takes effect from API 14 up; below it the listener is dropped and
     * setItemViewAnimationListener applies instead.
     */
    public void addItemViewAnimatorListener(Animator.AnimatorListener listener) {
        if (!isBelowApi14) {
            motionPlayer.addMotionListener(listener);
        }
    }

	/**
	 * export center item position in adapter
	 * 
	 * @return center item position 
	 */
    public int getCenterItemPosition() {
		// Set in updateChildTransforms to the position whose angle is exactly 0, or -1 when child
		// 0's angle is negative; otherwise it keeps its previous value.
		return centerItemPosition;
	}

	/**
	 * return the view what user is selected
	 * 
	 * @return always null
	 */
    @Override
    public View getSelectedView() {
        return null;
    }
    
	/**
	 * 안티에일리어싱 설정
	 * 
	 * @param enabled true or false
	 */
    public void enableAntiAlias(boolean enabled) {
        // Below API 14 the paints of attached children change now and attachView applies the flag
        // to later ones; from API 14 up the flag is only stored.
        if (antiAliasEnabled != enabled) {
        	antiAliasEnabled = enabled;
            if (isBelowApi14) {
                int total = getChildCount();
                for (int i = 0; i < total; i++) {
                    Paint paint = ((LayoutParams) getChildAt(i).getLayoutParams()).paint;
                    paint.setFilterBitmap(enabled);
                    paint.setAntiAlias(enabled);
                }
            }
        }
    }

	/**
	 * 반사광 설정
	 * 
	 * @param enabled true or false
	 */
    public void enableLight(boolean enabled) {
        // Read by updateChildTransforms and both popup animators, so shading changes on the next
        // transform pass.
        if (lightEnabled != enabled) {
        	lightEnabled = enabled;
        }
    }	
    
	@Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
    	// Rejecting null makes attachView build default params for a view without any.
    	if (lp == null) return false;
        return lp instanceof LayoutParams;
    }

	/**
	 * step 1: play snap sound if needed<br>
	 * step 2: update view positions while the scroller is running<br>
	 * when the scroller is finished, the scroll is settled<br>
	 * 
	 */
	@Override
    public void computeScroll() {
		// snap sound effect
		updateSnapSound();

		// A finished or exhausted scroller ends the motion in settleScroll, which may start a snap
		// or spring-back.
		if (scroller.isFinished() || !scroller.computeScrollOffset()) {
			settleScroll();
			return;
		}
		
		if (scrollState == SCROLL_STATE_FLING) {
			// update scroll state if scroller has scrolled further
            float finalX = scroller.getFinalX();
            float currX = scroller.getCurrX();
            // A fling that passes the bounce limits is cut to the clamped value and aborted; since
            // finalX was read before clamping it still differs, so the clamped angle is applied
            // once and the next frame settles.
            float clampedX = clampScroll(currX);
            if (currX != clampedX) {
                scroller.setFinalX((int) clampedX);
                scroller.abortAnimation();
                currX = clampedX;
            }
            // if scrolling will be continued, update scroll state
            // if not, then all actions in scrolling will be finished
			if (finalX != currX) {
				// Fling coordinates are whole degrees and are used directly as the scroll angle.
				setScrollAngle(currX);
			} else {
	            settleScroll();
			}
		} else if (scrollState == SCROLL_STATE_SPRING_BACK) {
			// Scales the spring-back coordinate back to degrees, e.g. 2500000 becomes 25.
			float pos = scroller.getCurrX() * 0.00001f;
			if (scrollTarget != pos) {
				setScrollAngle(pos);
			} else {
	            settleScroll();
			}
		}
    }
	
	@Override public LayoutParams generateLayoutParams(AttributeSet attrs) { 
        // XML attributes always produce this class's params, which carry the angle field.
        return new LayoutParams(getContext(), attrs);
    }

	@Override
    protected LayoutParams generateDefaultLayoutParams() { 
        // Default params are the fixed item size.
        return new LayoutParams(ITEM_WIDTH, ITEM_HEIGHT);
    }
	
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // The source params are discarded; any foreign params become ITEM_WIDTH by ITEM_HEIGHT
        // defaults, which attachView relies on for adapter views with another params type.
        return generateDefaultLayoutParams();
    }
    
	@Override
    protected void onInitThis() {
    	super.onInitThis();
    	
    	// Exactly one popup animator is built: a view Animation below API 14, or a Motion
    	// registered with a new MotionPlayer from API 14 up.
    	if (isBelowApi14) {
    		itemAnimation = new ItemViewPopupAnimation();
    		motionPlayer = null;
    	} else {
    		itemAnimation = null;
    		itemMotion = new ItemViewPopupMotion(null, 0);
    		motionPlayer = new MotionPlayer();
    		motionPlayer.addMotion(itemMotion);
    	}
    	
    	// Allows up to 255 simultaneous streams so rapid spin sounds can overlap; load runs
    	// asynchronously.
    	soundPool = new SoundPool(0xff, AudioManager.STREAM_MUSIC, 0);
    	spinSoundId = soundPool.load(getContext(), R.raw.spin, 1);
    	
    	// Enables a custom child drawing order through getChildDrawingOrder.
    	setChildrenDrawingOrderEnabled(true);
    }

	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow releases the pool, so a re-attached view builds and loads a new
        // one.
        if (soundPool == null) {
            soundPool = new SoundPool(0xff, AudioManager.STREAM_MUSIC, 0);
            spinSoundId = soundPool.load(getContext(), R.raw.spin, 1);
        }
    }

	@Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
	
	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isBelowApi14) {
            // Moves the virtual camera along z, which changes the perspective depth of tilted
            // items.
            camera.setLocation(0, 0, -32);
        }
        
    	// Geometry is copied from the public fields on every layout, so changing RADIUS, CENTER_X
    	// or CENTER_Y takes effect at the next layout.
    	rotationRadius = RADIUS;
    	pivotX = CENTER_X;
    	pivotY = CENTER_Y;
    	
    	// Every child gets the same rectangle centered on the pivot, e.g. 1200 - 126 = 1074 and
    	// 640 - 72 = 568 with the defaults; only the angle and matrix from updateChildTransforms
    	// differ between items.
    	int childLeft = (int) (pivotX - (ITEM_WIDTH >> 1));
        int childTop = (int) (pivotY - (ITEM_HEIGHT >> 1));
        
        // On the first layout the scroll angle starts at VISIBLE_MAX_ANGLE and fillDown starts one
        // spacing above it, so with defaults at most 11 items are attached, later placed at 50, 40
        // and on down to -50 degrees.
        if (getChildCount() == 0) {
            scrollAngle = VISIBLE_MAX_ANGLE;
            lastVisiblePosition = -1;
            fillDown(VISIBLE_MAX_ANGLE + BETWEEN_ANGLE, 0);
        } else {
            float firstAngle = ((LayoutParams) getChildAt(0).getLayoutParams()).angle;
            // Difference between the angle child 0 is about to get and the one stored at the last
            // transform; recycling and filling measure with it before updateChildTransforms
            // rewrites the angles.
            float offsetToFirst = scrollAngle + angleOffset - firstAngle;
            recycleOffscreenViews(offsetToFirst);
            fillEdges(offsetToFirst);
        }
        
        updateChildTransforms();
        sortChildren(viewPositionComparator);
        
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are laid out again only when the frame changed or they asked for it.
            if (changed || child.isLayoutRequested()) {
            child.layout(childLeft, childTop, childLeft + ITEM_WIDTH, childTop + ITEM_HEIGHT);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            // OR-ing the size with MeasureSpec.EXACTLY forms an exact spec, as makeMeasureSpec
            // does for sizes within the spec's size bits.
            getChildAt(i).measure(
                    ITEM_WIDTH | MeasureSpec.EXACTLY,
                    ITEM_HEIGHT | MeasureSpec.EXACTLY);
        }
    }
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// beginDrag reads child 0, so an empty wheel never handles touches.
    	if (getChildCount() == 0) return false;
    	
        final int action = ev.getActionMasked();

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            touchY = downY = ev.getY(0);
            activePointerId = ev.getPointerId(0);
            // A touch stops a running fling or spring-back so the wheel holds where the finger
            // lands.
            if (!scroller.isFinished()
                    && (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_SPRING_BACK)) {
                scroller.abortAnimation();
            }
            beginDrag();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // After dragging starts this returns true and later events go to onTouchEvent, so this
            // check only runs before the slop is passed.
            if (activePointerId != INVALID_POINTER && !dragging) {
            	onPointerMove(ev);
            }
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            onPointerUp(ev);
            break;
        }
        }

        return dragging;
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();
        if (getChildCount() == 0) return false;

        // Obtained lazily on the first event and recycled in endDrag at the end of each gesture.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            beginDrag();
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            onPointerUp(ev);
            // onPointerUp may switch the active pointer, so touchY is read again from whichever
            // pointer is now active.
            touchY = ev.getY(ev.findPointerIndex(activePointerId));
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            final int index = ev.findPointerIndex(activePointerId);
            final float y = ev.getY(index);

            if (!dragging) {
                onPointerMove(ev);
            }

            // A running popup animation is cancelled before the wheel moves.
            if (dragging) {
            	// cancel motion playing 
                if (isBelowApi14) {
                    clearAnimation();
                } else {
                    motionPlayer.cancel();
                }
                
                dragTo(y);
            }
            break;
        }
        case MotionEvent.ACTION_UP: {
            if (dragging) {
                // Velocity is in pixels per 100 ms, capped at maximumFlingVelocity.
                velocityTracker.computeCurrentVelocity(100, maximumFlingVelocity);
                final float yVelocity = velocityTracker.getYVelocity(activePointerId);
                // An out-of-bounds wheel springs back first, whatever the release speed.
                if (!springBackIfOutOfBounds()) {
                    // Below minimumFlingVelocity in either direction the wheel snaps; otherwise
                    // the magnitude is raised to at least MIN_FLING_VELOCITY, e.g. 30 with
                    // MIN_FLING_VELOCITY 80 becomes 80 and -30 becomes -80.
                    if (yVelocity < minimumFlingVelocity && yVelocity > -minimumFlingVelocity) {
                        snapToNearestItem();
                    } else {
                        int mag = yVelocity > 0 ? 
                        		(int) Math.max(yVelocity, MIN_FLING_VELOCITY) : 
                        		(int) Math.min(yVelocity, -MIN_FLING_VELOCITY);
                        // The sign flips: an upward swipe has negative yVelocity and flings toward
                        // larger angles, as in dragTo where moving up increases the angle.
                        flingScroll(-mag);
                    }
                }
            } else if (scrollState == SCROLL_STATE_PRE_CLICK) {
                // No drag happened since ACTION_DOWN, so the release is a tap at the pointer's
                // position.
                final int index = ev.findPointerIndex(activePointerId);
                final int x = (int) ev.getX(index);
                final int y = (int) ev.getY(index);
                performClickAtPoint(x, y);
            }
            activePointerId = INVALID_POINTER;
            endDrag();
            break;
        }

        case MotionEvent.ACTION_CANCEL: {
            activePointerId = INVALID_POINTER;
            endDrag();
            break;
        }
        }

        return true;
    }
    
    /**
     * bring the item for index on center
     * 
     */
	@Override
    public void setSelection(int position) {
        // Works only for positions currently attached; see scrollToPosition.
        scrollToPosition(position);
    }

	@Override
    public void setAdapter(Adapter adapter) {
        // A null or unchanged adapter is ignored; otherwise the visible range resets before super
        // so the next layout fills from position 0.
        if (adapter == null || this.adapter == adapter) {
            return;
        }
        firstVisiblePosition = 0;
        lastVisiblePosition = -1;
        super.setAdapter(adapter);
    }
	
	/**
	 * 하위 호환을 위한 애니메이션 리스너 설정 객체 
	 * 
	 * @param listener 애니메이션 리스너 
	 */
	public void setItemViewAnimationListener(Animation.AnimationListener listener) {
    	// itemAnimation exists only below API 14; from API 14 up the listener is ignored.
    	if (isBelowApi14) {
    		itemAnimation.setAnimationListener(listener);
    	}
    }

	/**
     * fling scroll
     * 
     * @param velocity
     */
    private void flingScroll(int velocity) {
        // A zero velocity starts nothing and leaves the scroll state unchanged.
        if (velocity != 0) {
            setScrollState(SCROLL_STATE_FLING);
            // Starts from the whole-degree part of scrollAngle with no bounds; computeScroll
            // clamps each frame through clampScroll instead.
            scroller.fling((int) scrollAngle, 0, velocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * default fill-up routine
     * 
     * @param bottomEdge
     *            : angle of the last view
     * @param offset
     *            : angle offset
     */
    private void fillDown(float bottomEdge, float offset) {
        // angle walks down one spacing per attached item; the loop stops when the next item would
        // fall below VISIBLE_MIN_ANGLE after adding offset, or once the adapter's last position is
        // attached.
        float angle = bottomEdge;
        
        // get item count in adapter object
        final int count = adapter.getCount();
        
        // inflate items until the bottom limit is reached
        while (angle + offset - BETWEEN_ANGLE >= VISIBLE_MIN_ANGLE &&
                lastVisiblePosition < count - 1) {
        	lastVisiblePosition++;
            
        	final View newBottomChild = adapter.getView(lastVisiblePosition, getCachedView(), this);
            // addPos 0 appends the view after the current last child.
            attachView(newBottomChild, 0);
            LayoutParams lp = (LayoutParams) newBottomChild.getLayoutParams();
            lp.position = lastVisiblePosition;
            lp.itemId = adapter.getItemId(lastVisiblePosition);
            angle -= BETWEEN_ANGLE;
        }
    }

    /**
     * default draw-up routine
     * 
     * @param topEdge
     *            : angle of the first view
     * @param offset
     *            : angle offset
     */
    private void fillUp(float topEdge, float offset) {
        // Mirrors fillDown upward, stopping above VISIBLE_MAX_ANGLE or at position 0.
        float angle = topEdge;
        // inflate items until the top limit is reached
        while (angle + offset + BETWEEN_ANGLE <= VISIBLE_MAX_ANGLE 
        		&& firstVisiblePosition > 0) {
        	firstVisiblePosition--;
        	
            final View newTopChild = adapter.getView(firstVisiblePosition, getCachedView(), this);
            // addPos 1 inserts the view at child index 0.
            attachView(newTopChild, 1);
            LayoutParams lp = (LayoutParams) newTopChild.getLayoutParams();
            lp.position = firstVisiblePosition;
            lp.itemId = adapter.getItemId(firstVisiblePosition);
            angle += BETWEEN_ANGLE;
            // Each prepended item raises angleOffset by one spacing, so the new child 0 gets an
            // angle one spacing above the old first item in the next updateChildTransforms.
            angleOffset += BETWEEN_ANGLE;
        }
    }

    private void attachView(View v, int addPos) {
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
		if (lp == null) {
			lp = generateDefaultLayoutParams();
		} else if (!checkLayoutParams(lp)) {
			lp = generateLayoutParams(lp);
		}
        // Below API 14 items use their drawing cache and the stored paint flags; from API 14 up
        // each gets a hardware layer whose paint updateChildTransforms can replace.
        if (isBelowApi14) {
			Paint paint = lp.paint;

	        if (antiAliasEnabled) {
				paint.setFilterBitmap(true);
				paint.setAntiAlias(true);
	        } else {
				paint.setFilterBitmap(false);
				paint.setAntiAlias(false);
	        }
			v.setDrawingCacheEnabled(true);
        } else {
            v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Index 0 prepends and -1 appends; passing true for preventRequestLayout keeps the
        // insertion from requesting another layout while one may be running.
        addViewInLayout(v, addPos == 1 ? 0 : -1, lp, true);
        v.measure(ITEM_WIDTH | MeasureSpec.EXACTLY,
                ITEM_HEIGHT | MeasureSpec.EXACTLY);
    }

    private void beginDrag() {
        dragging = false;
        // Child 0's angle minus angleOffset is the scroll angle that child 0's stored angle was
        // computed from; dragTo adds the drag distance to it.
        dragBaseAngle = ((LayoutParams) getChildAt(0).getLayoutParams()).angle - angleOffset;
        setScrollState(SCROLL_STATE_PRE_CLICK);
    }

    private PorterDuffColorFilter createShadeFilter(float angle) {
        // Darkness grows with the tilt, e.g. 25 degrees of a 50-degree range gives 127, and is
        // capped at 200 so the outer items never turn fully black.
        int dark = (int) (0xff * Math.abs(angle) / Math.max(
                Math.abs(VISIBLE_MAX_ANGLE), Math.abs(VISIBLE_MIN_ANGLE)));
        dark = Math.min(dark, 200);
        return new PorterDuffColorFilter(Color.argb(dark, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
    }

    private void dragTo(final float y) {
        int h = getMeasuredHeight();
        // The view's full height maps to the whole visible range, e.g. height 1000 with the range
        // 100 turns a 100-pixel upward drag into 10 degrees, one item spacing by default.
        float angle = (downY - y) / h * (VISIBLE_MAX_ANGLE - VISIBLE_MIN_ANGLE);
        touchY = y;
        // Clamping keeps the drag within the bounce limits, so a drag can pull the wheel only that
        // far.
        setScrollAngle(clampScroll(angle + dragBaseAngle));
    }

    private void endDrag() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void fillEdges(float offset) {
        // The bottom edge comes from the last child and the top edge from child 0; fillDown runs
        // first, so the top edge is read after any appends.
        final LayoutParams lp = (LayoutParams) getChildAt(getChildCount() - 1).getLayoutParams();
        final float bottomEdge = lp.angle;
        
        fillDown(bottomEdge, offset);
        
        final LayoutParams lp2 = (LayoutParams) getChildAt(0).getLayoutParams();
        final float topEdge = lp2.angle;
        
        fillUp(topEdge, offset);
    }

    /**
     * 움직임 그치고 난 후, 해당 뷰를 중심으로 가져오거나 바운드 적용하는 루틴
     */
    private void settleScroll() {
        // Applies the spring-back's final position, then goes idle on the next call once the angle
        // already matches.
        if (scrollState == SCROLL_STATE_SPRING_BACK) {
			scroller.abortAnimation();
			final float currentAngle = scroller.getCurrX() * 0.00001f;
			if (scrollAngle != currentAngle) {
				setScrollAngle(currentAngle);
			} else {
				setScrollState(SCROLL_STATE_IDLE);
			}
        } else if (scrollState == SCROLL_STATE_FLING) {
            // A stopped fling springs back if an end item passed the center, else snaps to the
            // nearest spacing.
            if (!springBackIfOutOfBounds()) {
                snapToNearestItem();
            }
        }
    }

    /**
     * 스크롤 각도가 아이템 간격을 지나거나 아이템 위치에 닿으면 스핀 사운드를 재생한다.
     */
    private void updateSnapSound() {
        // Integer division truncates toward zero, e.g. an angle of 27.3 with spacing 10 gives 20
        // and -27.3 gives -20.
        final int snapAngle = (int) scrollAngle / (int) BETWEEN_ANGLE * (int) BETWEEN_ANGLE;
        final boolean leftSnap = previousY == lastSnapPosition && lastSnapPosition < scrollAngle;
        final boolean reachedSnap = scrollAngle == snapAngle && scrollAngle != previousY;
        // Plays when the angle enters a new spacing band, lands exactly on a snap angle after
        // moving, or rises away from the snap angle it rested on.
        if (lastSnapPosition != snapAngle || reachedSnap || leftSnap) {
            // Left volume 0.65, right 0.1, priority 1, no loop, normal rate.
            soundPool.play(spinSoundId, 0.65f, 0.1f, 1, 0, 1.0f);
        }
        previousY = scrollAngle;
        lastSnapPosition = snapAngle;
    }

    private void onPointerMove(MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        final float x = ev.getX(index);
        final float y = ev.getY(index);
        final float dy = y - touchY;
        
        // Movement under touchSlop keeps the state in PRE_CLICK so a tap still clicks.
        if (Math.abs(y - downY) > touchSlop) {
            // touchY moves to the slop boundary, e.g. downY 500, touchSlop 16 and a finger at 530
            // give 516.
            touchY = dy > 0 ? downY + touchSlop : downY - touchSlop;
            dragging = true;
            setScrollState(SCROLL_STATE_TOUCH_SCROLL);
        }
    }

    private void onPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // The other of the first two pointers becomes active, and the velocity tracker is
            // cleared so the switch does not count as motion.
            int i = pointerIndex == 0 ? 1 : 0;
            touchY = ev.getY(i);
            activePointerId = ev.getPointerId(i);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void recycleOffscreenViews(float offset) {
        int childCount = getChildCount();
        // Top children are recycled only while the adapter's last item is not attached, and at
        // least one child always stays so edge angles can still be read.
        if (lastVisiblePosition != adapter.getCount() - 1 && childCount > 1) {
            View topChild = getChildAt(0);
            float lowestpoint = ((LayoutParams) topChild.getLayoutParams()).angle;
            // A child leaving above VISIBLE_MAX_ANGLE moves firstVisiblePosition up and lowers
            // angleOffset by one spacing, so the next child keeps its angle.
            while (topChild != null && lowestpoint + offset > VISIBLE_MAX_ANGLE) {
                removeViewInLayout(topChild);
                childCount--;
                scrapViews.add(topChild);
                firstVisiblePosition++;
                angleOffset -= BETWEEN_ANGLE;
                topChild = childCount > 1 ? getChildAt(0) : null;
                if (topChild != null) {
                    lowestpoint = ((LayoutParams) topChild.getLayoutParams()).angle;
                }
            }
        }
        if (childCount > 1) {
            View bottomChild = getChildAt(childCount - 1);
            float highestpoint = ((LayoutParams) bottomChild.getLayoutParams()).angle;
            // Children below VISIBLE_MIN_ANGLE go to scrapViews, shrinking the range from the end;
            // fillDown can attach them again later.
            while (bottomChild != null && highestpoint + offset < VISIBLE_MIN_ANGLE) {
                removeViewInLayout(bottomChild);
                scrapViews.add(bottomChild);
                lastVisiblePosition--;
                childCount--;
                bottomChild = childCount > 1 ? getChildAt(childCount - 1) : null;
                if (bottomChild != null) {
                    highestpoint = ((LayoutParams) bottomChild.getLayoutParams()).angle;
                }
            }
        }
    }

	/**
     * 지정한 위치의 아이템이 중심에 오도록 스크롤한다.<br> 
     * 해당 아이템이 이미 중심에 있으면 아무 것도 하지 않는다.
     *
     * @param position
     */
    private void scrollToPosition(final int position) {
        // A position that is not attached right now is ignored; its index among the children is
        // position - firstVisiblePosition.
        View child = getChildAt(position - firstVisiblePosition);
        if (child == null) return;
        float positionAngle = ((LayoutParams) child.getLayoutParams()).angle;
        // Scroller coordinates are degrees times 100000 so spring-backs move smoothly in fractions
        // of a degree.
        final int currentPos = (int) (scrollAngle * 100000);
        if (positionAngle != 0) {
            // Moving the scroll angle down by the item's angle brings that item to 0, e.g.
            // scrollAngle 20 with the item at 30 gives -10 degrees, stored as -1000000.
            scrollTarget = (scrollAngle - positionAngle) * 100000;
            final int distance = (int) (scrollTarget) - currentPos;
            // 250 ms plus one millisecond per degree, e.g. a distance of -3000000 is 30 degrees,
            // giving 280 ms.
            final int duration = (int) (250 + Math.abs(distance * 0.00001f));
            scroller.startScroll(currentPos, 0, distance, 0, duration);
            ViewCompat.postInvalidateOnAnimation(this);
            setScrollState(SCROLL_STATE_SPRING_BACK);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            // The listener sees only three states: touch scroll, fling (which also covers
            // spring-back) and idle; PRE_CLICK is never reported.
            if (scrollState != SCROLL_STATE_PRE_CLICK && onScrollListener != null) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    onScrollListener.onScrollStateChanged(this, state);
                } else if (scrollState == SCROLL_STATE_SPRING_BACK) {
                	onScrollListener.onScrollStateChanged(this, SCROLL_STATE_FLING);
                } else {
                	onScrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
                }
            }
        }
    }

    /**
     * 뷰 업데이트
     * 변화 각도가 나올 때, 이를 각 View 의 좌표로 변환한다.
     */
	private void updateChildTransforms() {
        // Child 0's angle; each next child is one spacing lower.
        float angle = scrollAngle + angleOffset;
        final int count = getChildCount();
        
        // if not tilt, reset center
        if (angle < 0) {
            // Child 0 is the highest angle, so when it is below 0 no child can be at 0 and there
            // is no center item.
            centerItemPosition = -1;
		}
        
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Matrix matrix = lp.matrix;
			Camera camera = this.camera;
			// Only an exact 0 counts, so the center item exists only after a snap or spring-back
			// lands precisely.
			final boolean isCenterItem = Float.compare(angle, 0f) == 0;
            if (lightEnabled) {
                Paint paint = lp.paint;
                if (isBelowApi14) {
					paint.setColorFilter(createShadeFilter(angle));
                } else {
                    paint.setColorFilter(createShadeFilter(angle));
                    if (isAboveApi16) {
                    	// setLayerPaint needs API 17; below it the layer type is set again with
                    	// the paint and the child is invalidated to apply it.
                    	child.setLayerPaint(paint);
                	} else {
                		child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
	                    child.invalidate();
                    }
                }
            }
			
			// The matrix is rebuilt from scratch each pass from a Z rotation by the angle, a
			// -rotationRadius translation and an optional X tilt.
			matrix.reset();
			
			camera.save();
			
			camera.rotateZ(-angle);

			camera.translate(-rotationRadius, 0, 0);

			if (ROTATEX) {
				// Beyond two spacings the X tilt is fixed at ±ROTATEX_ANGLE, with the sign
				// opposite to the angle's.
				if (angle > (BETWEEN_ANGLE * 2) || angle < (-BETWEEN_ANGLE * 2)) {
					if (angle > 0) {
						camera.rotateX(-ROTATEX_ANGLE);
					} else {
						camera.rotateX(ROTATEX_ANGLE);
					}
				} else {
					// Within two spacings the tilt scales linearly, e.g. spacing 10 and angle 10
					// give half of -ROTATEX_ANGLE, and angle 0 gives none.
					float gradientAngle = -(ROTATEX_ANGLE) * angle / (BETWEEN_ANGLE * 2);
					camera.rotateX(gradientAngle);
				}
			}
			
			camera.getMatrix(matrix);

			camera.restore();

			if (SCALE) {
				// Shrinks with distance from the center, e.g. 1 - 0.35 * 25 / 50 = 0.825 at 25
				// degrees and 0.65 at 50 with the defaults.
				float scale = (1.0f - (1.0f - MIN_SCALE) * Math.abs(angle) / VISIBLE_MAX_ANGLE);
				matrix.preScale(scale, scale);
			}
			
			// Shifting by the pivot before and after makes the transform act about the pivot
			// rather than the child's origin.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);

			// Stores the new angle; recycling, filling, clamping, sorting and the popup animators
			// all read it.
			lp.angle = angle;
			
			if (isCenterItem) {
				centerItemPosition = firstVisiblePosition + i;
				centerChildIndex = i;
			}

            angle -= BETWEEN_ANGLE;
        }
    }
    
    /**
     * limits the scroll angle to the bounce range
     *
     * @param angle requested scroll angle
     * @return clamped scroll angle
     */
    private float clampScroll(float angle) {
        // Uses the angles from the last transform shifted by the requested change.
        LayoutParams first = (LayoutParams) getChildAt(0).getLayoutParams();
        LayoutParams last = (LayoutParams) getChildAt(getChildCount() - 1).getLayoutParams();

        final float dA = angle - scrollAngle;
        // When the first child would drop below BOUNCE_TOP_MIN_ANGLE, the scroll angle itself is
        // set to that value.
        if (first.angle + dA < BOUNCE_TOP_MIN_ANGLE) {
            angle = BOUNCE_TOP_MIN_ANGLE;
        } else if (last.angle + dA > BOUNCE_BOTTOM_MAX_ANGLE) {
            // Pulls the angle back so the last child lands exactly on the limit, e.g. scrollAngle
            // 0, last child at 25 and a request of 10 give 10 - 35 + 30 = 5.
            angle = angle - (last.angle + dA) + BOUNCE_BOTTOM_MAX_ANGLE;
        }
        return angle;
    }

	/**
     * 타겟 뷰로 가까이 이동함
     * 
     */
    private void snapToNearestItem() {
        final float snapAngle = (int) scrollAngle / (int) BETWEEN_ANGLE * (int) BETWEEN_ANGLE;
        final int currentPos = (int) (scrollAngle * 100000);
        if (scrollAngle != snapAngle) {
            setScrollState(SCROLL_STATE_SPRING_BACK);
            // Rounds to the nearer spacing, e.g. scrollAngle 27 gives snap 20, and since 7 exceeds
            // 5 the target is 30, stored as 3000000.
            scrollTarget = (scrollAngle - snapAngle > (BETWEEN_ANGLE / 2) ? snapAngle
                    + BETWEEN_ANGLE : snapAngle)
                    * 100000;
            final int distance = (int) (scrollTarget) - currentPos;
            // 200 ms plus one millisecond per degree of travel.
            final int duration = (int) (200 + Math.abs(distance * 0.00001f));
            scroller.startScroll(currentPos, 0, distance, 0, duration);
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

	/**
	 * 첫 번째 또는 마지막 항목이 범위를 벗어났다면 되돌아가는 스크롤을 시작한다.
	 * 
	 * @return 되돌아가는 스크롤을 시작했으면 true
	 */
    private boolean springBackIfOutOfBounds() {
        final LayoutParams firstChild = (LayoutParams) getChildAt(0).getLayoutParams();
        final float firstChildAngle = firstChild.angle;
        final LayoutParams lastChild = (LayoutParams) getChildAt(getChildCount() - 1)
                .getLayoutParams();
        final float lastChildAngle = lastChild.angle;
        final int currentPos = (int) (scrollAngle * 100000);
        // The first child sits below the center, so the wheel scrolls back to a scroll angle of 0.
        if (firstChildAngle < 0) {
            setScrollState(SCROLL_STATE_SPRING_BACK);
            scrollTarget = 0;
            final int currentPosition = currentPos;
            final int distance = -currentPosition;
            final int duration = (int) (200 + Math.abs(distance * 0.00001f));
            scroller.startScroll(currentPosition, 0, distance, 0, duration);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        } else if (lastChildAngle > 0) {
            setScrollState(SCROLL_STATE_SPRING_BACK);
            // The last child sits above the center, so the target lowers the scroll angle by its
            // angle, bringing it to 0.
            scrollTarget = (scrollAngle - lastChildAngle) * 100000;
            final int currentPosition = currentPos;
            final int distance = (int) (scrollTarget) - currentPosition;
            final int duration = (int) (200 + Math.abs(distance * 0.00001f));
            scroller.startScroll(currentPosition, 0, distance, 0, duration);
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }
    
    private boolean setScrollAngle(float angle) {
        // An unchanged angle only requests a redraw and returns false.
        if (scrollAngle == angle) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
        	int edage = 0;
	        scrollAngle = angle;
	        
	        final LayoutParams firstChildLp = (LayoutParams) getChildAt(edage).getLayoutParams();
	        final float firstCache = firstChildLp.angle;
	
	        // How far child 0 moves relative to its stored angle; recycling and filling measure
	        // every edge with it.
	        final float delta = scrollAngle + angleOffset - firstCache;
	        
	        // Recycling runs before filling so edge angles come from the children that stay, and
	        // updateChildTransforms runs after both because they change angleOffset and the child
	        // list.
	        recycleOffscreenViews(delta);
	        fillEdges(delta);
	        
	        updateChildTransforms();
	        
	        sortChildren(viewPositionComparator);
	        
	        if (onScrollListener != null) {
		            onScrollListener.onScroll(this, firstVisiblePosition, lastVisiblePosition);
	        }
	        
	        ViewCompat.postInvalidateOnAnimation(this);
	        return true;
        }
        return false;
    }

	/**
	 * Orders views by descending absolute tilt angle.
	 */
	private static class ViewPositionComparator implements Comparator<View> {

		@Override
		public int compare(View view1, View view2) {
            final LayoutParams params1 = (LayoutParams) view1.getLayoutParams();
            final float pos1 = params1.angle;
            final LayoutParams params2 = (LayoutParams) view2.getLayoutParams();
            final float pos2 = params2.angle;
            // Views with the larger absolute angle order first; the difference is truncated to
            // int, so angles less than one degree apart compare as equal.
            return (int) (Math.abs(pos2) - Math.abs(pos1));
		}
	}

    /**
     * Adds the tilt angle that updateChildTransforms writes; matrix and paint come from the parent
     * params.
     */
    public static class LayoutParams extends MotionAbsListView.LayoutParams {

        /**
         * tilt angle for layout
         */
		float angle = 0;
        
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(int w, int h) {
            super(w, h);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }
    }

	/**
	 * Below API 14, transforms the center child from its place on the wheel toward the view center
	 * while spinning it once around Y.
	 */
	private class ItemViewPopupAnimation extends Animation {
		
		private boolean reverse = false;
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Uses the center child index from the latest transform pass.
			View child = getChildAt(centerChildIndex);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Matrix matrix = lp.matrix;
			Camera camera = MotionRouletteView.this.camera;
			float anlge = lp.angle;
			// Reverse runs the same path backwards, from popped out to the wheel.
			float execution = reverse ? (1 - interpolatedTime) : interpolatedTime;
			
			if (lightEnabled) {
				lp.paint.setColorFilter(createShadeFilter(anlge));
			}
			
			matrix.reset();
			
			camera.save();
			
			final int viewportWidth = MotionRouletteView.this.getMeasuredWidth();
			final int panelHeight = MotionRouletteView.this.getMeasuredHeight();
			camera.rotateZ(-anlge);
			
			// Horizontal distance from the wheel position to the view center, e.g. a width of 1200
			// with the defaults gives 600 - 480 = 120.
			float transX = (viewportWidth >> 1) - (pivotX - rotationRadius);
			float transY = pivotY - (panelHeight >> 1);
			
			camera.translate(-rotationRadius + transX * execution, transY * execution, 0);
			
			if (ROTATEX) {
				if (anlge > (BETWEEN_ANGLE * 2) || anlge < (-BETWEEN_ANGLE * 2)) {
					if (anlge > 0) camera.rotateX(-ROTATEX_ANGLE);
					else camera.rotateX(ROTATEX_ANGLE);
				} else {
					float rotationAngle = -(ROTATEX_ANGLE) * anlge / (BETWEEN_ANGLE * 2);
					camera.rotateX(rotationAngle);
				}
			}
			
			// One full turn around Y over the animation.
			camera.rotateY(execution * 360);
			
			camera.getMatrix(matrix);
			
			camera.restore();
			
			if (SCALE) {
				float scale = (1.0f - (1.0f - MIN_SCALE) * Math.abs(anlge) / VISIBLE_MAX_ANGLE);
				matrix.preScale(scale, scale);
				// Enlarges the item until it spans the view width, e.g. width 1012, scale 1 and
				// child width 253 give a factor of 4 at the end.
				float impact = viewportWidth / (scale * child.getMeasuredWidth());
				matrix.preScale(1 + ((impact - 1) * execution), 1 + ((impact - 1) * execution));
			}
			
			// Same pivot shift as updateChildTransforms.
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}
		
		public void setReverse(boolean reverse) {
			this.reverse = reverse;
		}
	}

	/**
	 * From API 14 up, the same pop-out path as ItemViewPopupAnimation, driven by the Motion's time
	 * value.
	 */
	private class ItemViewPopupMotion extends Motion {

		protected ItemViewPopupMotion(View view, long duration) {
			super(view, duration);
		}

		@Override
		public void onMakeAMotion(View view, float time) {
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			Matrix matrix = lp.matrix;
			Camera camera = MotionRouletteView.this.camera;
			float angle = lp.angle;
			if (lightEnabled) {
				Paint paint = lp.paint;
				paint.setColorFilter(createShadeFilter(angle));
				if (isAboveApi16) {
					view.setLayerPaint(paint);
				} else {
					view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                    view.invalidate();
				}
			}
			
			matrix.reset();
			
			camera.save();
			
			final int viewportWidth = MotionRouletteView.this.getMeasuredWidth();
			final int panelHeight = MotionRouletteView.this.getMeasuredHeight();
			camera.rotateZ(-angle);
			
			float transX = (viewportWidth >> 1) - (pivotX - rotationRadius);
			float transY = pivotY - (panelHeight >> 1);
			
			// Translation grows with time from the wheel position toward the view center.
			camera.translate(-rotationRadius + transX * time, transY * time, 0);
			
			if (ROTATEX) {
				if (angle > (BETWEEN_ANGLE * 2) || angle < (-BETWEEN_ANGLE * 2)) {
					if (angle > 0) camera.rotateX(-ROTATEX_ANGLE);
					else camera.rotateX(ROTATEX_ANGLE);
				} else {
					float rotationAngle = -(ROTATEX_ANGLE) * angle / (BETWEEN_ANGLE * 2);
					camera.rotateX(rotationAngle);
				}
			}
			
			camera.rotateY(time * 360);
			
			camera.getMatrix(matrix);
			
			camera.restore();
			
			if (SCALE) {
				float scale = (1.0f - (1.0f - MIN_SCALE) * Math.abs(angle) / VISIBLE_MAX_ANGLE);
				matrix.preScale(scale, scale);
				float impact = viewportWidth / (scale * view.getMeasuredWidth());
				matrix.preScale(1 + ((impact - 1) * time), 1 + ((impact - 1) * time));
			}
			
			matrix.preTranslate(-pivotX, -pivotY);
			matrix.postTranslate(pivotX, pivotY);
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return null;
		}
	}
	
	/**
	 * 중심 아이템 뷰의 애니메이션을 시작
	 */
	public void startItemViewAnimation(long duration, boolean reverse) {
		if (isBelowApi14) {
			((ItemViewPopupAnimation) itemAnimation).setReverse(reverse);
			itemAnimation.setDuration(duration);
			startAnimation(itemAnimation);
		} else {
			final Motion m = itemMotion;
			// The center child index from the latest updateChildTransforms, or the index left from
			// an earlier pass when no item sits exactly at 0.
			View centerView = getChildAt(centerChildIndex);
			m.setView(centerView);
			// Each call overwrites the shared Motion's view, duration and direction before
			// starting the player.
			m.duration = duration;
			m.reverse = reverse;
			motionPlayer.start();
		}
	}

	/**
	 * Only has an effect from API 14 up, matching addItemViewAnimatorListener.
	 */
	public void removeItemViewAnimatorListener(Animator.AnimatorListener listener) {
        if (!isBelowApi14) {
            motionPlayer.removeMotionListener(listener);
        }
	}
	
}
