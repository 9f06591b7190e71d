/*
 * Builds a horizontal strip of border choices and turns each tap into a broadcast intent. The
 * strip has one thumbnail item per row of mBorders, then a divider, then an "Apply to All" item.
 * Each border item's tag is its row index, and the apply-all item is tagged -1. The border items
 * are added first, so a tag equals that item's child position in content, and the apply-all path
 * relies on this to recover the selected index. Selection state lives only in the items' selected
 * flags.
 */
package com.cysanix.adf.photopunch.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.utils.LogU;

public class BoardBorderView extends EditSubMenuView {
	private static final String TAG = BoardBorderView.class.getSimpleName();

	/**
	 * Each row is {label string resource, thumbnail drawable resource}. The row index is the
	 * border index broadcast on a tap, so reordering rows changes the index sent for a given
	 * label.
	 */
	protected Object[][] mBorders = {
			{R.string.border_org,R.drawable.boarder_image14},
			{R.string.border_stroke,R.drawable.boarder_image12},
			{R.string.border_colorful,R.drawable.boarder_image07},
			{R.string.border_shadow,R.drawable.boarder_image06},
			
			{R.string.border_blur,R.drawable.boarder_image09},
			{R.string.border_check,R.drawable.boarder_image02},
			{R.string.border_diagonal,R.drawable.boarder_image01},
			{R.string.border_torn,R.drawable.boarder_image03},
			
			{R.string.border_sshadow,R.drawable.boarder_image04},
			{R.string.border_sstroke,R.drawable.boarder_image05},
			
			{R.string.border_innerglow,R.drawable.boarder_image10},
			{R.string.border_outglow,R.drawable.boarder_image11},
			
			{R.string.border_dot,R.drawable.boarder_image13},
			
	};

	public BoardBorderView(Context context) {
		super(context);
		// This runs after the field initializers, so mBorders and mClickListener are already set
		// when the items are built.
		init();
	}

	public BoardBorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	protected OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean applyAll = false;
			int tag = 0;
			
			if ( ((Integer)v.getTag()).intValue() < 0 ) {
				// "Apply to All": reuse the currently selected border
				applyAll = true;
				// The apply-all item is never marked selected, so this scan finds the last chosen
				// border. With 13 borders, positions 0 to 12 are borders, 13 is the divider and 14
				// is the apply-all item. If nothing has been chosen yet, tag stays 0.
				for ( int i=0; i<content.getChildCount(); i++ ) {
					View child = content.getChildAt(i);
					if ( child.isSelected() ) {
						tag = i;
						break;
					}
				}
			} else {
				// Every child is cleared, the divider and apply-all item included, so the tapped
				// border ends up as the only selected item.
				for ( int i=0; i<content.getChildCount(); i++ ) {
					View child = content.getChildAt(i);
					child.setSelected(false);
				}
				v.setSelected(true);
	
				tag = ((Integer)v.getTag()).intValue(); 
				
			}
			
			// The receiver gets the border index and the apply_all flag. The mode extra is always
			// false from this view.
			Intent intent = new Intent("com.cysanix.adf.photopunch.filter_select");
			intent.putExtra("com.cysanix.photopunch.border.mode", false);
			intent.putExtra("com.cysanix.photopunch.apply_all", applyAll);
			intent.putExtra("com.cysanix.photopunch.border.index", tag);
			// Progress is shown before the broadcast is sent, and this step is skipped when
			// mProgress is null.
			if ( BoardBorderView.this.mProgress != null )
				BoardBorderView.this.mProgress.showProgress(true);
			BoardBorderView.this.getContext().sendBroadcast(intent);
			LogU.d(TAG,"onClick = "+v.getTag());
		}
	};
	
	/**
	 * Adds one item per mBorders row, then the divider and the apply-all item. This order matters
	 * because the click handling treats child positions as border indices.
	 */
	protected void initBorderList(LayoutInflater li,LinearLayout content) {
		View divV;
		View v;
		ImageView image;
		TextView text;
		
		for(int i=0;i<mBorders.length;i++) {
			v = li.inflate(R.layout.boardframe_item, null);
			image = (ImageView)v.findViewById(R.id.imageView);
			text = (TextView)v.findViewById(R.id.textView);
			image.setImageResource((Integer)mBorders[i][1]);
			
			// A scale of 1 about the drawable's centre is the identity matrix. With MATRIX
			// scaling, each thumbnail is therefore drawn at its intrinsic size rather than fitted
			// to the view.
			image.setScaleType(ImageView.ScaleType.MATRIX);
			m.setScale(1.0f, 1.0f, image.getDrawable().getIntrinsicWidth()/2.0f, image.getDrawable().getIntrinsicHeight()/2.0f);
			image.setImageMatrix(m);
			
			String name = getContext().getResources().getString((Integer)mBorders[i][0]);
			text.setText(name);
			// The tag is the row index, and mClickListener reads it back as the border index.
			v.setTag(Integer.valueOf(i));
			v.setOnClickListener(mClickListener);
			content.addView(v);
			LogU.d(TAG,"init border, "+ name+", "+(Integer)mBorders[i][1]);
		}
		
		divV = li.inflate(R.layout.boardframe_divider, null);
		content.addView(divV);
		
		v = li.inflate(R.layout.boardframe_item, null);
		image = (ImageView)v.findViewById(R.id.imageView);
		text = (TextView)v.findViewById(R.id.textView);
		// The apply-all item shows a selector background instead of a thumbnail, so no matrix is
		// applied to it.
		image.setBackgroundResource(R.drawable.board_allapply_btn_selector);
		
		text.setText("Apply to All");
		// Tag -1 sends mClickListener down the apply-all branch.
		v.setTag(Integer.valueOf(-1));
		v.setOnClickListener(mClickListener);
		content.addView(v);
	}

	protected void init() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The scroll layout is inflated into this view itself. content is the inner LinearLayout
		// that holds every item.
		content = (LinearLayout) li.inflate(R.layout.boardframe_horizonscroll_view, this)
				.findViewById(R.id.horizontalScrollView)
				.findViewById(R.id.content);
		
		initBorderList(li,content);
	}


	/**
	 * Answers with the composition view's border number, so for this menu a child index is a
	 * border number, matching the item tags.
	 */
	@Override
	protected int getChildIndex(ImageCompositionView view) {
		return view.getBorderNumber();
	}

}
