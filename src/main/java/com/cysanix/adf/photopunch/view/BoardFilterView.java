/*
 * Presents the filter choices as a horizontal strip of thumbnail items and reports each tap as a
 * broadcast intent carrying a filter index and an apply-all flag. The filter items are followed by
 * a divider and an "Apply to All" item. Item tags are the row indices of mFilters, and the
 * apply-all item is tagged -1. Filter items go into content first, so each one's child position
 * equals its tag. The apply-all branch reads the selected position back as the filter index.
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

public class BoardFilterView extends EditSubMenuView {
	private static final String TAG = BoardBorderView.class.getSimpleName();

	/**
	 * Each row is {label string resource, thumbnail drawable resource}. A row's position in this
	 * table is the filter index sent on a tap, so inserting a row in the middle shifts every later
	 * index.
	 */
	Object[][] mFilters = {
			{R.string.filter_normal,R.drawable.filter_image01_normal},
			{R.string.filter_chineseink,R.drawable.filter_image02_chineseink},
			{R.string.filter_cotton,R.drawable.filter_image03_cotton},
			{R.string.filter_spotlight,R.drawable.filter_image04_spotlight},
			{R.string.filter_sepia,R.drawable.filter_image05_sepia},
			{R.string.filter_milky,R.drawable.filter_image06_milky},
			{R.string.filter_dawn,R.drawable.filter_image07_dawn},
			{R.string.filter_sketchbook,R.drawable.filter_image08_sketchbook},
			{R.string.filter_toon,R.drawable.filter_image09_toon},
			{R.string.filter_missetikate,R.drawable.filter_image10_missetikate},
			{R.string.filter_espresso,R.drawable.filter_image11_espresso},
			
			{R.string.filter_kuwahara,R.drawable.filter_image12_kuwahara},
			{R.string.filter_amartorka,R.drawable.filter_image13_amartorka},
			{R.string.filter_vanilasky,R.drawable.filter_image14_vanilasky},
			{R.string.filter_ovid,R.drawable.filter_image15_ovid},
			{R.string.filter_vignette,R.drawable.filter_image16_vignette},

	};

	public BoardFilterView(Context context) {
		super(context);
		// init runs after the field initializers, so mFilters and mClickListener exist when the
		// items are built.
		init();
	}

	public BoardFilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	protected OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean applyAll = false;
			int tag = 0;
			
			// Only the apply-all item has a negative tag; filter items are tagged 0 and up.
			if ( ((Integer)v.getTag()).intValue() < 0 ) {
				// "Apply to All": reuse the currently selected filter
				applyAll = true;
				// The apply-all item is never marked selected, so the scan lands on the last
				// chosen filter. With 16 filters, positions 0 to 15 are filters, 16 is the divider
				// and 17 is the apply-all item. If no filter has been chosen yet, the index sent
				// is 0.
				for ( int i=0; i<content.getChildCount(); i++ ) {
					View child = content.getChildAt(i);
					if ( child.isSelected() ) {
						tag = i;
						break;
					}
				}
			} else {
				// Clearing all children before selecting v leaves the tapped filter as the only
				// selected item.
				for ( int i=0; i<content.getChildCount(); i++ ) {
					View child = content.getChildAt(i);
					child.setSelected(false);
				}
				v.setSelected(true);
	
				tag = ((Integer)v.getTag()).intValue(); 
				
			}
			
			Intent intent = new Intent("com.cysanix.adf.photopunch.border_select");
			// The mode extra is always false from this view; the index and apply_all extras carry
			// the choice.
			intent.putExtra("com.cysanix.photopunch.filter.mode", false);
			intent.putExtra("com.cysanix.photopunch.apply_all", applyAll);
			intent.putExtra("com.cysanix.photopunch.filter.index", tag);
			// When present, the progress indicator is shown before the intent is sent.
			if ( BoardFilterView.this.mProgress != null )
				BoardFilterView.this.mProgress.showProgress(true);
			BoardFilterView.this.getContext().sendBroadcast(intent);
			LogU.d(TAG,"boardfilter onClick = "+v.getTag());
		}
	};
	
	/**
	 * Fills content in a fixed order: all filter items, then the divider, then the apply-all item.
	 * Click handling depends on this order because it treats child positions as filter indices.
	 */
	protected void initFilterList(LayoutInflater li,LinearLayout content) {
		View divV;
		View v;
		ImageView image;
		TextView text;
		
		for(int i=0;i<mFilters.length;i++) {
			v = li.inflate(R.layout.boardframe_item, null);
			image = (ImageView)v.findViewById(R.id.imageView);
			text = (TextView)v.findViewById(R.id.textView);
			image.setImageResource((Integer)mFilters[i][1]);
			
			// Scaling by 1 around the drawable centre leaves the identity matrix, so MATRIX mode
			// shows each thumbnail at its intrinsic pixel size.
			image.setScaleType(ImageView.ScaleType.MATRIX);
			m.setScale(1.0f, 1.0f, image.getDrawable().getIntrinsicWidth()/2.0f, image.getDrawable().getIntrinsicHeight()/2.0f);
			image.setImageMatrix(m);
			
			String name = getContext().getResources().getString((Integer)mFilters[i][0]);
			text.setText(name);
			// The row index becomes the tag, which mClickListener sends as the filter index.
			v.setTag(Integer.valueOf(i));
			v.setOnClickListener(mClickListener);
			content.addView(v);
		}
		divV = li.inflate(R.layout.boardframe_divider, null);
		content.addView(divV);

		v = li.inflate(R.layout.boardframe_item, null);
		image = (ImageView)v.findViewById(R.id.imageView);
		text = (TextView)v.findViewById(R.id.textView);
		// This item is drawn from a selector background rather than a thumbnail, so it skips the
		// matrix setup.
		image.setBackgroundResource(R.drawable.board_allapply_btn_selector);
		
		text.setText("Apply to All");
		// -1 sends mClickListener down the apply-all branch.
		v.setTag(Integer.valueOf(-1));
		v.setOnClickListener(mClickListener);
		content.addView(v);
	}

	protected void init() {
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflating with this as the root attaches the scroll layout here. content is the
		// LinearLayout inside the scroll view.
		content = (LinearLayout) li.inflate(R.layout.boardframe_horizonscroll_view, this)
				.findViewById(R.id.horizontalScrollView)
				.findViewById(R.id.content);
		
		initFilterList(li,content);
	}

	/**
	 * Answers with the composition view's filter number as the child index. Item positions 0 to 15
	 * line up with the filter indices used as tags.
	 */
	@Override
	protected int getChildIndex(ImageCompositionView view) {
		return view.getFilterNumber();
	}

}
