package com.skplanet.beanstalk;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 
 * 좌표를 입력해 배열하는 layout. <br/>
 * 
 * 유동적 사이즈를 입력받아 View의 resize policy에 따라서 내부 View의 length를 조정한다. ViewGroup의 실제 사이즈와는 별개의 작업이다.<br/>
 * 
 * length(width, height)의 경우 wrap_content, match_parent로 입력받을 경우 dynamic하게 조정을 불허한다.<br/>
 * 
 * Resize Policy : LEFT_FLEXIBLE, RIGHT_FLEXIBLE, BOTTOM_FLEXIBLE, TOP_FLEXIBLE
 * 
 */
public class SimpleLayout extends ViewGroup {

	/**
	 * Bits of resizePolicy: WIDTH/HEIGHT_FLEXIBLE change the child's size and
	 * LEFT/RIGHT/TOP/BOTTOM_FLEXIBLE change its position. ALL_FIXED (0) turns both off, because
	 * measure and layout only adjust when resizePolicy > 0.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		/**
		 * 객체별 고유한 width 속성을 고정. minimum의 base.
		 * 
		 */
		public static final int ALL_FIXED = 0;

		/**
		 * Bottom에 따라서 변경.
		 * 
		 */
		public static final int BOTTOM_FLEXIBLE = 1 << 5;

		/**
		 * 객체별 고유한 height 속성 변경
		 * 
		 */
		public static final int HEIGHT_FLEXIBLE = 1 << 1;

		/**
		 * Left에 따라서 변경.
		 * 
		 */
		public static final int LEFT_FLEXIBLE = 1 << 2;

		/**
		 * Right에 따라서 변경.
		 * 
		 */
		public static final int RIGHT_FLEXIBLE = 1 << 3;

		/**
		 * Top에 따라서 변경.
		 * 
		 */
		public static final int TOP_FLEXIBLE = 1 << 4;

		/**
		 * 객체별 고유한 Width 속성에 따라 변경
		 * 
		 */
		public static final int WIDTH_FLEXIBLE = 1 << 0;

		/**
		 * View의 X 좌표. SimpleLayout에 배치된 모든 view의 x좌표는 고정이다.<br/>
		 * SimpleLayout 내부에서 동적으로 변경하지 않음.
		 * 
		 */
		public int x = 0;

		/**
		 * View의 Y 좌표. SimpleLayout에 배치된 모든 view의 y좌표는 고정이다.<br/>
		 * SimpleLayout 내부에서 동적으로 변경하지 않음.
		 * 
		 */
		public int y = 0;

		/**
		 * 객체의 resize policy. {@link #ALL_FIXED} | {@link #HEIGHT_FLEXIBLE}
		 * | {@link #WIDTH_FLEXIBLE} |{@link #LEFT_FLEXIBLE} |
		 * {@link #RIGHT_FLEXIBLE} |{@link #TOP_FLEXIBLE} |
		 * {@link #BOTTOM_FLEXIBLE}
		 * 
		 */
		public int resizePolicy;

