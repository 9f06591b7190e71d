/*
 * Displays one ImageView inside a ViewGroup and lets the user pinch-zoom, double-tap zoom, drag
 * and fling it. onTouchEvent tracks pointers and scrolls the container for drags, then hands every
 * event to a scale detector and a gesture detector, whose listeners start zoom, fit or fling
 * animations. Those animations run on two Scrollers, one for scroll position and one for scale
 * encoded as an integer. computeScroll advances them frame by frame and picks its work from a
 * bitmask held in ScrollStateManager. Scale is applied with setScaleX/setScaleY on the child, and
 * position with the container's own scrollTo. When a touch or animation ends, onScrollFinished
 * animates an out-of-range scale back to fit or maximum, or snaps the image back inside the view.
 */
package com.skplanet.beanstalk.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayDeque;

/**
 * 확대, 축소, 스크롤이 가능한 ImageView 컨테이너.
 */
public class MotionImageView extends ViewGroup implements InnerScrollable {

    // Scroll state bits.
    private static final int SCROLL_ACTION_MOVE = 0x01;
    /**
     * SCALE is tested before MOVE in computeScroll, so when both bits are set mScaleScroller
     * drives the frame. startScrollAnimation, DragRunnable and startFling clear SCALE to hand
     * control to mScroller.
     */
    private static final int SCROLL_ACTION_SCALE = 0x02;
    /**
     * Set by queueDrag while one-finger drags are queued. When the running scroller finishes,
     * continueScroll then starts the next queued drag instead of settling, and ACTION_UP ends the
     * mode.
     */
    private static final int SCROLL_ACTION_CONTINUOUS = 0x04;
    /**
     * Set by the double-tap, fit and max zoom animations. While it is set, onTouchDown leaves the
     * scrollers running, canStartDrag refuses drags and onScrollFinished skips its bounds checks.
     */
    private static final int SCROLL_ACTION_DOUBLETAP_ZOOM = 0x08;
    /**
     * Marks a running animation. While it is set, onScale ignores pinches. startFling refuses to
     * start unless the running animation is a continuous drag, and startZoomSettle unless it is a
     * continuous scale.
     */
    private static final int SCROLL_MODE_SETTLING = 0x20;
    /**
     * Selects the inertial paths applyFlingScroll and applyZoomFling and blocks drags in
     * canStartDrag. It is the one bit mScrollSettleRunnable keeps.
     */
    private static final int SCROLL_MODE_FLING = 0x40;

    /**
     * Holds the bitmask of the constants above. selectScrollState ANDs, so it keeps only the given
     * bits: a state of MOVE|SETTLING|FLING (0x61) becomes 0x40 after selectScrollState(0x40), and
     * selectScrollState(0) clears everything.
     */
    private static final class ScrollStateManager {
        private int mState;

        public void setScrollState(final int state) {
            mState = state;
        }

        public int getScrollState() {
            return mState;
        }

        public void addScrollState(final int state) {
            mState |= state;
        }

        public void removeScrollState(final int state) {
            mState &= ~(state);
        }

        public void selectScrollState(final int state) {
            mState &= state;
        }
    }

    /**
     * The one child. onMeasure sizes it to the drawable's intrinsic size and onLayout centres it,
     * so setScale scales it about its own centre (the default pivot) and scrolling the container
     * moves it.
     */
    ImageView mImageView = null;

    /**
     * Multipliers of the fit scale that onLayout computes. Snapping back stops at 6 times fit,
     * zoomAt never goes past 12 times fit, and 0.5 times fit is the floor for zoomAt and
     * applyZoomFling.
     */
    private final float DEFAULT_MAX_SCALE = 6;

    private final float DEFAULT_MAX_LIMIT_SCALE = 12;

    private final float DEFAULT_FIT_SCALE = 1;

    private final float DEFAULT_MIN_SCALE = (DEFAULT_FIT_SCALE * 0.5f);

    /**
     * Overwritten in onLayout. For example, a 2000x1000 image in a 1000x1000 view gives fit 0.5,
     * max 3, hard limit 6 and min 0.25.
     */
    private float mFitScale = DEFAULT_FIT_SCALE;
    private float mMaxScale = DEFAULT_MAX_SCALE;
    private float mMinScale = DEFAULT_MIN_SCALE;
    private float mMaxLimitScale = DEFAULT_MAX_LIMIT_SCALE;

    private MotionScaleGestureDetector mScaleDetector = null;
    private MotionGestureDetector mGestureDetector = null;

    /**
     * Changed only through setScale, which also refreshes mScaledWidth and mScaledHeight from it.
     */
    private float mScale = 1;

    /**
     * Captured in onLayout from the measured sizes. With a drawable set, the image sizes equal its
     * intrinsic size because of onMeasure.
     */
    private int mImageWidth = 0;
    private int mImageHeight = 0;
    private int mViewWidth = 0;
    private int mViewHeight = 0;

    /**
     * On-screen size of the image at mScale. Every bounds test (clampDelta, isInsideImage,
     * snapBackIfOutOfBounds, applyFlingScroll) compares it with the view size.
     */
    private float mScaledWidth = 0;
    private float mScaledHeight = 0;

    /**
     * mScroller drives the scroll position for drags, snap-backs and flings. mScaleScroller
     * animates scale along its x axis as scale times mScaleUnit, with deceleration.
     */
    private Scroller mScroller = null;
    private Scroller mScaleScroller = null;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL resets the touch state. Those two
     * cases do their clean-up only when it is set.
     */
    private boolean mActive = false;

    private float mEpsilon = 0.001f;
    /**
     * Passed as units to VelocityTracker.computeCurrentVelocity, so tracked velocities are in
     * pixels per 10 seconds, ten times the per-second values.
     */
    private int mVelocityUnit = 10000;
    private int mDurationMax = 500;
    /**
     * Scale is carried in mScaleScroller as an integer: scale 1.5 becomes 15000. getCurrX() times
     * mScaleUnitConvertRatio turns it back into an absolute scale for zoomAt.
     */
    private int mScaleUnit = 10000;
    private float mScaleUnitConvertRatio = 0.0001f;
    /**
     * Bounds for the doubled fling velocity in onFling.
     */
    private int mMinFlingVelocity = -2000;
    private int mMaxFlingVelocity = 2000;
    /**
     * Fling bounds wide enough that mScroller.fling does not stop at them. Edges are applied per
     * frame in applyFlingScroll instead.
     */
    private int mMaxValue = 100000000; // 1 억제한다.
    /**
     * Scroll position when the fling started. applyFlingScroll subtracts the distance the fling
     * has travelled from it.
     */
    private int mStartX = 0;
    private int mStartY = 0;
    /**
     * Last scale factor reported by the detector. Above 1 means the pinch was growing, which sets
     * the sign of the settle in onScaleEnd.
     */
    private float mLastScale = 1.0f;

    /**
     * Fractional part dropped when zoomAt truncates its scroll goal. getFloatScrollX adds it back,
     * so repeated zoom frames do not accumulate rounding. For example, a goal of 100.7 scrolls to
     * 100 and keeps 0.7 for the next zoom.
     */
    private float mRestX = 0;
    private float mRestY = 0;

    /**
     * Last position of the tracked pointer. The drag paths add the truncated fraction of each step
     * to it, so the fraction is not lost on the next move.
     */
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;

