/*
 * Lays out adapter items as a vertically scrolling masonry grid: each item goes into the currently
 * shortest column, and header and footer views span the full width. Scrolling is kept as one
 * scrollPosition, and offsetScroll shifts children, fills newly exposed space with fillAbove or
 * fillBelow, recycles offscreen views into RecycleBin and moves a trailing lazyScrollPosition that
 * gives children a lagging translation. Touch drags move the position directly, while flings,
 * overscroll recovery and smooth scrolls run through an OverScroller that computeScroll advances
 * each frame. A separate Scroller animates enter and leave stage motions, during which touch input
 * is swallowed. A pull-to-refresh state machine built on the first header view reports to a
 * PullToRefreshDelegate.
 */
package com.skplanet.beanstalk.motion;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * <p>{@link MotionGridView} lays out a masonry-style multi-column grid.
 * You can specify the number of columns, the margin between items, and add
 * {@link #addHeaderView(android.view.View)} header and {@link #addFooterView(android.view.View)} footer views.</p>
 * <p>The grid plays stage transitions with {@link #playEnterMotion(int)} and {@link #playLeaveMotion(int)};
 * their per-item and per-grid transforms are implemented with
 * {@link com.skplanet.beanstalk.motion.MotionGridView.IMotionGridViewTransform}.
 * It also supports pull-to-refresh at the top through a {@link PullToRefreshDelegate}.</p>
 * <p>The default overflown/overscrolled distance can be queried/reset by using
 * {@link #getDefaultOverscrollDistance()} and {@link #setDefaultOverscrollDistance()}.</p>
 */
public class MotionGridView extends AdapterView implements InnerScrollable {
    /**
     * Requests the default column count.
     */
    public static final int AUTO_FIT = -1;
    /**
     * Column count that updateColumnLayout uses whenever the requested count is AUTO_FIT.
     */
    public static final int DEFAULT_COLUMN_COUNT = 3;
    /**
     * Exclusive upper bound in isValidColumnCount, so 19 is the largest explicit count that
     * setColumnCount accepts.
     */
    public static final int MAX_COLUMN_COUNT = 20;
    /**
     * Scroll states passed to OnScrollListener.onScrollStateChange; FLING also covers
     * smoothScrollTo and overscroll recovery animations, not only finger flings.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;
    /**
     * Stage states: only SHOW accepts touch input, and the two motion states last while
     * activeStageScroller runs, resolving to SHOW or HIDDEN in updateStageFromScroller once it
     * finishes.
     */
    public static final int STAGE_STATE_HIDDEN = 0;
    public static final int STAGE_STATE_SHOW = 1;
    public static final int STAGE_STATE_ENTER_MOTION = 2;
    public static final int STAGE_STATE_LEAVE_MOTION = 3;
    /**
     * Refresh flow: IDLE becomes PULLING when dragged above the rest position, PULLING_LOADABLE
     * below pullThreshold, SPRING_BACK_TO_LOAD on release, LOADING once the position reaches rest,
     * COMPLETE_OR_CANCEL when the delegate reports back, then SETTLED and IDLE when scrolled back
     * to rest.
     */
    public static final int PULL_TO_REFRESH_STATE_IDLE = 0;
    public static final int PULL_TO_REFRESH_STATE_PULLING = 1;
    public static final int PULL_TO_REFRESH_STATE_PULLING_LOADABLE = 2;
    public static final int PULL_TO_REFRESH_STATE_SPRING_BACK_TO_LOAD = 3;
    public static final int PULL_TO_REFRESH_STATE_LOADING = 4;
    public static final int PULL_TO_REFRESH_STATE_COMPLETE_OR_CANCEL = 5;
    public static final int PULL_TO_REFRESH_STATE_SETTLED = 6;

    /**
     * Either the adapter given to setAdapter or, when headers or footers exist, a
     * HeaderViewListAdapter around it, so positions used inside this class count headers first.
     */
    private ListAdapter adapter = null;
    private PullToRefreshDelegate pullToRefreshDelegate = null;
    private DataSetObserver dataSetObserver = null;
    /**
     * Count read from the adapter; previousItemCount keeps the prior value so onLayout can tell
     * appended items from removed ones.
     */
    private int itemCount = 0;
    private int previousItemCount = 0;
    /**
     * requestedColumnCount is what the caller asked for, possibly AUTO_FIT; columnCount is the
     * resolved count that sizes columnTops and columnBottoms.
     */
    private int requestedColumnCount = AUTO_FIT;
    private int columnCount = DEFAULT_COLUMN_COUNT;
    /**
     * Pixel width of one item column, computed in updateColumnLayout from the padded width minus
     * the gaps between columns.
     */
    private int columnWidth = AUTO_FIT;
    /**
     * Gap between columns and between items stacked in a column; it is also added to the loading
     * view height to get the rest position.
     */
    private int itemMargin = 10;
    private int spacingLeft = 0;
    private int spacingRight = 0;
    private int lastMeasuredHeight = 0;
    /**
     * False until relayout has completed once; until then onLayout always performs a full relayout
     * instead of incremental updates.
     */
    private boolean laidOut = false;
    /**
     * Set by the data set observer; while it is true offsetScroll returns at once, and onLayout
     * clears it after handling the change.
     */
    private boolean dataChanged = false;
    /**
     * Adapter position of child 0; child i always shows position firstItemPosition + i, which
     * getPositionAt and the tap handling rely on.
     */
    private int firstItemPosition = 0;
    private int touchedPosition = 0;
    private int lastTouchX = 0, lastTouchY = 0;
    private int downTouchX = 0, downTouchY = 0;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * Content offset in pixels: 0 places the first view at the top padding, and restScrollPosition
     * is the lowest position the grid settles at, leaving the refresh header scrolled out above
     * it.
     */
    private int scrollPosition = 0;
    /**
     * Trails scrollPosition; the gap between the two drives the per-child translations in
     * updateChildTranslations.
     */
    private int lazyScrollPosition = 0;
    /**
     * Target and duration of a smooth scroll queued by setPendingSmoothScroll, started by
     * computeScroll when the running OverScroller animation finishes.
     */
    private int pendingScrollPosition = 0, pendingScrollDuration = 0;
    /**
     * -1 means the bottom is unknown; it only becomes known once the last adapter position is
     * attached, see updateMaxScrollPosition.
     */
    private int maxScrollPosition = -1;
    /**
     * Reused by findViewUnder and getPositionAt so hit testing does not allocate a Rect per touch
     * event.
     */
    private Rect tempRect = null;
    private boolean touchActive = false;
    /**
     * When false, children are never translated by the lazy effect and isIdleForTransition ignores
     * the lazy position.
     */
    private boolean useLazyScroll = true;
    private boolean hasPendingScroll = false;
    /**
     * Start and end offsets of the current stage motion and the bottom overflow captured when it
     * began; applyStageTransform scales child displacement against them.
     */
    private int transitionStartY = 0;
    private int transitionEndY = 0;
    private int transitionOverflow = 0;
    /**
     * Current offset of the stage scroller; when a motion interrupts another it becomes the start
     * point, so the new motion continues from where the old one stopped.
     */
    private int stageScrollY = 0;
    private int stageState = STAGE_STATE_SHOW;
    private boolean scrollingCacheEnabled = true;
    private boolean drawingCacheActive = false;
    private int pullToRefreshState = PULL_TO_REFRESH_STATE_IDLE;
    /**
     * Measured height of the refresh header, read in relayout after the first fill has measured
     * it.
     */
    private int loadingViewHeight = 0;
    /**
     * While pulling, a scrollPosition below this value makes the pull loadable, and rising back
     * above it reverts to plain pulling.
     */
    private int pullThreshold = 0;
    /**
     * Lowest settled scroll position; it is the header height plus itemMargin when a refresh
     * header exists, and drops to 0 while a loadable pull springs back so the header stays in view
     * during loading.
     */
    private int restScrollPosition = 0;
    private int touchSlop = 0;
    private int maxFlingVelocity = 0;
    private int minFlingVelocity = 0;
    /**
     * Overfling distances bound how far a fling may run past either end; the overscroll distances
     * below bound how far a finger drag may pull past them.
     */
    private int defaultOverflingDistance = 0;
    private int overflingDistanceTop = 0;
    private int overflingDistanceBottom = 0;
    private int defaultOverscrollDistance = 0;
    /**
     * Set when a child under the finger can scroll horizontally; it makes onInterceptTouchEvent
     * leave the remaining events of that gesture to the child.
     */
    private boolean horizontalChildScrolling = false;
    private VelocityTracker velocityTracker = null;
    private OverScroller overScroller = null;
    /**
     * Points to whichever of the enter or leave scroller runs the current stage motion; both are
     * created lazily on first use.
     */
    private Scroller activeStageScroller = null;
    private Scroller enterStageScroller = null;
    private Scroller leaveStageScroller = null;
    /**
     * Per column, the top of the highest and the bottom of the lowest attached child in view
     * coordinates; an empty column has bottom equal to top minus itemMargin, so the next item
     * lands exactly at top.
     */
    private int[] columnTops, columnBottoms;
    /**
     * Column and height remembered per adapter position by fillBelow, so fillAbove can put a view
     * back in the same slot when scrolling up again.
     */
    private SparseIntArray itemColumns = new SparseIntArray();
    private SparseIntArray itemHeights = new SparseIntArray();
    private OnScrollListener onScrollListener = null;
    private IMotionGridViewTransform enterTransform = null;
    private IMotionGridViewTransform leaveTransform = null;
    /**
     * Pool of detached child views, keyed by adapter view type, reused by obtainView.
     */
    private RecycleBin recycleBin = new RecycleBin();
    /**
     * FixedViewInfo entries for header views; the lists can only change before setAdapter, because
     * adding afterwards throws.
     */
    private ArrayList headerViews = new ArrayList();
    private ArrayList footerViews = new ArrayList();
    private View pullToRefreshView = null;
    /**
     * When true, a finished or cancelled refresh first bounces further toward the top before
     * scrolling back to hide the header.
     */
    private boolean bounceWhenRefreshEnds = true;
    /**
     * Drag limits past the top and bottom ends; setOverscrollDistance clamps them to at least 0.
     */
    private int overscrollDistanceTop = 0;
    private int overscrollDistanceBottom = 0;
    /**
     * Both outcomes reported by the delegate end the refresh the same way, by scrolling back so
     * the header hides again.
     */
    private PullToRefreshDelegate.IDataRefreshListener dataRefreshListener = new PullToRefreshDelegate.IDataRefreshListener() {

        @Override
        public void onError() {
            setPullToRefreshState(PULL_TO_REFRESH_STATE_COMPLETE_OR_CANCEL);
        }

        @Override
        public void onRefreshComplete() {
            setPullToRefreshState(PULL_TO_REFRESH_STATE_COMPLETE_OR_CANCEL);
        }
    };

    public MotionGridView(Context context) {
        this(context, null);
    }

    public MotionGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the platform touch thresholds, and uses one display-height-based value both as the
     * default overfling distance and as the default overscroll distance for both ends.
     */
    public MotionGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        defaultOverflingDistance = defaultOverscrollDistance = computeDefaultOverflingDistance(context);
        overflingDistanceTop = overflingDistanceBottom = defaultOverflingDistance;
        setDefaultOverscrollDistance();
        overScroller = new OverScroller(context);
        bounceWhenRefreshEnds = true;
    }

    /**
     * Moves the refresh state machine and performs the side effect of the new state, then tells
     * the delegate; it does nothing without a delegate or when the state is unchanged, so repeated
     * calls from offsetScroll and onTouchEvent cause no repeated side effects.
     */
    final void setPullToRefreshState(int state) {
        if (pullToRefreshDelegate == null) {
            return;
        }
        if (state == pullToRefreshState) {
            return;
        }

        int oldState = pullToRefreshState;
        pullToRefreshState = state;

        switch (state) {
            // refresh is called once per entry into LOADING, since re-entering the same state
            // returns early.
            case PULL_TO_REFRESH_STATE_LOADING:
                pullToRefreshDelegate.refresh();
                break;
            case PULL_TO_REFRESH_STATE_IDLE:
                // Restoring the header-hiding rest position; INVISIBLE keeps the header's layout
                // space, so item positions do not shift.
                restScrollPosition = loadingViewHeight + itemMargin;
                if (pullToRefreshView != null) pullToRefreshView.setVisibility(INVISIBLE);
                break;
            case PULL_TO_REFRESH_STATE_PULLING:
                restScrollPosition = loadingViewHeight + itemMargin;
                if (pullToRefreshView != null) pullToRefreshView.setVisibility(VISIBLE);
                break;
            case PULL_TO_REFRESH_STATE_PULLING_LOADABLE:
                // A rest position of 0 makes the spring-back after release stop with the header
                // fully shown, and offsetScroll enters LOADING when the position equals 0 exactly;
                // the rest stays 0 through LOADING.
                restScrollPosition = 0;
                break;
            case PULL_TO_REFRESH_STATE_COMPLETE_OR_CANCEL:
                // Back to the header-hiding rest position, which the scroll below then moves to.
                restScrollPosition = loadingViewHeight + itemMargin;
                // When enabled, the bounce first scrolls 100 further toward the top over 400 ms.
                // When that finishes, computeScroll starts the pending 1800 ms scroll back to the
                // new rest position, which hides the header again.
                if (bounceWhenRefreshEnds) {
                    smoothScrollTo(this.scrollPosition - 100, 400);
                    setPendingSmoothScroll(restScrollPosition, 1800);
                } else {
                    smoothScrollTo(restScrollPosition, 1800);
                }
                ViewCompat.postInvalidateOnAnimation(this);
                break;
        }
        // The delegate hears about the change after the side effects, so it sees the refresh call
        // and the scroll already started.
        notifyStateChange(state, oldState);
    }

    private void notifyStateChange(int newState, int oldState) {
        if (pullToRefreshDelegate != null) {
            pullToRefreshDelegate.onStateChange(newState, oldState);
        }
    }

    /**
     * The first layout rebuilds everything through relayout; later layouts keep the scroll
     * position and handle a size change, appended items or removed items incrementally.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (!laidOut) {
            relayout();
            dataChanged = false;
        } else {

            // changed is true when the view's bounds differ, and onHeightChanged refills for the
            // new height.
            if (changed) {
                onHeightChanged();
            }

            // Counts were updated by the data set observer before it requested this layout.
            if (itemCount != previousItemCount) {
                if (itemCount > previousItemCount) {
                    onItemsAppended();
                } else {
                    onItemsRemoved();
                }
                // Recording the handled count keeps the next layout from treating the same change
                // again.
                previousItemCount = itemCount;
            } else {

                // Force children to re-layout
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Only children that asked for layout are remeasured, and each is laid out
                    // again at its current bounds.
                    if (child.isLayoutRequested()) {
                        LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        measureItemView(child, lp);
                        child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                    }
                }
            }

            dataChanged = false;
        }
    }

    /**
     * Decides whether to take the gesture from children: a horizontally scrollable child under the
     * finger keeps the rest of the gesture, while vertical movement beyond touchSlop, an ongoing
     * touch scroll, or a touch that lands during a fling is taken over.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isInteractive()) {
            return false;
        }

        // Initialize velocity tracker
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // End of a gesture clears the horizontal hand-off, so the next gesture is judged afresh.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            horizontalChildScrolling = false;
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN && horizontalChildScrolling) {
            // A child is scrolling horizontally; leave the stream to it
            return false;
        }

        boolean intercept = false;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                horizontalChildScrolling = false;
                // Read before handleTouchDown, because that call turns a fling into a touch
                // scroll.
                boolean flinging = scrollState == SCROLL_STATE_FLING;
                handleTouchDown(ev);
                if (flinging) {
                    // If we're flinging, we can capture the event immediately.
                    intercept = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                lastTouchX = x;
                lastTouchY = y;
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Check for an obvious horizontal scroll
                    int dx = Math.abs(x - downTouchX);
                    // Any horizontal movement over a child that reports it can scroll horizontally
                    // by dx is handed to that child; this is checked before the vertical slop so a
                    // sideways swipe is not taken as a scroll.
                    if (dx != 0 && canScrollHorizontallyAt(dx, x, y)) {
                        lastTouchX = x;
                        lastTouchY = y;
                        horizontalChildScrolling = true;
                        break;
                    }

                    int absDy = Math.abs(y - downTouchY);
                    if (absDy > touchSlop) {
                        setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                        enableDrawingCache();
                        intercept = true;
                    }
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Already tracking touch motion from a scroll in progress
                    intercept = true;
                }
        }

        return intercept;
    }

    /**
     * Always consumes events. Drags move the content through scrollBy, at half speed beyond either
     * end and with hard clamps at the overscroll distances; a release flings, settles an
     * overscroll, or, when nothing scrolled, is treated as a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isInteractive()) {
            // Consuming events while not interactive keeps touches from reaching children during
            // stage motions.
            return true;
        }

        if (velocityTracker == null) {
            // onInterceptTouchEvent is not guaranteed here
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event is added here, including the first, so the release velocity covers the whole
        // drag.
        velocityTracker.addMovement(ev);

        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                if (!touchActive) {
                    // Oh, heh. Didn't see the ACTION_DOWN coming.
                    handleTouchDown(ev);
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (Math.abs(y - downTouchY) > touchSlop) {
                        // Transition to a touch-based scroll
                        setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                        enableDrawingCache();
                    }
                }

                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // Movement since the previous event; positive means the finger moved down,
                    // which moves the content toward the top and lowers scrollPosition.
                    int actualDY = y - lastTouchY;

                    // Refresh transitions are evaluated before this move is applied, so they use
                    // the position reached by the previous event.
                    if (pullToRefreshState == PULL_TO_REFRESH_STATE_PULLING && scrollPosition < pullThreshold) {
                        setPullToRefreshState(PULL_TO_REFRESH_STATE_PULLING_LOADABLE);
                    } else if (pullToRefreshState == PULL_TO_REFRESH_STATE_PULLING_LOADABLE && scrollPosition > pullThreshold) {
                        setPullToRefreshState(PULL_TO_REFRESH_STATE_PULLING);
                    } else if (pullToRefreshState == PULL_TO_REFRESH_STATE_IDLE && scrollPosition < restScrollPosition) {
                        setPullToRefreshState(PULL_TO_REFRESH_STATE_PULLING);
                    }

                    // Example: a 20-pixel finger move while above the rest position scrolls only
                    // 10 pixels.
                    if (scrollPosition < restScrollPosition || (maxScrollPosition != -1 && scrollPosition > maxScrollPosition)) {
                        // Elastic scroll at top and bottom:
                        // at these regions, scroll speed is half compared to middle.
                        actualDY /= 2;
                    }

                    // Example: at scrollPosition -50 with a top distance of 100, a move of 80
                    // would reach -130, so actualDY becomes 50 and the position lands exactly on
                    // -100.
                    if ((scrollPosition - actualDY) < -overscrollDistanceTop) {
                        // Less than the top
                        actualDY = scrollPosition + overscrollDistanceTop;
                    } else if (maxScrollPosition != -1 && (scrollPosition - actualDY) > (maxScrollPosition + overscrollDistanceBottom)) {
                        // Greater than the bottom
                        actualDY = scrollPosition - maxScrollPosition - overscrollDistanceBottom;
                    }

                    if (actualDY != 0) {
                        scrollBy(-actualDY);
                    }
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                // Updated even before the slop is crossed, so the first scrolling move only uses
                // the distance since the previous event.
                lastTouchY = y;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touchActive = false;
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // User did not scroll, check for a tap
                        if (action == MotionEvent.ACTION_UP && touchedPosition != INVALID_POSITION && getPositionAt(x, y) == touchedPosition) {
                            // Child index is the adapter position minus firstItemPosition,
                            // following the child order kept by the fill methods.
                            View child = getChildAt(touchedPosition - firstItemPosition);
                            if (child != null && isItemView(child)) {
                                int position = touchedPosition;
                                // Reported click position excludes headers, while the item id
                                // comes from the adapter in use at the position with headers
                                // included.
                                if (headerViews.size() > 0) {
                                    position -= headerViews.size();
                                }
                                performItemClick(child, position, adapter.getItemId(touchedPosition));
                            }
                        }
                        // Covers a release while overscrolled without moving, which would
                        // otherwise leave the content past an end.
                        settleOverscroll();
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                        // Velocity in pixels per second, capped at the platform maximum.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        final float vY = velocityTracker.getYVelocity();

                        if (Math.abs(vY) > minFlingVelocity) {
                            // With the bottom unknown the fling is unbounded; computeScroll
                            // restarts it with real bounds once the last item appears.
                            int maxY = maxScrollPosition == -1 ? Integer.MAX_VALUE : maxScrollPosition;
                            // Positive vY means the finger moved down, i.e. toward the top of the
                            // content, so the top overfling distance applies.
                            int overflingDistance = vY > 0 ? overflingDistanceTop : overflingDistanceBottom;
                            setScrollState(SCROLL_STATE_FLING);
                            // Velocity is negated because scrollPosition grows as the finger moves
                            // up; restScrollPosition is the lower bound, and the overfling
                            // distance lets the fling pass an end before springing back.
                            overScroller.fling(0, scrollPosition, 0, (int) -limitOverscrollVelocity(vY), 0, 0, restScrollPosition, maxY, 0, overflingDistance);
                        } else if (!settleOverscroll()) {
                            setScrollState(SCROLL_STATE_IDLE);
                            disableDrawingCache();
                        }
                        break;
                }

                // Releasing a loadable pull starts the spring-back; if the position already equals
                // the rest position no further offsetScroll will happen, so LOADING is entered at
                // once.
                if (pullToRefreshState == PULL_TO_REFRESH_STATE_PULLING_LOADABLE) {
                    setPullToRefreshState(PULL_TO_REFRESH_STATE_SPRING_BACK_TO_LOAD);
                    if (scrollPosition == restScrollPosition) {
                        // Update immediately if we're not moving
                        setPullToRefreshState(PULL_TO_REFRESH_STATE_LOADING);
                    }
                }

                ViewCompat.postInvalidateOnAnimation(this);
                break;
        }
        return true;
    }

    /**
     * Resets per-gesture tracking and clears the velocity tracker, so callers must have obtained
     * it first. Stopping the OverScroller also cancels recovery and smooth scrolls, so the finger
     * takes over. touchedPosition is kept for tap detection on release.
     */
    private void handleTouchDown(MotionEvent ev) {
        touchActive = true;
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        velocityTracker.clear();
        overScroller.abortAnimation();
        downTouchX = x;
        downTouchY = y;
        lastTouchX = x;
        lastTouchY = y;
        touchedPosition = getPositionAt(x, y);
        // Catching a fling switches to TOUCH_SCROLL, so following moves scroll without waiting for
        // the slop.
        if (scrollState == SCROLL_STATE_FLING) {
            // Catch the fling in progress
            overScroller.forceFinished(true);
            setScrollState(SCROLL_STATE_TOUCH_SCROLL);
        }
        disableDrawingCache();
    }

    /**
     * Touch is accepted only when enabled and with no stage motion running or finished hidden.
     */
    private boolean isInteractive() {
        return isEnabled() && stageState == STAGE_STATE_SHOW;
    }

    /**
     * Listeners are notified only on an actual change, so repeated calls with the same state are
     * silent.
     */
    private void setScrollState(int scrollState) {
        if (scrollState != this.scrollState) {
            this.scrollState = scrollState;
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChange(this, this.scrollState);
            }
        }
    }

    /**
     * Reports scrollability for every event and delta without inspecting them.
     */
    @Override
    public boolean canScroll(MotionEvent ev, int dx, int dy, int x, int y) {
        return true;
    }

    /**
     * When the view stops being visible, the lazy position snaps to the real one, the scroll state
     * is reset, and any running stage motion jumps to the state it was heading for.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // If we're transitioning between visible to not visible,
        // drop any in-progress transition state.
        if (visibility != VISIBLE) {
            if (scrollPosition != lazyScrollPosition) {
                lazyScrollPosition = scrollPosition;
            }

            // Clear any scroll state.
            setScrollState(SCROLL_STATE_IDLE);

            if (stageState == STAGE_STATE_LEAVE_MOTION) {
                // Finish the leave motion
                setStageState(STAGE_STATE_HIDDEN);
            } else if (stageState == STAGE_STATE_ENTER_MOTION) {
                // Finish the enter motion, return to standard view state
                setStageState(STAGE_STATE_SHOW);
            }
        }
    }

    /**
     * Per-frame driver. A stage motion takes priority and freezes normal scrolling while only the
     * stage offset advances. In SHOW it applies OverScroller progress through scrollBy, starts any
     * pending smooth scroll once finished, and steps the lazy scroll, asking for another frame
     * while anything moved.
     */
    @Override
    public void computeScroll() {
        boolean needsInvalidate = false;

        // We lock Y-scrolling for transitions when the stage is up
        updateStageFromScroller();
        if (isStageAnimating()) {
            stageScrollY = activeStageScroller.getCurrY();
            applyStageTransform(stageScrollY);
            ViewCompat.postInvalidateOnAnimation(this);

        } else if (stageState == STAGE_STATE_SHOW) {
            // Handle the scroll
            if (overScroller.computeScrollOffset()) {
                // Scroll has progressed
                int oldY = scrollPosition;
                // Example: the OverScroller reports 340 while scrollPosition is 300, so the
                // content moves by 40.
                int diff = overScroller.getCurrY() - oldY;
                // Taken before scrollBy, because scrollBy may attach the last item and set
                // maxScrollPosition.
                boolean wasMaxUnbounded = maxScrollPosition == -1;
                scrollBy(diff);
                if (overScroller.isFinished()) {
                    // The Scroller has fulfilled its duty.
                    setScrollState(SCROLL_STATE_IDLE);

                    disableDrawingCache();
                    if (hasPendingScroll) {
                        hasPendingScroll = false;
                        smoothScrollTo(pendingScrollPosition, pendingScrollDuration);
                    }
                } else if (wasMaxUnbounded && maxScrollPosition != -1 /* now bounded */ && diff > 0 /* over upper bound */) {
                    // Recompute scroll with updated bounds
                    overScroller.fling(0, scrollPosition, 0, (int) overScroller.getCurrVelocity(), 0, 0, 0, maxScrollPosition, 0, overflingDistanceBottom);
                }
                needsInvalidate = true;
            }

            // Lazy stepping runs every frame in SHOW, even after the OverScroller is done, until
            // the lazy position catches up.
            if (useLazyScroll && stepLazyScroll()) {
                needsInvalidate = true;
            }

            if (needsInvalidate) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * No selection is kept, so there is never a selected view.
     */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * Positions below the header count or at or after header count plus itemCount get column 0;
     * other positions reuse their remembered column or, if never placed, the current shortest one.
     * Example: with one header, position 0 gives 0, and an unplaced position 3 gives the shortest
     * column.
     */
    private int getColumnForPosition(int position) {
        int col = 0;

        final int headerViewsCount = headerViews.size();
        final boolean hasAdapterPosition = position >= headerViewsCount && position < headerViewsCount + itemCount;
        if (hasAdapterPosition) {
            col = itemColumns.get(position, INVALID_POSITION);
            if (col == INVALID_POSITION) {
                // Not laid out yet; just make a decision based on the shortest column.
                col = getNextColumn();
            }
        }

        return col;
    }

    /**
     * Returns the layout parameters of the target view as an instance of MotionGridView.LayoutParams.
     *
     * @param target Target view whose layout params are prepared
     * @param position View's position in the adapter
     * @param col Column employed in layout
     * @return LayoutParams of the target view
     * @see com.skplanet.beanstalk.motion.MotionGridView.LayoutParams
     */
    private LayoutParams setupLayoutParams(View target, int position, int col) {
        // Params from other classes are replaced by this class's params, keeping only their
        // height; position, view type and column are then stamped on every call, so a recycled
        // view always carries its current slot.
        LayoutParams lp;
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        if (layoutParams == null || !(layoutParams instanceof LayoutParams)) {
            lp = generateDefaultLayoutParams();
            if (layoutParams != null) {
                lp.height = layoutParams.height;
            }
            target.setLayoutParams(lp);
        } else {
            lp = (LayoutParams) layoutParams;
        }

        assert lp != null;
        lp.position = position;
        lp.viewType = adapter.getItemViewType(position);
        lp.column = col;
        return lp;
    }

    /**
     * Width is MATCH_PARENT and height WRAP_CONTENT; measureItemView always imposes the width
     * exactly, so only the height matters.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * The cast fails with ClassCastException for adapters that are not ListAdapters.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter((ListAdapter) adapter);
    }

    /**
     * Sets the adapter of this grid view. When header or footer views have been added,
     * the adapter is wrapped in a {@link HeaderViewListAdapter}.
     *
     * @param adapter Adapter to set in this grid view
     */
    public void setAdapter(ListAdapter adapter) {
        // Compares against the stored adapter, which is the wrapper when headers or footers exist.
        // Setting a new adapter unregisters the old observer, resets all state, reads counts and
        // view types from the new one and rebuilds with relayout.
        if (adapter == this.adapter)
            return;

        if (this.adapter != null && dataSetObserver != null)
            this.adapter.unregisterDataSetObserver(dataSetObserver);

        if (headerViews.size() > 0 || footerViews.size() > 0)
            this.adapter = new HeaderViewListAdapter(headerViews, footerViews, adapter);
        else
            this.adapter = adapter;

        // reset sets itemCount to 0, so previousItemCount becomes 0 just below and the new count
        // is treated as fresh.
        reset();

        if (this.adapter != null) {
            previousItemCount = itemCount;
            itemCount = this.adapter.getCount();
            // setViewTypeCount throws when the adapter reports fewer than one view type.
            recycleBin.setViewTypeCount(this.adapter.getViewTypeCount());
            if (dataSetObserver == null)
                dataSetObserver = new AdapterDataSetObserver();
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        // Does nothing until the view has a measured size; the first onLayout then runs it because
        // laidOut is still false.
        relayout();
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    /**
     * Jumps without notifying lazy scroll, so the lazy position snaps as well. Example: at 300,
     * setScrollPosition(100) gives delta 200 and calls offsetScroll(-200).
     */
    public void setScrollPosition(int scrollPosition) {
        int delta = this.scrollPosition - scrollPosition;
        offsetScroll(-delta, false);
    }

    public int getFirstItemPosition() {
        return firstItemPosition;
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstItemPosition;
    }

    /**
     * Subtracts the header count, which includes the refresh header, to give the index in the
     * caller's own adapter.
     */
    public int getItemPosition(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        if (headerViews.size() > 0) {
            return lp.position - headerViews.size();
        } else {
            return lp.position;
        }
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public int getStageState() {
        return stageState;
    }

    /**
     * Header and footer views carry AdapterView's reserved header/footer view type; every other
     * view counts as an item.
     */
    public boolean isItemView(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        return lp.viewType != ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    /**
     * Slides the grid out downward: the stage offset runs from 0, or from where an interrupted
     * enter motion stopped, to client height plus top overflow on an accelerating curve. It does
     * nothing unless canPlayLeaveMotion allows it.
     */
    public void playLeaveMotion(int duration) {
        if (!canPlayLeaveMotion()) {
            return;
        }

        // Brings the stage state up to date first, so an enter motion that already ended counts as
        // SHOW.
        updateStageFromScroller();

        transitionStartY = 0;
        transitionEndY = getClientHeight() + getOverflowTop();
        transitionOverflow = getOverflowBottom();

        // Calculate the beginning position
        if (stageState == STAGE_STATE_SHOW) {
            stageScrollY = transitionStartY;
        } else {
            // In the middle of doing something. Cancel it.
            if (activeStageScroller != null) {
                activeStageScroller.forceFinished(true);
            }
        }

        if (leaveStageScroller == null) {
            leaveStageScroller = new Scroller(getContext(), new AccelerateInterpolator(1));
        }
        activeStageScroller = leaveStageScroller;
        setStageState(STAGE_STATE_LEAVE_MOTION);
        // The delta is end minus current, so an interrupted motion covers only the remaining
        // distance in the full duration.
        activeStageScroller.startScroll(0, stageScrollY, 0, transitionEndY - stageScrollY, duration);

        // Invalidating leads to computeScroll, which advances the stage scroller frame by frame.
        postInvalidate();
    }

    /**
     * A leave can start only when no scroll or refresh is in progress and the grid is shown or
     * still entering.
     */
    public boolean canPlayLeaveMotion() {
        return isIdleForTransition() && (stageState == STAGE_STATE_SHOW || stageState == STAGE_STATE_ENTER_MOTION);
    }

    /**
     * Mirror of playLeaveMotion: the stage offset runs from below the view back to 0 on a
     * decelerating curve.
     */
    public void playEnterMotion(int duration) {
        if (!canPlayEnterMotion()) {
            return;
        }

        // A grid scrolled into the refresh header jumps to the rest position first, so it enters
        // with the header hidden.
        if (scrollPosition < restScrollPosition) {
            scrollToTop();
        }

        updateStageFromScroller();

        transitionStartY = getClientHeight() + getOverflowTop();
        transitionEndY = 0;
        transitionOverflow = getOverflowBottom();

        // Calculate the beginning position
        if (stageState == STAGE_STATE_HIDDEN) {
            stageScrollY = transitionStartY;
        } else {
            // In the middle of doing something. Cancel it.
            if (activeStageScroller != null) {
                activeStageScroller.forceFinished(true);
            }
        }

        if (enterStageScroller == null) {
            enterStageScroller = new Scroller(getContext(), new DecelerateInterpolator(2));
        }
        activeStageScroller = enterStageScroller;
        setStageState(STAGE_STATE_ENTER_MOTION);
        activeStageScroller.startScroll(0, stageScrollY, 0, transitionEndY - stageScrollY, duration);

        postInvalidate();
    }

    // Let's take children's overflows into account
    private int getOverflowTop() {
        // Returns, as a positive number, how far the visible children before the first one with a
        // non-negative top reach above the view. Example: tops -30, -10, 5 give 30; the scan stops
        // at the third child.
        if (getChildCount() == 0) {
            return 0;
        }

        int topEdge = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            int childTop = child.getTop();
            if (childTop >= 0) {
                return -topEdge;
            }
            topEdge = Math.min(topEdge, childTop);
        }
        return -topEdge;
    }

    // Let's take children's overflows into account
    private int getOverflowBottom() {
        // Returns the negated smallest visible child bottom, limited to values above 0. Example:
        // bottoms -20 and 40 give 20; when all bottoms are positive the result is 0.
        if (getChildCount() == 0) {
            return 0;
        }

        int bottomEdge = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            int childBottom = child.getBottom();
            bottomEdge = Math.min(bottomEdge, childBottom);
        }
        return -bottomEdge;
    }

    public boolean isUseLazyScroll() {
        return useLazyScroll;
    }

    public void setUseLazyScroll(boolean useLazyScroll) {
        this.useLazyScroll = useLazyScroll;
    }

    /**
     * Height inside the vertical padding; it is the divisor in the lazy and stage translation
     * formulas.
     */
    private int getClientHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Only affects later calls of enableDrawingCache; a cache already active stays on until
     * disableDrawingCache.
     */
    public void setScrollingCache(boolean enabled) {
        scrollingCacheEnabled = enabled;
    }

    public boolean canPlayEnterMotion() {
        return isIdleForTransition() && (stageState == STAGE_STATE_HIDDEN || stageState == STAGE_STATE_LEAVE_MOTION);
    }

    /**
     * Transitions need no touch scroll, fling or recovery running, the lazy position caught up
     * when lazy scrolling is on, and the refresh state idle.
     */
    private boolean isIdleForTransition() {
        boolean idleForTransition = scrollState == SCROLL_STATE_IDLE && (!useLazyScroll || scrollPosition == lazyScrollPosition);
        return idleForTransition && pullToRefreshState == PULL_TO_REFRESH_STATE_IDLE;
    }

    private boolean isStageAnimating() {
        return stageState == STAGE_STATE_ENTER_MOTION || stageState == STAGE_STATE_LEAVE_MOTION;
    }

    // This method only makes sense when the stage animation is
    // in progress and they haven't finished yet.
    private void updateStageFromScroller() {
        // Infers the stage state from the scroller's direction alone: a falling offset means enter
        // and a rising one means leave, each finished or not; equal start and end leave the state
        // unchanged. computeScrollOffset updates the scroller to the current time first, so
        // isFinished is current.
        if (activeStageScroller == null) {
            return;
        }

        activeStageScroller.computeScrollOffset();
        int startY = activeStageScroller.getStartY();
        int finalY = activeStageScroller.getFinalY();
        boolean finished = activeStageScroller.isFinished();

        // Deduce where we are in the transition animation
        if (startY > finalY) {
            // We're heading up in an enter motion.
            if (finished) {
                setStageState(STAGE_STATE_SHOW);
            } else {
                setStageState(STAGE_STATE_ENTER_MOTION);
            }
        } else if (finalY > startY) {
            // We're heading down in a leave motion.
            if (finished) {
                setStageState(STAGE_STATE_HIDDEN);
            } else {
                setStageState(STAGE_STATE_LEAVE_MOTION);
            }
        }
    }

    public IMotionGridViewTransform getStageEnterTransform() {
        return enterTransform;
    }

    public void setStageEnterTransform(IMotionGridViewTransform enterTransform) {
        this.enterTransform = enterTransform;
    }

    public IMotionGridViewTransform getStageLeaveTransform() {
        return leaveTransform;
    }

    public void setStageLeaveTransform(IMotionGridViewTransform leaveTransform) {
        this.leaveTransform = leaveTransform;
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    public int getFooterViewsCount() {
        return footerViews.size();
    }

    private int getMaxColumnBottom() {
        // With no columns it returns the value an empty column gets from updateColumnLayout.
        if (columnBottoms.length == 0) {
            return getPaddingTop() - itemMargin;
        }

        int bottom = columnBottoms[0];
        for (int i = 1; i < columnBottoms.length; i++) {
            bottom = Math.max(bottom, columnBottoms[i]);
        }
        return bottom;
    }

    /**
     * Returns the next column to place a child view.  The column chosen is the
     * shortest column by height.
     *
     * @return column chosen by estimation: shortest column
     */
    private int getNextColumn() {
        // Ties go to the lowest column index. Example: bottoms 120, 80, 80 choose column 1.
        assert columnCount > 0;
        assert columnBottoms.length == columnCount;

        int shortestColumn = 0;
        int shortestColumnBottom = columnBottoms[0];
        for (int i = 1; i < columnCount; i++) {
            if (columnBottoms[i] < shortestColumnBottom) {
                shortestColumn = i;
                shortestColumnBottom = columnBottoms[i];
            }
        }
        return shortestColumn;
    }

    public int getItemMargin() {
        return itemMargin;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public int getDefaultOverflingDistance() {
        return defaultOverflingDistance;
    }

    /**
     * Values are stored as given and take effect from the next fling.
     */
    public void setOverflingDistance(int overflingDistanceTop, int overflingDistanceBottom) {
        this.overflingDistanceTop = overflingDistanceTop;
        this.overflingDistanceBottom = overflingDistanceBottom;
    }

    public void setOverflingDistanceAsDefault() {
        overflingDistanceTop = defaultOverflingDistance;
        overflingDistanceBottom = defaultOverflingDistance;
    }

    public int getDefaultOverscrollDistance() {
        return defaultOverscrollDistance;
    }

    public void setDefaultOverscrollDistance() {
        overscrollDistanceTop = defaultOverscrollDistance;
        overscrollDistanceBottom = defaultOverscrollDistance;
    }

    /**
     * With a top distance of 0, a drag can still reach position 0, which shows the refresh header
     * that sits above restScrollPosition.
     */
    public void setOverscrollDistance(int topDistance, int bottomDistance) {
        overscrollDistanceTop = Math.max(0, topDistance);
        overscrollDistanceBottom = Math.max(0, bottomDistance);
    }

    public void setBounceEffectWhenPullToRefreshEnds(boolean bounceEffect) {
        this.bounceWhenRefreshEnds = bounceEffect;
    }

    public void setTouchSlop(int touchSlop) {
        this.touchSlop = touchSlop;
    }

    /**
     * Integer division: a display 1920 pixels tall gives 384.
     */
    private int computeDefaultOverflingDistance(Context context) {
        // One fifth of the screen height
        return context.getResources().getDisplayMetrics().heightPixels / 5;
    }

    /**
     * Offers the adapter a scrap view of the right type; when the adapter returns a different
     * view, the unused scrap goes back to the bin. It returns null without an adapter or when
     * position is at or past the adapter count.
     */
    private View obtainView(int position) {
        View scrap = null;
        View v = null;
        if (adapter != null && position < adapter.getCount()) {
            scrap = recycleBin.obtainScrapView(position);
            v = adapter.getView(position, scrap, this);
            if (v != scrap && scrap != null) {
                recycleBin.addScrapView(scrap);
            }
        }
        return v;
    }

    /**
     * Set by RecycleBin.addScrapView; the fill methods reattach such views with attachViewToParent
     * instead of adding them as new children.
     */
    private boolean isRecycled(View child) {
        return ((LayoutParams) child.getLayoutParams()).recycled;
    }

    private void measureItemView(View child, LayoutParams lp) {
        int widthSpecMode = MeasureSpec.EXACTLY;
        // Headers and footers span the full width minus padding and spacing; items get one column width.
        int widthSpecSize = isFixedView(child) ? getMeasuredWidth() - (getPaddingLeft() + getPaddingRight() + spacingLeft + spacingRight) : columnWidth;
        int heightSpecMode = MeasureSpec.EXACTLY;
        int heightSpecSize = lp.height;
        // WRAP_CONTENT height measures without a limit, so the child picks its own height; any
        // other height is imposed exactly.
        if (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            heightSpecMode = MeasureSpec.UNSPECIFIED;
            heightSpecSize = 0;
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize, widthSpecMode);
        int heightSpec = MeasureSpec.makeMeasureSpec(heightSpecSize, heightSpecMode);

        child.measure(widthSpec, heightSpec);
    }

    /**
     * Same test as isItemView, inverted; used wherever a view must span all columns.
     */
    private boolean isFixedView(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        assert layoutParams instanceof LayoutParams;
        return ((LayoutParams) layoutParams).viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    public int getSpacingLeft() {
        return spacingLeft;
    }

    /**
     * The new spacing narrows the content area used by measuring and placement from the next
     * layout on.
     */
    public void setSpacingLeft(int spacingLeft) {
        this.spacingLeft = spacingLeft;
        requestLayout();
    }

    public int getSpacingRight() {
        return spacingRight;
    }

    public void setSpacingRight(int spacingRight) {
        this.spacingRight = spacingRight;
        requestLayout();
    }

    /**
     * Headers are appended in order after any refresh header, which setPullToRefreshDelegate
     * always inserts at index 0.
     */
    public void addHeaderView(View child, Object data, boolean isSelectable) {
        insertFixedView(-1, child, data, isSelectable);
    }

    public void addHeaderView(View child) {
        insertFixedView(-1, child, null, true);
    }

    public void addFooterView(View child) {
        addFooterView(child, null, true);
    }

    /**
     * Footers, like headers, must be added before setAdapter, because the wrapper adapter is built
     * only there.
     */
    public void addFooterView(View child, Object data, boolean isSelectable) {
        if (adapter != null) {
            throw new IllegalStateException("Cannot add header view to list -- setAdapter has already been called.");
        }

        FixedViewInfo fvi = new FixedViewInfo();
        fvi.view = child;
        fvi.data = data;
        fvi.isSelectable = isSelectable;
        footerViews.add(fvi);
    }

    private void insertHeaderView(int position, View child) {
        insertFixedView(position, child, null, true);
    }

    /**
     * A negative position appends; a non-negative one inserts at that index of the header list.
     */
    private void insertFixedView(int position, View child, Object data, boolean isSelectable) {
        if (adapter != null) {
            throw new IllegalStateException("Cannot add header view to list -- setAdapter has already been called.");
        }

        FixedViewInfo fvi = new FixedViewInfo();
        fvi.view = child;
        fvi.data = data;
        fvi.isSelectable = isSelectable;
        if (position >= 0) {
            headerViews.add(position, fvi);
        } else {
            headerViews.add(fvi);
        }
    }

    /**
     * Rebuilds only when the margin changes, and the rebuild resets the scroll to the rest
     * position.
     */
    public void setItemMargin(int margin) {
        boolean needsUpdate = margin != itemMargin;
        itemMargin = margin;
        if (needsUpdate) {
            relayout();
        }
    }

    /**
     * Rebuilds only when the value differs from both the last request and the count in use.
     * Example: requested AUTO_FIT showing 3 columns, then setColumnCount(3), does not rebuild,
     * because 3 columns are already shown.
     */
    public void setColumnCount(int columnCount) {
        if (!isValidColumnCount(columnCount)) {
            throw new IllegalArgumentException("Invalid column count.");
        }

        boolean needsRelayout = columnCount != requestedColumnCount && columnCount != this.columnCount;
        requestedColumnCount = columnCount;
        if (needsRelayout) {
            relayout();
        }
    }

    /**
     * Accepts AUTO_FIT or 1 to 19.
     */
    private boolean isValidColumnCount(int columnCount) {
        return columnCount == AUTO_FIT || (columnCount > 0 && columnCount < MAX_COLUMN_COUNT);
    }

    /**
     * Called when the adapter's item count has decreased
     */
    private void onItemsRemoved() {
        // Drops footers and trailing items whose positions no longer exist, fills below from where
        // children now end, recomputes the bottom bound and recovers with a zero-length animation
        // if now past it.
        removeFixedViewsInLayout();
        recycleBottomViews();
        maxScrollPosition = -1;
        fillBelow(firstItemPosition + getChildCount(), getClientHeight());
        updateMaxScrollPosition();
        startOverscrollRecovery(0);
    }

    /**
     * Acts only when the bottom was already known; with an unknown bottom, normal scrolling fills
     * the new items as they are exposed.
     */
    private void onItemsAppended() {
        if (maxScrollPosition == -1)
            return;

        // Stops a running fling so it does not settle against the old bottom bound.
        overScroller.forceFinished(true);
        // Footers are removed because they must now sit below the new items; fillBelow places them
        // again after them.
        removeFixedViewsInLayout();

        // Items have been appended; the max scroll position has to be estimated again.
        maxScrollPosition = -1;
        int clientHeight = getClientHeight();
        fillBelow(firstItemPosition + getChildCount(), clientHeight);
        updateMaxScrollPosition();

        settleOverscroll();
    }

    /**
     * Refills with the height delta added to the new bottom edge as the limit. Example: growing
     * from 800 to 1000 gives a delta of 200. The bottom is recomputed, and recovery only runs
     * while shown, so a stage motion is not disturbed.
     */
    private void onHeightChanged() {
        int measuredHeight = getMeasuredHeight();
        int heightDelta = measuredHeight - lastMeasuredHeight;
        maxScrollPosition = -1;
        fillBelow(firstItemPosition + getChildCount(), heightDelta);
        updateMaxScrollPosition();
        if (stageState == STAGE_STATE_SHOW) {
            startOverscrollRecovery(0);
        }
        lastMeasuredHeight = measuredHeight;
    }

    /**
     * Full rebuild: every child is removed, the column layout and cached slots are reset, the grid
     * is filled from position 0, the rest position is derived from the header, and the grid is
     * scrolled to it.
     */
    private void relayout() {

        // Don't try to lay out if we're not laid out yet. onLayout will take care of it.
        if ((getMeasuredWidth() == 0) || (getMeasuredHeight() == 0)) {
            return;
        }

        removeAllViewsInLayout();
        maxScrollPosition = -1;
        firstItemPosition = 0;
        scrollPosition = lazyScrollPosition = 0;
        updateColumnLayout();
        itemColumns.clear();
        itemHeights.clear();
        // Fills from position 0 until every column reaches the bottom edge.
        fillBelow(0, 0);

        // Read after the fill, which attached and measured the header view.
        loadingViewHeight = pullToRefreshView == null ? 0 : pullToRefreshView.getMeasuredHeight();
        // Example: a 120-pixel header with margin 10 gives 130, which puts the first item below
        // the header at the top padding.
        restScrollPosition = pullToRefreshView == null ? 0 : loadingViewHeight + itemMargin;

        updateMaxScrollPosition();

        pullToRefreshState = PULL_TO_REFRESH_STATE_IDLE;
        if (pullToRefreshView != null) {
            pullToRefreshView.setVisibility(INVISIBLE);
        }
        // Scrolls just past the header so it starts hidden; the refresh state was reset to IDLE
        // directly above without notifying the delegate.
        offsetScroll(restScrollPosition, true);

        // Overrides the lazy nudge from offsetScroll, so the first display has no lazy animation.
        lazyScrollPosition = scrollPosition;
        lastMeasuredHeight = getMeasuredHeight();
        laidOut = true;

    }

    /**
     * Reset MotionGridView.
     * After this call all children and scrap views have been removed and
     * index-based information about current item arrangement has been cleared.
     */
    private void reset() {
        // Clears children, scrap and cached slots without rebuilding; setAdapter calls relayout
        // afterwards.
        itemCount = 0;
        recycleBin.clearScrap();
        removeAllViewsInLayout();
        loadingViewHeight = 0;
        restScrollPosition = 0;
        maxScrollPosition = -1;
        firstItemPosition = 0;
        scrollPosition = lazyScrollPosition = 0;
        itemColumns.clear();
        itemHeights.clear();
    }

    /**
     * True when any column's top still lies below the limit, meaning there is an unfilled gap
     * above it.
     */
    private boolean needsTopFill(int limit) {
        boolean needsFill = false;
        for (int i = 0; i < columnCount; i++) {
            if (columnTops[i] > limit) {
                needsFill = true;
                break;
            }
        }
        return needsFill;
    }

    /**
     * True when any column's bottom still lies above the limit, meaning there is an unfilled gap
     * below it.
     */
    private boolean needsBottomFill(int limit) {
        boolean needsFill = false;
        for (int i = 0; i < columnCount; i++) {
            if (columnBottoms[i] < limit) {
                needsFill = true;
                break;
            }
        }
        return needsFill;
    }

    /**
     * Only one scroll can wait; a later call replaces the earlier target and duration.
     */
    private void setPendingSmoothScroll(int position, int duration) {
        pendingScrollPosition = position;
        pendingScrollDuration = duration;
        hasPendingScroll = true;
    }

    // Scroll the list by delta units.
    private void scrollBy(int delta) {
        // Notifies lazy scrolling, unlike setScrollPosition, so children trail the move.
        offsetScroll(delta, true);
    }

    /**
     * Walks positions downward, stacking each view above its column's top until every column
     * reaches the limit. New views go to child index 0, so the child order still matches position
     * order. A fixed view sets all column tops, because it spans the full width.
     */
    private void fillAbove(int position, int fillToY) {
        if (adapter == null) {
            return;
        }
        int l = getPaddingLeft() + spacingLeft;
        int t = getPaddingTop() - fillToY;

        int col = getColumnForPosition(position);
        while (col >= 0 && needsTopFill(t) && position >= 0) {
            View child = obtainView(position);
            if (child != null) {
                LayoutParams lp = setupLayoutParams(child, position, col);

                if (child.getParent() != this) {
                    if (isRecycled(child)) {
                        attachViewToParent(child, 0, lp);
                    } else {
                        addViewInLayout(child, 0, lp);
                    }
                }

                // Place the child
                measureItemView(child, lp);
                // A cached height wins over the fresh measurement, so the view returns to the
                // exact slot it left.
                int h = itemHeights.get(position, child.getMeasuredHeight());
                // Example: a column top of 200, margin 10 and height 150 place the child from 40
                // to 190, and the column top becomes 40.
                int b = columnTops[col] - itemMargin;
                int cl = l + (columnWidth + itemMargin) * col;
                int cr = cl + child.getMeasuredWidth();

                if (isFixedView(child)) {
                    cl = l;
                    cr = getMeasuredWidth() - getPaddingRight() - spacingRight;
                    for (int i = 0; i < columnCount; i++) {
                        columnTops[i] = b - h;
                    }
                } else {
                    columnTops[col] = b - h;
                }

                child.layout(cl, b - h, cr, b);
                // Each view placed above becomes the new first position.
                firstItemPosition = position;
                position--;

                col = getColumnForPosition(position);
            }
        }
    }

    /**
     * Walks positions upward, placing each view under its column's bottom until every column
     * reaches the bottom edge plus fillToY, and records each position's column and height for
     * later refills above.
     */
    private void fillBelow(int position, int fillToY) {
        if (adapter == null) {
            return;
        }

        int l = getPaddingLeft() + spacingLeft;
        // Fill runs before the children are shifted, so the limit is extended by fillToY to cover
        // the area the shift is about to expose.
        int b = getMeasuredHeight() - getPaddingBottom() + fillToY;

        int col = getColumnForPosition(position);
        while (col >= 0 && needsBottomFill(b) && position < itemCount) {
            View child = obtainView(position);
            if (child != null) {
                LayoutParams lp = setupLayoutParams(child, position, col);

                if (child.getParent() != this) {
                    if (isRecycled(child)) {
                        attachViewToParent(child, -1, lp);
                    } else {
                        addViewInLayout(child, -1, lp);
                    }
                }

                // Place the child
                measureItemView(child, lp);
                int h = itemHeights.get(position, child.getMeasuredHeight());
                int t;
                if (isFixedView(child)) {
                    // A full-width view starts below the tallest column so it overlaps none.
                    t = getMaxColumnBottom() + itemMargin;
                } else {
                    t = columnBottoms[col] + itemMargin;
                }
                int cb = t + h;
                // Example: with a column width of 353 and margin 10, column 2 starts 726 pixels
                // from the left edge of the content area.
                int cl = l + (columnWidth + itemMargin) * col;
                int cr = cl + child.getMeasuredWidth();
                if (isFixedView(child)) {
                    cl = l;
                    cr = getMeasuredWidth() - getPaddingRight() - spacingRight;
                }

                child.layout(cl, t, cr, cb);
                // Clears any translation a recycled view kept from lazy or stage motion.
                child.setTranslationY(0);

                if (isFixedView(child)) {
                    for (int i = 0; i < columnCount; i++) {
                        columnBottoms[i] = cb;
                    }
                } else {
                    columnBottoms[col] = cb;
                }

                itemColumns.put(position, col);
                itemHeights.put(position, h);
                position++;
                col = getColumnForPosition(position);
            }
        }
    }

    /**
     * Keeps the column bounds in step with the children, since the fill methods read them instead
     * of scanning children.
     */
    private void offsetChildren(int offset) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.offsetTopAndBottom(offset);
        }

        for (int i = 0; i < columnCount; i++) {
            columnTops[i] += offset;
            columnBottoms[i] += offset;
        }
    }

    /**
     * Recycles children that have scrolled out of the padded client area,
     * first from the bottom, then from the top.
     */
    private void recycleOffscreenViews() {
        // The bottom scan stops at the first child that is still in range, and the top scan
        // advances firstItemPosition for each view removed, so the index mapping holds; column
        // bounds are then rebuilt from what remains.
        int childCount = getChildCount();
        int y = getMeasuredHeight();
        int t = getPaddingTop();
        int b = y - getPaddingBottom();

        for (int i = childCount - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int top = child.getTop();
            if (top > b) {
                detachViewFromParent(child);
                recycleBin.addScrapView(child);
            } else {
                break;
            }
        }

        // Recycle from the top
        while (getChildCount() > 0) {
            View child = getChildAt(0);
            int bottom = child.getBottom();
            if (bottom < t) {
                detachViewFromParent(child);
                recycleBin.addScrapView(child);
                firstItemPosition++;
            } else {
                break;
            }
        }

        recomputeColumnBounds();
    }

    /**
     * Removes trailing item views whose positions are at or past itemCount minus the footer count,
     * stopping at the first valid one, and moves each column bottom back to just above the removed
     * view. Example: with one footer and itemCount 8, positions 7 and above go. Fixed views are
     * not removed here.
     */
    private void recycleBottomViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int colBottom = child.getTop() - itemMargin;

            if (lp.position < itemCount - footerViews.size()) {
                break;
            }

            if (!isFixedView(child)) {
                columnBottoms[lp.column] = colBottom;
                itemColumns.delete(lp.position);
                itemHeights.delete(lp.position);

                detachViewFromParent(child);
                recycleBin.addScrapView(child);
            }
        }
    }

    /**
     * Compares by identity against the registered footer views.
     */
    private boolean isFooterView(View view) {
        for (Object entry : footerViews) {
            if (((FixedViewInfo) entry).view == view) {
                return true;
            }
        }
        return false;
    }

    private boolean removeFixedViewsInLayout() {
        // Forgets the cached slots of the old footer positions, which now belong to other views.
        // Example: previousItemCount 12 and two footers clear positions 11 and 10.
        for (int i = 0; i < footerViews.size(); i++) {
            int position = previousItemCount - 1 - i;
            itemColumns.delete(position);
            itemHeights.delete(position);
        }

        boolean removed = false;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (lp.viewType == ITEM_VIEW_TYPE_HEADER_OR_FOOTER && isFooterView(child)) {
                itemColumns.delete(lp.position);
                itemHeights.delete(lp.position);
                removeViewInLayout(child);
                removed = true;
            }
        }

        if (removed) {
            recomputeColumnBounds();
        }

        return removed;
    }

    /**
     * Rebuilds column bounds from the attached children; a fixed view widens the bounds of every
     * column.
     */
    private void recomputeColumnBounds() {
        final int childCount = getChildCount();
        Arrays.fill(columnTops, Integer.MAX_VALUE);
        Arrays.fill(columnBottoms, Integer.MIN_VALUE);

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childTop = child.getTop();
            int childBottom = child.getBottom();
            int column = lp.column;

            if (isFixedView(child)) {
                for (int j = 0; j < columnCount; j++) {
                    columnTops[j] = Math.min(columnTops[j], childTop);
                    columnBottoms[j] = Math.max(columnBottoms[j], childBottom);
                }
            } else {
                columnTops[column] = Math.min(columnTops[column], childTop);
                columnBottoms[column] = Math.max(columnBottoms[column], childBottom);
            }
        }

        // Empty columns start at the content top
        for (int i = 0; i < columnCount; i++) {
            if (columnTops[i] == Integer.MAX_VALUE) {
                // Example: at scrollPosition 130 with margin 10, an empty column gets top -130 and
                // bottom -140.
                columnTops[i] = -scrollPosition;
                columnBottoms[i] = -scrollPosition - itemMargin;
            }
        }
    }

    /**
     * Computes an estimate for the maximum scrolling position for the end of the content,
     * once the last item has been laid out.
     */
    private void updateMaxScrollPosition() {
        // Computes only once, when the last adapter position is attached and no bound is set.
        // Example: tallest bottom 2500, top padding 0, scrollPosition 1000 and client height 1800
        // give 1700; the result is never below the rest position.
        int lastPosition = (firstItemPosition + getChildCount() - 1);
        assert lastPosition < itemCount;
        if (maxScrollPosition != -1 || lastPosition != (itemCount - 1)) {
            return;
        }

        maxScrollPosition = Math.max(getMaxColumnBottom() - getPaddingTop() + scrollPosition - getClientHeight(), restScrollPosition);
    }

    /**
     * True when all content fits above the rest position; offsetScroll then neither fills nor
     * recycles.
     */
    private final boolean isContentShort() {
        return maxScrollPosition != -1 && maxScrollPosition <= restScrollPosition;
    }

    /**
     * Helper to start a recovery animation to return to a valid scroll position.
     *
     * @param duration
     * @return true if recovery began, false if the view is already at a valid scroll position.
     */
    private boolean startOverscrollRecovery(int duration) {
        // See if we're overscrolled
        if (scrollPosition < restScrollPosition) {
            // We're scrolled into the top padding, return back to the rest position
            setScrollState(SCROLL_STATE_FLING);
            // Starts from the current position, so a duration of 0 moves to the target on the next
            // computeScroll.
            overScroller.startScroll(0, scrollPosition, 0, restScrollPosition - scrollPosition, duration);
            return true;
        } else if (maxScrollPosition != -1 && scrollPosition > maxScrollPosition) {
            // We're scrolled into the bottom padding, return back to the rest position
            setScrollState(SCROLL_STATE_FLING);
            // Content that is short returns to the rest position instead of the bottom bound,
            // which is then at or below it.
            int deltaToRest = isContentShort() ? restScrollPosition - scrollPosition : maxScrollPosition - scrollPosition;
            overScroller.startScroll(0, scrollPosition, 0, deltaToRest, duration);
            return true;
        }
        return false;
    }

    /**
     * The standard 500 ms recovery used after releases and appended items.
     */
    private boolean settleOverscroll() {
        return startOverscrollRecovery(500);
    }

    /**
     * Children trail the scroll: when scrollPosition is ahead of the lazy position each child
     * shifts down in proportion to its center's distance from the top, otherwise up in proportion
     * to its distance from the bottom. Example: client height 1000, gap 20 and a child centered at
     * 500 give a translation of 10.
     */
    private void updateChildTranslations(int scrollY, int lazyScrollPos) {
        int clientHeight = getClientHeight();

        if (lazyScrollPos == scrollY) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setTranslationY(0);
            }
        } else {
            if (lazyScrollPos < scrollY) {

                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int childCenter = (child.getTop() + child.getBottom()) / 2;
                    int translationAmount = Math.max(0, childCenter * (scrollY - lazyScrollPos) / clientHeight);

                    child.setTranslationY(translationAmount);
                }
            } else if (lazyScrollPos > scrollY) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    int childAntiCenter = clientHeight - (child.getTop() + child.getBottom()) / 2;
                    int translationAmount = Math.min(0, childAntiCenter * (scrollY - lazyScrollPos) / clientHeight);

                    child.setTranslationY(translationAmount);
                }
            }
        }
    }

    /**
     * @return true if the lazy scroll position still differs from the scroll position
     */
    private boolean stepLazyScroll() {

        // Closes an eighth of the gap per frame, with integer division. Example: a gap of 100
        // moves 12, then 88 moves 11. A gap under 8 would round to 0, so it moves 1 pixel instead.
        int delta = (scrollPosition - lazyScrollPosition) / 8;
        if (scrollPosition != lazyScrollPosition && Math.abs(scrollPosition - lazyScrollPosition) < 8) {
            delta = lazyScrollPosition > scrollPosition ? -1 : 1;
        }
        lazyScrollPosition += delta;
        updateLazyScroll();

        return lazyScrollPosition != scrollPosition;
    }

    /**
     * Shift the scroll position by offset units, updating child layout, filling new children
     * as needed. Callers must be careful to properly settle the scroll animation and scroll
     * state after calling this method.
     *
     * @param offset            scroll offset (content moves by this amount, so a positive scrollPosition
     *                          offset moves contents up, showing more content below.)
     * @param notifyOnScrolling true if this scroll update should trigger lazy scrolling
     */
    private void offsetScroll(int offset, boolean notifyOnScrolling) {

        // The order matters: fill the exposed edge, shift the children, fix the bottom bound only
        // when moving forward, recycle what left the view, then update the lazy and refresh state
        // and notify listeners.
        if (dataChanged) {
            return; // right now, we'll change once we have finished measuring.
        }

        scrollPosition += offset;
        int delta = Math.abs(offset);

        // Fill the newly exposed area
        if (!isContentShort()) {
            if (offset < 0) {
                // Filling above starts one position before the first child.
                fillAbove(firstItemPosition - 1, delta);
            } else if (offset > 0) {
                fillBelow(firstItemPosition + getChildCount(), delta);
            }
        }

        // Push offset to all child views
        offsetChildren(-offset);

        // Fix the max scroll position if needed
        if (offset > 0) {
            updateMaxScrollPosition();
        }

        if (!isContentShort()) {
            // Recycle things offscreen
            recycleOffscreenViews();
        }

        // Lazy scroll follows the scroll position by at most 2 units per update
        if (useLazyScroll) {
            if (notifyOnScrolling) {
                // Example: an offset of -10 from 500 with lazy at 500 gives scrollPosition 490 and
                // lazy 502, a gap of 12 for stepLazyScroll to close.
                if (offset < 0) {
                    lazyScrollPosition += Math.min(-offset, 2);
                } else if (offset > 0) {
                    lazyScrollPosition -= Math.min(offset, 2);
                }
                updateLazyScroll();
            } else {
                // A move without notification snaps the lazy position, so no lag is shown.
                lazyScrollPosition = scrollPosition;
            }
        }

        // Reaching the rest position exactly while springing back starts loading; the OverScroller
        // ends exactly on its target, so equality is reached.
        if (scrollPosition == restScrollPosition && pullToRefreshState == PULL_TO_REFRESH_STATE_SPRING_BACK_TO_LOAD) {
            setPullToRefreshState(PULL_TO_REFRESH_STATE_LOADING);
        } else if (scrollPosition >= restScrollPosition && (pullToRefreshState == PULL_TO_REFRESH_STATE_PULLING ||
                pullToRefreshState == PULL_TO_REFRESH_STATE_COMPLETE_OR_CANCEL)) {
            // A finished refresh passes through SETTLED before IDLE, so the delegate sees both
            // changes.
            if (pullToRefreshState == PULL_TO_REFRESH_STATE_COMPLETE_OR_CANCEL) {
                setPullToRefreshState(PULL_TO_REFRESH_STATE_SETTLED);
            }
            setPullToRefreshState(PULL_TO_REFRESH_STATE_IDLE);
        }


        // firstItemPosition and itemCount include headers and footers when the adapter is wrapped.
        if (offset != 0 && onScrollListener != null) {
            onScrollListener.onScroll(this, firstItemPosition, getChildCount(), itemCount);
        }

    }

    /**
     * Resolves the column count and width, then resets every column to empty at the top padding.
     * Example: a content width of 1080, margin 10 and 3 columns give (1080 - 20) / 3 = 353,
     * leaving 1 pixel unused.
     */
    private void updateColumnLayout() {
        int l = getPaddingLeft() + spacingLeft;
        int r = getMeasuredWidth() - getPaddingRight() - spacingRight;

        columnCount = requestedColumnCount == AUTO_FIT ? DEFAULT_COLUMN_COUNT : requestedColumnCount;
        int contentWidth = r - l - itemMargin * (columnCount - 1);
        columnWidth = contentWidth / columnCount;
        if (columnTops == null || columnTops.length != columnCount) {
            columnTops = new int[columnCount];
            columnBottoms = new int[columnCount];
        }
        int top = getPaddingTop();

        Arrays.fill(columnTops, top);
        Arrays.fill(columnBottoms, top - itemMargin);
    }

    /**
     * Must be called before setAdapter. The delegate's view becomes header 0, above all other
     * headers, and relayout later derives the rest position from its height.
     */
    public void setPullToRefreshDelegate(PullToRefreshDelegate delegate) {
        if (adapter != null) {
            throw new IllegalStateException("Cannot set pullToRefresh delegate -- setAdapter has already been called.");
        }

        pullToRefreshDelegate = delegate;
        pullToRefreshDelegate.setDataRefreshListener(dataRefreshListener);
        pullToRefreshView = delegate.getView();

        if (pullToRefreshView == null) {
            throw new IllegalStateException("Loading view is not defined.");
        }

        insertHeaderView(0, pullToRefreshView);
    }

    private void updateLazyScroll() {
        updateChildTranslations(scrollPosition, lazyScrollPosition);
    }

    /**
     * Default transforms are created lazily on the first frame of each motion. Each child is
     * displaced by scrollY plus a share proportional to its bottom, so lower children travel
     * further. Example: client height 1000, scrollY 200, child bottom 500 and no overflow give
     * 300.
     */
    private void applyStageTransform(int scrollY) {
        if (stageState == STAGE_STATE_ENTER_MOTION) {
            if (enterTransform == null) {
                enterTransform = new DefaultEnterMotionTransform();
            }
        } else if (stageState == STAGE_STATE_LEAVE_MOTION) {
            if (leaveTransform == null) {
                leaveTransform = new DefaultLeaveMotionTransform();
            }
        }

        int h = getClientHeight();
        // Example: an overflow of 50, scrollY 200 and a transition range of 1000 add 2 * 50 * 200
        // / 1000 = 20.
        int overflowTweak = (2 * transitionOverflow * scrollY) / Math.abs(transitionStartY - transitionEndY);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            // Translate each child on screen
            int displacementY = Math.max(0, child.getBottom() * scrollY / h + scrollY + overflowTweak);
            child.setTranslationY(displacementY);

            // Call our custom transforms for this item view
            if (stageState == STAGE_STATE_ENTER_MOTION) {
                if (enterTransform != null) {
                    enterTransform.transformItemView(this, child, transitionStartY, transitionEndY, scrollY);
                }
            } else if (stageState == STAGE_STATE_LEAVE_MOTION) {
                if (leaveTransform != null) {
                    leaveTransform.transformItemView(this, child, transitionStartY, transitionEndY, scrollY);
                }
            }
        }

        // Finally, call our custom transform for the entire list
        if (stageState == STAGE_STATE_ENTER_MOTION && enterTransform != null) {
            enterTransform.transformGridView(this, transitionStartY, transitionEndY, scrollY);
        } else if (stageState == STAGE_STATE_LEAVE_MOTION && leaveTransform != null) {
            leaveTransform.transformGridView(this, transitionStartY, transitionEndY, scrollY);
        }
    }

    /**
     * Stage changes reach no listener; callers read the state through getStageState.
     */
    private void setStageState(int state) {
        if (state != stageState) {
            stageState = state;
        }
    }

    /**
     * Turns on child drawing caches once per scroll, only when the scrolling cache is enabled.
     */
    private void enableDrawingCache() {
        if (scrollingCacheEnabled && !drawingCacheActive) {
            setChildrenDrawnWithCacheEnabled(true);
            setChildrenDrawingCacheEnabled(true);
            drawingCacheActive = true;
        }
    }

    /**
     * Invalidates so children redraw without the cache, unless the group is always drawn with the
     * cache.
     */
    private void disableDrawingCache() {
        if (drawingCacheActive) {
            setChildrenDrawnWithCacheEnabled(false);
            if (!isAlwaysDrawnWithCacheEnabled()) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
            drawingCacheActive = false;
        }
    }

    /**
     * Scroll to the top of the grid view.
     */
    public void scrollToTop() {
        // Jumps at once to the rest position, keeping the refresh header hidden.
        setScrollPosition(restScrollPosition);
    }

    /**
     * Initiate a scroll to the selected vertical offset position over the given duration.
     *
     * @param y The vertical position to scroll to
     * @param duration Duration of the scroll in milliseconds
     */
    public void smoothScrollTo(int y, int duration) {
        setScrollState(SCROLL_STATE_FLING);
        // Replaces any running fling or recovery; computeScroll applies the progress and returns
        // to idle when done.
        overScroller.startScroll(0, scrollPosition, 0, y - scrollPosition, duration);
    }

    /**
     * False when no visible child lies under the point.
     */
    private boolean canScrollHorizontallyAt(int scrollDelta, int x, int y) {
        View under = findViewUnder(x, y);
        return under == null ? false : under.canScrollHorizontally(scrollDelta);
    }

    /**
     * Full rebuild, which also resets the scroll to the rest position.
     */
    public void repopulate() {
        relayout();
    }

    /**
     * Caps a fling that starts past an end so it cannot run beyond the overfling distance.
     * Example: at -20 with a top distance of 100, a velocity of 2000 is cut to (100 - 20) * 10 =
     * 800; at 1050 with bottom 1000 and distance 100, -3000 becomes -500.
     */
    private float limitOverscrollVelocity(float velocity) {
        if (scrollPosition < restScrollPosition && velocity > 0) {
            velocity = Math.min(velocity, (overflingDistanceTop + scrollPosition) * 10);
        } else if (maxScrollPosition != -1 && scrollPosition > maxScrollPosition && velocity < 0) {
            velocity = Math.max(velocity, -(maxScrollPosition + overflingDistanceBottom - scrollPosition) * 10);
        }
        return velocity;
    }

    public void smoothScrollToTop(int duration) {
        smoothScrollTo(restScrollPosition, duration);
    }

    /**
     * Bounds include each child's translation, so hits follow what is drawn; the scan runs from
     * the last child, so later children win where they overlap.
     */
    private View findViewUnder(int x, int y) {
        Rect actualItemBounds = tempRect;
        if (actualItemBounds == null) {
            actualItemBounds = tempRect = new Rect();
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            int translationY = (int) child.getTranslationY();
            actualItemBounds.set(child.getLeft(), child.getTop() + translationY, child.getRight(), child.getBottom() + translationY);
            if (actualItemBounds.contains(x, y)) return child;
        }
        return null;
    }

    /**
     * Same hit test as findViewUnder, returning the matching child's adapter position.
     */
    private int getPositionAt(int x, int y) {
        Rect actualItemBounds = tempRect;
        if (actualItemBounds == null) {
            actualItemBounds = tempRect = new Rect();
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) continue;
            int translationY = (int) child.getTranslationY();
            actualItemBounds.set(child.getLeft(), child.getTop() + translationY, child.getRight(), child.getBottom() + translationY);
            if (actualItemBounds.contains(x, y)) return firstItemPosition + i;
        }
        return INVALID_POSITION;
    }

    /**
     * Holds detached child views per adapter view type for reuse by obtainView; negative view
     * types, such as headers and footers, are never stored. setViewTypeCount must run before the
     * other methods, because it allocates the lists.
     */
    class RecycleBin {

        private RecyclerListener recyclerListener;
        private int viewTypeCount;
        private ArrayList currentScrap;

        private ArrayList[] scrapViewsByType;
        private View[] placeholderViews = new View[0];

        /**
         * Get a scrap view that can be used for the view type of the given position.
         *
         * @param position Adapter position of the item
         *
         * @return A previously scrapped view of the same view type, or null
         */
        View obtainScrapView(int position) {
            View view = null;
            // With a single view type, currentScrap is scrapViewsByType[0].
            if (viewTypeCount == 1) {
                ArrayList<View> scrapViews = currentScrap;
                final int size = scrapViews.size();
                if (size > 0) {
                    view = scrapViews.remove(size - 1);
                }
            } else {
                // A view type outside the allocated range yields no scrap view.
                int whichScrap = adapter.getItemViewType(position);
                if (whichScrap >= 0 && whichScrap < scrapViewsByType.length) {
                    ArrayList<View> scrapViews = scrapViewsByType[whichScrap];
                    final int size = scrapViews.size();
                    if (size > 0) {
                        view = scrapViews.remove(size - 1);
                    }
                }
            }
            return view;
        }

        /**
         * Removes all scrap views.
         */
        void clearScrap() {
            // Removing from the end keeps indices valid, for example indices 2, 1, 0 for three
            // views; removeDetachedView completes the detach made by the recycling code.
            if (viewTypeCount == 1) {
                ArrayList<View> scrapViews = currentScrap;
                final int size = scrapViews.size();
                for (int i = 0; i < size; i++) {
                    final View victim = scrapViews.remove(size - 1 - i);
                    removeDetachedView(victim, false);
                }
            } else {
                for (int scrapIndex = 0; scrapIndex < viewTypeCount; scrapIndex++) {
                    ArrayList<View> scrapViews = scrapViewsByType[scrapIndex];
                    final int size = scrapViews.size();
                    for (int i = 0; i < size; i++) {
                        final View victim = scrapViews.remove(size - 1 - i);
                        removeDetachedView(victim, false);
                    }
                }
            }
        }

        /**
         * Add a view to the recycle bin for that view type.
         * Note that this method should only be called once the view has been detached from a parent.
         *
         * @param view The view to be added to the scrap heap.
         */
        void addScrapView(View view) {
            // Does nothing for views without params or with a negative view type.
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            if (lp == null) {
                return;
            }
            int viewType = lp.viewType;

            if (shouldRecycleViewType(viewType)) {
                // The flag lets the fill methods reattach this view instead of adding it as a new
                // child.
                lp.recycled = true;
                if (viewTypeCount == 1) {
                    currentScrap.add(view);
                } else {
                    scrapViewsByType[viewType].add(view);
                }

                if (recyclerListener != null) {
                    recyclerListener.onMovedToScrapHeap(view);
                }
            }
        }

        /**
         * Allocates one empty list per type and replaces any existing lists along with their
         * views.
         */
        public void setViewTypeCount(int viewTypeCount) {
            if (viewTypeCount < 1) {
                throw new IllegalArgumentException("Can't have a viewTypeCount < 1");
            }
            //noinspection unchecked
            ArrayList<View>[] scrapViews = new ArrayList[viewTypeCount];
            for (int i = 0; i < viewTypeCount; i++) {
                scrapViews[i] = new ArrayList<View>();
            }
            this.viewTypeCount = viewTypeCount;
            currentScrap = scrapViews[0];
            scrapViewsByType = scrapViews;
        }

        /**
         * Return true if the viewType is a valid type that can be recycled.
         * Negative view types, such as the header/footer view type, are not recycled.
         *
         * @param viewType View type to check for recycling needs
         *
         * @return whether the given viewType supports recycling
         */
        public boolean shouldRecycleViewType(int viewType) {
            return viewType >= 0;
        }
    }

    /**
     * Called once for each view that enters the scrap lists.
     */
    interface RecyclerListener {
        void onMovedToScrapHeap(View view);
    }

    /**
     * Positions and counts reported here include headers and footers when the adapter is wrapped.
     */
    public interface OnScrollListener {

        /**
         * Callback method to be invoked while the list view is scrolling.
         *
         * @param view             The view whose scroll state is being reported
         * @param firstVisibleItem the index of the first visible cell (ignore if visibleItemCount == 0)
         * @param visibleItemCount the number of visible cells
         * @param totalItemCount   the number of items in the grid adapter
         */
        public void onScroll(MotionGridView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        /**
         * Callback method to be invoked when the list view's scrolling state changes
         *
         * @param view        The view whose scrolling state is being reported
         * @param scrollState The new scrolling state.
         */
        public void onScrollStateChange(MotionGridView view, int scrollState);

    }

    /**
     * Each frame of a stage motion calls transformItemView for every child and then
     * transformGridView once, with currentY taken from the stage scroller.
     */
    public interface IMotionGridViewTransform {

        /**
         * Transform the collection for the given transition content
         *
         * @param gridView     GridView being transformed
         * @param fromY      Source offset
         * @param toY        Destination offset
         * @param currentY   Current offset
         */
        public void transformGridView(MotionGridView gridView, int fromY, int toY, int currentY);

        /**
         * Transform an individual item view for this transition. You can retrieve the position
         * of this view by calling {@link MotionGridView#getItemPosition(android.view.View)} on
         * the passed in gridView.
         *
         * @param gridView     GridView being transformed
         * @param itemView     Item view to transform
         * @param fromY      Source offset
         * @param toY        Destination offset
         * @param currentY   Current offset
         */
        public void transformItemView(MotionGridView gridView, View itemView, int fromY, int toY, int currentY);

    }

    /**
     * Tilts items by the full angle at the start of an enter motion and eases them back to flat as
     * the motion ends.
     */
    public static class HandsUpEnterTransform implements IMotionGridViewTransform {

        private float rotationAngle;

        public HandsUpEnterTransform(float rotationAngle) {
            this.rotationAngle = rotationAngle;
        }

        @Override
        public void transformGridView(MotionGridView gridView, int fromY, int toY, int currentY) {
            // No-op
        }

        @Override
        public void transformItemView(MotionGridView gridView, View itemView, int fromY, int toY, int currentY) {
            // Example: from 1000 to 0 at current 250, p is 0.75, so the rotation is a quarter of
            // the angle; at the end it is set to 0.
            float p = Math.abs((float) (currentY - fromY) / (float) (toY - fromY));
            float rotationX = (1.0f - p) * rotationAngle;
            if (currentY == toY) {
                itemView.setRotationX(0);
            } else {
                itemView.setRotationX(rotationX);
            }
        }

    }

    /**
     * Tilts items progressively during a leave motion until they reach the full angle.
     */
    public static class HandsDownLeaveTransform implements IMotionGridViewTransform {

        private float rotationAngle;

        public HandsDownLeaveTransform(float rotationAngle) {
            this.rotationAngle = rotationAngle;
        }

        @Override
        public void transformGridView(MotionGridView gridView, int fromY, int toY, int currentY) {
            // No-op
        }

        @Override
        public void transformItemView(MotionGridView gridView, View itemView, int fromY, int toY, int currentY) {
            // Example: from 0 to 1000 at current 400, p is 0.4, so the rotation is 0.4 times the
            // angle; at the end it is set to the full angle.
            float p = Math.abs((float) (currentY - fromY) / (float) (toY - fromY));
            float rotationX = p * rotationAngle;
            if (currentY == toY) {
                itemView.setRotationX(rotationAngle);
            } else {
                itemView.setRotationX(rotationX);
            }
        }

    }

    /**
     * Used when no enter transform is set; it leaves views unchanged, so only the base translation
     * from applyStageTransform applies.
     */
    private class DefaultEnterMotionTransform implements IMotionGridViewTransform {

        @Override
        public void transformGridView(MotionGridView gridView, int fromY, int toY, int currentY) {

        }

        @Override
        public void transformItemView(MotionGridView gridView, View itemView, int fromY, int toY, int currentY) {

        }

    }

    /**
     * Used when no leave transform is set; it leaves views unchanged, so only the base translation
     * applies.
     */
    private class DefaultLeaveMotionTransform implements IMotionGridViewTransform {

        @Override
        public void transformGridView(MotionGridView gridView, int fromY, int toY, int currentY) {

        }

        @Override
        public void transformItemView(MotionGridView gridView, View itemView, int fromY, int toY, int currentY) {

        }

    }

    /**
     * position, viewType and column are stamped by setupLayoutParams on every placement, and
     * recycled is set when RecycleBin takes the view.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public int position = 0;
        public int viewType = 0;
        public int column = 0;
        public long id = 0;
        public boolean recycled = false;

        /**
         * Width is always MATCH_PARENT; measureItemView sets the real width exactly.
         */
        public LayoutParams(int itemHeight) {
            super(MATCH_PARENT, itemHeight);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
        }

    }

    /**
     * Entry for one header or footer, kept in headerViews or footerViews and passed to the wrapper
     * adapter.
     */
    public class FixedViewInfo {
        /**
         * The view to add to the gridView
         */
        public View view;
        /**
         * The data backing the view.
         */
        public Object data;
        /**
         * <code>true</code> if the fixed view should be selectable in the list
         */
        public boolean isSelectable;
    }

    /**
     * Records the new count and defers all work to the next layout, where onLayout compares it
     * with previousItemCount.
     */
    public class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            previousItemCount = itemCount;
            itemCount = getAdapter().getCount();

            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set counts as zero items, so the next layout takes the removal
            // path.
            previousItemCount = itemCount;
            itemCount = 0;

            dataChanged = true;
            requestLayout();
        }
    }

}
