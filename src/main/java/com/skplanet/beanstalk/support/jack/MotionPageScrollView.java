/*
 * Lays out a ViewGroup's children as pages along one horizontal or vertical axis and scrolls the
 * group itself from one page to the next. It also animates adding, removing and swapping pages and
 * an edit-mode zoom. Children are laid out at the origin and then placed by translation in
 * layoutPages, which onPreDraw runs whenever needsLayout is set; slots sit pageSpan apart,
 * starting at pageOrigin. Touch drives the scroll through startDrag, scrollByDelta and endDrag,
 * then a Scroller settles on a page. computeScroll then returns the state to idle, which commits
 * pendingPageIndex as the current page. The pages list keeps page order apart from child order,
 * and each page's LayoutParams carries a motionState that tells layoutPages which properties a
 * running animation owns.
 */
package com.skplanet.beanstalk.support.jack;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

import com.skplanet.beanstalk.R;
import com.skplanet.beanstalk.motion.InnerScrollable;
import com.skplanet.beanstalk.motion.animation.Motion;
import com.skplanet.beanstalk.motion.animation.MotionPlayer;
import com.skplanet.beanstalk.motion.animation.OnMotionCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MotionPageScrollView extends ViewGroup implements AnimatorListener, OnPreDrawListener {

	/**
	 * Modes passed to setScrollMode; EDIT makes the one-argument overload use a page scale of
	 * 0.75, the others use 1.
	 */
	public static final int SCROLL_MODE_NORMAL = 1;
	public static final int SCROLL_MODE_EDIT = 2;
	public static final int SCROLL_MODE_NO_CHANGE = 0;
	
	/**
	 * Motion identifiers handed to OnMotionCompleteListener.onCompleted so one listener can tell
	 * which animation finished.
	 */
	public static final int SCROLL_MOTION_EDIT_MODE = 1;
	public static final int SCROLL_MOTION_ADD = 2;
	public static final int SCROLL_MOTION_REMOVE = 3;
	public static final int SCROLL_MOTION_SWAP = 4;
	
	/**
	 * Quintic ease-out used by the default Scroller: (t-1)^5+1, so t = 0.5 already yields about
	 * 0.969 of the distance.
	 */
	private static final Interpolator scrollInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};	
	
	/**
	 * Scroll states reported through onPageScrollStateChanged; returning to IDLE is also the point
	 * where pendingPageIndex becomes the current page.
	 */
	public static final int SCROLL_STATE_IDLE = 0;
	/**
	* Indicates that the pager is currently being dragged by the user.
	*/
	public static final int SCROLL_STATE_DRAGGING = 1;
	/**
	 * Indicates that the pager is in the process of settling to a final position.
	 */
	public static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * Axis along which pages are laid out and scrolled; only the matching scroll coordinate is
	 * ever non-zero.
	 */
	public static final int SCROLL_DIRECTION_HORIZONTAL = 0;
	public static final int SCROLL_DIRECTION_VERTICAL = 1;

	/**
	 * One-shot completion listeners: each is stored when its animation starts and set back to null
	 * after its first onCompleted call.
	 */
	OnMotionCompleteListener addListener = null;
	private OnMotionCompleteListener removeListener = null;
	OnMotionCompleteListener swapListener = null;
	OnMotionCompleteListener editModeListener = null;
	
	/**
	 * Bounds in milliseconds that smoothScrollTo clamps every settle duration into.
	 */
	private int maxScrollDuration = 400;
	private int minScrollDuration = 200;
	
	/**
	 * One player per kind of animation, so an add, a remove, a swap and an edit-mode zoom can run
	 * side by side; initialize wires each to its own listener.
	 */
	private final MotionPlayer lazyScrollPlayer = new MotionPlayer();
	private final MotionPlayer editModePlayer = new MotionPlayer();
	private final MotionPlayer swapPlayer = new MotionPlayer();
	private final MotionPlayer removePlayer = new MotionPlayer();
	private final MotionPlayer addPlayer = new MotionPlayer();
	
	//width
	private int pageWidth = LayoutParams.MATCH_PARENT;
	//height
	private int pageHeight = LayoutParams.MATCH_PARENT;

	//page padding
	private int pageWidthPadding = 0;
	private int pageHeightPadding = 0;
	
	//Horizontal Spacing
	private int hSpacing = 0;
	
	//Vertical Spacing
	private int vSpacing = 0;
	
	//width excluding padding
	private int measuredPageWidth = 0;
	//height excluding padding
	private int measuredPageHeight = 0;
	
	
	/**
	 * Distance between neighbouring page slots in scroll pixels: (measured page size + spacing) *
	 * pageScale along the scroll axis. Every scroll position is a multiple of it plus an in-page
	 * offset.
	 */
	private int pageSpan = 0;

	/**
	 * Position of the first slot, computed by updatePageOffsets; slot n sits at origin + n *
	 * pageSpan.
	 */
	private int pageOriginX = 0;
	private int pageOriginY = 0;
	
    /**
     * last* track the previous touch position for drag deltas; down* keep the ACTION_DOWN position
     * for slop and fling-direction checks.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float downX = 0;
    private float downY = 0;
    
	/**
	 * Fractional part of drag deltas; scrollByDelta adds to it and keeps only its fraction after
	 * each step.
	 */
	private float scrollRemainder = 0.0f;
	/**
	 * Index into pages of the page shown, or -1 with no pages. pendingPageIndex is the page a
	 * scroll is heading to and becomes current when the state turns idle. visibleCurrentIndex
	 * counts only VISIBLE pages, so with one hidden page before it, page 3 in pages is visible
	 * slot 2.
	 */
	private int currentPageIndex = -1;
	private int pendingPageIndex = -1;
	private int visibleCurrentIndex = -1;
	/**
	 * Number of VISIBLE pages found by the last layoutPages; scroll clamping and endDrag page
	 * limits use it.
	 */
	private int visiblePageCount = 0;
	
	/**
	 * Page order used for positioning; it normally matches child order, but addPage with an index
	 * and swapPages reorder only this list.
	 */
	private final ArrayList pages = new ArrayList();
	/**
	 * True until the first onLayout after attaching, which uses it to restore the scroll to
	 * currentPageIndex; addPage queues its add animation only once it is false.
	 */
	private boolean attached = true;
	/**
	 * Set by layout, removals and requestLayoutPages; the next onPreDraw runs layoutPages and
	 * clears it.
	 */
	private boolean needsLayout = true;
	/**
	 * When false, scrollByDelta will not move the scroll past the first (or last) page, and
	 * dispatchPageScrolled reports -1 (or the page count) as the page.
	 */
	private boolean overScrollStart = true;
	private boolean overScrollEnd = true;
	private boolean beingDragged = false;
	private boolean multiTouch = false;	
	
	/**
	 * Page waiting for its add animation; onPreDraw starts the animation after laying pages out
	 * and clears this.
	 */
	private View pendingAddedPage = null;
	private int scrollDirection = SCROLL_DIRECTION_HORIZONTAL;
	/**
	 * Pointer whose movement drives the drag; INVALID_POINTER_ID between gestures.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	private int scrollState = SCROLL_STATE_IDLE;
	private int scrollMode = SCROLL_MODE_NORMAL;
	
	private Scroller scroller = null;
	private VelocityTracker velocityTracker = null;
	
	private int maxFlingVelocity = 0;
	private int minFlingVelocity = 0;
	private int touchSlop = 0;
	private int doubleTouchSlop = 0;
	
	private OnPageChangeListener pageChangeListener = null;
	/**
	 * Scratch arrays reused by isTouchInInnerScrollable for screen locations.
	 */
	private final int[] viewLocation = new int[2];
	private final int[] childLocation = new int[2];
	/**
	 * Registered child views implementing InnerScrollable; a drag across the pager's axis inside
	 * one of them gives the gesture to that view.
	 */
	private final ArrayList innerScrollables = new ArrayList();
	/**
	 * Current page scale, 1 in normal mode; multiplied into pageSpan, the page origin and each
	 * page's scale.
	 */
	private float pageScale = 1.0f;
	
	//animation ---------------------------------------
	private long lazyScrollDuration = 400;
	private long editModeMotionDuration = 400;
	private long addMotionDuration = 400;
	private long removeMotionDuration = 400;
	private long swapMotionDuration = 400;
	//--------------------------------------------------
	
	
	private boolean autoWidth = false;
	private boolean autoHeight = false;
	
	/**
	 * Extra shift added to the page origin. The previous values let EditModeMotion ease pages from
	 * the old offset to the new one.
	 */
	private int userOffsetX = 0;
	private int userOffsetY = 0;

	private int previousUserOffsetX = 0;
	private int previousUserOffsetY = 0;

	/**
	 * Code-only constructor: no attributes are read, so page size stays MATCH_PARENT and is taken
	 * from the view at measure time.
	 */
	public MotionPageScrollView(final Context context) {
		super(context);
		initialize(context);
	}


	public MotionPageScrollView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
    }

	public MotionPageScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read before initialize, so the page size and spacing are already set when
		// the Scroller and players are created.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MotionPageScrollView, defStyle, 0);
		readAttributes(a);
		a.recycle();
		initialize(context);		
	}	
	
	/**
	 * Must run after measuredPageWidth/Height or pageScale change. Example: width 900, spacing
	 * 100, scale 0.75 gives (900 + 100) * 0.75 = 750.
	 */
	private void updatePageSpan() {
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			pageSpan = (int) ((measuredPageWidth + hSpacing) * pageScale);
		} else {
			pageSpan = (int) ((measuredPageHeight + vSpacing) * pageScale);
		}
	}
	
	/**
	 * Moves the scroll opposite to the finger: dragging right by 30 lowers scrollX by 30. The
	 * result is clamped to (-span, span * visible count), e.g. span 1000 and 3 pages allow -999 to
	 * 2999.
	 */
	private void scrollByDelta(float delta) {
		scrollRemainder = scrollRemainder + (delta - (int)delta);
		int deltaInt = Math.round(delta);
		
		final int childCount = visiblePageCount;
		final int span = pageSpan;
		
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			final int scrollX = getScrollX();
			// Math.round on the float delta, then clamped so the scroll never reaches a full slot
			// beyond either end.
			int newScrollX = Math.min(Math.max(scrollX - deltaInt, -span + 1), span * childCount - 1); 
			
			// With overscroll off, a move past the first page is not applied, but the would-be
			// position is still reported so the listener sees the attempt.
			if (!overScrollStart && newScrollX < 0) {
				dispatchPageScrolled(newScrollX);
				scrollRemainder = scrollRemainder - (int)scrollRemainder;
				return;				
			}
			
			// Same check for the far end: anything past the last page's start (span * (count - 1)
			// - 1) is reported but not scrolled.
			if (!overScrollEnd && newScrollX > (span * (childCount - 1) - 1)) {
				dispatchPageScrolled(newScrollX);
				scrollRemainder = scrollRemainder - (int)scrollRemainder;
				return;				
			}			
			
			scrollTo(newScrollX, 0);
			dispatchPageScrolled(newScrollX);
			// Hook with an empty body, called only after an applied horizontal step; the vertical
			// branch calls onOffsetChanged instead.
			onScrollChanged(delta, newScrollX - scrollX);			
		} else {
			final int scrollY = getScrollY();
			int newScrollY = Math.min(Math.max(scrollY - deltaInt, -span + 1), span * childCount - 1);
			
			if (!overScrollStart && newScrollY < 0) {
				dispatchPageScrolled(newScrollY);
				scrollRemainder = scrollRemainder - (int)scrollRemainder;
				return;
			}
			
			if (!overScrollEnd && newScrollY > (span * (childCount - 1) - 1)) {
				dispatchPageScrolled(newScrollY);
				scrollRemainder = scrollRemainder - (int)scrollRemainder;
				return;				
			}
			
			scrollTo(0, newScrollY);
			dispatchPageScrolled(newScrollY);
			onOffsetChanged(delta, newScrollY - scrollY);
		}
	
		scrollRemainder = scrollRemainder - (int)scrollRemainder;
	}
	
	private void onScrollChanged(float dif, float offset) {
		
	}
	
	/**
	 * Starts a Scroller animation from the current scroll to (x, y) and moves the state to
	 * SETTLING; computeScroll then advances it frame by frame. With no visible pages nothing
	 * happens, and with no distance the state goes straight to IDLE.
	 */
	private void smoothScrollTo(final int x, final int y, final int velocity) {
		final int childCount = visiblePageCount;
		if (childCount == 0) {
			// Nothing to do.
			return;
		}
		
		final int scrollX = getScrollX();
		final int scrollY = getScrollY();
		final int dx = x - scrollX;
		final int dy = y - scrollY;
		
		// Already there: going IDLE still commits pendingPageIndex through setScrollState.
		if (dx == 0 && dy == 0) {
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}

		setScrollState(SCROLL_STATE_SETTLING);

		final int span = pageSpan;
		final float pageDelta;
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			pageDelta = Math.abs(dx) / (float) span;
		} else {
			pageDelta = Math.abs(dy) / (float) span;
		}
		
		int duration = 0;
		final int absVelocity = Math.abs(velocity);
		int dist = 0;
		
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			dist = Math.abs(dx);
		} else {
			dist = Math.abs(dy);
		}		
		
        // With a usable velocity the duration is 4 * distance/velocity in ms, e.g. 500 px at 2000
        // px/s gives 1000, clamped to 400. Otherwise it grows with the page fraction, e.g. half a
        // page gives 150, raised to the 200 minimum.
        final int d;
        if (absVelocity > 0 && dist > touchSlop) {
            // Normalize around our target velocity
            d = Math.round(dist * 1000.0f / absVelocity) * 4;
        } else {
            d = (int) ((pageDelta + 1) * 100);
        }
        duration = d;
        
        duration = Math.max(Math.min(duration, maxScrollDuration), minScrollDuration);
        
		scroller.startScroll(scrollX, scrollY, dx, dy, duration);
		// Starts the computeScroll loop on the next animation frame.
		ViewCompat.postInvalidateOnAnimation(MotionPageScrollView.this);	
	}
	
	/**
	 * pageIndex counts visible pages only. It is mapped to its index in pages to set
	 * pendingPageIndex, which becomes current once the scroll is idle. An index beyond the visible
	 * pages leaves pendingPageIndex at -1.
	 */
	private void scrollToPageIndex(int pageIndex, boolean animated, int velocity) {
		final int span = pageSpan;
		final int pageOffset = span * pageIndex;
		int newX = 0;
		int newY = 0;

		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			newX = pageOffset;
			newY = 0;
		} else {
			newX = 0;
			newY = pageOffset;
		}
		
		// find the child index of the pageIndex-th visible page
		pendingPageIndex = -1;
		int visiblePageIndex = 0;
		
		final ArrayList pages = this.pages;
		final int pageSize = pages.size();
		for (int i = 0; i < pageSize; i++) {
			final View child = (View) pages.get(i);
			if (child.getVisibility() == View.VISIBLE) {
				if (visiblePageIndex == pageIndex) {
					pendingPageIndex = i;
					break;
				}
				visiblePageIndex++;				
			}	
		}
		
		// Animated moves commit the page later, when computeScroll finishes and sets the state to
		// IDLE.
		if (animated) {
			smoothScrollTo(newX, newY, velocity);			
		} else {			
			// Idle: commit directly. Otherwise stopping the Scroller and forcing IDLE commits
			// pendingPageIndex through setScrollState.
			if (scrollState == SCROLL_STATE_IDLE) {
				setCurrentPageIndex(pendingPageIndex);
			} else {
				scroller.forceFinished(true);
				setScrollState(SCROLL_STATE_IDLE);				
			}						
			scrollTo(newX, newY);
			if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
				dispatchPageScrolled(newX);							
			} else {
				dispatchPageScrolled(newY);				
			}
		}
		
	}	
	
	private void onAnimationFinished(Animator animation) {
		
	}

	/**
	 * Scales the slop and fling thresholds for the device. The doubled slop is what a cross-axis
	 * move inside an inner scrollable must exceed to take the gesture away from the pager.
	 */
	private void initialize(final Context context) {
		final ViewConfiguration config = ViewConfiguration.get(getContext());
		touchSlop = config.getScaledTouchSlop();
		doubleTouchSlop = touchSlop * 2;
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		maxFlingVelocity = config.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context, scrollInterpolator);
		// This view listens to the lazy-scroll player; the other players report to their own
		// listener classes, which clear motion states and call the user's listener.
		lazyScrollPlayer.addMotionListener(this);
		editModePlayer.addMotionListener(new EditModeMotionListener());
		swapPlayer.addMotionListener(new SwapMotionListener());
		removePlayer.addMotionListener(new RemoveMotionListener());
		addPlayer.addMotionListener(new AddMotionListener());
	}	

	/**
	 * Reads the styleable by position: 0 and 1 spacing, 2 and 3 page size, 4 and 5 padding. A
	 * fixed size subtracts its padding at once, while MATCH_PARENT sets the auto flag and waits
	 * for onMeasure.
	 */
	private void readAttributes(TypedArray a) {
		pageWidth = a.getLayoutDimension(2, ViewGroup.LayoutParams.MATCH_PARENT);
		pageHeight = a.getLayoutDimension(3, ViewGroup.LayoutParams.MATCH_PARENT);
		pageWidthPadding = a.getDimensionPixelSize(4, 0);
		pageHeightPadding = a.getDimensionPixelSize(5, 0);
		hSpacing = a.getDimensionPixelSize(0, 0);
		vSpacing = a.getDimensionPixelSize(1, 0);
		
		if (pageWidth != LayoutParams.MATCH_PARENT) {
			measuredPageWidth = pageWidth - pageWidthPadding;
		} else {
			measuredPageWidth = 0;
			autoWidth = true;
		}
		
		if (pageHeight != LayoutParams.MATCH_PARENT) {
			measuredPageHeight = pageHeight - pageHeightPadding;
		} else {
			measuredPageHeight = 0;
			autoHeight = true;
		}		
	}
	

	/**
	 * Decides on each move whether the gesture becomes a page drag. On the pager's own axis the
	 * finger must pass touchSlop from the down point. If an inner scrollable under the finger can
	 * scroll and the cross-axis travel exceeds twice the slop, the pager gives the gesture up by
	 * setting multiTouch, which stops further drag attempts until the next ACTION_DOWN or pointer
	 * up.
	 */
	private void startDrag(MotionEvent ev) {

		final int activePointerIndex = ev.findPointerIndex(activePointerId);		

        if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
            final float x = ev.getX(activePointerIndex);
            final float y = ev.getY(activePointerIndex);
            final float dx = x - lastX;
            final float dy = y - lastY;
            final float xDiff = Math.abs(x - downX);
            final float yDiff = Math.abs(y - downY);

            if (isTouchInInnerScrollable(ev, (int)dx, (int)dy, (int)x, (int)y) && yDiff > doubleTouchSlop) {
	        	multiTouch = true;
            	endDrag(ev);
            } else if (xDiff > touchSlop) {
                // Starts the drag a slop away from the down point in the direction of travel, so
                // the first scroll step does not jump by the slop.
                lastX = dx > 0 ? downX + touchSlop : downX - touchSlop;
                
	            beingDragged = true;
	            
	            // A drag that starts while settling stops the Scroller; going IDLE first commits
	            // pendingPageIndex, then the state becomes DRAGGING.
	            if (scrollState == SCROLL_STATE_SETTLING) {
	                // Let the user 'catch' the pager as it animates.
	            	scroller.forceFinished(true);
	                setScrollState(SCROLL_STATE_IDLE);	            	
	            }	            	    			    
	            
	            setScrollState(SCROLL_STATE_DRAGGING);	                			    
            }            
        } else {
            final float x = ev.getX(activePointerIndex);
            final float y = ev.getY(activePointerIndex);
            final float dx = x - lastX;
            final float dy = y - lastY;
            final float xDiff = Math.abs(x - downX);
            final float yDiff = Math.abs(y - downY);        	
            
		    if (isTouchInInnerScrollable(ev, (int)dx, (int)dy, (int)x, (int)y) && xDiff > doubleTouchSlop) {
			    multiTouch = true;
		    	endDrag(ev);
		    } else if (yDiff > touchSlop) {
	            lastY = dy > 0 ? downY + touchSlop : downY - touchSlop;
	            beingDragged = true;
	            
	            if (scrollState == SCROLL_STATE_SETTLING) {
	                // Let the user 'catch' the pager as it animates.
	            	scroller.forceFinished(true);
	                setScrollState(SCROLL_STATE_IDLE);	            	
	            }	            	    			    
	            
	            setScrollState(SCROLL_STATE_DRAGGING);	            	            
		    }
        }
    }

	/**
	 * Run from onPreDraw right after a pending layoutPages, so the pages after the new one already
	 * sit in their new slots. Those at or past the current page are moved back one span and marked
	 * motionState 1, and AddMotion slides them forward again while the new page grows from scale
	 * 0.
	 */
	private void animateAddPage(View addedPage) {
		
		if (addedPage.getVisibility() != View.VISIBLE) {
			return;
		}
		
		int addedPageIndex = getPageIndex(addedPage);
		final int childCount = getChildCount();
		
		final ArrayList viewsToShift = new ArrayList();
		
		// Only pages after the added one move, and only when it lands at or after the current
		// page; an insert before it shifts nothing visibly.
		if (addedPageIndex >= currentPageIndex) {
			for (int i = addedPageIndex + 1; i < childCount; i++) {
				View page = getPageAt(i);
				if (page.getVisibility() == View.VISIBLE) {
				    viewsToShift.add(page);
				}
			}
		}
		((LayoutParams) addedPage.getLayoutParams()).motionState = 3;
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			for (int i = 0; i < viewsToShift.size(); ++i) {
				View v = (View) viewsToShift.get(i);
				((LayoutParams) v.getLayoutParams()).motionState = 1;
				v.setX(v.getX() - pageSpan);
			}
		} else {
			for (int i = 0; i < viewsToShift.size(); ++i) {
				View v = (View) viewsToShift.get(i);
				((LayoutParams) v.getLayoutParams()).motionState = 1;				
				v.setY(v.getY() - pageSpan);
			}
		}
		
		// A running add animation is ended before its motion is replaced, so its end listener runs
		// for the earlier page first.
		if (addPlayer.getState() == MotionPlayer.PLAYER_STATE_PLAY) {
			addPlayer.end();
		}
		
		addPlayer.clearMotionList();
		addPlayer.addMotion(new AddMotion(addedPage, addMotionDuration, viewsToShift, false));
		addPlayer.start();
		
		// The new page starts invisible; AddMotion raises its scale to pageScale and its alpha to
		// 1.
		addedPage.setScaleX(0.0f);
		addedPage.setScaleY(0.0f);		
		addedPage.setAlpha(0.0f);
	}	
	

	/**
	 * Switches every child whose layerEnabled is set to a hardware layer while scrolling and back
	 * to none when idle; setScrollState calls it on each state change.
	 */
	private void updateChildLayers(boolean enable) {
		
		final int childCount = getChildCount();
		int layerType = View.LAYER_TYPE_NONE;
		
		if (enable) {
			layerType = View.LAYER_TYPE_HARDWARE;
		}
		
		for (int i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			if (((LayoutParams) child.getLayoutParams()).layerEnabled) {
				child.setLayerType(layerType, null);
			}
		}
	}	
	
	private void onDragStateChanged(boolean beginDrag, int dir) {
		
	}
	
	/**
	 * Reports the scroll relative to the current page. Example: span 1000, current page in visible
	 * slot 2, x = 2300 gives localOffset 300 and offset 0.3. With no visible pages or no current
	 * page it reports page -1 with zero offsets.
	 */
	private boolean dispatchPageScrolled(final int x) {
		final int childCount = visiblePageCount;
		final int currentPageIndex = this.currentPageIndex;
		boolean result = false;
		
		if (childCount != 0 && currentPageIndex != -1) {
			final int span = pageSpan;
			final ArrayList pages = this.pages;

			LayoutParams lp = (LayoutParams) ((View) pages.get(currentPageIndex)).getLayoutParams();
			final int localOffset = x - (lp.visibleIndex * span);
			final float offset = (float) localOffset / span; 
			
			if (pageChangeListener != null) {
				// Overscroll past a disabled end is reported with page -1 before the first or the
				// page count after the last, instead of the current index.
				if (!MotionPageScrollView.this.overScrollStart && lp.visibleIndex == 0 && offset < 0) {
					pageChangeListener.onPageScrolled(-1, offset, localOffset);
					return true;
				}
				
				if (!MotionPageScrollView.this.overScrollEnd && lp.visibleIndex == (childCount - 1) && offset > 0) {
					pageChangeListener.onPageScrolled(childCount, offset, localOffset);
					return true;
				}				
				
				pageChangeListener.onPageScrolled(currentPageIndex, offset, localOffset);
			}
			result = true;				
		} else {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(-1, 0, 0);				
			}
		}
		return result;
	}	
	
    /**
     * True when the touch lies inside a registered inner scrollable and that view says it can
     * scroll by (dx, dy). Touch coordinates are local to this view, so they are moved to screen
     * space by adding this view's screen location before being compared with each child's screen
     * bounds.
     */
    private boolean isTouchInInnerScrollable(final MotionEvent event, int dx, int dy, int x, int y) {
    	    	
    	final ArrayList scrollables = innerScrollables;
    	final int numScrollables = scrollables.size();
    	
    	getLocationOnScreen(viewLocation);
    	final int[] childLocation = this.childLocation;
    	final int[] viewLocation = this.viewLocation;
    	
		for (int i = 0; i < numScrollables; i++) {
			final View v = (View) scrollables.get(i);
			v.getLocationOnScreen(childLocation);
			final RectF childBounds = new RectF(childLocation[0],
												childLocation[1],
												childLocation[0] + v.getMeasuredWidth(),
												childLocation[1] + v.getMeasuredHeight());
			
			final int absX = viewLocation[0] + x;
			final int absY = viewLocation[1] + y;
			
			if (childBounds.contains(absX, absY) && ((InnerScrollable) v).canScroll(event, dx, dy, absX, absY)) {
				return true;
			}
		}
		
		return false;
	}    
	
	/**
	 * Computes the first slot's position so a page scaled about its centre still starts where the
	 * padded slot begins. Example: page 1000, padding 100 (measured 900), scale 0.75: 375 - 337 +
	 * 12 = 50, the same 50 as at scale 1 (500 - 450 + 0). The user offset is then added.
	 */
	private void updatePageOffsets() {
		
		final int pageWidth = this.pageWidth;
		final int pageHeight = this.pageHeight;
		
		final float scale = pageScale;
		final int hSpacing = this.hSpacing;
		final int vSpacing = this.vSpacing;
		final int measuredPageWidth = this.measuredPageWidth;
		final int measuredPageHeight = this.measuredPageHeight;
		
		final int scaledPageWidth = ((int) (0.0f + pageWidth * scale)) >> 1;
		final int scaledPageHeight = ((int) (0.0f + pageHeight * scale)) >> 1;

		final int scaledSpacingX = (int) (0.0f + hSpacing * scale);
		final int scaledSpacingY = (int) (0.0f + vSpacing * scale);		
		
		final int scaledMeasuredPageWidth = ((int) (0.0f + measuredPageWidth * scale)) >> 1;
		final int scaledMeasuredPageHeight = ((int) (0.0f + measuredPageHeight * scale)) >> 1;
		
		// Half the padding removed by scaling: (padding - padding * scale) / 2, e.g. (100 - 75) >>
		// 1 = 12.
		final int scaledPageWidthPadding = ((int) (0.0f + (-pageWidthPadding * scale + pageWidthPadding))) >> 1;
		final int scaledPageHeightPadding = ((int) (0.0f + (-pageHeightPadding * scale + pageHeightPadding))) >> 1;			
		pageOriginX = scaledPageWidth + -scaledMeasuredPageWidth + scaledPageWidthPadding + userOffsetX;
		pageOriginY = scaledPageHeight + -scaledMeasuredPageHeight + scaledPageHeightPadding + userOffsetY;
		
	}
	
	/**
	 * Keeps the current page in place when pageScale changes by scaling only the in-page offset.
	 * Example: span 1000, current index 2, scroll 2100, scale 0.75 to a new span of 750 gives 1500
	 * + 75 = 1575. The old span must be read before updatePageSpan replaces it.
	 */
	private void rescaleScroll(float scale) {
		
		int scrollAfter = 0;
		if (currentPageIndex >= 0) {
			int beforePageInitial = currentPageIndex * pageSpan;
			if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
				
				int currentOffset = getScrollX() - beforePageInitial;
				
				updatePageSpan();
				scrollAfter = pageSpan * currentPageIndex +  (int)(currentOffset * scale);
				scrollTo(scrollAfter, 0);
			} else {
				
				int currentOffset = getScrollY() - beforePageInitial;
				
				updatePageSpan();
				scrollAfter = pageSpan * currentPageIndex + (int)(currentOffset * scale);
				scrollTo(0, scrollAfter);
			}
		}
		
	}
	
	private void onOffsetChanged(float dif, float offset) {
		
	}	
	
	/**
	 * Ends a drag and settles on a page. Past half a span the scroll moves one page in that
	 * direction. Below half, a fling faster than minFlingVelocity moves one page, where a negative
	 * velocity means the next page. With an event, the finger must also have travelled that way
	 * since ACTION_DOWN. A null event comes from setScrollMode and checks velocity alone.
	 */
	private void endDrag(MotionEvent ev) {
		// Not dragging: only the velocity tracker is dropped, so a following tap starts with fresh
		// velocity.
		if (!beingDragged) {
			Log.d(MotionPageScrollView.class.getSimpleName(), "endDrag mIsBeingDragged == false");
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			return;
		}	
		
		final int span = pageSpan;
		
		beingDragged = false;
		
		// No current page: clear the pending page and go idle without scrolling.
		if (currentPageIndex < 0) {
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			pendingPageIndex = -1;
			setScrollState(SCROLL_STATE_IDLE);
			return;
		}
		
		final int flingVelocityThreshold = minFlingVelocity;
		final int spanHalf = span >> 1;
		
		int childScroll = 0;
		int currentPage = 0;
		float velocity = 0.0f;
		float downEventDelta = 0.0f;
		
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			childScroll = getScrollX();
			
			if (velocityTracker != null) {
				// Pixels per second, capped at the system's maximum fling speed.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				velocity = velocityTracker.getXVelocity();
			}
			
		} else {
			childScroll = getScrollY();
			
			if (velocityTracker != null) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				velocity = velocityTracker.getYVelocity();
			}
		}
		// Work in visible slots: pageOffset is how far the scroll sits from the current page's
		// slot, e.g. slot 1, span 1000, scroll 1600 gives 600, past half, so slot 2.
		currentPage = ((LayoutParams) ((View) pages.get(currentPageIndex)).getLayoutParams()).visibleIndex;
		
        final int pageOffset = childScroll - currentPage * span;
        
		if (Math.abs(pageOffset) >= spanHalf) {
	        if (pageOffset > 0) {
	        	// Clamped to the visible pages so a drag past either end settles back on the first
	        	// or last page.
	        	currentPage = Math.min(currentPage + 1, visiblePageCount - 1);
	        } else {
	    		currentPage = Math.max(currentPage - 1, 0);
	        }
		} else {
			if (ev == null) {
				if (velocity <= -flingVelocityThreshold) {
					currentPage = Math.min(currentPage + 1, visiblePageCount - 1);						
				} else if (velocity >= flingVelocityThreshold) {
					currentPage = Math.max(currentPage - 1, 0);					
				} 
				
			} else {
				// Net finger travel since ACTION_DOWN must agree with the fling direction, so a
				// quick flick back against the drag does not turn the page.
				final int activePointerIndex = ev.findPointerIndex(activePointerId);
		        final float x = ev.getX(activePointerIndex);
		        final float y = ev.getY(activePointerIndex);
		        final float dx = x - downX;
		        final float dy = y - downY;		
		        
		        if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
		            downEventDelta = dx;
		        } else {
		            downEventDelta = dy;	        	
		        }
		   
	        	if (velocity <= -flingVelocityThreshold && downEventDelta < 0) {
					currentPage = Math.min(currentPage + 1, visiblePageCount - 1);						
	        	} else if (velocity >= flingVelocityThreshold && downEventDelta > 0) {
					currentPage = Math.max(currentPage - 1, 0);						
	        	}
			}
		}
        
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        
        // The velocity is truncated to int; smoothScrollTo uses its magnitude to size the settle
        // duration.
        scrollToPageIndex(currentPage, true, (int) velocity);

        onDragStateChanged(true, -1);
	}	
	
	/**
	 * Removes the page from pages and from the group, then marks layout pending so the next
	 * layoutPages closes the gap and adjusts the current page.
	 */
	private void removePageImmediately(View page) {
		
		if (page != null) {
			pages.remove(page);
		}
		
		needsLayout = true;
		super.removeView(page);
		
		// A running lazy-scroll motion is told the new child count so its frames do not index past
		// the remaining pages.
		LazyScrollMotion lazyScroll = (LazyScrollMotion) lazyScrollPlayer.getMotion();
		if (lazyScroll != null) {
			lazyScroll.pageCount = getChildCount();			
		}
		
	}
	
	/**
	 * Positions every VISIBLE page at origin + visible slot * span and records that slot in its
	 * LayoutParams; hidden pages take no slot. It then fixes the current page and keeps the scroll
	 * at the same offset inside it. visiblePageCount is updated last.
	 */
	private void layoutPages() {
		
		final ArrayList pages = this.pages;
		final int pageSize = pages.size();
		final int span = this.pageSpan;
		int currentPageIdx = currentPageIndex;
		final int oldCurrentIndex = currentPageIndex;
		final int oldCurrentVisibleIndex = visibleCurrentIndex;		
		int visibleChildIndex = 0;
		int lastVisibleKnownChild = -1;
			
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			for (int i = 0; i < pageSize; ++i) {
				final View child = (View) pages.get(i);
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				
				if (child.getVisibility() == View.VISIBLE) {				
					lp.layoutX = pageOriginX + visibleChildIndex * span;
					lp.layoutY = pageOriginY;
					lp.visibleIndex = visibleChildIndex;
					
					// Pages being shifted or swapped (state 1) keep their animated position; the
					// slot is still recorded for when the animation ends.
					if (lp.motionState != 1) {
						child.setX(lp.layoutX);
						child.setY(lp.layoutY);
					}
					
					// Pages being zoomed (2) or added/removed (3) keep their animated scale.
					if (lp.motionState != 2 && lp.motionState != 3) {
						child.setScaleX(pageScale);
						child.setScaleY(pageScale);
					}
					
					if (currentPageIdx == i) {
						visibleCurrentIndex = visibleChildIndex;
					}
					
					visibleChildIndex++;
					lastVisibleKnownChild = i;
				} else {
					// the current page is hidden; move on to the next one
					if (currentPageIdx == i) {
						++currentPageIdx;
					}
				}
			}
			
			int newScroll = 0;
			int newCurrentIndex = currentPageIdx;
			
			// Covers a current index past the end or -1: the last visible page becomes current.
			if (((newCurrentIndex >= pageSize) || (newCurrentIndex < 0)) &&
					visibleChildIndex > 0) {
				visibleCurrentIndex = visibleChildIndex - 1;
				newCurrentIndex = lastVisibleKnownChild;
			}
			
			if (visibleChildIndex == 0) {
				setCurrentPageIndex(-1);
			} else {
				if (newCurrentIndex != oldCurrentIndex) {
					setCurrentPageIndex(newCurrentIndex);
				}

				// Keeps the offset inside the current page. Example: old slot 2, scroll 2050, span
				// 1000; if a page before it was hidden it is now slot 1, so the scroll becomes
				// 1000 + 50 = 1050. With no previous slot the scroll snaps to the slot start.
				if (oldCurrentVisibleIndex < 0) {
					newScroll = visibleCurrentIndex * span;
				} else {
					newScroll = visibleCurrentIndex * span + (getScrollX() - (oldCurrentVisibleIndex * span));
				}				
			}
			
			scrollTo(newScroll, 0);
			dispatchPageScrolled(newScroll);
		} else {
			for (int i = 0; i < pageSize; ++i) {
				final View child = (View) pages.get(i);
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				
				if (child.getVisibility() == View.VISIBLE) {
					lp.layoutX = pageOriginX;
					lp.layoutY = pageOriginY + visibleChildIndex * span;
					lp.visibleIndex = visibleChildIndex;
						
					if (lp.motionState != 1) {
						child.setX(lp.layoutX);				
						child.setY(lp.layoutY);
					}														
						
					if (lp.motionState != 2 && lp.motionState != 3) {
						child.setScaleX(pageScale);
						child.setScaleY(pageScale);
					}
					
					if (currentPageIdx == i) {
						visibleCurrentIndex = visibleChildIndex;
					}
					
					visibleChildIndex++;
					lastVisibleKnownChild = i;
				} else {
					// the current page is hidden; move on to the next one
					if (currentPageIdx == i) {
						++currentPageIdx;
					}
				}
			}
			
			int newScroll = 0;
			int newCurrentIndex = currentPageIdx;
			
			if (((newCurrentIndex >= pageSize) || (newCurrentIndex < 0)) &&
					visibleChildIndex > 0) {
				visibleCurrentIndex = visibleChildIndex - 1;
				newCurrentIndex = lastVisibleKnownChild;
			}
			
			if (visibleChildIndex == 0) {
				setCurrentPageIndex(-1);
			} else {
				if (newCurrentIndex != oldCurrentIndex) {
					setCurrentPageIndex(newCurrentIndex);
				}

				if (oldCurrentVisibleIndex < 0) {
					newScroll = visibleCurrentIndex * span;
				} else {
					newScroll = visibleCurrentIndex * span + (getScrollY() - (oldCurrentVisibleIndex * span));
				}				
			}
			
			scrollTo(0, newScroll);
			dispatchPageScrolled(newScroll);			
		}
		
		visiblePageCount = visibleChildIndex;
		
	}	
	
	/**
	 * Scales a running lazy-scroll motion's offsets by the scale ratio. Each page matrix is then
	 * rebuilt as a pure translation of the scaled amount, dropping any other matrix component.
	 */
	private void scaleMotions(float scale) {
		
		//scale offsets
		LazyScrollMotion lazyScroll = (LazyScrollMotion) lazyScrollPlayer.getMotion();
		if (lazyScroll != null) {
			for (int i = 0, len = lazyScroll.pageCount; i < len; i++) {
				lazyScroll.appliedOffsets[i] = lazyScroll.appliedOffsets[i] * scale;
				lazyScroll.targetOffsets[i] = lazyScroll.targetOffsets[i] * scale;
			}

			for (int i = 0; i < getChildCount(); i++) {
				LayoutParams lp = (LayoutParams) getPageAt(i).getLayoutParams();
				float[] val = new float[9];
				lp.matrix.getValues(val);
				float tx = val[2] * scale;
				float ty = val[5] * scale;
				
				lp.matrix.reset();
				lp.matrix.postTranslate(tx, ty);
				lp.offset *= scale;
			}
		}
		
	}
	
	/**
	 * When the driving pointer lifts, the drag continues with the other of the first two pointers,
	 * taking its position as the new reference so the scroll does not jump. The velocity tracker
	 * is cleared because its history belonged to the lifted finger.
	 */
	private void handlePointerUp(final MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastX = ev.getX(newPointerIndex);
            lastY = ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }	
	
	/**
	 * Animates a visible page away before removing it; a hidden page returns at once. Removing a
	 * page before the current one slides the earlier pages forward one span, so the current page
	 * stays put. Otherwise the later pages slide back into the gap. Removing the current page when
	 * it is last slides the earlier pages forward instead. RemoveRunnable does the actual removal
	 * after the animation.
	 */
	private void animateRemovePage(View page) {
		
		if (page.getVisibility() != View.VISIBLE) {
			return;
		}
		
		int removedPageIndex = getPageIndex(page);
		
		final int childCount = getChildCount();
		
		final ArrayList viewsToShift = new ArrayList();
		boolean shiftStartOffset = true;
		
		if (removedPageIndex < currentPageIndex) {

			for (int i = removedPageIndex - 1; i >= 0; --i) {
				View pageToShift = getPageAt(i);
				if (pageToShift.getVisibility() == View.VISIBLE) {
					viewsToShift.add(pageToShift);
				}
			}
			// Lowered now, so that once the page is dropped from pages the index again names the
			// page that was current.
			currentPageIndex -= 1;
			shiftStartOffset = false;
			
		} else {
			for (int i = removedPageIndex + 1; i < childCount; ++i) {
				View pageToShift = getPageAt(i);
				if (pageToShift.getVisibility() == View.VISIBLE) {
					viewsToShift.add(pageToShift);
				}
			}
			
			// No later page to fill the gap and the current page is the one removed: the earlier
			// pages slide forward so the previous page moves into view.
			if (viewsToShift.size() == 0 && currentPageIndex == removedPageIndex) {
				for (int i = removedPageIndex - 1; i >= 0; --i) {
					View pageToShift = getPageAt(i);
					if (pageToShift.getVisibility() == View.VISIBLE) {
						viewsToShift.add(pageToShift);
					}
				}
				shiftStartOffset = false;
			}
		}
		
		((LayoutParams) page.getLayoutParams()).motionState = 3;

		for (int i = 0; i < viewsToShift.size(); ++i) {
			View v = (View) viewsToShift.get(i);
			((LayoutParams) v.getLayoutParams()).motionState = 1;
		}				
		removePlayer.clearMotionList();
		removePlayer.addMotion(new RemoveMotion(page, removeMotionDuration, viewsToShift, shiftStartOffset));
		removePlayer.start();
	}

    
	/**
	 * Called on each ACTION_DOWN so a new gesture can start a drag even if the last one gave up
	 * with multiTouch.
	 */
	private void resetDragState() {
		beingDragged = false;
		multiTouch = false;
	}	
	
	/**
	 * Rescales the start points of a running swap and the current position of every shifting page
	 * by the scale ratio, along the scroll axis only, so the swap continues in the new scale.
	 */
	private void scaleSwapMotion(float scale) {
		
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			SwapMotion swapMotion = (SwapMotion) swapPlayer.getMotion();
			if (swapMotion != null) {
				PointF org1 = swapMotion.origin1;
				PointF org2 = swapMotion.origin2;
				
				org1.x = org1.x * scale;
				org2.x = org2.x * scale;
			}
			
			for (int i = 0; i < getChildCount(); ++i) {
				View v = getPageAt(i);
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				if (lp.motionState == 1) {
					v.setX(v.getX() * scale);
				}
			}
		} else {
			SwapMotion swapMotion = (SwapMotion) swapPlayer.getMotion();
			if (swapMotion != null) {
				PointF org1 = swapMotion.origin1;
				PointF org2 = swapMotion.origin2;
				
				org1.y = org1.y * scale;
				org2.y = org2.y * scale;		
			}
			
			for (int i = 0; i < getChildCount(); ++i) {
				View v = getPageAt(i);
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				if (lp.motionState == 1) {
					v.setY(v.getY() * scale);
				}
			}			
		}

	}	
	
	/**
	 * Rescales a running removal: the shifted pages' start positions and current positions, and
	 * the shrinking page's current scale, all by the ratio between old and new pageScale.
	 */
	private void scaleRemoveMotion(float scale) {
		
		RemoveMotion removeMotion = (RemoveMotion) removePlayer.getMotion();
		if (removeMotion != null && removeMotion.startPositions != null) {
			for (int i = 0; i < removeMotion.startPositions.length; i++) {
				removeMotion.startPositions[i] = removeMotion.startPositions[i] * scale;
			}
		}
		
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			for (int i = 0; i < getChildCount(); ++i) {
				View v = getPageAt(i);
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				if (lp.motionState == 1) {
					v.setX(v.getX() * scale);
				} else if (lp.motionState == 3) {
					v.setScaleX(v.getScaleX() * scale);
					v.setScaleY(v.getScaleY() * scale);
				}
			}
		} else {
			for (int i = 0; i < getChildCount(); ++i) {
				View v = getPageAt(i);
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				if (lp.motionState == 1) {
					v.setY(v.getY() * scale);
				} else if (lp.motionState == 3) {
					v.setScaleX(v.getScaleX() * scale);
					v.setScaleY(v.getScaleY() * scale);
				}
			}			
		}

	}
	
	/**
	 * True while an add, remove or zoom runs; touch handlers then consume moves and downs without
	 * scrolling. A running swap does not count.
	 */
	private boolean isAnimating() {
		
		return addPlayer.getState() == MotionPlayer.PLAYER_STATE_PLAY
				|| removePlayer.getState() == MotionPlayer.PLAYER_STATE_PLAY
				|| editModePlayer.getState() == MotionPlayer.PLAYER_STATE_PLAY
				;
	}
	
    /**
     * Same rescaling as scaleRemoveMotion, for a running add animation.
     */
    private void scaleAddMotion(float scale) {
    	AddMotion addmotion = (AddMotion) addPlayer.getMotion();
    	if (addmotion != null && addmotion.startPositions != null) {
    		for (int i = 0; i < addmotion.startPositions.length; i++) {
    			addmotion.startPositions[i] = addmotion.startPositions[i] * scale;
    		}
    	}
    	
		if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
			for (int i = 0; i < getChildCount(); ++i) {
				View v = getPageAt(i);
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				if (lp.motionState == 1) {
					v.setX(v.getX() * scale);
				} else if (lp.motionState == 3) {
					v.setScaleX(v.getScaleX() * scale);
					v.setScaleY(v.getScaleY() * scale);
				}
			}
		} else {
			for (int i = 0; i < getChildCount(); ++i) {
				View v = getPageAt(i);
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				if (lp.motionState == 1) {
					v.setY(v.getY() * scale);
				} else if (lp.motionState == 3) {
					v.setScaleX(v.getScaleX() * scale);
					v.setScaleY(v.getScaleY() * scale);
				}
			}			
		}
		
	}
	
	/**
	 * Sets the current page by its index in pages and tells the listener through onPageSelected. A
	 * hidden page is refused and nothing changes. A valid page receives focus and records its
	 * visible slot. -1 is accepted and clears the current page.
	 */
	private void setCurrentPageIndex(int pageIndex) {
		if (currentPageIndex != pageIndex) {
			
			if (pageIndex >= 0) {
				final View child =(View) pages.get(pageIndex);
				if (child.getVisibility() != View.VISIBLE) {
					return;
				}
				child.requestFocus();
				final LayoutParams childLayoutParams = (LayoutParams) child.getLayoutParams();
				visibleCurrentIndex = childLayoutParams.visibleIndex;
			}
			
			currentPageIndex = pageIndex;
			
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(pageIndex);
			}
		}
	}
	
	/**
	 * Each change updates the children's hardware layers and tells the listener. Entering IDLE
	 * also commits pendingPageIndex, which is how settles and jumps choose the current page.
	 */
	private void setScrollState(final int newState) {
		if (scrollState != newState) {
			final boolean dispatchStateChanged = scrollState != newState;
			scrollState = newState;
			updateChildLayers(newState != SCROLL_STATE_IDLE);
			
			if (scrollState == SCROLL_STATE_IDLE) {
				setCurrentPageIndex(pendingPageIndex);
			}
			
			if (pageChangeListener != null && dispatchStateChanged) {
				pageChangeListener.onPageScrollStateChanged(scrollState);
			}
		}
	}	
	
	/**
	 * Registers a child whose own scrolling should win over paging; views that do not implement
	 * InnerScrollable are ignored.
	 */
	public void addInnerScrollable(View innerScrollable) {
		if (innerScrollable instanceof InnerScrollable) {
			innerScrollables.add(innerScrollable);
		}
	}

	public void addPage(View v) {
		addPage(v, true, null);
	}
	
	public void addPage(View v, final int idx) {
		addPage(v, idx, true, null);	
	}
	
	/**
	 * super.addView goes through the addView override, which appends to pages; that entry is then
	 * moved to idx. Only the pages list is reordered, so child order no longer matches page order.
	 */
	public void addPage(View v, final int idx, boolean animate, OnMotionCompleteListener l) {
		super.addView(v);
		View views = (View) pages.get(pages.size()-1);
		pages.remove(pages.size()-1);
		pages.add(idx, views);
		// Animation is queued only after the first layout; onPreDraw starts it once the new page
		// has a slot.
		if (!attached) {
			if (animate) {
				addListener = l;
				pendingAddedPage = v;
			}
		}
	}
	
	public void addPage(View v, boolean animate, OnMotionCompleteListener l) {
		super.addView(v);
		if (!attached) {
			if (animate) {
				addListener = l;
				pendingAddedPage = v;
			}
		}
	}	

	/**
	 * Every add path in the group goes through here, so pages stays in step with the children; the
	 * page is appended to pages whatever the child index.
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {

		pages.add(child);
		
		super.addView(child, index, params);
	}	

	/**
	 * Adding during layout would skip the pages list, so it is refused.
	 */
	@Override
	protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
		
		throw new UnsupportedOperationException("addViewInLayout() is not supported in MotionPageScrollView");
	}

	public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p!=null && p instanceof LayoutParams && super.checkLayoutParams(p);
    }

	/**
	 * Called each frame while the Scroller runs. It scrolls to the Scroller's position, reports
	 * it, and asks for another frame. Once finished, a SETTLING state goes IDLE, which commits
	 * pendingPageIndex.
	 */
	public void computeScroll() {
		
		final Scroller scroller = this.scroller;
		
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			int scrollX = getScrollX();
			int scrollY = getScrollY();
			int newX = scroller.getCurrX();
			int newY = scroller.getCurrY();

			if (scrollX != newX || scrollY != newY) {
				scrollTo(newX, newY);
				if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
					dispatchPageScrolled(newX);				 
				} else {
					dispatchPageScrolled(newY);
				}
			}
			
			// Keep on drawing until the animation has finished.
			ViewCompat.postInvalidateOnAnimation(MotionPageScrollView.this);
			return;
		}
		
		if (scrollState == SCROLL_STATE_SETTLING) {
			setScrollState(SCROLL_STATE_IDLE);
		}
		
	}	
	
	/**
	 * Each page is drawn through its own matrix, which holds the translations the edit-mode and
	 * lazy-scroll motions apply on top of the view's position.
	 */
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final LayoutParams lp = (LayoutParams) child.getLayoutParams();
		final Matrix m = lp.matrix;		
		int saveCount = canvas.save();
		canvas.concat(m);
		super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(saveCount);
		return false;
	}	
	

	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    /**
     * Only width and height are kept from foreign layout params; all motion fields start fresh.
     */
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p.width, p.height);
    }
    
	public long getAddMotionDuration() {
		return addMotionDuration;
	}

	public int getCurrentPageIndex() {
		return currentPageIndex;
	}
	
	public long getEditModeMotionDuration() {
		return editModeMotionDuration;
	}

	public int getHSpacing() {
		return hSpacing;
	}
	
	public long getLazyScrollDuration() {
		return lazyScrollDuration;
	}
	public int getMeasuredPageHeight() {
		return measuredPageHeight;
	}
	public int getMeasuredPageWidth() {
		return measuredPageWidth;
	}

	public boolean getOverScrollEndEnabled() {
		return overScrollEnd;		
	}
	
	public boolean getOverScrollStartEnabled() {
		return overScrollStart;		
	}
	
	/**
	 * Indexes the pages list, which can differ from child order after addPage with an index or
	 * swapPages.
	 */
	public View getPageAt(int index) {
		return ((View) pages.get(index));
	}
	
	public int getPageHeight() {
		return pageHeight;
	}
	
	public int getPageHeightPadding() {
		return pageHeightPadding;
	}
	
	/**
	 * Linear search by identity in pages; -1 when the view is not a page.
	 */
	public int getPageIndex(View child) {
		for (int i = 0; i < pages.size(); ++i) {
			if (pages.get(i) == child) {
				return i;
			}
		}
		return -1;
	}

	public int getPageWidth() {
		return pageWidth;
	}
	
	public int getPageWidthPadding() {
		return pageWidthPadding;
	}
	
	public long getRemoveMotionDuration() {
		return removeMotionDuration;
	}	
	
	public int getScrollMode() {
		return scrollMode;
	}	

	public long getSwapMotionDuration() {
		return swapMotionDuration;
	}	
	
	public int getUserOffsetX() {
		return userOffsetX;
	}
	
	public int getUserOffsetY() {
		return userOffsetY;
	}
	
	public int getVSpacing() {
		return vSpacing;
	}
	
	public void jumpPageTo(int pageIndex) {
		jumpPageTo(pageIndex, false, 0);
	}

	public void jumpPageTo(int pageIndex, boolean smooth) {
		jumpPageTo(pageIndex, smooth, 0);		
	}
	
	/**
	 * pageIndex indexes pages; the page's recorded visible slot decides the scroll target.
	 */
	public void jumpPageTo(int pageIndex, boolean smooth, int velocity) {
		LayoutParams lp = (LayoutParams) ((View) pages.get(pageIndex)).getLayoutParams();
		scrollToPageIndex(lp.visibleIndex, smooth, velocity);
	}		

	@Override
	public void onAnimationCancel(Animator animation) {
		onAnimationFinished(animation);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		onAnimationFinished(animation);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		
	}

	/**
	 * Registers for pre-draw so page layout and pending add animations run before each frame.
	 * Setting attached makes the next onLayout restore the scroll to the current page.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(this);
		attached = true;
	}	
	
	@Override
	public void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(this);
		super.onDetachedFromWindow();
	}	
	

	/**
	 * Steals the gesture from the children once startDrag decides it is a page drag. Up or cancel
	 * always returns false and clears the drag state. Moves and downs during an add, remove or
	 * zoom animation are intercepted so children do not react.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		
		final int action = ev.getActionMasked();

        // Always take care of the touch gesture being complete.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // Release the drag.
            beingDragged = false;
            multiTouch = false;
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            return false;
        }
		
        switch (action) {
	        case MotionEvent.ACTION_MOVE:
		        if (isAnimating()) {
		        	return true;
		        }
		        if (activePointerId != MotionEvent.INVALID_POINTER_ID && !multiTouch && !beingDragged) {
		           startDrag(ev);
		        }	      
	            break;
	            
	        // Both the drag reference and the down point start at the first pointer.
	        case MotionEvent.ACTION_DOWN:	        
	            lastX = downX = ev.getX(0);
	            lastY = downY = ev.getY(0);
	            activePointerId = ev.getPointerId(0);	            
                resetDragState();
		        if (isAnimating()) {
		        	return true;
		        }	            
	            break;
	            
	        case MotionEvent.ACTION_UP:
	            endDrag(ev);
                activePointerId = MotionEvent.INVALID_POINTER_ID;
		        if (isAnimating()) {
		        	return true;
		        }
	            break;
	        case MotionEvent.ACTION_CANCEL:
	            endDrag(ev);
                activePointerId = MotionEvent.INVALID_POINTER_ID;
	            break; 
	        // A second finger ends any drag and blocks new ones until a pointer lifts or a new
	        // gesture starts.
	        case MotionEvent.ACTION_POINTER_DOWN: {
                // We have another pointer down, clean up the drag state;
                // the user will have to reset the drag.
                endDrag(ev);
                multiTouch = true;
                break;
            }	        
	        case MotionEvent.ACTION_POINTER_UP: {
	            handlePointerUp(ev);
                multiTouch = false;
                break;
            }
        }
        
        intercept = beingDragged;

        return intercept;		
	}

    
	/**
	 * Every child is laid out at the origin with the measured page size; layoutPages later places
	 * it with setX/setY. The first layout after attaching scrolls to the current page, which
	 * setInitialPage may have set, or makes page 0 current.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		final int pageWidth = measuredPageWidth;
		final int pageHeight = measuredPageHeight;
		final int childCount = getChildCount();
		
		if (changed) {
			for (int i = 0; i < childCount; i++) {
				final View child = getPageAt(i);
				child.layout(0, 0, pageWidth, pageHeight);				
				needsLayout = true;
			}
		} else {
			for (int i = 0; i < childCount; i++) {
				final View child = getPageAt(i);
				if (child.getVisibility() != View.GONE) {
					child.layout(0, 0, pageWidth, pageHeight);					
					needsLayout = true;
				}
			}
		
		}
				
		//Compute Scroll Offset
		if (attached) {
			if (currentPageIndex <= 0) {
				currentPageIndex = 0;
				pendingPageIndex = 0;
			} else {
				if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
					// Uses the index in pages as the slot, which assumes no hidden pages before
					// it; layoutPages re-derives the slot afterwards.
					scrollTo(pageSpan * currentPageIndex, 0);
				} else {
					scrollTo(0, pageSpan * currentPageIndex);
				}
				pendingPageIndex = currentPageIndex;
			}
			attached = false;
		}
	}

	/**
	 * Takes the group's size from the parent specs. Auto page sizes follow it: a 1080-wide view
	 * with padding 80 gives pages of 1080 and a measured width of 1000. The auto flag stays set,
	 * so later measures keep following the view. Origin and span are refreshed before the children
	 * are measured exactly at the page size.
	 */
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		
		if (pageWidth == LayoutParams.MATCH_PARENT || autoWidth) {
			autoWidth = true;
			pageWidth = width;
			measuredPageWidth = pageWidth - pageWidthPadding;
		}
		
		if (pageHeight == LayoutParams.MATCH_PARENT ||autoHeight) {
			autoHeight = true;
			pageHeight = height;
			measuredPageHeight = pageHeight - pageHeightPadding;
		}		
		
		updatePageOffsets();
		updatePageSpan();
		
		final int widthSpec = MeasureSpec.makeMeasureSpec(measuredPageWidth, MeasureSpec.EXACTLY);
		final int heightSpec = MeasureSpec.makeMeasureSpec(measuredPageHeight, MeasureSpec.EXACTLY);
		final int childCount = getChildCount();
		
        for (int i = 0; i < childCount; i++) {
            final View child = getPageAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthSpec, heightSpec);
            }            
        }		
	}	

	/**
	 * Runs before each frame: pending page layout first, so a new page has its slot before its add
	 * animation reads the positions. Returning true lets the frame draw.
	 */
	@Override
	public boolean onPreDraw() {
		
		if (needsLayout) {
			layoutPages();
			needsLayout = false;
		}
		
		if (pendingAddedPage != null) {
			animateAddPage(pendingAddedPage);
			pendingAddedPage = null;
		}
		
		return true;
	}	

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}	
	
	/**
	 * Drives the drag itself. Every event feeds the velocity tracker. While multiTouch is set,
	 * only down and pointer-up events are handled, and others return false. Moves scroll by the
	 * finger's travel since the last event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean isOnTouchEventHandled = false;
		
		final int action = ev.getActionMasked();
	    
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		
		velocityTracker.addMovement(ev);		
		
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_UP || !multiTouch) {
			switch (action) {
				case MotionEvent.ACTION_DOWN:	        
	                resetDragState();
			        if (isAnimating()) {
			        	return true;
			        }		
					break;
					
				case MotionEvent.ACTION_CANCEL:
					endDrag(ev);
	                activePointerId = MotionEvent.INVALID_POINTER_ID;
		            break;				
					
				case MotionEvent.ACTION_UP:
	                endDrag(ev);
	                activePointerId = MotionEvent.INVALID_POINTER_ID;
			        if (isAnimating()) {
			        	return true;
			        }		                    
					break;
					
				case MotionEvent.ACTION_POINTER_DOWN: {
	                // We have another pointer down, clean up the drag state;
	                // the user will have to reset the drag.
	                endDrag(ev);
	                multiTouch = true;
	                break;
	            }
					
				case MotionEvent.ACTION_POINTER_UP: {
		            handlePointerUp(ev);
	                multiTouch = false;
	                // handlePointerUp may have changed the active pointer, so the reference point
	                // is reread from it.
	                lastX = ev.getX(ev.findPointerIndex(activePointerId));
	                lastY = ev.getY(ev.findPointerIndex(activePointerId));
	                break;
		        }					

				case MotionEvent.ACTION_MOVE:
				
			        if (isAnimating()) {
			        	return true;
			        }					
					{
						// The position is read before startDrag, so the first drag step is
						// measured from the slop-adjusted reference startDrag sets.
						int activePointerIndex = ev.findPointerIndex(activePointerId);
				        final float x = ev.getX(activePointerIndex);
				        final float y = ev.getY(activePointerIndex);
			            if (!multiTouch) {
					    	if (!beingDragged) {
					    	    startDrag(ev);
					    	}
			                
			                if (beingDragged) {			                		                	
				            	final float dragDelta;						                	
				                
					    	    if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
									dragDelta = x - lastX;
					        	    scrollByDelta(dragDelta);
					            } else {
									dragDelta = y - lastY;		                    
					        	    scrollByDelta(dragDelta);			    	    	
					            } 
			                }
			                // The reference updates on every move, even before a drag starts, so
			                // slop checks compare against the previous event while down* keep the
			                // start point.
			                lastX = x;
			                lastY = y;			                
			            }				
					}
					break;					
					
			}
			isOnTouchEventHandled = true;
		} 
		
		return isOnTouchEventHandled;		
	}
	

	/**
	 * Clears pages and all index state before removing the children, so the next layout starts
	 * with no current page.
	 */
	public void removeAllViews() {
		
		//Remove all page sources
		pages.clear();
		currentPageIndex = -1;
		pendingPageIndex = -1;
		visibleCurrentIndex = -1;
		visiblePageCount = 0;
		needsLayout = true;
		super.removeAllViews();
	}
	
	public void removeInnerScrollable(View innerScrollable) {
		if (innerScrollable instanceof InnerScrollable) {
			innerScrollables.remove(innerScrollable);
		}
	}	
	
	public void removePage(View page) {
		removePage(page, true, null);
	}
	
	/**
	 * With animation, the page stays in place until RemoveRunnable removes it after the motion
	 * ends; the listener then gets its old index.
	 */
	public void removePage(View page, boolean animate, OnMotionCompleteListener l) {
		if (animate){
			removeListener = l;
			animateRemovePage(page);
		} else {
			removePageImmediately(page);
		}
	}
	
	public void removePageAt(int index) {
		removePageAt(index, true, null);
	}

	public void removePageAt(int index, boolean animate, OnMotionCompleteListener l) {
		View page = (View) pages.get(index);
		if (animate){
			removeListener = l;
			animateRemovePage(page);
		} else {
			removePageImmediately(page);
		}
	}

	public void removeView(View view) {
		if (view != null) {
			pages.remove(view);
		}
		
		needsLayout = true;
		super.removeView(view);
		
	}
	
	/**
	 * index is a child index; the same view is looked up in pages by identity.
	 */
	public void removeViewAt(int index) {
		View view = getChildAt(index);
		if (view != null) {
			pages.remove(view);
		}
		needsLayout = true;
		super.removeViewAt(index);
	}

	public void removeViewInLayout(View view) {
		
		throw new UnsupportedOperationException("removeViewInLayout(View view) is not supported in MotionPageScrollView");
	}

	/**
	 * Removes the views from pages before the group, keeping both in step. A range past the
	 * children throws IndexOutOfBoundsException before anything changes.
	 */
	public void removeViews(int start, int count) {
		
		if ((start + count) <= getChildCount()) {
			final ArrayList pages = this.pages;
			
			for (int i = start; i < start + count; ++i) {
				View view = getChildAt(i);
				if (view != null) { 
					pages.remove(view); 
				}
			}	
			
			needsLayout = true;	
			super.removeViews(start, count);
		} else {
			throw new IndexOutOfBoundsException("Check [start] [count] for removeViews (int start, int count)");
		}
		
	}	

	public void removeViewsInLayout(int start, int count) {
		
		throw new UnsupportedOperationException("removeViewsInLayout(int start, int count) is not supported in MotionPageScrollView");
	}	

	/**
	 * Moves each visible page with motionType 3 by its LayoutParams offset over the motion,
	 * through the page matrix. Only the increment since the last frame is applied. Example: target
	 * 100, frame at 0.4 applies 40, frame at 0.7 applies 30 more; the offset field shrinks by the
	 * same amounts.
	 */
	private class LazyScrollMotion extends Motion {

		private float[] appliedOffsets = null;
		private float[] targetOffsets = null;
		private int pageCount = 0;
		
		public LazyScrollMotion(View view, long duration) {
			super(view, duration);
			final int childCount = getChildCount();
			appliedOffsets = new float[childCount];
			targetOffsets = new float[childCount];
			pageCount = childCount;
			
			for (int i = 0; i < childCount; i++) {
				appliedOffsets[i] = 0;
				View page = getPageAt(i);
				if (page.getVisibility() == View.VISIBLE) {
					targetOffsets[i] = ((LayoutParams) page.getLayoutParams()).offset;
				}
			}
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return new DecelerateInterpolator();
		}

		@Override
		public void onMakeAMotion(View view, float currentPercentage) {
			
			int count = pageCount;
			
			if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
				for (int i = 0; i < count; i++) {
					View page = getPageAt(i);
					if (page.getVisibility() == View.VISIBLE) {
						LayoutParams lp = (LayoutParams) page.getLayoutParams();
						int motion = lp.motionType;
						
						if (motion == 3) {
							float a1 = targetOffsets[i];
							float a2 = a1 * currentPercentage;
							float a3 = a2 - appliedOffsets[i];
							lp.matrix.postTranslate(-a3, 0);
							lp.offset -= a3;
							appliedOffsets[i] = a2;
						}
					}
				}
			} else {
				for (int i = 0; i < count; i++) {
					View page = getPageAt(i);
					if (page.getVisibility() == View.VISIBLE) {					
						LayoutParams lp = (LayoutParams) page.getLayoutParams();
						int motion = lp.motionType;
						
						if (motion == 3) {
							float a1 = targetOffsets[i];
							float a2 = a1 * currentPercentage;
							float a3 = a2 - appliedOffsets[i];
							lp.matrix.postTranslate(0, -a3);
							lp.offset -= a3;
							appliedOffsets[i] = a2;
						}
					}
				}				
			}
		}
	}
	
	/**
	 * Marks layout pending and asks for a frame so onPreDraw repositions the pages before the next
	 * draw.
	 */
	public void requestLayoutPages() {
		needsLayout = true;
		ViewCompat.postInvalidateOnAnimation(MotionPageScrollView.this);
	}
	
	public void setAddMotionDuration(long addMotionDuration) {
		this.addMotionDuration = addMotionDuration;
    }	
	
	public void setEditModeMotionDuration(long editModeMotionDuration) {
		this.editModeMotionDuration = editModeMotionDuration;
    }
	
	/**
	 * Stored only; pageSpan picks it up at the next measure or scale change.
	 */
	public void setHSpacing(int spacingFactor) {
		hSpacing = spacingFactor;
	}

	/**
	 * Meant for before the first layout, which scrolls to this page and makes it pending.
	 */
	public void setInitialPage(int initialIndex) {
		currentPageIndex = initialIndex;
	}
	
	/**
	 * pageIndex is a child index, not an index in pages; the flag takes effect at the next scroll
	 * state change.
	 */
	public void setLayerChildAt(int pageIndex, boolean layerEnable) {
		LayoutParams lp = (LayoutParams) getChildAt(pageIndex).getLayoutParams();
		lp.layerEnabled = layerEnable;
	}

	public void setLazyScrollDuration(long lazyScrollDuration) {
		this.lazyScrollDuration = lazyScrollDuration;
	}
	
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}
	
	public void setOverScrollEndEnabled(boolean enabled) {
		overScrollEnd = enabled;
	}

	public void setOverScrollStartEnabled(boolean enabled) {
		overScrollStart = enabled;
	}	
	
	public void setPageHeight(int height) {
		pageHeight = height;
	}
	
	public void setPageHeightPadding(int padding) {
		pageHeightPadding = padding;
	}
	
	public void setPageWidth(int width) {
		pageWidth = width;
	}
	
	public void setPageWidthPadding(int padding) {
		pageWidthPadding = padding;
	}
	
	public void setRemoveMotionDuration(long removeMotionDuration) {
		this.removeMotionDuration = removeMotionDuration;
    }	
	
	/**
	 * Resets the scroll and makes page 0 current directly, without onPageSelected. pageSpan and
	 * page positions are recomputed only at the next measure and page layout.
	 */
	public void setScrollDirection(int direction) {
		if (scrollDirection != direction) {
			scrollDirection = direction;
			scrollTo(0, 0);
			dispatchPageScrolled(0);
			currentPageIndex = 0;
		}
	}
	
	/**
	 * Bounds in ms that smoothScrollTo clamps its computed durations into.
	 */
	public void setScrollDuration(int min, int max) {
		minScrollDuration = min;
		maxScrollDuration = max;
	}

	/**
	 * A settle in progress is cut short; the next computeScroll finds the Scroller finished and
	 * returns the state to IDLE.
	 */
	public void setScrollInterpolator(Interpolator interpolator) {
		scroller.abortAnimation();
		scroller = null;
 	   	scroller = new Scroller(getContext(), interpolator);
	}
	
	public void setScrollMode(int scrollMode) {
		if (scrollMode == SCROLL_MODE_EDIT) {
			setScrollMode(scrollMode, 0.75f);
		} else {
			setScrollMode(scrollMode, 1);
		}
	}	
	
	
	public void setScrollMode(int scrollMode, float scale) {
		
		setScrollMode(scrollMode, scale, true, null);
	}	
	
	/**
	 * Changes the mode and page scale. The ratio compareScale rescales the origin, scroll, any
	 * running motions and the drag settle. A running zoom is cancelled and the new one starts from
	 * the scale it had reached. Normal to edit uses 1 to 0.75, a ratio of 0.75; back uses 1.333.
	 * Nothing happens if the mode is unchanged.
	 */
	public void setScrollMode(int scrollMode, float scale, boolean animate, OnMotionCompleteListener l) {
		
		if (this.scrollMode != scrollMode) {
			this.scrollMode = scrollMode;
			float beforeScale = pageScale;
			float afterScale = scale;
			float compareScale = scale / beforeScale;
			pageScale = scale;
			
			if (this.scrollMode == SCROLL_MODE_EDIT) {
			}
			
			// The order matters: the origin and span must reflect the new scale before the scroll,
			// motions and settle target are rescaled with them.
			updatePageOffsets();
			rescaleScroll(compareScale);
			scaleMotions(compareScale);
			// Null event: endDrag picks the page from offset and velocity only, using the new
			// pageSpan.
			endDrag(null); //end scroll before animating
			scaleSwapMotion(compareScale);
			scaleRemoveMotion(compareScale);
			scaleAddMotion(compareScale);
			
			if (animate && currentPageIndex >= 0) {
				final View page = getPageAt(currentPageIndex);
				
				if (page != null) {
					this.editModeListener = l;
					
					if (editModePlayer.getState() == MotionPlayer.PLAYER_STATE_PLAY) {
						editModePlayer.cancel();
						EditModeMotion motion = (EditModeMotion) editModePlayer.getMotion();
						if (motion != null) {
							beforeScale = motion.currentScale;
						}
					}
					
					LayoutParams lp = (LayoutParams) page.getLayoutParams();
					// State 2 keeps layoutPages from overwriting the scale EditModeMotion
					// animates.
					lp.motionState = 2;
					
					final ArrayList leadingViews = new ArrayList();
					final ArrayList trailingViews = new ArrayList();
					
					editModePlayer.clearMotionList();
					editModePlayer.addMotion(new EditModeMotion(page, editModeMotionDuration, beforeScale, afterScale, leadingViews, trailingViews));
					editModePlayer.start();					
				}
			}
			
			requestLayoutPages();
			
		}
		
	}		
	
	public void setSwapMotionDuration(long swapMotionDuration) {
		this.swapMotionDuration = swapMotionDuration;
	}
	
	/**
	 * Keeps the previous value so EditModeMotion can ease pages from the old offset to the new
	 * one; the new origin applies at the next updatePageOffsets.
	 */
	public void setUserOffsetX(final int x) {
		previousUserOffsetX = userOffsetX;
		userOffsetX = x;		
	}
	
	public void setUserOffsetY(final int y) {
		previousUserOffsetY = userOffsetY;
		userOffsetY = y;		
	}
	
	public void setVSpacing(int spacingFactor) {
		vSpacing = spacingFactor;
	}
	
	public void swapPages(int leftIndex, int rightIndex) {
		swapPages(leftIndex, rightIndex, true, null);
	}
	
	/**
	 * Swaps two entries in pages, removing the higher index first so the lower one stays valid.
	 * Example: swap 1 and 4 removes page 4 (v1) then page 1 (v2), and reinserts v1 at 1 and v2 at
	 * 4. Any index out of range throws inside the try; the list is restored and nothing happens.
	 * Child order does not change.
	 */
	public void swapPages(int leftIndex, int rightIndex, boolean animate, OnMotionCompleteListener l) {
		
		final ArrayList pages = this.pages;
		
		int i1 = Math.max(leftIndex, rightIndex);
		int i2 = Math.min(leftIndex, rightIndex);
		
		View v1 = null;
		View v2 = null;
		
		if (i1 == i2) {
			return;
		}
		
		try {
			v1 = (View) pages.remove(i1);
			v2 = (View) pages.remove(i2);
		} catch (Exception e) {
			if (v1 != null) {
				pages.add(i1, v1);
			}
			v1 = null;
		}
		
		if (v1 == null || v2 == null) {
			return;
		}
		
		pages.add(i2, v1);
		pages.add(i1, v2);
		
		// Both pages get state 1 so layoutPages leaves their positions to SwapMotion; its end
		// listener clears the states and relays out.
		if (animate) {
			swapListener = l;
			LayoutParams lp1 = (LayoutParams) v1.getLayoutParams();
			LayoutParams lp2 = (LayoutParams) v2.getLayoutParams();
			
			lp1.motionState = 1;
			lp2.motionState = 1;
			
			if (swapPlayer.getState() == MotionPlayer.PLAYER_STATE_PLAY) {
				swapPlayer.end();
			}			
			
			swapPlayer.clearMotionList();
			swapPlayer.addMotion(new SwapMotion(v1, swapMotionDuration, Math.abs(i1 - i2), v2));
			swapPlayer.start();		
		}
	}
	
	/**
	 * Per-page state shared by layout and the motions: matrix (extra drawing translation),
	 * motionType and offset (read by LazyScrollMotion), slot position and visible slot from
	 * layoutPages, motionState, and whether the page may use a hardware layer.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		
		private final Matrix matrix = new Matrix();
		private int motionType = 0;
		private float offset = 0;
		private int layoutX = 0;
		private int layoutY = 0;
		private int visibleIndex = -1;
		// 0: idle, 1: shifting/swapping, 2: edit mode scaling, 3: being added or removed
		private int motionState = 0;
		private boolean layerEnabled = true;
		
		public LayoutParams() {
            super(FILL_PARENT, FILL_PARENT);
		}
		
		public LayoutParams(int width, int height) {
            super(width, height);
		}
		
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);            
        }
	}	
	
	/**
	 * Animates one page's scale from startScale to endScale. It also slides the page matrix from
	 * the old user offset to the new one: the translation is (previous - current) * (1 - p),
	 * applied as increments. Example: offset 0 to 100 starts near -100 and reaches 0. The matrix
	 * is reset when the motion ends.
	 */
	private class EditModeMotion extends Motion {
		
		private ArrayList leadingViews = null;
		private ArrayList trailingViews = null;
		
		private float startScale = 1.0f;
		private float endScale = 1.0f;
		/**
		 * Last scale applied, read when a new zoom replaces this one so it starts from here.
		 */
		private float currentScale = 0.0f;
		private float lastTranslateX = 0.0f;
		private float lastTranslateY = 0.0f;
		
		public EditModeMotion(View view, long duration, float startScale, float endScale, ArrayList leadingViews, ArrayList trailingViews) {
			super(view, duration);
			this.startScale = startScale;
			this.endScale = endScale;
			this.leadingViews = leadingViews;
			this.trailingViews = trailingViews;
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return new DecelerateInterpolator(2.0f);
		}

		@Override
		public void onMakeAMotion(View view, float currentPercentage) {
			LayoutParams lp = (LayoutParams) view.getLayoutParams();
			final float scale = startScale + ((endScale - startScale) * currentPercentage);
			
			view.setScaleX(scale);
			view.setScaleY(scale);
			
			currentScale = scale;
			
			final float sizeDif = 1.0f - currentPercentage;

			final float tx = sizeDif * (previousUserOffsetX - userOffsetX);
			final float ty = sizeDif * (previousUserOffsetY - userOffsetY);
			final float incrementTX = tx - lastTranslateX;
			final float incrementTY = ty - lastTranslateY;
			
			lastTranslateX = tx;
			lastTranslateY = ty;			
		
			lp.matrix.postTranslate(incrementTX, incrementTY);
		}
	}		

	class EditModeMotionListener implements AnimatorListener {

		private EditModeMotionListener() {

		}
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		/**
		 * Clears the zoomed page's matrix and motion states, then posts the listener call with the
		 * page's index and the mode, so it runs after the frame. The listener is cleared after one
		 * call, and page layout is requested.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			
			EditModeMotion motion = (EditModeMotion) editModePlayer.getMotion();
			
			if (motion != null) {
				View view = motion.getView();
				
				if (view != null) {
					
					LayoutParams lp = (LayoutParams) view.getLayoutParams();
					lp.matrix.reset();
					
					if (lp.motionState == 2) {
						lp.motionState = 0;
					}
					
					if (motion.leadingViews != null) {
						for (int i = 0; i < motion.leadingViews.size(); ++i) {
							LayoutParams lp2 = (LayoutParams) ((View) motion.leadingViews.get(i)).getLayoutParams();
							if (lp2.motionState == 1) {
								lp2.motionState = 0;								
							}
						}
					}	
					
					if (motion.trailingViews != null) {
						for (int i = 0; i < motion.trailingViews.size(); ++i) {
							LayoutParams lp2 = (LayoutParams) ((View) motion.trailingViews.get(i)).getLayoutParams();
							if (lp2.motionState == 1) {
								lp2.motionState = 0;
							}
						}
					}
					
					final int[] result = new int[] { getPageIndex(view), scrollMode };
					
					if (editModeListener != null) {
						post(new Runnable() {
							public void run() {
								if (editModeListener != null) {
									editModeListener.onCompleted(SCROLL_MOTION_EDIT_MODE, result);
									editModeListener = null;
								}
							}
						});
						
					}
					
					requestLayoutPages();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}		
	}
	
	/**
	 * Moves the two swapped pages past each other by pageDistance spans. The first view (formerly
	 * at the higher index) moves back and the second moves forward from their positions at start.
	 * Example: span 1000, distance 3, at 0.5 each has moved 1500. The second view is held weakly.
	 */
	private class SwapMotion extends Motion {
		
		private WeakReference view2Ref = null;
		private PointF origin2 = new PointF();
		private PointF origin1 = new PointF();
		
		private int pageDistance = 0;
		
		public SwapMotion(final View view1, final long duration, final int pageDistance, final View view2) {
			super(view1, duration);
			this.view2Ref = new WeakReference(view2);
			
			origin1.set(view1.getX(), view1.getY());
			origin2.set(view2.getX(), view2.getY());
			this.pageDistance = pageDistance;
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return null;
		}
		
		public WeakReference getView2Ref() {
			return view2Ref;
		}

		@Override
		public void onMakeAMotion(View view, float currentPercentage) {
			final float swapDistance = pageSpan * pageDistance * currentPercentage;
			final View view2 = (View) view2Ref.get();
			
			if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
				view.setX(origin1.x - swapDistance);
				view2.setX(origin2.x + swapDistance);
			} else {
				view.setY(origin1.y - swapDistance);
				view2.setY(origin2.y + swapDistance);
			}
		}
	}
	
	class SwapMotionListener implements AnimatorListener {
		
		private SwapMotionListener() {

		}	
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		/**
		 * Clears the swapped pages' states and posts their new indices in pages to the listener,
		 * then requests page layout so both snap to their final slots.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			
			SwapMotion motion = (SwapMotion) swapPlayer.getMotion();
			
			if (motion != null) {
				View view1 = motion.getView();
				View view2 = (View) motion.getView2Ref().get();				
				
				if (view1 != null && view2 != null) {
					
					LayoutParams lpView1 = (LayoutParams) view1.getLayoutParams();
					LayoutParams lpView2 = (LayoutParams) view2.getLayoutParams();
					
					if (lpView1.motionState == 1) {
						lpView1.motionState = 0;
					}
					
					if (lpView2.motionState == 1) {
						lpView2.motionState = 0;
					}
					
					final int[] result = new int[] { getPageIndex(view1), getPageIndex(view2) };
					if (swapListener != null) {
						post(new Runnable() {
							public void run() {
								if (swapListener != null) {
									swapListener.onCompleted(SCROLL_MOTION_SWAP, result);
									swapListener = null;
								}
							}
						});
					}
					
					requestLayoutPages();					
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}

	}

	/**
	 * Moves the shifted pages one span from their start positions over the motion, back when
	 * shiftBackward is set and forward otherwise. The removed page's scale goes from pageScale to
	 * 0 and its alpha from 1 to 0.
	 */
	private class RemoveMotion extends Motion {
		
		private ArrayList shiftedViews = null;
		private float[] startPositions = null;
		private boolean shiftBackward = false;
		
		
		public RemoveMotion(View view, long duration, ArrayList shiftedViews, boolean shiftBackward) {
			super(view, duration);
			this.shiftedViews = shiftedViews;
			this.shiftBackward = shiftBackward;
			
			if (this.shiftedViews != null) {
				int size = this.shiftedViews.size();
				if (size > 0) {
					startPositions = new float[size];
					
					if (scrollDirection == MotionPageScrollView.SCROLL_DIRECTION_HORIZONTAL) {
						for (int i = 0; i < size; i++) {
							startPositions[i] = ((View) shiftedViews.get(i)).getX();
						}
					} else {
						for (int i = 0; i < size; i++) {
							startPositions[i] = ((View) shiftedViews.get(i)).getY();
						}
					}
				}
			}			
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return new AnticipateOvershootInterpolator();
		}

		@Override
		public void onMakeAMotion(View view, float currentPercentage) {
			
			if (shiftedViews != null) {
				int length = shiftedViews.size();
				float shift = (shiftBackward ? pageSpan * -1 : pageSpan) * currentPercentage;
				
				if (scrollDirection == MotionPageScrollView.SCROLL_DIRECTION_HORIZONTAL) {
					for (int i = 0; i < length; i++) {
						((View) shiftedViews.get(i)).setX(startPositions[i] + shift);							
					}
				} else {
					for (int i = 0; i < length; i++) {
						((View) shiftedViews.get(i)).setY(startPositions[i] + shift);							
					}
						
				}
			}
			
			final float shirink = 1 - currentPercentage;
			final float newScale = pageScale * shirink;
			view.setScaleX(newScale);
			view.setScaleY(newScale);
			view.setAlpha(shirink);
		}
	}	
	
	/**
	 * Reports the page's index before removal, so the listener sees where it was, then removes it
	 * immediately.
	 */
	private class RemoveRunnable implements Runnable {
		
		private View view;
		
		public RemoveRunnable(View view) {
			this.view = view;
		}
		
		public void run() {
			int result = getPageIndex(view);
			if (removeListener != null) {
				removeListener.onCompleted(SCROLL_MOTION_REMOVE, new int[] { result });
				removeListener = null;
			}
			removePageImmediately(view);						
		}		
	}
	
	private class RemoveMotionListener implements AnimatorListener {
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		/**
		 * Clears motion states and queues the real removal for the next animation frame, so the
		 * view leaves the group after the motion's last frame.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			
			RemoveMotion motion = (RemoveMotion) removePlayer.getMotion();
			
			if (motion != null && motion.shiftedViews != null) {
				View deletedView = motion.getView();
				
				if (deletedView != null) {
					LayoutParams lp = (LayoutParams) deletedView.getLayoutParams();					
					lp.motionState = 0;
				}
				
				for (int i = 0; i < motion.shiftedViews.size(); ++i) {
					LayoutParams lp = (LayoutParams) ((View) motion.shiftedViews.get(i)).getLayoutParams();

					if (lp.motionState == 1) {
						lp.motionState = 0;
					}
				}				
				
				ViewCompat.postOnAnimation(MotionPageScrollView.this, new RemoveRunnable(deletedView));
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}
	}	
	
	/**
	 * Moves the shifted pages forward one span from where animateAddPage put them. The added
	 * page's scale grows from 0 to pageScale and its alpha from 0 to 1.
	 */
	private class AddMotion extends Motion {
		
		private ArrayList shiftedViews = null;
		private float[] startPositions = null;
		
		
		public AddMotion(View view, long duration, ArrayList shiftedViews, boolean shiftBackward) {
			super(view, duration);
			this.shiftedViews = shiftedViews;
			if (this.shiftedViews != null) {
				int size = this.shiftedViews.size();
				if (size > 0) {
					startPositions = new float[size];
					
					if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
						for (int i = 0; i < size; i++) {
							startPositions[i] = ((View) shiftedViews.get(i)).getX();
						}
					} else {
						for (int i = 0; i < size; i++) {
							startPositions[i] = ((View) shiftedViews.get(i)).getY();
						}
					}
				}
			}			
		}

		@Override
		public TimeInterpolator getInterpolator() {
			return new OvershootInterpolator();
		}

		@Override
		public void onMakeAMotion(View view, float currentPercentage) {
			if (shiftedViews != null) {
				int length = shiftedViews.size();							
				float shift = pageSpan * currentPercentage;
				
				if (scrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
					for (int i = 0; i < length; i++) {
						((View) shiftedViews.get(i)).setX(startPositions[i] + shift);							
					}
				} else {
					for (int i = 0; i < length; i++) {
						((View) shiftedViews.get(i)).setY(startPositions[i] + shift);							
					}
						
				}
			}
			
			final float newScale = pageScale * currentPercentage;
			view.setScaleX(newScale);
			view.setScaleY(newScale);
			view.setAlpha(currentPercentage);						
		}
	}	
	
	class AddMotionListener implements AnimatorListener {
		
		private AddMotionListener() {

		}	
		
		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		/**
		 * Reads the added page's index before clearing states. It posts the one-shot listener call
		 * and requests page layout so shifted pages settle into their recorded slots.
		 */
		@Override
		public void onAnimationEnd(Animator animation) {
			
			AddMotion motion = (AddMotion) addPlayer.getMotion();
			
			if (motion != null && motion.shiftedViews != null) {
				View addedPage = motion.getView();
				
				if (addedPage != null) {
					
					final int result = getPageIndex(addedPage);					
					
					LayoutParams lp = (LayoutParams) addedPage.getLayoutParams();					
					lp.motionState = 0;
					
					for (int i = 0; i < motion.shiftedViews.size(); ++i) {
						LayoutParams lp2 = (LayoutParams) ((View) motion.shiftedViews.get(i)).getLayoutParams();

						if (lp2.motionState == 1) {
							lp2.motionState = 0;
						}
					}
					
					if (addListener != null) {
						MotionPageScrollView.this.post(new Runnable() {
							public void run() {
								if (addListener != null) {
									final int[] pageIndex = new int[] { result };
									addListener.onCompleted(SCROLL_MOTION_ADD, pageIndex);
									addListener = null;
								}
							}
						});						
					}

					requestLayoutPages();
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}

		@Override
		public void onAnimationStart(Animator animation) {
			
		}
	}	
	
}