    /**
     * Id of the pointer whose moves drive drags. onPointerUp moves it to another pointer when this
     * one lifts.
     */
    private int mPointerId = MotionEvent.INVALID_POINTER_ID;
    private int mSecondPointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * Obtained lazily in onTouchEvent and recycled in resetTouchState, so each gesture after an up
     * or cancel starts with a new tracker.
     */
    private VelocityTracker mVelocityTracker = null;
    private int mTouchMaxFlingVelocity = 0;
    private int mTouchMinFlingVelocity = 0;
    /**
     * Pointer count of the latest ACTION_MOVE. onDragMove scrolls only for one or two pointers.
     */
    private int mPointerCount = 0;

    /**
     * Velocities of pointer ids 0 and 1, stored at each ACTION_POINTER_UP. onScaleEnd uses the
     * largest magnitude as the inertial zoom speed.
     */
    private float[] mXVelocity = new float[2];
    private float[] mYVelocity = new float[2];

    private int mTouchSlop = 0;
    /**
     * This field is per instance, so the setting applies to this view only.
     */
    private boolean mTouchEventSkipDragging = false;

    /**
     * Centring offset of the image at fit scale, set in onLayout. computeScaledPoint aims the fit
     * animation at it.
     */
    private int mOffsetX = 0;
    private int mOffsetY = 0;

    /**
     * Point in view coordinates that scale animations zoom about. It is set before each animation
     * and read by applyZoomFling and applyZoomScroll.
     */
    private float mFocusX = 0;
    private float mFocusY = 0;

    /**
     * mFitting is true while the image rests at fit scale; it blocks drags, flings and canScroll
     * and makes a double tap zoom in. Each zoomAt frame clears mFitting, so mWillFit marks a
     * running fit animation and lets completeScrollSettling set mFitting once it ends.
     */
    private boolean mFitting = true;
    private boolean mWillFit = false;

    /**
     * Queue of pending drag animations for the skip-dragging mode. mDraggingCount counts moves so
     * that queueDrag handles only every sixth one.
     */
    private ArrayDeque<DragRunnable> mDrags;
    private int mDraggingCount = 0;

    private ScrollStateManager mScrollStateManager = new ScrollStateManager();

    /**
     * Run directly from completeScrollSettling, not posted. It clears the fling bit first so that
     * onScrollFinished goes on to its bounds checks.
     */
    private final Runnable mFlingEndRunnable = new Runnable() {
        @Override
        public void run() {
            removeScrollState(SCROLL_MODE_FLING);
            onScrollFinished("mFlingEndRunnable");
        }
    };

    /**
     * Keeping only FLING clears SETTLING and all action bits, so computeScroll stops driving
     * either scroller.
     */
    private final Runnable mScrollSettleRunnable = new Runnable() {
        @Override
        public void run() {
            // 플링 모드 비트만 남긴다.
            selectScrollState(SCROLL_MODE_FLING);
        }
    };

    private final class ScaleListener extends
            MotionScaleGestureDetector.SimpleOnScaleGestureListener {
        private final String mTag = "ScaleListener";

        /**
         * Starts inertial zoom after a pinch, using the largest velocity magnitude from the last
         * pointer-up (3000 and -5000 give 5000). If the scale is already outside fit..max it skips
         * inertia and leaves onScrollFinished to pull the scale back. Otherwise it raises the
         * speed to at least the system minimum fling velocity and zooms in or out by the direction
         * of the last factor.
         */
        @Override
        public void onScaleEnd(final MotionScaleGestureDetector detector) {
            int velocity = 0;

            velocity = (int) Math.max(
                    Math.max(Math.abs(mXVelocity[0]), Math.abs(mXVelocity[1])),
                    Math.max(Math.abs(mYVelocity[0]), Math.abs(mYVelocity[1])));
            if (mFitScale > mScale) {
                velocity = 0;
            }
            if (mMaxScale < mScale) {
                velocity = 0;
            }
            if (velocity != 0) {
                velocity = Math.max(velocity, mTouchMinFlingVelocity);
                // A last factor of exactly 1.0 starts no settle.
                if (mLastScale > 1.0f) {
                    // 확대.
                    startZoomSettle(velocity, (int)detector.getFocusX(), (int)detector.getFocusY());
                } else if (mLastScale < 1.0f) {
                    // 축소.
                    startZoomSettle(-1 * velocity, (int)detector.getFocusX(), (int)detector.getFocusY());
                }
            }

        }

        /**
         * Ignored while an animation settles or when the focus lies outside the image. Otherwise
         * it multiplies the current scale by the detector's factor and zooms about the focus.
         */
        @Override
        public boolean onScale(final MotionScaleGestureDetector detector) {
            if ((getScrollState() & SCROLL_MODE_SETTLING) == SCROLL_MODE_SETTLING) {
                return false;
            }

            // For example, scale 1.2 with factor 1.05 asks for 1.26. zoomAt clamps the result to
            // mMinScale..mMaxLimitScale.
            float currentScale = mScale * detector.getScaleFactor();

            final float focusX = detector.getFocusX();
            final float focusY = detector.getFocusY();

            if (!isInsideImage(focusX, focusY)) {
                return false;
            }

            zoomAt(currentScale, focusX, focusY);

            mLastScale = detector.getScaleFactor();

            return true;
        }

    }

    private final class DoubleTapListener implements
            MotionGestureDetector.OnDoubleTapListener {
        private final String mTag = "DoubleTapListener";

        /**
         * Uses the first pointer as the focus and ignores taps outside the image. At fit scale it
         * zooms in to the cover scale; otherwise it animates back to fit.
         */
        @Override
        public boolean onDoubleTap(final MotionEvent e) {
            boolean result = false;

            mFocusX = e.getX(0);
            mFocusY = e.getY(0);

            if (!isInsideImage(mFocusX, mFocusY)) {
                return result;
            }

            if (mFitting) {
                mFitting = false;
                startDoubleTapZoom(mFocusX, mFocusY);
            } else {
                applyZoomReset(true);
            }

            result = true;
            return result;
        }

        @Override
        public boolean onDoubleTapEvent(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            return false;
        }

    }

    private final class MotionGestureListener implements
            MotionGestureDetector.OnGestureListener {

        @Override
        public boolean onDown(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2,
                float velocityX, float velocityY) {
            if (mFitting) {
                return false;
            }

            final int scrollX = getScrollX();
            final int scrollY = getScrollY();

            // velocityX 클수록 속도 빠름.
            // 최대 최소를 지정하여 속도를 적당한 수준으로 설정한다.

            velocityX = Math.max(mMinFlingVelocity,
                    Math.min(velocityX * 2, mMaxFlingVelocity));
            // A fit-scale image does not fling. Velocities are doubled and clamped to ±2000, so
            // 1500 becomes 2000 and -400 becomes -800, and the fling then starts from the current
            // scroll position.
            velocityY = Math.max(mMinFlingVelocity,
                    Math.min(velocityY * 2, mMaxFlingVelocity));

            startFling(scrollX, scrollY, (int) velocityX, (int) velocityY);

            return true;
        }

        @Override
        public void onLongPress(final MotionEvent e) {

        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                final float distanceX, final float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            return false;
        }
    }

    /**
     * drag이벤트를 지연 처리한다.
     */
    private final class DragRunnable implements Runnable {
        /**
         * Start scroll, scroll delta and duration of one queued drag. using turns true once run
         * starts the drag, after which getAvailableDragRunnable drops it from the queue.
         */
        public int sx;
        public int sy;
        public int dx;
        public int dy;
        public int duration;
        public boolean using = false;

