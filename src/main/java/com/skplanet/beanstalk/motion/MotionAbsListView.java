package com.skplanet.beanstalk.motion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 
 * Base adapter view whose children are each drawn through their own transformation matrix.
 *
 */
public abstract class MotionAbsListView extends AdapterView
{    
    /**
     * These are the values passed to OnScrollListener.onScrollStateChanged.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;

    private static final boolean isPreIceCreamSandwich = (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH);

    /**
     * Static fields, so every new instance overwrites them from its own context in onInitThis.
     */
    static int touchSlop;
    static int minimumFlingVelocity;
    static int maximumFlingVelocity;
    
    /**
     * SDK Version 이 16 보다 큰지 체크
     */
    private static final boolean isAfterJellyBean = (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN);

    int firstVisiblePosition;
    int lastVisiblePosition;
    
    public interface OnScrollListener {
        /**
         * Callback method to be invoked while the list view or grid view is being scrolled. If the
         * view is being scrolled, this method will be called before the next frame of the scroll is
         * rendered. In particular, it will be called before any calls to
         * {@link Adapter#getView(int, View, ViewGroup)}.
         * 
         * @param view The view whose scroll state is being reported
         * @param firstVisibleItem The index of the first visible cell (ignore if visibleItemCount
         *            == 0)
         * @param visibleItemCount The number of visible cells
         */
        public void onScroll(MotionAbsListView view,
                             int firstVisibleItem,
                             int visibleItemCount);

        /**
         * Callback method to be invoked when the scroll state changes.
         * 
         * @param view The view whose scroll state is being reported
         * @param scrollState The current scroll state. One of {@link MotionAbsListView#SCROLL_STATE_IDLE},
         *            {@link MotionAbsListView#SCROLL_STATE_TOUCH_SCROLL} or {@link MotionAbsListView#SCROLL_STATE_FLING}.
         */
        public void onScrollStateChanged(MotionAbsListView view, int scrollState);
    }

    /**
     * The adapter getting used for MotionGridView
     */
    Adapter adapter = null;

    /**
     * 스크랩된 뷰들이다.
     */
    ArrayList scrapViews = new ArrayList();
    
    private ArrayList childrenInDrawingOrder;
    
    OnScrollListener onScrollListener = null;

    public MotionAbsListView(Context context, AttributeSet attrset, int defStyle) {
        super(context, attrset, defStyle);
        
        onInitThis();
    }

    public MotionAbsListView(Context context) {
        super(context);

        onInitThis();
    }