		/**
		 * DP 단위로 x, y 좌표를 셋팅한다.<br/>
		 * 
		 * 호출 과정에서 dp <-> pixel 변환 수행.
		 * 
		 * @param dpX
		 * @param dpY
		 * @param metrics
		 */
		public LayoutParams(float dpX, float dpY, DisplayMetrics metrics) {
			// Both dimensions start as MATCH_PARENT, so the child fills from x,y to the right and
			// bottom edges unless width or height is set afterwards.
			super(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Adding 0.5 before the int cast rounds non-negative values to nearest. For example,
			// 3dp at density 1.5 gives 4.5, which becomes 5.
			this.x = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpX, metrics) + 0.5f);
			this.y = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpY, metrics) + 0.5f);

			resizePolicy = ALL_FIXED;
		}

		/**
		 * The two arguments go to the base class as width and height. The position always starts
		 * at 0,0 here.
		 */
		public LayoutParams(int width, int height) {
			super(width, height);

			this.x = 0;
			this.y = 0;

			resizePolicy = ALL_FIXED;
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);

			TypedArray layout = context.obtainStyledAttributes(attrs, R.styleable.SimpleLayout_Layout);
			// Indices 0, 1 and 2 follow the attribute order of SimpleLayout_Layout. A missing
			// attribute gives 0, which is ALL_FIXED for the policy.
			x = layout.getDimensionPixelSize(0, 0);
			y = layout.getDimensionPixelSize(1, 0);
			resizePolicy = layout.getInt(2, 0);

			layout.recycle();
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		/**
		 * x, y 좌표가 가운데를 가리키도록 변경한다.<br/>
		 * 
		 * 내가 가진 Width & Height를 확인한 다음에 적용해야 한다.<br/>
		 * 
		 * @param x
		 */
		public void setCenterInDp(float x, float y, DisplayMetrics metrics) {
			// Subtracts half of the current pixel width and height, so those must be set first.
			// For example, 100dp at density 2 is 200, and with width 80 x becomes 160.
			this.x = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, metrics) + 0.5f) - (width >> 1);
			this.y = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, metrics) + 0.5f) - (height >> 1);
		}

		public void setXInDp(float x, DisplayMetrics metrics) {
			this.x = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, metrics) + 0.5f);
		}

		public void setYInDp(float y, DisplayMetrics metrics) {
			this.y = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, y, metrics) + 0.5f);
		}

	}

	/**
	 * Design size that child positions were written for. A value of 0 turns adjustment off on that
	 * axis.
	 */
	public int targetWidth = 0, targetHeight = 0;
	/** width와 height dynamic을 check함. */
	private int resizeFlags = 0;

	/**
	 * widthResizeFlag marks the width axis in resizeFlags and heightResizeFlag marks the height axis.
	 */
	private final int widthResizeFlag = 1;

	private final int heightResizeFlag = 2;

	public SimpleLayout(Context context) {
		super(context);
	}

	public SimpleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SimpleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.SimpleLayout, defStyle, 0);

		readTargetSize(styled);

		styled.recycle();
	}

	/**
	 * TypedArray에서 target size를 읽는다.
	 * 
	 * @param styled
	 */
	private void readTargetSize(TypedArray styled) {
		targetWidth = styled.getDimensionPixelSize(0, 0);
		targetHeight = styled.getDimensionPixelSize(1, 0);
	}

	@Override
	public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// A null argument returns false rather than throwing.
		return p == null ? false : p instanceof LayoutParams;
	}

	/**
	 * default Layout Params는 0, 0 위치로 생성한다.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// A child added without params is placed at 0,0 and matches the parent in both directions.
		return new LayoutParams(0, 0, getContext().getResources().getDisplayMetrics());
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	/**
	 * onLayout의 값 조정을 통해 내부 View의 위치를 조정.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		// resizeFlags is set in onMeasure, so this branch relies on measure having run with the
		// current size.
		if (resizeFlags > 0) {
			// 변경되어야 한다.

			int measuredWidth = getMeasuredWidth(), measuredHeight = getMeasuredHeight();

			// The difference is positive when the view is larger than the target. For example,
			// 1080 - 720 gives 360.
			int dynamicWidthDif = measuredWidth - targetWidth, dynamicHeightDif = measuredHeight - targetHeight;

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					LayoutParams params = (LayoutParams) child.getLayoutParams();

					int childWidth = child.getMeasuredWidth(), childHeight = child.getMeasuredHeight();

					int cl = params.x, ct = params.y;
					// Without LEFT_FLEXIBLE, x stays put. With LEFT only, x shifts by the full
					// difference. With LEFT and RIGHT, x keeps its fraction of the free space: 300
					// / (720 - 120) × (1080 - 180) = 450. This only applies to pixel widths.
					if ((resizeFlags & widthResizeFlag) > 0 && params.width >= 0 && params.resizePolicy > 0) {// 변경되어야
																										// 하고있다.
						if ((params.resizePolicy & LayoutParams.LEFT_FLEXIBLE) == 0) {
							// 변경 가능성 없음
							cl = params.x;
						} else if ((params.resizePolicy & LayoutParams.RIGHT_FLEXIBLE) == 0) {
							// 좌에서 우 좌표 변경
							cl = params.x + dynamicWidthDif;
						} else {
							// 중앙 좌표가 유지되어야 한다. x / total 비율 조정
							// 얼마나 변경되는지 확인
							cl = (int) ((float) params.x / (targetWidth - params.width) * (measuredWidth - childWidth) + 0.5f);
						}
					}

					// Same rule vertically. Without TOP, y stays put. With TOP only, y shifts by
					// the difference. With both, y keeps its fraction of the free height.
					if ((resizeFlags & heightResizeFlag) > 0 && params.height >= 0 && params.resizePolicy > 0) {// 변경되어야
																											// 하고있다.
						if ((params.resizePolicy & LayoutParams.TOP_FLEXIBLE) == 0) {
							// 변경 가능성 없음
							ct = params.y;
						} else if ((params.resizePolicy & LayoutParams.BOTTOM_FLEXIBLE) == 0) {
							// 위에서 아래 좌표 변경
							ct = params.y + dynamicHeightDif;
						} else {
							// 중앙 좌표가 유지되어야 한다. y / total 비율 조정
							// 얼마나 변경되는지 확인
							ct = (int) ((float) params.y / (targetHeight - params.height) * (measuredHeight - childHeight) + 0.5f);
						}
					}
					// layout
					child.layout(cl, ct, cl + childWidth, ct + childHeight);
				}
			}

		} else {
			// 변경 되지 않고 그대로 유지

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					LayoutParams params = (LayoutParams) child.getLayoutParams();

					int childWidth = child.getMeasuredWidth(), childHeight = child.getMeasuredHeight();

					child.layout(params.x, params.y, childWidth + params.x, childHeight + params.y);
				}
			}
		}

	}

	/**
	 * 화면 size에 따라서 이하 배치를 조정한다.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The container's own size comes only from the measure specs. Children never enlarge it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));

		final int count = getChildCount();

		final int measuredWidth = getMeasuredWidth();
		final int measuredHeight = getMeasuredHeight();

		// 이전 child의 값이 다음 child로 이어진다.
		int measureWidthSpec = 0, measureHeightSpec = 0, childWidth = 0, childHeight = 0;

		/** Target Size와 다르다. */
		if (targetWidth > 0 && targetWidth != measuredWidth) {
			// A flag is set only when a target is given and differs from the measured size.
			// Otherwise it is cleared, so each measure pass starts fresh.
			resizeFlags |= widthResizeFlag;
		} else {
			resizeFlags &= ~widthResizeFlag;
		}

		if (targetHeight > 0 && targetHeight != measuredHeight) {
			resizeFlags |= heightResizeFlag;
		} else {
			resizeFlags &= ~heightResizeFlag;
		}

		if (resizeFlags > 0) {
			// dynamic하게 변경되어야 한다.

			float xRate = (float) measuredWidth / targetWidth;
			// Both rates are measured size over target size. For example, 1080 / 720 gives 1.5.
			float yRate = (float) measuredHeight / targetHeight;

			int dynamicWidthDif = measuredWidth - targetWidth, dynamicHeightDif = measuredHeight - targetHeight;

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					// A pixel width with WIDTH_FLEXIBLE and no LEFT/RIGHT flag grows by the whole
					// difference: 120 + 360 = 480. With either flag it scales instead: 120 × 1.5 =
					// 180. Without WIDTH_FLEXIBLE it keeps params.width.
					LayoutParams params = (LayoutParams) child.getLayoutParams();
					// Width

					if (params.width >= 0) {
						// fixed width

						if ((resizeFlags & widthResizeFlag) > 0 && params.resizePolicy > 0) {
							// dynamic width
							if ((params.resizePolicy & LayoutParams.WIDTH_FLEXIBLE) > 0) {
								// Object가 Width를 가지고 있음.

								if ((params.resizePolicy & (LayoutParams.LEFT_FLEXIBLE | LayoutParams.RIGHT_FLEXIBLE)) == 0) {
									// Width를 조정
									childWidth = params.width + dynamicWidthDif;
								} else {
									// Width를 변경

									childWidth = (int) (params.width * xRate + 0.5f);
								}

							} else {
								// Width를 가지고 있으나 correspondant 하지 않다.

								childWidth = params.width;
							}
						} else {
							// dynamic via resizePolicy가 없거나 device size at range가 아니다.
							childWidth = params.width;
						}

						measureWidthSpec = MeasureSpec.EXACTLY;

					} else if (params.width == LayoutParams.MATCH_PARENT) {
						// match to parent
						childWidth = measuredWidth - params.x;
						// MATCH_PARENT spans from x to the right edge. For example, 1080 - 200
						// gives 880.
						measureWidthSpec = MeasureSpec.EXACTLY;
					} else if (params.width == LayoutParams.WRAP_CONTENT) {
						childWidth = measuredWidth - params.x;
						measureWidthSpec = MeasureSpec.AT_MOST;
					}

					// Height
					if (params.height >= 0) {
						// fixed height

						if ((resizeFlags & heightResizeFlag) > 0 && params.resizePolicy > 0) {
							// dynamic height
							if ((params.resizePolicy & LayoutParams.HEIGHT_FLEXIBLE) > 0) {
								// Object가 Height를 가지고 있음.

								if ((params.resizePolicy & (LayoutParams.TOP_FLEXIBLE | LayoutParams.BOTTOM_FLEXIBLE)) == 0) {
									// Height를 조정
									childHeight = params.height + dynamicHeightDif;
								} else {
									// 비율 조정
									childHeight = (int) (params.height * yRate + 0.5f);
								}

							} else {
								// Height를 가지고 있으나 correspondant 하지 않다.

								childHeight = params.height;
							}
						} else {
							// dynamic via resizePolicy가 없거나 device size at range가 아니다.
							childHeight = params.height;
						}

						measureHeightSpec = MeasureSpec.EXACTLY;

					} else if (params.height == LayoutParams.MATCH_PARENT) {
						// match to parent
						childHeight = measuredHeight - params.y;
						measureHeightSpec = MeasureSpec.EXACTLY;
					} else if (params.height == LayoutParams.WRAP_CONTENT) {
						childHeight = measuredHeight - params.y;
						measureHeightSpec = MeasureSpec.AT_MOST;
					}

					// MeasureSpec keeps the mode in the top two bits and the size below them, so
					// ORing matches makeMeasureSpec for sizes in range.
					child.measure(childWidth | measureWidthSpec, childHeight | measureHeightSpec);
				}
			}

		} else {
			// dynamic하게 변경되지 않아도 된다.

			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != GONE) {
					LayoutParams params = (LayoutParams) child.getLayoutParams();

					// Width
					if (params.width >= 0) {
						childWidth = params.width;
						measureWidthSpec = MeasureSpec.EXACTLY;

					} else if (params.width == LayoutParams.MATCH_PARENT) {
						// match to parent
						childWidth = measuredWidth - params.x;
						measureWidthSpec = MeasureSpec.EXACTLY;

					} else if (params.width == LayoutParams.WRAP_CONTENT) {
						// WRAP_CONTENT may take at most the space from x to the right edge.
						childWidth = measuredWidth - params.x;
						measureWidthSpec = MeasureSpec.AT_MOST;
					}

					// Height
					if (params.height >= 0) {
						childHeight = params.height;
						measureHeightSpec = MeasureSpec.EXACTLY;

					} else if (params.height == LayoutParams.MATCH_PARENT) {
						// match to parent
						childHeight = measuredHeight - params.y;
						measureHeightSpec = MeasureSpec.EXACTLY;

					} else if (params.height == LayoutParams.WRAP_CONTENT) {
						childHeight = measuredHeight - params.y;
						measureHeightSpec = MeasureSpec.AT_MOST;
					}
					child.measure(childWidth | measureWidthSpec, childHeight | measureHeightSpec);
				}
			}
		}

	}

}