        public int getFinalX() {
            return sx + dx;
        }

        public int getFinalY() {
            return sy + dy;
        }

        /**
         * Hands mScroller a linear scroll for this drag. queueDrag caps duration at 30, so the
         * 80..160 clamp here gives 80 ms for every queued drag.
         */
        @Override
        public void run() {
            removeScrollState(SCROLL_ACTION_SCALE);
            addScrollState(SCROLL_MODE_SETTLING | SCROLL_ACTION_MOVE);

            this.duration = Math.min(Math.max(this.duration, 80), 160);
            mScroller.startScroll(this.sx, this.sy, this.dx, this.dy,
                    this.duration);
            using = true;
        }
    }

    /**
     * 새로운 instance 를 생성한다.
     * 
     * @param context
     *            Context
     */
    public MotionImageView(final Context context) {
        super(context);
        init(context, new ImageView(context));
    }

    /**
     * Initialize.
     * 
     * @param context
     *            Context
     * @param imageView
     *            ImageView
     */
    public void init(final Context context, final ImageView imageView) {
        mImageView = imageView;
        // CENTER draws the drawable at its intrinsic size with no matrix scaling. Zoom comes from
        // the view's scaleX and scaleY instead.
        mImageView.setScaleType(ImageView.ScaleType.CENTER);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Caps the child at the screen size.
        mImageView.setMaxWidth(metrics.widthPixels);
        mImageView.setMaxHeight(metrics.heightPixels);

        // With a hardware layer, scale changes are applied to the layer's rendered texture instead
        // of redrawing the image content.
        imageView.setLayerType(LAYER_TYPE_HARDWARE, null);

        addView(mImageView);

        // Both detectors receive every event from onTouchEvent after its own handling. Their
        // listeners start the zoom, fit and fling animations.
        mScaleDetector = new MotionScaleGestureDetector(context,
                new ScaleListener());

        mGestureDetector = new MotionGestureDetector(context,
                new MotionGestureListener());
        mGestureDetector.setOnDoubleTapListener(new DoubleTapListener());

        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();

        // Linear motion for drags and snap-backs, deceleration for scale animations.
        mScroller = new Scroller(getContext(), new LinearInterpolator());
        mScaleScroller = new Scroller(getContext(),
                new DecelerateInterpolator());

        setWillNotDraw(true);

        mDrags = new ArrayDeque<DragRunnable>();

    }

