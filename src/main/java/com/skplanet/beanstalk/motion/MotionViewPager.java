/*
 * Provides a paging container that shows one adapter page at a time and scrolls between pages
 * either horizontally or vertically. populate keeps a window of ItemInfo records around
 * currentItem, creating and destroying pages through the PagerAdapter and giving each an offset in
 * page units, which onLayout multiplies by the pager size to place children. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into performDrag, and on release determineTargetPage
 * picks the page to settle on; smoothScrollTo then starts a Scroller that computeScroll advances
 * each frame. Registered inner scrollables can claim a gesture before the pager drags, and an
 * optional page transformer reshapes the children on each scroll step.
 */
package com.skplanet.beanstalk.motion;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.skplanet.beanstalk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 안드로이드 기본 ViewPager 와 비슷한 pager 에 몇 가지 기능을 추가하였습니다.
 * <ul>
 * <li>세로 스크롤 지원</li>
 * <li>중첩 스크롤 지원</li>
 * <li>하드웨어 가속 끄기/켜기</li>
 * </ul>
 */
public class MotionViewPager extends ViewGroup implements InnerScrollable {

    /**
     * Scroll states passed through setScrollState to
     * OnPageChangeListener.onPageScrollStateChanged: idle when at rest, dragging while a finger
     * moves the pages, settling while the Scroller animates toward a page.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Quintic ease-out used when no interpolator is given: it maps t in 0..1 to (t-1)^5+1, so it
     * starts fast and slows to a stop; at t = 0.5 it is already 0.96875 of the way.
     */
    private static final Interpolator defaultInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * Values for scrollDirection; most branches compare against SCROLL_HORIZONTAL and treat any
     * other value as vertical.
     */
    public static int SCROLL_HORIZONTAL = 1;
    public static int SCROLL_VERTICAL = 2;

    /**
     * Orders ItemInfo records by ascending adapter position; dataSetChanged re-sorts items with it
     * after positions change, and populate depends on items staying in that order.
     */
    private static final Comparator itemInfoComparator = new Comparator() {

        @Override
        public int compare(Object o1, Object o2) {
            ItemInfo c1 = (ItemInfo) o1;
            ItemInfo c2 = (ItemInfo) o2;
            return c1.position - c2.position;
        }
    };

    private static final ViewPositionComparator positionComparator = new ViewPositionComparator();
    /**
     * Drives settle animations; smoothScrollTo starts it and computeScroll reads its current
     * position each frame.
     */
    private Scroller scroller;
    /**
     * Where the gesture's first pointer went down; used for the touch-slop boundary and for the
     * travel distance measured on release.
     */
    private float initialTouchX;
    private float initialTouchY;
    private PagerAdapter adapter;
    private int miniumMoveToDrag;
    private int maxFlingVelocity;
    private int minFlingVelocity;
    /**
     * Last pointer position consumed by a drag; the difference to the next event becomes the
     * scroll delta.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Pointer whose coordinates drive the drag; reset to INVALID_POINTER_ID when a gesture ends.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    /**
     * Set when a gesture gets a second pointer or is handed to an inner scrollable; both touch
     * handlers then stay out of it until the gesture ends or a new one starts.
     */
    private boolean ignoreTouches;
    private OnPageChangeListener pageChangeListener;
    private int drawOrderDirty;

