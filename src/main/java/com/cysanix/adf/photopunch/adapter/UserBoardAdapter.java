/*
 * Shows Boards items as full-width rows whose height is the cell size from BoardAdapter. Each row
 * has a cropped content image and a lock icon for boards that are not public. Views are looked up
 * on every call rather than cached, and each bound row gets its Boards as its tag.
 */
package com.cysanix.adf.photopunch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.cysanix.adf.photopunch.R;
import com.cysanix.adf.photopunch.protocol.item.Boards;
import com.cysanix.adf.photopunch.utils.PhotoPunchConstants;
import com.skplanet.pics.android.PicsImageView;
import com.skplanet.pics.exception.PicsException;

import java.lang.ref.WeakReference;

public class UserBoardAdapter extends BoardAdapter {

	public UserBoardAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {
			v = mInflater.inflate(R.layout.user_board_item, null, false);

			v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getCellSize()));

			addOnClickListener(v);
			// A weak reference lets the base recycle pass release this row's images without
			// keeping the row alive.
			mRecycleList.add(new WeakReference<View>(v));
		}

		PicsImageView imageView = (PicsImageView) v.findViewById(R.id.imageView);
		ImageView lockIconView = (ImageView) v.findViewById(R.id.lockIcon);

		// Cleared before the range check, so a position with no item is returned as a blank row.
		imageView.setImageResource( R.color.white );
		imageView.setBackgroundColor(0x00FFFFFF);

		if (mDataList.size() == 0 || position >= mDataList.size())
			return v;

		Boards board = (Boards) getItem(position);
		v.setClickable(true);

		if (board != null) {
			try {
				imageView
						.sendImageRequest(true, board.contentImageUrl, null, getCellSize(), getCellSize(), "crop_top");
			} catch (PicsException e) {
				e.printStackTrace();
			}
			// Any publicType other than the public constant shows the lock icon.
			if (board.publicType == PhotoPunchConstants.PUBLIC_TYPE_PUBLIC) {
				lockIconView.setVisibility(View.GONE);
			} else {
				lockIconView.setVisibility(View.VISIBLE);
			}
			v.setTag(board);
		}
		return v;
	}
}