    /**
     * 새로운 instance 를 생성한다.
     * 
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     */
    public MotionImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, new ImageView(context));
    }
    
    /**
     * 새로운 instance 를 생성한다.
     * 
     * @param context
     *            Context
     * @param attrs
     *            AttributeSet
     * @param defStyle
     *            int
     */
    public MotionImageView(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        init(context, new ImageView(context));
    }

    /**
     * 주어진 {@code ImageView} 로 새로운 instance 를 생성한다.
     * 
     * @param context
     *            Context
     * @param imageView
     *            ImageView
     */
    public MotionImageView(final Context context, final ImageView imageView) {
        super(context);
        init(context, imageView);
    }

    /**
     * Runs on every layout pass. With a drawable, fit scale is the smaller of the two
     * view-to-image ratios so the whole image shows, and the zoom bounds are derived from it. The
     * child is centred at its intrinsic size and the zoom is reset without animation, so any
     * relayout returns the image to fit scale and scroll 0,0.
     */
    @Override
    public void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        Drawable drawable = mImageView.getDrawable();

        if (drawable == null) {
            mImageView.layout(0, 0, right - left, bottom - top);
            return;
        }

        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();

        mViewWidth = getMeasuredWidth();
        mViewHeight = getMeasuredHeight();
        mImageWidth = mImageView.getMeasuredWidth();
        mImageHeight = mImageView.getMeasuredHeight();

        float sw = (float) mViewWidth / (float) mImageWidth;
        float sh = (float) mViewHeight / (float) mImageHeight;
        // For example, a 1000x1000 view with a 2000x1000 image gives sw 0.5 and sh 1, so scale
        // 0.5, dx 0 and dy 250.
        float scale = sw < sh ? sw : sh;

        float dx = (mViewWidth - mImageWidth * scale) * 0.5f;
        float dy = (mViewHeight - mImageHeight * scale) * 0.5f;

        mOffsetX = (int) dx;
        mOffsetY = (int) dy;

        mMaxScale = DEFAULT_MAX_SCALE * scale;
        mMaxLimitScale = DEFAULT_MAX_LIMIT_SCALE * scale;
        mFitScale = DEFAULT_FIT_SCALE * scale;
        mMinScale = DEFAULT_MIN_SCALE * scale;

        if (dw > 0 && dh > 0) {
            // Centres the unscaled child. With view width 1000 and dw 2000, l is -500 and r is
            // 1500; scaling about its centre by 0.5 then spans 0..1000.
            int l = (int) ((right - left) * 0.5f - dw * 0.5f);
            int t = (int) ((bottom - top) * 0.5f - dh * 0.5f);
            int r = (int) (dw * 0.5f + (right - left) * 0.5f);
            int b = (int) (dh * 0.5f + (bottom - top) * 0.5f);
            mImageView.layout(l, t, r, b);
            applyZoomReset(false);
        } else {
            mImageView.layout(0, 0, right - left, bottom - top);
        }

    }

    /**
     * Takes the size the parent offers and measures the child exactly at the drawable's intrinsic
     * size, so mImageWidth and mImageHeight are in drawable pixels. Without a drawable, or with a
     * non-positive intrinsic size, the child fills the view. OR-ing EXACTLY with a size builds an
     * exact measure spec.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        setMeasuredDimension(
                getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        Drawable drawable = mImageView.getDrawable();

        if (drawable == null) {
            mImageView.measure(MeasureSpec.EXACTLY | w, MeasureSpec.EXACTLY | h);
            return;
        }

        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();

        if (dw > 0 && dh > 0) {
            mImageView.measure(MeasureSpec.EXACTLY | dw,
                    MeasureSpec.EXACTLY | dh);
        } else {
            mImageView.measure(MeasureSpec.EXACTLY | w, MeasureSpec.EXACTLY
                    | h);
        }
    }

    /**
     * Runs its own pointer and drag handling first, then feeds the event to the scale detector and
     * the gesture detector. It returns true for every event so the whole stream keeps arriving
     * here.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        // 공통 로직.
        mVelocityTracker.addMovement(event);

        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            onTouchDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            // Recorded before dragging because onDragMove picks its path by pointer count.
            mPointerCount = event.getPointerCount();
            int pointeIndex = event.findPointerIndex(mPointerId);

            int lx = (int) event.getX(pointeIndex);
            int ly = (int) event.getY(pointeIndex);

            // At fit scale, moves cause no drag, but the detectors still see them.
            if (!mFitting) {
                onDragMove(lx, ly);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (mActive) {
                resetTouchState();
            }
            mPointerId = MotionEvent.INVALID_POINTER_ID;
            break;
        // This runs before the detectors see ACTION_UP. A continuous drag still settling is ended
        // here so the following fling can start; a snap-back or scale correction started here
        // sets SCROLL_MODE_SETTLING, and the following onFling then returns in startFling.
        case MotionEvent.ACTION_UP:
            if (mActive) {
                resetTouchState();
                if ((getScrollState() & SCROLL_ACTION_CONTINUOUS) == SCROLL_ACTION_CONTINUOUS) {
                    // Cuts the queued-drag animation short at its current position. Clearing every
                    // bit then lets onScrollFinished run its bounds checks.
                    if (!mScroller.isFinished()) {
                        mScroller.abortAnimation();
                        scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                    }
                    selectScrollState(0);
                }
                onScrollFinished("ACTION_UP");
            }
            mPointerId = MotionEvent.INVALID_POINTER_ID;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            if (mSecondPointerId == MotionEvent.INVALID_POINTER_ID) {
                mSecondPointerId = event.getPointerId(event.getPointerCount() - 1);
            }
            break;
        case MotionEvent.ACTION_POINTER_UP:
            onPointerUp(event);
            // onPointerUp may have switched mPointerId, so the last position is reloaded from that
            // pointer to keep the next move's delta from jumping.
            final int activePointerIndex = event.findPointerIndex(mPointerId);
            mLastMotionX = (int) event.getX(activePointerIndex);
            mLastMotionY = (int) event.getY(activePointerIndex);
            break;
        default:
            break;
        }

        // 제스쳐 감지기에 이벤트를 전달한다.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Only the first pointer of a gesture is recorded. A down stops both scrollers and clears
     * every state bit, so touching halts flings and snap-backs. The exception is a running
     * double-tap, fit or max zoom animation, which a new touch does not interrupt.
     */
    private void onTouchDown(final MotionEvent event) {
        if (mPointerId == MotionEvent.INVALID_POINTER_ID) {
            float x = event.getX(0);
            float y = event.getY(0);
            mLastMotionX = x;
            mLastMotionY = y;
            mPointerId = event.getPointerId(0);
        }

        if ((getScrollState() & SCROLL_ACTION_DOUBLETAP_ZOOM) == 0) {
            mScroller.forceFinished(true);
            mScaleScroller.forceFinished(true);
            setScrollState(0);
        }

        mActive = true;
    }

    /**
     * Drags only when canStartDrag allows it. Two pointers always scroll at once. One pointer
     * queues in skip-dragging mode and scrolls at once otherwise; other pointer counts are
     * ignored.
     */
    private void onDragMove(final int x, final int y) {
        if (!canStartDrag(x, y)) {
            return;
        }

        if (mPointerCount == 2) {
            scrollByDrag(x, y);
        } else if (mPointerCount == 1) {
            if (mTouchEventSkipDragging) {
                queueDrag(x, y);
            } else {
                scrollByDrag(x, y);
            }
        }
    }

    /**
     * Handles moves 0, 6, 12 and so on of a one-finger drag. mLastMotionX changes only on handled
     * moves, so each delta covers all the skipped ones. For example, last 200 and now 170 give
     * delta 30, a 30 px scroll that makes the content follow the finger left.
     */
    private void queueDrag(final int x, final int y) {
        // 드랙 이벤트를 지연 처리한다.
        // 드랙 이벤트의 재 처리를 위해 현재 좌표를 갱신한다.
        // ACTION_MOVE가 너무 많이 들어와서 여섯 번에 한 번만 처리한다.
        if (mDraggingCount % 6 != 0) {
            mDraggingCount++;
            return;
        }

        float deltaX = -1 * x;
        float deltaY = -1 * y;

        deltaX = mLastMotionX + deltaX;
        deltaY = mLastMotionY + deltaY;

        // Zeroes the delta on any axis where the image is narrower than the view.
        PointF delta = clampDelta(deltaX, deltaY);
        final float modifiedDeltaX = delta.x;
        final float modifiedDeltaY = delta.y;

        // 현재 위치 확인.
        mLastMotionX = x;
        mLastMotionY = y;

        int dragDeltaX = (int) modifiedDeltaX;
        int dragDeltaY = (int) modifiedDeltaY;

        // The truncated fraction (0.6 of 30.6) is added to mLastMotionX so the next delta includes
        // it.
        float dragRestX = modifiedDeltaX - dragDeltaX;
        float dragRestY = modifiedDeltaY - dragDeltaY;
        mLastMotionX += dragRestX;
        mLastMotionY += dragRestY;

        // Apart from the first handled move, only a drag added to an empty queue asks for a frame.
        // Otherwise the frame loop in runQueuedDrag picks the new entry up.
        boolean requestAnimation = true;
        // With more than one entry queued, this delta is added to the newest entry instead of
        // growing the queue, so the queue never holds more than two entries.
        if (mDrags.size() > 1) {
            // 두개 이상의 Drag 이벤트가있으면, 기존의 마지막 이벤트 갱신.
            DragRunnable dr = mDrags.getLast();
            dr.dx += dragDeltaX;
            dr.dy += dragDeltaY;
            requestAnimation = false;
        } else {
            // 새로운 Drag 이벤트 생성.

            int sx = 0, sy = 0;
            // A new entry starts where the previous one ends, or at the current scroll when the
            // queue is empty.
            if (mDrags.isEmpty()) {
                // 최초 이벤트의 경우
                sx = getScrollX();
                sy = getScrollY();
            } else {
                DragRunnable dr = mDrags.getLast();
                sx = dr.getFinalX();
                sy = dr.getFinalY();
                requestAnimation = false;
            }

            // 이벤트 생성.
            DragRunnable dr = new DragRunnable();
            dr.sx = sx;
            dr.sy = sy;
            dr.dx = dragDeltaX;
            dr.dy = dragDeltaY;
            // Length of the delta capped at 30; (3,4) gives 5. DragRunnable.run later raises it to
            // 80 ms.
            dr.duration = (int) Math.min(
                    Math.sqrt(dr.dx * dr.dx + dr.dy * dr.dy), 30);
            mDrags.addLast(dr);
        }
        // Replaces any earlier state, dropping the flags of earlier animations, with a continuous
        // settling move.
        selectScrollState(0);
        addScrollState(SCROLL_ACTION_MOVE | SCROLL_ACTION_CONTINUOUS | SCROLL_MODE_SETTLING);

        if (mDraggingCount == 0 || requestAnimation) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

        mDraggingCount++;
    }

    /**
     * Applies the same delta as queueDrag, but at once. The fraction dropped from the absolute
     * target (130.4 scrolled as 130) is added to mLastMotionX for the next move.
     */
    private void scrollByDrag(final int x, final int y) {
        int currentScrollX = getScrollX();
        int currentScrollY = getScrollY();

        float deltaX = -1 * x;
        float deltaY = -1 * y;

        deltaX = mLastMotionX + deltaX;
        deltaY = mLastMotionY + deltaY;

        PointF delta = clampDelta(deltaX, deltaY);
        final float modifiedDeltaX = delta.x;
        final float modifiedDeltaY = delta.y;

        // 현재 위치 확인.
        mLastMotionX = x;
        mLastMotionY = y;

        final float scrolledX = modifiedDeltaX + currentScrollX;
        final float scrolledY = modifiedDeltaY + currentScrollY;

        int intScrolledX = (int) scrolledX;
        int intScrolledY = (int) scrolledY;

        float restX = scrolledX - intScrolledX;
        float restY = scrolledY - intScrolledY;
        mLastMotionX += restX;
        mLastMotionY += restY;

        scrollTo(intScrolledX, intScrolledY);
    }

    /**
     * Stores velocities for pointer ids 0 and 1 at each pointer-up, for onScaleEnd. If the tracked
     * pointer lifts, tracking moves to whichever of index 0 or 1 is not lifting, and the tracker
     * is cleared.
     */
    private void onPointerUp(final MotionEvent event) {
        int pointIndex = event.getActionIndex();
        int pointId = event.getPointerId(pointIndex);

        mVelocityTracker.computeCurrentVelocity(mVelocityUnit,
                mTouchMaxFlingVelocity);

        mXVelocity[0] = mVelocityTracker.getXVelocity(0);
        mYVelocity[0] = mVelocityTracker.getYVelocity(0);

        mXVelocity[1] = mVelocityTracker.getXVelocity(1);
        mYVelocity[1] = mVelocityTracker.getYVelocity(1);

        if (pointId == mPointerId) {
            final int newPointerIndex = pointIndex == 0 ? 1 : 0;
            mLastMotionX = event.getX(newPointerIndex);
            mLastMotionY = event.getY(newPointerIndex);
            mPointerId = event.getPointerId(newPointerIndex);

            if (mVelocityTracker != null) {
                mVelocityTracker.clear();
            }
        }
    }

    /**
     * Ends the touch: it drops pending drags, restarts the every-sixth sampling at zero and
     * recycles the tracker.
     */
    private void resetTouchState() {
        mActive = false;

        mDrags.clear();
        mDraggingCount = 0;

        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Inertial zoom after a pinch. During another animation it starts only over a continuous
     * scale, which it cancels. The scale moves by velocity/8 units. For example, velocity 8000 at
     * scale 1.0 gives ex 1000, a step of +0.1 to 1.1; s2 is 1.1, so the duration formula gives
     * 130, which is raised to the 200 ms floor.
     */
    private void startZoomSettle(final int velocity, final int focusX, final int focusY) {
        if ((getScrollState() & SCROLL_MODE_SETTLING) == SCROLL_MODE_SETTLING) {
            if ((getScrollState() & SCROLL_ACTION_CONTINUOUS) != SCROLL_ACTION_CONTINUOUS ||
                    (getScrollState() & SCROLL_ACTION_SCALE) != SCROLL_ACTION_SCALE) {
                return;
            } else {
                mScaleScroller.forceFinished(true);
            }
        }

        removeScrollState(SCROLL_ACTION_MOVE);
        addScrollState(SCROLL_ACTION_SCALE | SCROLL_MODE_FLING | SCROLL_MODE_SETTLING);

        int sx = (int) (mScale * mScaleUnit);
        // An arithmetic shift, so negative velocities zoom out: -8000 gives -1000.
        int scaleFactor = velocity >> 3;
        int ex = scaleFactor;

        // 200 ~ 400 millseconds.
        float s1 = Math.abs(mScale + ex * mScaleUnitConvertRatio);
        float s2 = (mScale > ex) ? mScale / s1 : s1 / mScale;
        int duration = (int) Math.max(200.0f, Math.min((s2 - mScale) * 300 + 100, 400.0f));
        mScaleScroller.startScroll(sx, 0, ex, 0, duration);
        ViewCompat.postInvalidateOnAnimation(this);

        // The focus is stored after startScroll because the first zoom frame runs later, in
        // computeScroll, and reads it there.
        mFocusX = focusX;
        mFocusY = focusY;
    }

    /**
     * Without animation, it jumps to fit scale and scroll 0,0. With animation, it picks the focus
     * that lands the image's top-left at the fit offset when zooming from mScale to fit, then
     * starts the fit animation.
     */
    private void applyZoomReset(final boolean animated) {
        if (!animated) {
            setScale(mFitScale);
            scrollTo(0, 0);
            mFitting = true;
            return;
        }

        final int scrollX = getScrollX();
        final int scrollY = getScrollY();
        PointF translated = computeTranslatedPoint(mScale, scrollX, scrollY);
        PointF scaled = computeScaledPoint(translated.x, translated.y, mScale);
        mFocusX = scaled.x;
        mFocusY = scaled.y;
        startFitZoomAnimation();
    }

    /**
     * Runs a linear mScroller scroll under the given action bit. Removing SCALE makes
     * computeScroll follow mScroller rather than mScaleScroller.
     */
    private void startScrollAnimation(final int actionMode, final int sx, final int sy,
            final int dx, final int dy, final int animationTime) {
        removeScrollState(SCROLL_ACTION_SCALE);
        addScrollState(actionMode | SCROLL_MODE_SETTLING);
        int animationTimeMills = animationTime;
        mScroller.startScroll(sx, sy, dx, dy, animationTimeMills);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Works like applyZoomScroll, except that once the scale is within mEpsilon of the minimum it
     * stops the scale scroller. This frame's zoom is still applied, and the next computeScroll
     * goes on to continueScroll.
     */
    private void applyZoomFling() {
        final int ex = mScaleScroller.getCurrX();
        final float scaleFactor = ex * mScaleUnitConvertRatio;
        if (mScale < mMinScale + mEpsilon) {
            mScaleScroller.abortAnimation();
            removeScrollState(SCROLL_ACTION_DOUBLETAP_ZOOM);
        }

        zoomAt(scaleFactor, mFocusX, mFocusY);
    }

    private void applyZoomScroll() {
        final int ex = mScaleScroller.getCurrX();
        final float scaleFactor = ex * mScaleUnitConvertRatio;

        zoomAt(scaleFactor, mFocusX, mFocusY);
    }

    /**
     * The fling runs from the origin, so the scroller's position is the distance travelled and the
     * candidate scroll is mStartX minus it. On each axis the candidate is taken only when the
     * image is larger than the view and would still cover it; otherwise that axis keeps its
     * scroll. For example, with view 1000, scaled width 2000 and candidate -600, the left edge
     * would be -500+600 = 100 > 0, so x stays put.
     */
    private void applyFlingScroll() {
        int currentScrollX = mScroller.getCurrX();
        int currentScrollY = mScroller.getCurrY();
        int deltaX = mStartX - currentScrollX;
        int deltaY = mStartY - currentScrollY;

        final int originScrollX = getScrollX();
        final int originScrollY = getScrollY();

        PointF p = computeTranslatedPoint(mScale, deltaX, deltaY);
        
        int scrollX = originScrollX;
        if (mScaledWidth > mViewWidth) {
            if (!(p.x > 0) && !(p.x + mScaledWidth < mViewWidth)) {
                scrollX = deltaX;
            }
        }
        
        int scrollY = originScrollY;
        if (mScaledHeight > mViewHeight) {
            if (!(p.y > 0) && !(p.y + mScaledHeight < mViewHeight)) {
                scrollY = deltaY;
            }
        }

        scrollTo(scrollX, scrollY);
    }

    /**
     * Copies mScroller's position. Used for snap-backs and queued drags.
     */
    private void applyLinearScroll() {
        scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
    }
    
    /**
     * Called when the active scroller is done. Queued drags take priority; otherwise a settling
     * animation is completed. With neither bit set, nothing is posted from here.
     */
    private void continueScroll() {
        final int scrollState = getScrollState();
        if ((scrollState & SCROLL_ACTION_CONTINUOUS) == SCROLL_ACTION_CONTINUOUS) {
            runQueuedDrag();
            return;
        }

        if ((scrollState & SCROLL_MODE_SETTLING) == SCROLL_MODE_SETTLING) {
            completeScrollSettling();
            return;
        }
    }

    /**
     * Starts the first unstarted queued drag and asks for another frame while the queue is not
     * empty. When only started entries remain, they are dropped and nothing starts; the next call
     * then finds an empty queue and posts no frame.
     */
    private void runQueuedDrag() {
        if (!mDrags.isEmpty()) {
            DragRunnable dr = getAvailableDragRunnable();
            if (dr != null) {
                dr.run();
            }
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Ends an animation. After a fit animation, the image is marked as fitting, the state is cut
     * to FLING only, and onScrollFinished is skipped. Otherwise the state is also cut to FLING,
     * and then the fling-end runnable or a direct call runs onScrollFinished's bounds checks,
     * which find no FLING or DOUBLETAP bit.
     */
    private void completeScrollSettling() {
        if (mWillFit && (getScrollState() & SCROLL_ACTION_DOUBLETAP_ZOOM) == SCROLL_ACTION_DOUBLETAP_ZOOM) {
            mFitting = true;
            mWillFit = false;
            mScrollSettleRunnable.run();
        } else {
            mScrollSettleRunnable.run();
            if ((getScrollState() & SCROLL_MODE_FLING) == SCROLL_MODE_FLING) {
                mFlingEndRunnable.run();
            } else {
                onScrollFinished("completeScrollSettling NOT SCROLL_MODE_FLING");
            }
        }
    }

    /**
     * 스크롤이 종료 되었을 때 처리한다.
     * 
     * @param comment Tag for debugging
     */
    private void onScrollFinished(final String comment) {
        // Clears continuous mode. Unless a fling or a double-tap, fit or max zoom animation is
        // running, it corrects the end state in order: a scale below fit (beyond mEpsilon)
        // animates to fit, a scale above max animates to max, and otherwise an out-of-bounds
        // position snaps back.
        final int scrollX = getScrollX();
        final int scrollY = getScrollY();

        PointF translated = computeTranslatedPoint(mScale, scrollX, scrollY);

        // 연속 스크롤 모드를 제거한다.
        removeScrollState(SCROLL_ACTION_CONTINUOUS);

        // 다른 동작이 없으며, 정상 범위에서 벗어난 스크롤 위치에 따른 후처리를 수행한다.
        if ((getScrollState() & (SCROLL_MODE_FLING | SCROLL_ACTION_DOUBLETAP_ZOOM)) == 0) {
            if (mScale + mEpsilon < mFitScale) {
                // 스케일이 최소값보다 작으면 최소값으로 만든다.
                enforceScaleBounds();
                return;
            } else if (mScale - mEpsilon > mMaxScale) {
                // 스케일이 최대값보다 크면 최대값으로 만든다.
                enforceScaleBounds();
                return;
            }

            snapBackIfOutOfBounds();
        }
    }

    /**
     * Drags are refused during double-tap, fit and max zoom animations, during flings, and when
     * the pointer is outside the scaled image.
     */
    private boolean canStartDrag(float focusX, float focusY) {
        if ((getScrollState() & SCROLL_ACTION_DOUBLETAP_ZOOM) != 0) {
            return false;
        }

        if ((getScrollState() & SCROLL_MODE_FLING) == SCROLL_MODE_FLING) {
            return false;
        }
        
        if (!isInsideImage(focusX, focusY)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Zooms to the cover scale, the larger of the view-to-drawable ratios, so the image fills the
     * view in both directions. A 1000x1000 view with a 2000x1000 drawable gives 1.0, up from fit
     * 0.5. The change is animated over mDurationMax, about the tapped x and the view's vertical
     * centre. Requires a drawable to be set.
     */
    private void startDoubleTapZoom(float focusX, float focusY) {
        int sx = (int) (mScale * mScaleUnit);

        Drawable drawable = mImageView.getDrawable();

        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();

        float vw = getMeasuredWidth();
        float vh = getMeasuredHeight();

        float sw = vw / dw;
        float sh = vh / dh;
        float cs = Math.max(sw, sh);

        int ex = (int) ((cs - mScale) * mScaleUnit);

        addScrollState(SCROLL_ACTION_SCALE | SCROLL_ACTION_DOUBLETAP_ZOOM | SCROLL_MODE_SETTLING);

        mFitting = false;

        mScaleScroller.startScroll(sx, 0, ex, 0, mDurationMax);

        mFocusX = focusX;
        mFocusY = vh * 0.5f;

        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Refuses during another animation unless that animation is a continuous drag, which it
     * cancels so the fling takes over. If the position is out of bounds, it snaps back instead of
     * flinging.
     */
    private void startFling(final int startX, final int startY, int velocityX, int velocityY) {
        if ((getScrollState() & SCROLL_MODE_SETTLING) == SCROLL_MODE_SETTLING) {
            if ((getScrollState() & SCROLL_ACTION_CONTINUOUS) != SCROLL_ACTION_CONTINUOUS ||
                    (getScrollState() & SCROLL_ACTION_MOVE) != SCROLL_ACTION_MOVE) {
                return;
            } else {
                mScroller.forceFinished(true);
            }
        }

        if (snapBackIfOutOfBounds()) {
            return;
        }

        mStartX = startX;
        mStartY = startY;

        removeScrollState(SCROLL_ACTION_SCALE);
        addScrollState(SCROLL_ACTION_MOVE | SCROLL_MODE_FLING | SCROLL_MODE_SETTLING);

        // 원점에서 fling 하고, applyFlingScroll 에서 mStartX / mStartY 기준으로 적용한다.
        mScroller.fling(0, 0,
                velocityX, velocityY,
                -mMaxValue, mMaxValue, -mMaxValue, mMaxValue);

        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Animates the scale from its current value to mMaxScale over mDurationMax, about the last
     * stored focus. The DOUBLETAP bit keeps touches from cancelling it and defers
     * onScrollFinished's checks until it ends.
     */
    private void startMaxZoomAnimation() {
        int sx = (int) (mScale * mScaleUnit);
        int ex = (int) ((mMaxScale - mScale) * mScaleUnit);

        addScrollState(SCROLL_ACTION_SCALE | SCROLL_ACTION_DOUBLETAP_ZOOM | SCROLL_MODE_SETTLING);

        mFitting = false;
        mScaleScroller.startScroll(sx, 0, ex, 0, mDurationMax);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Runs the same animation toward mFitScale. mWillFit tells completeScrollSettling to set
     * mFitting once the animation ends.
     */
    private void startFitZoomAnimation() {
        int sx = (int) (mScale * mScaleUnit);
        int ex = (int) ((mFitScale - mScale) * mScaleUnit);

        addScrollState(SCROLL_ACTION_SCALE | SCROLL_ACTION_DOUBLETAP_ZOOM | SCROLL_MODE_SETTLING);

        mWillFit = true;

        mScaleScroller.startScroll(sx, 0, ex, 0, mDurationMax);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Returns the inner image view.
     * 
     * @return ImageView
     */
    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Set {@link android.graphics.Bitmap} to the inner image view.
     * 
     * @param bitmap
     *            The bitmap to be drawn.
     */
    public void setImageBitmap(final Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    /**
     * Set {@link android.graphics.drawable.Drawable} to the inner image view.
     * 
     * @param drawable
     *            The drawable to be drawn.
     */
    public void setImageDrawable(final Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    /**
     * Enables touch event skip dragging mode.
     *
     * @param active 활성화 하려면 {@code true}로 설정한다.
     */
    public void setTouchEventSkipDraggingEnabled(final boolean active) {
        mTouchEventSkipDragging = active;
    }
    
    /**
     * A dimension exactly equal to the view still drags; only strictly narrower dimensions are
     * locked.
     */
    private PointF clampDelta(final float newDeltaX, final float newDeltaY) {
        PointF result = new PointF();
        result.x = newDeltaX;
        result.y = newDeltaY;
        
        if (mViewWidth > mScaledWidth) {
            result.x = (0);
        }

        if (mViewHeight > mScaledHeight) {
            result.y = (0);
        }
        return result;
    }

    /**
     * Screen position of the scaled image's top-left: the centring offset minus the scroll. With
     * view 1000 and scaled width 2000, scroll 0 gives -500 and scroll -500 gives 0.
     */
    private PointF computeTranslatedPoint(final float scale,
            final int scrollX, final int scrollY) {
        PointF result = new PointF();

        final float calculatedOffsetX = (mViewWidth - mScaledWidth) * 0.5f;
        final float calculatedOffsetY = (mViewHeight - mScaledHeight) * 0.5f;

        final float oldPositionX = calculatedOffsetX - scrollX;
        final float oldPositionY = calculatedOffsetY - scrollY;

        result.x = oldPositionX;
        result.y = oldPositionY;

        return result;
    }

    /**
     * Finds the zoom centre F that carries the current top-left T to the fit offset O when the
     * scale changes from amount to mFitScale: F = T + (O - T) * amount / (amount - fit). For
     * example, fit 1, amount 2, O 0 and T -100 give F 100, and zooming about 100 by 0.5 maps -100
     * to 0.
     */
    private PointF computeScaledPoint(final float nextTransformX,
            final float nextTransformY, final float amount) {
        // 유클리드 이동 후, veiw 사이즈에서의 상대적인 수치
        float newPositionX = mOffsetX - nextTransformX;
        float newPositionY = mOffsetY - nextTransformY;

        float ratio = 1 / (amount - mFitScale) * amount;
        float relativePositionX = newPositionX * ratio;
        float relativePositionY = newPositionY * ratio;

        float resultX = nextTransformX + relativePositionX;
        float resultY = nextTransformY + relativePositionY;
        
        PointF result = new PointF();
        result.x = resultX;
        result.y = resultY;
        return result;
    }

    /**
     * Zooms to the given scale around the focus point.
     * 
     * @param scale float
     * @param focusX float
     * @param focusY float
     */
    private void zoomAt(final float scale, final float focusX, final float focusY) {
        // 스크롤 정보는 image coordinate 시스템이 아니라, view coordinate 시스템 기준이다.
        // 즉, getScrollX가 100이라면, 실제 이미지는 100만큼 떨어져 있는 것이다. 현재 스케일 값에 따른 이미지의 크기는 goal scale로 확인해야 한다.
        final float scrollGoalX = getFloatScrollX();
        // Zooms about a screen point so that point stays fixed on screen. The float scroll
        // includes the fraction kept from the previous zoom.
        final float scrollGoalY = getFloatScrollY();

        // focus point 내부에서의 위치는 현재의 transform, scale 의 상태로 알 수 있다.
        float deltaX = (mViewWidth - mScaledWidth) * 0.5f - scrollGoalX;
        float deltaY = (mViewHeight - mScaledHeight) * 0.5f - scrollGoalY;
        // Fraction of the image width that lies left of the focus. With left edge -500, width 2000
        // and focus 500, it is 0.5.
        final float pivotRatioX = (focusX - deltaX) / mScaledWidth;
        final float pivotRatioY = (focusY - deltaY) / mScaledHeight;

        // 현재 스크롤과 화면 사이즈, 컨텐츠 사이즈 에 의한 컨텐츠 중앙 좌표 객체 생성.
        float relativeMidX = deltaX + mScaledWidth * 0.5f;
        float relativeMidY = deltaY + mScaledHeight * 0.5f;

        // 줌 범위로 제한한다.
        float amout = Math.max(mMinScale, Math.min(scale, mMaxLimitScale));
        
        // The requested scale was clamped to mMinScale..mMaxLimitScale, so a pinch may pass
        // mMaxScale up to the hard limit; onScrollFinished later animates it back.
        final float transformWidth = mImageWidth * amout;
        final float transformHeight = mImageHeight * amout;

        // Left edge that keeps the focus fixed at the new size. Doubling the example above to
        // width 4000 gives 500 - 0.5 * 4000 = -1500.
        final float absTransformedFocusX = focusX - pivotRatioX
                * transformWidth;
        final float absTransformedFocusY = focusY - pivotRatioY
                * transformHeight;

        float translatedGoalX = scrollGoalX
                + (relativeMidX - transformWidth * 0.5f - absTransformedFocusX);
        // The child scales about its own centre at relativeMid, so after scaling its left edge is
        // mid - W/2, and the scroll changes by the gap to the wanted edge. In the example, mid is
        // 500 and 500 - 2000 + 1500 = 0, so the scroll stays; the new centred left, (1000 - 4000)
        // / 2 = -1500, matches.
        float translatedGoalY = scrollGoalY
                + (relativeMidY - transformHeight * 0.5f - absTransformedFocusY);

        int intGoalX = (int) translatedGoalX;
        int intGoalY = (int) translatedGoalY;
        mRestX = translatedGoalX - intGoalX;
        mRestY = translatedGoalY - intGoalY;
        scrollTo(intGoalX, intGoalY);

        // setScale comes after the goal is computed because the steps above need the pre-zoom
        // mScaledWidth and mScaledHeight.
        setScale(amout);
        
        // Every zoom frame clears mFitting, even on the way to fit. completeScrollSettling
        // restores it through mWillFit.
        mFitting = false;
    }

    /**
     * Hit test against the scaled image's screen rectangle. Points on the edge count as inside.
     */
    private boolean isInsideImage(final float focusX, final float focusY) {
        final float scrollX = getScrollX();
        final float scrollY = getScrollY();

        final float offsetX = (mViewWidth - mScaledWidth) * 0.5f - scrollX;
        final float offsetY = (mViewHeight - mScaledHeight) * 0.5f - scrollY;

        // 스크린상의 좌표이므로, 이미지가 우측하단에 위치 했을때, 포커스가 중앙의 포커스가 되기때문에,
        // offset가 0,0 좌측, 최상단이 아니다.
        // 좌측 경계.
        if (focusX < offsetX) {
            return false;
        }

        // 우측 경계.
        if (focusX > offsetX + mScaledWidth) {
            return false;
        }

        // 상단 경계.
        if (focusY < offsetY) {
            return false;
        }

        // 하단 경계.
        if (focusY > offsetY + mScaledHeight) {
            return false;
        }

        return true;
    }

    /**
     * Returns true after starting a 500 ms linear scroll that puts the image back. When the image
     * is at least as wide as the view (within 1 px), a gap at either side is closed. When it is
     * narrower, it is re-centred: view 1000, width 600 and left 100 leave 300 on the right, so it
     * moves by -(100 - 300)/2 = 100, to left 200. Moves under 1 px on an axis are dropped. The
     * scroll uses the negated amount because scrolling moves content the other way.
     */
    private boolean snapBackIfOutOfBounds() {
        final int currentScrollX = getScrollX();
        final int currentScrollY = getScrollY();
        PointF screenScrolled = computeTranslatedPoint(mScale, currentScrollX, currentScrollY);
        // 1 픽셀의 오차를 허용한다.

        float finalAmountX = 0;
        float finalAmountY = 0;
        boolean willSnapBackX = false;
        boolean willSnapBackY = false;

        if (mScaledWidth + 1 >= mViewWidth) {
            if (screenScrolled.x > 0) {
                finalAmountX = -screenScrolled.x;
                willSnapBackX = true;
            }
            if (screenScrolled.x + mScaledWidth < mViewWidth) {
                finalAmountX = mViewWidth - screenScrolled.x - mScaledWidth;
                willSnapBackX = true;
            }
        } else {
            if (screenScrolled.x > 0 || screenScrolled.x + mScaledWidth < mViewWidth) {
                final float left = screenScrolled.x;
                final float right = mViewWidth - (screenScrolled.x + mScaledWidth);
                finalAmountX = -(left - right) * 0.5f;
                willSnapBackX = (Math.abs(finalAmountX) > 1);
            }
        }

        if (mScaledHeight + 1 >= mViewHeight) {
            if (screenScrolled.y > 0) {
                finalAmountY = -screenScrolled.y;
                willSnapBackY = true;
            }
            if (screenScrolled.y + mScaledHeight < mViewHeight) {
                finalAmountY = mViewHeight - screenScrolled.y - mScaledHeight;
                willSnapBackY = true;
            }
        } else {
            if (screenScrolled.y > 0 || screenScrolled.y + mScaledHeight < mViewHeight) {
                final float top = screenScrolled.y;
                final float bottom = mViewHeight - (screenScrolled.y + mScaledHeight);
                finalAmountY = -(top - bottom) * 0.5f;
                willSnapBackY = (Math.abs(finalAmountY) > 1);
            }
        }

        if (Math.abs(finalAmountX) < 1) {
            finalAmountX = 0;
            willSnapBackX = false;
        }
        if (Math.abs(finalAmountY) < 1) {
            finalAmountY = 0;
            willSnapBackY = false;
        }
        if (willSnapBackX || willSnapBackY) {
            startScrollAnimation(SCROLL_ACTION_MOVE, getScrollX(), getScrollY(),
                    (int) -finalAmountX, (int) -finalAmountY, mDurationMax);
            return true;
        }
        return false;
    }

    /**
     * A scale below fit animates back to fit, about a point from applyZoomReset. A scale above max
     * animates to max.
     */
    private void enforceScaleBounds() {
        if (mScale < mFitScale) {
            applyZoomReset(true);
        }

        if (mScale > mMaxScale) {
            startMaxZoomAnimation();
        }
    }

    /**
     * Drops started entries from the head and returns the first unstarted one, or null when none
     * is left.
     */
    private DragRunnable getAvailableDragRunnable() {
        // 사용하지 않는 runnable을 다 뺀다.
        DragRunnable dr = null;
        if (!mDrags.isEmpty()) {
            dr = mDrags.peekFirst();
            while (dr != null && dr.using) {
                mDrags.pollFirst();
                dr = mDrags.peekFirst();
            }
        }

        return dr;
    }

    /**
     * Reports the view as scrollable whenever the image is not resting at fit scale. The event and
     * coordinates are not consulted.
     */
    @Override
    public boolean canScroll(MotionEvent event, int dx, int dy, int x, int y) {
        if (mFitting) {
            return false;
        }
        return true;
    }

    /**
     * Called by the framework each frame. A scale animation takes precedence over a move. Each
     * branch that advances a scroller requests the next frame; when that scroller has finished,
     * continueScroll decides what follows.
     */
    @Override
    public void computeScroll() {
        // zoom control.
        if ((getScrollState() & SCROLL_ACTION_SCALE) == SCROLL_ACTION_SCALE) {
            if (!mScaleScroller.isFinished() && mScaleScroller.computeScrollOffset()) {
                // 보편적 스케일작업 처리
                if ((getScrollState() & SCROLL_MODE_FLING) == SCROLL_MODE_FLING) {
                    applyZoomFling();
                } else {
                    applyZoomScroll();
                }
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                continueScroll();
            }
        } else if ((getScrollState() & SCROLL_ACTION_MOVE) == SCROLL_ACTION_MOVE) {
            if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {

                if ((getScrollState() & SCROLL_MODE_FLING) == SCROLL_MODE_FLING) {
                    applyFlingScroll();
                } else {
                    applyLinearScroll();
                }

                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                continueScroll();
            }
        } else {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Applies the scale first, then translates by the current scroll values as they are, without
     * negating them.
     */
    public Matrix getImageViewMatrix() {
        Matrix m = new Matrix();

        float tx = getScrollX();
        float ty = getScrollY();
        float scale = mScale;

        m.setScale(scale, scale);
        m.postTranslate(tx, ty);

        return m;
    }

    private void setScrollState(final int state) {
        mScrollStateManager.setScrollState(state);
    }

    public void addScrollState(final int state) {
        mScrollStateManager.addScrollState(state);
    }

    public void removeScrollState(final int state) {
        mScrollStateManager.removeScrollState(state);
    }

    public void selectScrollState(int state) {
        mScrollStateManager.selectScrollState(state);
    }

    private int getScrollState() {
        return mScrollStateManager.getScrollState();
    }

    /**
     * Scroll position including the leftover fraction from zoomAt.
     */
    private float getFloatScrollX() {
        return getScrollX() + mRestX;
    }

    private float getFloatScrollY() {
        return getScrollY() + mRestY;
    }
    
    /**
     * The only place mScale changes. It keeps mScaledWidth and mScaledHeight in step for every
     * bounds test.
     */
    private void setScale(float scale) {
        mImageView.setScaleX(scale);
        mImageView.setScaleY(scale);
        mScale = scale;

        // 후처리
        mScaledWidth = mImageWidth * mScale;
        mScaledHeight = mImageHeight * mScale;
    }

    private String getStateString() {
        return describeScrollState(getScrollState());
    }

    /**
     * Debug text; for example, MOVE|SETTLING gives (+SCROLL_ACTION_MOVE)|(+SCROLL_MODE_SETTLING).
     */
    private String describeScrollState(int scrollState) {
        return describeScrollAction(scrollState) + "|" + describeScrollMode(scrollState);
    }

    private String describeScrollMode(int scrollState) {
        String value = "(";
        if ((scrollState & SCROLL_MODE_SETTLING) == SCROLL_MODE_SETTLING) {
            value += "+SCROLL_MODE_SETTLING";
        }
        if ((scrollState & SCROLL_MODE_FLING) == SCROLL_MODE_FLING) {
            value += "+SCROLL_MODE_FLING";
        }
        return value + ")";

    }

    private String describeScrollAction(int scrollState) {
        String value = "(";

        if ((scrollState & SCROLL_ACTION_MOVE) == SCROLL_ACTION_MOVE) {
            value += "+SCROLL_ACTION_MOVE";
        }

        if ((scrollState & SCROLL_ACTION_SCALE) == SCROLL_ACTION_SCALE) {
            value += "+SCROLL_ACTION_SCALE";
        }

        if ((scrollState & SCROLL_ACTION_CONTINUOUS) == SCROLL_ACTION_CONTINUOUS) {
            value += "+SCROLL_ACTION_CONTINUOUS";
        }

        if ((scrollState & SCROLL_ACTION_DOUBLETAP_ZOOM) == SCROLL_ACTION_DOUBLETAP_ZOOM) {
            value += "+SCROLL_ACTION_DOUBLETAP_ZOOM";
        }
        return value + ")";
    }
}
