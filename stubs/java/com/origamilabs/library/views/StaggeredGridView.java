/*
 * Stand-in for the origamilabs StaggeredGridView library (not on Maven Central): a small
 * multi-column view over a ListAdapter. Each item goes into the currently shortest column (items
 * with a fixed size keep their aspect ratio at the column width); the view scrolls vertically by
 * dragging, and a tap on an item calls the OnItemClickListener. Columns: android:numColumns,
 * default 2. Every item view is kept (no recycling).
 */
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class StaggeredGridView extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private final int mColumnCount;
	private final int mTouchSlop;
	private ListAdapter mAdapter;
	private OnItemClickListener mItemClickListener;
	private int mContentHeight;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};

	public StaggeredGridView(Context context) {
		this(context, null);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only android:numColumns is read here, and a value below 1 becomes 1. The origamilabs
		// library reads numColumns from its own styleable attribute, written under an app
		// namespace (for example staggered:numColumns). A layout written for the library therefore
		// gets the default 2 columns from this stub.
		int columns = attrs == null ? 2
				: attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 2);
		mColumnCount = Math.max(1, columns);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		scrollTo(0, 0);
		populate();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	private void populate() {
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, i, lp != null ? lp : generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	private int columnWidth(int width) {
		return (width - getPaddingLeft() - getPaddingRight()) / mColumnCount;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columnWidth = columnWidth(width);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int heightSpec;
			if (lp.width > 0 && lp.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height * columnWidth / lp.width, MeasureSpec.EXACTLY);
			} else if (lp.height > 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), heightSpec);
		}
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columnWidth = columnWidth(r - l);
		int[] tops = new int[mColumnCount];
		for (int i = 0; i < getChildCount(); i++) {
			int column = 0;
			for (int c = 1; c < mColumnCount; c++) {
				if (tops[c] < tops[column]) {
					column = c;
				}
			}
			View child = getChildAt(i);
			int left = getPaddingLeft() + column * columnWidth;
			int top = getPaddingTop() + tops[column];
			child.layout(left, top, left + columnWidth, top + child.getMeasuredHeight());
			tops[column] += child.getMeasuredHeight();
		}
		mContentHeight = getPaddingTop() + getPaddingBottom();
		int tallest = 0;
		for (int top : tops) {
			tallest = Math.max(tallest, top);
		}
		mContentHeight += tallest;
		scrollBy(0, 0);
	}

	@Override
	public void scrollTo(int x, int y) {
		int max = Math.max(0, mContentHeight - getHeight());
		super.scrollTo(0, Math.max(0, Math.min(y, max)));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = mLastY = ev.getY();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				mDragging = true;
				scrollBy(0, (int) (mLastY - ev.getY()));
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				performItemClick((int) ev.getX(), (int) ev.getY() + getScrollY());
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}

	private void performItemClick(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				if (mItemClickListener != null) {
					playSoundEffect(android.view.SoundEffectConstants.CLICK);
					mItemClickListener.onItemClick(this, child, i, mAdapter.getItemId(i));
				}
				return;
			}
		}
	}
}
