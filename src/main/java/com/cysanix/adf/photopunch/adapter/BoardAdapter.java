/*
 * Grid adapter with three columns that shows each Boards item as a PicsImageView cell, fetching
 * its image cropped to the cell size. Every setData also joins all item ids into one
 * comma-separated string. All cells share one click listener, which passes that string with the
 * tapped board when opening the detail screen.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.cysanix.adf.photopunch.MainActivity;
import com.cysanix.adf.photopunch.PhotoPunchActivityManager;
import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * GridView adapter for Board
 * 
 */
public class BoardAdapter extends GridAdapter {
	
	private BoardOnClickListener mOnClickListener = null;
	/**
	 * Passed to the GridAdapter constructor as the column count.
	 */
	private static final int COLUMN_SIZE = 3;
	/**
	 * Ids of every listed board joined by commas, rebuilt on each setData; empty when the list is
	 * empty.
	 */
	private String mListIDString = "";
	
	public BoardAdapter(Activity context) {
		super(context, COLUMN_SIZE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// New cells get the shared listener once and are tracked by weak reference for later
		// recycling.
		PicsImageView view = (PicsImageView)convertView;
		if (convertView == null) {
			view = new PicsImageView(mContext);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getCellSize()));
			addOnClickListener(view);
			mRecycleList.add(new WeakReference(view));
		}
		// Reset to white first so a reused cell does not show its previous board while the new
		// image loads.
		view.setImageResource(R.color.white);
		// transparent white
		view.setBackgroundColor(0x00FFFFFF);
		
		// Guard code.
		if (mDataList.size() == 0 || position >= mDataList.size()) {
			return view;
		}
		
		Boards data = (Boards)getItem(position);
		
		view.setClickable(true);
		
		if (data != null) {
			// boards 이미지 URL
			String url = data.contentImageUrl;
			try {
				// A PicsException is only printed, leaving the cell white.
				view.sendImageRequest(true, url, null, getCellSize(), getCellSize(), "crop_top");
			} catch (PicsException e) {
				e.printStackTrace();
			}
			// The board stored as the tag is what BoardOnClickListener reads on a tap.
			view.setTag(data);
		}
		
		return view;
	}

	public String getIDsString() {
		return mListIDString;
	}
	
	@Override
	public void setData(ArrayList datalist) {
		super.setData(datalist);
		ArrayList<Boards> list = (ArrayList<Boards>)datalist;
		
		StringBuffer strBuffer = new StringBuffer();
		if (list.size() > 0) {
			strBuffer.append(list.get(0).id);
			for (int i = 1; i < list.size(); ++i) {
				strBuffer.append(",");
				strBuffer.append(list.get(i).id);
			}
		}
		
		mListIDString = strBuffer.toString();
	}
	
	@Override
	public void appendData(ArrayList datalist) {
		super.appendData(datalist);
		setData(mDataList);
	}

	protected void addOnClickListener(View view) {
		
		// Created lazily and shared by every cell.
		if (mOnClickListener == null) {
			mOnClickListener = new BoardOnClickListener(mContext);
		}
		view.setOnClickListener(mOnClickListener);
	}
	
	class BoardOnClickListener implements View.OnClickListener {
		Activity mActivity;
		public BoardOnClickListener(Activity activity) {
			mActivity = activity;
		}
		@Override
		public void onClick(View v) {
			Object data = v.getTag();
			if (data != null && data instanceof Boards) {
				PhotoPunchActivityManager.getInstance().goDetailActivityForResult(mActivity, (Boards)data, MainActivity.GO_DETAILACTIVITY, getIDsString());
			}
		}
	}

}