    /**
     * Finds the topmost child under (x, y) and clicks it. The hit rect is mapped through the
     * child's matrix because drawChild draws the child through that same matrix.
     */
    void performClickAtPoint(int x, int y) {
        final boolean useDrawingOrder = isChildrenDrawingOrderEnabled();
        
        final int numChildren = getChildCount();
        View view = null;
        
        Rect frame = new Rect();
        RectF transformedFrame = new RectF();

        // When drawing order is enabled, childrenInDrawingOrder must already hold the current
        // children, which means sortChildren has to run before this.
        if (useDrawingOrder) {
            // The walk runs from last to first because the last child drawn sits on top.
            for (int i = numChildren - 1; i >= 0; i--) {
                view = (View) childrenInDrawingOrder.get(i);

                Matrix matrix = ((LayoutParams) view.getLayoutParams()).matrix;
                view.getHitRect(frame);
                transformedFrame.set(frame);
                matrix.mapRect(transformedFrame);
                
                if (transformedFrame.contains(x, y)) {
                    break;
                }

                view = null;
            }
            
        } else {
            // walk through all children from last.
            for (int i = numChildren - 1; i >= 0; i--) {
                view = getChildAt(i);

                Matrix matrix = ((LayoutParams) view.getLayoutParams()).matrix;
                view.getHitRect(frame);
                transformedFrame.set(frame);
                matrix.mapRect(transformedFrame);
                
                if (transformedFrame.contains(x, y)) {
                    break;
                }

                view = null;
            }
        }

        if (view != null) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();

            performItemClick(view, params.position, params.itemId);
        }
    }

    /**
     * Records each child's original index in drawingIndex, then sorts the children into drawing
     * order. This must run again whenever the children change, before drawing or hit testing.
     */
    void sortChildren(Comparator comparator) {
        if (childrenInDrawingOrder == null) {
            childrenInDrawingOrder = new ArrayList();
            
        } else {
            childrenInDrawingOrder.clear();
        }

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            
            childrenInDrawingOrder.add(view);
            ((LayoutParams) view.getLayoutParams()).drawingIndex = i;
        }

        Collections.sort(childrenInDrawingOrder, comparator);
    }

    @Override
    protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams layoutparams) {
        // Null layout params are rejected.
        return (layoutparams == null) ? false : (layoutparams instanceof LayoutParams);
    }
    
    @Override
    protected boolean drawChild(Canvas canvas, View view, long drawingTime) {
        final LayoutParams params = (LayoutParams) view.getLayoutParams();
        final Matrix matrix = params.matrix;

        final int restoreCount = canvas.save();
        
        // The child's matrix is concatenated after save, so restoreToCount undoes it before the
        // next child is drawn.
        canvas.concat(matrix);
        boolean more = false;
        
        // Below API 14, the child is drawn from its drawing cache through params.paint. This path
        // always returns false.
        if (isPreIceCreamSandwich) {

            Bitmap cachedBitmap = view.getDrawingCache();
            Paint paint = params.paint;

            // The cache is rebuilt when it is missing or has been recycled.
            if ((cachedBitmap == null) || cachedBitmap.isRecycled()) {
                view.buildDrawingCache();
                
                cachedBitmap = view.getDrawingCache();
                canvas.drawBitmap(cachedBitmap, view.getLeft(), view.getTop(), paint);
            } else {
                canvas.drawBitmap(cachedBitmap, view.getLeft(), view.getTop(), paint);
            }
            
        } else {
            more = super.drawChild(canvas, view, drawingTime);
        }
        
        canvas.restoreToCount(restoreCount);
        
        return more;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attributeset) {
        return new LayoutParams(getContext(), attributeset);
    }

    @Override
    protected LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams layoutparams) {
        return new LayoutParams(layoutparams);
    }

    /**
     * Current adapter (may be null)
     * 
     * @return adapter
     */
    public Adapter getAdapter() {
        return adapter;
    }

    /**
     * cached view를 리턴한다.
     * 
     * @return
     */
    View getCachedView() {
        if (scrapViews.size() == 0) {
            return null;
        }
        // Scrap views are handed out from the front of the list, oldest first.
        return (View) scrapViews.remove(0);
    }

    @Override
    protected int getChildDrawingOrder(int i, int j) {
        // Maps the j-th drawn child back to its index in the view group, using the order set in
        // sortChildren.
        if (isChildrenDrawingOrderEnabled())
            return ((LayoutParams) ((View) childrenInDrawingOrder.get(j)).getLayoutParams()).drawingIndex;
        else
            return j;
    }

    protected int getFirstVisibleItemPosition() {
        return firstVisiblePosition;
    }

    protected int getLastVisibleItemPosition() {
        return lastVisiblePosition;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    protected void onInitThis() {
        ViewConfiguration config = ViewConfiguration.get(getContext());

        touchSlop = config.getScaledTouchSlop();
        minimumFlingVelocity = config.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = config.getScaledMaximumFlingVelocity();

        firstVisiblePosition = 0;
        // first 0 and last -1 give a visible count of last - first + 1 = 0.
        lastVisiblePosition = -1;
    }

    /**
     * Empty. You don't have to treat MotionGridView like ListView/GridView.
     */
    @Override
    public void setSelection(int i) {
    }

    /**
     * adapter를 교체하고, 캐시된 뷰와 자식 뷰들을 비운 뒤 다시 레이아웃을 요청한다.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Scrap views are cleared first so that views built by the previous adapter are never
        // handed to the new one.
        scrapViews.clear();

        this.adapter = adapter;
        removeAllViewsInLayout();
        requestLayout();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public static class LayoutParams extends android.view.ViewGroup.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attributeset) {
            super(context, attributeset);
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams layoutparams) {
            super(layoutparams);
        }

        final Matrix matrix = new Matrix();
        final RectF rect = new RectF();
        /**
         * Used only on the pre-API-14 bitmap path in drawChild.
         */
        final Paint paint = new Paint();

        /**
         * Child index before sorting into drawing order.
         */
        int drawingIndex = -1;
        
        /**
         * Position in MotionGridView
         */
        int position = -1;
        
        /**
         * Item ID in MotionGridView
         */
        long itemId = -1;

    }
}
