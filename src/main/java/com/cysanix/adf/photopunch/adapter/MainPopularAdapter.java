/*
 * Binds board items into a two-column grid, scaling each cell's height to keep the item's aspect
 * ratio at the column width, and shows a rank badge on the first ten positions. It also keeps a
 * comma-separated string of every item ID, rebuilt whenever data is set or appended, and
 * getIDsString returns it.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainPopularAdapter extends GridAdapter {
	
	static class ViewHolder {
		public PicsImageView imageView;
		public ImageView ranking;
		public TextView likeCount;
		public TextView commentCount;
	}
	
	private String mListIDString = "";
	
	public MainPopularAdapter(Activity activity) {
		super(activity, 2);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		ViewHolder viewHolder;
		if ( null == convertView ) {
			convertView = mInflater.inflate(R.layout.main_popular_item, null, false);
			
			viewHolder = new ViewHolder();

			viewHolder.imageView = (PicsImageView) convertView.findViewById(R.id.imageView);
			viewHolder.ranking = (ImageView) convertView.findViewById(R.id.ranking);
			viewHolder.likeCount = (TextView) convertView.findViewById(R.id.likecount);
			viewHolder.commentCount = (TextView) convertView.findViewById(R.id.commentcount);

			convertView.setTag(viewHolder);

			// add to recycle list
			mRecycleList.add(new WeakReference<View>(convertView));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Boards boards = (Boards) getItem(position);
		// Only positions 0 to 9 get a badge. This bound must match getRankingResourceID, which
		// throws for any other position.
		if ( position < 10) {
			viewHolder.ranking.setVisibility(View.VISIBLE);
			viewHolder.ranking.setImageResource(getRankingResourceID(position));
		} else {
			viewHolder.ranking.setVisibility(View.GONE);
		}
		viewHolder.likeCount.setText(""+boards.likeCount);
		viewHolder.commentCount.setText(""+boards.commentCount);

		int cellSize = getCellSize();
		// Height scales with the column width: a 600x900 image in a 540-pixel cell gives 900 * 540
		// / 600 = 810 pixels. A width of zero throws ArithmeticException.
		int height = (boards.height * cellSize) / boards.width;
		
		// Layout params are set on every bind, not only on creation, because each item has its own
		// height.
		convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, height));
		try {
			viewHolder.imageView.setImageResource(R.color.white);
			viewHolder.imageView.sendImageRequest(true, boards.contentImageUrl, null, cellSize, height, "fit");
		} catch (PicsException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	private int getRankingResourceID(int position) {
		int id = 0;
		switch(position) {
		case 0:
			id = R.drawable.main_gallery_rank01;
			break;
		case 1:
			id = R.drawable.main_gallery_rank02;
			break;
		case 2:
			id = R.drawable.main_gallery_rank03;
			break;
		case 3:
			id = R.drawable.main_gallery_rank04;
			break;
		case 4:
			id = R.drawable.main_gallery_rank05;
			break;
		case 5:
			id = R.drawable.main_gallery_rank06;
			break;
		case 6:
			id = R.drawable.main_gallery_rank07;
			break;
		case 7:
			id = R.drawable.main_gallery_rank08;
			break;
		case 8:
			id = R.drawable.main_gallery_rank09;
			break;
		case 9:
			id = R.drawable.main_gallery_rank10;
			break;
			
			default:
				throw new IndexOutOfBoundsException("index:"+position);
		}
		return id;
	}
	
	public String getIDsString() {
		return mListIDString;
	}
	
	/**
	 * Joins the IDs with commas and no trailing comma, so IDs 3, 7 and 12 give "3,7,12"; an empty
	 * list gives an empty string.
	 */
	@Override
	public void setData(final ArrayList datalist) {
		super.setData(datalist);
		
		ArrayList<Boards> list = (ArrayList<Boards>) datalist;
		StringBuffer strBuffer = new StringBuffer();
		if ( 0 < list.size() ) {
			strBuffer.append(list.get(0).id);
			
			for ( int i=1; i<list.size(); i++ ) {
				strBuffer.append(",");
				strBuffer.append(list.get(i).id);
			}
		}
		mListIDString = strBuffer.toString();
	}

	@Override
	public void appendData(ArrayList datalist) {
		// After the base appends, the whole list is passed back through setData so the ID string
		// covers both old and new items.
		super.appendData(datalist);
		setData(mDataList);
	}
}
