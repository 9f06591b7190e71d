/*
 * Builds a horizontal strip of text bubble thumbnails, one per row of mTextBubbles, and broadcasts
 * the row index of the tapped item. Unlike the border and filter strips, it declares its own
 * content layout and matrix, has no divider or apply-all item, and shows no progress. Selection is
 * kept only through the items' selected flags. No item is selected before the first tap, and
 * exactly one is selected after any tap.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.LogU;

public class BoardTextBubbleView extends LinearLayout {
	private static final String TAG = BoardTextBubbleView.class.getSimpleName();

	/**
	 * Each row is {label string, thumbnail drawable}. The flipped variants are separate rows, so
	 * each one gets its own index.
	 */
	protected Object[][] mTextBubbles = { 
			{ R.string.textbubble_original,
			R.drawable.bubble_thumbnail01 },
			{ R.string.textbubble_spark,
			R.drawable.bubble_thumbnail02 },
			{ R.string.textbubble_pink,
			R.drawable.bubble_thumbnail03 },
			{ R.string.textbubble_heart,
			R.drawable.bubble_thumbnail04 },
			{ R.string.textbubble_cloud,
			R.drawable.bubble_thumbnail05 },
			{ R.string.textbubble_dream,
			R.drawable.bubble_thumbnail06 },
			{ R.string.textbubble_circle,
			R.drawable.bubble_thumbnail07 },
			{ R.string.textbubble_cumulus,
			R.drawable.bubble_thumbnail08 },
			{ R.string.textbubble_cumulus_flip,
			R.drawable.bubble_thumbnail08_flip },
			{ R.string.textbubble_square,
			R.drawable.bubble_thumbnail09 },
			{ R.string.textbubble_square_flip,
			R.drawable.bubble_thumbnail09_flip },
			{ R.string.textbubble_shout,
			R.drawable.bubble_thumbnail10 },
			{ R.string.textbubble_smoke,
			R.drawable.bubble_thumbnail11 },
			{ R.string.textbubble_rolling,
			R.drawable.bubble_thumbnail12 },
			{ R.string.textbubble_postit,
			R.drawable.bubble_thumbnail13 },
			{ R.string.textbubble_tag,
			R.drawable.bubble_thumbnail14 },
			{ R.string.textbubble_wanted,
			R.drawable.bubble_thumbnail15 }, 
			};

	public BoardTextBubbleView(Context context) {
		super(context);
		init();
	}

	public BoardTextBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every child here is a bubble item, so clearing them all and then selecting v leaves
			// the tapped bubble as the only selected item.
			for (int i = 0; i < content.getChildCount(); i++) {
				View child = content.getChildAt(i);
				child.setSelected(false);
			}
			v.setSelected(true);

			// The tag is the row index set in initTextBubbleList. Because it is a boxed Integer,
			// putExtra resolves to its Serializable overload rather than the int one.
			Integer tag = (Integer) v.getTag();

			Intent intent = new Intent("com.cysanix.adf.photopunch.textbubble_select");
			intent.putExtra("com.cysanix.photopunch.textbubble.index", tag);
			BoardTextBubbleView.this.getContext().sendBroadcast(intent);
			LogU.d(TAG, "onClick = " + v.getTag());
		}
	};

	/**
	 * Scale matrix applied to each thumbnail in initTextBubbleList.
	 */
	Matrix m = new Matrix();
	/**
	 * Inner LinearLayout holding the items. It is set in init and scanned by the click listener.
	 */
	LinearLayout content;

	/**
	 * Adds one item per row in order, so an item's tag, its row index and its child position in
	 * content all match.
	 */
	protected void initTextBubbleList(LayoutInflater li, LinearLayout content) {
		View v;
		ImageView image;
		TextView text;

		for (int i = 0; i < mTextBubbles.length; i++) {
			v = li.inflate(R.layout.boardframe_item, null);
			image = (ImageView) v.findViewById(R.id.imageView);
			text = (TextView) v.findViewById(R.id.textView);
			image.setImageResource((Integer) mTextBubbles[i][1]);

			// A scale of 1 about the centre is the identity matrix. With MATRIX scaling, each
			// thumbnail is drawn at its intrinsic size, neither fitted nor stretched to the
			// ImageView.
			image.setScaleType(ImageView.ScaleType.MATRIX);
			m.setScale(1.0f, 1.0f, image.getDrawable().getIntrinsicWidth() / 2.0f, image.getDrawable().getIntrinsicHeight() / 2.0f);
			image.setImageMatrix(m);

			String name = getContext().getResources().getString((Integer) mTextBubbles[i][0]);
			text.setText(name);
			v.setTag(Integer.valueOf(i));
			v.setOnClickListener(mClickListener);
			content.addView(v);
			LogU.d(TAG, "init text bubble, " + name + ", " + (((Integer) mTextBubbles[i][1]).intValue()));
		}
	}

	protected void init() {
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflates the scroll layout into this view and finds content inside the scroll view. This
		// has to happen before initTextBubbleList, which fills content.
		content = (LinearLayout) li
				.inflate(R.layout.boardframe_horizonscroll_view, this)
				.findViewById(R.id.horizontalScrollView)
				.findViewById(R.id.content);

		initTextBubbleList(li, content);
	}
}