    private PagerObserver dataSetObserver;
    /**
     * the actual item position
     */
    private int currentItem;
    /**
     * number of adapter items we expect to get
     * change in adapter has occurred in {@link #dataSetChanged()}
     */
    private int expectedItemCount;
    /**
     * Set on attach and by setAdapter; while true the pager has no known size yet, so
     * setCurrentItemInternal only records the item and onMeasure does the first populate.
     */
    private boolean firstLayout;
    /**
     * True only while onMeasure runs populate, so addView and removeView use the in-layout
     * variants that do not request another layout.
     */
    private boolean inLayoutPass;
    /**
     * State restored before an adapter existed; setAdapter applies it when restoredPosition is not
     * negative and then clears it.
     */
    private int restoredPosition;
    private Parcelable restoredAdapterState;
    private ClassLoader restoredClassLoader;
    private boolean isDragging;
    private VelocityTracker velocityTracker;
    /**
     * Set on finger release so that populate, reached through setCurrentItemInternal, updates
     * currentItem but skips rebuilding pages while the settle runs; completeScroll and the public
     * setters clear it.
     */
    private boolean populating;
    private int touchSlop;
    private MotionPageTransformer pageTransformer;
    /**
     * Bounds in milliseconds into which smoothScrollTo clamps every settle duration.
     */
    private int maxScrollDuration = 400;
    private int minScrollDuration = 200;
    /**
     * Distance a settle must exceed before the fling velocity decides its duration; set equal to
     * the touch slop in initScroller.
     */
    private int scrollSlop;
    /**
     * ItemInfo records for the live pages, kept sorted by adapter position; positions may have
     * gaps, which the offset code accounts for.
     */
    private final ArrayList items = new ArrayList();
    /**
     * Shared scratch record that infoForScrollPosition fills in for positions missing from items;
     * its fields are overwritten on each use.
     */
    private final ItemInfo tempItem = new ItemInfo();
    /**
     * How many pages on each side of the current one populate keeps; setOffscreenPageLimit never
     * lets it drop below 1.
     */
    private int offscreenPageLimit = 1;
    /**
     * Drag distance in pixels at or below which a release is rounded to a page instead of being
     * treated as a fling.
     */
    private int minimumDistanceToSettle;
    private final ArrayList drawOrderList = new ArrayList();
    /**
     * Last step of a settle or a far jump: returns to idle and rebuilds the page window around
     * currentItem.
     */
    private final Runnable endScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setScrollState(SCROLL_STATE_IDLE);
            repopulate();
        }

    };
    private int scrollDirection = SCROLL_HORIZONTAL;
    private int scrollState = SCROLL_STATE_IDLE;
    /**
     * The pager's own screen position, refreshed in onMeasure, and scratch space for an inner
     * scrollable's position; checkInnerScroll compares the two in screen coordinates.
     */
    private int[] locationOnScreen = new int[2];
    private int[] innerLocation = new int[2];
    private ArrayList innerScrollables = new ArrayList();
    /**
     * Smallest and largest page offset the pager may scroll to; they stay unbounded until the
     * first or last adapter page is in items, and recalculateItemOffsets sets them.
     */
    private int minPageOffset = -Integer.MAX_VALUE;
    private int maxPageOffset = Integer.MAX_VALUE;
    /**
     * When true, children get hardware layers while the pager drags or settles.
     */
    private boolean hardwareAccelerated = true;

    /**
     * Uses the default interpolator and reads no XML attributes.
     */
    public MotionViewPager(Context context) {
        this(context, defaultInterpolator);
    }

    public MotionViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the MotionViewPager styleable so initFromAttributes can pick the scroll interpolator;
     * the TypedArray is recycled right after.
     */
    public MotionViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // MotionViewPager 의 속성을 읽는다.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MotionViewPager, defStyle, 0);
        initFromAttributes(context, a);
        a.recycle();
    }

    /**
     * Builds the Scroller with the given interpolator and skips attribute parsing entirely.
     */
    public MotionViewPager(Context context, Interpolator interpolator) {
        super(context);
        initScroller(interpolator);
    }

    /**
     * Chooses the page to settle on after release. With a short drag or a slow release it rounds
     * the fractional position: going forward needs more than 0.6 of a page, since the truncator is
     * 0.4, so currentPage 2 equal to currentItem with pageOffset 0.65 gives (int) 3.05 = 3, while
     * 0.55 stays on 2. Going back uses 0.6, so pageOffset must fall below 0.4. A long, fast drag
     * goes to the next page for negative velocity and stays on currentPage otherwise. The result
     * is clamped to the populated positions.
     */
    private int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaX) {
        int targetPage;

        if (Math.abs(deltaX) <= minimumDistanceToSettle || Math.abs(velocity) <= minFlingVelocity) {
            // we won't fling here, and might round to targetPage + 1 or
            // targetPage - 1
            float truncator = currentPage >= currentItem ? 0.4f : 0.6f;
            targetPage = (int) (currentPage + pageOffset + truncator);
        } else {
            // target page based on direction of the gesture
            targetPage = velocity <= 0 ? currentPage + 1 : currentPage;
        }

        if (items.size() > 0) {
            ItemInfo firstItem = (ItemInfo) items.get(0);
            ItemInfo lastItem = (ItemInfo) items.get(items.size() - 1);
            // bound the page number to a value actually within the range
            // of items
            targetPage = Math.max(firstItem.position, Math.min(targetPage, lastItem.position));
        }

        return targetPage;
    }

    /**
     * Moves the content by the finger's travel along the scroll axis; moving the finger left or up
     * raises the scroll value. The fraction dropped by the int cast is added back to the last
     * touch, so small moves add up: with scroll 100, last 50 and pos 47.3 the scroll becomes 102
     * and last becomes 48.0, so a next pos of 47.0 gives 103 instead of staying at 102.
     */
    private void performDrag(float pos) {
        if (scrollDirection == SCROLL_HORIZONTAL) {

            // Scroll to follow the motion event
            final float deltaX = lastTouchX - pos;
            lastTouchX = pos;

            final float oldScrollX = getScrollX();
            float scrollX = oldScrollX + deltaX;

            // Don't lose the rounded component
            lastTouchX += scrollX - (int) scrollX;

            int scroll = (int) scrollX;
            scrollTo(scroll, getScrollY());
            // Reports the new position to the listener and the page transformer on every drag
            // step.
            dispatchScrollPosition(scroll);
        } else {
            float deltaY = lastTouchY - pos;
            lastTouchY = pos;

            final float oldScrollY = getScrollY();
            float scrollY = oldScrollY + deltaY;

            // Don't lose the rounded component
            lastTouchY += scrollY - (int) scrollY;

            int scroll = (int) scrollY;
            scrollTo(getScrollX(), scroll);
            dispatchScrollPosition(scroll);
        }
    }

    /**
     * Notifies the listener, then runs the page transformer on every child. Each child's position
     * is its distance from the visible edge in page sizes: with width 1000, scrollX 1500 and a
     * child whose left is 2000, the transformer gets 0.5; the fully visible page gets 0, and the
     * pages one slot before or after get -1 or 1. direction and scrollPosition are written into
     * the transformer before each call so it can read them.
     */
    private void dispatchOnPageScrolled(int position, float offset, int offsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, offset, offsetPixels);
        }
        if (pageTransformer != null) {
            final int childCount = getChildCount();
            if (scrollDirection == SCROLL_HORIZONTAL) {
                final int scrollX = getScrollX();
                for (int i = 0; i < childCount; i++) {
                    final View child = getChildAt(i);
                    final float transformPos = (float) (child.getLeft() - scrollX) / getMeasuredWidth();

                    pageTransformer.direction = SCROLL_HORIZONTAL;
                    pageTransformer.scrollPosition = scrollX;

                    pageTransformer.transformPage(child, transformPos);
                }
            } else {
                final int scrollY = getScrollY();
                for (int i = 0; i < childCount; i++) {
                    final View child = getChildAt(i);
                    final float transformPos = (float) (child.getTop() - scrollY) / getMeasuredHeight();

                    pageTransformer.direction = SCROLL_VERTICAL;
                    pageTransformer.scrollPosition = scrollY;

                    pageTransformer.transformPage(child, transformPos);
                }
            }
        }
    }

    /**
     * Keeps the same fractional page in view after a size change along the scroll axis; only the
     * pair of sizes for that axis is used. With old width 1000, scrollX 2500 and new width 800,
     * the page offset 2.5 becomes scrollX 2000. A running settle restarts from there with its
     * remaining time toward the current item's new pixel position. Without an old size or without
     * items, it jumps straight to the current item's offset, capped at maxPageOffset, times the
     * size inside the padding.
     */
    private void recomputeScrollOffsets(int width, int oldWidth, int height, int oldHeight) {
        if (scrollDirection == SCROLL_HORIZONTAL) {
            if (oldWidth > 0 && !items.isEmpty()) {
                final int widthWithMargin = width;
                final int oldWidthWithMargin = oldWidth;
                final int xpos = getScrollX();
                final float pageOffset = (float) xpos / oldWidthWithMargin;
                final int newOffsetPixels = (int) (pageOffset * widthWithMargin);

                scrollTo(newOffsetPixels, getScrollY());
                if (!scroller.isFinished()) {
                    // Restart the running scroll toward the target page at the new size.
                    final int newDuration = scroller.getDuration() - scroller.timePassed();
                    final ItemInfo targetInfo = infoForPosition(currentItem);
                    final int targetX = targetInfo.offset * widthWithMargin;
                    scroller.startScroll(newOffsetPixels, 0, targetX - newOffsetPixels, 0, newDuration);
                }
            } else {
                final ItemInfo ii = infoForPosition(currentItem);
                final float scrollOffset = ii != null ? Math.min(ii.offset, maxPageOffset) : 0;
                final int scrollPos = (int) (scrollOffset * (width - getPaddingLeft() - getPaddingRight()));
                if (scrollPos != getScrollX()) {
                    // Finish any pending scroll, then jump to the offset for the new size.
                    completeScroll(false);
                    scrollTo(scrollPos, getScrollY());
                }
            }
        } else {
            if (oldHeight > 0 && !items.isEmpty()) {
                final int heightWithMargin = height;
                final int oldHeightWithMargin = oldHeight;
                final int ypos = getScrollY();
                final float pageOffset = (float) ypos / oldHeightWithMargin;
                final int newOffsetPixels = (int) (pageOffset * heightWithMargin);

                scrollTo(getScrollX(), newOffsetPixels);
                if (!scroller.isFinished()) {
                    // Restart the running scroll toward the target page at the new size.
                    final int newDuration = scroller.getDuration() - scroller.timePassed();
                    final ItemInfo targetInfo = infoForPosition(currentItem);
                    final int targetY = targetInfo.offset * heightWithMargin;
                    scroller.startScroll(0, newOffsetPixels, 0, targetY - newOffsetPixels, newDuration);
                }
            } else {
                final ItemInfo ii = infoForPosition(currentItem);
                final float scrollOffset = ii != null ? Math.min(ii.offset, maxPageOffset) : 0;
                final int scrollPos = (int) (scrollOffset * (height - getPaddingTop() - getPaddingBottom()));
                if (scrollPos != getScrollY()) {
                    // Finish any pending scroll, then jump to the offset for the new size.
                    completeScroll(false);
                    scrollTo(getScrollX(), scrollPos);
                }
            }
        }
    }

    /**
     * Scrolls to the slot of item, clamped between minPageOffset and maxPageOffset and multiplied
     * by the measured size; an item with no record goes to 0. The smooth path starts the animation
     * first and then reports the selection; the instant path reports first, finishes any settle
     * and jumps. Both paths set the cross-axis scroll to 0.
     */
    private void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        final ItemInfo curInfo = infoForPosition(item);
        if (scrollDirection == SCROLL_HORIZONTAL) {
            int destX = 0;
            if (curInfo != null) {
                final int width = getMeasuredWidth();
                final int offsetPos = Math.max(minPageOffset, Math.min(curInfo.offset, maxPageOffset));
                destX = offsetPos * width;
            }
            if (smoothScroll) {
                smoothScrollTo(destX, 0, velocity);
                if (dispatchSelected && pageChangeListener != null) {
                    pageChangeListener.onPageSelected(item);
                }
            } else {
                if (dispatchSelected && pageChangeListener != null) {
                    pageChangeListener.onPageSelected(item);
                }
                // Finishing the running settle first stops computeScroll from pulling the content
                // away from destX on the next frame.
                completeScroll(false);
                scrollTo(destX, 0);
            }
        } else {
            int destY = 0;
            if (curInfo != null) {
                final int height = getMeasuredHeight();
                final int offsetPos = Math.max(minPageOffset, Math.min(curInfo.offset, maxPageOffset));
                destY = offsetPos * height;
            }
            if (smoothScroll) {
                smoothScrollTo(0, destY, velocity);
                if (dispatchSelected && pageChangeListener != null) {
                    pageChangeListener.onPageSelected(item);
                }
            } else {
                if (dispatchSelected && pageChangeListener != null) {
                    pageChangeListener.onPageSelected(item);
                }
                completeScroll(false);
                scrollTo(0, destY);
            }
        }
    }

    /**
     * 속성으로부터 스크롤 인터폴레이터를 설정한다.
     * 속성이 정의되지 않은 경우, {@link #defaultInterpolator} 을 사용한다.
     *
     * @param context
     * @param a
     */
    private void initFromAttributes(Context context, TypedArray a) {

        // Index 0 of the styleable array holds the interpolator resource; the -1 default marks it
        // as absent, which selects defaultInterpolator.
        final int resourceId = a.getResourceId(0, -1);
        final Interpolator interpolator = (resourceId < 0) ? defaultInterpolator :
                AnimationUtils.loadInterpolator(context, resourceId);

        initScroller(interpolator);
    }

    /**
     * Handles one pointer leaving a multi-touch gesture. Only when it is the active pointer does
     * the drag switch to the other of the first two pointers, take that pointer's position as the
     * new drag origin, and clear the velocity tracker so the jump between fingers is not read as a
     * fling.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {

            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newActionIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = ev.getX(newActionIndex);
            lastTouchY = ev.getY(newActionIndex);
            activePointerId = ev.getPointerId(newActionIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }

        }
    }

    /**
     * Creates the Scroller and reads the device's touch slop and fling limits. scrollSlop and
     * minimumDistanceToSettle start equal to the touch slop and are not changed by setTouchSlop
     * later; miniumMoveToDrag is 2 dp in pixels, for example 6 on a density-3 screen.
     */
    private void initScroller(Interpolator interpolator) {
        scroller = new Scroller(getContext(), interpolator);

        final float density = getContext().getResources().getDisplayMetrics().density;
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();
        scrollSlop = touchSlop;

        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        minimumDistanceToSettle = touchSlop;
        miniumMoveToDrag = (int) (2 * density);
    }

    /**
     * Recalculate the page offsets of all items relative to the current page, and the
     * minimum and maximum page offsets.
     *
     * @param curItem current aka selected page number
     * @param curIndex index inside the pages ArrayList
     * @param oldCurInfo previous current page {@link ItemInfo}
     */
    private void recalculateItemOffsets(ItemInfo curItem, int curIndex, ItemInfo oldCurInfo) {
        final int N = adapter.getCount();
        // When the current item changed, offsets are first carried from the old current item
        // toward the new one, so the new current item's slot continues the old chain and the
        // scroll position keeps pointing at the same pages.
        if (oldCurInfo != null) {
            final int oldPosition = oldCurInfo.position;
            if (oldPosition < curItem.position) {
                // Moving forward: each position after the old current item takes the next offset,
                // and a position with no record still uses up one offset.
                int itemIndex = 0;
                int offset = oldCurInfo.offset + 1;
                for (int pos = oldPosition + 1; pos <= curItem.position
                        && itemIndex < items.size(); pos++) {
                    ItemInfo ii = (ItemInfo) items.get(itemIndex);
                    while (pos > ii.position && itemIndex < items.size() - 1) {
                        itemIndex++;
                        ii = (ItemInfo) items.get(itemIndex);
                    }
                    while (pos < ii.position) {
                        // We don't have an item info for this position; skip its offset.
                        offset++;
                        pos++;
                    }
                    ii.offset = offset;
                    offset++;
                }
            } else if (oldPosition > curItem.position) {
                // Moving backward: walk down from the old current item, giving each earlier
                // position the previous offset.
                int itemIndex = items.size() - 1;
                int offset = oldCurInfo.offset;
                for (int pos = oldPosition - 1; pos >= curItem.position
                        && itemIndex >= 0; pos--) {
                    ItemInfo ii = (ItemInfo) items.get(itemIndex);
                    while (pos < ii.position && itemIndex > 0) {
                        itemIndex--;
                        ii = (ItemInfo) items.get(itemIndex);
                    }
                    while (pos > ii.position) {
                        offset--;
                        pos--;
                    }
                    offset--;
                    ii.offset = offset;
                }
            }
        }

        // Base all offsets off of curItem.
        final int itemCount = items.size();
        // From here every other item is placed relative to curItem: earlier items get smaller
        // offsets and later ones larger, with one slot left for each missing position. For example
        // curItem at position 5 with offset 5 and the previous record at position 3 gives that
        // record offset 3, leaving slot 4 for the missing page.
        int offset = curItem.offset;
        int pos = curItem.position - 1;
        // The bounds are finite only when the first or last adapter position is present; the loops
        // below set them when they reach those pages.
        minPageOffset = curItem.position == 0 ? curItem.offset : -Integer.MAX_VALUE;
        maxPageOffset = curItem.position == N - 1 ? curItem.offset : Integer.MAX_VALUE;

        // Previous pages
        for (int i = curIndex - 1; i >= 0; i--, pos--) {
            final ItemInfo ii = (ItemInfo) items.get(i);
            while (pos > ii.position) {
                offset--;
                pos--;
            }
            offset--;
            ii.offset = offset;
            if (ii.position == 0) {
                minPageOffset = offset;
            }
        }

        offset = curItem.offset + 1;
        pos = curItem.position + 1;
        // Next pages
        for (int i = curIndex + 1; i < itemCount; i++, pos++) {
            final ItemInfo ii = (ItemInfo) items.get(i);
            while (pos < ii.position) {
                offset++;
                pos++;
            }
            if (ii.position == N - 1) {
                maxPageOffset = offset;
            }
            ii.offset = offset;
            offset++;
        }
    }

    /**
     * Finishes a running scroll and repopulates the pages if the settling animation was running
     * or any item was kept for scrolling.
     *
     * @param postEvents true to run the repopulation on the next animation frame
     */
    private void completeScroll(boolean postEvents) {
        // A populate is needed if a settle was running or any item had been kept for a far jump;
        // the scrolling marks are cleared so the next populate may destroy those pages. Clearing
        // populating lifts the block set on finger release. computeScroll passes true so the page
        // rebuild runs on the next animation frame instead of while drawing.
        boolean needsPopulate = scrollState == SCROLL_STATE_SETTLING;
        if (needsPopulate) {
            // Stop the settling animation at its current position.
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y) {
                scrollTo(x, y);
            }
        }
        populating = false;
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo ii = (ItemInfo) items.get(i);
            if (ii.scrolling) {
                needsPopulate = true;
                ii.scrolling = false;
            }
        }
        if (needsPopulate) {
            if (postEvents) {
                ViewCompat.postOnAnimation(this, endScrollRunnable);
            } else {
                endScrollRunnable.run();
            }
        }
    }

    /**
     * Asks each registered inner scrollable, in registration order, whether it wants this move.
     * The touch point, relative to the pager, is turned into screen coordinates with the location
     * captured in onMeasure and tested against the child's on-screen rectangle built from its
     * measured size. The first child that contains the point and answers canScroll true claims the
     * gesture; the log lines print the deltas and coordinates for each child checked.
     */
    private boolean checkInnerScroll(MotionEvent event, int dx, int dy, int x, int y) {
        boolean isInnerScroll = false;
        final int childCount = innerScrollables.size();
        final int[] parentLocation = locationOnScreen;

        for (int i = 0; i < childCount; i++) {
            final View child = (View) innerScrollables.get(i);
            child.getLocationOnScreen(innerLocation);
            final RectF absRect =
                    new RectF(innerLocation[0],
                            innerLocation[1],
                            innerLocation[0]
                                    + child.getMeasuredWidth(),
                            innerLocation[1]
                                    + child.getMeasuredHeight());

            final int absX = parentLocation[0] + x;
            final int absY = parentLocation[1] + y;

            Log.d("MotionViewPager", "checkInnerScroll (" + dx + ", " + dy + ")");
            Log.d("MotionViewPager", "\t\t (" + x + ", " + y + ")");
            Log.d("MotionViewPager", "\t\t (" + absX + ", " + absY + ")");
            Log.d("MotionViewPager", "\t\t innerRect " + absRect);

            if (absRect.contains(absX, absY) && ((InnerScrollable) child).canScroll(event, dx, dy, absX, absY)) {
                // 이방향으로 스크롤이 가능한 경우, Inner 에서 Pager 를 가로채야 한다.
                isInnerScroll = true;
                break;
            }
        }

        return isInnerScroll;
    }

    /**
     * 자식 뷰들의 레이어 타입을 조정한다.
     * 드래깅 시, 하드웨어 레이어로 만들어진다.
     *
     * @param enable true 이면 하드웨어 레이어, false 이면 레이어를 끈다.
     */
    private void setLayerTypeForChildren(boolean enable) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setLayerType(enable ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * 터치관련 변수들을 리셋한다.
     * 터치 종료가 성공적이든 아니든 간에, 터치 제스처 이벤트 시퀀스에서 호출한다.
     */
    private void resetTouch() {
        // activePointerId is left as it is; the touch handlers reset it themselves.
        isDragging = false;
        ignoreTouches = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 새로운 스크롤 위치에 해당하는 페이지와 오프셋을 계산하여 알린다.
     *
     * @param pos 스크롤 위치
     * @return 아이템이 없으면 false
     */
    private boolean dispatchScrollPosition(int pos) {

        // The page offset is the scroll position in page sizes minus the offset of the page under
        // it: width 1000, pos 2300 and a page at offset 2 give 0.3 and 300 pixels. With no items
        // it reports zeros, and computeScroll uses the false return to stop the animation.
        if (items.size() == 0) {
            dispatchOnPageScrolled(0, 0, 0);
            return false;
        }
        final ItemInfo curInfo = infoForScrollPosition();
        final int currentPage = curInfo.position;
        final float pageOffset;
        final int pageOffsetPixels;
        if (scrollDirection == SCROLL_HORIZONTAL) {
            final int width = getMeasuredWidth();
            pageOffset = (float) pos / width - curInfo.offset;
            pageOffsetPixels = (int) (width * pageOffset);
        } else {
            final int height = getMeasuredHeight();
            pageOffset = (float) pos / height - curInfo.offset;
            pageOffsetPixels = (int) (height * pageOffset);
        }

        dispatchOnPageScrolled(currentPage, pageOffset, pageOffsetPixels);
        return true;
    }

    /**
     * Finds the page whose slot from offset to offset+1 contains the scroll position in page
     * sizes. Where positions are missing it substitutes tempItem for the next position, so gaps
     * count as pages. For offsets 0, 1, 2 and scrollX 1500 at width 1000 the value 1.5 selects the
     * second item. A position before the first slot returns the first item, and one past the last
     * slot returns the last item. The result may be tempItem, shared between calls.
     */
    private ItemInfo infoForScrollPosition() {
        final float scrollOffset;
        if (scrollDirection == SCROLL_HORIZONTAL) {
            final int width = getMeasuredWidth();
            scrollOffset = width > 0 ? (float) getScrollX() / width : 0;
        } else {
            final int height = getMeasuredHeight();
            scrollOffset = height > 0 ? (float) getScrollY() / height : 0;
        }

        int lastPos = -1;
        int lastOffset = 0;
        boolean first = true;

        ItemInfo lastItem = null;
        for (int i = 0; i < items.size(); i++) {
            ItemInfo ii = (ItemInfo) items.get(i);
            int offset;
            if (!first && ii.position != lastPos + 1) {
                // Create a synthetic item for a missing page.
                ii = tempItem;
                ii.offset = lastOffset + 1;
                ii.position = lastPos + 1;
                // Step back so the real record at this index is checked on the next pass.
                i--;
            }
            offset = ii.offset;

            final int rightEdge = offset + 1;
            if (first || scrollOffset >= offset) {
                if (scrollOffset < rightEdge || i == items.size() - 1) {
                    return ii;
                }
            } else {
                return lastItem;
            }
            first = false;
            lastPos = ii.position;
            lastOffset = offset;
            lastItem = ii;
        }

        return lastItem;
    }

    /**
     * Rebuilds drawOrderList from the children sorted with positionComparator, only when
     * drawOrderDirty is nonzero.
     */
    private void sortChildrenByPosition() {
        if (drawOrderDirty != 0) {
            drawOrderList.clear();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                drawOrderList.add(child);
            }

            Collections.sort(drawOrderList, positionComparator);
        }
    }

    /**
     * @param newState
     * @see {@link #SCROLL_STATE_IDLE}, {@link #SCROLL_STATE_DRAGGING} or {@link #SCROLL_STATE_SETTLING}.
     */
    final void setScrollState(int newState) {
        // Only a real change goes through, so listeners see each transition once. Layers turn on
        // for dragging or settling and off when idle, and the listener is told after the layers
        // change.
        if (scrollState == newState) {
            return;
        }
        scrollState = newState;

        if (hardwareAccelerated) {
            // Drag was started, turn layers on.
            setLayerTypeForChildren(newState != SCROLL_STATE_IDLE);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(newState);
        }
    }

    /**
     * @param position
     * @return ItemInfo that may be null
     */
    ItemInfo infoForPosition(int position) {
        // Linear search over items; returns null for a position outside the populated window.
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo ii = (ItemInfo) items.get(i);
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Asks the adapter to create the page and inserts its record at index, or appends when index
     * is negative or past the end. offset stays 0 until recalculateItemOffsets places it, so
     * callers must pick an index that keeps items sorted by position.
     */
    ItemInfo addNewItem(int position, int index) {
        ItemInfo ii = new ItemInfo();
        ii.position = position;
        ii.object = adapter.instantiateItem(this, position);
        if (index < 0 || index >= items.size()) {
            items.add(ii);
        } else {
            items.add(index, ii);
        }
        return ii;
    }

    /**
     * Matches a child view to its record through the adapter's isViewFromObject; null when the
     * view belongs to no live item.
     */
    ItemInfo infoForChild(View child) {
        for (int i = 0; i < items.size(); i++) {
            ItemInfo ii = (ItemInfo) items.get(i);
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Rebuilds the page window around the current item without changing it.
     */
    void repopulate() {
        populate(currentItem);
    }

    /**
     * Starts a settle from the current scroll to x, y; with no distance it finishes at once,
     * repopulates and returns to idle. Duration: a nonzero velocity over a distance past
     * scrollSlop takes four times distance over velocity, a zero velocity takes maxScrollDuration,
     * and a tiny move takes (pages + 1) times 100 ms; the result is then clamped to the configured
     * range. For example 500 px at 2000 px/s gives 250 times 4 = 1000, cut to 400; 8 px of a 1000
     * px page gives 100, raised to 200.
     */
    void smoothScrollTo(int x, int y, int velocity) {
        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }
        final int sx = getScrollX();
        final int sy = getScrollY();
        final int dx = x - sx;
        final int dy = y - sy;
        if (dx == 0 && dy == 0) {
            completeScroll(false);
            repopulate();
            setScrollState(SCROLL_STATE_IDLE);
            return;
        }

        setScrollState(SCROLL_STATE_SETTLING);

        // In vertical mode width holds the measured height.
        final int width;
        final int distance;
        int duration;
        if (scrollDirection == SCROLL_HORIZONTAL) {
            width = getMeasuredWidth();
            distance = Math.abs(dx);
        } else {
            width = getMeasuredHeight();
            distance = Math.abs(dy);
        }

        velocity = Math.abs(velocity);
        if (velocity > 0 && distance > scrollSlop) {
            duration = Math.round(distance * 1000f / velocity) * 4;
        } else if (velocity == 0) {
            duration = maxScrollDuration;
        } else {
            final float pageDelta = (float) distance / width;
            duration = (int) ((pageDelta + 1) * 100);
        }
        duration = Math.max(Math.min(duration, maxScrollDuration), minScrollDuration);
        scroller.startScroll(sx, sy, dx, dy, duration);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Same as setCurrentItemInternal with no fling velocity.
     */
    void setCurrentItemWithScroll(int item, boolean smoothScroll, boolean always) {
        setCurrentItemInternal(item, smoothScroll, always, 0);
    }

    /**
     * Moves to item after clamping it into 0..count-1; does nothing without pages, or when the
     * item is already current and populated unless always is set. A jump past the page limit marks
     * every record so populate keeps it until completeScroll clears the marks.
     */
    void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (!always && this.currentItem == item && items.size() != 0) {
            return;
        }
        if (item < 0) {
            item = 0;
        } else if (item >= adapter.getCount()) {
            item = adapter.getCount() - 1;
        }
        final int pageLimit = offscreenPageLimit;

        if (item > (this.currentItem + pageLimit) || item < (this.currentItem - pageLimit)) {
            // We are jumping beyond the offscreen page limit. To avoid
            // glitches, we want to keep all current pages in the view
            // until the scroll ends.
            for (int i = 0; i < items.size(); i++) {
                ((ItemInfo) items.get(i)).scrolling = true;
            }
        }
        // Read before populate, because populate overwrites currentItem; computed later, it would
        // always be false and no selection would be reported.
        final boolean dispatchSelected = this.currentItem != item;

        if (firstLayout) {
            // We don't have any idea how big we are yet and shouldn't have any pages either.
            // Just set things up and let the pending layout handle things.
            this.currentItem = item;
            if (dispatchSelected && pageChangeListener != null) {
                pageChangeListener.onPageSelected(item);
            }
            requestLayout();
        } else {
            populate(item);
            scrollToItem(item, smoothScroll, velocity, dispatchSelected);
        }
    }

    /**
     * Registers a view consulted by checkInnerScroll; views that do not implement InnerScrollable
     * are ignored, and setAdapter empties the list.
     */
    public void addInnerScrollable(View view) {
        if (view instanceof InnerScrollable) {
            innerScrollables.add(view);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (params == null) {
            params = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }

        // Every added child is flagged for measuring on the next measure or layout pass.
        final LayoutParams lp = (LayoutParams) params;
        lp.needsMeasure = true;

        // 변환기로 바뀌었을 수 있는 scale 을 초기화한다.
        child.setScaleX(1.0f);
        child.setScaleY(1.0f);

        // 재사용을 위해 회전을 정리한다.
        child.setRotation(0);
        child.setRotationX(0);
        child.setRotationY(0);

        // During the populate that onMeasure runs, children are added with addViewInLayout so no
        // further layout is requested.
        if (inLayoutPass) {
            addViewInLayout(child, index, params, true);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Climbs from a descendant to the pager's direct child and returns that child's record; null
     * when the view is not inside this pager.
     */
    ItemInfo infoForAncestorChild(View child) {
        ViewParent parent = child.getParent();
        while (parent != this) {
            if (parent == null || !(parent instanceof View)) {
                return null;
            }
            child = (View) parent;
            parent = child.getParent();
        }
        return infoForChild(child);
    }

    /**
     * 어댑터의 내용이 변경될 때 호출된다.
     * 아이템 위치를 갱신하고, 필요하면 페이지를 다시 채운다.
     */
    void dataSetChanged() {
        // The new count becomes the expected count that populate checks against.
        int itemCount = adapter.getCount();
        this.expectedItemCount = itemCount;
        // A populate is needed from the start if the window holds fewer than 2 ×
        // offscreenPageLimit + 1 pages while the adapter has more; with a limit of 1 and two live
        // pages among ten, this is true.
        boolean needPopulate = items.size() < offscreenPageLimit * 2 + 1 &&
                items.size() < itemCount;
        int newCurrItem = currentItem;

        boolean isUpdating = false;
        for (int i = 0; i < items.size(); i++) {
            final ItemInfo ii = (ItemInfo) items.get(i);
            final int newPos = adapter.getItemPosition(ii.object);

            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }

            // Removed pages are destroyed inside one startUpdate/finishUpdate pair opened on the
            // first removal, and i steps back because the list shrank.
            if (newPos == PagerAdapter.POSITION_NONE) {
                items.remove(i);
                i--;

                if (!isUpdating) {
                    adapter.startUpdate(this);
                    isUpdating = true;
                }

                adapter.destroyItem(this, ii.position, ii.object);
                needPopulate = true;

                if (currentItem == ii.position) {
                    // Keep the current item in the valid range
                    newCurrItem = Math.max(0, Math.min(currentItem, itemCount - 1));
                    needPopulate = true;
                }
                continue;
            }

            if (ii.position != newPos) {
                if (ii.position == currentItem) {
                    // Our current item changed position. Follow it.
                    newCurrItem = newPos;
                }

                ii.position = newPos;
                needPopulate = true;
            }
        }

        if (isUpdating) {
            adapter.finishUpdate(this);
        }

        // Re-sort, because changed positions can break the order populate depends on.
        Collections.sort(items, itemInfoComparator);

        if (needPopulate) {
            // always is true so the populate runs even when the current index stayed the same.
            setCurrentItemWithScroll(newCurrItem, false, true);

            requestLayout();
        }
    }

    /**
     * 현재 아이템 주변의 페이지들을 채우고, 범위를 벗어난 페이지는 제거한다.
     *
     * @param item 선택 아이템
     */
    void populate(int item) {
        ItemInfo oldCurInfo = null;
        int focusDirection = View.FOCUS_FORWARD;
        // The old current record and the focus direction are taken before currentItem is replaced;
        // recalculateItemOffsets needs the old record to keep offsets continuous.
        if (this.currentItem != item) {
            focusDirection = this.currentItem < item ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
            oldCurInfo = infoForPosition(this.currentItem);
            this.currentItem = item;
        }

        if (adapter == null) {
            sortChildrenByPosition();
            return;
        }

        // currentItem is already updated above even when these checks return early, so a later
        // repopulate builds around the new item.
        if (populating) {
            return;
        }
        if (getWindowToken() == null) {
            // 아직 window 에 붙지 않았으므로 아무것도 하지 않는다.
            return;
        }

        adapter.startUpdate(this);

        final int pageLimit = offscreenPageLimit;
        // The page window runs from startPos to endPos, clipped to the adapter; for current 5,
        // limit 1 and 10 pages it is 4 to 6.
        final int startPos = Math.max(0, currentItem - pageLimit);
        final int N = adapter.getCount();
        final int endPos = Math.min(N - 1, currentItem + pageLimit);

        // A mismatch means the adapter count changed without notifyDataSetChanged; the exception
        // names the pager's id resource, or its id in hex, and the adapter class.
        if (N != expectedItemCount) {
            String resName;
            try {
                resName = getResources().getResourceName(getId());
            } catch (Resources.NotFoundException e) {
                resName = Integer.toHexString(getId());
            }
            throw new IllegalStateException("The application's PagerAdapter changed the adapter's" +
                    " contents without calling PagerAdapter#notifyDataSetChanged!" +
                    " Expected adapter item count: " + expectedItemCount + ", found: " + N +
                    " Pager id: " + resName +
                    " Pager class: " + getClass() +
                    " Problematic adapter: " + adapter.getClass());
        }

        // 현재 아이템의 정보 검색
        ItemInfo curItem = null;
        int curIndex = 0;
        // items is sorted, so the first record at or after currentItem is either the current
        // record or the place to insert it.
        for (curIndex = 0; curIndex < items.size(); curIndex++) {
            final ItemInfo ii = (ItemInfo) items.get(curIndex);
            if (ii.position >= this.currentItem) {
                if (ii.position == this.currentItem) {
                    curItem = ii;
                }
                break;
            }
        }

        if (curItem == null && N > 0) {
            curItem = addNewItem(this.currentItem, curIndex);
        }

        // 현재 아이템 주변의 아이템들을 추가하거나 범위 밖 아이템들 정리하기
        if (curItem != null) {
            // Walk left from the current item: positions inside the window are kept or created,
            // and once at least one page is kept, records left of startPos are destroyed unless
            // marked scrolling. curIndex moves with every removal or insertion on this side. For
            // records at 3, 4, 5, 6, 7 around current 5 with limit 1, page 3 is destroyed here and
            // page 7 in the right-hand walk.
            int extraWidthLeft = 0;
            int itemIndex = curIndex - 1;
            ItemInfo ii = itemIndex >= 0 ? (ItemInfo) items.get(itemIndex) : null;

            for (int pos = this.currentItem - 1; pos >= 0; pos--) {
                if (extraWidthLeft >= 1 && pos < startPos) {
                    if (ii == null) {
                        break;
                    }
                    if (pos == ii.position && !ii.scrolling) {
                        items.remove(itemIndex);
                        adapter.destroyItem(this, pos, ii.object);
                        itemIndex--;
                        curIndex--;
                        ii = itemIndex >= 0 ? (ItemInfo) items.get(itemIndex) : null;
                    }
                } else if (ii != null && pos == ii.position) {
                    extraWidthLeft += 1;
                    itemIndex--;
                    ii = itemIndex >= 0 ? (ItemInfo) items.get(itemIndex) : null;
                } else {
                    // 이 위치에는 아이템이 없다.
                    addNewItem(pos, itemIndex + 1);
                    extraWidthLeft += 1;
                    curIndex++;
                    ii = itemIndex >= 0 ? (ItemInfo) items.get(itemIndex) : null;
                }
            }

            // Walk right the same way; extraWidthRight starts at 1 to count the current page, so
            // removal begins only after at least one page on the right. The loop stops at the
            // first position past endPos that has no record.
            itemIndex = curIndex + 1;
            ii = itemIndex < items.size() ? (ItemInfo) items.get(itemIndex) : null;

            int extraWidthRight = 1;
            for (int pos = this.currentItem + 1; pos < N; pos++) {
                if (extraWidthRight >= 2 && pos > endPos) {
                    if (ii == null) {
                        break;
                    }
                    if (pos == ii.position && !ii.scrolling) {
                        items.remove(itemIndex);
                        adapter.destroyItem(this, pos, ii.object);
                        ii = itemIndex < items.size() ? (ItemInfo) items.get(itemIndex) : null;
                    }
                } else if (ii != null && pos == ii.position) {
                    extraWidthRight += 1;
                    itemIndex++;
                    ii = itemIndex < items.size() ? (ItemInfo) items.get(itemIndex) : null;
                } else {
                    addNewItem(pos, itemIndex);
                    itemIndex++;
                    extraWidthRight += 1;
                    ii = itemIndex < items.size() ? (ItemInfo) items.get(itemIndex) : null;
                }
            }

            recalculateItemOffsets(curItem, curIndex, oldCurInfo);
        }

        // The adapter learns the primary page before the update batch closes.
        adapter.setPrimaryItem(this, this.currentItem,
                curItem != null ? curItem.object : null);

        adapter.finishUpdate(this);

        // record each child's index in its layout params
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.childIndex = i;
        }

        sortChildrenByPosition();

        // If focus sits outside the current page, it is moved into the current page's child, using
        // the direction of the page change.
        if (hasFocus()) {
            View currentFocused = findFocus();
            ItemInfo ii = currentFocused != null ? infoForAncestorChild(currentFocused) : null;
            if (ii == null || ii.position != this.currentItem) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    ii = infoForChild(child);
                    if (ii != null && ii.position == this.currentItem) {
                        if (child.requestFocus(focusDirection)) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Answers for this pager when it is itself registered as an inner scrollable: it claims a move
     * only when the delta along its scroll axis exceeds touchSlop; the event and position are not
     * used.
     */
    @Override
    public boolean canScroll(MotionEvent event, int dx, int dy, int x, int y) {
        boolean canScroll = true;
        if (scrollDirection == SCROLL_HORIZONTAL) {
            if (Math.abs(dx) <= touchSlop) {
                canScroll = false;
            }
        } else {
            if (Math.abs(dy) <= touchSlop) {
                canScroll = false;
            }
        }

        return canScroll;
    }

    /**
     * Answers true for either direction in horizontal mode, whatever the scroll position, and
     * false in vertical mode; canScrollVertically mirrors this.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        return scrollDirection == SCROLL_HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return scrollDirection == SCROLL_VERTICAL;
    }

    /**
     * Only this class's LayoutParams pass; addView converts any other kind through
     * generateLayoutParams.
     */
    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p != null &&
                p instanceof LayoutParams &&
                super.checkLayoutParams(p);
    }

    /**
     * Advances a settle each frame: moves to the Scroller's position, reports it, and asks for the
     * next frame. With no items the animation is aborted and the cross axis reset to 0. Once the
     * Scroller has finished, completeScroll(true) ends the settle; it only repopulates when a
     * settle or a far jump was in progress, so ordinary redraws leave the pages alone.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished() && scroller.computeScrollOffset()) {
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                scrollTo(x, y);

                if (scrollDirection == SCROLL_HORIZONTAL && !dispatchScrollPosition(x)) {
                    scroller.abortAnimation();
                    scrollTo(x, 0);
                } else if (scrollDirection == SCROLL_VERTICAL && !dispatchScrollPosition(y)) {
                    scroller.abortAnimation();
                    scrollTo(0, y);
                }
            }

            // Keep on drawing until the animation has finished.
            ViewCompat.postInvalidateOnAnimation(this);
            return;
        }

        // Done with scroll, clean up state.
        completeScroll(true);
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children fill the pager by default.
        return new LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are copied from foreign params.
        return new LayoutParams(p.width, p.height);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    /**
     * Called when MotionViewPager is attached to a window.
     * 다음 측정 때 페이지를 채우도록 첫 레이아웃 상태로 표시한다.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Decides whether the pager takes a gesture from its children. Down records the origin and
     * lets the user catch a settle that still has more than miniumMoveToDrag pixels to travel.
     * Move starts a drag once the travel along the scroll axis passes touchSlop, unless several
     * pointers are down or an inner scrollable claims the move. Once dragging or ignoring, later
     * events are answered without further checks.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getActionMasked();

        // 제스처가 끝나면 드래그 상태를 초기화한다.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // The gesture's end clears drag state here, because onTouchEvent does not see it when
            // a child handled the events.
            isDragging = false;
            ignoreTouches = false;
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            return false;
        }

        if (!isEnabled()) {
            // Pager 가 사용불가라면, 우리는 절대로 드래그할 수 없다.
            return false;
        }

        if (action != MotionEvent.ACTION_DOWN) {
            if (isDragging) {
                return true;
            } else if (ignoreTouches) {
                return false;
            }
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // This local copy hides the field of the same name; both hold the same pointer id
                // here.
                final int activePointerId = this.activePointerId;

                if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float dx = x - lastTouchX;
                    final float xDiff = Math.abs(dx);
                    final float y = ev.getY(pointerIndex);
                    final float dy = y - lastTouchY;
                    final float yDiff = Math.abs(dy);

                    if (ev.getPointerCount() > 1
                            || (innerScrollables.size() > 0 && checkInnerScroll(ev, (int) dx, (int) dy, (int) x, (int) y))) {
                        // With more than one pointer, or when an inner scrollable can take the
                        // motion, ignore touches until the pointers go back up.
                        lastTouchX = x;
                        lastTouchY = y;
                        ignoreTouches = true;
                        return false;
                    }

                    if (scrollDirection == SCROLL_HORIZONTAL) {
                        if (xDiff > touchSlop) {
                            // The motion is past the touch slop along our scroll direction,
                            // so start dragging.
                            isDragging = true;
                            setScrollState(SCROLL_STATE_DRAGGING);

                            // Remember this touch position for the next move event
                            lastTouchX = dx > 0 ? (initialTouchX + touchSlop) : (initialTouchX - touchSlop);
                            lastTouchY = y;
                        }
                    } else {
                        if (yDiff > touchSlop) {
                            isDragging = true;
                            setScrollState(SCROLL_STATE_DRAGGING);

                            lastTouchX = x;
                            lastTouchY = dy > 0 ? (initialTouchY + touchSlop) : (initialTouchY - touchSlop);
                        }
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                // 터치 시작 위치를 기록하고, 정착 중인 스크롤이 남아 있으면 사용자가 잡을 수 있게 한다.
                lastTouchX = initialTouchX = ev.getX(0);
                lastTouchY = initialTouchY = ev.getY(0);
                activePointerId = ev.getPointerId(0);
                ignoreTouches = false;

                // Brings the Scroller up to date so its current position can be compared with its
                // final one.
                scroller.computeScrollOffset();
                if (scrollDirection == SCROLL_HORIZONTAL) {
                    if (scrollState == SCROLL_STATE_SETTLING &&
                            Math.abs(scroller.getFinalX() - scroller.getCurrX()) > miniumMoveToDrag) {

                        // Let the user 'catch' the pager as it animates.
                        scroller.abortAnimation();
                        populating = false;
                        repopulate();
                        isDragging = true;
                        setScrollState(SCROLL_STATE_DRAGGING);
                    } else {
                        // Too little distance left to catch: finish the settle now and let the
                        // touch go to the children.
                        completeScroll(false);
                        isDragging = false;
                    }
                } else {
                    if (scrollState == SCROLL_STATE_SETTLING &&
                            Math.abs(scroller.getFinalY() - scroller.getCurrY()) > miniumMoveToDrag) {

                        scroller.abortAnimation();
                        populating = false;
                        repopulate();
                        isDragging = true;
                        setScrollState(SCROLL_STATE_DRAGGING);
                    } else {
                        completeScroll(false);
                        isDragging = false;
                    }
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                onSecondaryPointerUp(ev);
                break;
            }
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return isDragging;
    }

    /**
     * Places each visible child that has a record at its offset times the pager size along the
     * scroll axis, flush at 0 on the cross axis. A child is remeasured if it was just added, asked
     * for layout, or the pager changed; children without a record are skipped. While firstLayout
     * is still set it jumps to the current item without reporting a selection.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int width = r - l;
        int height = b - t;

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        if (scrollDirection == SCROLL_HORIZONTAL) {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    final ItemInfo ii = infoForChild(child);
                    if (ii != null) {
                        final int loff = ii.offset * width;
                        if (lp.needsMeasure || child.isLayoutRequested() || changed) {
                            lp.needsMeasure = false;
                            child.measure(widthSpec, heightSpec);
                        }
                        if (child.isLayoutRequested() || changed) {
                            child.layout(loff, 0, loff + child.getMeasuredWidth(), 0 + child.getMeasuredHeight());
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    final ItemInfo ii = infoForChild(child);
                    if (ii != null) {
                        final int toff = ii.offset * height;
                        if (lp.needsMeasure || child.isLayoutRequested() || changed) {
                            lp.needsMeasure = false;
                            child.measure(widthSpec, heightSpec);
                        }
                        if (child.isLayoutRequested() || changed) {
                            child.layout(0, toff, 0 + child.getMeasuredWidth(), toff + child.getMeasuredHeight());
                        }
                    }
                }
            }
        }

        if (firstLayout) {
            scrollToItem(currentItem, false, 0, false);
        }
    }

    /**
     * 기본 크기로 자신을 측정하고, 측정이 필요한 자식들을 같은 크기로 측정한다.
     *
     * @param widthMeasureSpec Horizontal 현재 View를 배치해야 하는 공간
     * @param heightMeasureSpec Vertical 현재 View를 배치해야 하는 공간
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));

        final int measuredWidth = getMeasuredWidth();
        final int measuredHeight = getMeasuredHeight();

        final int childWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

        // 첫 레이아웃이면 페이지를 채운다. 이 동안 뷰 추가/제거는 레이아웃 중 방식으로 한다.
        inLayoutPass = true;
        if (firstLayout) {
            repopulate();
            firstLayout = false;
        }
        inLayoutPass = false;

        // 자식 뷰를 측정한다.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();

            if (child.getVisibility() == GONE) {
                continue;
            }

            // Only children flagged by addView are measured here; onLayout also remeasures
            // children that requested layout.
            if (lp.needsMeasure) {
                lp.needsMeasure = false;
                child.measure(childWidthSpec, childHeightSpec);
            }
        }

        // The screen location saved here is what checkInnerScroll uses to convert touches.
        getLocationOnScreen(locationOnScreen);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Without an adapter the saved position and adapter state are held until setAdapter; with
        // one they apply at once, jumping without animation.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        if (adapter != null) {
            adapter.restoreState(ss.adapterState, ss.classLoader);
            setCurrentItemWithScroll(ss.position, false, true);
        } else {
            restoredPosition = ss.position;
            restoredAdapterState = ss.adapterState;
            restoredClassLoader = ss.classLoader;
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Saves the current position and, when an adapter is set, the adapter's state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.position = currentItem;
        if (adapter != null) {
            ss.adapterState = adapter.saveState();
        }

        return ss;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 스크롤 방향의 크기가 변경되면, 스크롤 위치를 재계산한다.
        final int w2 = w;
        final int oldw2 = oldw;

        int h2 = h;
        int oldh2 = oldh;

        // Only the sizes for the scroll axis are passed; the other pair is 0 and
        // recomputeScrollOffsets ignores it.
        if (w2 != oldw2 && scrollDirection == SCROLL_HORIZONTAL) {
            // 페이지 폭이 변경될 때만 호출할 수 있습니다.
            recomputeScrollOffsets(w2, oldw2, 0, 0);
        } else if (h2 != oldh2 && scrollDirection == SCROLL_VERTICAL) {
            recomputeScrollOffsets(0, 0, h2, oldh2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Handles touches that reached the pager itself: down catches any settle and starts a
        // drag, move drags past the slop, up picks a page and settles with the fling velocity,
        // cancel settles back to the current item, and extra pointers change the active pointer.
        // Every event feeds the velocity tracker, which resetTouch recycles when the gesture ends.
        // It returns true for each event it does not refuse, so the rest of the gesture comes
        // here.
        if (adapter == null || adapter.getCount() == 0 || !isEnabled()) {
            // 비어있거나 사용불가한 어댑터를 가진 경우, 그 모든 터치 이벤트를 무시한다.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        velocityTracker.addMovement(ev);

        final int action = ev.getActionMasked();

        // Once a gesture was handed to an inner scrollable or got a second pointer, its remaining
        // events are refused.
        if (ignoreTouches && action != MotionEvent.ACTION_DOWN) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // 진행 중인 스크롤을 멈추고 드래그를 시작한다.
                scroller.abortAnimation();
                // Clearing populating lets the repopulate run even if a release had blocked it.
                populating = false;
                repopulate();

                isDragging = true;
                setScrollState(SCROLL_STATE_DRAGGING);

                lastTouchX = initialTouchX = ev.getX(0);
                lastTouchY = initialTouchY = ev.getY(0);
                activePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!isDragging) {
                    final int pointerIndex = ev.findPointerIndex(activePointerId);
                    final float x = ev.getX(pointerIndex);
                    final float xDiff = Math.abs(x - lastTouchX);
                    final float y = ev.getY(pointerIndex);
                    final float yDiff = Math.abs(y - lastTouchY);

                    if (scrollDirection == SCROLL_HORIZONTAL) {
                        if (xDiff > touchSlop) {
                            isDragging = true;
                            // Travel is measured from the gesture origin, and the drag starts at
                            // the slop boundary, as in onInterceptTouchEvent.
                            lastTouchX = x - initialTouchX > 0 ? (initialTouchX + touchSlop) : (initialTouchX - touchSlop);
                            lastTouchY = y;
                            setScrollState(SCROLL_STATE_DRAGGING);
                        }
                    } else {
                        if (yDiff > touchSlop) {
                            isDragging = true;
                            lastTouchX = x;
                            lastTouchY = y - initialTouchY > 0 ? (initialTouchY + touchSlop) : (initialTouchY - touchSlop);
                            setScrollState(SCROLL_STATE_DRAGGING);
                        }
                    }
                }

                if (isDragging) {
                    // Scroll to follow the motion event
                    final int activePointerIndex = ev.findPointerIndex(activePointerId);
                    if (scrollDirection == SCROLL_HORIZONTAL) {
                        performDrag(ev.getX(activePointerIndex));
                    } else {
                        performDrag(ev.getY(activePointerIndex));
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    final VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int initialVelocity;
                    final int deltaX;

                    // Blocks page rebuilding while the settle runs; populate still records the new
                    // current item, and completeScroll rebuilds at the end.
                    populating = true;
                    // Determine which page the scroll should settle on.
                    final ItemInfo ii = infoForScrollPosition();
                    final int currentPage = ii.position;
                    final int activePointerIndex = ev.findPointerIndex(activePointerId);
                    final float pageOffset;

                    if (scrollDirection == SCROLL_HORIZONTAL) {
                        final int width = getMeasuredWidth();
                        final int scrollX = getScrollX();
                        float x = ev.getX(activePointerIndex);
                        // pageOffset is how far past its page the view is scrolled, and deltaX
                        // holds the finger travel along the scroll axis in either mode.
                        pageOffset = (float) scrollX / width - ii.offset;
                        deltaX = (int) (x - initialTouchX);
                        initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
                    } else {
                        final int height = getMeasuredHeight();
                        final int scrollY = getScrollY();
                        float y = ev.getY(activePointerIndex);
                        pageOffset = (float) scrollY / height - ii.offset;
                        deltaX = (int) (y - initialTouchY);
                        initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);
                    }

                    final int nextPage = determineTargetPage(currentPage, pageOffset, initialVelocity, deltaX);

                    // Smooth scroll with the fling velocity.
                    setCurrentItemInternal(nextPage, true, true, initialVelocity);
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    resetTouch();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    // A cancelled drag settles back to the page it started from without a
                    // selection event.
                    scrollToItem(currentItem, true, 0, false);
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    resetTouch();
                }
                break;

            // The new finger takes over as the active pointer and the drag continues from where it
            // touched.
            case MotionEvent.ACTION_POINTER_DOWN: {
                final int index = ev.getActionIndex();
                lastTouchX = ev.getX(index);
                lastTouchY = ev.getY(index);
                activePointerId = ev.getPointerId(index);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                // Re-reads the active pointer's position, whichever pointer went up, so the next
                // move has no jump.
                lastTouchX = ev.getX(ev.findPointerIndex(activePointerId));
                lastTouchY = ev.getY(ev.findPointerIndex(activePointerId));
                break;
        }

        return true;
    }

    public void removeInnerScrollable(View view) {
        if (view instanceof InnerScrollable) {
            innerScrollables.remove(view);
        }
    }

    /**
     * Mirrors addView: inside the populate that onMeasure runs, removal does not request another
     * layout.
     */
    @Override
    public void removeView(View view) {
        if (inLayoutPass) {
            removeViewInLayout(view);
        } else {
            super.removeView(view);
        }
    }

    /**
     * Pager의 데이터 세트 공급원이 될 PagerAdapter 설정한다.
     * 이전 어댑터의 아이템을 제거하고, 새 어댑터의 아이템을 채운다.
     *
     * @param adapter
     */
    public void setAdapter(PagerAdapter adapter) {
        // The old adapter's pages are destroyed in one update batch, its observer is removed, and
        // the pager returns to page 0 at scroll 0.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                final ItemInfo ii = (ItemInfo) items.get(i);
                this.adapter.destroyItem(this, ii.position, ii.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();

            removeAllViews();
            currentItem = 0;

            scrollTo(0, 0);
        }

        // The inner-scrollable list is emptied on every adapter change, including a change to
        // null.
        innerScrollables.clear();

        this.adapter = adapter;
        this.expectedItemCount = 0;

        if (this.adapter != null) {
            if (dataSetObserver == null) {
                dataSetObserver = new PagerObserver();
            }
            this.adapter.registerDataSetObserver(dataSetObserver);
            populating = false;

            // firstLayout is forced on so the next measure populates; if the pager had already
            // been laid out, it populates right away, otherwise a layout is requested.
            final boolean wasFirstLayout = firstLayout;
            firstLayout = true;
            this.expectedItemCount = this.adapter.getCount();
            // Saved state that arrived before the adapter is applied now and then discarded.
            if (restoredPosition >= 0) {
                this.adapter.restoreState(restoredAdapterState, restoredClassLoader);
                setCurrentItemWithScroll(restoredPosition, false, true);
                restoredPosition = -1;
                restoredAdapterState = null;
                restoredClassLoader = null;
            } else if (!wasFirstLayout) {
                repopulate();
            } else {
                requestLayout();
            }
        }
    }

    /**
     * Pager에 보여질 현재 페이지를 설정한다.
     * 만약, Pager가 첫 번째 레이아웃이라면, 애니메이션 없이 이동한다.
     *
     * @param item
     * @see {@link #setCurrentItem(int, boolean)}
     */
    public void setCurrentItem(int item) {
        // Clears populating so a move requested during a release settle still rebuilds the pages.
        populating = false;
        setCurrentItemWithScroll(item, !firstLayout, false);
    }

    /**
     * Pager에 보여질 현재 페이지를 설정한다.
     * 스크롤 옵션은 애니메이션을 하지 않고 새로운 페이지를 레이아웃 할 수 있게 한다.
     * 또는 새로운 페이지로 부드럽게 슬라이드 가능.
     *
     * @param item
     * @param smoothScroll 페이지 간에 애니메이션을 적용할 필요가 있다면 true
     * @see {@link #setCurrentItem(int)}
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Same as the one-argument form, except the caller chooses whether to animate.
        populating = false;
        setCurrentItemWithScroll(item, smoothScroll, false);
    }

    /**
     * 하드웨어 가속 플래그 설정.
     * 이 플래그가 켜져 있으면, 스크롤 중에 각각의 자식에 하드웨어 레이어가 설정된다.
     *
     * @param isActivated
     */
    public void setHardwareAccelerated(boolean isActivated) {
        // Read only in setScrollState, so it takes effect at the next change of scroll state.
        hardwareAccelerated = isActivated;
    }

    /**
     * 페이지 한도를 설정한다.
     * 현재 페이지의 -/+limitPage 범위의 페이지를 유지한다.
     * 범위를 벗어난 페이지는 어댑터의 {@link PagerAdapter#destroyItem} 로 제거된다.
     * 기본값은 1페이지이다.
     *
     * @param limitPage 오프스크린에 유지될 페이지 수
     */
    public void setOffscreenPageLimit(int limitPage) {
        if (limitPage < 1) {
            Log.w("MotionViewPager", "Requested offscreen page limit " + limitPage +
                    " too small; defaulting to 1");
            limitPage = 1;
        }

        // Repopulates only on an actual change, adding or trimming pages at once.
        if (limitPage != offscreenPageLimit) {
            offscreenPageLimit = limitPage;
            repopulate();
        }
    }

    /**
     * PageChangeListener 를 설정
     */
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Holds one listener; a new one replaces the old, and null stops the callbacks.
        pageChangeListener = listener;
    }

    /**
     * A repopulate runs only when a transformer is added where there was none, or removed;
     * swapping one transformer for another rebuilds nothing. The new transformer first runs on the
     * next scroll dispatch.
     */
    public void setPageTransformer(MotionPageTransformer transformer) {
        boolean hasTransformer = transformer != null;
        boolean needsPopulate = hasTransformer != (pageTransformer != null);
        pageTransformer = transformer;

        drawOrderDirty = 0;

        if (needsPopulate) {
            repopulate();
        }

    }

    /**
     * Switching direction requests a layout so children are placed along the new axis; the scroll
     * position itself is not reset here.
     */
    public void setScrollDirection(int dir) {
        if (this.scrollDirection != dir) {
            this.scrollDirection = dir;

            requestLayout();
        }
    }

    /**
     * setup scroll animation duration
     */
    public void setScrollDuration(int min, int max) {
        // smoothScrollTo applies max before min, so if min exceeds max every settle lasts min
        // milliseconds.
        this.minScrollDuration = min;
        this.maxScrollDuration = max;
    }

    /**
     * Replaces the Scroller; a settle running on the old one does not continue, and the slop and
     * fling values from initScroller are kept.
     */
    public void setScrollInterpolator(Interpolator interpolator) {
        scroller = null;
        scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * Changes only the drag-start threshold; scrollSlop and minimumDistanceToSettle keep the
     * values set in initScroller.
     */
    public void setTouchSlop(int slop) {
        touchSlop = slop;
    }

    /**
     * Orders child views by the position in their LayoutParams; the untyped compare forwards to
     * the typed one, so every child must carry this class's LayoutParams.
     */
    static class ViewPositionComparator implements Comparator {

        public int compare(View v1, View v2) {
            LayoutParams lp1 = (LayoutParams) v1.getLayoutParams();
            LayoutParams lp2 = (LayoutParams) v2.getLayoutParams();

            return lp1.position - lp2.position;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compare((View) o1, (View) o2);
        }
    }

    /**
     * Internal {@link DataSetObserver} to handle data set changes.
     */
    private class PagerObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }

    }

    /**
     * Layout parameters for {@link MotionViewPager} children.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Set when a child is added; cleared once onMeasure or onLayout measures the child.
         */
        boolean needsMeasure;
        /**
         * Sort key read by positionComparator.
         */
        int position;
        /**
         * The child's index among the pager's children, rewritten on every populate.
         */
        int childIndex;

        public LayoutParams() {
            super(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

    }

    /**
     * Carries the current position and the adapter's state across recreation; the parcel is
     * written and read in the same order: super state, position, then adapter state.
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        });

        int position;
        Parcelable adapterState;
        ClassLoader classLoader;

        SavedState(Parcel in, ClassLoader loader) {
            super(in);

            // A null loader falls back to this class's loader so readParcelable has one; the
            // loader is kept for adapter.restoreState.
            if (loader == null) {
                loader = getClass().getClassLoader();
            }

            position = in.readInt();
            adapterState = in.readParcelable(loader);
            classLoader = loader;

        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public String toString() {
            return "FragmentPager.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " position=" + position + "}";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
            dest.writeParcelable(adapterState, flags);
        }

    }

    /**
     * Record for one live page: the adapter's object, its adapter position, whether it must
     * survive the next populate, and its slot in page units that layout and scrolling multiply by
     * the pager size.
     */
    static class ItemInfo {
        Object object;
        int position;
        boolean scrolling;
        int offset;
    }

    /**
     * 페이지 스크롤, 선택, 스크롤 상태 변경 시 불려지는 콜백.
     */
    public interface OnPageChangeListener {

        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position Position index of the first page currently being displayed.
         * @param positionOffset Value indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        void onPageSelected(int position);

        /**
         * Called when the scroll state changes.
         * Useful for discovering when the user begins dragging, when the pager is automatically
         * settling to the current page, or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         * @see {@link MotionViewPager#SCROLL_STATE_IDLE},
         * {@link #SCROLL_STATE_DRAGGING}, {@link #SCROLL_STATE_SETTLING}
         */
        void onPageScrollStateChanged(int state);
    }

    /**
     * 재밌는 페이지 변환 view를 위한 페이지 변환기.
     */
    public abstract static class MotionPageTransformer implements ViewPager.PageTransformer {

        /**
         * The pager writes the scroll axis and the pixel scroll position here just before each
         * transformPage call.
         */
        protected int direction;
        protected int scrollPosition;

        @Override
        public abstract void transformPage(View page, float position);
    }

    /**
     * Pins each page at the visible start of the pager by moving it to the scroll position, then
     * fades, scales and tilts it by its position. At position 0 the page is unchanged; at -0.5 it
     * is half size, half transparent and turned -10 degrees; at 0.5 it is one and a half times
     * bigger and half transparent; at 1 or beyond it is fully transparent.
     */
    public static class DidYouMissMeTransformer extends MotionPageTransformer {
        @Override
        public void transformPage(View page, float position) {
            if (direction == SCROLL_HORIZONTAL) {
                page.setX(scrollPosition);
            } else {
                page.setY(scrollPosition);
            }

            final float alpha = 1f - Math.min(Math.abs(position), 1f);

            // transformations
            final float scale = 1f + position;

            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setRotation(20f * position);
            page.setAlpha(alpha);
        }
    }

    /**
     * 거대한 회전목마
     */
    public static class MerryGoRoundTransformer extends MotionPageTransformer {
        /**
         * Turns each page around its vertical axis and shrinks it as it leaves the center, with
         * the effect capped at one page away. At position 0.5 the distance is 0.5, giving 17.5
         * degrees and scale 0.75; pages at 1 or beyond stay at 35 degrees and half size. The turn
         * is positive after the center and negative before it.
         */
        @Override
        public void transformPage(View page, float position) {
            final float transDistance = 0.f;
            final float rotateAnglePerScreen = 35.f;
            final float scalePerScreen = -0.5f;

            final float distance = Math.min(1f, Math.abs(position));

            float rotation = transDistance + rotateAnglePerScreen * distance;
            float scale = 1 + scalePerScreen * distance;

            if (position > 0) {
                page.setRotationY(rotation);
            } else {
                page.setRotationY(-rotation);
            }

            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }

    /**
     * Like the merry-go-round, but turns pages the other way and enlarges them with distance: at
     * position -1 the rotation is 25 degrees and the scale is 1 plus scalePerScreen, and past one
     * page the values stop changing.
     */
    public static class ComeAndGoTransformer extends MotionPageTransformer {

        @Override
        public void transformPage(View page, float position) {

            final float transDistance = 0.f;
            final float rotateAnglePerScreen = 25.f;
            final float scalePerScreen = 0.20000005f;

            final float distance = Math.min(1f, Math.abs(position));

            float rotation = transDistance + rotateAnglePerScreen * distance;
            float scale = 1 + scalePerScreen * distance;


            if (position > 0) {
                page.setRotationY(-rotation);

            } else {
                page.setRotationY(rotation);
            }

            page.setScaleX(scale);
            page.setScaleY(scale);

        }
    }

    /**
     * Tilts each page around its horizontal axis in proportion to its position, with no cap: with
     * the default 25 degrees a page at 0.5 tilts 12.5 and one at -2 tilts -50.
     */
    public static class LondonEyeTransformer extends MotionPageTransformer {

        private float rotationAngle;

        public LondonEyeTransformer() {
            this(25);
        }

        public LondonEyeTransformer(float rotate) {
            this.rotationAngle = rotate;
        }

        @Override
        public void transformPage(View view, float position) {
            view.setRotationX(rotationAngle * position);
        }
    }

}
